/*
 * Answers MeetingCommonCenter's meeting queries from MeetingManager's state and reopens
 * MeetingActivity only while a meeting is ready.
 */
package com.zennoria.meeting.app.unify;

import android.content.Context;
import android.text.TextUtils;

import com.galvonex.meeting.common.center.MeetingCommonCenter;
import com.zennoria.meeting.app.helper.MeetingManager;
import com.zennoria.meeting.app.ui.MeetingActivity;

/**
 * Tells the rest of the app about the meeting in progress: whether there is one and how to go
 * back to it.
 */
public class UnifyListener implements MeetingCommonCenter.Listener {

    @Override
    public boolean isInMeeting(String roomId) {
        MeetingManager manager = MeetingManager.getInstance();
        // A null roomId asks about any meeting; otherwise the id must equal the manager's room id.
        // Nothing counts while the manager is not ready.
        return !manager.isNotReady() && (roomId == null || TextUtils.equals(roomId, manager.getRoomId()));
    }

    @Override
    public void backToMeeting(Context context) {
        if (isInMeeting(null)) {
            MeetingActivity.resume(context);
        }
    }
}
