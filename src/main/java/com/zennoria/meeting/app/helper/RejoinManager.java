/*
 * Rejoins a meeting after a network loss or a phone call. start stores the meeting id, media
 * controller and callback, then registers a connectivity broadcast receiver and a call-state
 * listener. release removes both and sets released, which makes the listener and requestRejoin
 * ignore later events. A return of the network, or onRemoteCallEnded, leads to retryRejoin, which
 * sends rejoinMeeting with the controller's current camera and mic flags and retries failures up
 * to a limit. A local call is reported to the server and to the callback, and it blocks rejoin
 * attempts while it lasts.
 */
package com.zennoria.meeting.app.helper;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import com.kdweibo.android.util.network.NetworkUtils;
import com.galvonex.base.AppContext;
import com.galvonex.logsdk.LogSdk;
import com.galvonex.meeting.common.request.ApiCallback;
import com.galvonex.meeting.common.request.ApiRequestParams;
import com.galvonex.networksdk.exception.NetworkException;
import com.zennoria.meeting.app.request.MeetingApi;
import com.zennoria.meeting.app.request.ReJoinCtoModel;

class RejoinManager {
    private static final String TAG = "RejoinManager";
    /**
     * Starts true, so a broadcast triggers a rejoin only after an earlier broadcast has recorded
     * the network as down.
     */
    private boolean networkAvailable = true;
    private boolean inLocalCall = false;
    /**
     * Set once the server accepts the local-call notice; cleared by onRemoteCallEnded or release.
     * While set, isCalling blocks rejoin attempts.
     */
    private boolean remoteCallPending = false;
    private PhoneStateListener phoneListener;
    private MeetingMediaController mediaController;
    private RejoinCallback rejoinCallback;
    private String meetingId;
    private boolean released = false;

    /**
     * Counts attempts in the current run; reset on success, or whenever retryRejoin finds itself
     * blocked.
     */
    private int retryCount = 0;
    private NetworkChangeReceiver networkReceiver;

