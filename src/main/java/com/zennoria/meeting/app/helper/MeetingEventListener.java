/*
 * Declares fifteen callbacks for meeting events, covering network quality, mic and camera changes,
 * host and mode changes, state updates and teardown, plus an adapter class. The adapter implements
 * every callback with an empty body. A caller can pass it when no handling is needed, or subclass
 * it and override only the callbacks it cares about.
 */
package com.zennoria.meeting.app.helper;

import com.galvonex.networksdk.exception.NetworkException;
import com.zennoria.meeting.app.request.MeetingStateBean;
import com.zennoria.meeting.app.request.MeetingUserStatusModel;

import java.util.List;

public interface MeetingEventListener {

    void onPoorNetwork();

    void onApplyChanged(boolean agreed, boolean conMike, boolean mediaOn);

    void onConMikeChanged(List<MeetingUserStatusModel> models);

    void audioRouteChanged(boolean isHeadSet);

    void recordTime(String time);

    void onLocalCallingChanged(boolean isCalling);

    /**
     * Receives the failure as the networking SDK's NetworkException rather than a generic
     * Throwable.
     */
    void onReJoinFail(NetworkException e);

    void muteCamera(boolean isOff, String userId);

    void muteMike(boolean isOff, String userId, boolean isAll);

    void destroy();

    void hostChanged(String oldHostId, String newHostId, boolean fromReceiver, int hostType);

    void kickByHost(String message);

    void onModeChanged(int mode);

    void onMeetingStateUpdate(MeetingStateBean meetingStateBean, boolean need2UpdateUseList);

    void onDeviceUpdatedByRemote();


    /**
     * Holds no state and does nothing in any method. As a class nested in an interface it is
     * implicitly public and static, so it can be created without an outer instance.
     */
    class EmptyMeetingEventListener implements MeetingEventListener {

        @Override
        public void onPoorNetwork() {

        }

        @Override
        public void onApplyChanged(boolean agreed, boolean conMike, boolean mediaOn) {

        }

        @Override
        public void onConMikeChanged(List<MeetingUserStatusModel> models) {

        }

        @Override
        public void audioRouteChanged(boolean isHeadSet) {

        }

        @Override
        public void recordTime(String time) {

        }

        @Override
        public void onLocalCallingChanged(boolean isCalling) {

        }

        @Override
        public void onReJoinFail(NetworkException e) {

        }

        @Override
        public void muteCamera(boolean isOff, String userId) {

        }

        @Override
        public void muteMike(boolean isOff, String userId, boolean isAll) {

        }

        @Override
        public void destroy() {

        }

        @Override
        public void hostChanged(String oldHostId, String newHostId, boolean fromReceiver, int hostType) {

        }

        @Override
        public void kickByHost(String message) {

        }

        @Override
        public void onModeChanged(int mode) {

        }

        @Override
        public void onMeetingStateUpdate(MeetingStateBean meetingStateBean, boolean need2UpdateUseList) {

        }

        @Override
        public void onDeviceUpdatedByRemote() {

        }
    }

}
