/*
 * Shows the colleague contact screen: onCreate inflates the layout, makes the status bar
 * see-through, then adds one of two colleague fragments into its container on first creation only.
 */
package com.galvonex.contact.contactTab.ui;

import android.os.Build;
import android.os.Bundle;
import android.view.View;

import com.hszy.yzj.R;
import com.kdweibo.android.data.config.FeatureSwitch;
import com.kdweibo.android.ui.SwipeBackActivity;
import com.kdweibo.android.ui.StatusBarUtils;

public class ContactV10Activity extends SwipeBackActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_contact);
        setTransparentStatusBar();
        // The feature switch picks the fragment; this commit won't throw if state was already
        // saved. A recreated activity keeps the fragment restored with its state.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.act_contact_fl, FeatureSwitch.isPersonalSpaceEnabled()
                            ? new XTPersonalSpaceColleagueFragment()
                            : new XTColleagueFragment())
                    .commitAllowingStateLoss();
        }
    }

    private void setTransparentStatusBar() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            int option = getWindow().getDecorView().getSystemUiVisibility();
            // OR-ing into the current flags keeps any flags already set while letting content lay
            // out under the status bar; this runs only on API 23 and up.
            option |= View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
            getWindow().getDecorView().setSystemUiVisibility(option);
        }
        // Runs on every API level, so older devices still get the transparent color without the
        // layout flag.
        StatusBarUtils.setStatusBarColor(this, R.color.transparent, false);
    }
}
