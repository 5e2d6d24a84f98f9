/*
 * Robolectric tests for the meeting views as MeetingActivity hosts them. Each test joins a meeting
 * shaped by a room lambda. It then drives the views through server changes plus engine callbacks
 * delivered by the device control, or by setting MeetingEvents values directly. idleUntil waits
 * for rendered texts, visibility, spans or fragments. Covered are audio grid order, raised hands
 * and levels, video header spans, the guest invite mark, file paging and following, screen share
 * stats, a host stopping another member's share, and restoring the main fragment from parcelled
 * arguments.
 */
package com.zennoria.meeting.app;

import static com.hszy.yzj.TestUtil.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.gson.Gson;
import com.kingdee.eas.eclite.model.PersonDetail;
import com.zennoria.meeting.app.helper.MeetingManager;
import com.zennoria.meeting.app.helper.MeetingUserManager;
import com.zennoria.meeting.app.request.MeetingUserStatusModel;
import com.zennoria.meeting.app.request.ShareFileModel;
import com.zennoria.meeting.app.request.ShareScreenModel;
import com.zennoria.meeting.app.ui.MeetingActivity;
import com.zennoria.meeting.app.ui.MeetingViewModel;
import com.zennoria.meeting.app.ui.MeetingEvents;
import com.zennoria.meeting.app.ui.apply.ApplyDialogFragment;
import com.zennoria.meeting.app.ui.info.ShareItem;
import com.zennoria.meeting.app.ui.main.audio.data.AudioDataItem;
import com.zennoria.meeting.app.ui.main.audio.data.ConMikeAudioItem;
import com.zennoria.meeting.app.ui.main.audio.data.GuestAudioItem;
import com.zennoria.meeting.app.ui.main.audio.data.HandUpAudioItem;
import com.zennoria.meeting.app.ui.widget.RectProgressView;
import com.zennoria.meeting.sdk.basis.MemberInfo;
import com.zennoria.meeting.sdk.basis.VolumeInfo;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

import server.MeetingEndpoints;

/**
 * The meeting views (audio grid, video tiles, file and screen share) as MeetingActivity hosts them,
 * fed through the event holder the meeting helpers write.
 */
@RunWith(RobolectricTestRunner.class)
public class MeetingViewsTest extends MeetingScreenTest {

    @Test
    public void audioGridShowsTheGroupsAndLevelsAndTheHostOpensARaisedHand() {
        // Type 3 with the user as host and mode 1, one member on mic and two more members online.
        MeetingActivity activity = join(3, room -> {
            room.hostUserId = MeetingTestSupport.ME;
            room.mode = 1;
            onMic(room, "wb1002");
            MeetingTestSupport.addOnline(room, "wb1003");
            MeetingTestSupport.addOnline(room, "wb1004");
        });
        RecyclerView grid = activity.findViewById(R.id.meeting_fra_portrait_normal_rv);
        // The grid has its first state once the member names show in its laid-out texts.
        idleUntil(() -> texts(grid).contains("Mei Tanaka"));
        // Mei raises a hand: the server records it (a state poll then agrees) and the engine signals it
        support.change(roomId, room -> room.member("wb1003").applyMike = true);
        support.device().deliver(roomId, "onUserMikeOn", "uid-wb1003", "wb1003", "Mei Tanaka");
        // on mic, then the divider, the raised hand and the guest
        idleUntil(() -> {
            List<String> texts = texts(grid);
            int omar = texts.indexOf("Omar Reyes");
            int audience = texts.indexOf("Audience");
            return omar >= 0 && omar < audience && audience < texts.indexOf("Mei Tanaka")
                    && texts.indexOf("Mei Tanaka") < texts.indexOf("Jonas Berg");
        });
        // The row is found by name and its hand icon must be visible.
        idleUntil(() -> rowWith(grid, "Mei Tanaka").findViewById(R.id.meeting_item_audio_hand).getVisibility() == View.VISIBLE);

        // the level of the member on mic, from the engine's volumes keyed by uid
        support.device().deliver(null, "onVolumeChanged", (Object) new VolumeInfo[]{new VolumeInfo("uid-wb1002", 60)});
        idleUntil(() -> {
            // The level view shows only once visible with exactly the delivered progress.
            RectProgressView level = rowWith(grid, "Omar Reyes").findViewById(R.id.meeting_item_audio_volume);
            return level.getVisibility() == View.VISIBLE && level.getProgress() == 60;
        });

        // the host taps the raised hand: the apply dialog for that member
        rowWith(grid, "Mei Tanaka").performClick();
        // Clicking the raised hand's row as host must add the dialog under its tag.
        idleUntil(() -> activity.getSupportFragmentManager().findFragmentByTag(ApplyDialogFragment.TAG) != null);
    }

