/*
 * Singleton that builds the engine's DeviceControl in initSdk and registers itself as its event
 * handler. Each engine event arrives as a name plus arguments. onEvent finds the
 * MeetingControlListener method with that name and argument count and invokes it reflectively on
 * each matching listener. release detaches the handler and drops the engine.
 */
package com.zennoria.meeting.app.control;

import com.galvonex.logsdk.LogSdk;
import com.zennoria.meeting.app.helper.MeetingManager;
import com.zennoria.meeting.sdk.basis.DeviceControl;
import com.zennoria.meeting.sdk.basis.RoomEventHandler;
import com.zennoria.meeting.sdk.basis.SdkParams;
import com.zennoria.meeting.sdk.basis.manager.ProviderManager;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Holds the meeting engine and hands its room events to the registered listeners. An event for a
 * room reaches only the listeners created for that room; an event without a room reaches all.
 */
public class MeetingControlCenter implements RoomEventHandler {

    private static final String TAG = "MeetingControlCenter";

    /**
     * Created lazily in getInstance, which holds the class lock, so two threads get the same
     * instance.
     */
    private static MeetingControlCenter instance;

    /**
     * Copy-on-write, so listeners may add or remove themselves while an event is being delivered.
     */
    private final List<MeetingControlListener> listeners = new CopyOnWriteArrayList<>();

    private DeviceControl deviceControl;

    /**
     * Uses the codes from MeetingStarter: 2 marks a live meeting, which is what isMaster checks.
     */
    private int meetingType;

    public static synchronized MeetingControlCenter getInstance() {
        if (instance == null) {
            instance = new MeetingControlCenter();
        }
        return instance;
    }

    public void initSdk(int providerType, SdkParams params, int meetingType) {
        this.meetingType = meetingType;
        deviceControl = ProviderManager.getInstance().create(providerType, params);
        deviceControl.setEventHandler(this);
    }

    /**
     * Null before initSdk and after release.
     */
    public DeviceControl getDeviceControl() {
        return deviceControl;
    }

    /**
     * The streamer of a live meeting keeps the broadcaster role whatever its own devices do.
     */
    public boolean isMaster() {
        return meetingType == 2 && MeetingManager.getInstance().isHost();
    }

    public void addListener(MeetingControlListener listener) {
        // Null and a listener equal to one already present are ignored, so adding twice still
        // delivers each event once.
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeListener(MeetingControlListener listener) {
        listeners.remove(listener);
    }

    public void release() {
        if (deviceControl != null) {
            // Unhooking first stops the engine from calling onEvent on this center once it is
            // released.
            deviceControl.setEventHandler(null);
            deviceControl = null;
        }
    }

    @Override
    public void onEvent(String roomId, String event, Object... args) {
        // For example, event onUserJoined with three arguments matches onUserJoined(String,
        // String, String); an unmatched name or count is only logged.
        Method method = findMethod(event, args.length);
        if (method == null) {
            LogSdk.d(TAG, "onEvent: unknown " + event);
            return;
        }
        for (MeetingControlListener listener : new ArrayList<>(listeners)) {
            // A listener built with a null room id receives only events whose room id is null.
            if (roomId == null || roomId.equals(listener.getRoomId())) {
                try {
                    method.invoke(listener, args);
                } catch (Exception e) {
                    // Any failure in a listener, or arguments that do not fit the parameters, ends
                    // delivery here; listeners after it miss the event.
                    throw new IllegalStateException(event, e);
                }
            }
        }
    }

    private static Method findMethod(String name, int count) {
        for (Method method : MeetingControlListener.class.getMethods()) {
            if (method.getName().equals(name) && method.getParameterTypes().length == count) {
                return method;
            }
        }
        return null;
    }
}
