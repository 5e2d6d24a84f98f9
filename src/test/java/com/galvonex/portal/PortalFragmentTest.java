/*
 * Signs in through TestUtil.signIn and opens the Workbench screen. It then reads the app tiles of
 * the first page from portal_pages. The signed-in user's workbench on the StubServer supplies six
 * apps, and the settings tile follows them.
 */
package com.galvonex.portal;

import static com.hszy.yzj.TestUtil.idleUntil;
import static org.junit.Assert.assertEquals;

import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.hszy.yzj.R;
import com.hszy.yzj.StartScreen;
import com.hszy.yzj.TestUtil;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import server.StubServer;

@RunWith(RobolectricTestRunner.class)
public class PortalFragmentTest {

    /**
     * A field initializer, so each test instance signs in with its own server, which tearDown
     * stops.
     */
    private final StubServer server = TestUtil.signIn();

    @After
    public void tearDown() {
        server.stop();
    }

    /** The signed-in user's workbench from the server, two lines a page, and the settings tile last. */
    @Test
    public void showsTheServersCommonAppsAndTheSettingsTile() {
        FragmentActivity host = Robolectric.buildActivity(StartScreen.Workbench.class).setup().get();
        ViewGroup pages = host.findViewById(R.id.portal_pages);
        // Pages are added only after the server's reply is handled, so the test waits for the
        // first one.
        idleUntil(() -> pages.getChildCount() > 0);

        // Six apps plus the settings tile is seven tiles. In the two-line layout that fits within
        // one page of eight.
        assertEquals(1, pages.getChildCount());
        ViewGroup page = (ViewGroup) pages.getChildAt(0);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < page.getChildCount(); i++) {
            names.add(((TextView) page.getChildAt(i)).getText().toString());
        }
        assertEquals("[Voice meeting, Sign in, Work report, Service centre, Expense claims, Leave requests, App settings]",
                names.toString());
    }
}