    @Test
    public void raisedHandsKeepTheirNamesWhenTheHandUpListIsRefreshed() {
        // Mei's hand is already up when the host joins
        MeetingActivity activity = join(3, room -> {
            // Host and mode 1 as above, but no one on mic; wb1003's hand is set before the join,
            // so the first state shows it.
            room.hostUserId = MeetingTestSupport.ME;
            room.mode = 1;
            MeetingTestSupport.addOnline(room, "wb1003");
            MeetingTestSupport.addOnline(room, "wb1004");
            room.member("wb1003").applyMike = true;
        });
        RecyclerView grid = activity.findViewById(R.id.meeting_fra_portrait_normal_rv);
        // Both conditions are waited for together, so the later refresh starts from a drawn grid.
        idleUntil(() -> handUp(grid, "Mei Tanaka") && texts(grid).contains("Jonas Berg"));
        // Jonas raises his; the engine's target-user update reloads the raised hands
        support.change(roomId, room -> room.member("wb1004").applyMike = true);
        support.device().deliver(roomId, "onUserUpdated", "uid-wb1004", "hand", "1");
        // The first raised hand must still show after the reload, alongside the new one.
        idleUntil(() -> handUp(grid, "Mei Tanaka") && handUp(grid, "Jonas Berg"));

        rowWith(grid, "Jonas Berg").performClick();
        idleUntil(() -> activity.getSupportFragmentManager().findFragmentByTag(ApplyDialogFragment.TAG) != null);
        // The text is read from the dialog's own view once the dialog is found by tag.
        TextView text = activity.getSupportFragmentManager().findFragmentByTag(ApplyDialogFragment.TAG).getView()
                .findViewById(R.id.meeting_dialog_apply_text);
        assertEquals("Jonas Berg asks to speak", text.getText().toString());
    }

    /** The member's tile shows the name and the raised hand. */
    private static boolean handUp(RecyclerView grid, String name) {
        // False when the name has no laid-out row, so callers can poll before the grid is drawn.
        View row = rowWith(grid, name);
        return row != null && row.findViewById(R.id.meeting_item_audio_hand).getVisibility() == View.VISIBLE;
    }

