/*
 * Robolectric tests that drive MeetingActivity through the cases its rules decide: device
 * permissions refused and then granted from the system settings page, back pressed with and
 * without the overlay permission, the attendee sheet's joined list as members leave and pages
 * load, a tap on a row being removed, and a speak request reaching a member who is not host. Each
 * test opens the screen through the inherited open, or through started, which grants the
 * permissions first and waits until the meeting is joined. It then changes the fake room with
 * support.change and polls with idleUntil until the screen shows the change. MeetingDialogManager
 * is a singleton whose floating window outlives the activity.
 */
package com.zennoria.meeting.app;

import static com.hszy.yzj.TestUtil.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.provider.Settings;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.hszy.yzj.R;
import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;
import com.zennoria.meeting.app.dialog.MeetingDialogManager;
import com.zennoria.meeting.app.helper.MeetingManager;
import com.zennoria.meeting.app.ui.MeetingActivity;
import com.zennoria.meeting.app.ui.MeetingViewModel;
import com.zennoria.meeting.app.ui.attendee.MeetingAttendeeDialogFragment;
import com.zennoria.meeting.app.ui.info.UserRef;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSettings;

/** The rules the meeting screen's jobs rest on: retries after a refusal, back, the lists' freshness, who is asked. */
@RunWith(RobolectricTestRunner.class)
public class ScreenRulesTest extends MeetingScreenTest {

    /**
     * The two permissions granted before a normal start; the refusal test answers the screen's
     * request with two denials and grants these only after the settings page.
     */
    private static final String[] DEVICES = {Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA};

    /**
     * Grants both permissions to the application before opening, so no prompt appears, and returns
     * only once support reports the activity joined.
     */
    private MeetingActivity started(int type, String roomId) {
        shadowOf(support.activity().getApplication()).grantPermissions(DEVICES);
        MeetingActivity activity = open(type, roomId);
        support.awaitJoined(activity);
        return activity;
    }

