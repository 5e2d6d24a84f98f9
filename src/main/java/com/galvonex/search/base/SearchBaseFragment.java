/*
 * Shared base for search tabs. onCreateView builds everything once per fragment instance
 * (initSearcher first, then the views, the list and the empty view), and onViewCreated pushes the
 * config to the presenter and adapter and starts the presenter once. search sets the keyword,
 * pushes the config again and asks the presenter. Results come back through the SearchView
 * callbacks, possibly off the main thread, and are moved to it before touching the adapter.
 * onDestroy releases the presenter and the file searcher.
 */
package com.galvonex.search.base;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.galvonex.module.search.R;
import com.galvonex.search.SearchConfig;
import com.galvonex.search.SearchPresenter;
import com.galvonex.search.all.model.AllSearchManager;
import com.galvonex.search.base.contract.Presenter;
import com.galvonex.search.base.contract.SearchView;
import com.galvonex.search.dao.history.SearchHistoryRepo;
import com.galvonex.search.entity.SearchInfo;
import com.galvonex.search.searcher.SearchApi;
import com.galvonex.search.searcher.Searcher;
import com.galvonex.search.searcher.SearcherImpl;
import com.kdweibo.android.ui.view.LoadingFooter;
import com.kingdee.eas.eclite.model.Me;

import java.util.List;

import io.reactivex.schedulers.Schedulers;

/**
 * A tab of the search screen: its config and presenter (made by initSearcher), a result list in
 * sections with a loading footer, and an empty view. Opening a result keeps it in the search
 * history. A file tab (fragmentType 2) also has the searcher its filters drive.
 */
public abstract class SearchBaseFragment extends Fragment implements SearchView {

    public static final int FRAGMENT_TYPE_FILE = 2;

    /** The screen that shows a type's tab when a "more" entry is tapped. */
    public interface Host {
        void showMoreResults(int searchType);
    }

    protected int mPosition;
    protected int fragmentType;
    protected SearchConfig searchConfig;
    protected SearchPresenter searchPresenter;
    protected Searcher searcher;
    protected SearchAdapter searchAdapter;
    protected ListView mListView;
    protected View rootView;
    protected int fromType;
    protected String fromSource;
    protected boolean mFromChat;
    protected int mSelectMode;
    protected int pageIndex;

    private TextView emptyView;
    private LoadingFooter footer;
    /**
     * Keeps a re-created view from starting the presenter a second time.
     */
    private boolean started;
    /**
     * Posts view updates from background callbacks onto the main thread.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    /** Makes searchConfig and searchPresenter. */
    protected abstract void initSearcher();

    protected int getLayoutId() {
        return R.layout.search_fragment_list;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The root is kept across view re-creation, so setup runs once; initSearcher must come
        // first because initView and initListView read searchConfig.
        if (rootView == null) {
            rootView = inflater.inflate(getLayoutId(), null);
            initSearcher();
            initView(rootView);
            initListView(rootView);
            initEmptyView(rootView);
        }
        return rootView;
    }

