/*
 * Carries a paging cursor made of a last id and a last join time, which are null and 0 by default.
 * It also holds a lazily created set of user ids to skip and a fixed page size of 30.
 */
package com.zennoria.meeting.app.helper;

import java.util.HashSet;
import java.util.Set;

public class MeetingPageData {

    String lastId;

    long lastJoinTime;

    /**
     * Stays null until getIgnoredUserIds is first called or a set is assigned, which is why
     * hasIgnoredUsers checks for null before checking emptiness.
     */
    private Set<String> ignoredUserIds;

    /**
     * There is no setter, so every instance reports 30.
     */
    private int pageSize = 30;

    public MeetingPageData() {
        lastId = null;
        lastJoinTime = 0;
    }

    public MeetingPageData(String lastId, long lastJoinTime) {
        this.lastId = lastId;
        this.lastJoinTime = lastJoinTime;
    }

    public Set<String> getIgnoredUserIds() {
        if (ignoredUserIds == null) {
            ignoredUserIds = new HashSet<>();
        }
        return ignoredUserIds;
    }

    public boolean hasIgnoredUsers() {
        return ignoredUserIds != null && !ignoredUserIds.isEmpty();
    }

    public void setIgnoredUserIds(Set<String> ignoredUserIds) {
        this.ignoredUserIds = ignoredUserIds;
    }

    public int getPageSize() {
        return pageSize;
    }

    @Override
    public String toString() {
        return "PageData{" +
                "lastId='" + lastId + '\'' +
                ", lastJoinTime=" + lastJoinTime +
                ", ignoreUserIds=" + ignoredUserIds +
                '}';
    }
}
