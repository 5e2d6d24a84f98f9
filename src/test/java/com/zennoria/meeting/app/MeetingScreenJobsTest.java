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
import com.zennoria.meeting.app.helper.MeetingManager;
import com.google.android.material.tabs.TabLayout;
import com.google.gson.JsonObject;
import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;
import com.zennoria.meeting.app.ui.MeetingActivity;
import com.zennoria.meeting.app.ui.MeetingViewModel;
import com.zennoria.meeting.app.ui.attendee.MeetingAttendeeDialogFragment;
import com.zennoria.meeting.app.ui.main.audio.AudioNormalFragment;
import com.zennoria.meeting.app.ui.main.live.LivePortraitContainerFragment;
import com.zennoria.meeting.app.ui.main.video.VideoNormalFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The meeting screen's own jobs, opened through MeetingActivity.start as the app opens it. */
@RunWith(RobolectricTestRunner.class)
public class MeetingScreenJobsTest {

    private static final String[] AUDIO = {Manifest.permission.RECORD_AUDIO};
    private static final String[] VIDEO = {Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA};

    private MeetingTestSupport support;
    private ActivityController<MeetingActivity> screen;

    @Before
    public void setUp() {
        support = new MeetingTestSupport();
    }

    @After
    public void tearDown() {
        if (screen != null) screen.pause().stop().destroy();
        support.tearDown();
    }

    /** Creates (roomId null) or joins a meeting and opens the screen MeetingActivity.start asked for. */
    private MeetingActivity open(int type, String roomId) {
        FragmentActivity caller = support.activity();
        while (shadowOf(caller.getApplication()).getNextStartedActivity() != null) {
            // drops what earlier screens started (their permission prompts)
        }
        Intent intent = support.startScreen(caller, type, roomId, new ArrayList<>());
        screen = Robolectric.buildActivity(MeetingActivity.class, intent).setup();
        return screen.get();
    }

    /** Answers the system permission prompt the screen raised. */
    private static void answerPrompt(MeetingActivity activity, boolean grant) {
        String[] asked = shadowOf(activity).getLastRequestedPermission().requestedPermissions;
        int[] results = new int[asked.length];
        Arrays.fill(results, grant ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED);
        if (grant) shadowOf(activity.getApplication()).grantPermissions(asked);
        Fragment requester = activity.getSupportFragmentManager().findFragmentByTag("PermissionRequester");
        requester.onRequestPermissionsResult(shadowOf(activity).getLastRequestedPermission().requestCode & 0xffff,
                asked, results);
    }

    private static Fragment mainFragment(MeetingActivity activity) {
        return activity.getSupportFragmentManager().findFragmentByTag("MAIN_FRAGMENT_TAG");
    }

    @Test
    public void eachKindAsksForItsDevicesAndStartsWhenGranted() {
        int[] types = {3, 1, 2};
        Class<?>[] views = {AudioNormalFragment.class, VideoNormalFragment.class, LivePortraitContainerFragment.class};
        for (int i = 0; i < types.length; i++) {
            MeetingActivity activity = open(types[i], null);
            assertArrayEquals(types[i] == 3 ? AUDIO : VIDEO, shadowOf(activity).getLastRequestedPermission().requestedPermissions);
            assertNull(mainFragment(activity));
            answerPrompt(activity, true);
            String roomId = MeetingManager.getInstance().getRoomId();
            idleUntil(() -> support.member(roomId, MeetingTestSupport.ME).online && mainFragment(activity) != null);
            assertTrue(views[i].isInstance(mainFragment(activity)));
            screen.pause().stop().destroy();
            screen = null;
            MeetingManager.getInstance().endAndDestroy();
            shadowOf(activity.getApplication()).denyPermissions(VIDEO);
        }
    }

    @Test
    public void denyingTheDevicesClosesTheMeeting() {
        MeetingActivity activity = open(3, null);
        answerPrompt(activity, false);
        AlertDialog tip = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull(tip);
        tip.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idleUntil(activity::isFinishing);
        assertTrue(MeetingManager.getInstance().isNotReady());
    }

    /** The screen of a meeting the signed-in user created, with its devices granted and started. */
    private MeetingActivity started(int type) {
        shadowOf(support.activity().getApplication()).grantPermissions(VIDEO);
        MeetingActivity activity = open(type, null);
        String roomId = MeetingManager.getInstance().getRoomId();
        idleUntil(() -> support.member(roomId, MeetingTestSupport.ME).online && mainFragment(activity) != null);
        return activity;
    }

