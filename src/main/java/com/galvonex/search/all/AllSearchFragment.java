/*
 * Configures the overview tab of the all-search page and leaves the list, loading, paging and
 * history handling to SearchBaseFragment.
 */
package com.galvonex.search.all;

import com.galvonex.search.SearchConfig;
import com.galvonex.search.SearchPresenter;
import com.galvonex.search.base.SearchBaseFragment;

/**
 * The all-search overview: every type at once, a few results each under its title, with "more"
 * entries that open the tab of the type. Its results are kept for those tabs (AllSearchManager).
 */
public class AllSearchFragment extends SearchBaseFragment {

    private static final int PREVIEW_COUNT = 3;

    public static AllSearchFragment newInstance(int position) {
        AllSearchFragment fragment = new AllSearchFragment();
        fragment.mPosition = position;
        return fragment;
    }

    @Override
    protected void initSearcher() {
        // SearchBaseFragment.onCreateView calls this before building the list, so the adapter gets
        // this config; maxCount 3 caps each type at three results, and pageSize 10 replaces the
        // default 20.
        searchConfig = new SearchConfig();
        searchConfig.setAllSearch(true);
        searchConfig.setAllTypes(true);
        searchConfig.setShowTitle(true);
        searchConfig.setShowMore(true);
        searchConfig.setPageSize(10);
        searchConfig.setMaxCount(PREVIEW_COUNT);
        searchPresenter = new SearchPresenter(this, searchConfig);
    }
}
