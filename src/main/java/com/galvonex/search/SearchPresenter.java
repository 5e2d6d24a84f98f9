/*
 * Runs a search screen by fanning one keyword out to a set of per-category searchers and merging
 * their answers into one view. start() widens the config's group flags into single-category flags
 * and builds one SearcherImpl per enabled category, each tagged with a type code and all sharing
 * webSearchListener. doSearch, searchKeyword and refreshSearch then either make one searchAll call
 * (global mode) or start each enabled searcher. The shared listener trims the results, forwards
 * them to the view and, in all-search mode, to AllSearchManager's notifier. start() must run
 * before any search, because searchers it leaves null are skipped.
 */
package com.galvonex.search;

import com.kdweibo.android.ui.view.LoadingFooter;
import com.galvonex.logsdk.LogSdk;
import com.galvonex.search.searcher.SearchApi;
import com.galvonex.search.searcher.Searcher;
import com.galvonex.search.searcher.SearcherImpl;
import com.galvonex.search.all.model.AllSearchManager;
import com.galvonex.search.base.SearchManager;
import com.galvonex.search.base.contract.Presenter;
import com.galvonex.search.base.contract.SearchView;
import com.galvonex.search.util.SearchResultUtil;
import com.galvonex.search.entity.SearchInfo;
import com.galvonex.search.entity.SearchRequest;
import com.galvonex.search.file.SearchParams;

import java.util.ArrayList;
import java.util.List;

import io.reactivex.functions.Consumer;

public class SearchPresenter implements Presenter {
    private SearchView view;
    private SearchConfig searchOption;
    /**
     * Held for the whole of onResult, so results arriving from different searchers update the view
     * one at a time.
     */
    private final Object mLock = new Object();
    /**
     * Each searcher stays null until start() finds its category enabled; every helper below checks
     * for null first, so a disabled category is simply skipped.
     */
    private Searcher docSearcher;
    private Searcher orgSearcher;
    private Searcher personSearcher;
    private Searcher contactSearcher;
    private Searcher messageSearcher;
    private Searcher recentSearcher;
    private Searcher groupSearcher;
    private Searcher fileSearcher;
    private Searcher chatFileSearcher;
    private Searcher publicAccountSearcher;
    private Searcher esSearcher;

    /**
     * One listener serves every searcher; searchType is the code given to that searcher in start()
     * (0 contacts, 1 persons, 2 docs, 3 orgs, 4 messages, 5 files, 6 chat files, 7 es, 9 groups,
     * 10 public accounts, -1 recent).
     */
    private SearchApi.SearchListener webSearchListener = new SearchApi.SearchListener() {
        @Override
        public void onResult(String from, int searchType, List<SearchInfo> dataList, boolean hasMore, boolean isFromLocal) {
            synchronized (mLock) {
                if (dataList != null) {
                    LogSdk.d("asos", "webSearchListener count = " + dataList.size() + " hasMore = " + hasMore + " isFromLocal = " + isFromLocal);
                    // Remote results go to the all-search notifier before any trimming, so the
                    // aggregate page receives the full list.
                    if (!isFromLocal) {
                        notifyAllResult(searchType, dataList, hasMore);
                        // A maxCount of 0 or less turns off the size check, but in a grouped view
                        // a result with hasMore still goes through limit. Example: maxCount 3 and
                        // 5 results gives a list of 3.
                        int maxCount = searchOption.getMaxCount();
                        // Trim when over the max count, or when a grouped view still has more results
                        if ((maxCount > 0 && dataList.size() > maxCount)
                                || ((searchOption.isContactsAndPersons() || searchOption.isGroupAndAccount() || searchOption.isDocGroup() || searchOption.isFileGroup() || searchOption.isOrgOnly() || searchOption.isFullList()) && hasMore)) {
                            dataList = SearchResultUtil.limit(dataList, maxCount);
                        }
                    } else {
                        // Local results are shown as they are and always end paging; the early
                        // return means hasMore is ignored for them.
                        view.showResult(searchType, dataList, from, true);
                        view.setFooterState(LoadingFooter.State.TheEnd);
                        return;
                    }
                }

                // The view is given an empty list rather than null on the success path; only
                // onError passes null.
                if (dataList == null) {
                    dataList = new ArrayList<>();
                }
                view.showResult(searchType, dataList, from, isFromLocal);
                // Idle lets the view ask for another page, while TheEnd stops further loading.
                if (!hasMore) {
                    view.setFooterState(LoadingFooter.State.TheEnd);
                } else {
                    view.setFooterState(LoadingFooter.State.Idle);
                }
            }

        }

        @Override
        public void onError(int searchType, String errorMsg) {
            // Clears the loading flag only for the searcher that matches the code. Code -1
            // (recent) and unknown codes fall through to default and keep their flag.
            switch (searchType) {
                case 0: {
                    contactSearcher.setLoading(false);
                    break;
                }
                case 1: {
                    personSearcher.setLoading(false);
                    break;
                }
                case 2: {
                    docSearcher.setLoading(false);
                    break;
                }
                case 3: {
                    orgSearcher.setLoading(false);
                    break;
                }
                case 4: {
                    messageSearcher.setLoading(false);
                    break;
                }
                case 5: {
                    fileSearcher.setLoading(false);
                    break;
                }
                case 10: {
                    publicAccountSearcher.setLoading(false);
                    break;
                }
                case 9: {
                    groupSearcher.setLoading(false);
                    break;
                }
                case 7: {
                    esSearcher.setLoading(false);
                    break;
                }
                case 6: {
                    chatFileSearcher.setLoading(false);
                    break;
                }
                default: {
                    break;
                }
            }

            // Paging is ended and a null result list is shown for the failed type, with an empty
            // source string.
            view.setFooterState(LoadingFooter.State.TheEnd);
            view.showResult(searchType, null, "", false);
        }
    };

