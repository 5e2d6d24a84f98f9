/*
 * A search tab that, through SearchConfig, turns on group, public-account and combined
 * group-and-account results and shows results cached by the all-results search. initSearcher
 * builds the config and starts a SearchPresenter; refreshSearchParams sets the three flags and
 * passes the config to the searcher and adapter; reloadSearch clears the view, refreshes the
 * config and reloads the presenter. loadCachedResults takes the cached public-account, app and
 * knowledge-document results out of the shared AllSearchManager cache, shows them sorted, scrolls
 * to the section that was selected and returns whether anything was shown.
 */
package com.galvonex.search.other;

import com.galvonex.logsdk.LogSdk;
import com.galvonex.search.SearchConfig;
import com.galvonex.search.SearchPresenter;
import com.galvonex.search.all.model.AllSearchManager;
import com.galvonex.search.base.SearchBaseFragment;
import com.galvonex.search.entity.SearchInfo;
import com.galvonex.search.util.SearchResultUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class SearchOtherFragment extends SearchBaseFragment {

    public static SearchOtherFragment newInstance(int position) {
        SearchOtherFragment fragment = new SearchOtherFragment();
        // The position is set on the field directly, not passed through fragment arguments.
        fragment.mPosition = position;
        return fragment;
    }

    @Override
    protected void initSearcher() {
        // Builds a new config on each call, with page size and maximum count both 10 and the
        // "more" entry hidden.
        searchConfig = new SearchConfig();
        searchConfig.setShowTitle(true);
        searchConfig.setShowMore(false);
        searchConfig.setPageSize(10);
        searchConfig.setMaxCount(10);
        searchConfig.setSortEnabled(true);
        searchConfig.setOtherTab(true);
        searchConfig.setFromChat(mFromChat);
        searchConfig.setSelectMode(mSelectMode);
        // The presenter gets the config only after every setting is applied, and start runs once
        // the presenter exists.
        searchPresenter = new SearchPresenter(this, searchConfig);
        searchPresenter.start();
    }


    @Override
    protected void refreshSearchParams() {
        // The flags are set after the base refresh, so they apply on top of whatever state it
        // leaves.
        super.refreshSearchParams();
        if (searchConfig != null) {
            searchConfig.setGroups(true);
            searchConfig.setPublicAccounts(true);
            searchConfig.setGroupAndAccount(true);
            // The adapter is updated only when the searcher exists as well; with a null searcher
            // neither gets the config.
            if (searcher != null) {
                searcher.setConfig(searchConfig);
                if (searchAdapter != null)
                    searchAdapter.setConfig(searchConfig);
            }
        }
    }


    @Override
    public void reloadSearch() {
        // Clearing and refreshing come before reload so the reload runs with the updated flags.
        clearView();
        refreshSearchParams();
        searchPresenter.reload();
    }

    @Override
    public boolean loadCachedResults() {
        List<SearchInfo> list = new ArrayList<>();
        int top = 0;
        // Each cache lookup may return null or an empty list, and both are skipped below.
        List<SearchInfo> publicAccounts = AllSearchManager.getInstance().getResultCache().getResults(SearchInfo.SEARCHTYPE_PUBLICACCOUNT);
        List<SearchInfo> apps = AllSearchManager.getInstance().getResultCache().getResults(SearchInfo.SEARCH_TYPE_WEB_APP);
        List<SearchInfo> knowledgeDocs = AllSearchManager.getInstance().getResultCache().getResults(SearchInfo.SEARCHTYPE_WEB_KNOWLEDGE_DOC);

        if (publicAccounts != null && publicAccounts.size() > 0) {
            // Only the last public account gets the flag set to false before the list is merged.
            publicAccounts.get(publicAccounts.size() - 1).ifNextUpToLimit = false;
            list.addAll(publicAccounts);
            // The entries are removed from the shared cache after being copied, so a second call
            // finds nothing and returns false unless the cache is filled again.
            AllSearchManager.getInstance().getResultCache().removeResults(SearchInfo.SEARCHTYPE_PUBLICACCOUNT);
            // top is the index just after the public accounts, and stays 0 when there are none. For
            // example, 3 public accounts and 4 apps give top 3 and topFileGroup 7.
            top = list.size();
        }
        if (apps != null && apps.size() > 0) {
            // When needsLimit is true for apps, at most 10 entries are kept.
            list.addAll(AllSearchManager.getInstance().needsLimit(SearchInfo.SEARCH_TYPE_WEB_APP) ? SearchResultUtil.limit(apps, 10) : apps);
            AllSearchManager.getInstance().getResultCache().removeResults(SearchInfo.SEARCH_TYPE_WEB_APP);
        }
        // Index where knowledge documents start, after any public accounts and apps; for example,
        // 0 accounts and 4 apps give 4.
        int topFileGroup = list.size();
        if (knowledgeDocs != null && knowledgeDocs.size() > 0) {
            list.addAll(AllSearchManager.getInstance().needsLimit(SearchInfo.SEARCHTYPE_WEB_KNOWLEDGE_DOC) ? SearchResultUtil.limit(knowledgeDocs, 10) : knowledgeDocs);
            AllSearchManager.getInstance().getResultCache().removeResults(SearchInfo.SEARCHTYPE_WEB_KNOWLEDGE_DOC);
        }
        if (list.size() > 0) {
            LogSdk.d("asos", "载入其他页前置数据 ：" + list.size() + "条");
            // Sorting uses SearchInfo's natural order, while top and topFileGroup were counted
            // before this sort.
            Collections.sort(list);
            searchAdapter.reset();
            searchAdapter.setItems(list, true);
            setPageIndex(0);
            // Scroll to the section the user jumped from, then clear the jump target
            if (AllSearchManager.getInstance().getSelectedType() == SearchInfo.SEARCH_TYPE_WEB_APP) {
                mListView.setSelection(top);
                AllSearchManager.getInstance().setSelectedType(-1);
            }
            // Checked after the app branch may have reset the selected type to -1, so at most one
            // scroll happens per call.
            if (AllSearchManager.getInstance().getSelectedType() == SearchInfo.SEARCHTYPE_WEB_KNOWLEDGE_DOC) {
                mListView.setSelection(topFileGroup);
                AllSearchManager.getInstance().setSelectedType(-1);
            }
            // True means the cached items are on screen with the loading indicator shown; false
            // leaves the list untouched.
            searchPresenter.showAllLoading();
            return true;
        }
        return false;
    }
}