    /** The shown meeting dialog with this title, or null. */
    static MeetingDialogFragment dialog(FragmentActivity activity, String title) {
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f instanceof MeetingDialogFragment && f.getView() != null && title.equals(
                    ((TextView) f.getView().findViewById(R.id.platform_dialog_meeting_title)).getText().toString())) {
                return (MeetingDialogFragment) f;
            }
        }
        return null;
    }

    static void confirm(MeetingDialogFragment dialog) {
        dialog.getView().findViewById(R.id.platform_dialog_meeting_right).performClick();
    }

    static String lastToast() {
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
        assertFalse(activity.isFinishing());

        // a phone call: the bar shows, rejoin waits for the call to end, then brings the meeting back
        View bar = activity.findViewById(R.id.meeting_act_main_ly_calling);
        View rejoin = activity.findViewById(R.id.meeting_act_main_calling_rejoin);
        assertEquals(View.GONE, bar.getVisibility());
        TelephonyManager telephony = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_RINGING, "10086");
        idleUntil(() -> bar.getVisibility() == View.VISIBLE);
        assertFalse(rejoin.isEnabled());
        shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_IDLE, null);
        idleUntil(rejoin::isEnabled);
        rejoin.performClick();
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
        if (view.getVisibility() != View.VISIBLE) return null;
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) return (TextView) view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TextView found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    static String dump(View v) { if (v instanceof TextView) return "[" + ((TextView) v).getText() + " vis=" + v.getVisibility() + "]"; String r = ""; if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) r += dump(((ViewGroup) v).getChildAt(i)); return r; }

    /** Adds people the server knows, as members who have not joined (invited). */
    private void invitees(String roomId, int count) {
        support.change(roomId, room -> {
            for (int i = 1; i <= count; i++) {
                JsonObject user = new JsonObject();
                user.addProperty("id", "u3" + (100 + i));
                user.addProperty("wbUserId", "wb3" + (100 + i));
                user.addProperty("name", "Guest " + i);
                user.addProperty("photoUrl", "");
                support.server.state().list("users").add(user);
                room.add("wb3" + (100 + i)).lastJoinTime = i;
            }
            MeetingTestSupport.addOnline(room, "wb1002");
        });
    }

    private MeetingAttendeeDialogFragment attendeeSheet(MeetingActivity activity) {
        MeetingViewModel.obtain(activity).createAttendeeDialog()
                .show(activity.getSupportFragmentManager(), MeetingAttendeeDialogFragment.TAG);
        idleUntil(() -> activity.getSupportFragmentManager().findFragmentByTag(MeetingAttendeeDialogFragment.TAG) != null);
        return (MeetingAttendeeDialogFragment) activity.getSupportFragmentManager().findFragmentByTag(MeetingAttendeeDialogFragment.TAG);
    }

    private static RecyclerView tabList(MeetingAttendeeDialogFragment sheet, int tab) {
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
        idleUntil(() -> "Joined (2)".equals(tabs.getTabAt(0).getText().toString())
                && "Not joined (35)".equals(tabs.getTabAt(1).getText().toString()));
        assertNotNull(row(tabList(sheet, 0), "Omar Reyes"));
        assertNotNull(row(tabList(sheet, 0), "Lena Hart"));

        // the not-joined tab: a first page of 30, the rest when pulled up
        pager.setCurrentItem(1);
        RecyclerView offline = tabList(sheet, 1);
        idleUntil(() -> offline.getAdapter().getItemCount() == 30);
        ((TwinklingRefreshLayout) offline.getParent()).startLoadMore();
        idleUntil(() -> offline.getAdapter().getItemCount() == 35);

        // invite one member again: the server records it, the row shows it is calling
        View guest = row(offline, "Guest 35");
        find(guest, "Invite").performClick();
        idleUntil(() -> support.member(roomId, "wb3135").inviteTime > 0 && find(row(offline, "Guest 35"), "Inviting") != null);

        // remind everyone who has not joined, by phone
        find(sheet.getChildFragmentManager().getFragments().get(1).getView(), "Remind all").performClick();
        Fragment[] tips = new Fragment[1];
        idleUntil(() -> (tips[0] = sheet.getChildFragmentManager().findFragmentByTag("AbsActionBottomDialogFragment")) != null
                && tips[0].getView() != null);
        row(tips[0].getView().findViewById(R.id.meeting_dialog_action_rv), "Remind by phone").performClick();
        idleUntil(() -> support.room(roomId).phoneTips == 1);
    }
}