    /**
     * The view must not be null, because the presenter registers itself on it immediately.
     */
    public SearchPresenter(SearchView view, SearchConfig searchOption) {
        this.view = view;
        this.searchOption = searchOption;
        this.view.setPresenter(this);
    }

    /**
     * Forwards only in all-search mode, where AllSearchManager collects the results of every
     * category.
     */
    private void notifyAllResult(int searchType, List<SearchInfo> dataList, boolean hasMore) {
        if (searchOption.isAllSearch()) {
            AllSearchManager.getInstance().getNotifier().onAllResult(searchType, dataList, hasMore);
        }
    }

    /**
     * Varargs helpers skip null entries, so callers can pass every searcher field whether or not
     * start() built it.
     */
    private void stopSearchers(final Searcher... searchers) {
        for (Searcher searcher : searchers) {
            if (searcher != null) {
                searcher.cancel();
            }
        }
    }

    private void destroySearchers(final Searcher... searchers) {
        for (Searcher searcher : searchers) {
            if (searcher != null) {
                searcher.destroy();
            }
        }
    }

    private void showLoading(final Searcher... searchers) {
        for (Searcher searcher : searchers) {
            if (searcher != null) {
                searcher.setLoading(true);
            }
        }
    }


    /**
     * Makes a single searchAll call with page 0. The per-category searches start only inside the
     * callback, so they begin after the global results have arrived.
     */
    private void searchGlobal() {
        Consumer consumer = new Consumer<List<SearchInfo>>() {
            @Override
            public void accept(List<SearchInfo> searchInfos) throws Exception {
                onSearchResult(searchInfos);
            }

            void onSearchResult(List<SearchInfo> searchInfoList) {
                // An empty list skips the notify and trim steps but still reaches
                // showGlobalResult.
                if (!searchInfoList.isEmpty()) {
                    // Only the first element's type decides whether the batch counts as public
                    // accounts; it is reported to the notifier with hasMore false.
                    if (searchInfoList.get(0).searchType == SearchInfo.SEARCHTYPE_PUBLICACCOUNT) {
                        notifyAllResult(SearchInfo.SEARCHTYPE_PUBLICACCOUNT, searchInfoList, false);
                    }
                    if (searchOption.isAllSearch()) {
                        searchInfoList = SearchResultUtil.limit(searchInfoList, searchOption.getMaxCount());
                    }
                }
                view.showGlobalResult(searchInfoList, searchOption.getKeyWord());

                // In all-types mode, every category search runs after the global results. The null
                // checks in each helper skip categories that have no searcher.
                if (searchOption.isAllTypes()) {
                    // One SearchParams object is shared by the file, chat-file and es searches,
                    // and the later calls write their own fields (from, esPageIndex) onto it.
                    SearchParams params = new SearchParams();
                    params.keyWord = searchOption.getKeyWord();
                    searchRecentContacts();
                    searchContacts();
                    searchDocs();
                    searchPersons();
                    searchFiles(params);
                    searchChatFiles(params);
                    searchEs(params);
                    searchMessages();
                    searchGroups();
                    searchOrgs();
                    searchPublicAccounts();
                } else if (searchOption.isGroupAndAccount()) {
                    searchGroups();
                    searchPublicAccounts();
                }
            }
        };
        SearchManager.getInstance().getSearchApi().searchAll(searchOption.getKeyWord(), 0, consumer);
    }

