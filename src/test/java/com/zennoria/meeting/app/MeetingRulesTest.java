/*
 * Checks MeetingManager's handling of parsed meeting states, its host-change refetch rule, the
 * remote stream qualities it sets on the test device, and the size of the list AudioDiffHelper
 * builds for the audio grid. open creates a meeting through MeetingTestSupport and adds a listener
 * to the MeetingManager singleton. The listener writes mode, host and destroy events into events
 * and counts mic-list notifications in mikeFetches. fetchesAfter turns that counter into a
 * per-step count by pumping the main looper for a fixed window. The state poll always fails, so
 * only the states a test passes to parseMeetingState change the manager.
 */
package com.zennoria.meeting.app;

import static com.hszy.yzj.TestUtil.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.google.gson.Gson;
import com.zennoria.meeting.app.helper.MeetingEventListener;
import com.zennoria.meeting.app.helper.MeetingManager;
import com.zennoria.meeting.app.helper.MeetingUserManager;
import com.zennoria.meeting.app.request.MeetingStateBean;
import com.zennoria.meeting.app.request.MeetingUserStatusModel;
import com.zennoria.meeting.app.ui.MeetingViewModel;
import com.zennoria.meeting.app.ui.main.audio.AudioDiffHelper;
import com.zennoria.meeting.app.ui.main.audio.data.AudioAdapterModel;
import com.zennoria.meeting.app.ui.main.audio.data.AudioDataItem;
import com.zennoria.meeting.app.ui.main.audio.data.ConMikeAudioItem;
import com.zennoria.meeting.app.ui.main.audio.data.HandUpAudioItem;
import com.zennoria.meeting.sdk.basis.LocalDeviceControl;
import com.zennoria.meeting.sdk.basis.VideoStreamType;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import server.ApiError;

/** The rules the meeting jobs rest on: state parsing, host change, stream quality, the audio grid's limit. */
@RunWith(RobolectricTestRunner.class)
public class MeetingRulesTest {

    /**
     * Built fresh in setUp and torn down after each test; the tests reach the test server, the
     * device and the activity through it.
     */
    private MeetingTestSupport support;
    /**
     * Counts onConMikeChanged calls and is never reset, because fetchesAfter only reads the
     * difference across one step.
     */
    private final AtomicInteger mikeFetches = new AtomicInteger();
    /**
     * Entries read "mode 1", "host old>new" or "destroy" in arrival order; the first test clears
     * it before the checks that read it.
     */
    private final List<String> events = new ArrayList<>();
    /**
     * Set by open and passed as the room argument of every device.deliver call.
     */
    private String roomId;

    @Before
    public void setUp() {
        support = new MeetingTestSupport();
        // the polls get no state here: only the states the tests hand over are parsed
        support.server.route("/meeting/state", c -> {
            // Every state poll answers with an ApiError, so polling never changes the host, mode
            // or mic count between the steps a test controls.
            throw new ApiError(50300, "busy");
        });
    }

    @After
    public void tearDown() {
        support.tearDown();
    }

    /**
     * Besides creating the meeting, this registers a listener on the MeetingManager singleton that
     * feeds events and mikeFetches.
     */
    private MeetingViewModel open(int type) {
        MeetingViewModel vm = support.create(type);
        roomId = vm.getRoomId();
        MeetingManager.getInstance().addListener(new MeetingEventListener.EmptyMeetingEventListener() {
            @Override
            public void onModeChanged(int mode) {
                events.add("mode " + mode);
            }

            @Override
            public void hostChanged(String oldHost, String newHost, boolean fromReceiver, int type) {
                events.add("host " + oldHost + ">" + newHost);
            }

            @Override
            public void destroy() {
                events.add("destroy");
            }

            @Override
            public void onConMikeChanged(List<MeetingUserStatusModel> models) {
                mikeFetches.incrementAndGet();
            }
        });
        return vm;
    }

    private static MeetingStateBean state(String json) {
        return new Gson().fromJson(json, MeetingStateBean.class);
    }

