/*
 * Static entry points that first consult the shared MeetingCommonCenter, then send a create or
 * join request. The OpenScreen callback opens MeetingActivity only on success and passes along
 * whether the meeting was created.
 */
package com.zennoria.meeting.app;

import android.text.TextUtils;

import androidx.fragment.app.FragmentActivity;

import com.galvonex.meeting.common.center.MeetingCommonCenter;
import com.zennoria.meeting.app.request.MeetingApi;
import com.zennoria.meeting.app.request.MeetingCtoModel;
import com.zennoria.meeting.app.request.MeetingRequestCallback;
import com.zennoria.meeting.app.ui.MeetingActivity;

import java.util.List;

/**
 * Starts a meeting from elsewhere in the app: creates one (1 video, 2 live, 3 audio) or joins one
 * by room id, then opens the meeting screen. While a meeting is in progress it goes back to that
 * meeting instead.
 */
public class MeetingStarter {

    public static void create(FragmentActivity activity, int meetingType, String title, List<String> inviteeUserIds) {
        // A true result from backToMeeting means the user was taken back, so no meeting is
        // created.
        if (MeetingCommonCenter.getInstance().backToMeeting(activity)) return;
        MeetingApi.createMeeting(meetingType, title, inviteeUserIds, new OpenScreen(true, activity));
    }

    public static void join(FragmentActivity activity, String roomId) {
        // Joining the room that is already in progress just returns to it, whatever backToMeeting
        // reports.
        if (MeetingCommonCenter.getInstance().isInMeeting(roomId)) {
            MeetingCommonCenter.getInstance().backToMeeting(activity);
            return;
        }
        // A null or empty room id sends nothing; otherwise a different meeting already in progress
        // takes precedence over the join.
        if (TextUtils.isEmpty(roomId) || MeetingCommonCenter.getInstance().backToMeeting(activity)) return;
        MeetingApi.joinMeeting(roomId, new OpenScreen(false, activity));
    }

    /**
     * Failures are left to MeetingRequestCallback, which also receives the creating flag and the
     * activity.
     */
    private static class OpenScreen extends MeetingRequestCallback {
        private final boolean creating;
        private final FragmentActivity activity;

        OpenScreen(boolean creating, FragmentActivity activity) {
            super(creating, activity);
            this.creating = creating;
            this.activity = activity;
        }

        @Override
        public void onMeetingSuccess(MeetingCtoModel meeting) {
            MeetingActivity.start(activity, creating, meeting);
        }
    }
}
