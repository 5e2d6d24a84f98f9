/*
 * Drives PortalViewModel against a StubServer and reads the paged app ids that its AppViewData
 * LiveData holds. The pages are rendered as "id,id / id" strings. setUp attaches a plain fragment
 * to a FragmentActivity so the view model can be obtained for it, and sets the signed-in id to the
 * workbench key u1001. Tests change the server's workbench list and then trigger a reload through
 * loadData, broadcasts, bus events or a web page's configPortal call. pagesAfter waits for the
 * next AppViewData before reading the pages.
 */
package com.galvonex.portal.vm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.galvonex.domain.CommonAppBean;
import com.galvonex.portal.CommonAppManager;
import com.galvonex.web.ui.WebActivity;
import com.galvonex.web.ui.WebLauncher;
import com.galvonex.web.ui.WebScreenTest;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.hszy.yzj.TestUtil;
import com.kdweibo.android.util.BusProvider;
import com.kingdee.eas.eclite.model.Me;
import com.kingdee.xuntong.lightapp.runtime.sa.operation.data.CloudWorkUpdateEvent;
import com.kingdee.xuntong.lightapp.runtime.sa.operation.data.WorkBenchTwoLineEvent;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

import server.ApiError;
import server.StubServer;

@RunWith(RobolectricTestRunner.class)
public class PortalViewModelTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private StubServer server;
    private ActivityController<FragmentActivity> host;
    private PortalViewModel vm;

    @Before
    public void setUp() {
        server = StubServer.start();
        // Must match the key benchApps() reads, so the server returns this user's workbench.
        Me.get().id = "u1001";
        host = Robolectric.buildActivity(FragmentActivity.class).setup();
        Fragment fragment = new Fragment();
        // commitNow attaches the fragment immediately, before the view model is requested for it.
        host.get().getSupportFragmentManager().beginTransaction().add(fragment, "bench").commitNow();
        vm = PortalViewModel.Factory.getViewModel(fragment);
    }

    @After
    public void tearDown() {
        host.destroy();
        server.stop();
    }

    /** Each page's app ids, pages joined by " / ", after the next value the view model shows. */
    private String pagesAfter(Runnable action) {
        PortalViewModel.AppViewData before = vm.getAppViewDataLiveData().getValue();
        action.run();
        TestUtil.idleUntil(() -> vm.getAppViewDataLiveData().getValue() != before);
        return pages();
    }

    private String pages() {
        List<String> pages = new ArrayList<>();
        // Each inner list is one page; ids within a page are joined by commas.
        for (List<CommonAppBean> page : vm.getAppViewDataLiveData().getValue().getPageApps()) {
            List<String> ids = new ArrayList<>();
            for (CommonAppBean bean : page) ids.add(bean.getAppId());
            pages.add(String.join(",", ids));
        }
        return String.join(" / ", pages);
    }

    private JsonArray benchApps() {
        return server.state().obj("workbench").getAsJsonObject("u1001").getAsJsonArray("apps");
    }

    /**
     * Counts apps added so far, so repeated addApps calls keep ids unique. addApps(4) then
     * addApps(40) give x0..x3, then x4..x43.
     */
    private int added;

    private void addApps(int count) {
        for (int i = added; i < added + count; i++) {
            JsonObject app = new JsonObject();
            app.addProperty("appId", "x" + i);
            app.addProperty("appName", "App " + i);
            // Each new app goes into the server's app catalogue, and its id goes onto the user's
            // workbench list.
            server.state().list("apps").add(app);
            benchApps().add("x" + i);
        }
        added += count;
    }

    @Test
    public void loadsTheServerListAndSavesItWithTheSettingsTileAppended() {
        // Six server apps, then the settings tile 10661. CommonAppManager saves only the six,
        // without the tile.
        assertEquals("101091433,900001,101091429,10826,20001,20002,10661", pagesAfter(vm::loadData));
        assertFalse(vm.getAppViewDataLiveData().getValue().getSingleLine());
        assertFalse(CommonAppManager.INSTANCE.isSingleLine());
        assertEquals(6, CommonAppManager.INSTANCE.getCommonApps().size());
    }

    @Test
    public void pagesHoldFourOrEightAppsAndFivePagesAtMost() {
        // Dropping index 5 (20002) leaves five apps, and four are added.
        benchApps().remove(5);
        addApps(4);
        // 9 apps + settings tile in two lines: 8 and 2
        assertEquals("101091433,900001,101091429,10826,20001,x0,x1,x2 / x3,10661", pagesAfter(vm::loadData));
        // 49 apps plus the tile is 50. At eight a page and five pages at most, 40 are shown. The
        // fifth page is then x27..x34, after 8 + 8 + 8 + 8 entries.
        addApps(40);
        String two = pagesAfter(vm::loadData);
        assertEquals(5, two.split(" / ").length);
        assertEquals("x27,x28,x29,x30,x31,x32,x33,x34", two.split(" / ")[4]);
        // One line a page means four apps a page. Five pages hold 20 entries: the five original
        // apps and x0..x14. The tile falls beyond the limit.
        String one = pagesAfter(() -> BusProvider.getInstance().post(new WorkBenchTwoLineEvent(1)));
        assertEquals("101091433,900001,101091429,10826 / 20001,x0,x1,x2 / x3,x4,x5,x6 / x7,x8,x9,x10 / x11,x12,x13,x14", one);
    }

    @Test
    public void reloadsOnItsBroadcastsAndTheMyAppUpdate() {
        pagesAfter(vm::loadData);
        // Each removal is followed by a reload trigger, so the next expected list lacks the first
        // id.
        benchApps().remove(0);
        assertEquals("900001,101091429,10826,20001,20002,10661",
                pagesAfter(() -> app.sendBroadcast(new Intent("force_refresh_app_list"))));
        benchApps().remove(0);
        assertEquals("101091429,10826,20001,20002,10661",
                pagesAfter(() -> app.sendBroadcast(new Intent("action_query_app_list"))));
        benchApps().remove(0);
        // Without name "myapp" the event triggers no reload, so the pages still show the previous
        // list.
        BusProvider.getInstance().post(new CloudWorkUpdateEvent(new JSONObject()));
        assertEquals("101091429,10826,20001,20002,10661", pages());
        // With name "myapp" the event reloads, and both earlier removals now show.
        assertEquals("10826,20001,20002,10661",
                pagesAfter(() -> BusProvider.getInstance().post(new CloudWorkUpdateEvent(new JSONObject(java.util.Collections.singletonMap("name", "myapp"))))));
    }

    @Test
    public void serverFailureShowsTheSavedAppsOrThePresets() {
        // Every workbench request fails with 500. What is shown is three ids plus the settings
        // tile, none of them from the server list.
        server.route("/appservice/threeTerminal/comApp/user/clientHomeAppList", call -> {
            throw new ApiError(500, "down");
        });
        assertEquals("101091433,900001,101091429,10661", pagesAfter(vm::loadData));
    }

    @Test
    public void aWebPageShowsAndHidesTheSettingsTileThroughConfigPortal() throws Exception {
        pagesAfter(vm::loadData);
        // WebLauncher only starts an activity. The started intent is taken from the shadow
        // application and built into a real WebActivity.
        WebLauncher.openUrl(app, server.url() + "/bench.html");
        WebActivity page = Robolectric.buildActivity(WebActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();

        // Without parameters, configPortal answers success false and returns the error text.
        JSONObject missing = WebScreenTest.call(page, "configPortal", null);
        assertFalse(missing.getBoolean("success"));
        assertEquals("The request parameters could not be read", missing.getString("error"));

        // Hiding the tile changes the pages without a server reload, and the change is visible
        // right after the call.
        WebScreenTest.call(page, "configPortal", "{\"showAppSetting\":false}");
        assertEquals("101091433,900001,101091429,10826,20001,20002", pages());
        assertFalse(CommonAppManager.INSTANCE.isShowAppSetting());
        WebScreenTest.call(page, "configPortal", "{\"showAppSetting\":true}");
        assertEquals("101091433,900001,101091429,10826,20001,20002,10661", pages());
    }
}