    /** How many times the step made the mic list be fetched again (each fetch is told once it answers). */
    private int fetchesAfter(Runnable step) {
        // A snapshot is taken before the step, so fetches caused by earlier steps are not counted.
        int before = mikeFetches.get();
        step.run();
        // The looper is pumped for a fixed 400 ms rather than until a condition holds, because
        // zero fetches is also an expected answer and a fetch is only told once it has answered.
        long until = System.currentTimeMillis() + 400;
        while (System.currentTimeMillis() < until) {
            ShadowLooper.idleMainLooper();
        }
        // For example, a counter of 3 before the step and 4 after gives 1.
        return mikeFetches.get() - before;
    }

    @Test
    public void stateParsingFollowsHostModeAndRefetchesMikeUsersOnTheSecondMismatch() {
        open(1);
        MeetingManager manager = MeetingManager.getInstance();
        String me = MeetingTestSupport.ME;
        // an unknown or matching count never refetches; a mismatching count refetches when seen twice running
        String unknown = "{hostId:'" + me + "',mode:0,mikeCount:-1}";
        // The count is the current mic list size plus 2, so it can never match; an empty list
        // gives mikeCount 2.
        String mismatch = "{hostId:'" + me + "',mode:0,mikeCount:" + (manager.getMikeUserList().size() + 2) + "}";
        assertEquals(0, fetchesAfter(() -> manager.parseMeetingState(state(unknown), true)));
        assertEquals(0, fetchesAfter(() -> manager.parseMeetingState(state(mismatch), true)));
        // An unknown count between two mismatches breaks the run, so the mismatch after it counts
        // as the first one again.
        assertEquals(0, fetchesAfter(() -> manager.parseMeetingState(state(unknown), true)));
        assertEquals(0, fetchesAfter(() -> manager.parseMeetingState(state(mismatch), true)));
        // Two mismatches in a row produce exactly one fetch.
        assertEquals(1, fetchesAfter(() -> manager.parseMeetingState(state(mismatch), true)));

        // a mode change is applied, told and refetches; the host joins the media in host mode
        events.clear();
        // Mode 1 with the signed-in user as host: the meeting reports host mode and the media
        // controller connects.
        manager.parseMeetingState(state("{hostId:'" + me + "',mode:1,mikeCount:-1}"), true);
        assertTrue(manager.getMeeting().isHostMode());
        assertTrue(manager.getMediaController().isConnected());
        assertTrue(events.contains("mode 1"));

        // another host: told with the old and new host
        manager.parseMeetingState(state("{hostId:'wb1002',mode:1,mikeCount:-1}"), true);
        assertFalse(manager.isHost());
        assertTrue(events.contains("host " + me + ">wb1002"));

        // an ended meeting is told and released
        manager.parseMeetingState(state("{end:true,hostId:'wb1002',mode:1}"), true);
        assertTrue(events.contains("destroy"));
        assertTrue(manager.isNotReady());
    }

    @Test
    public void hostChangeRefetchesOnlyWhenTheOldHostBecomesControllable() {
        open(1);
        MeetingManager manager = MeetingManager.getInstance();
        // free mode: nobody controls anybody's media, so no refetch
        assertEquals(0, fetchesAfter(() -> manager.onHostChanged("wb1002", true, 1)));
        assertEquals(0, fetchesAfter(() -> manager.onHostChanged("wb1002", true, 1)));
        // The signed-in user is made host again and the mode set to 1, so the next handover starts
        // from the signed-in user in host mode.
        manager.onHostChanged(MeetingTestSupport.ME, true, 1);
        manager.getMeeting().setMode(1);
        // host mode: handing the host over from me leaves me controllable, so the list is refetched
        assertEquals(1, fetchesAfter(() -> manager.onHostChanged("wb1002", false, 0)));
        // the same host again is no change at all
        assertEquals(0, fetchesAfter(() -> manager.onHostChanged("wb1002", false, 0)));
    }

