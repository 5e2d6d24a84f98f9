/*
 * Drives MeetingActivity in Robolectric and checks its jobs against the test server and the test
 * device: permission prompts, the resume notification, the calling bar, toasts and dialogs, the
 * attendee sheet, host handover, joining failures, live sharing and requests to speak. The open
 * and started helpers, the screen controller and support are inherited from MeetingScreenTest.
 * Tests wait with idleUntil and then read server state through support.member and support.room,
 * and they inject engine events with support.device().deliver. The helpers shown, dialog, row,
 * find, tapRow and pick locate fragments and rows by class, title or visible text. Before opening
 * a second screen, a test destroys the first screen and usually calls endAndDestroy, so the
 * singleton manager starts empty.
 */
package com.zennoria.meeting.app;

import static com.hszy.yzj.TestUtil.idleUntil;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;

import android.content.Context;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.TextView;

import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;
import androidx.fragment.app.FragmentActivity;

import com.galvonex.ui.dialog.MeetingDialogFragment;
import com.hszy.yzj.R;
import com.galvonex.meeting.common.provider.PickActivity;
import android.app.Notification;
import android.app.NotificationManager;

import com.kdweibo.android.ui.notification.NotifyChannelIds;
import com.zennoria.meeting.app.helper.MeetingManager;
import com.google.android.material.tabs.TabLayout;
import com.google.gson.JsonObject;
import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;
import com.zennoria.meeting.app.ui.MeetingActivity;
import com.zennoria.meeting.app.ui.MeetingViewModel;
import com.zennoria.meeting.app.ui.HostOutDialogFragment;
import com.zennoria.meeting.app.request.MeetingUserStatusModel;
import com.zennoria.meeting.app.ui.apply.ApplyDialogFragment;
import com.zennoria.meeting.app.ui.attendee.AttendeeActionDialogFragment;
import com.zennoria.meeting.app.ui.transfer.TransferHostDialogFragment;
import com.zennoria.meeting.app.ui.attendee.MeetingAttendeeDialogFragment;
import com.zennoria.meeting.app.ui.main.audio.AudioNormalFragment;
import com.zennoria.meeting.app.ui.main.live.LivePortraitContainerFragment;
import com.zennoria.meeting.app.ui.main.video.VideoNormalFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import android.widget.ListView;

import java.util.Arrays;
import java.util.List;

import server.ApiError;
import server.MeetingEndpoints;

/** The meeting screen's own jobs, opened through MeetingActivity.start as the app opens it. */
@RunWith(RobolectricTestRunner.class)
public class MeetingScreenJobsTest extends MeetingScreenTest {

    /**
     * The set an audio meeting (type 3) asks for.
     */
    private static final String[] AUDIO = {Manifest.permission.RECORD_AUDIO};
    /**
     * The set video and live meetings ask for; it is also granted or denied as a whole to set up
     * or undo a test's permissions.
     */
    private static final String[] VIDEO = {Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA};

    /** Answers the system permission prompt the screen raised. */
    private static void answerPrompt(MeetingActivity activity, boolean grant) {
        // The answer is built from whatever the screen last asked for, so it matches AUDIO or
        // VIDEO without the caller saying which.
        String[] asked = shadowOf(activity).getLastRequestedPermission().requestedPermissions;
        int[] results = new int[asked.length];
        Arrays.fill(results, grant ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED);
        // Only a granting answer changes the application's permissions; a denial leaves them as
        // they were.
        if (grant) shadowOf(activity.getApplication()).grantPermissions(asked);
        // The result goes straight to the fragment tagged "PermissionRequester" rather than
        // through the activity.
        Fragment requester = activity.getSupportFragmentManager().findFragmentByTag("PermissionRequester");
        // Only the low 16 bits of the recorded request code are passed on, dropping any higher
        // bits the activity added when routing the request.
        requester.onRequestPermissionsResult(shadowOf(activity).getLastRequestedPermission().requestCode & 0xffff,
                asked, results);
    }

    private static Fragment mainFragment(MeetingActivity activity) {
        // Stays null until the devices are granted and the meeting has started, which the first
        // test relies on.
        return activity.getSupportFragmentManager().findFragmentByTag("MAIN_FRAGMENT_TAG");
    }

