/*
 * This is the screen side of the search contract. It covers the presenter the screen is given,
 * per-type and global result lists, the loading footer's state, and a reset of the whole view.
 */
package com.galvonex.search.base.contract;

import com.galvonex.search.entity.SearchInfo;
import com.kdweibo.android.ui.view.LoadingFooter;

import java.util.List;

/**
 * A screen that shows search results, per type. Results may be reported from any thread.
 */
public interface SearchView {

    void setPresenter(Presenter presenter);

    /**
     * The results of one type; a null list shows the type empty.
     */
    void showResult(int searchType, List<SearchInfo> list, String from, boolean isFromLocal);

    void setFooterState(LoadingFooter.State state);

    void showGlobalResult(List<SearchInfo> list, String keyword);

    void resetView();
}
