package com.zennoria.meeting.sdk.basis;

import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Stand-in for the meeting engine SDK (com.zennoria.meeting.sdk): a device without media. It keeps
 * the local device flags that capture depends on and the tests read, joins and leaves one provider
 * room, gives the local uid, renders a uid as a plain labelled view, and hands room events to the
 * control layer on the main thread ({@link #deliver}). Calls with nothing to act on without media
 * (status, role, camera switch, local video mute, user index) do nothing.
 */
public class LocalDeviceControl implements DeviceControl {
    private final SdkParams params;
    private final Handler main = new Handler(Looper.getMainLooper());
    private RoomEventHandler handler;
    private String roomId;
    private String localUid;
    private ScreenSizes sizes;
    private boolean speakerphone;
    private boolean audioEnabled;
    private boolean videoEnabled;
    private boolean localAudioMuted;
    private boolean cameraCapture;
    private boolean micCapture;
    private boolean statsEnabled;
    private final Set<String> mutedVideo = new HashSet<>();
    private final Set<String> mutedAudio = new HashSet<>();
    private final Map<String, VideoStreamType> streamTypes = new HashMap<>();
    private final Map<String, View> views = new HashMap<>();

    public LocalDeviceControl(SdkParams params) {
        this.params = params;
    }

    /** Hands a room event to the control layer, as the engine's signalling would. */
    public void deliver(final String roomId, final String event, final Object... args) {
        main.post(new Runnable() {
            @Override
            public void run() {
                if (handler != null) handler.onEvent(roomId, event, args);
            }
        });
    }

    @Override
    public void setEventHandler(RoomEventHandler handler) {
        this.handler = handler;
    }

    @Override
    public void joinRoom(EngineConfig config, ScreenSizes sizes, final JoinListener listener) {
        final boolean valid = config.getProviderRoomId() != null && !config.getProviderRoomId().isEmpty()
                && config.getToken() != null && !config.getToken().isEmpty();
        if (valid) {
            roomId = config.getProviderRoomId();
            localUid = config.getUid() != null ? config.getUid() : params.getUserId();
            this.sizes = sizes;
        }
        main.post(new Runnable() {
            @Override
            public void run() {
                if (valid) listener.onJoined(localUid);
                else listener.onError(1, "no room or token");
            }
        });
    }

    @Override
    public void leaveRoom(String providerRoomId) {
        if (roomId != null && (providerRoomId == null || providerRoomId.isEmpty() || providerRoomId.equals(roomId))) {
            closeRoom();
        }
    }

    @Override
    public void destroyRoom(String providerRoomId) {
        leaveRoom(providerRoomId);
    }

    private void closeRoom() {
        roomId = null;
        cameraCapture = false;
        micCapture = false;
        mutedVideo.clear();
        mutedAudio.clear();
        streamTypes.clear();
        views.clear();
    }

    @Override
    public void setStatus(int status) {
    }

    @Override
    public String getLocalUid() {
        return localUid;
    }

    @Override
    public void setRole(int role) {
    }

    @Override
    public void enableSpeakerphone(boolean enable) {
        speakerphone = enable;
    }

    @Override
    public boolean checkSpeakPermission(boolean speaker) {
        speakerphone = speaker;
        return true;
    }

    @Override
    public void setAudioEnabled(boolean enable) {
        audioEnabled = enable;
    }

    @Override
    public void setVideoEnabled(boolean enable) {
        videoEnabled = enable;
    }

    @Override
    public void switchCamera() {
    }

    @Override
    public void muteLocalVideoStream(boolean mute) {
    }

    @Override
    public void muteLocalAudioStream(boolean mute) {
        localAudioMuted = mute;
    }

    /** Capture starts only inside a room with the device enabled; stopping always succeeds. */
    @Override
    public boolean setCameraCapture(boolean capture) {
        if (capture && (roomId == null || !videoEnabled)) return false;
        cameraCapture = capture;
        return true;
    }

    @Override
    public boolean setCameraRender(boolean render) {
        return true;
    }

    @Override
    public boolean setMicCapture(boolean capture) {
        if (capture && (roomId == null || !audioEnabled)) return false;
        micCapture = capture;
        return true;
    }

    @Override
    public boolean setMicRender(boolean render) {
        return true;
    }

    @Override
    public void muteRemoteVideoStream(boolean mute, String uid) {
        if (mute) mutedVideo.add(uid);
        else mutedVideo.remove(uid);
    }

    @Override
    public void muteRemoteAudioStream(boolean mute, String uid) {
        if (mute) mutedAudio.add(uid);
        else mutedAudio.remove(uid);
    }

    @Override
    public void setRemoteVideoStreamType(String uid, VideoStreamType type) {
        streamTypes.put(uid, type);
    }

    @Override
    public void setupRemoteVideo(View view, String uid, boolean remote) {
        if (view == null) {
            views.remove(uid);
        } else {
            attachView(view, uid, 0, remote);
        }
    }

    @Override
    public void attachView(View view, String uid, int orientation, boolean remote) {
        views.put(uid, view);
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            group.removeAllViews();
            TextView label = new TextView(view.getContext());
            label.setText(uid);
            label.setGravity(Gravity.CENTER);
            label.setTextColor(Color.WHITE);
            label.setBackgroundColor(0xFF000000 | (uid == null ? 0x404040 : uid.hashCode() & 0x7F7F7F));
            group.addView(label, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
        }
        int[] size = sizes == null ? new int[]{0, 0} : sizes.sizeOf(remote ? typeOf(uid) : VideoStreamType.HIGH);
        // orientation 1 is portrait: the frame turns a quarter.
        deliver(null, "onUserViewCreated", new UserView(uid, size[0], size[1], orientation == 1 ? 90 : 0));
        if (statsEnabled) deliverStats();
    }

    @Override
    public void setUserIndex(String uid, int index) {
    }

    @Override
    public void enableStats(boolean enable) {
        statsEnabled = enable;
        if (enable) deliverStats();
    }

    private void deliverStats() {
        Map<String, MemberInfo> stats = new HashMap<>();
        for (String uid : views.keySet()) {
            stats.put(uid, new MemberInfo("uid=" + uid + " stream=" + typeOf(uid)
                    + " video=" + (mutedVideo.contains(uid) ? "muted" : "on")
                    + " audio=" + (mutedAudio.contains(uid) ? "muted" : "on")));
        }
        deliver(null, "onVideoStats", stats);
    }

    public VideoStreamType typeOf(String uid) {
        VideoStreamType type = streamTypes.get(uid);
        return type == null ? VideoStreamType.HIGH : type;
    }

    public String getRoomId() {
        return roomId;
    }

    public boolean isSpeakerphone() {
        return speakerphone;
    }

    public boolean isLocalAudioMuted() {
        return localAudioMuted;
    }

    public boolean isCameraCapturing() {
        return cameraCapture;
    }

    public boolean isMicCapturing() {
        return micCapture;
    }

    public boolean isRemoteVideoMuted(String uid) {
        return mutedVideo.contains(uid);
    }

    public View getView(String uid) {
        return views.get(uid);
    }
}
