/*
 * Holds one page of meeting users as read from a response, plus the member total and the uids of
 * the shared and main screens.
 */
package com.zennoria.meeting.app.request;

import java.util.ArrayList;
import java.util.List;

/**
 * A page of meeting users, with the total and the uids of the shared and main screens.
 */
public class MeetingUserStatusListModel {
    private List<MeetingUserStatusModel> list;
    private int total;
    private String shareScreenUid;
    private String mainScreenUid;

    public List<MeetingUserStatusModel> getList() {
        // A missing list becomes an empty list stored in the field, so the caller gets the same
        // list on every call and any rows it adds stay.
        if (list == null) {
            list = new ArrayList<>();
        }
        return list;
    }

    public int getTotal() {
        return total;
    }

    public String getShareScreenUid() {
        return shareScreenUid;
    }

    public String getMainScreenUid() {
        return mainScreenUid;
    }
}
