/*
 * UI tests for the live (host-mode) meeting screen inside MeetingActivity. They build on
 * MeetingScreenTest's join, texts, restored and support helpers. Each test joins a room set up by
 * a lambda that edits the server-side room, then drives views by id or posts MeetingViewModel
 * events. It waits with idleUntil until the screen or the server's room record reflects the
 * change. Dialogs are looked up by tag through nested fragment managers, because sheets can be
 * opened from inside other fragments.
 */
package com.zennoria.meeting.app;

import static com.hszy.yzj.TestUtil.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.core.util.Pair;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.kingdee.eas.eclite.model.PersonDetail;
import com.zennoria.meeting.app.request.CommentCtoModel;
import com.zennoria.meeting.app.ui.MeetingActivity;
import com.zennoria.meeting.app.ui.MeetingViewModel;
import com.zennoria.meeting.app.ui.attendee.AttendeeActionDialogFragment;
import com.zennoria.meeting.app.ui.info.CameraStatusInfo;
import com.zennoria.meeting.app.ui.main.live.LinkGroupErrorDialogFragment;
import com.zennoria.meeting.app.ui.main.live.MoreDialogFragment;
import com.zennoria.meeting.app.ui.widget.MeetingBottomFunctionView;
import com.zennoria.meeting.app.ui.widget.MeetingItemLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import server.MeetingEndpoints;

/** The live meeting: surface, controls, comments, "more" sheet and live settings, in MeetingActivity. */
@RunWith(RobolectricTestRunner.class)
public class LiveMeetingTest extends MeetingScreenTest {

    /**
     * Joins in mode 1 with the given host and member wb1002 online. Passing MeetingTestSupport.ME
     * makes the current user the host, and passing "wb1002" makes them a guest.
     */
    private MeetingActivity live(String host) {
        return join(2, room -> {
            room.hostUserId = host;
            room.mode = 1;
            MeetingTestSupport.addOnline(room, "wb1002");
        });
    }

    /** The fragment under the tag, in the activity or any fragment's children. */
    private Fragment shown(String tag) {
        return find(screenActivity().getSupportFragmentManager(), tag);
    }

    /**
     * Searches depth first: the manager's own tag comes first, then each added fragment's child
     * manager. It returns the first match, or null when no manager holds the tag.
     */
    private static Fragment find(FragmentManager fm, String tag) {
        Fragment found = fm.findFragmentByTag(tag);
        if (found != null) return found;
        for (Fragment f : fm.getFragments()) {
            if (f.isAdded() && (found = find(f.getChildFragmentManager(), tag)) != null) return found;
        }
        return null;
    }

    private MeetingActivity screenActivity() {
        // Casts main()'s activity, so it assumes the screen fragment is hosted by a
        // MeetingActivity.
        return (MeetingActivity) main().getActivity();
    }

    private <T extends View> T view(int id) {
        return screenActivity().findViewById(id);
    }

    private View dialogView(String tag, int id) {
        Fragment f = shown(tag);
        // Uses the fragment's own view when it has one, otherwise the decor view of its dialog's
        // window, which covers dialog fragments that build only a dialog.
        View root = f.getView() != null ? f.getView() : ((DialogFragment) f).getDialog().getWindow().getDecorView();
        return root.findViewById(id);
    }

    @Test
    public void surfaceShowsTheMainStreamOrAvatarAndATapHidesTheControls() {
        MeetingActivity activity = live("wb1002");

        MeetingViewModel vm = MeetingViewModel.obtain(activity);
        // the main stream the server names: Omar with the camera off, then on
        support.change(roomId, room -> {
            room.mainScreenUserId = "wb1002";
            room.mainScreenUid = "uid-wb1002";
            room.mainScreenCameraStatus = 0;
        });
        idleUntil(() -> view(R.id.meeting_fra_live_portrait_surface_avatar).getVisibility() == View.VISIBLE);
        support.change(roomId, room -> room.mainScreenCameraStatus = 1);
        idleUntil(() -> support.device().getView("uid-wb1002") != null
                && view(R.id.meeting_fra_live_portrait_surface_avatar).getVisibility() == View.GONE);

        ((View) view(R.id.meeting_fra_live_portrait_surface_vvc).getParent()).performClick();
        idleUntil(() -> !vm.isControlShow() && view(R.id.meeting_fra_live_portrait_control_ly_bottom).getTranslationY() > 0);
    }