    @Test
    public void eachKindAsksForItsDevicesAndStartsWhenGranted() {
        // Types and expected main fragments are paired by index: 3 is audio, 1 is video, 2 is
        // live.
        int[] types = {3, 1, 2};
        Class<?>[] views = {AudioNormalFragment.class, VideoNormalFragment.class, LivePortraitContainerFragment.class};
        for (int i = 0; i < types.length; i++) {
            MeetingActivity activity = open(types[i], null);
            assertArrayEquals(types[i] == 3 ? AUDIO : VIDEO, shadowOf(activity).getLastRequestedPermission().requestedPermissions);
            assertNull(mainFragment(activity));
            answerPrompt(activity, true);
            String roomId = MeetingManager.getInstance().getRoomId();
            // Both conditions are needed: the server must show the signed-in user online, and the
            // main fragment must be attached.
            idleUntil(() -> support.member(roomId, MeetingTestSupport.ME).online && mainFragment(activity) != null);
            assertTrue(views[i].isInstance(mainFragment(activity)));
            // screen is set to null once destroyed, so nothing later acts on the finished
            // controller.
            screen.pause().stop().destroy();
            screen = null;
            MeetingManager.getInstance().endAndDestroy();
            // Denying VIDEO again makes the next pass raise its own prompt instead of finding
            // permissions granted by this pass.
            shadowOf(activity.getApplication()).denyPermissions(VIDEO);
        }
    }

    @Test
    public void theNotificationBringsTheRunningMeetingBack() {
        MeetingActivity first = started(1);
        String roomId = MeetingManager.getInstance().getRoomId();
        // A second online member, so the resumed screen's total count of 2 shows that the member
        // list was loaded again.
        support.change(roomId, room -> MeetingTestSupport.addOnline(room, "wb1002"));
        // Only the screen is destroyed, not the meeting, which is why the notification on the
        // MEETING channel still exists afterwards.
        screen.pause().stop().destroy();
        screen = null;
        assertTrue(first.isFinishing() || first.isDestroyed());

        Notification notification = shadowOf((NotificationManager) first.getSystemService(Context.NOTIFICATION_SERVICE))
                .getNotification(NotifyChannelIds.MEETING);
        // The intent saved in the notification's content intent; building the activity from it
        // stands in for tapping the notification.
        Intent resume = shadowOf(notification.contentIntent).getSavedIntent();
        screen = Robolectric.buildActivity(MeetingActivity.class, resume).setup();
        MeetingActivity back = screen.get();
        idleUntil(() -> mainFragment(back) instanceof VideoNormalFragment);
        assertEquals(roomId, MeetingViewModel.obtain(back).getRoomId());
        idleUntil(() -> MeetingViewModel.obtain(back).getUserListPresenter().getTotalCount() == 2);
        assertEquals(View.GONE, back.findViewById(R.id.meeting_act_main_ly_calling).getVisibility());
        assertTrue(support.member(roomId, MeetingTestSupport.ME).online);
    }

    @Test
    public void denyingTheDevicesClosesTheMeeting() {
        MeetingActivity activity = open(3, null);
        answerPrompt(activity, false);
        // Denying leads to an alert dialog whose negative button finishes the screen and releases
        // the manager.
        AlertDialog tip = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull(tip);
        tip.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idleUntil(activity::isFinishing);
        assertTrue(MeetingManager.getInstance().isNotReady());
    }

    /** The screen of a meeting the signed-in user created, with its devices granted and started. */
    private MeetingActivity started(int type) {
        // VIDEO is granted up front, so the screen never raises a prompt and no answer is needed.
        shadowOf(support.activity().getApplication()).grantPermissions(VIDEO);
        MeetingActivity activity = open(type, null);
        support.awaitJoined(activity);
        return activity;
    }

    /** The shown meeting dialog with this title, or null. */
    static MeetingDialogFragment dialog(FragmentActivity activity, String title) {
        // Matches by the text of the title view, so a dialog counts only after its view exists.
        return (MeetingDialogFragment) shown(activity.getSupportFragmentManager().getFragments(), f ->
                f instanceof MeetingDialogFragment && title.equals(
                        ((TextView) f.getView().findViewById(R.id.platform_dialog_meeting_title)).getText().toString()));
    }

    /** A shown fragment, at any depth, that passes the test. */
    static Fragment shown(List<Fragment> fragments, java.util.function.Predicate<Fragment> test) {
        // Depth-first in fragment-manager order: a fragment is tested only when it has a view, but
        // its children are searched either way, and the first match wins.
        for (Fragment f : fragments) {
            if (f.getView() != null && test.test(f)) return f;
            Fragment inner = shown(f.getChildFragmentManager().getFragments(), test);
            if (inner != null) return inner;
        }
        return null;
    }

