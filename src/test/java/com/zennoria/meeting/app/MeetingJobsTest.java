/*
 * Exercises meeting flows through MeetingManager and MeetingViewModel rather than screens:
 * creating and joining rooms, toggling one's own devices, leaving and ending, phone-call
 * interruptions, rejoin retries and engine room events. MeetingTestSupport creates rooms and opens
 * view models. It also exposes the server's room and member records, lets tests edit them with
 * change and reroute endpoints with route, and gives access to the LocalDeviceControl engine. Each
 * test checks both the local device and the server's record, waiting with idleUntil where the app
 * reports changes asynchronously.
 */
package com.zennoria.meeting.app;

import static com.hszy.yzj.TestUtil.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import androidx.fragment.app.FragmentActivity;

import com.galvonex.web.ui.WebActivity;
import com.galvonex.web.ui.WebParams;
import com.kdweibo.android.ui.notification.NotifyChannelIds;
import com.zennoria.meeting.app.helper.MeetingManager;
import com.zennoria.meeting.app.helper.MeetingService;
import com.zennoria.meeting.app.ui.MeetingViewModel;
import com.zennoria.meeting.sdk.basis.LocalDeviceControl;
import com.zennoria.meeting.sdk.basis.VideoStreamType;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.concurrent.atomic.AtomicInteger;

import server.ApiError;
import server.MeetingEndpoints;

/** The meeting jobs from their start, as the app runs them, against the stand-in server and engine. */
@RunWith(RobolectricTestRunner.class)
public class MeetingJobsTest {

    /**
     * A new support object is made before each test and torn down after it.
     */
    private MeetingTestSupport support;

    @Before
    public void setUp() {
        support = new MeetingTestSupport();
    }

    @After
    public void tearDown() {
        support.tearDown();
    }

    @Test
    public void createOrJoinEachKindJoinsTheRoomAndAppliesTheState() {
        Application app = RuntimeEnvironment.getApplication();
        // Runs meeting types 1 to 3 in turn. Each round ends with endAndDestroy, so the next
        // create starts with no meeting.
        for (int type = 1; type <= 3; type++) {
            MeetingViewModel vm = support.create(type);
            String roomId = vm.getRoomId();
            LocalDeviceControl device = support.device();
            // The engine must have joined the provider room id the server assigned to this room.
            assertEquals(support.room(roomId).providerRoomId, device.getRoomId());
            assertTrue(MeetingManager.getInstance().isHost());
            // the host's main medium is opened and reported: the mic in audio meetings, else the camera
            boolean audio = type == 3;
            // Waits until the server records the user on the mic, so the media has been opened and
            // reported before the device is checked.
            idleUntil(() -> support.member(roomId, MeetingTestSupport.ME).conMikeStatus == 1);
            // For type 3 the mic must be on and the camera off. For other types this expression
            // must be false, meaning the camera is capturing or the mic is not.
            assertEquals(audio, device.isMicCapturing() && !device.isCameraCapturing());
            // A running meeting posts a notification on the MEETING channel and starts
            // MeetingService.
            Notification notification = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
                    .getNotification(NotifyChannelIds.MEETING);
            assertNotNull(notification);
            Intent service = shadowOf(app).getNextStartedService();
            assertEquals(MeetingService.class.getName(), service.getComponent().getClassName());
            MeetingManager.getInstance().endAndDestroy();
        }

        // a member who joins sees the host and mode the server reports, then follows a host change by polling
        FragmentActivity activity = support.activity();
        // Creating and then ending leaves the room on the server. The host is then moved to
        // wb1002, so the current user rejoins as a plain member.
        String roomId = support.create(1).getRoomId();
        MeetingManager.getInstance().endAndDestroy();
        support.change(roomId, room -> {
            room.hostUserId = "wb1002";
            room.mode = 1;
            MeetingTestSupport.addOnline(room, "wb1002");
        });
        MeetingViewModel member = support.open(activity, support.startScreen(activity, 1, roomId, null));
        assertEquals("wb1002", MeetingManager.getInstance().getHostUserId());
        assertTrue(member.isHostMode());
        // No engine event is delivered here. Only the server record changes.
        support.change(roomId, room -> room.hostUserId = "wb1003");
        idleUntil(() -> "wb1003".equals(MeetingManager.getInstance().getHostUserId()));
    }