    @Test
    public void streamQualityFollowsShareScreenMainScreenAndTheNumberOnTheMic() {
        open(1);
        LocalDeviceControl device = support.device();
        // Four users, wb1002 to wb1005, go on the mic with the same status values; with four,
        // every one gets HIGH and stays unmuted.
        for (int i = 2; i <= 5; i++) {
            device.deliver(roomId, "onConMikeStatusChanged", roomId, "wb100" + i, "uid-" + i, 1, 1, 1, 0);
        }
        idleUntil(() -> MeetingManager.getInstance().getMikeUserList().size() == 4);
        for (int i = 2; i <= 5; i++) {
            assertEquals(VideoStreamType.HIGH, device.typeOf("uid-" + i));
            assertFalse(device.isRemoteVideoMuted("uid-" + i));
        }
        // A fifth user, with a 0 as its second status value, makes five on the mic: every stream
        // drops to LOW and this user's remote video is muted.
        device.deliver(roomId, "onConMikeStatusChanged", roomId, "wb1006", "uid-6", 1, 0, 1, 0);
        idleUntil(() -> MeetingManager.getInstance().getMikeUserList().size() == 5);
        for (int i = 2; i <= 6; i++) {
            assertEquals(VideoStreamType.LOW, device.typeOf("uid-" + i));
        }
        assertTrue(device.isRemoteVideoMuted("uid-6"));
        // All zeros take the fifth user off the mic; with four left, HIGH comes back.
        device.deliver(roomId, "onConMikeStatusChanged", roomId, "wb1006", "uid-6", 0, 0, 0, 0);
        idleUntil(() -> MeetingManager.getInstance().getMikeUserList().size() == 4);
        assertEquals(VideoStreamType.HIGH, device.typeOf("uid-2"));

        // a shared screen comes first: it gets HIGH and everyone on the mic LOW
        device.deliver(roomId, "onScreenShareStarted", roomId, "wb1002", "uid-screen");
        idleUntil(() -> device.typeOf("uid-2") == VideoStreamType.LOW);
        assertEquals(VideoStreamType.HIGH, device.typeOf("uid-screen"));

        // in a live meeting the main screen is HIGH and the other speakers LOW
        MeetingManager.getInstance().endAndDestroy();
        open(2);
        LocalDeviceControl live = support.device();
        live.deliver(roomId, "onConMikeStatusChanged", roomId, "wb1002", "uid-2", 1, 1, 1, 0);
        live.deliver(roomId, "onConMikeStatusChanged", roomId, "wb1003", "uid-3", 1, 1, 1, 0);
        // Making uid-3 the main screen gives it HIGH and the other speaker LOW.
        live.deliver(roomId, "onMainScreenChanged", roomId, "wb1003", "uid-3", 1);
        idleUntil(() -> live.typeOf("uid-3") == VideoStreamType.HIGH && live.typeOf("uid-2") == VideoStreamType.LOW);
    }

    @Test
    public void audioGridWithMoreThanFiveHundredOnTheMicLeavesTheOthersOut() {
        List<AudioDataItem> onMic = new ArrayList<>();
        // 501 mic items with ids wb5000 to wb5500, one more than five hundred.
        for (int i = 0; i < 501; i++) {
            onMic.add(new ConMikeAudioItem(MeetingUserStatusModel.generate("wb" + (5000 + i), "uid" + i, 1, 1)));
        }
        List<AudioDataItem> hands = new ArrayList<>();
        // One raised hand, which must not appear once the mic list is over the limit.
        hands.add(new HandUpAudioItem(MeetingUserStatusModel.generate("wb4999")));
        AudioDiffHelper helper = new AudioDiffHelper();
        List<List<AudioAdapterModel>> shown = new ArrayList<>();
        // The bridge only collects the models of each result; the assertions read the first one.
        helper.setBridge(result -> shown.add(result.getModels()));
        helper.updateUsers(new MeetingUserManager.MeetingUserLists(onMic, hands, new ArrayList<>()));
        idleUntil(() -> !shown.isEmpty());
        helper.release();
        // the 501 on the mic, the divider and the row that tells others were left out
        assertEquals(503, shown.get(0).size());
        assertFalse(shown.get(0).contains(hands.get(0)));
    }
}
