package com.zennoria.meeting.sdk.basis;

import android.view.View;

/**
 * Stand-in for the meeting engine SDK (com.zennoria.meeting.sdk): the local device and the room
 * connection. No media flows; {@link LocalDeviceControl} keeps the flags and renders plain views.
 */
public interface DeviceControl {

    interface JoinListener {
        void onJoined(String localUid);

        void onError(int code, String message);
    }

    void setEventHandler(RoomEventHandler handler);

    void joinRoom(EngineConfig config, ScreenSizes sizes, JoinListener listener);

    void leaveRoom(String providerRoomId);

    void destroyRoom(String providerRoomId);

    void setStatus(int status);

    String getLocalUid();

    void setRole(int role);

    void enableSpeakerphone(boolean enable);

    boolean checkSpeakPermission(boolean speaker);

    void setAudioEnabled(boolean enable);

    void setVideoEnabled(boolean enable);

    void switchCamera();

    void muteLocalVideoStream(boolean mute);

    void muteLocalAudioStream(boolean mute);

    boolean setCameraCapture(boolean capture);

    boolean setCameraRender(boolean render);

    boolean setMicCapture(boolean capture);

    boolean setMicRender(boolean render);

    void muteRemoteVideoStream(boolean mute, String uid);

    void muteRemoteAudioStream(boolean mute, String uid);

    void setRemoteVideoStreamType(String uid, VideoStreamType type);

    /** Binds the uid's video to the view; a null view unbinds it. */
    void setupRemoteVideo(View view, String uid, boolean remote);

    void attachView(View view, String uid, int orientation, boolean remote);

    void setUserIndex(String uid, int index);

    void enableStats(boolean enable);
}