    @Test
    public void ownCameraMicSpeakerAndHand() {
        MeetingViewModel vm = support.create(1);
        String roomId = vm.getRoomId();
        LocalDeviceControl device = support.device();
        // A type 1 meeting opens the camera for the host, and the server records camera status 1.
        idleUntil(() -> device.isCameraCapturing() && support.member(roomId, MeetingTestSupport.ME).cameraStatus == 1);

        vm.toggleCamera();
        // The toggle stops capture at once, while the server status follows asynchronously.
        assertFalse(device.isCameraCapturing());
        idleUntil(() -> support.member(roomId, MeetingTestSupport.ME).cameraStatus == 0);
        vm.toggleMike();
        assertFalse(device.isMicCapturing());
        idleUntil(() -> support.member(roomId, MeetingTestSupport.ME).mikeStatus == 0);
        vm.toggleMike();
        idleUntil(() -> device.isMicCapturing() && support.member(roomId, MeetingTestSupport.ME).mikeStatus == 1);

        // The speakerphone starts on. Turning it off posts speaker state 2.
        assertTrue(device.isSpeakerphone());
        vm.toggleSpeaker();
        assertFalse(device.isSpeakerphone());
        assertEquals(Integer.valueOf(2), vm.getEvents().getSpeakerState().getValue());

        // a member of a host-mode meeting who is not on the mic raises and lowers the hand instead
        MeetingManager.getInstance().endAndDestroy();
        support.change(roomId, room -> {
            room.hostUserId = "wb1002";
            room.mode = 1;
            MeetingTestSupport.addOnline(room, "wb1002");
            room.member(MeetingTestSupport.ME).conMikeStatus = 0;
        });
        FragmentActivity activity = support.activity();
        MeetingViewModel member = support.open(activity, support.startScreen(activity, 1, roomId, null));
        // For a member of a host-mode meeting who is off the mic, the first toggle raises the hand
        // (applyMike set, mike state 3). The second toggle lowers it (applyMike cleared, mike
        // state 2).
        member.toggleMike();
        idleUntil(() -> support.member(roomId, MeetingTestSupport.ME).applyMike
                && Integer.valueOf(3).equals(member.getEvents().getMikeState().getValue()));
        member.toggleMike();
        idleUntil(() -> !support.member(roomId, MeetingTestSupport.ME).applyMike
                && Integer.valueOf(2).equals(member.getEvents().getMikeState().getValue()));
    }

    @Test
    public void hostEndsOthersLeaveAndTheShorthandOpensAfterAnEndedAudioMeeting() {
        MeetingViewModel member = support.create(1);
        String roomId = member.getRoomId();
        MeetingManager.getInstance().endAndDestroy();
        support.change(roomId, room -> {
            room.hostUserId = "wb1002";
            MeetingTestSupport.addOnline(room, "wb1002");
        });
        FragmentActivity activity = support.activity();
        member = support.open(activity, support.startScreen(activity, 1, roomId, null));
        // A member leaving goes offline on the server but does not end the room, and the engine is
        // released.
        member.exit();
        idleUntil(() -> !support.member(roomId, MeetingTestSupport.ME).online);
        assertFalse(support.room(roomId).ended);
        assertNull(support.device());

        MeetingViewModel host = support.create(3);
        String audioRoom = host.getRoomId();
        Application app = RuntimeEnvironment.getApplication();
        while (shadowOf(app).getNextStartedActivity() != null) {
            // only what ending the meeting starts is looked at
        }
        // The host of an audio meeting ends it for everyone. The manager becomes not ready and the
        // meeting notification is removed.
        host.exit();
        idleUntil(() -> support.room(audioRoom).ended);
        assertTrue(MeetingManager.getInstance().isNotReady());
        assertNull(shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
                .getNotification(NotifyChannelIds.MEETING));
        final Intent[] page = new Intent[1];
        // The assignment inside the condition keeps the intent that ended the wait.
        idleUntil(() -> (page[0] = shadowOf(app).getNextStartedActivity()) != null);
        assertEquals(WebActivity.class.getName(), page[0].getComponent().getClassName());
        WebParams params = (WebParams) page[0].getSerializableExtra(WebActivity.EXTRA_PARAMS);
        // The URL is also the failure message, so a mismatch shows the page actually opened.
        assertTrue(params.getUrl(), params.getUrl().endsWith("/meeting/shorthand?roomId=" + audioRoom));
    }