    @Test
    public void refusedDevicesCanBeGrantedFromTheSettings() {
        MeetingActivity activity = open(1, null);
        // The permissions the screen actually asked for, passed back unchanged so the result
        // matches its request.
        String[] asked = shadowOf(activity).getLastRequestedPermission().requestedPermissions;
        Fragment requester = activity.getSupportFragmentManager().findFragmentByTag("PermissionRequester");
        // The result goes by hand to the fragment tagged PermissionRequester, with both
        // permissions denied, which should bring up the dialog leading to the settings page.
        requester.onRequestPermissionsResult(shadowOf(activity).getLastRequestedPermission().requestCode & 0xffff,
                asked, new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // getNextStartedActivity takes one intent off the queue per call, so polling passes over
        // earlier starts until the app details settings page turns up.
        idleUntil(() -> {
            Intent page = shadowOf(activity.getApplication()).getNextStartedActivity();
            return page != null && Settings.ACTION_APPLICATION_DETAILS_SETTINGS.equals(page.getAction());
        });

        // back from the settings page with the devices allowed: the meeting starts
        shadowOf(activity.getApplication()).grantPermissions(DEVICES);
        // Pausing then resuming stands for the user coming back from the settings page with both
        // permissions now granted.
        screen.pause().resume();
        String roomId = MeetingManager.getInstance().getRoomId();
        idleUntil(() -> support.member(roomId, MeetingTestSupport.ME).online
                && activity.getSupportFragmentManager().findFragmentByTag("MAIN_FRAGMENT_TAG") != null);
        assertFalse(activity.isFinishing());
    }

    @Test
    public void backMinimisesToTheFloatingWindowOnceItMayDraw() {
        MeetingActivity activity = started(1, null);
        String roomId = MeetingManager.getInstance().getRoomId();
        // With overlays not allowed, back must not close the screen but ask for the overlay
        // permission.
        ShadowSettings.setCanDrawOverlays(false);
        activity.onBackPressed();
        Intent settings;
        // Each call pops one recorded start for result, so the loop skips earlier ones until the
        // overlay settings request.
        do {
            settings = shadowOf(activity).getNextStartedActivityForResult().intent;
        } while (!Settings.ACTION_MANAGE_OVERLAY_PERMISSION.equals(settings.getAction()));

        // refused: the screen stays
        shadowOf(activity).receiveResult(settings, Activity.RESULT_CANCELED, null);
        assertFalse(activity.isFinishing());
        // The floating window must not appear while the overlay permission is refused.
        assertFalse(MeetingDialogManager.getInstance().isShowing());

        // allowed: the screen closes, the meeting goes on in the floating window
        ShadowSettings.setCanDrawOverlays(true);
        activity.onBackPressed();
        idleUntil(activity::isFinishing);
        assertTrue(MeetingDialogManager.getInstance().isShowing());
        // Still online in the fake room: closing the screen minimised the meeting rather than
        // leaving it.
        assertTrue(support.member(roomId, MeetingTestSupport.ME).online);
        // The manager is a singleton, so its window is dismissed here or it would still be showing
        // in the next test.
        MeetingDialogManager.getInstance().dismiss();
    }

    @Test
    public void aReopenedAttendeeSheetListsTheCurrentMembersOnly() {
        MeetingActivity activity = started(1, null);
        String roomId = MeetingManager.getInstance().getRoomId();
        support.change(roomId, room -> {
            MeetingTestSupport.addOnline(room, "wb1002");
            MeetingTestSupport.addOnline(room, "wb1003");
        });
        // Round 0 expects 3 rows with Mei among them; round 1 reopens the sheet after wb1003 went
        // offline and expects 2 without her, so a list kept from the first opening fails.
        for (int round = 0; round < 2; round++) {
            RecyclerView joined = joinedList(activity);
            // A new local each round, as the lambda below can read only effectively final values.
            int expected = round == 0 ? 3 : 2;
            idleUntil(() -> joined.getAdapter().getItemCount() == expected
                    && MeetingScreenJobsTest.row(joined, "Lena Hart") != null);
            assertEquals(round == 0, MeetingScreenJobsTest.row(joined, "Mei Tanaka") != null);
            ((MeetingAttendeeDialogFragment) activity.getSupportFragmentManager()
                    .findFragmentByTag(MeetingAttendeeDialogFragment.TAG)).dismissAllowingStateLoss();
            // The old sheet must be gone before the next round, or the lookup by TAG could find it
            // instead of the new one.
            idleUntil(() -> activity.getSupportFragmentManager().findFragmentByTag(MeetingAttendeeDialogFragment.TAG) == null);
            // Mei leaves before the sheet is opened again
            support.change(roomId, room -> room.member("wb1003").online = false);
        }
    }

    @Test
    public void joinedMembersPageOnPastAMemberOnTheMicInALaterPage() {
        MeetingActivity activity = started(1, null);
        // Member i joins i seconds before this base, so wb6100 is the latest and wb6161 the
        // earliest, 61 s before it.
        long joined = System.currentTimeMillis() - 1_000_000;
        support.change(MeetingManager.getInstance().getRoomId(), room -> {
            for (int i = 0; i < 62; i++) {
                MeetingTestSupport.addOnline(room, "wb" + (6100 + i));
                room.member("wb" + (6100 + i)).lastJoinTime = joined - i * 1000;
            }
            // on the mic, and in the second page of the joined members
            onMic(room, "wb1002");
            // 40.5 s before the base falls between wb6140 (40 s) and wb6141 (41 s), placing wb1002
            // inside the run of joined members, not at an end.
            room.member("wb1002").lastJoinTime = joined - 40_500;
        });
        RecyclerView list = joinedList(activity);
        // the host and the member on the mic, then the first page of 30 less the host
        idleUntil(() -> list.getAdapter().getItemCount() == 31);
        ((TwinklingRefreshLayout) list.getParent()).startLoadMore();
        // Of the second page's 30 members wb1002 is already shown near the top, so only 29 rows
        // are added: 31 + 29 = 60.
        idleUntil(() -> list.getAdapter().getItemCount() == 60);
        // the second page less the member on the mic still counts as full: the last page follows
        ((TwinklingRefreshLayout) list.getParent()).startLoadMore();
        // The last 4 bring 64 rows: the host, wb1002 and the 62 added; had the second page been
        // taken as short and final, the count would stay at 60.
        idleUntil(() -> list.getAdapter().getItemCount() == 64);
    }

    /** Opens the attendee sheet; the list of its joined members. */
    private static RecyclerView joinedList(MeetingActivity activity) {
        // A new attendee sheet from the activity's view model, shown under the TAG the tests use
        // to find and dismiss it.
        MeetingViewModel.obtain(activity).createAttendeeDialog()
                .show(activity.getSupportFragmentManager(), MeetingAttendeeDialogFragment.TAG);
        // A one-element array lets the polling lambda hand the found list back out, since it
        // cannot assign a local.
        RecyclerView[] list = new RecyclerView[1];
        idleUntil(() -> {
            Fragment sheet = activity.getSupportFragmentManager().findFragmentByTag(MeetingAttendeeDialogFragment.TAG);
            // The sheet's view and its child fragments appear over several looper turns, so each
            // must exist before the first child's list is looked up.
            if (sheet == null || sheet.getView() == null || sheet.getChildFragmentManager().getFragments().isEmpty()) return false;
            list[0] = sheet.getChildFragmentManager().getFragments().get(0).getView().findViewById(R.id.meeting_fra_attendee_rv);
            return list[0] != null;
        });
        return list[0];
    }

    @Test
    public void aTapOnAnAttendeeBeingRemovedIsIgnored() {
        MeetingActivity activity = started(1, null);
        support.change(MeetingManager.getInstance().getRoomId(), room -> MeetingTestSupport.addOnline(room, "wb1003"));
        RecyclerView joined = joinedList(activity);
        View[] mei = new View[1];
        idleUntil(() -> (mei[0] = MeetingScreenJobsTest.row(joined, "Mei Tanaka")) != null);
        // Mei is removed from the list; her row is tapped before the list is laid out again
        events().getInfoCard().setValue(new UserRef("wb1003", true));
        mei[0].findViewById(R.id.meeting_item_online_root).performClick();
        shadowOf(activity.getMainLooper()).idle();
        // Once the queued work has run, no action dialog may have been opened for the stale row.
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("AttendeeActionDialogFragment"));
    }

    @Test
    public void onlyTheHostIsAskedToLetMembersSpeak() {
        // The creator's meeting is ended so the local user rejoins below as an ordinary member,
        // with wb1002 made host.
        String roomId = support.create(1).getRoomId();
        MeetingManager.getInstance().endAndDestroy();
        support.change(roomId, room -> {
            room.mode = 1;
            MeetingTestSupport.addOnline(room, "wb1002");
            room.hostUserId = "wb1002";
        });
        MeetingActivity member = started(1, roomId);
        support.device().deliver(roomId, "onUserMikeOn", "uid-wb1003", "wb1003", "");
        // A value in the mike state shows the event was handled, so the absence checks below are
        // not merely early.
        idleUntil(() -> MeetingViewModel.obtain(member).getEvents().getMikeState().getValue() != null);
        assertNull(member.findViewById(R.id.meeting_layout_apply_text));
        assertEquals(View.GONE, member.findViewById(R.id.meeting_act_main_ly_calling).getVisibility());
    }
}
