/*
 * Carries one change to the user list: its type, the affected users, a total, a has-more flag for
 * paging and optional page data. total stays 0 when the two-argument constructor is used, and
 * toString leaves out the user list.
 */
package com.zennoria.meeting.app.ui.info;

import com.zennoria.meeting.app.helper.MeetingPageData;
import com.zennoria.meeting.app.request.MeetingUserStatusModel;

import java.util.List;

public class UpdateUser {
    public enum Type {
        ADD, REMOVE, REFRESH
    }

    private List<MeetingUserStatusModel> users;

    private Type type;

    private int total;

    private boolean hasMore = false;

    private MeetingPageData pageData;

    public UpdateUser(Type type, List<MeetingUserStatusModel> users) {
        this.type = type;
        this.users = users;
    }

    public UpdateUser(Type type, List<MeetingUserStatusModel> users, int total) {
        this.type = type;
        this.users = users;
        this.total = total;
    }

    public void setPageData(MeetingPageData pageData) {
        this.pageData = pageData;
    }

    public List<MeetingUserStatusModel> getUsers() {
        return users;
    }

    /**
     * Returns -1 for a null list, so callers can tell a missing list from an empty one, which
     * gives 0.
     */
    public int getUserCount() {
        return null == users ? -1 : users.size();
    }

    public MeetingPageData getPageData() {
        return pageData;
    }

    public int getTotal() {
        return total;
    }

    /**
     * ADD is the only type with a query; REMOVE and REFRESH both read false here.
     */
    public boolean isAdd() {
        return type == Type.ADD;
    }

    public boolean isHasMore() {
        return hasMore;
    }

    public void setHasMore(boolean hasMore) {
        this.hasMore = hasMore;
    }

    @Override
    public String toString() {
        return "UpdateUser{" +
                "type=" + type +
                ", total=" + total +
                ", hasMore=" + hasMore +
                ", pageData=" + pageData +
                '}';
    }
}