    private void searchRecentContacts() {
        if (recentSearcher == null) {
            return;
        }
        recentSearcher.setLoading(true);
        SearchRequest request = new SearchRequest();
        request.keyword = searchOption.getKeyWord();
        // Recent contacts always ask for 6 items, whatever page size the config sets.
        request.pageSize = 6;
        request.putParam("searchType", "recentContacts");
        recentSearcher.search(request);
    }

    private void searchContacts() {
        if (contactSearcher == null) {
            return;
        }
        contactSearcher.setLoading(true);
        SearchRequest request = new SearchRequest();
        request.keyword = searchOption.getKeyWord();
        request.pageSize = searchOption.getPageSize();
        // The department restriction is sent as an extra request parameter rather than as a
        // separate field.
        if (searchOption.isLimitedByDepartment()) {
            request.putParam("limitType", "department");
        }
        contactSearcher.search(request);
    }

    private void searchPersons() {
        if (personSearcher == null) {
            return;
        }
        personSearcher.setLoading(true);
        personSearcher.search(searchOption.getKeyWord(), searchOption.getPageSize());
    }

    private void searchDocs() {
        if (docSearcher == null) {
            return;
        }
        docSearcher.setLoading(true);
        docSearcher.search(searchOption.getKeyWord(), searchOption.getPageSize());
    }

    private void searchPublicAccounts() {
        if (publicAccountSearcher == null) {
            return;
        }
        publicAccountSearcher.setLoading(true);
        publicAccountSearcher.search(searchOption.getKeyWord(), searchOption.getPageSize());
    }

    private void searchMessages() {
        if (messageSearcher == null) {
            return;
        }
        // Plain message search and message-file search share messageSearcher. The type is switched
        // (4 here, 35 in searchMessageFiles) before each search, so the last call decides which
        // kind of result it fetches.
        messageSearcher.setSearchType(4);
        messageSearcher.setLoading(true);
        messageSearcher.search(searchOption.getKeyWord(), searchOption.getPageSize());
    }

    private void searchMessageFiles() {
        if (messageSearcher == null) {
            return;
        }
        messageSearcher.setSearchType(35);
        messageSearcher.setLoading(true);
        messageSearcher.search(searchOption.getKeyWord(), searchOption.getPageSize());
    }


    private void searchOrgs() {
        if (orgSearcher == null) {
            return;
        }
        orgSearcher.setLoading(true);
        orgSearcher.search(searchOption.getKeyWord(), searchOption.getPageSize());
    }

    private void searchGroups() {
        if (groupSearcher == null) {
            return;
        }
        groupSearcher.setLoading(true);
        groupSearcher.search(searchOption.getKeyWord(), searchOption.getPageSize());
    }

    private void searchFiles(SearchParams params) {
        if (fileSearcher == null) {
            return;
        }
        fileSearcher.setLoading(true);
        fileSearcher.search(params, searchOption.getPageSize());
    }

