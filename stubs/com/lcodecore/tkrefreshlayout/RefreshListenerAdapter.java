/*
 * Stand-in for lcodecore's TwinklingRefreshLayout listener (com.lcodecore.tkrefreshlayout; no
 * registry here serves it): told when the user pulls to refresh or to load more.
 */
package com.lcodecore.tkrefreshlayout;

/**
 * Only these two callbacks exist here; the library's adapter also has pull-progress, finish and
 * cancel callbacks.
 */
public abstract class RefreshListenerAdapter {

    public void onRefresh(TwinklingRefreshLayout refreshLayout) {
    }

    public void onLoadMore(TwinklingRefreshLayout refreshLayout) {
    }
}
