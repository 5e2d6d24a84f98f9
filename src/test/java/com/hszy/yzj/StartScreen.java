/*
 * Starts one named screen for inspection and captures what it shows. The screen property picks a
 * start path from SCREENS; the test then signs in, runs that path on the application context and
 * builds the activity it launched. After letting posted work settle, it prints the visible texts
 * of the activity and of any showing dialogs, then writes a PNG. A start path only has to start an
 * activity, because the intent is read back from the shadow application afterwards. A path that
 * starts nothing ends in an IllegalStateException. SCREENS is a TreeMap, so the unknown-name error
 * lists the names sorted.
 */
package com.hszy.yzj;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.galvonex.account.login.activity.ModifyPwdActivity;
import com.galvonex.account.login.activity.SetNameAndPhotoActivity;
import com.galvonex.contact.contactTab.ui.ContactV10Activity;
import com.galvonex.portal.PortalFragment;
import com.galvonex.web.ui.WebLauncher;
import com.galvonex.search.SearchActivity;
import com.kdweibo.android.util.UrlUtils;
import com.zennoria.meeting.app.MeetingStarter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.function.Consumer;

/**
 * The README's start command: runs one screen under Robolectric through its own start path, prints
 * the texts it shows and saves target/screenshots/&lt;name&gt;.png.
 * <pre>mvn -B -ntp test -Dtest=StartScreen -Dsurefire.failIfNoSpecifiedTests=false -Dscreen=contact</pre>
 * Not a test (Surefire's default includes skip the name): each part adds its screens to {@link #SCREENS}.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartScreen {

    /** Screen name -> its start path, run on the application context (e.g. startActivity with its intent). */
    static final Map<String, Consumer<Context>> SCREENS = new TreeMap<>();

    static {
        // These screens are started from the application context, which is not an activity, hence
        // FLAG_ACTIVITY_NEW_TASK.
        SCREENS.put("contact", ctx -> ctx.startActivity(new Intent(ctx, ContactV10Activity.class)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)));
        SCREENS.put("modify-pwd", ctx -> ctx.startActivity(new Intent(ctx, ModifyPwdActivity.class)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)));
        SCREENS.put("set-name-photo", ctx -> ctx.startActivity(new Intent(ctx, SetNameAndPhotoActivity.class)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)));
        SCREENS.put("search", ctx -> ctx.startActivity(new Intent(ctx, SearchActivity.class)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)));
        // Goes through WebLauncher so the web screen gets its params as it would in the app, with
        // UrlUtils making the path absolute.
        SCREENS.put("web", ctx -> WebLauncher.openUrl(ctx, UrlUtils.getFullUrl("/lightapp/10826/index.html")));
        SCREENS.put("lightapp", ctx -> WebLauncher.openAppWithName(ctx, "10826", "Service centre"));
        // The meeting screen needs granted permissions and a host activity, so it has its own
        // method.
        SCREENS.put("meeting", StartScreen::meeting);
        SCREENS.put("workbench", ctx -> ctx.startActivity(new Intent(ctx, Workbench.class)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)));
    }

    /** Hosts the workbench's common apps (PortalFragment), as the app's home screen would. */
    public static class Workbench extends FragmentActivity {
        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // commitNow adds the fragment at once, so it is in place before the activity's setup
            // finishes.
            getSupportFragmentManager().beginTransaction().add(android.R.id.content, new PortalFragment()).commitNow();
        }
    }

    /** A video meeting created through MeetingStarter from a host screen, with its devices granted. */
    private static void meeting(Context ctx) {
        // Grants audio and camera so MeetingStarter does not stop at a permission request.
        shadowOf((Application) ctx).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA);
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        MeetingStarter.create(host, 1, "Weekly sync", new ArrayList<>());
        // peek leaves the intent queued, so start() can still take it once the meeting screen has
        // been started.
        TestUtil.idleUntil(() -> shadowOf((Application) ctx).peekNextStartedActivity() != null);
    }

    @Test
    public void start() throws Exception {
        // Without -Dscreen, the contact screen is shown.
        String name = System.getProperty("screen", "contact");
        Consumer<Context> startPath = SCREENS.get(name);
        if (startPath == null) {
            throw new IllegalArgumentException("unknown screen '" + name + "'; known: " + SCREENS.keySet());
        }
        // Sign-in comes before the start path, so Me, the stored token and the server are in place
        // before the screen starts.
        TestUtil.signIn();

        Application app = RuntimeEnvironment.getApplication();
        startPath.accept(app);
        Intent intent = shadowOf(app).getNextStartedActivity();
        if (intent == null || intent.getComponent() == null) {
            throw new IllegalStateException("screen '" + name + "' started no activity");
        }
        // Builds whatever activity class the intent names and passes the intent along, so the
        // screen sees its extras.
        Class<? extends Activity> activityClass =
                Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(activityClass, intent).setup().get();
        // Work the screen posted (loads answered by the server stand-in) gets a moment to land.
        long until = System.currentTimeMillis() + 1500;
        while (System.currentTimeMillis() < until) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }

        View root = activity.getWindow().getDecorView();
        System.out.println("== screen '" + name + "': " + activityClass.getName());
        printTexts(root);
        // Every dialog shown so far is listed, but only those still showing with a window are
        // printed.
        List<Dialog> dialogs = ShadowDialog.getShownDialogs();
        for (Dialog dialog : dialogs) {
            if (dialog.isShowing() && dialog.getWindow() != null) {
                System.out.println("== dialog " + dialog.getClass().getName());
                printTexts(dialog.getWindow().getDecorView());
            }
        }
        System.out.println("== saved " + screenshot(name, root, dialogs));
    }

    /**
     * Walks the tree depth first. A view that is not VISIBLE is skipped together with its whole
     * subtree, and only non-blank TextView text is printed.
     */
    private static void printTexts(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            if (text != null && text.toString().trim().length() > 0) {
                System.out.println("  " + text);
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                printTexts(group.getChildAt(i));
            }
        }
    }

    /** Draws the activity, then each dialog over a scrim (Robolectric has no compositor), to a PNG. */
    private static File screenshot(String name, View root, List<Dialog> dialogs) throws IOException {
        // 720x1280 px matches the configured 360x640 dp screen at xhdpi's factor of 2.
        int width = 720;
        int height = 1280;
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.WHITE);
        // Measures and lays out the decor at exactly that size before drawing, so it is drawn at
        // the screenshot size rather than left unmeasured.
        root.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, width, height);
        root.draw(canvas);
        for (Dialog dialog : dialogs) {
            if (!dialog.isShowing() || dialog.getWindow() == null) {
                continue;
            }
            View decor = dialog.getWindow().getDecorView();
            // Each dialog first darkens everything drawn so far with black at alpha 0x99, about
            // 60%.
            canvas.drawColor(0x99000000);
            // A dialog that has no width yet takes the full width, and its height may grow at most
            // to the screen's.
            int w = decor.getWidth() > 0 ? decor.getWidth() : width;
            decor.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.AT_MOST));
            decor.layout(0, 0, decor.getMeasuredWidth(), decor.getMeasuredHeight());
            int save = canvas.save();
            // Centres the dialog: a 600x400 decor is moved by (60, 440).
            canvas.translate((width - decor.getMeasuredWidth()) / 2f, (height - decor.getMeasuredHeight()) / 2f);
            decor.draw(canvas);
            canvas.restoreToCount(save);
        }
        // A relative path, so it lands under the working directory the build runs in.
        File dir = new File("target/screenshots");
        dir.mkdirs();
        File file = new File(dir, name + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file.getAbsoluteFile();
    }
}