    /**
     * The presenter makes its searchers from the config as refreshSearchParams leaves it.
     */
    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (!started) {
            started = true;
            // The config is pushed before start so the presenter builds its searchers from it.
            refreshSearchParams();
            searchPresenter.start();
        }
    }

    protected void initView(View root) {
        // Only a file tab gets its own searcher, and only if fragmentType is set before
        // onCreateView runs.
        if (fragmentType == FRAGMENT_TYPE_FILE) {
            searcher = new SearcherImpl(searchConfig, SearchInfo.SEARCHTYPE_WEB_FILE, new SearchApi.SearchListener() {
                @Override
                public void onResult(String from, int searchType, List<SearchInfo> list, boolean hasMore, boolean isFromLocal) {
                    showResult(searchType, list, from, isFromLocal);
                    // The footer goes back to Idle while the server has more, and to TheEnd
                    // otherwise.
                    setFooterState(hasMore ? LoadingFooter.State.Idle : LoadingFooter.State.TheEnd);
                }

                @Override
                public void onError(int searchType, String errorMsg) {
                    // An error drops that type's section (null removes it) and ends paging.
                    showResult(searchType, null, "", false);
                    setFooterState(LoadingFooter.State.TheEnd);
                }
            });
        }
    }

    protected void initListView(View root) {
        mListView = root.findViewById(R.id.search_list);
        footer = new LoadingFooter(getContext());
        // Added as a non-selectable footer, so item clicks reach only adapter rows.
        mListView.addFooterView(footer, null, false);
        searchAdapter = new SearchAdapter(getContext(), searchConfig);
        searchAdapter.setOnMoreClickListener(new SearchAdapter.OnMoreClickListener() {
            @Override
            public void onMoreClick(int searchType) {
                // Records the tapped type in the shared manager before asking the host to switch,
                // so the tab shown can find it; nothing switches when the activity is not a Host.
                AllSearchManager.getInstance().setSelectedType(searchType);
                if (getActivity() instanceof Host) {
                    ((Host) getActivity()).showMoreResults(searchType);
                }
            }
        });
        mListView.setAdapter(searchAdapter);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Positions map straight to adapter rows because the list has no header view.
                openResult(searchAdapter.getItem(position));
            }
        });
    }

    protected void initEmptyView(View root) {
        emptyView = root.findViewById(R.id.search_empty);
    }

    /** Keeps the result opened in the signed-in user's search history. */
    protected void openResult(SearchInfo info) {
        String personId = Me.get().userId;
        String keyWord = searchConfig.getKeyWord();
        // Saves nothing without a signed-in user id or before any keyword is set; an empty keyword
        // still saves.
        if (TextUtils.isEmpty(personId) || keyWord == null) {
            return;
        }
        // Runs on the io scheduler, so the tap does not wait for the save.
        SearchHistoryRepo.getInstance().saveSearchInfo(personId, keyWord, info)
                .subscribeOn(Schedulers.io())
                .subscribe();
    }

    protected void refreshSearchParams() {
        // Either may still be null when this is called before setup, and is skipped then.
        if (searchPresenter != null) {
            searchPresenter.setSearchOption(searchConfig);
        }
        if (searchAdapter != null) {
            searchAdapter.setConfig(searchConfig);
        }
    }

    /** Clears the results and stops the searches under way. */
    public void reloadSearch() {
        // The old results, footer state and visibility are cleared first, so stale results never
        // show against the new search.
        clearView();
        refreshSearchParams();
        searchPresenter.reload();
    }

    /** Shows the results the all-search page found for this tab's types; false when it has none. */
    public boolean loadCachedResults() {
        // The base tab has nothing cached and always answers false.
        return false;
    }

    public void search(@NonNull String keyword) {
        searchConfig.setKeyWord(keyword);
        refreshSearchParams();
        // The footer shows loading until a callback sets another state.
        footer.setState(LoadingFooter.State.Loading);
        searchPresenter.searchKeyword(keyword);
    }

    protected void clearView() {
        searchAdapter.reset();
        footer.setState(LoadingFooter.State.Idle);
        emptyView.setVisibility(View.GONE);
        setResultVisibility(View.GONE);
    }

    protected void setResultVisibility(int visibility) {
        mListView.setVisibility(visibility);
    }

    protected void setPageIndex(int pageIndex) {
        this.pageIndex = pageIndex;
    }

    @Override
    public void setPresenter(Presenter presenter) {
        // Presenters of any other type are ignored, so the one initSearcher made stays.
        if (presenter instanceof SearchPresenter) {
            searchPresenter = (SearchPresenter) presenter;
        }
    }

    @Override
    public void showResult(final int searchType, final List<SearchInfo> list, String from, boolean isFromLocal) {
        runOnUi(new Runnable() {
            @Override
            public void run() {
                // Replaces this type's section, then lets visibility follow the total row count.
                searchAdapter.setResults(searchType, list);
                showResultsOrEmpty();
            }
        });
    }

    @Override
    public void setFooterState(final LoadingFooter.State state) {
        runOnUi(new Runnable() {
            @Override
            public void run() {
                footer.setState(state);
            }
        });
    }

    @Override
    public void showGlobalResult(final List<SearchInfo> list, String keyword) {
        runOnUi(new Runnable() {
            @Override
            public void run() {
                // Global results replace only the sections of the types they contain.
                searchAdapter.setItems(list, true);
                showResultsOrEmpty();
            }
        });
    }

    @Override
    public void resetView() {
        runOnUi(new Runnable() {
            @Override
            public void run() {
                // Unlike clearView, this leaves the footer and the list and empty-view visibility
                // as they are.
                searchAdapter.reset();
            }
        });
    }

    private void showResultsOrEmpty() {
        // Empty means no rows in any section; the footer does not count.
        boolean empty = searchAdapter.getCount() == 0;
        emptyView.setVisibility(empty ? View.VISIBLE : View.GONE);
        setResultVisibility(empty ? View.GONE : View.VISIBLE);
    }

    private void runOnUi(Runnable runnable) {
        // Runs inline on the main thread, which keeps its order with other UI calls; from any
        // other thread it posts.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            mainHandler.post(runnable);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (searchPresenter != null) {
            searchPresenter.destroy(true);
        }
        if (searcher != null) {
            searcher.destroy();
        }
    }
}