    /** Taps the row with this text in the list of the shown fragment of this class. */
    static void tapRow(FragmentActivity activity, Class<?> sheet, int listId, String text) {
        Fragment[] f = new Fragment[1];
        // Retries until a matching fragment is shown; the one-element array lets the lambda hand
        // the match out.
        idleUntil(() -> (f[0] = shown(activity.getSupportFragmentManager().getFragments(), sheet::isInstance)) != null);
        row(f[0].getView().findViewById(listId), text).performClick();
    }

    static void confirm(MeetingDialogFragment dialog) {
        // The right-hand button of a meeting dialog is its confirm button.
        dialog.getView().findViewById(R.id.platform_dialog_meeting_right).performClick();
    }

    static String lastToast() {
        // Reads the latest toast through its custom text view, which is where the meeting screen
        // puts its text.
        return ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.meeting_toast_tv)).getText().toString();
    }

    @Test
    public void callingBarToastsAndDialogsFollowTheMeeting() {
        MeetingActivity activity = started(3);
        String roomId = MeetingManager.getInstance().getRoomId();

        // the host mutes everyone: a toast and a dialog
        idleUntil(() -> MeetingManager.getInstance().getMediaController().isMicOn());
        support.device().deliver(roomId, "onMuteByHost", roomId, "wb1002", false, true, true);
        idleUntil(() -> dialog(activity, "Everyone is muted") != null);
        assertEquals("The host turned off your microphone", lastToast());
        confirm(dialog(activity, "Everyone is muted"));
        // Confirming the mute dialog keeps the screen open, unlike the removal dialog further on.
        assertFalse(activity.isFinishing());

        // a phone call: the bar shows, rejoin waits for the call to end, then brings the meeting back
        View bar = activity.findViewById(R.id.meeting_act_main_ly_calling);
        View rejoin = activity.findViewById(R.id.meeting_act_main_calling_rejoin);
        assertEquals(View.GONE, bar.getVisibility());
        TelephonyManager telephony = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
        // While the phone rings, the calling bar shows and rejoin stays disabled until the call
        // state returns to idle.
        shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_RINGING, "10086");
        idleUntil(() -> bar.getVisibility() == View.VISIBLE);
        assertFalse(rejoin.isEnabled());
        shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_IDLE, null);
        idleUntil(rejoin::isEnabled);
        rejoin.performClick();
        // Rejoining hides the bar and clears the calling flag the server keeps for the signed-in
        // user.
        idleUntil(() -> bar.getVisibility() == View.GONE && !support.member(roomId, MeetingTestSupport.ME).calling);

        // removed by the host: the dialog exits the meeting
        support.device().deliver(roomId, "onKickedByHost", roomId, MeetingTestSupport.ME);
        idleUntil(() -> dialog(activity, "The host removed you from the meeting") != null);
        confirm(dialog(activity, "The host removed you from the meeting"));
        idleUntil(activity::isFinishing);
        assertTrue(MeetingManager.getInstance().isNotReady());
    }

    /** Lays a list out at phone size; the row holding a view with this text, or null. */
    static View row(RecyclerView list, String text) {
        // The list is measured and laid out at 1080 by 1920 so that RecyclerView creates child
        // views; only rows that fit on that screen become children and can be found.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        for (int i = 0; i < list.getChildCount(); i++) {
            if (find(list.getChildAt(i), text) != null) return list.getChildAt(i);
        }
        return null;
    }

    /** The visible text view under view with this text, or null. */
    static TextView find(View view, String text) {
        // A hidden or gone view cuts off its whole subtree, so text the user cannot see never
        // matches.
        if (view.getVisibility() != View.VISIBLE) return null;
        // The text must match exactly; a longer text that contains it does not.
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) return (TextView) view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TextView found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** Adds people the server knows, as members who have not joined (invited). */
    private void invitees(String roomId, int count) {
        // With a count of 35, ids run u3101 to u3135 and wb3101 to wb3135, named Guest 1 to Guest
        // 35; each is added to the server's users and to the room without being online, and wb1002
        // is added online.
        support.change(roomId, room -> {
            for (int i = 1; i <= count; i++) {
                JsonObject user = new JsonObject();
                user.addProperty("id", "u3" + (100 + i));
                user.addProperty("wbUserId", "wb3" + (100 + i));
                user.addProperty("name", "Guest " + i);
                user.addProperty("photoUrl", "");
                support.server.state().list("users").add(user);
                // The member returned by room.add gets lastJoinTime i, so the values run from 1 to
                // count.
                room.add("wb3" + (100 + i)).lastJoinTime = i;
            }
            MeetingTestSupport.addOnline(room, "wb1002");
        });
    }

    private MeetingAttendeeDialogFragment attendeeSheet(MeetingActivity activity) {
        // show commits the transaction asynchronously, so the fragment is looked up only after the
        // wait below.
        MeetingViewModel.obtain(activity).createAttendeeDialog()
                .show(activity.getSupportFragmentManager(), MeetingAttendeeDialogFragment.TAG);
        idleUntil(() -> activity.getSupportFragmentManager().findFragmentByTag(MeetingAttendeeDialogFragment.TAG) != null);
        return (MeetingAttendeeDialogFragment) activity.getSupportFragmentManager().findFragmentByTag(MeetingAttendeeDialogFragment.TAG);
    }

    private static RecyclerView tabList(MeetingAttendeeDialogFragment sheet, int tab) {
        // The sheet's child fragments are read as its pages in tab order: 0 is joined, 1 is not
        // joined.
        Fragment page = sheet.getChildFragmentManager().getFragments().get(tab);
        return page.getView().findViewById(com.hszy.yzj.R.id.meeting_fra_attendee_rv);
    }

    @Test
    public void attendeeSheetPagesInvitesAndReminds() {
        MeetingActivity activity = started(1);
        String roomId = MeetingManager.getInstance().getRoomId();
        invitees(roomId, 35);
        MeetingAttendeeDialogFragment sheet = attendeeSheet(activity);
        TabLayout tabs = sheet.getView().findViewById(R.id.meeting_dialog_member_tab);
        ViewPager pager = sheet.getView().findViewById(R.id.meeting_dialog_member_vp);
        // Joined counts the signed-in user and wb1002; not joined counts the 35 invitees.
        idleUntil(() -> "Joined (2)".equals(tabs.getTabAt(0).getText().toString())
                && "Not joined (35)".equals(tabs.getTabAt(1).getText().toString()));
        assertNotNull(row(tabList(sheet, 0), "Omar Reyes"));
        // Lena Hart is the signed-in user's own row, as the handover test also relies on.
        assertNotNull(row(tabList(sheet, 0), "Lena Hart"));

        // the not-joined tab: a first page of 30, the rest when pulled up
        pager.setCurrentItem(1);
        RecyclerView offline = tabList(sheet, 1);
        // The first page holds 30 of the 35 invitees.
        idleUntil(() -> offline.getAdapter().getItemCount() == 30);
        ((TwinklingRefreshLayout) offline.getParent()).startLoadMore();
        idleUntil(() -> offline.getAdapter().getItemCount() == 35);

        // invite one member again: the server records it, the row shows it is calling
        View guest = row(offline, "Guest 35");
        find(guest, "Invite").performClick();
        // Both the server's inviteTime and the row's new "Inviting" label are waited for; the row
        // is looked up again each time because rows are re-bound.
        idleUntil(() -> support.member(roomId, "wb3135").inviteTime > 0 && find(row(offline, "Guest 35"), "Inviting") != null);

        // remind everyone who has not joined, by phone
        find(sheet.getChildFragmentManager().getFragments().get(1).getView(), "Remind all").performClick();
        Fragment[] tips = new Fragment[1];
        idleUntil(() -> (tips[0] = sheet.getChildFragmentManager().findFragmentByTag("AbsActionBottomDialogFragment")) != null
                && tips[0].getView() != null);
        row(tips[0].getView().findViewById(R.id.meeting_dialog_action_rv), "Remind by phone").performClick();
        // Reminding by phone is recorded once on the room.
        idleUntil(() -> support.room(roomId).phoneTips == 1);

        // invite more people from the contacts: they are called, and the sheet closes
        pager.setCurrentItem(0);
        // The invite button on the joined page leads to the invite action sheet, then the contact
        // picker; picking Jonas Berg makes wb1004 a member with an invite time, and the attendee
        // sheet closes.
        sheet.getChildFragmentManager().getFragments().get(0).getView().findViewById(R.id.meeting_fra_attendee_invite).performClick();
        tapRow(activity, com.zennoria.meeting.app.ui.attendee.InviteActionDialogFragment.class, R.id.meeting_dialog_action_rv, "Add members");
        pick("Jonas Berg");
        idleUntil(() -> support.member(roomId, "wb1004") != null && support.member(roomId, "wb1004").inviteTime > 0);
        idleUntil(() -> sheet.getDialog() == null || !sheet.getDialog().isShowing());
    }

    @Test
    public void hostActsOnAttendees() {
        MeetingActivity activity = started(1);
        String roomId = MeetingManager.getInstance().getRoomId();
        // Host mode, with wb1002 online and on the mic with mic and camera on, and wb1003 online
        // but off the mic.
        support.change(roomId, room -> {
            room.mode = 1;
            MeetingTestSupport.addOnline(room, "wb1002");
            MeetingEndpoints.Member omar = room.member("wb1002");
            omar.uid = "uid-wb1002";
            omar.conMikeStatus = 1;
            omar.mikeStatus = 1;
            omar.cameraStatus = 1;
            MeetingTestSupport.addOnline(room, "wb1003");
        });
        // The sheet is opened only after the screen has seen host mode.
        idleUntil(() -> MeetingViewModel.obtain(activity).isHostMode());
        MeetingAttendeeDialogFragment sheet = attendeeSheet(activity);
        idleUntil(() -> row(tabList(sheet, 0), "Omar Reyes") != null && row(tabList(sheet, 0), "Mei Tanaka") != null);

        // one on the mic: mic, camera, then off the mic after a confirm
        row(tabList(sheet, 0), "Omar Reyes").performClick();
        tapRow(activity, AttendeeActionDialogFragment.class, R.id.meeting_dialog_action_attendee_rv, "Turn off mic");
        idleUntil(() -> support.member(roomId, "wb1002").mikeStatus == 0);
        row(tabList(sheet, 0), "Omar Reyes").performClick();
        tapRow(activity, AttendeeActionDialogFragment.class, R.id.meeting_dialog_action_attendee_rv, "Turn off camera");
        idleUntil(() -> support.member(roomId, "wb1002").cameraStatus == 0);
        row(tabList(sheet, 0), "Omar Reyes").performClick();
        // Unlike mic and camera, taking someone off the mic needs a confirm dialog titled with
        // their name.
        tapRow(activity, AttendeeActionDialogFragment.class, R.id.meeting_dialog_action_attendee_rv, "Take off the mic");
        idleUntil(() -> dialog(activity, "Take Omar Reyes off the mic?") != null);
        confirm(dialog(activity, "Take Omar Reyes off the mic?"));
        idleUntil(() -> support.member(roomId, "wb1002").conMikeStatus == 0);

        // one off the mic: invited onto it, then removed from the meeting after a confirm
        row(tabList(sheet, 0), "Mei Tanaka").performClick();
        tapRow(activity, AttendeeActionDialogFragment.class, R.id.meeting_dialog_action_attendee_rv, "Invite to the mic");
        idleUntil(() -> support.member(roomId, "wb1003").conMikeStatus == 1);
        row(tabList(sheet, 0), "Mei Tanaka").performClick();
        tapRow(activity, AttendeeActionDialogFragment.class, R.id.meeting_dialog_action_attendee_rv, "Remove from meeting");
        idleUntil(() -> dialog(activity, "Remove Mei Tanaka from the meeting?") != null);
        confirm(dialog(activity, "Remove Mei Tanaka from the meeting?"));
        // A removed member disappears from the server's room.
        idleUntil(() -> support.member(roomId, "wb1003") == null);

        // everyone muted at once
        support.change(roomId, room -> room.member("wb1002").mikeStatus = 1);
        find(sheet.getChildFragmentManager().getFragments().get(0).getView(), "Mute all").performClick();
        idleUntil(() -> support.member(roomId, "wb1002").mikeStatus == 0);

        // in a live meeting a viewer is barred from commenting instead
        screen.pause().stop().destroy();
        MeetingManager.getInstance().endAndDestroy();
        MeetingActivity live = started(2);
        String liveRoom = MeetingManager.getInstance().getRoomId();
        support.change(liveRoom, room -> MeetingTestSupport.addOnline(room, "wb1002"));
        // Shown under a tag of its own; the online tab is then found by its class at any depth.
        MeetingViewModel.obtain(live).createAttendeeDialog().show(live.getSupportFragmentManager(), "live");
        Fragment[] tab = new Fragment[1];
        idleUntil(() -> (tab[0] = shown(live.getSupportFragmentManager().getFragments(),
                com.zennoria.meeting.app.ui.attendee.OnlineAttendeeFragment.class::isInstance)) != null
                && row(tab[0].getView().findViewById(R.id.meeting_fra_attendee_rv), "Omar Reyes") != null);
        row(tab[0].getView().findViewById(R.id.meeting_fra_attendee_rv), "Omar Reyes").performClick();
        tapRow(live, AttendeeActionDialogFragment.class, R.id.meeting_dialog_action_attendee_rv, "Ban comments");
        idleUntil(() -> dialog(live, "Ban Omar Reyes from commenting?") != null);
        confirm(dialog(live, "Ban Omar Reyes from commenting?"));
        // In a live meeting, banning comments sets locked on the member.
        idleUntil(() -> support.member(liveRoom, "wb1002").locked);
    }

    /** Picks the member in the shown transfer picker, then OK and the confirm. */
    private static void transferTo(MeetingActivity activity, String name) {
        Fragment[] picker = new Fragment[1];
        idleUntil(() -> (picker[0] = shown(activity.getSupportFragmentManager().getFragments(),
                TransferHostDialogFragment.class::isInstance)) != null
                && row(picker[0].getView().findViewById(R.id.meeting_dialog_transfer_rv), name) != null);
        // OK is pressed once before any row is chosen, and the check right after shows that no
        // confirm dialog appears.
        View ok = picker[0].getView().findViewById(R.id.meeting_abs_dialog_control_right);
        ok.performClick();
        assertNull(dialog(activity, "Hand over the host?"));
        row(picker[0].getView().findViewById(R.id.meeting_dialog_transfer_rv), name).performClick();
        // With a row chosen, OK brings up the confirm dialog, and confirming it hands the host
        // over.
        ok.performClick();
        idleUntil(() -> dialog(activity, "Hand over the host?") != null);
        confirm(dialog(activity, "Hand over the host?"));
    }

    @Test
    public void hostHandsOverLeavesOrEnds() {
        MeetingActivity activity = started(1);
        String roomId = MeetingManager.getInstance().getRoomId();
        support.change(roomId, room -> {
            MeetingTestSupport.addOnline(room, "wb1002");
            MeetingTestSupport.addOnline(room, "wb1003");
        });

        // from the host's own row: hand the role over and stay
        MeetingAttendeeDialogFragment sheet = attendeeSheet(activity);
        idleUntil(() -> row(tabList(sheet, 0), "Omar Reyes") != null);
        // The signed-in host's own row offers "Hand over host".
        row(tabList(sheet, 0), "Lena Hart").performClick();
        tapRow(activity, AttendeeActionDialogFragment.class, R.id.meeting_dialog_action_attendee_rv, "Hand over host");
        transferTo(activity, "Omar Reyes");
        // The server's host and the client's view must both change; the signed-in user stays
        // online in the meeting.
        idleUntil(() -> "wb1002".equals(support.room(roomId).hostUserId) && !MeetingManager.getInstance().isHost());
        idleUntil(() -> shown(activity.getSupportFragmentManager().getFragments(), TransferHostDialogFragment.class::isInstance) == null);
        assertTrue(support.member(roomId, MeetingTestSupport.ME).online);
        // The attendee sheet is closed so that the exit button is reached next.
        sheet.dismissAllowingStateLoss();

        // a member who is not the host is only asked whether to leave
        activity.findViewById(R.id.meeting_top_control_exit).performClick();
        idleUntil(() -> dialog(activity, "Leave \"Weekly sync\"?") != null);
        // The leave dialog is dismissed rather than confirmed, so the meeting goes on.
        dialog(activity, "Leave \"Weekly sync\"?").dismissAllowingStateLoss();

        // the host again, leaving: a new host is picked, then the meeting is left
        support.change(roomId, room -> room.hostUserId = MeetingTestSupport.ME);
        idleUntil(() -> MeetingManager.getInstance().isHost());
        activity.findViewById(R.id.meeting_top_control_exit).performClick();
        // The host's exit menu offers leaving; confirming leads to the transfer picker, and only
        // after the handover does the screen finish.
        tapRow(activity, HostOutDialogFragment.class, R.id.meeting_dialog_action_rv, "Leave the meeting");
        idleUntil(() -> dialog(activity, "Leave the meeting") != null);
        confirm(dialog(activity, "Leave the meeting"));
        transferTo(activity, "Mei Tanaka");
        idleUntil(activity::isFinishing);
        assertEquals("wb1003", support.room(roomId).hostUserId);
        idleUntil(() -> !support.member(roomId, MeetingTestSupport.ME).online);
        // Leaving as host hands the host to wb1003 and takes the signed-in user offline without
        // ending the room.
        assertFalse(support.room(roomId).ended);

        // a host alone can only end the meeting
        screen.pause().stop().destroy();
        // A new meeting with nobody else online.
        MeetingActivity alone = started(1);
        String second = MeetingManager.getInstance().getRoomId();
        alone.findViewById(R.id.meeting_top_control_exit).performClick();
        Fragment[] menu = new Fragment[1];
        idleUntil(() -> (menu[0] = shown(alone.getSupportFragmentManager().getFragments(), HostOutDialogFragment.class::isInstance)) != null);
        // With nobody to hand over to, the exit menu has no leave row, only the end row.
        assertNull(row(menu[0].getView().findViewById(R.id.meeting_dialog_action_rv), "Leave the meeting"));
        row(menu[0].getView().findViewById(R.id.meeting_dialog_action_rv), "End the meeting").performClick();
        idleUntil(() -> dialog(alone, "End the meeting for everyone?") != null);
        confirm(dialog(alone, "End the meeting for everyone?"));
        // Ending is confirmed for everyone and recorded on the server as ended.
        idleUntil(() -> alone.isFinishing() && support.room(second).ended);
    }

    /** Picks these names in the picker screen the app just started, then OK. */
    private void pick(String... names) {
        Intent[] started = new Intent[1];
        // getNextStartedActivity removes each intent it returns, so other activities the app
        // started while this waits are passed over until PickActivity comes up.
        idleUntil(() -> (started[0] = shadowOf(screen.get().getApplication()).getNextStartedActivity()) != null
                && PickActivity.class.getName().equals(started[0].getComponent().getClassName()));
        PickActivity picker = Robolectric.buildActivity(PickActivity.class, started[0]).setup().get();
        ListView list = picker.findViewById(android.R.id.list);
        idleUntil(() -> list.getAdapter() != null);
        for (String name : names) {
            // Every item whose text contains the name is checked, so a name matching several items
            // checks them all.
            for (int i = 0; i < list.getAdapter().getCount(); i++) {
                if (list.getAdapter().getItem(i).toString().contains(name)) list.setItemChecked(i, true);
            }
        }
        // android.R.id.button1 is the picker's OK button.
        picker.findViewById(android.R.id.button1).performClick();
    }

    @Test
    public void failedJoinExitsAndLiveSharingRelatesOrPostsToAGroup() {
        // the server refuses to let the meeting be entered: its message, then the screen closes
        support.server.route("/meeting/enter", c -> {
            throw new ApiError(50003, "The room is closed");
        });
        shadowOf(support.activity().getApplication()).grantPermissions(VIDEO);
        MeetingActivity refused = open(1, null);
        idleUntil(() -> dialog(refused, "The room is closed") != null);
        confirm(dialog(refused, "The room is closed"));
        idleUntil(refused::isFinishing);
        screen.pause().stop().destroy();
        MeetingManager.getInstance().endAndDestroy();
        // The server is stopped and support rebuilt, so the refusing route does not carry over to
        // the live meeting below.
        support.server.stop();
        support = new MeetingTestSupport();

        // a live meeting's host shares it: its card posted into a group chat ...
        MeetingActivity activity = started(2);
        String roomId = MeetingManager.getInstance().getRoomId();
        // Outside host mode, the menu goes straight to the picker, and picking a group posts one
        // card carrying the room's title.
        MeetingViewModel.obtain(activity).showMenu();
        pick("Product team");
        idleUntil(() -> support.server.state().list("groupCards").size() == 1);
        JsonObject card = support.server.state().list("groupCards").get(0).getAsJsonObject();
        assertEquals("g2001", card.get("groupId").getAsString());
        assertEquals(support.room(roomId).title, card.get("title").getAsString());

        // ... or, with hands to raise, people related to it (one more than the meeting's limit)
        support.change(roomId, room -> {
            room.mode = 1;
            // Nine entries, all u1001, are put into relatedPersons before sharing.
            for (int i = 0; i < 9; i++) room.relatedPersons.add("u1001");
        });
        idleUntil(() -> MeetingViewModel.obtain(activity).isHostMode());
        MeetingViewModel.obtain(activity).showMenu();
        Fragment[] sheet = new Fragment[1];
        // The share sheet is recognised by its link view, because that view is the only thing
        // looked for.
        idleUntil(() -> (sheet[0] = shown(activity.getSupportFragmentManager().getFragments(), f -> f.getView().findViewById(
                com.hszy.yzj.R.id.meeting_dialog_live_share_link) != null)) != null);
        sheet[0].getView().findViewById(com.hszy.yzj.R.id.meeting_dialog_live_share_link).performClick();
        pick("Omar Reyes", "Mei Tanaka");
        idleUntil(() -> dialog(activity, "No one was related") != null);
        // After picking two people, the dialog says no one was related and the server holds 10
        // entries.
        assertEquals(10, support.room(roomId).relatedPersons.size());
    }

    /** A member in the meeting raises a hand, as the engine tells the host. */
    private void raiseHand(MeetingActivity activity, String roomId, String userId) {
        support.change(roomId, room -> {
            // The member is made online with a raised hand on the server before the engine event
            // is sent.
            MeetingTestSupport.addOnline(room, userId);
            room.member(userId).applyMike = true;
        });
        MeetingViewModel vm = MeetingViewModel.obtain(activity);
        vm.getCommonHelper().getPersonDetail(userId);
        // Waits until the person's detail is cached, so the screen has it when the hand-raise
        // event arrives.
        idleUntil(() -> vm.getCommonHelper().findPersonDetail(userId) != null);
        // The engine event uses the uid form "uid-" plus the user id.
        support.device().deliver(roomId, "onUserMikeOn", "uid-" + userId, userId, "");
    }

    @Test
    public void hostAgreesOrIgnoresRequestsToSpeak() {
        MeetingActivity activity = started(3);
        String roomId = MeetingManager.getInstance().getRoomId();
        support.change(roomId, room -> room.mode = 1);
        idleUntil(() -> MeetingViewModel.obtain(activity).isHostMode());

        raiseHand(activity, roomId, "wb1002");
        TextView[] text = new TextView[1];
        // The text view is found by id, and its parent, the request bar, must be visible.
        idleUntil(() -> (text[0] = activity.findViewById(R.id.meeting_layout_apply_text)) != null
                && ((View) text[0].getParent()).getVisibility() == View.VISIBLE);
        assertEquals("Omar Reyes asks to speak", text[0].getText().toString());
        activity.findViewById(R.id.meeting_layout_apply_agree).performClick();
        // Agreeing puts the member on the mic on the server and hides the bar.
        idleUntil(() -> support.member(roomId, "wb1002").conMikeStatus == 1
                && ((View) text[0].getParent()).getVisibility() == View.GONE);

        raiseHand(activity, roomId, "wb1003");
        idleUntil(() -> ((View) text[0].getParent()).getVisibility() == View.VISIBLE);
        assertEquals("Mei Tanaka asks to speak", text[0].getText().toString());
        activity.findViewById(R.id.meeting_layout_apply_ignore).performClick();
        // Ignoring hides the bar at once, but the server still shows the hand raised; only the bar
        // is dismissed.
        assertEquals(View.GONE, ((View) text[0].getParent()).getVisibility());
        assertTrue(support.member(roomId, "wb1003").applyMike);

        // a raised hand opened from the member grid: declined
        MeetingUserStatusModel mei = MeetingUserStatusModel.generate("wb1003",
                MeetingViewModel.obtain(activity).getCommonHelper().findPersonDetail("wb1003"));
        ApplyDialogFragment.create(mei).show(activity.getSupportFragmentManager(), ApplyDialogFragment.TAG);
        Fragment[] sheet = new Fragment[1];
        idleUntil(() -> (sheet[0] = shown(activity.getSupportFragmentManager().getFragments(), ApplyDialogFragment.class::isInstance)) != null);
        assertNotNull(find(sheet[0].getView(), "Mei Tanaka asks to speak"));
        find(sheet[0].getView(), "Decline").performClick();
        // Declining clears the raised hand on the server and leaves the member off the mic.
        idleUntil(() -> !support.member(roomId, "wb1003").applyMike);
        assertEquals(0, support.member(roomId, "wb1003").conMikeStatus);
    }
}
