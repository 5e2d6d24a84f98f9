package com.zennoria.meeting.app.request;

import com.galvonex.meeting.common.request.ApiCallback;
import com.zennoria.meeting.app.helper.MeetingManager;

public class MeetingStateRequest extends ApiCallback {

    protected final void applyMeetingState(MeetingStateBean meetingState) {
        // The base success and onStateApplied always run, even for a null state; only the parsing
        // is skipped. The hook runs after the parsing, so it sees the new state.
        super.onSuccess(meetingState);
        if (meetingState != null) {
            MeetingManager.getInstance().parseMeetingState(meetingState, false);
        }
        onStateApplied();
    }

    @Override
    public void onSuccess(Object o) {
        applyMeetingState((MeetingStateBean) o);
    }

    public void onStateApplied() {
    }
}
