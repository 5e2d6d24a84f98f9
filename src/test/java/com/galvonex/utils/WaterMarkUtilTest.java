/*
 * Tests WaterMarkUtil under Robolectric against a StubServer that each test starts. It covers
 * fetching the two watermark lines into TeamPrefs, the default lines used when the server has
 * none, the masked-name rule built from Me's name, phone and email, and the watermark drawables
 * attached to views and activities. setUp fills Me before every test because the fetched lines
 * depend on open_eid and on the contact fields. tearDown stops the server so each test starts
 * fresh. Fetches finish on another thread, so tests pump the main looper until the result lands.
 */
package com.galvonex.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.galvonex.ui.view.WatermarkDrawable;
import com.google.gson.JsonObject;
import com.hszy.yzj.TestUtil;
import com.kdweibo.android.data.prefs.TeamPrefs;
import com.kingdee.eas.eclite.model.Me;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import server.StubServer;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WaterMarkUtilTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private StubServer server;

    @Before
    public void setUp() {
        server = StubServer.start();
        Me me = Me.get();
        me.open_eid = "e100";
        me.name = "Lena Hart";
        me.defaultPhone = "13800000001";
        me.email = "lena.hart@corp.example";
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Starts a fetch, then sleeps 10 ms and idles the main looper 40 times, about 400 ms in all.
     * This gives the result posted back from the worker time to reach TeamPrefs. Unlike idleUntil,
     * it also works when the fetch is expected to change nothing.
     */
    private void fetchAndWait() throws InterruptedException {
        WaterMarkUtil.fetchWatermarkInfo();
        for (int i = 0; i < 40; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void fetchesTheServerLinesOnceADay() throws Exception {
        fetchAndWait();
        assertEquals("Northwind internal|Lena0001", TeamPrefs.getFirstWatermark() + "|" + TeamPrefs.getSecondWatermark());

        JsonObject mark = server.state().find("watermarks", "eid", "e100");
        mark.addProperty("firstWatermark", "Northwind confidential");
        // A second fetch within a day is skipped, so the server's changed first line is not picked
        // up yet.
        fetchAndWait();
        assertEquals("Northwind internal", TeamPrefs.getFirstWatermark());

        // Moving the stored fetch time back 25 hours puts it past the one-day window, so the next
        // fetch goes to the server again.
        TeamPrefs.setWatermarkFetchTime(System.currentTimeMillis() - 25 * 60 * 60 * 1000L);
        fetchAndWait();
        assertEquals("Northwind confidential", TeamPrefs.getFirstWatermark());
    }

    @Test
    public void noServerLinesGiveTheDefaultTextAndTheMaskedName() throws Exception {
        // The server has no watermark entry for this eid, so the default text and the masked name
        // are stored instead.
        Me.get().open_eid = "e999";
        WaterMarkUtil.fetchWatermarkInfo();
        TestUtil.idleUntil(() -> !TeamPrefs.getFirstWatermark().isEmpty());
        assertEquals("Internal use only|Lena0001", TeamPrefs.getFirstWatermark() + "|" + TeamPrefs.getSecondWatermark());

        // a user without a name yet is marked by the phone
        Me.get().name = null;
        // A fetch time of zero is far outside the window, so a new fetch runs even though one just
        // happened.
        TeamPrefs.setWatermarkFetchTime(0);
        WaterMarkUtil.fetchWatermarkInfo();
        TestUtil.idleUntil(() -> TeamPrefs.getSecondWatermark().equals("13800000001"));
    }

    @Test
    public void maskedNameTakesFourCharactersAndTheContact() {
        Me me = Me.get();
        // The masked name is the name's first four characters, or fewer for a short name, followed
        // by a phone part, which is 0001 for this phone. For example, "Bo" gives "Bo" + "0001" =
        // "Bo0001".
        assertEquals("Lena0001", WaterMarkUtil.getMaskedName("Lena Hart"));
        assertEquals("Bo0001", WaterMarkUtil.getMaskedName("Bo"));
        // With no phone, the email's local part takes the phone's place. With an empty name, only
        // that contact part remains.
        me.defaultPhone = "";
        assertEquals("Lenalena.hart", WaterMarkUtil.getMaskedName("Lena Hart"));
        assertEquals("lena.hart", WaterMarkUtil.getMaskedName(""));
        // With neither phone nor email, only the name prefix is left, and an empty name then gives
        // an empty string. With an empty name and a phone, the whole phone number is returned.
        me.email = "";
        assertEquals("Lena", WaterMarkUtil.getMaskedName("Lena Hart"));
        assertEquals("", WaterMarkUtil.getMaskedName(""));
        me.defaultPhone = "13800000001";
        assertEquals("13800000001", WaterMarkUtil.getMaskedName(""));
    }

    @Test
    public void drawsTiledTextOnAViewAnActivityAndABackground() {
        TeamPrefs.setFirstWatermark("Northwind internal");
        TeamPrefs.setSecondWatermark("Lena0001");
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        View view = new View(activity);
        activity.setContentView(new View(activity));

        // setDefaultWatermark puts the drawable in the view's foreground, while
        // setDefaultContextWatermark uses the background.
        WaterMarkUtil.setDefaultWatermark(activity, view);
        assertTrue(view.getForeground() instanceof WatermarkDrawable);
        WaterMarkUtil.setDefaultContextWatermark(activity, view);
        assertTrue(view.getBackground() instanceof WatermarkDrawable);

        ViewGroup content = activity.findViewById(android.R.id.content);
        // The first call adds one layer on top of the content frame. The second call reuses that
        // layer instead of adding another, so the frame holds just the content view plus one
        // layer.
        WaterMarkUtil.setActivityWatermark(activity, "a", "b", Color.BLACK, Color.WHITE);
        View layer = content.getChildAt(content.getChildCount() - 1);
        WaterMarkUtil.setActivityWatermark(activity, "c", "d", Color.BLACK, Color.WHITE);
        assertSame(layer, content.getChildAt(content.getChildCount() - 1));
        assertEquals(2, content.getChildCount());

        WaterMarkUtil.setViewBackgroundWatermark(activity, view, "Northwind internal", "Lena0001", Color.BLACK, Color.WHITE);
        Drawable mark = view.getBackground();
        // Draws the background watermark into a 720x960 bitmap. Each 320-pixel band is then
        // sampled at every second pixel, and pixels with red below 128 are counted as dark. Over
        // 200 dark samples in every band shows the text tiles repeat down the view rather than
        // being drawn once.
        Bitmap bitmap = Bitmap.createBitmap(720, 960, Bitmap.Config.ARGB_8888);
        mark.setBounds(0, 0, 720, 960);
        mark.draw(new Canvas(bitmap));
        // text in the top, middle and bottom thirds: the lines repeat down the view
        for (int third = 0; third < 3; third++) {
            int dark = 0;
            for (int y = third * 320; y < (third + 1) * 320; y += 2) {
                for (int x = 0; x < 720; x += 2) {
                    if (Color.red(bitmap.getPixel(x, y)) < 128) dark++;
                }
            }
            assertTrue("third " + third + ": " + dark, dark > 200);
        }
    }
}
