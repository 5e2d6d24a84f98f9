/*
 * Base for the Robolectric meeting-screen tests. Each test gets a fresh MeetingTestSupport in
 * setUp, and tearDown destroys the screen before the support ends the meeting and stops the
 * server. join grants the devices and creates a room through the app's start flow. It then ends
 * that session, edits the room on the server and joins it on a real MeetingActivity, so the
 * screen's first state already carries the edit. The static helpers build fixtures (users, on-mic
 * members, shared files) and read views by laying them out and collecting visible texts
 * depth-first.
 */
package com.zennoria.meeting.app;

import static com.hszy.yzj.TestUtil.idleUntil;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.os.Bundle;
import android.os.Parcel;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.kingdee.eas.eclite.model.PersonDetail;
import com.zennoria.meeting.app.helper.MeetingManager;
import com.zennoria.meeting.app.request.MeetingUserStatusModel;
import com.zennoria.meeting.app.request.ShareFileModel;
import com.zennoria.meeting.app.ui.MeetingActivity;
import com.zennoria.meeting.app.ui.MeetingViewModel;
import com.zennoria.meeting.app.ui.MeetingEvents;

import org.junit.After;
import org.junit.Before;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import server.MeetingEndpoints;

/**
 * Opens meetings on MeetingActivity against the stand-in server and engine, and reads its views.
 */
abstract class MeetingScreenTest {

    /**
     * Replaced for every test; it owns the server and the helper activities that tearDown
     * releases.
     */
    MeetingTestSupport support;
    /**
     * Null until open runs, which is why tearDown checks it; main() and events() read the current
     * screen through it.
     */
    ActivityController<MeetingActivity> screen;
    /**
     * Set only by join, and used with support.change and support.room to reach the same server
     * room.
     */
    String roomId;

    @Before
    public void setUp() {
        support = new MeetingTestSupport();
    }

    @After
    public void tearDown() {
        // The screen is paused, stopped and destroyed first, so its lifecycle callbacks run while
        // the meeting and server still exist.
        if (screen != null) screen.pause().stop().destroy();
        support.tearDown();
    }

    /** Creates (roomId null) or joins a meeting and opens the screen MeetingActivity.start asked for. */
    MeetingActivity open(int type, String roomId) {
        // Kept in the field so that tearDown can destroy it and later helpers can read the same
        // activity.
        screen = support.screen(type, roomId);
        return screen.get();
    }

    /** A meeting of the type, changed as given, joined on the meeting screen with its devices granted. */
    MeetingActivity join(int type, Consumer<MeetingEndpoints.Room> change) {
        // Granted before anything opens, so the screen opened below already finds audio and camera
        // allowed.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO,
                Manifest.permission.CAMERA);
        // Only the room id is kept from the created view model; the creating session itself is not
        // used further.
        roomId = support.create(type).getRoomId();
        // Ends the session that create left running, so that open below runs a fresh join of the
        // room.
        MeetingManager.getInstance().endAndDestroy();
        // The change is applied and saved under the server's state lock before the join, so the
        // first state the screen reads already includes it.
        support.change(roomId, change::accept);
        // awaitJoined takes the room id from MeetingManager, so it is only meaningful after open
        // has joined.
        support.awaitJoined(open(type, roomId));
        // The main fragment may be found before its view exists; tests look up views through it,
        // so this waits for the view.
        idleUntil(() -> main().getView() != null);
        return screen.get();
    }

    Fragment main() {
        // Looked up by tag on every call because the restore tests replace the fragment under the
        // same tag.
        return screen.get().getSupportFragmentManager().findFragmentByTag("MAIN_FRAGMENT_TAG");
    }

    MeetingEvents events() {
        // Tests set this holder's LiveData values to feed the views without going through the
        // server or engine.
        return MeetingViewModel.obtain(screen.get()).getEvents();
    }

    /** A new instance of the fragment with a parcelled copy of its arguments, as the system restores it. */
    @SuppressWarnings("unchecked")
    static <T extends Fragment> T restored(T fragment) {
        // Writes the arguments into a Parcel, rewinds to position 0 so readBundle starts at the
        // beginning, and reads them back with the fragment's class loader. The parcel is recycled
        // once the copy exists. requireContext means the given fragment must still be attached.
        Parcel parcel = Parcel.obtain();
        parcel.writeBundle(fragment.getArguments());
        parcel.setDataPosition(0);
        Bundle args = parcel.readBundle(fragment.getClass().getClassLoader());
        parcel.recycle();
        return (T) Fragment.instantiate(fragment.requireContext(), fragment.getClass().getName(), args);
    }

    static MeetingUserStatusModel user(String userId, String name, boolean mike) {
        PersonDetail detail = new PersonDetail();
        detail.wbUserId = userId;
        detail.name = name;
        // Both mic flags are 1 when mike is true and 0 otherwise; the uid is "uid-" plus the id,
        // matching the keys of the volume and stats maps, e.g. user("wb9001", name, false) gives
        // uid "uid-wb9001" with both flags 0.
        return MeetingUserStatusModel.generate(userId, detail, "uid-" + userId, 0, 0, mike ? 1 : 0, mike ? 1 : 0);
    }

    /** Lays the list out at phone size; the texts of its visible rows, in order. */
    static List<String> texts(View list) {
        // Exact 1080 by 1920 specs force a RecyclerView to bind and place the rows that fit, so
        // only those rows are read.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        List<String> texts = new ArrayList<>();
        collect(list, texts);
        return texts;
    }

    /**
     * Depth-first in child order; an invisible or gone view is skipped with its whole subtree, and
     * an empty TextView adds nothing, so blank labels never appear.
     */
    private static void collect(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }

    static View rowWith(RecyclerView list, String text) {
        // Called for its layout side effect, so the list's children exist before they are
        // searched.
        texts(list);
        for (int i = 0; i < list.getChildCount(); i++) {
            List<String> row = new ArrayList<>();
            collect(list.getChildAt(i), row);
            // Returns the first direct child whose own subtree has the exact text, or null when no
            // laid-out row has it.
            if (row.contains(text)) return list.getChildAt(i);
        }
        return null;
    }

    static void onMic(MeetingEndpoints.Room room, String userId) {
        // Sets the uid and both mic statuses to 1, the state the video header test counts as on
        // mic (online and conMikeStatus 1).
        MeetingTestSupport.addOnline(room, userId);
        MeetingEndpoints.Member member = room.member(userId);
        member.uid = "uid-" + userId;
        member.conMikeStatus = 1;
        member.mikeStatus = 1;
    }

    static ShareFileModel file(String sharer, int pages) {
        List<String> urls = new ArrayList<>();
        // Builds pages URLs numbered from 0 on a local port; e.g. pages 3 gives page0, page1 and
        // page2.
        for (int i = 0; i < pages; i++) urls.add("http://127.0.0.1:1/page" + i + ".png");
        // Gson fills the model from JSON: id "f1", status 1, shared true, the given sharer and the
        // URL list.
        return new Gson().fromJson("{\"id\":\"f1\",\"status\":1,\"shared\":true,\"shareUserId\":\"" + sharer
                + "\",\"urlList\":" + new Gson().toJson(urls) + "}", ShareFileModel.class);
    }
}
