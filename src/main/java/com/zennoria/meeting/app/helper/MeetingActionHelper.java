/*
 * Turns user actions into UserRef values and publishes them on the info card of the events
 * supplied by the base helper, but only while enabled; when disabled, each method only logs. Kicks
 * and share updates build the reference from a user id with a true or false flag. The mic-related
 * calls build it from a full status model.
 */
package com.zennoria.meeting.app.helper;

import com.galvonex.logsdk.LogSdk;
import com.zennoria.meeting.app.request.MeetingUserStatusModel;
import com.zennoria.meeting.app.ui.MeetingContext;
import com.zennoria.meeting.app.ui.info.UserRef;

public class MeetingActionHelper extends BaseMeetingHelper {

    private static final String TAG = "MeetingActionHelper";

    /**
     * Starts false, so nothing is published until setEnable(true) is called.
     */
    private boolean enable;


    public MeetingActionHelper(MeetingContext context) {
        super(context);
    }

    public void kickUser(String userId) {
        LogSdk.d(TAG, "kick: " + enable);
        if (enable) {
            getEvents().getInfoCard().setValue(new UserRef(userId, true));
        }
    }

    public void notifyShareUpdated(String userId) {
        LogSdk.d(TAG, "updateShare: " + enable);
        if (enable) {
            getEvents().getInfoCard().setValue(new UserRef(userId, false));
        }
    }

    public void disagreeApply(MeetingUserStatusModel model) {
        LogSdk.d(TAG, "disagreeApply: ");
        if (enable) {
            // The caller's model is changed in place before it is wrapped, and only when enabled.
            model.setApplyMike(false);
            getEvents().getInfoCard().setValue(new UserRef(model));
        }
    }

    public void updateConMike(MeetingUserStatusModel model) {
        LogSdk.d(TAG, "updateConMike: " + enable);
        if (enable) {
            getEvents().getInfoCard().setValue(new UserRef(model));
        }
    }

    public void setEnable(boolean enable) {
        this.enable = enable;
    }
}
