/*
 * Joins a meeting in two stages, in a fixed order: DeviceControl.joinRoom connects the engine, and
 * MeetingApi.enterRoom is sent only from its onJoined callback, so the server hears of the user
 * only after the engine is in the room. The caller's JoinCallback decides the engine role once the
 * connection is up, then gets either the server's JoinCtoModel or an error text. The joining flag
 * covers the whole sequence. release() makes late engine callbacks do nothing and cancels the
 * server request if one was sent. The group picked through setRelateGroup, before or during the
 * engine join, is what enterRoom carries.
 */
package com.zennoria.meeting.app.helper;

import android.text.TextUtils;

import com.galvonex.meeting.common.request.ApiCallback;
import com.galvonex.networksdk.exception.NetworkException;
import com.galvonex.networksdk.network.NetManager;
import com.zennoria.meeting.app.request.JoinCtoModel;
import com.zennoria.meeting.app.request.MeetingApi;
import com.zennoria.meeting.sdk.basis.DeviceControl;
import com.zennoria.meeting.sdk.basis.EngineConfig;
import com.zennoria.meeting.sdk.basis.ScreenSizes;

/**
 * Joins a meeting: the engine joins the provider room first, then the server is told the user
 * entered the room and answers with the meeting state to start from.
 */
public class MeetingJoinHelper {

    public interface JoinCallback {
        void onJoinSuccess(JoinCtoModel model);

        /**
         * The engine connection is up. Returns true when the caller opened its media itself, so
         * the user starts as a broadcaster; otherwise it starts as audience.
         */
        boolean handleEstablish();

        void onFail(String error);
    }

    /**
     * True from join() until the server answers or either stage fails.
     */
    private boolean joining;
    /**
     * Set by release() and never cleared, so a released helper ignores every later engine
     * callback.
     */
    private boolean released;
    private String relateGroupId;
    /**
     * Id of the enterRoom request, kept for NetManager.cancelRequest; -1 until that request is
     * sent.
     */
    private long requestId = -1;

    public boolean isJoining() {
        return joining;
    }

    /**
     * Picks (selected) or drops the group chat a live meeting is related to; the choice is sent
     * when the room is entered.
     */
    public void setRelateGroup(String gid, boolean selected, String currentRelateGroupId) {
        // Deselecting clears the pick only when gid is the current one: the local pick if there is
        // one, otherwise the meeting's relate group. Example: with nothing picked and
        // currentRelateGroupId "g1", deselecting "g1" leaves relateGroupId null, so enterRoom
        // sends null; deselecting "g2" changes nothing.
        if (selected) {
            relateGroupId = gid;
        } else if (TextUtils.equals(gid, relateGroupId != null ? relateGroupId : currentRelateGroupId)) {
            relateGroupId = null;
        }
    }

    public void join(final String roomId, final boolean host, final DeviceControl device, EngineConfig config,
                     ScreenSizes sizes, final JoinCallback callback) {
        joining = true;
        device.joinRoom(config, sizes, new DeviceControl.JoinListener() {
            @Override
            public void onJoined(String localUid) {
                // A release() during the engine join means the server is never told.
                if (released) return;
                // The role is set before the server request goes out: 1 when handleEstablish
                // returns true, otherwise 2.
                device.setRole(callback.handleEstablish() ? 1 : 2);
                // relateGroupId is read here, not when join() was called, so a group picked while
                // the engine was joining is still sent.
                requestId = MeetingApi.enterRoom(roomId, host, relateGroupId, new ApiCallback<JoinCtoModel>(true) {
                    @Override
                    protected void onSuccess(JoinCtoModel model) {
                        joining = false;
                        callback.onJoinSuccess(model);
                    }

                    @Override
                    protected void onFail(NetworkException exception) {
                        // The base class's failure handling runs first, then joining is cleared
                        // and the error text goes to the caller.
                        super.onFail(exception);
                        joining = false;
                        callback.onFail(exception.getErrorMessage());
                    }
                });
            }

            @Override
            public void onError(int code, String message) {
                if (released) return;
                joining = false;
                callback.onFail(message);
            }
        });
    }

    /**
     * Only the enterRoom request is cancelled here; a pending engine join sees released and stops
     * at its callback.
     */
    public void release() {
        released = true;
        if (requestId != -1) {
            NetManager.getInstance().cancelRequest(requestId);
        }
    }
}
