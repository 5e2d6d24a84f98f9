/*
 * Tracks whether the local camera and mic are capturing, drives the DeviceControl to match, and
 * reports that state to the server. Turning media on while not connected goes through
 * openMediaAndJoin: request media, open the chosen devices, then join the media and report the
 * result through MediaCallback. Once connected, the toggle methods switch devices directly and
 * send the new flags with updateMediaState. The flags micOn, cameraOn, joinPending and
 * meetingJoined are shared by every method and together make up isConnected, which decides which
 * of the two paths a toggle takes. Hand-raise time, speak permission and the lock are kept here
 * for rejoinMedia and requestSpeakAllowed.
 */
package com.zennoria.meeting.app.helper;

import com.galvonex.logsdk.LogSdk;
import com.galvonex.meeting.common.request.ApiCallback;
import com.galvonex.meeting.common.request.ApiRequestParams;
import com.galvonex.networksdk.exception.NetworkException;
import com.zennoria.meeting.app.control.MeetingControlCenter;
import com.zennoria.meeting.app.request.MeetingApi;
import com.zennoria.meeting.app.request.MeetingCtoModel;
import com.zennoria.meeting.sdk.basis.DeviceControl;

/**
 * Controls the local camera and microphone in a meeting and reports their state to the server.
 */
public class MeetingMediaController {

    /**
     * onMicResult and onCameraResult follow a single-device change on a connected session;
     * onMediaState follows a change to both devices or a finished join; onJoinError only receives
     * error code 6000004.
     */
    public interface MediaCallback {

        void onMicResult(boolean isMicOn);

        void onCameraResult(boolean isCameraOpen);

        void onMediaState(boolean isCameraOpen, boolean isMicOn);

        void onHandRaiseResult(boolean isRaised);

        void onJoinError(int code);
    }

    private static final String TAG = "MeetingMediaController";
    private String meetingId;
    private String uid;
    private MeetingCtoModel meetingInfo;
    private DeviceControl device;

    /**
     * Both are set from outside through setJoinPending, setMeetingJoined and rejoinMedia, and each
     * makes isConnected true even with both devices off.
     */
    private boolean joinPending = false;
    private boolean meetingJoined = false;
    private boolean cameraOn = false;
    private boolean micOn = false;

    /**
     * While locked is true, requestSpeakAllowed leaves speakAllowed unchanged; setSpeakAllowed
     * still writes it directly.
     */
    private boolean speakAllowed = true;
    private boolean locked = false;
    private long handRaiseTime = 0;                 // time of the hand raise, 0 when not raised

    /**
     * meetingInfo must not be null: toggleMainMedia, rejoinMedia, pause and resume read it without
     * a check.
     */
    MeetingMediaController(String meetingId, String uid, DeviceControl device, MeetingCtoModel meetingInfo) {
        this.meetingId = meetingId;
        this.uid = uid;
        this.device = device;
        this.meetingInfo = meetingInfo;
    }

    // requests the media, opens the chosen devices and then joins the media
    private void openMediaAndJoin(final boolean openCamera, final boolean openMike, final MediaCallback callback) {
        MeetingApi.requestMedia(meetingId, new ApiCallback<String>() {
            @Override
            protected void onSuccess(String s) {
                super.onSuccess(s);
                // Devices are opened only after requestMedia succeeds. Each flag is true only when
                // capture and render both return true; if capture fails, the && skips the render
                // call.
                if (openCamera) {
                    cameraOn = device.setCameraCapture(true) && device.setCameraRender(false);
                }
                if (openMike) {
                    micOn = device.setMicCapture(true) && device.setMicRender(false);
                }
                // isConnected is read after the flags above are set, so opening either device
                // makes the join report connected.
                MeetingApi.joinMedia(meetingId, isConnected(), cameraOn, micOn, new ApiCallback<String>() {
                    @Override
                    protected void onSuccess(String s) {
                        super.onSuccess(s);
                        // Role 1 is set only if the flags still make isConnected true when the
                        // join succeeds.
                        if (isConnected()) {
                            LogSdk.d(TAG, "onSuccess: ROLE_TYPE_MASTER");
                            device.setRole(1);
                        }
                        callback.onMediaState(cameraOn, micOn);
                    }

                    @Override
                    public boolean onError(NetworkException error) {
                        // A failed join turns both devices off and clears every connection flag
                        // before the error code is checked.
                        resetMedia();
                        // Code 6000004 goes to onJoinError and counts as handled; other codes fall
                        // through to the default ApiCallback handling.
                        if (error.getErrorCode() == 6000004) {
                            callback.onJoinError(error.getErrorCode());
                            return true;
                        }
                        return super.onError(error);
                    }
                });
            }

            @Override
            public boolean onError(NetworkException error) {
                // When requestMedia itself fails, no device has been touched, so there is nothing
                // to reset.
                if (error.getErrorCode() == 6000004) {
                    callback.onJoinError(error.getErrorCode());
                    return true;
                }
                return super.onError(error);
            }
        });
    }

