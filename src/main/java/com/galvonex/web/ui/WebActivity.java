/*
 * Hosts a web page. start packs WebParams into the launch intent, and onCreate reads them back,
 * builds a WebHelper on the layout's web view, and binds the title bar, progress bar and reload
 * button before handing over the params. Every lifecycle call, back press and activity result is
 * forwarded to that helper. The activity's own handling runs only when the helper declines back or
 * a result.
 */
package com.galvonex.web.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.fragment.app.FragmentActivity;

import com.galvonex.web.view.SampleWebView;
import com.hszy.yzj.R;
import com.kdweibo.android.ui.view.TitleBar;

/**
 * The web screen: a light app or a url, hosted by WebHelper with the title bar, the progress bar
 * and the reload button. A plain url gets the native footer (back, forward, reload).
 */
public class WebActivity extends FragmentActivity {

    public static final String EXTRA_PARAMS = "web_params";

    private WebHelper webHelper;

    public static void start(Context context, WebParams.WebParamsBuilder builder) {
        Intent intent = new Intent(context, WebActivity.class);
        // WebParams is Serializable, so it travels as an intent extra.
        intent.putExtra(EXTRA_PARAMS, builder.build());
        // Starting an activity from a non-Activity context, such as the application, requires
        // FLAG_ACTIVITY_NEW_TASK.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_web);
        WebParams params = (WebParams) getIntent().getSerializableExtra(EXTRA_PARAMS);

        // The last argument is true exactly when the params carry no app id.
        webHelper = new WebHelper(this, (SampleWebView) findViewById(R.id.web_view), true,
                TextUtils.isEmpty(params.getAppId()));
        webHelper.bindTitleBar((RelativeLayout) findViewById(R.id.web_title_layout),
                (ViewGroup) findViewById(R.id.web_title), (TitleBar) findViewById(R.id.web_title_bar));
        webHelper.bindProgressBar((ProgressBar) findViewById(R.id.web_progress));
        webHelper.bindCloseButton(findViewById(R.id.web_reload));
        // The params are loaded last, after every view is bound to the helper.
        webHelper.loadParams(params);
    }

    @Override
    protected void onResume() {
        super.onResume();
        webHelper.resume();
    }

    @Override
    protected void onPause() {
        // The helper pauses before the activity's own pause.
        webHelper.pause();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // The helper is torn down while the activity is still intact.
        webHelper.destroy();
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // handleBack returns true when the helper consumed back; only otherwise does the activity
        // close normally.
        if (!webHelper.handleBack()) {
            super.onBackPressed();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A result the helper consumed skips the default handling.
        if (!webHelper.onActivityResult(requestCode, resultCode, data)) {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }
}