    /** The host takes this member off the mic; the member's next refresh of the lists sees it. */
    private void offMic(MeetingActivity activity) {
        // Only the server record changes here. The screen learns of it when refreshAll pulls the
        // lists again, which is why the call follows.
        support.change(roomId, room -> {
            MeetingEndpoints.Member me = room.member(MeetingTestSupport.ME);
            me.conMikeStatus = 0;
            me.cameraStatus = 0;
            me.mikeStatus = 0;
        });
        MeetingViewModel.obtain(activity).getUserListPresenter().refreshAll();
        // Waits for the guest controls to take the place of the connected ones.
        idleUntil(() -> view(R.id.meeting_fra_live_portrait_control_guest).getVisibility() == View.VISIBLE
                && view(R.id.meeting_fra_live_portrait_control_connected).getVisibility() == View.GONE);
    }

    @Test
    public void guestAppliesAndCancelsAndNonHostGetsTheDisconnectDialog() {
        MeetingActivity activity = live("wb1002");
        offMic(activity);
        MeetingBottomFunctionView apply = view(R.id.meeting_fra_live_portrait_control_mcf_guest_apply);
        // The first tap sets applyMike on the server and relabels the button "Cancel apply". The
        // second tap clears both.
        apply.getLyAction().performClick();
        idleUntil(() -> support.member(roomId, MeetingTestSupport.ME).applyMike);
        idleUntil(() -> texts(apply).contains("Cancel apply"));
        apply.getLyAction().performClick();
        idleUntil(() -> !support.member(roomId, MeetingTestSupport.ME).applyMike && texts(apply).contains("Apply to speak"));

        MeetingBottomFunctionView target = view(R.id.meeting_fra_live_portrait_control_mcf_target);
        assertTrue(texts(target).contains("Disconnect"));
        target.performClick();
        // The target button posts dialog index 10 to the view model's events, and the test checks
        // only that posted index.
        assertEquals(Integer.valueOf(10), MeetingViewModel.obtain(activity).getEvents().getDialogIndex().getValue());
    }

    @Test
    public void connectedHostTogglesCameraAndOpensTheAttendees() {
        // The current user is the host and on the mic, so the connected controls appear.
        MeetingActivity activity = join(2, room -> {
            room.hostUserId = MeetingTestSupport.ME;
            onMic(room, MeetingTestSupport.ME);
        });
        idleUntil(() -> view(R.id.meeting_fra_live_portrait_control_connected).getVisibility() == View.VISIBLE);
        MeetingBottomFunctionView camera = view(R.id.meeting_fra_live_portrait_control_mcf_camera);
        MeetingViewModel vm = MeetingViewModel.obtain(activity);
        // The state is read before the click, so the check holds whichever way the camera starts.
        // The icon's activated state must flip along with the camera.
        boolean on = vm.getMediaController().isCameraOn();
        camera.getClickView().performClick();
        idleUntil(() -> vm.getMediaController().isCameraOn() != on
                && camera.findViewById(R.id.meeting_function_icon).isActivated() != on);

        MeetingBottomFunctionView target = view(R.id.meeting_fra_live_portrait_control_mcf_target);
        assertTrue(texts(target).contains("Attendees"));
        target.performClick();
        // Either the literal tag or the fragment's TAG constant counts as shown.
        idleUntil(() -> shown("MeetingAttendeeDialogFragment") != null || shown(com.zennoria.meeting.app.ui.attendee.MeetingAttendeeDialogFragment.TAG) != null);
    }