    /**
     * Gives true only when capture starts and render(false) also succeeds; enableCamera below
     * follows the same rule.
     */
    private boolean enableMic() {
        LogSdk.d(TAG, "realOpenMike: ");
        return device.setMicCapture(true) && device.setMicRender(false);
    }

    private boolean enableCamera() {
        LogSdk.d(TAG, "realOpenCamera: ");
        return device.setCameraCapture(true) && device.setCameraRender(false);
    }

    private void reportMediaState() {
        // Sends the current flags without handling the response; each local change calls this so
        // the server sees the same cameraOn and micOn.
        MeetingApi.updateMediaState(meetingId, uid, cameraOn, micOn, new ApiCallback());
    }

    public void toggleMainMedia(MediaCallback callback) {
        // Audio meetings act on the mic; every other meeting acts on the camera.
        if (meetingInfo.isAudioMeeting()) {
            toggleMic(callback);
        } else {
            toggleCamera(callback);
        }
    }

    /**
     * Returns both devices and all four flags to off, so isConnected is false afterwards; the
     * server is not told. Role 2 is set unless MeetingControlCenter reports this user as master.
     */
    public void resetMedia() {
        LogSdk.d(TAG, "down: ");
        device.setCameraCapture(false);
        device.setCameraRender(true);
        device.setMicCapture(false);
        device.setMicRender(true);
        cameraOn = false;
        micOn = false;
        meetingJoined = false;
        joinPending = false;
        if (!MeetingControlCenter.getInstance().isMaster()) {
            device.setRole(2);
        }
    }

    public void toggleCamera(MediaCallback callback) {
        // Connected: camera capture is switched on and reported. Not connected: the join path
        // opens both camera and mic. Switching the camera off goes through closeCamera.
        if (isConnected()) {
            cameraOn = device.setCameraCapture(true) && device.setCameraRender(false);
            reportMediaState();
            callback.onCameraResult(cameraOn);
        } else {
            openMediaAndJoin(true, true, callback);
        }
    }

    /**
     * Turns the mic off and reports it; if that leaves isConnected false, a user who is not master
     * is moved to role 2.
     */
    public void closeMic() {
        LogSdk.d(TAG, "closeMike: ");
        device.setMicCapture(false);
        device.setMicRender(true);
        micOn = false;
        reportMediaState();
        if (!isConnected()) {
            if (!MeetingControlCenter.getInstance().isMaster()) {
                LogSdk.d(TAG, "closeMike: ROLE_TYPE_AUDIENCE");
                device.setRole(2);
            }
        }
    }


    public boolean isSpeakAllowed() {
        return speakAllowed;
    }

    public void resetHandRaiseTime() {
        handRaiseTime = 0;
    }

    public boolean isLocked() {
        return locked;
    }


    public boolean isMicOn() {
        return micOn;
    }

    public boolean isCameraOn() {
        return cameraOn;
    }

    public boolean isHandRaised() {
        // handRaiseTime of 0 means no raised hand.
        return handRaiseTime > 0;
    }

    public void toggleMicAndCamera(MediaCallback callback) {
        if (isConnected()) {
            micOn = enableMic();
            cameraOn = enableCamera();
            reportMediaState();
            callback.onMediaState(cameraOn, micOn);
        } else {
            openMediaAndJoin(true, true, callback);
        }
    }

