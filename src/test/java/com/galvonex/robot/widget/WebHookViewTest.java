/*
 * Shows a webhook address in a WebHookView, then taps its copy button. The test checks the text
 * view, the clipboard's first item and the toast text.
 */
package com.galvonex.robot.widget;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.widget.TextView;

import com.hszy.yzj.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class WebHookViewTest {

    @Test
    public void showsTheWebhookAndCopiesItWithAToast() {
        // A plain activity is enough to host the view and provide the clipboard service.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        WebHookView view = new WebHookView(activity);
        activity.setContentView(view);
        // The same string is expected in the title view and on the clipboard, so the copy takes
        // whatever was set here.
        view.setWebHook("http://127.0.0.1/robot/send?key=k42");

        assertEquals("http://127.0.0.1/robot/send?key=k42",
                ((TextView) view.findViewById(R.id.act_group_robot_done_wh)).getText().toString());
        view.findViewById(R.id.act_group_robot_done_copy).performClick();
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("http://127.0.0.1/robot/send?key=k42", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("Webhook address copied", ShadowToast.getTextOfLatestToast());
    }
}