    private void searchChatFiles(SearchParams params) {
        if (chatFileSearcher == null) {
            return;
        }
        chatFileSearcher.setLoading(true);
        // Chat files are tagged FROM_GLOBAL in the file-group and all-search views, and FROM_LIST
        // everywhere else.
        params.from = searchOption.isFileGroup() || searchOption.isAllSearch() ? "FROM_GLOBAL" : "FROM_LIST";
        chatFileSearcher.search(params, searchOption.getPageSize());
    }

    private void searchEs(SearchParams params) {
        if (esSearcher == null) {
            return;
        }
        // The es page index comes from the AllSearchManager singleton rather than from the config,
        // so paging state is kept there.
        params.esPageIndex = AllSearchManager.getInstance().getEsPageIndex();
        esSearcher.setLoading(true);
        esSearcher.search(params, searchOption.getPageSize());
    }

    /**
     * Runs only when the config is not local-only. Non-empty results are reported as type 3 (orgs)
     * with hasMore true and the keyword as the source. This path goes straight to the view,
     * without mLock or a footer change.
     */
    private void searchOnline(final String keyword) {
        if (!searchOption.isLocalOnly()) {
            Consumer consumer = new Consumer<List<SearchInfo>>() {
                @Override
                public void accept(List<SearchInfo> searchInfos) throws Exception {
                    onSearchResult(searchInfos);
                }

                void onSearchResult(List<SearchInfo> searchInfoList) {
                    if (!searchInfoList.isEmpty()) {
                        notifyAllResult(3, searchInfoList, true);
                        view.showResult(3, searchInfoList, keyword, false);
                    }
                }
            };
            SearchManager.getInstance().getSearchApi().searchOnline(keyword, consumer);
        }
    }

    @Override
    public void setSearchOption(SearchConfig searchOption) {
        this.searchOption = searchOption;
    }

    @Override
    public void refreshSearch(SearchParams params) {
        // The order matters: the view is cleared and running searches are cancelled before the new
        // search starts, so stale results are not mixed in.
        view.resetView();
        reload();
        doSearch(params);
    }

    @Override
    public void doSearch(SearchParams params) {
        // Every search helper reads the keyword back from searchOption, so it has to be stored
        // before any of them runs.
        searchOption.setKeyWord(params.keyWord);
        // Global mode ignores the single-category flags and takes only the searchAll path.
        if (searchOption.isGlobalSearch()) {
            searchGlobal();
            return;
        }
        if (searchOption.hasRecent()) {
            searchRecentContacts();
        }
        if (searchOption.hasContacts()) {
            searchContacts();
        }
        if (searchOption.hasDocs()) {
            searchDocs();
        }
        if (searchOption.hasPersons()) {
            searchPersons();
        }
        if (searchOption.hasFiles()) {
            searchFiles(params);
        }
        if (searchOption.hasChatFiles()) {
            searchChatFiles(params);
        }
        if (searchOption.hasEs()) {
            searchEs(params);
        }
        if (searchOption.hasMessages()) {
            // A search started from a chat uses the message-file type (35) on the same message
            // searcher instead of the plain message type (4).
            if (params.fromChat) {
                searchMessageFiles();
            } else {
                searchMessages();
            }
        }
        if (searchOption.hasGroups()) {
            searchGroups();
        }
        if (searchOption.hasPublicAccounts()) {
            searchPublicAccounts();
        }
        if (searchOption.hasOrgs()) {
            searchOrgs();
        }
    }

    /**
     * Turns on the loading state for every built searcher except recentSearcher.
     */
    public void showAllLoading() {
        showLoading(contactSearcher, docSearcher, personSearcher,
                messageSearcher, orgSearcher, fileSearcher, chatFileSearcher, esSearcher, publicAccountSearcher, groupSearcher);
    }

    @Override
    public void destroy(boolean isRelease) {
        destroySearchers(recentSearcher, contactSearcher, docSearcher, personSearcher,
                messageSearcher, orgSearcher, fileSearcher, chatFileSearcher, esSearcher, publicAccountSearcher, groupSearcher);
    }

    public void reload() {
        // Cancels any running request on each existing searcher but keeps the searchers, so they
        // can be reused for the next keyword.
        stopSearchers(recentSearcher, contactSearcher, docSearcher, personSearcher,
                messageSearcher, orgSearcher, fileSearcher, chatFileSearcher, esSearcher, publicAccountSearcher, groupSearcher);
    }

