/*
 * Loads the current user's search history for the active search scope, shows at most ten entries
 * through the view and its adapter, and deletes history on request. init must run first: it stores
 * the view and config that loadHistory and clearHistory read, then starts a refreshing load.
 * loadHistory observes the repository query with the view's activity as lifecycle owner and passes
 * each emitted list to showHistory. showHistory trims that list, keeps it in historyList and
 * redraws the adapter. Deletions run on the io scheduler, and clearHistory updates the view back
 * on the main thread.
 */
package com.galvonex.search.all.history;

import android.annotation.SuppressLint;

import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.Observer;

import com.kdweibo.android.util.TrackUtil;
import com.kingdee.eas.eclite.model.Me;
import com.galvonex.search.SearchConfig;
import com.galvonex.search.dao.history.SearchHistory;
import com.galvonex.search.dao.history.SearchHistoryRepo;
import com.galvonex.search.entity.SearchInfo;

import java.util.ArrayList;
import java.util.List;

public class SearchHistoryPresenter {
    /**
     * The list last handed to the adapter; outside all-search mode, clearHistory deletes exactly
     * these rows.
     */
    private List<SearchHistory> historyList;
    private SearchHistoryView view;
    private SearchConfig searchConfig;

    private void notifyAdapter() {
        view.getAdapter().notifyDataSetChanged();
    }

    /**
     * Must be called before any other method, since view and searchConfig stay null until then;
     * the first load uses refresh=true so the history layout is shown rather than updated.
     */
    public void init(SearchHistoryView view, SearchConfig searchConfig) {
        historyList = new ArrayList<>();
        this.view = view;
        this.searchConfig = searchConfig;
        loadHistory(true);
    }

    /**
     * Removes every stored history on the io scheduler without waiting, and leaves the view and
     * historyList untouched.
     */
    public void clearAllHistory() {
        SearchHistoryRepo.getInstance()
                .clearAll()
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .subscribe();
    }

    @SuppressLint("CheckResult")
    public void clearHistory() {
        TrackUtil.trackEvent("search_new_history_delete");
        // In all-search mode every stored history is removed; otherwise only the entries in
        // historyList are, so histories of other scopes remain.
        boolean clearAll = searchConfig.isAllSearch();
        // Nothing to delete when only the shown histories would be removed
        if (!clearAll && (historyList == null || historyList.size() <= 0)) {
            return;
        }
        (clearAll ?
                SearchHistoryRepo.getInstance()
                        .clearAllObservable()
                        .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                        .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                :
                SearchHistoryRepo.getInstance()
                        .deleteObservable(historyList)
                        .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                        .subscribeOn(io.reactivex.schedulers.Schedulers.io()))
                .subscribe(new io.reactivex.functions.Consumer<Integer>() {
                    @Override
                    public void accept(Integer integer) throws Exception {
                        // The result arrives on the main thread and may come after the screen is
                        // closing, so the view is left alone once the activity is gone or
                        // finishing.
                        if (view == null
                                || view.getActivity() == null
                                || view.getActivity().isFinishing()) {
                            return;
                        }
                        historyList.clear();
                        view.getAdapter().setHistories(historyList);
                        notifyAdapter();
                        view.showHistoryLayout(false);
                    }
                });
    }

    /**
     * Deletes the given rows on the io scheduler without waiting for or reporting the result.
     */
    public void deleteHistory(List<SearchHistory> histories) {
        SearchHistoryRepo.getInstance()
                .deleteHistories(histories)
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .subscribe();
    }


    @SuppressLint("CheckResult")
    public void loadHistory(final boolean refresh) {
        (searchConfig.isAllSearch() ?
                SearchHistoryRepo.getInstance().queryByPerson(Me.get().userId)
                :
                SearchHistoryRepo.getInstance().queryByTypes(Me.get().userId, new ArrayList<Integer>() {
                    {
                        // Each enabled flag adds its own fixed group of types; several flags can
                        // be on at once, giving the union of their groups.
                        if (searchConfig.isOpenApiSearch()) {
                            add(SearchInfo.SEARCHTYPE_PUBLICACCOUNT);
                            add(SearchInfo.SEARCH_TYPE_WEB_APP);
                            add(SearchInfo.SEARCHTYPE_WEB_KNOWLEDGE_DOC);
                        }
                        if (searchConfig.isGeneralSearch()) {
                            add(SearchInfo.SEARCHTYPE_RECENT_CONTACT);
                            add(SearchInfo.SEARCHTYPE_CONTACT);
                            add(SearchInfo.SEARCHTYPE_COOPERATION_PERSON);
                            add(SearchInfo.SEARCHTYPE_EXT_PERSON);
                        }
                        if (searchConfig.isFileSearch()) {
                            add(SearchInfo.SEARCHTYPE_CHAT);
                            add(SearchInfo.SEARCHTYPE_WEB_GROUP_MSG);
                        }
                        if (searchConfig.isContactSearch()) {
                            add(SearchInfo.SEARCHTYPE_WEB_FILE);
                            add(SearchInfo.SEARCHTYPE_WEB_YUN_FILE);
                            add(SearchInfo.SEARCHTYPE_WEB_KNOWLEDGE_FILE);
                        }
                    }
                }))
                .observe((LifecycleOwner) view.getActivity(), new Observer<List<SearchHistory>>() {
                    @Override
                    public void onChanged(List<SearchHistory> allSearchHistory) {
                        if (view == null
                                || view.getActivity() == null
                                || view.getActivity().isFinishing()) {
                            return;
                        }
                        showHistory(allSearchHistory, refresh);
                    }
                });
    }

    /**
     * refresh=true shows the history layout, while false asks the view to update a layout that is
     * already shown.
     */
    public void showHistory(List<SearchHistory> allSearchHistory, boolean refresh) {
        // A first entry without search info makes the whole list unusable here: it is emptied, all
        // stored history is cleared, and the layout is hidden below.
        if (allSearchHistory.size() > 0 && allSearchHistory.get(0).getSearchInfo() == null) {
            allSearchHistory.clear();
            clearAllHistory();
        }
        // For example, with 13 entries, indices 10 to 12 are deleted from storage and the first 10
        // are shown; both subLists are views over the same list.
        if (allSearchHistory.size() > 10) {
            deleteHistory(allSearchHistory.subList(10, allSearchHistory.size()));
            allSearchHistory = allSearchHistory.subList(0, 10);
        }
        historyList = allSearchHistory;
        if (historyList == null
                || historyList.isEmpty()) {
            view.showHistoryLayout(false);
            return;
        }
        if (refresh) {
            view.showHistoryLayout(true);
        } else {
            view.updateHistoryLayout();
        }
        view.getAdapter().setHistories(historyList);
        notifyAdapter();
    }
}