    @Test
    public void commentsPostLikeAndShowJoinsHostBadgeNamesAndMute() {
        MeetingActivity activity = live("wb1002");
        RecyclerView list = view(R.id.meeting_fra_live_portrait_control_rv_comment);
        idleUntil(() -> texts(list).contains("Welcome to the live meeting"));

        EditText input = view(R.id.meeting_fra_live_portrait_input_et);
        input.setText("hello all");
        view(R.id.meeting_fra_live_portrait_input_send).performClick();
        // A posted message appears as the current user's display name followed by the text.
        idleUntil(() -> texts(list).contains("Lena Hart hello all"));
        // The server keeps each comment as a JSON object, and the message text is under "msg".
        JsonObject posted = support.room(roomId).comments.get(0);
        assertEquals("hello all", posted.get("msg").getAsString());
        view(R.id.meeting_fra_live_portrait_input_like).performClick();
        // A like adds a second comment record on the server and a "liked the meeting" row on
        // screen.
        idleUntil(() -> support.room(roomId).comments.size() == 2 && texts(list).contains("Lena Hart liked the meeting 0"));

        // deliver replays an engine callback by name and arguments. A user joining shows up as a
        // "joined" row with that member's name.
        support.device().deliver(roomId, "onUserJoined", roomId, "wb1003", "uid-wb1003");
        idleUntil(() -> texts(list).contains("Mei Tanaka joined"));
        support.device().deliver(roomId, "onMessageReceived", roomId,
                new CommentCtoModel(0, "welcome", "m-host", "wb1002", "", roomId, null));
        idleUntil(() -> texts(list).contains("0 Omar Reyes welcome"));

        // the host's name opens the user's actions
        TextView hostRow = null;
        // Scans the visible rows and keeps the last one that matches. If none matches, hostRow
        // stays null and the next line throws.
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView row = list.getChildAt(i).findViewById(R.id.meeting_item_comment_tv);
            if (row.getText().toString().startsWith("0 Omar")) hostRow = row;
        }
        Spanned text = (Spanned) hostRow.getText();
        // The first clickable span in the host's row is the name, and clicking it opens the user's
        // actions dialog.
        text.getSpans(0, text.length(), ClickableSpan.class)[0].onClick(hostRow);
        idleUntil(() -> shown("AttendeeActionDialogFragment") != null);

        // Mute state 2 turns the guest pill into a plain, non-clickable "You are muted" label.
        MeetingViewModel.obtain(activity).getEvents().getCommentMuteState().setValue(2);
        View pill = view(R.id.meeting_fra_live_portrait_control_guest_cl);
        idleUntil(() -> texts(pill).equals(Arrays.asList("You are muted")) && !pill.isClickable());

