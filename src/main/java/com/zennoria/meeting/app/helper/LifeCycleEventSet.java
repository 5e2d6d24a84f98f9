/*
 * Composite MeetingEventListener: the meeting holds this one object, and each call is forwarded
 * unchanged to every registered listener.
 */
package com.zennoria.meeting.app.helper;

import com.galvonex.networksdk.exception.NetworkException;
import com.zennoria.meeting.app.request.MeetingStateBean;
import com.zennoria.meeting.app.request.MeetingUserStatusModel;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The meeting's event listeners; each event reaches every listener in the order they were added.
 * A listener added or removed during an event takes effect from the next event.
 */
class LifeCycleEventSet implements MeetingEventListener {

    /**
     * Copy-on-write: each loop iterates the array as it was when the event began, which is what
     * gives the add and remove rule above.
     */
    private final List<MeetingEventListener> listeners = new CopyOnWriteArrayList<>();

    void add(MeetingEventListener listener) {
        // Null and listeners equal to one already present are ignored, so adding the same listener
        // twice still delivers each event once.
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    /**
     * Removing a listener that is not present does nothing.
     */
    void remove(MeetingEventListener listener) {
        listeners.remove(listener);
    }

    /**
     * An event being delivered when clear runs still reaches every listener in its snapshot.
     */
    void clear() {
        listeners.clear();
    }

    @Override
    public void onPoorNetwork() {
        // A listener that throws ends the loop: later listeners miss the event and the exception
        // reaches the caller. The same holds for every method below.
        for (MeetingEventListener listener : listeners) listener.onPoorNetwork();
    }

    @Override
    public void onApplyChanged(boolean agreed, boolean conMike, boolean mediaOn) {
        for (MeetingEventListener listener : listeners) listener.onApplyChanged(agreed, conMike, mediaOn);
    }

    /**
     * The same list instance goes to every listener, so a change one listener makes to it is seen
     * by the listeners after it.
     */
    @Override
    public void onConMikeChanged(List<MeetingUserStatusModel> models) {
        for (MeetingEventListener listener : listeners) listener.onConMikeChanged(models);
    }

    @Override
    public void audioRouteChanged(boolean isHeadSet) {
        for (MeetingEventListener listener : listeners) listener.audioRouteChanged(isHeadSet);
    }

    @Override
    public void recordTime(String time) {
        for (MeetingEventListener listener : listeners) listener.recordTime(time);
    }

    @Override
    public void onLocalCallingChanged(boolean isCalling) {
        for (MeetingEventListener listener : listeners) listener.onLocalCallingChanged(isCalling);
    }

    @Override
    public void onReJoinFail(NetworkException e) {
        for (MeetingEventListener listener : listeners) listener.onReJoinFail(e);
    }

    @Override
    public void muteCamera(boolean isOff, String userId) {
        for (MeetingEventListener listener : listeners) listener.muteCamera(isOff, userId);
    }

    @Override
    public void muteMike(boolean isOff, String userId, boolean isAll) {
        for (MeetingEventListener listener : listeners) listener.muteMike(isOff, userId, isAll);
    }

    /**
     * Forwarded like any other event; the set itself is not cleared, so listeners stay registered
     * until remove or clear.
     */
    @Override
    public void destroy() {
        for (MeetingEventListener listener : listeners) listener.destroy();
    }

    @Override
    public void hostChanged(String oldHostId, String newHostId, boolean fromReceiver, int hostType) {
        for (MeetingEventListener listener : listeners) listener.hostChanged(oldHostId, newHostId, fromReceiver, hostType);
    }

    @Override
    public void kickByHost(String message) {
        for (MeetingEventListener listener : listeners) listener.kickByHost(message);
    }

    @Override
    public void onModeChanged(int mode) {
        for (MeetingEventListener listener : listeners) listener.onModeChanged(mode);
    }

    /**
     * One MeetingStateBean object is shared by all listeners, as with the list above.
     */
    @Override
    public void onMeetingStateUpdate(MeetingStateBean meetingStateBean, boolean need2UpdateUseList) {
        for (MeetingEventListener listener : listeners) listener.onMeetingStateUpdate(meetingStateBean, need2UpdateUseList);
    }

    @Override
    public void onDeviceUpdatedByRemote() {
        for (MeetingEventListener listener : listeners) listener.onDeviceUpdatedByRemote();
    }
}