    @Test
    public void videoHeaderSpansFollowTheOnMicCountAndGuestsShowInviting() {
        // Type 1 with one member on mic; the loop below adds more.
        MeetingActivity activity = join(1, room -> MeetingViewsTest.onMic(room, "wb1002"));
        MeetingViewModel vm = MeetingViewModel.obtain(activity);
        RecyclerView header = activity.findViewById(R.id.meeting_app_main_header_rv);
        // 1 tile fills the width, up to 4 take 2 columns, more take 3
        String[] others = {"wb1003", "wb1004", "wb2001", "wb2002"};
        // Pass 0 checks the starting count; each later pass puts one more member on mic. Expected
        // spans: a count of 1 gives 1, 2 to 4 give 2, 5 or more give 3, e.g. 3 tiles give 2
        // columns.
        for (int i = 0; i <= others.length; i++) {
            if (i > 0) {
                String userId = others[i - 1];
                support.change(roomId, room -> onMic(room, userId));
                // The header only reloads after refreshAll, since the server change alone is not
                // pushed.
                vm.getUserListPresenter().refreshAll();
            }
            // Waits until the adapter shows exactly the members the server has online with
            // conMikeStatus 1.
            idleUntil(() -> header.getAdapter().getItemCount() == support.room(roomId).members.stream()
                    .filter(m -> m.online && m.conMikeStatus == 1).count());
            int count = header.getAdapter().getItemCount();
            assertEquals(count == 1 ? 1 : count <= 4 ? 2 : 3, ((GridLayoutManager) header.getLayoutManager()).getSpanCount());
        }
        assertTrue(texts(header).contains("Omar Reyes"));

        // per-tile level and, with debug on, the engine's stats
        Map<String, Integer> volumes = new HashMap<>();
        volumes.put("uid-wb1002", 40);
        // Set directly on the events holder, bypassing the engine; the key must be the tile's uid.
        events().getVolumeMap().setValue(volumes);
        RectProgressView level = rowWith(header, "Omar Reyes").findViewById(R.id.meeting_item_linked_mike_volume);
        idleUntil(() -> level.getVisibility() == View.VISIBLE && level.getProgress() == 40);
        // Debug is switched on before the stats arrive, so the stats text has a place to show.
        events().getDebugEnabled().setValue(true);
        Map<String, MemberInfo> stats = new HashMap<>();
        stats.put("uid-wb1002", new MemberInfo("720p 30fps"));
        events().getPersonMap().setValue(stats);
        idleUntil(() -> texts(header).contains("720p 30fps"));

        // a guest being invited shows the loading mark in the guest grid
        vm.getUserManager().inviteUser(user("wb9001", "Ivan Petrov", false));
        RecyclerView guests = activity.findViewById(R.id.meeting_fra_portrait_normal_rv);
        idleUntil(() -> rowWith(guests, "Ivan Petrov") != null);
        // The loading mark must be visible on the invited user's row.
        assertEquals(View.VISIBLE, rowWith(guests, "Ivan Petrov").findViewById(R.id.meeting_item_main_guest_loading).getVisibility());
    }



    @Test
    public void sharerPagesThroughTheFileAndAViewerFollowsThePage() {
        // An unchanged room: the file share below is fed only through the events holder.
        MeetingActivity activity = join(1, room -> { });
        events().getSharerName().setValue("Lena Hart");
        // The file is shared by the user, 3 pages, so the sharer's preview strip is expected.
        events().getInfoItem().setValue(new ShareItem(true, file(MeetingTestSupport.ME, 3)));
        idleUntil(() -> activity.findViewById(R.id.meeting_file_preview_rv) != null);
        TextView counter = activity.findViewById(R.id.meeting_file_preview_index);
        // The first page shows as 1/3, a one-based index over the page count.
        assertEquals("1/3", counter.getText().toString());
        TextView title = activity.findViewById(R.id.meeting_share_control_title);
        idleUntil(() -> "Lena Hart is sharing a file".contentEquals(title.getText()));
        RecyclerView strip = activity.findViewById(R.id.meeting_file_preview_rv);
        assertEquals(3, strip.getAdapter().getItemCount());

        // a thumbnail tap turns the page; the counter follows
        texts(strip);
        // The third thumbnail is index 2, so the pager moves to item 2 and the counter reads 3/3.
        strip.getChildAt(2).performClick();
        ViewPager pager = activity.findViewById(R.id.meeting_fra_share_file_vp);
        idleUntil(() -> pager.getCurrentItem() == 2 && "3/3".contentEquals(counter.getText()));

        // a viewer's pager follows the sharer's page
        events().getInfoItem().setValue(new ShareItem(true, file("wb1002", 4)));
        idleUntil(() -> activity.findViewById(R.id.meeting_file_index_tv) != null);
        TextView index = activity.findViewById(R.id.meeting_file_index_tv);
        // Row index 3 is the fourth page: "4/4" and pager item 3.
        events().getRowIndex().setValue(3);
        idleUntil(() -> "4/4".contentEquals(index.getText())
                && ((ViewPager) activity.findViewById(R.id.meeting_fra_share_file_vp)).getCurrentItem() == 3);

        // restored by the system, the share view has its file again
        screen.get().getSupportFragmentManager().beginTransaction()
                .replace(R.id.meeting_act_main_fra, restored(main()), "MAIN_FRAGMENT_TAG").commitNow();
        // Only the "/4" total is checked, showing the restored view has the file again.
        idleUntil(() -> ((TextView) main().getView().findViewById(R.id.meeting_file_index_tv)).getText().toString().endsWith("/4"));
    }