        // restored by the system, the user's actions are for the same user
        Fragment again = restored(shown("AttendeeActionDialogFragment"));
        ((AttendeeActionDialogFragment) again).show(activity.getSupportFragmentManager(), "restored");
        // The copy is shown under a new tag so it does not clash with the original. Its name row
        // must still show the host chosen from the span.
        idleUntil(() -> again.getView() != null);
        TextView name = again.getView().findViewById(R.id.meeting_dialog_action_attendee_name);
        assertEquals("Omar Reyes", name.getText().toString());
    }

    @Test
    public void moreSheetHostAndGuestFormsShareAndTheRelateResult() {
        // The current user is the host, so the sheet has the host's items: file share, share and
        // settings.
        MeetingActivity activity = live(MeetingTestSupport.ME);
        view(R.id.meeting_fra_live_portrait_control_mcf_more).performClick();
        idleUntil(() -> shown(MoreDialogFragment.Companion.getLogTag()) != null);
        assertEquals(Arrays.asList("Share file", "Share", "Settings"),
                texts(shown(MoreDialogFragment.Companion.getLogTag()).getView()));

        // share: the live share sheet; "group" asks the server for the group card
        dialogView(MoreDialogFragment.Companion.getLogTag(), R.id.meeting_dialog_more_bfv_1).performClick();
        idleUntil(() -> shown("LiveShareDialogFragment") != null);
        dialogView("LiveShareDialogFragment", R.id.meeting_dialog_live_share_group).performClick();
        MeetingViewModel vm = MeetingViewModel.obtain(activity);
        // A non-null shareGroup value marks that the group card request was answered.
        idleUntil(() -> vm.getEvents().getShareGroup().getValue() != null);

        // the relate result: who could not be linked
        PersonDetail mei = new PersonDetail();
        mei.name = "Mei Tanaka";
        List<PersonDetail> failed = new ArrayList<>();
        failed.add(mei);
        // The pair holds the number of people linked and the people who could not be linked.
        // Together they give the "2 people linked; these were not" line and the name below it.
        vm.getEvents().getMemberPage().setValue(Pair.create(2, failed));
        idleUntil(() -> shown("LinkGroupErrorDialogFragment") != null);
        View dialog = ((LinkGroupErrorDialogFragment) shown("LinkGroupErrorDialogFragment")).getDialog().getWindow().getDecorView();
        idleUntil(() -> texts(dialog).containsAll(Arrays.asList("Linked", "2 people linked; these were not", "Mei Tanaka")));

        // restored by the system, the result shows as it was
        LinkGroupErrorDialogFragment again = restored((LinkGroupErrorDialogFragment) shown("LinkGroupErrorDialogFragment"));
        again.show(activity.getSupportFragmentManager(), "restored");
        idleUntil(() -> again.getDialog() != null && texts(again.getDialog().getWindow().getDecorView())
                .containsAll(Arrays.asList("Linked", "2 people linked; these were not", "Mei Tanaka")));
    }

    @Test
    public void guestMoreSheetHasNoFileShareUntilConnected() {
        // A guest taken off the mic gets the guest sheet, which has Attendees and Share but no
        // file share.
        offMic(live("wb1002"));
        view(R.id.meeting_fra_live_portrait_control_mcf_guest_more).performClick();
        idleUntil(() -> shown(MoreDialogFragment.Companion.getLogTag()) != null);
        assertEquals(Arrays.asList("Attendees", "Share"), texts(shown(MoreDialogFragment.Companion.getLogTag()).getView()));
    }

    @Test
    public void liveSettingsRenamePrivacyAndCommentBan() {
        // The current user is host, and wb1003 is online and locked, so the comment-ban list
        // starts with one entry.
        MeetingActivity activity = join(2, room -> {
            room.hostUserId = MeetingTestSupport.ME;
            MeetingTestSupport.addOnline(room, "wb1003");
            room.member("wb1003").locked = true;
        });
        view(R.id.meeting_fra_live_portrait_control_mcf_more).performClick();
        idleUntil(() -> shown(MoreDialogFragment.Companion.getLogTag()) != null);
        // bfv_2 is "Settings" in the host's order.
        dialogView(MoreDialogFragment.Companion.getLogTag(), R.id.meeting_dialog_more_bfv_2).performClick();
        idleUntil(() -> shown("SettingDialogFragment") != null);
        // The current title is read from the server so the settings view and the editor can be
        // checked against it.
        String title = support.room(roomId).title;
        idleUntil(() -> texts(shown("SettingDialogFragment").getView()).contains(title));

        // rename
        dialogView("SettingDialogFragment", R.id.meeting_dialog_vs_setting_title).performClick();
        idleUntil(() -> shown("SetTitleDialogFragment") != null && shown("SetTitleDialogFragment").getView() != null);
        // the keyboard comes up 200 ms after the editor opens
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        EditText name = (EditText) dialogView("SetTitleDialogFragment", R.id.meeting_dialog_vs_title_et);
        assertEquals(title, name.getText().toString());
        name.setText("Town hall");
        // The right control confirms the rename. The wait needs both the new title on the server
        // and the editor dialog gone.
        dialogView("SetTitleDialogFragment", R.id.meeting_abs_dialog_control_right).performClick();
        idleUntil(() -> "Town hall".equals(support.room(roomId).title) && shown("SetTitleDialogFragment") == null);

        // privacy: link only, forwarding off
        dialogView("SettingDialogFragment", R.id.meeting_dialog_vs_setting_privacy).performClick();
        idleUntil(() -> shown("SetPrivacyDialogFragment") != null && shown("SetPrivacyDialogFragment").getView() != null);
        MeetingItemLayout lookLink = (MeetingItemLayout) dialogView("SetPrivacyDialogFragment", R.id.meeting_dialog_vs_privacy_look_link);
        // the settings loaded (open to all) before the change, as a user sees them
        View lookAll = dialogView("SetPrivacyDialogFragment", R.id.meeting_dialog_vs_privacy_look_all);
        // Waits for the loaded settings first, so the click below changes a known state. Choosing
        // link-only sets the server's privacy value to 3.
        idleUntil(() -> lookAll.findViewById(R.id.meeting_ly_item_selected).getVisibility() == View.VISIBLE);
        lookLink.performClick();
        idleUntil(() -> support.room(roomId).privacy == 3
                && lookLink.findViewById(R.id.meeting_ly_item_selected).getVisibility() == View.VISIBLE);
        dialogView("SetPrivacyDialogFragment", R.id.meeting_dialog_vs_privacy_forward).performClick();
        idleUntil(() -> support.room(roomId).forward == 0);
        // The privacy dialog is removed synchronously before the ban dialog is opened from the
        // settings.
        shown("SetPrivacyDialogFragment").getParentFragmentManager().beginTransaction()
                .remove(shown("SetPrivacyDialogFragment")).commitNow();

        // comment ban: the banned list, unban one, ban all
        dialogView("SettingDialogFragment", R.id.meeting_dialog_vs_setting_ban).performClick();
        idleUntil(() -> shown("SetBanPostDialogFragment") != null && shown("SetBanPostDialogFragment").getView() != null);
        RecyclerView banned = (RecyclerView) dialogView("SetBanPostDialogFragment", R.id.meeting_dialog_vs_ban_rv);
        // The single entry is wb1003, the member locked in the room setup.
        idleUntil(() -> banned.getAdapter().getItemCount() == 1 && texts(banned).contains("Unban")
                && texts(banned).contains("Mei Tanaka"));
        // Unbanning clears locked on the server and empties the list.
        banned.getChildAt(0).findViewById(R.id.meeting_item_banned_cancel).performClick();
        idleUntil(() -> !support.member(roomId, "wb1003").locked && banned.getAdapter().getItemCount() == 0);
        // The ban-all control sets muteAll on the room.
        dialogView("SetBanPostDialogFragment", R.id.meeting_dialog_vs_ban_mute).performClick();
        idleUntil(() -> support.room(roomId).muteAll);
        // None of the settings dialogs closed the meeting screen.
        assertFalse(activity.isFinishing());
    }

    @Test
    public void fileButtonShowsTheConvertingAndActionPopupsAndItsState() {
        MeetingActivity activity = live(MeetingTestSupport.ME);
        view(R.id.meeting_fra_live_portrait_control_mcf_more).performClick();
        idleUntil(() -> shown(MoreDialogFragment.Companion.getLogTag()) != null);
        // bfv_0 is the file button in the host's order. Its enabled state and spinner are checked
        // at the end.
        MeetingBottomFunctionView file = (MeetingBottomFunctionView) dialogView(MoreDialogFragment.Companion.getLogTag(),
                R.id.meeting_dialog_more_bfv_0);
        MeetingViewModel vm = MeetingViewModel.obtain(activity);

        // colIndex 1 opens the converting popup. ShadowApplication returns the latest popup window
        // shown.
        vm.getEvents().getColIndex().setValue(1);
        idleUntil(() -> shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() != null
                && shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().isShowing());
        PopupWindow converting = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(texts(converting.getContentView()).contains("Converting the file…"));
        converting.getContentView().findViewById(R.id.meeting_window_file_converting_cancel).performClick();
        // Cancel dismisses the popup at once, with no idling needed.
        assertFalse(converting.isShowing());

        vm.getEvents().getColIndex().setValue(2);
        // colIndex 2 opens a new popup, so the wait compares by identity with the converting one.
        idleUntil(() -> shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() != converting);
        PopupWindow actions = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertEquals(Arrays.asList("Share it", "Delete"), texts(actions.getContentView()));
        // it closes by itself after 3 s
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        assertFalse(actions.isShowing());

        // converted but not shareable: the button is off; the spinner turns with the angle
        vm.getEvents().getLastIndex().setValue(3);
        // lastIndex 3 disables the file button.
        idleUntil(() -> !file.isEnabled());
        vm.getEvents().getSpinAngle().setValue(90);
        View spinner = file.findViewById(R.id.meeting_function_spinner);
        // An angle shows the spinner rotated by that many degrees, and -1 hides it again.
        idleUntil(() -> spinner.getVisibility() == View.VISIBLE && spinner.getRotation() == 90f);
        vm.getEvents().getSpinAngle().setValue(-1);
        idleUntil(() -> spinner.getVisibility() == View.GONE);
    }
}
