/*
 * Checks which colleague screen ContactV10Activity places in its act_contact_fl container. The
 * choice depends on the feature_personal_space preference. It also checks that recreating the
 * activity leaves exactly one fragment instead of adding a second. Each test builds a fresh
 * activity through Robolectric's full lifecycle, using either start() or its own controller.
 */
package com.galvonex.contact.contactTab.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.hszy.yzj.R;
import com.kdweibo.android.data.prefs.AppPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class ContactV10ActivityTest {

    /**
     * Builds and fully sets up the activity, then returns whatever fragment is in act_contact_fl.
     * Tests then assert on that fragment's class and its title view.
     */
    private Fragment start() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ContactV10Activity.class);
        ContactV10Activity activity = Robolectric.buildActivity(ContactV10Activity.class, intent).setup().get();
        return activity.getSupportFragmentManager().findFragmentById(R.id.act_contact_fl);
    }

    @Test
    public void showsColleaguesWhenPersonalSpaceIsOff() {
        // No preference is written first, so the fragment shown is the one chosen when
        // feature_personal_space is not set to true.
        Fragment fragment = start();
        assertEquals(XTColleagueFragment.class, fragment.getClass());
        assertEquals("Colleagues",
                ((TextView) fragment.requireView().findViewById(R.id.platform_colleague_title)).getText().toString());
    }

    @Test
    public void aRecreatedScreenKeepsOneColleaguesFragment() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ContactV10Activity.class);
        ActivityController<ContactV10Activity> controller = Robolectric.buildActivity(ContactV10Activity.class, intent).setup();
        // Recreation restores fragments from saved state. A count of one means onCreate does not
        // add a second fragment on top of the restored one.
        controller.recreate();
        assertEquals(1, controller.get().getSupportFragmentManager().getFragments().size());
    }

    @Test
    public void showsPersonalSpaceColleaguesWhenTheSwitchIsOn() {
        // The switch is written before start() builds the activity, because the fragment is chosen
        // when the activity is created.
        AppPreferences.getInstance().putBooleanValue("feature_personal_space", true);
        Fragment fragment = start();
        assertTrue(fragment instanceof XTPersonalSpaceColleagueFragment);
        assertEquals("Colleagues · personal space",
                ((TextView) fragment.requireView().findViewById(R.id.platform_colleague_title)).getText().toString());
    }
}
