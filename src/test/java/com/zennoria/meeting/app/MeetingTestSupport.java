/*
 * Sets the signed-in user on Me, starts its own StubServer and opens meetings the way the app
 * does. MeetingStarter starts an intent, which is captured from the calling activity's shadow. For
 * create, the intent feeds a MeetingViewModel directly; for screen, it builds a real
 * MeetingActivity. Helper FragmentActivities are recorded so tearDown can destroy them after
 * ending the meeting, and server room state is read and changed under the lock on server.state().
 */
package com.zennoria.meeting.app;

import static com.hszy.yzj.TestUtil.idleUntil;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import androidx.fragment.app.FragmentActivity;

import com.kingdee.eas.eclite.model.Me;
import com.zennoria.meeting.app.control.MeetingControlCenter;
import com.zennoria.meeting.app.helper.MeetingManager;
import com.zennoria.meeting.app.request.MeetingCtoModel;
import com.zennoria.meeting.app.ui.MeetingActivity;
import com.zennoria.meeting.app.ui.MeetingViewModel;
import com.zennoria.meeting.sdk.basis.LocalDeviceControl;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

import server.MeetingEndpoints;
import server.StubServer;

/** Starts the stand-in server as the signed-in Lena Hart (wb1001) and opens meetings as the app does. */
class MeetingTestSupport {

    /**
     * The wbUserId the constructor sets on Me; tests use it as the host id and to check that the
     * user is online.
     */
    static final String ME = "wb1001";

    /**
     * Started when the support is built, one per instance, and stopped only in tearDown.
     */
    final StubServer server = StubServer.start();
    final List<ActivityController<FragmentActivity>> activities = new ArrayList<>();

    MeetingTestSupport() {
        // Me.get() is shared; the fields are overwritten on every construction, so each test's
        // requests run as the same user.
        Me me = Me.get();
        me.id = "u1001";
        me.userId = "u1001";
        me.wbUserId = ME;
        me.name = "Lena Hart";
    }

    FragmentActivity activity() {
        // setup() takes the activity through create, start and resume, so it can start other
        // activities.
        ActivityController<FragmentActivity> controller = Robolectric.buildActivity(FragmentActivity.class).setup();
        activities.add(controller);
        return controller.get();
    }

    /** The meeting screen's intent after MeetingStarter created (roomId null) or joined a meeting. */
    Intent startScreen(FragmentActivity activity, int type, String roomId, List<String> invitees) {
        // A null room id creates a meeting with a fixed title and the given invitees; any other
        // value joins that room.
        if (roomId == null) {
            MeetingStarter.create(activity, type, "Weekly sync", invitees);
        } else {
            MeetingStarter.join(activity, roomId);
        }
        // A one-element array because the lambda cannot assign a local; getNextStartedActivity
        // removes the intent it returns, so the first one is held here.
        final Intent[] started = new Intent[1];
        idleUntil(() -> (started[0] = shadowOf(activity).getNextStartedActivity()) != null);
        return started[0];
    }

    /** Opens the meeting as MeetingActivity does: the view model from the intent, started once permitted. */
    MeetingViewModel open(FragmentActivity activity, Intent screen) {
        // Reads the "Create" flag (false when absent) and the "Model" serializable from the
        // intent, the same extras MeetingActivity uses.
        MeetingViewModel vm = MeetingViewModel.create(activity, screen.getBooleanExtra("Create", false), false,
                (MeetingCtoModel) screen.getSerializableExtra("Model"));
        vm.start();
        // joined once the first state is applied: the share manager then posts the file button's state
        idleUntil(() -> vm.getEvents().getLastIndex().getValue() != null);
        return vm;
    }

    /** The meeting screen that MeetingActivity.start asked for after creating (roomId null) or joining a meeting. */
    ActivityController<MeetingActivity> screen(int type, String roomId) {
        FragmentActivity caller = activity();
        // Each call removes one queued intent from the application, so the loop ends once the
        // queue is empty.
        while (shadowOf(caller.getApplication()).getNextStartedActivity() != null) {
            // drops what earlier screens started (their permission prompts)
        }
        // The captured intent launches a real MeetingActivity, and setup() runs it up to resumed.
        return Robolectric.buildActivity(MeetingActivity.class, startScreen(caller, type, roomId, new ArrayList<>())).setup();
    }

    /** Waits until the join has settled on the screen: the main view shown, the user online, the first state applied. */
    void awaitJoined(MeetingActivity activity) {
        // Read from the manager because the screen did the joining; this must run after the screen
        // has joined.
        String roomId = MeetingManager.getInstance().getRoomId();
        // All three conditions are checked again on every idle pass until they hold together.
        idleUntil(() -> activity.getSupportFragmentManager().findFragmentByTag("MAIN_FRAGMENT_TAG") != null
                && member(roomId, ME).online
                && MeetingViewModel.obtain(activity).getEvents().getLastIndex().getValue() != null);
    }

    MeetingViewModel create(int type) {
        // Creation runs on a helper activity without any MeetingActivity; the view model is
        // returned once its first state is applied.
        FragmentActivity activity = activity();
        return open(activity, startScreen(activity, type, null, new ArrayList<>()));
    }

    LocalDeviceControl device() {
        // The cast throws if the control center holds any other kind of device control.
        return (LocalDeviceControl) MeetingControlCenter.getInstance().getDeviceControl();
    }

    MeetingEndpoints.Room room(String roomId) {
        // Takes the same lock as change, so a read never sees a room while a change is being
        // applied.
        synchronized (server.state()) {
            return MeetingEndpoints.room(server.state(), roomId);
        }
    }

    MeetingEndpoints.Member member(String roomId, String userId) {
        MeetingEndpoints.Room room = room(roomId);
        // Null when the server has no room with that id.
        return room == null ? null : room.member(userId);
    }

    /** Changes a meeting as the other members' calls would. */
    void change(String roomId, java.util.function.Consumer<MeetingEndpoints.Room> change) {
        // Holding the lock across lookup, change and save keeps the edit from interleaving with
        // other code that locks the same object.
        synchronized (server.state()) {
            MeetingEndpoints.Room room = MeetingEndpoints.room(server.state(), roomId);
            change.accept(room);
            MeetingEndpoints.save(server.state(), room);
        }
    }

    /** Another user present in the meeting. */
    static void addOnline(MeetingEndpoints.Room room, String userId) {
        MeetingEndpoints.Member m = room.add(userId);
        // Online with a current join time, so the member counts as present.
        m.online = true;
        m.lastJoinTime = System.currentTimeMillis();
    }

    void tearDown() {
        // The meeting is ended first, then the helper activities are destroyed, and only then is
        // the server stopped.
        MeetingManager.getInstance().endAndDestroy();
        for (ActivityController<FragmentActivity> controller : activities) {
            controller.pause().stop().destroy();
        }
        server.stop();
    }
}