    @Test
    public void screenShareShowsTheSharersTitleTheStatsAndStops() {
        MeetingActivity activity = join(1, room -> { });
        // A screen share for uid-wb1002, fed straight to the events holder.
        events().getInfoItem().setValue(new ShareItem(true, ShareScreenModel.newInstance("uid-wb1002")));
        idleUntil(() -> activity.findViewById(R.id.meeting_fra_share_screen_vvc) != null);
        events().getSharerName().setValue("Omar Reyes");
        TextView title = activity.findViewById(R.id.meeting_share_control_title);
        // The title waits for the sharer's name, which was set after the share item.
        idleUntil(() -> "Omar Reyes is sharing the screen".contentEquals(title.getText()));
        // the sharer's stream is drawn in the container
        assertNotNull(support.device().getView("uid-wb1002"));

        TextView debug = activity.findViewById(R.id.meeting_fra_share_screen_debug);
        // Debug is switched on first, then stats keyed by the sharer's uid are expected in the
        // debug text.
        events().getDebugEnabled().setValue(true);
        Map<String, MemberInfo> stats = new HashMap<>();
        stats.put("uid-wb1002", new MemberInfo("1080p 15fps"));
        events().getPersonMap().setValue(stats);
        idleUntil(() -> debug.getVisibility() == View.VISIBLE && "1080p 15fps".contentEquals(debug.getText()));

        // restored by the system, the share view draws the sharer's stream again
        screen.get().getSupportFragmentManager().beginTransaction()
                .replace(R.id.meeting_act_main_fra, restored(main()), "MAIN_FRAGMENT_TAG").commitNow();
        idleUntil(() -> main().getView().findViewById(R.id.meeting_fra_share_screen_vvc) != null);
        // The device control must hold a view for the sharer's uid again after the restore.
        assertNotNull(support.device().getView("uid-wb1002"));
    }

    @Test
    public void hostStopsAMembersFileShareAfterTheConfirm() {
        MeetingActivity activity = join(1, room -> {
            // The user is host while member wb1002 shares file f9 with 3 pages; fileBizId and
            // shareFileUserId point at it.
            room.hostUserId = MeetingTestSupport.ME;
            MeetingTestSupport.addOnline(room, "wb1002");
            MeetingEndpoints.FileItem file = new MeetingEndpoints.FileItem();
            file.id = "f9";
            file.userId = "wb1002";
            file.fileName = "plan.pdf";
            file.status = 1;
            file.pages = 3;
            room.files.add(file);
            room.fileBizId = "f9";
            room.shareFileUserId = "wb1002";
        });
        // The viewer's index view shows because the sharer is another member.
        idleUntil(() -> activity.findViewById(R.id.meeting_file_index_tv) != null);
        TextView title = activity.findViewById(R.id.meeting_share_control_title);
        idleUntil(() -> "Omar Reyes is sharing a file".contentEquals(title.getText()));
        View stop = activity.findViewById(R.id.meeting_share_control_stop);
        // As host, the user sees the stop control although the file belongs to another member.
        assertEquals(View.VISIBLE, stop.getVisibility());
        stop.performClick();
        idleUntil(() -> activity.getSupportFragmentManager().findFragmentByTag("MeetingDialogFragment") != null);
        // The dialog's right button is the confirm that carries out the stop.
        activity.getSupportFragmentManager().findFragmentByTag("MeetingDialogFragment").getView()
                .findViewById(R.id.platform_dialog_meeting_right).performClick();
        // After the confirm, the server's fileBizId is cleared and the main fragment becomes the
        // normal video view.
        idleUntil(() -> support.room(roomId).fileBizId == null
                && main() instanceof com.zennoria.meeting.app.ui.main.video.VideoNormalFragment);
    }
}
