/*
 * The reply to MeetingApi.getOngoingMeetings. getList creates an empty list when the reply has
 * none, so it never returns null.
 */
package com.zennoria.meeting.app.request;

import java.util.ArrayList;
import java.util.List;

/**
 * A list of meetings.
 */
public class MeetingListModel {
    private List<MeetingCtoModel> list;

    public List<MeetingCtoModel> getList() {
        if (list == null) {
            list = new ArrayList<>();
        }
        return list;
    }
}
