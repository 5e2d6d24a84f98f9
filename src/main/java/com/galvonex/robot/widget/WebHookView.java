/*
 * A vertical LinearLayout that inflates a row showing a web hook string and a copy button.
 * setWebHook fills the text view, and tapping the button copies whatever the text view holds at
 * that moment to the clipboard, then shows a success toast.
 */
package com.galvonex.robot.widget;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.hszy.yzj.R;
import com.kingdee.eas.eclite.ui.utils.ToastUtils;
import com.kdweibo.android.util.ResourceUtils;

public class WebHookView extends LinearLayout {

    private TextView webHookText;

    public WebHookView(Context context) {
        super(context);
        initViews(context, null);
    }

    public WebHookView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initViews(context, attrs);
    }

    public WebHookView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context, attrs);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public WebHookView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initViews(context, attrs);
    }

    /**
     * Every constructor calls this, so the layout is inflated and its views are looked up
     * whichever constructor the framework uses.
     */
    private void initViews(Context context, AttributeSet attrs) {
        setOrientation(VERTICAL);

        // Inflating with this view as root attaches the layout's children directly, so the
        // findViewById calls below resolve against this view.
        inflate(context, R.layout.ly_group_robot_wh, this);

        webHookText = findViewById(R.id.act_group_robot_done_wh);

        // Copy the web hook address and confirm with a toast
        findViewById(R.id.act_group_robot_done_copy).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The text is read at tap time, so the copy reflects the most recent setWebHook
                // call.
                ResourceUtils.copyToClipboard(getContext(), webHookText.getText().toString());
                ToastUtils.showToastRes(getContext(), R.string.group_robot_done_copy_success);
            }
        });
    }

    /**
     * webHookText is assigned during construction, so this can be called any time after the view
     * exists.
     */
    public void setWebHook(String webHook) {
        webHookText.setText(webHook);
    }
}
