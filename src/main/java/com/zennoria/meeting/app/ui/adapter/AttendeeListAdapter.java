/*
 * Keeps paging state for a user list shown in a TwinklingRefreshLayout. The next page and the
 * loadingMore flag tie a pull-up to the updateUser call that answers it. That call decides whether
 * the rows are appended to or replaced, and it turns pull-up on or off to match the server's
 * hasMore. updateUser only edits the adapter's list, so refresh has to follow it to redraw the
 * rows and the empty view.
 */
package com.zennoria.meeting.app.ui.adapter;

import android.view.View;

import com.galvonex.common.ui.adapter.recyclerview.MultiItemTypeAdapter;
import com.lcodecore.tkrefreshlayout.RefreshListenerAdapter;
import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;
import com.zennoria.meeting.app.helper.MeetingPageData;
import com.zennoria.meeting.app.request.MeetingUserStatusModel;
import com.zennoria.meeting.app.ui.info.UpdateUser;

import java.util.List;

/**
 * Pages a user list: puts each {@link UpdateUser} into the rows of the list adapter, offers
 * pull-up loading on the refresh layout while the server has more, and asks the listener for the
 * next page when the user pulls up.
 */
public class AttendeeListAdapter {

    private final TwinklingRefreshLayout refreshLayout;
    private final MultiItemTypeAdapter<MeetingUserStatusModel> listAdapter;
    private ListAdapterHelper.AttendeeEventListener listener;
    private MeetingPageData nextPage;
    private View emptyView;
    private boolean loadingMore;

    public AttendeeListAdapter(TwinklingRefreshLayout refreshLayout, MultiItemTypeAdapter<MeetingUserStatusModel> listAdapter) {
        this.refreshLayout = refreshLayout;
        this.listAdapter = listAdapter;
        // Pull-down refresh stays off. Pull-up starts off and is turned on only by updateUser,
        // once a next page exists.
        refreshLayout.setEnableRefresh(false);
        refreshLayout.setEnableLoadmore(false);
        refreshLayout.setOnRefreshListener(new RefreshListenerAdapter() {
            @Override
            public void onLoadMore(TwinklingRefreshLayout layout) {
                if (nextPage != null && listener != null) {
                    // Marks that the next updateUser answers this pull-up, so it adds its users
                    // instead of clearing the rows.
                    loadingMore = true;
                    listener.onMeetingEvent(nextPage);
                } else {
                    // With no next page or no listener, the pull-up ends at once and nothing is
                    // requested.
                    layout.finishLoadmore();
                }
            }
        });
    }

    public void setAttendeeEventListener(ListAdapterHelper.AttendeeEventListener listener) {
        this.listener = listener;
    }

    public void setEmptyView(View emptyView) {
        this.emptyView = emptyView;
    }

    /**
     * The answer to a pull-up adds its users after the rows; any other list (a first page, or the
     * last list the holder kept) replaces the rows.
     */
    public void updateUser(UpdateUser update) {
        // Updates whose isAdd is false are ignored and change neither the rows nor the paging
        // state.
        if (!update.isAdd()) return;
        List<MeetingUserStatusModel> rows = listAdapter.getDataList();
        if (!loadingMore) rows.clear();
        for (MeetingUserStatusModel user : update.getUsers()) {
            // Users already present are skipped; rows match by userId, so a user sent on two pages
            // shows once.
            if (!rows.contains(user)) rows.add(user);
        }
        loadingMore = false;
        // A null next page disables pull-up below, so a further pull-up cannot reuse a page that
        // was already requested.
        nextPage = update.isHasMore() ? update.getPageData() : null;
        refreshLayout.finishLoadmore();
        refreshLayout.setEnableLoadmore(nextPage != null);
    }

    /**
     * Redraws the rows and shows the empty view when there are none.
     */
    public void refresh() {
        // Redraws every row, since updateUser changes the list without notifying the adapter.
        listAdapter.notifyDataSetChanged();
        if (emptyView != null) {
            emptyView.setVisibility(listAdapter.getDataList().isEmpty() ? View.VISIBLE : View.GONE);
        }
    }
}
