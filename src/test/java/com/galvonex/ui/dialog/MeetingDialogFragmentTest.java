/*
 * Tests MeetingDialogFragment as built through its Builder and shown in a bare FragmentActivity.
 * The show helper commits the fragment under MeetingDialogFragment.TAG, idles the main looper,
 * then returns the fragment's Dialog so its views can be read and clicked. stillShown idles again
 * before looking up the tag, so a dismissal counts only once its transaction has run. The
 * right-click listener records the fragment manager it sees, to show that it runs before the
 * dialog detaches.
 */
package com.galvonex.ui.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.hszy.yzj.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MeetingDialogFragmentTest {

    private FragmentActivity activity;
    /** The fragment manager the listener found on the dialog when it was answered. */
    private final List<FragmentManager> answered = new ArrayList<>();

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
    }

    private Dialog show(MeetingDialogFragment.Builder builder) {
        builder.create().show(activity.getSupportFragmentManager(), MeetingDialogFragment.TAG);
        // show commits asynchronously; without this idle the lookup below would find no fragment
        // and no dialog.
        shadowOf(Looper.getMainLooper()).idle();
        MeetingDialogFragment fragment = (MeetingDialogFragment)
                activity.getSupportFragmentManager().findFragmentByTag(MeetingDialogFragment.TAG);
        assertNotNull(fragment);
        return fragment.getDialog();
    }

    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    private MeetingDialogFragment.Builder confirmBuilder() {
        return new MeetingDialogFragment.Builder()
                .setTitle("Leave the meeting?")
                .setTip("The others stay in it.")
                .setRight("Leave")
                .setOnRightClickListener(new MeetingDialogFragment.Builder.OnRightClickListener() {
                    @Override
                    public void onClick(MeetingDialogFragment fragment) {
                        // getFragmentManager returns null once the fragment is detached, so a
                        // recorded null would mean the listener ran too late.
                        answered.add(fragment.getFragmentManager());
                    }
                });
    }

    /**
     * Idles first so a pending dismiss transaction has removed the fragment before the lookup.
     */
    private boolean stillShown() {
        shadowOf(Looper.getMainLooper()).idle();
        return activity.getSupportFragmentManager().findFragmentByTag(MeetingDialogFragment.TAG) != null;
    }

    @Test
    public void showsTitleTipAndTwoButtons_rightAnswersWhileAttachedThenCloses() {
        Dialog dialog = show(confirmBuilder());
        assertTrue(dialog.isShowing());
        assertEquals("Leave the meeting?", text(dialog, R.id.platform_dialog_meeting_title));
        assertEquals("The others stay in it.", text(dialog, R.id.platform_dialog_meeting_tip));
        assertEquals("Leave", text(dialog, R.id.platform_dialog_meeting_right));
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.platform_dialog_meeting_left).getVisibility());

        // One click runs the listener exactly once and then closes the dialog.
        dialog.findViewById(R.id.platform_dialog_meeting_right).performClick();
        assertEquals(1, answered.size());
        assertNotNull("the listener runs before the dialog detaches", answered.get(0));
        assertFalse(stillShown());
    }

    @Test
    public void leftButtonClosesWithoutAnswering() {
        Dialog dialog = show(confirmBuilder());
        dialog.findViewById(R.id.platform_dialog_meeting_left).performClick();
        assertTrue(answered.isEmpty());
        assertFalse(stillShown());
    }

    @Test
    public void singleShowsOneButtonAndNoTip_disableBackKeepsItOpen() {
        // In SINGLE mode with no tip set, the tip and left button are hidden and the right button
        // defaults to "OK". The title comes from a string resource.
        Dialog dialog = show(new MeetingDialogFragment.Builder()
                .setTitle(R.string.platform_colleague_title)
                .setProcessType(MeetingDialogFragment.ProcessType.SINGLE)
                .setDisableBack(true));
        assertEquals("Colleagues", text(dialog, R.id.platform_dialog_meeting_title));
        assertEquals(View.GONE, dialog.findViewById(R.id.platform_dialog_meeting_tip).getVisibility());
        assertEquals(View.GONE, dialog.findViewById(R.id.platform_dialog_meeting_left).getVisibility());
        assertEquals("OK", text(dialog, R.id.platform_dialog_meeting_right));

        // With back disabled the dialog stays up, yet the right button still closes it.
        dialog.onBackPressed();
        assertTrue(stillShown());
        dialog.findViewById(R.id.platform_dialog_meeting_right).performClick();
        assertFalse(stillShown());
    }
}
