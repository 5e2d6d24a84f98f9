/*
 * Refers to a user either by status model or by id with a checked flag; each constructor fills
 * only its own fields, so the other getters return null or false.
 */
package com.zennoria.meeting.app.ui.info;

import com.zennoria.meeting.app.request.MeetingUserStatusModel;

public class UserRef {
    private String userId;
    private boolean checked;
    private MeetingUserStatusModel meetingUserStatusModel;


    public UserRef(MeetingUserStatusModel meetingUserStatusModel) {
        this.meetingUserStatusModel = meetingUserStatusModel;
    }

    public UserRef(String userId, boolean checked) {
        this.userId = userId;
        this.checked = checked;
    }

    public boolean isChecked() {
        return checked;
    }

    public MeetingUserStatusModel getMeetingUserStatusModel() {
        return meetingUserStatusModel;
    }

    public String getUserId() {
        return userId;
    }
}