    /**
     * 接收网络变化的广播接收器
     * <p> {@link ConnectivityManager#CONNECTIVITY_ACTION}
     * <p><strong>用于会议中自动重连</strong>
     */
    private class NetworkChangeReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            final boolean currentAvailable = NetworkUtils.isNetworkAvailable();
            LogSdk.d(TAG, "onReceive: "
                    + currentAvailable);
            // Only a change from unavailable to available triggers a rejoin; any other broadcast
            // just records the current state.
            if (currentAvailable && !networkAvailable) {
                LogSdk.d(TAG, "onReceive: to available");
                networkAvailable = true;
                retryRejoin();
            } else {
                networkAvailable = currentAvailable;
            }
        }
    }

    private void registerNetworkReceiver() {
        // Dropping the old receiver first means at most one receiver is registered through this
        // method.
        unregisterNetworkReceiver();
        networkReceiver = new NetworkChangeReceiver();
        try {
            AppContext.getContext().registerReceiver(networkReceiver,
                    new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void unregisterNetworkReceiver() {
        if (networkReceiver != null) {
            try {
                AppContext.getContext().unregisterReceiver(networkReceiver);
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // The reference is cleared even if unregistering throws, so the next call does not
                // retry the same receiver.
                networkReceiver = null;
            }
        }
    }

    private void registerPhoneListener() {
        TelephonyManager manager = (TelephonyManager) AppContext.getContext().getSystemService(Context.TELEPHONY_SERVICE);
        // The null check on phoneListener prevents listening twice; a null manager means no call
        // events are received.
        if (manager != null && phoneListener == null) {
            phoneListener = new PhoneCallListener();
            manager.listen(phoneListener, PhoneStateListener.LISTEN_CALL_STATE);
        }
    }

    private void unregisterPhoneListener() {
        TelephonyManager manager = (TelephonyManager) AppContext.getContext().getSystemService(Context.TELEPHONY_SERVICE);
        if (manager != null && phoneListener != null) {
            manager.listen(phoneListener, PhoneStateListener.LISTEN_NONE);
            phoneListener = null;
        }
    }

    /**
     * Must run before any rejoin, because the listeners and requestRejoin use the fields set here.
     * Calling it again replaces both listeners and clears released.
     */
    public void start(String meetingId, MeetingMediaController mediaController, RejoinCallback callback) {
        this.meetingId = meetingId;
        this.mediaController = mediaController;
        this.rejoinCallback = callback;
        released = false;
        unregisterPhoneListener();
        registerPhoneListener();
        unregisterNetworkReceiver();
        registerNetworkReceiver();
    }

    public boolean isLocalCalling() {
        return inLocalCall;
    }

    //电话结束-重新连接
    void onRemoteCallEnded() {
        // Cleared first so isCalling can become false; while a local call is still active, no
        // rejoin is attempted here.
        remoteCallPending = false;
        if (inLocalCall) {
            return;
        }
        retryRejoin();
    }

    protected interface RejoinCallback {
        void onRejoinSuccess(ReJoinCtoModel rejoinUser);

        void onRejoinFailed(NetworkException error);

        void onLocalCallingChanged(boolean inCalling);
    }

    /**
     * 监听本地电话状态，监听到通话进线时，向服务器通告正在通话
     */
    private class PhoneCallListener extends PhoneStateListener {

        @Override
        public void onCallStateChanged(int state, String incomingNumber) {
            LogSdk.d(TAG, "onCallStateChanged: " + state + "|" + incomingNumber);
            // After release, call-state changes are ignored entirely.
            if (released) {
                return;
            }
            // Ringing and off-hook both count as being in a call.
            final boolean inCall = state != TelephonyManager.CALL_STATE_IDLE;
            // Only real changes pass, so ringing followed by off-hook counts as a single call
            // start.
            if (inLocalCall == inCall) {
                return;
            }
            inLocalCall = inCall;

            if (inLocalCall) {
                // remoteCallPending is set only if the server accepts the notice.
                MeetingApi.notifyLocalCall(meetingId, new ApiRequestParams() {
                    @Override
                    protected void onSuccess(String s) {
                        super.onSuccess(s);
                        remoteCallPending = true;
                    }
                });
            }
            // The callback hears both the start and the end of a local call.
            rejoinCallback.onLocalCallingChanged(inLocalCall);
        }
    }

    /**
     * <p>retry connect meeting when network available</p>
     */
    private void retryRejoin() {
        // A blocked attempt resets the count, so the next run once the network returns or the call
        // ends gets the full number of retries.
        if (!networkAvailable || isCalling()) {
            retryCount = 0;
            return;
        }
        retryCount++;
        requestRejoin();
    }

    /**
     * <p>如果重连失败（网络异常），则在网络重连后自动重连会议</p>
     */
    private void requestRejoin() {
        // Stops retries that were already under way when release ran.
        if (released) {
            return;
        }
        MeetingApi.rejoinMeeting(meetingId, mediaController.isCameraOn(), mediaController.isMicOn(),
                new ApiCallback<ReJoinCtoModel>(true) {

                    @Override
                    protected void onSuccess(ReJoinCtoModel rejoinUser) {
                        super.onSuccess(rejoinUser);
                        retryCount = 0;
                        rejoinCallback.onRejoinSuccess(rejoinUser);
                    }

                    @Override
                    protected void onFail(NetworkException error) {
                        super.onFail(error);
                        // Example with the network up and no call: the first attempt makes the
                        // count 1, failures at 1 and 2 retry, and a failure at 3 goes to
                        // onRejoinFailed, so three attempts in all. If the network is down or a
                        // local call is active, retryRejoin resets the count and waits for the
                        // next trigger.
                        if (!networkAvailable || inLocalCall || retryCount < 3) {
                            retryRejoin();
                        } else {
                            rejoinCallback.onRejoinFailed(error);
                        }
                    }
                });
    }

    boolean isCalling() {
        // True during a local call and after the server has accepted the local-call notice, until
        // onRemoteCallEnded runs.
        return inLocalCall || remoteCallPending;
    }

    /**
     * Leaves meetingId, the controller and the callback in place; start can be called again to
     * resume.
     */
    void release() {
        unregisterNetworkReceiver();
        unregisterPhoneListener();
        inLocalCall = false;
        remoteCallPending = false;
        released = true;
    }
}