    @Test
    public void phoneCallPausesMediaAndRejoinRunsUpToThreeTimes() {
        MeetingViewModel vm = support.create(1);
        String roomId = vm.getRoomId();
        LocalDeviceControl device = support.device();
        idleUntil(() -> device.isMicCapturing() && support.member(roomId, MeetingTestSupport.ME).conMikeStatus == 1);
        TelephonyManager telephony = (TelephonyManager) RuntimeEnvironment.getApplication().getSystemService(Context.TELEPHONY_SERVICE);

        // Ringing marks the user as calling on the server, stops the mic and mutes local audio.
        // Calling state goes to 1, and to 2 as soon as the call goes idle.
        shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_RINGING, "10086");
        idleUntil(() -> support.member(roomId, MeetingTestSupport.ME).calling);
        assertFalse(device.isMicCapturing());
        assertTrue(device.isLocalAudioMuted());
        assertEquals(Integer.valueOf(1), vm.getEvents().getCallingState().getValue());
        shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_IDLE, null);
        assertEquals(Integer.valueOf(2), vm.getEvents().getCallingState().getValue());
        // After the call, the manager holds a pending call to restore.
        idleUntil(() -> MeetingManager.getInstance().isCalling());

        // a second call (the server is not reached): the remote end arrives while it still rings,
        // so once it ends no call is pending
        support.server.route("/meeting/call", c -> {
            throw new ApiError(50000, "call refused");
        });
        shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_RINGING, "10086");
        vm.resetMeeting();
        shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_IDLE, null);
        // No call stays pending after the refused report.
        assertFalse(MeetingManager.getInstance().isCalling());

        // back from the call: the server took the user off the mic meanwhile, so the media is reset
        vm.resetMeeting();
        idleUntil(() -> !support.member(roomId, MeetingTestSupport.ME).calling);
        // The wait ends when the server no longer marks the user as calling and the media
        // controller has disconnected.
        idleUntil(() -> !MeetingManager.getInstance().getMediaController().isConnected());
        assertFalse(MeetingManager.getInstance().isCalling());

        // the network drops and comes back while the server refuses every rejoin
        AtomicInteger tries = new AtomicInteger();
        // Counts every rejoin attempt and refuses each one.
        support.server.route("/meeting/rejoin", c -> {
            tries.incrementAndGet();
            throw new ApiError(50000, "rejoin refused");
        });
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo wifi = connectivity.getActiveNetworkInfo();
        // A null active network plus the broadcast signals a drop, and idling processes it before
        // the network returns.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        ShadowLooper.idleMainLooper();
        // Restores the original network, or builds a connected Wi-Fi network if there was none.
        shadowOf(connectivity).setActiveNetworkInfo(wifi != null ? wifi : ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        idleUntil(() -> MeetingManager.getInstance().isNotReady());
        // Exactly three refused rejoins come before giving up, and the last server message becomes
        // the fatal error.
        assertEquals(3, tries.get());
        assertEquals("rejoin refused", vm.getEvents().getFatalError().getValue());
        idleUntil(() -> !support.member(roomId, MeetingTestSupport.ME).online);
    }

    @Test
    public void engineRoomEventsReachTheListeners() {
        MeetingViewModel vm = support.create(2);
        String roomId = vm.getRoomId();
        LocalDeviceControl device = support.device();
        idleUntil(() -> MeetingManager.getInstance().getMediaController().isMicOn());

        // A mute by host wb1002 turns the mic off locally, posts an info state and leads to mike
        // status 0 on the server.
        device.deliver(roomId, "onMuteByHost", roomId, "wb1002", false, true, true);
        idleUntil(() -> !MeetingManager.getInstance().getMediaController().isMicOn());
        assertNotNull(vm.getEvents().getInfoState().getValue());
        idleUntil(() -> support.member(roomId, MeetingTestSupport.ME).mikeStatus == 0);

        // the server knows of each share as the sharing member's app tells it, so the polls agree with the events
        support.change(roomId, room -> {
            room.shareScreenUserId = "wb1002";
            room.shareScreenUid = "uid-wb1002-screen";
        });
        device.deliver(roomId, "onScreenShareStarted", roomId, "wb1002", "uid-wb1002-screen");
        idleUntil(() -> vm.getEvents().getInfoItem().getValue() != null && vm.getEvents().getInfoItem().getValue().isScreen());
        // The shared screen's stream is taken at HIGH quality and unmuted. Once the share stops,
        // it is muted again.
        assertEquals(VideoStreamType.HIGH, device.typeOf("uid-wb1002-screen"));
        assertFalse(device.isRemoteVideoMuted("uid-wb1002-screen"));
        // The chained assignment clears both the share uid and the sharing user.
        support.change(roomId, room -> room.shareScreenUid = room.shareScreenUserId = null);
        device.deliver(roomId, "onScreenShareStopped", roomId, "wb1002", "uid-wb1002-screen", "wb1002");
        idleUntil(() -> vm.getEvents().getInfoItem().getValue().isEmpty());
        assertTrue(device.isRemoteVideoMuted("uid-wb1002-screen"));

        support.change(roomId, room -> {
            room.mainScreenUserId = "wb1003";
            room.mainScreenUid = "uid-wb1003";
        });
        // A main-screen change to wb1003 posts action info and takes that stream at HIGH quality.
        device.deliver(roomId, "onMainScreenChanged", roomId, "wb1003", "uid-wb1003", 1);
        idleUntil(() -> vm.getEvents().getActionInfo().getValue() != null);
        assertEquals(VideoStreamType.HIGH, device.typeOf("uid-wb1003"));

        support.change(roomId, room -> {
            MeetingTestSupport.addOnline(room, "wb1002");
            room.hostUserId = "wb1002";
        });
        // Hosting passes from the current user to wb1002, so the self-host event goes false and
        // isHost follows.
        device.deliver(roomId, "onHostTransferred", roomId, MeetingTestSupport.ME, "wb1002", 1);
        idleUntil(() -> Boolean.FALSE.equals(vm.getEvents().getSelfHost().getValue()));
        assertFalse(MeetingManager.getInstance().isHost());

        // Being kicked leaves the manager not ready, marks the info state as finished and releases
        // the engine.
        device.deliver(roomId, "onKickedByHost", roomId, "wb1002");
        idleUntil(() -> MeetingManager.getInstance().isNotReady());
        assertTrue(vm.getEvents().getInfoState().getValue().isFinish());
        assertNull(support.device());
    }
}