    /**
     * Mirrors closeMic for the camera, including the drop to role 2 when nothing is left
     * connected.
     */
    public void closeCamera() {
        device.setCameraCapture(false);
        device.setCameraRender(true);
        cameraOn = false;
        reportMediaState();
        if (!isConnected()) {
            if (!MeetingControlCenter.getInstance().isMaster()) {
                LogSdk.d(TAG, "closeCamera: ROLE_TYPE_AUDIENCE");
                device.setRole(2);
            }
        }
    }

    public void toggleMic(MediaCallback callback) {

        if (isConnected()) {
            micOn = enableMic();
            reportMediaState();
            callback.onMicResult(micOn);
        } else {
            openMediaAndJoin(false, true, callback);
        }
    }

    /**
     * handRaiseTime changes only in the success callbacks, so a failed request keeps the previous
     * hand state. The stored time is what rejoinMedia later checks.
     */
    public void toggleHandRaise(final MediaCallback callback) {
        if (isHandRaised()) {
            MeetingApi.cancelHandRaise(meetingId, new ApiRequestParams() {
                @Override
                protected void onSuccess(String s) {
                    super.onSuccess(s);
                    handRaiseTime = 0;
                    callback.onHandRaiseResult(false);
                }
            });
        } else {
            MeetingApi.raiseHand(meetingId, new ApiRequestParams() {
                @Override
                protected void onSuccess(String s) {
                    super.onSuccess(s);
                    handRaiseTime = System.currentTimeMillis();
                    callback.onHandRaiseResult(true);
                }
            });
        }
    }

    public boolean isConnected() {
        // Example: with both devices off, joinPending false and meetingJoined false this gives
        // false, so the next toggle goes through requestMedia and joinMedia.
        return micOn || cameraOn || joinPending || meetingJoined;
    }

    public void setMeetingJoined(boolean joined) {
        meetingJoined = joined;
        // A finished join clears the hand-raise time, so isHandRaised turns false.
        if (meetingJoined) {
            resetHandRaiseTime();
        }
    }

    public void requestSpeakAllowed(boolean allow) {
        if (locked) {
            return;
        }
        // speakAllowed changes only when the device's checkSpeakPermission returns true for the
        // requested value.
        if (device.checkSpeakPermission(allow)) {
            speakAllowed = allow;
        }
    }

    public void setSpeakAllowed(boolean speakAllowed) {
        this.speakAllowed = speakAllowed;
    }

    public void setLocked(boolean locked) {
        this.locked = locked;
    }

    public void setJoinPending(boolean connectPending) {
        this.joinPending = connectPending;
    }

    /**
     * Example: hand raised at time t and reconnect at t+45000 ms; 45000 is not more than 60000, so
     * the mic opens (and the camera in live meetings) and the state is reported. At t+70000, or
     * with no raised hand (time 0), nothing reopens. The hand time is cleared in every case,
     * including a failed connect. The result is true if any device is on, including one that was
     * already on.
     */
    public boolean rejoinMedia(boolean connectSuccess) {
        if (connectSuccess) {
            meetingJoined = true;
            device.setRole(1);
            // reopen the media only if the hand was raised within the last minute
            boolean handRaiseExpired = System.currentTimeMillis() - handRaiseTime > 60 * 1000;
            if (!handRaiseExpired) {
                micOn = enableMic();
                if (meetingInfo.isLiveMeeting()) {
                    cameraOn = enableCamera();
                }
                reportMediaState();
            }
        }
        resetHandRaiseTime();
        return micOn || cameraOn;
    }

    /**
     * These setters change only the flags, never the devices.
     */
    public void setMicOn(boolean micOn) {
        this.micOn = micOn;
    }

    public void setCameraOn(boolean cameraOn) {
        this.cameraOn = cameraOn;
    }

    /**
     * Stops the devices but keeps cameraOn and micOn, so resume can restore what was on; in audio
     * meetings the camera is left alone.
     */
    public void pause() {
        if (!meetingInfo.isAudioMeeting()) {
            device.setCameraCapture(false);
            device.setCameraRender(true);
        }
        device.setMicCapture(false);
        device.setMicRender(true);
    }

    public void resume() {
        // Reopens only what the flags mark as on; the device return values are ignored here.
        if (cameraOn && !meetingInfo.isAudioMeeting()) {
            device.setCameraCapture(true);
            device.setCameraRender(false);
        }
        if (micOn) {
            device.setMicCapture(true);
            device.setMicRender(false);
        }
    }

}
