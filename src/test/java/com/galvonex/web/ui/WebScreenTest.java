/*
 * Drives the web screen end to end under Robolectric. WebLauncher builds intents carrying
 * WebParams, started() turns the newest one into a resumed WebActivity, and assertions read the
 * shadow WebView's last loaded URL, the title bar and the JavaScript the bridge evaluates. A
 * StubServer started per test answers ticket, app and hybrid package requests, and some tests
 * replace the ticket route with a failing handler. call() invokes the bridge as page script would
 * and parses the callback the bridge evaluates back into the page.
 */
package com.galvonex.web.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.view.View;
import android.webkit.WebView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.galvonex.ui.view.WatermarkDrawable;
import com.galvonex.web.view.SampleWebView;
import com.google.gson.JsonObject;
import com.hszy.yzj.R;
import com.hszy.yzj.TestUtil;
import com.kingdee.eas.eclite.model.PortalModel;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;

import server.ApiError;
import server.StubServer;

@RunWith(RobolectricTestRunner.class)
public class WebScreenTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private StubServer server;
    private ActivityController<WebActivity> controller;

    @Before
    public void setUp() {
        server = StubServer.start();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** The screen the last WebLauncher call started, created and resumed. */
    private WebActivity started() {
        // Takes the newest start intent, so each launch in a test is followed by its own started()
        // call.
        Intent intent = shadowOf(app).getNextStartedActivity();
        // setup() runs create, start and resume, so loading has begun by the time this returns.
        // The controller is kept so lifecycle tests can pause and resume the same screen.
        controller = Robolectric.buildActivity(WebActivity.class, intent).setup();
        return controller.get();
    }

    private static WebParams params(Intent intent) {
        return (WebParams) intent.getSerializableExtra(WebActivity.EXTRA_PARAMS);
    }

    private static WebView webView(WebActivity activity) {
        // The view under the web_view id is a container, and its first child is the WebView that
        // loads pages.
        return (WebView) ((SampleWebView) activity.findViewById(R.id.web_view)).getChildAt(0);
    }

    private static String title(WebActivity activity) {
        return ((TextView) activity.findViewById(R.id.platform_titlebar_title)).getText().toString();
    }

    private static String loaded(WebActivity activity) {
        return shadowOf(webView(activity)).getLastLoadedUrl();
    }

    /**
     * Static, so callback ids stay unique across every call made in the run.
     */
    private static int callCount;

    /** Calls the bridge as the page's script does and returns the answer it evaluates in the page. */
    public static JSONObject call(WebActivity activity, String name, String params) throws Exception {
        String id = "c" + (++callCount);
        ((SampleWebView) activity.findViewById(R.id.web_view)).getWebControl().getJsBridge().call(name, params, id);
        // The bridge replies by evaluating JavaScript that contains this callback id. Waiting for
        // this id keeps a reply to an earlier call from being read as this one's.
        String needle = "\"callbackId\":\"" + id + "\"";
        TestUtil.idleUntil(() -> String.valueOf(shadowOf(webView(activity)).getLastEvaluatedJavascript()).contains(needle));
        String js = shadowOf(webView(activity)).getLastEvaluatedJavascript();
        // Cuts out the JSON argument of onMessage(...). Adding 10 skips the ten characters of
        // "onMessage(", and the last ')' closes the call.
        return new JSONObject(js.substring(js.indexOf("onMessage(") + 10, js.lastIndexOf(')')));
    }

    private static String lastJs(WebActivity activity) {
        return shadowOf(webView(activity)).getLastEvaluatedJavascript();
    }

    @Test
    public void eachLauncherEntryStartsTheWebScreenWithItsParams() {
        PortalModel model = new PortalModel();
        ReflectionHelpers.setField(model, "appId", "a8");
        WebLauncher.openAppById(app, "a1");
        WebLauncher.openAppWithName(app, "a2", "Two");
        WebLauncher.openAppWithUrl(app, "a3", "http://127.0.0.1/3");
        WebLauncher.openUrlTitled(app, "http://127.0.0.1/4", "Four");
        WebLauncher.openAppFull(app, "a5", "Five", "http://127.0.0.1/5");
        WebLauncher.openServiceCenter(app);
        WebLauncher.openUrlWithTitleAndType(app, "http://127.0.0.1/7", "Seven", WebParams.TITLE_BAR_NONE);
        WebLauncher.openPortalModel(app, model);
        // Each entry reads appId|title|url, with a null id or title shown as empty.
        // openServiceCenter fills in app 10826 and its title. openPortalModel turns the model's
        // appId a8 into the server's purchase page.
        String[] expected = {"a1||null", "a2|Two|null", "a3||http://127.0.0.1/3", "|Four|http://127.0.0.1/4",
                "a5|Five|http://127.0.0.1/5", "10826|Service centre|null", "|Seven|http://127.0.0.1/7",
                "|Buy app|" + server.url() + "/appcenter/purchase?appId=a8"};
        // Intents come back newest first, so the expected list is walked from its end.
        for (int i = expected.length - 1; i >= 0; i--) {
            String e = expected[i];
            Intent intent = shadowOf(app).getNextStartedActivity();
            assertEquals(WebActivity.class.getName(), intent.getComponent().getClassName());
            WebParams p = params(intent);
            assertEquals(e, (p.getAppId() == null ? "" : p.getAppId()) + "|" + (p.getTitle() == null ? "" : p.getTitle()) + "|" + p.getUrl());
        }
    }

    @Test
    public void plainUrlLoadsWithHostTitleProgressAndFooter() {
        WebLauncher.openUrl(app, server.url() + "/docs/help.html");
        WebActivity activity = started();

        assertEquals(server.url() + "/docs/help.html", loaded(activity));
        // A plain URL with no title shows the URL's host until the page reports its own title.
        assertEquals("127.0.0.1", title(activity));
        // Plain URLs get the native footer; the app screen in the next test has none.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.web_native_footer).getVisibility());
        ProgressBar bar = activity.findViewById(R.id.web_progress);
        // Progress goes through the chrome client the screen installed. Below 100 the bar shows
        // the value, and at 100 it is hidden.
        shadowOf(webView(activity)).getWebChromeClient().onProgressChanged(webView(activity), 40);
        assertEquals(View.VISIBLE, bar.getVisibility());
        assertEquals(40, bar.getProgress());
        shadowOf(webView(activity)).getWebChromeClient().onProgressChanged(webView(activity), 100);
        assertEquals(View.GONE, bar.getVisibility());
        shadowOf(webView(activity)).getWebChromeClient().onReceivedTitle(webView(activity), "Help");
        assertEquals("Help", title(activity));
    }

    @Test
    public void normalAppLoadsTheTicketUrlWithItsColours() {
        WebLauncher.openAppWithName(app, "10826", "Service centre");
        WebActivity activity = started();
        TestUtil.idleUntil(() -> loaded(activity) != null);

        // An app opened without a URL first gets a ticket from the server, then loads its index
        // page with the ticket as a query parameter. Exactly one ticket is recorded.
        assertTrue(loaded(activity), loaded(activity).startsWith(server.url() + "/lightapp/10826/index.html?ticket=tk"));
        assertEquals(1, server.state().list("tickets").size());
        assertEquals("Service centre", title(activity));
        // The title bar colour comes from the app's entry on the server.
        assertEquals(0xFF1A73E8, ((ColorDrawable) activity.findViewById(R.id.web_title).getBackground()).getColor());
        assertNull(activity.findViewById(R.id.web_native_footer));
    }

    @Test
    public void ticketIsTriedThreeTimesThenTheCloseButtonReloads() {
        final int[] calls = {0};
        // Every ticket request fails with 503, so the counter records each attempt.
        server.route("/gateway/ticket/terminal/lappAccess", call -> {
            calls[0]++;
            throw new ApiError(503, "ticket service down");
        });
        WebLauncher.openAppById(app, "10826");
        WebActivity activity = started();
        View close = activity.findViewById(R.id.web_reload);
        TestUtil.idleUntil(() -> close.getVisibility() == View.VISIBLE);
        // Three attempts are made before the reload button appears, and no page has been loaded.
        assertEquals(3, calls[0]);
        assertNull(loaded(activity));

        // A click hides the button and starts another round of three attempts, giving six calls in
        // total.
        close.performClick();
        assertEquals(View.GONE, close.getVisibility());
        TestUtil.idleUntil(() -> close.getVisibility() == View.VISIBLE);
        assertEquals(6, calls[0]);
    }

    @Test
    public void failedTicketFallsBackToAnHttpUrlAtOnce() {
        final int[] calls = {0};
        server.route("/gateway/ticket/terminal/lappAccess", call -> {
            calls[0]++;
            throw new ApiError(503, "ticket service down");
        });
        // Because an http URL was given, one failed ticket request is enough: the plain URL loads
        // without retries.
        WebLauncher.openAppWithUrl(app, "10826", server.url() + "/plain.html");
        WebActivity activity = started();
        TestUtil.idleUntil(() -> loaded(activity) != null);
        assertEquals(server.url() + "/plain.html", loaded(activity));
        assertEquals(1, calls[0]);
    }

    @Test
    public void hybridAppOpensItsInstalledPackageAndAnswersItsVersionToJs() throws Exception {
        WebLauncher.openAppById(app, "20001");
        WebActivity activity = started();
        TestUtil.idleUntil(() -> loaded(activity) != null);
        // Idles once more so work queued by the load has run before the files are checked.
        shadowOf(android.os.Looper.getMainLooper()).idle();

        // The package is unpacked under files/hybrid/<appId>/<version>, here 20001/3. The page
        // loads as a file URI of index.html in that folder, and the other package files sit beside
        // it.
        File dir = new File(app.getFilesDir(), "hybrid/20001/3");
        assertEquals(Uri.fromFile(new File(dir, "index.html")).toString(), loaded(activity));
        assertTrue(new File(dir, "app.js").exists());
        assertEquals(0xFF2E7D32, ((ColorDrawable) activity.findViewById(R.id.web_title).getBackground()).getColor());
        // hybridVersion answers the version whose folder the page was loaded from.
        assertEquals(3, call(activity, "hybridVersion", "{}").getJSONObject("data").getInt("version"));

        // an update check loads the package again: the new version once the server has one
        JsonObject hybrid = server.state().find("apps", "appId", "20001").getAsJsonObject("hybrid");
        // Raising the server's version to 4 makes checkHybridUpdate fetch the new package, and the
        // page reloads from the 4 folder.
        hybrid.addProperty("version", 4);
        call(activity, "checkHybridUpdate", "{}");
        TestUtil.idleUntil(() -> loaded(activity).contains("/hybrid/20001/4/index.html"));
        assertEquals(4, call(activity, "hybridVersion", "{}").getJSONObject("data").getInt("version"));
    }

    @Test
    public void registeredOperationsAnswerByName() throws Exception {
        // The watermark flag is set before the screen starts, so the web view gets a
        // WatermarkDrawable foreground.
        app.getSharedPreferences("feature_configs", 0).edit().putBoolean("lightAppWaterMarkEnable", true).apply();
        WebLauncher.openAppById(app, "101091433");
        WebActivity activity = started();
        TestUtil.idleUntil(() -> loaded(activity) != null);
        assertTrue(activity.findViewById(R.id.web_view).getForeground() instanceof WatermarkDrawable);

        JSONObject env = call(activity, "appEnv", "{}").getJSONObject("data");
        assertEquals("101091433|android|true", env.getString("appId") + "|" + env.getString("platform") + "|" + env.getBoolean("network"));
        assertTrue(call(activity, "appConfig", null).getJSONObject("data").getBoolean("waterMark"));
        assertEquals("语音会议", call(activity, "appDetail", null).getJSONObject("data").getString("appName"));

        // The appData operations keep per-app key/value data. A removed key reads as null, clear
        // empties the list, and a get without a key fails with the parameter error text.
        assertTrue(call(activity, "appDataSet", "{\"key\":\"draft\",\"value\":\"42\"}").getBoolean("success"));
        assertEquals("42", call(activity, "appDataGet", "{\"key\":\"draft\"}").getJSONObject("data").getString("value"));
        assertEquals("{\"draft\":\"42\"}", call(activity, "appDataList", "{}").getJSONObject("data").getJSONObject("data").toString());
        call(activity, "appDataRemove", "{\"key\":\"draft\"}");
        assertTrue(call(activity, "appDataGet", "{\"key\":\"draft\"}").getJSONObject("data").isNull("value"));
        call(activity, "appDataSet", "{\"key\":\"a\",\"value\":\"1\"}");
        call(activity, "appDataClear", "{}");
        assertEquals(0, call(activity, "appDataList", "{}").getJSONObject("data").getJSONObject("data").length());
        JSONObject noKey = call(activity, "appDataGet", "{}");
        assertFalse(noKey.getBoolean("success"));
        assertEquals("The request parameters could not be read", noKey.getString("error"));

        // Zero steps counts as a move and reloads the page once. A step of -1 reports no move.
        assertTrue(call(activity, "historyNavigation", "{\"steps\":0}").getJSONObject("data").getBoolean("moved"));
        assertEquals(1, shadowOf(webView(activity)).getReloadInvocations());
        assertFalse(call(activity, "historyNavigation", "{\"steps\":-1}").getJSONObject("data").getBoolean("moved"));
        assertTrue(call(activity, "newDataReport", "{\"count\":3}").getBoolean("success"));
        assertTrue(call(activity, "biz", "{\"type\":\"workBenchLine\",\"line\":1}").getBoolean("success"));
        // biz without a type fails. An unknown operation name at the end also answers success
        // false instead of throwing.
        assertFalse(call(activity, "biz", "{}").getBoolean("success"));
        assertTrue(call(activity, "appAccess", "{}").getJSONObject("data").getString("url")
                .startsWith(server.url() + "/lightapp/101091433/index.html?ticket="));
        assertFalse(call(activity, "noSuchThing", "{}").getBoolean("success"));
    }

    @Test
    public void pageHearsItsLifecycleAndStaysActiveAfterResume() throws Exception {
        WebLauncher.openUrl(app, server.url() + "/p.html");
        WebActivity activity = started();

        // Pausing sends the page a disappear event and makes appState report inactive, and
        // resuming makes it active again.
        controller.pause();
        assertTrue(lastJs(activity).contains("onEvent(\"disappear\",null)"));
        assertFalse(call(activity, "appState", "{}").getJSONObject("data").getBoolean("active"));
        controller.resume();
        assertTrue(call(activity, "appState", "{}").getJSONObject("data").getBoolean("active"));

        // Marks the shadow network as disconnected. The screen's net_state broadcast then makes it
        // tell the page networkDisAvailable.
        shadowOf(((android.net.ConnectivityManager) app.getSystemService(android.content.Context.CONNECTIVITY_SERVICE))
                .getActiveNetworkInfo()).setConnectionStatus(android.net.NetworkInfo.State.DISCONNECTED);
        activity.sendBroadcast(new Intent("com.kingdee.xt.net_state"));
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertTrue(lastJs(activity).contains("onEvent(\"networkDisAvailable\",null)"));

        // Other broadcasts reach the page as a broadcast event, with the action and the extras as
        // JSON.
        activity.sendBroadcast(new Intent("com.galvonex.share.invitejoingroup").putExtra("groupId", "g2001"));
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertTrue(lastJs(activity), lastJs(activity).contains("onEvent(\"broadcast\",{\"action\":\"com.galvonex.share.invitejoingroup\",\"groupId\":\"g2001\"})"));

        // The light_app_share broadcast finishes the screen.
        activity.sendBroadcast(new Intent("light_app_share"));
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
    }
}