    @Override
    public void start() {
        // Without a config, no searcher is built.
        if (searchOption == null) return;
        // Group flags only ever switch categories on, so several groups add together. For example,
        // isContactsAndPersons enables contacts, persons, groups and orgs on top of anything
        // enabled before.
        if (searchOption.isAllTypes()) {
            searchOption.setContacts(true);
            searchOption.setPersons(true);
            searchOption.setOrgs(true);
            searchOption.setGroups(true);
            searchOption.setDocs(true);
            searchOption.setEs(true);
            searchOption.setFiles(true);
            searchOption.setChatFiles(true);
            searchOption.setMessageFiles(true);
            searchOption.setMessages(true);
            searchOption.setPublicAccounts(true);
        }

        if (searchOption.isGroupAndAccount()) {
            searchOption.setGroups(true);
            searchOption.setMessageFiles(true);
            searchOption.setMessages(true);
            searchOption.setPublicAccounts(true);
        }
        if (searchOption.isContactsAndPersons()) {
            searchOption.setContacts(true);
            searchOption.setPersons(true);
            searchOption.setGroups(true);
            searchOption.setOrgs(true);
        }

        if (searchOption.isDocGroup()) {
            searchOption.setDocs(true);
            searchOption.setEs(true);
        }
        if (searchOption.isFileGroup()) {
            searchOption.setFiles(true);
            searchOption.setChatFiles(true);
        }

        // Each searcher gets the type code that webSearchListener.onError switches on, so a new
        // category needs matching codes in both places.
        if (searchOption.hasRecent()) {
            recentSearcher = new SearcherImpl(searchOption, -1, webSearchListener);
        }
        if (searchOption.hasContacts()) {
            contactSearcher = new SearcherImpl(searchOption, 0, webSearchListener);
        }
        if (searchOption.hasDocs()) {
            docSearcher = new SearcherImpl(searchOption, 2, webSearchListener);
        }
        if (searchOption.hasPersons()) {
            personSearcher = new SearcherImpl(searchOption, 1, webSearchListener);
        }
        if (searchOption.hasFiles()) {
            fileSearcher = new SearcherImpl(searchOption, 5, webSearchListener);
        }
        if (searchOption.hasChatFiles()) {
            chatFileSearcher = new SearcherImpl(searchOption, 6, webSearchListener);
        }
        if (searchOption.hasEs()) {
            esSearcher = new SearcherImpl(searchOption, 7, webSearchListener);
        }
        if (searchOption.hasPublicAccounts()) {
            publicAccountSearcher = new SearcherImpl(searchOption, 10, webSearchListener);
        }
        if (searchOption.hasMessages()) {
            messageSearcher = new SearcherImpl(searchOption, 4, webSearchListener);
        }
        if (searchOption.hasGroups()) {
            groupSearcher = new SearcherImpl(searchOption, 9, webSearchListener);
        }
        if (searchOption.hasOrgs()) {
            orgSearcher = new SearcherImpl(searchOption, 3, webSearchListener);
        }
    }

    @Override
    public void searchKeyword(String keyword) {
        view.resetView();
        reload();
        doSearch(new SearchParams(keyword));
        // When orgs are enabled, an extra online search runs on top of the local ones, and its
        // results are shown under type 3.
        if (searchOption.hasOrgs()) {
            searchOnline(keyword);
        }
    }

    @Override
    public void searchContactsByOrg(String orgId) {
        view.resetView();
        reload();
        // The org id is stored as the keyword, while request.orgId is read separately from the
        // config. Only the contact searcher runs, using searchByOrg.
        searchOption.setKeyWord(orgId);

        if (contactSearcher == null) {
            return;
        }
        contactSearcher.setLoading(true);
        SearchRequest request = new SearchRequest();
        request.keyword = searchOption.getKeyWord();
        request.pageSize = searchOption.getPageSize();
        request.orgId = searchOption.getOrgId();

        if (searchOption.isLimitedByDepartment()) {
            request.putParam("limitType", "department");
        }

        contactSearcher.searchByOrg(request);
    }
}
