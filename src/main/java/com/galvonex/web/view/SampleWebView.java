/*
 * Wraps a platform WebView in a vertical LinearLayout and creates its WebControl lazily on first
 * request. If setNativeFooter(true) came first, the back/forward/reload footer is added below the
 * page at that moment. Footer buttons act on the control's WebViewControl, and the watermark calls
 * take the activity found by unwrapping the view's context.
 */
package com.galvonex.web.view;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galvonex.utils.WaterMarkUtil;
import com.hszy.yzj.R;

/**
 * The container's web view: the platform WebView, with a native footer (back, forward, reload)
 * when asked for before the controls are first read, and an optional watermark over the page.
 */
public class SampleWebView extends LinearLayout {

    private final WebView webView;
    /**
     * Boolean, not boolean: null means never set and counts as no footer.
     */
    private Boolean nativeFooter;
    private WebControl webControl;

    public SampleWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        webView = new WebView(context);
        // Height 0 with weight 1 lets the WebView fill whatever space the footer leaves.
        addView(webView, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f));
    }

    /** The platform WebView, not the X5 engine. */
    public boolean isX5() {
        return false;
    }

    public void setNativeFooter(Boolean nativeFooter) {
        this.nativeFooter = nativeFooter;
    }

    public WebControl getWebControl() {
        // Created once, so a later setNativeFooter call no longer adds or removes the footer.
        if (webControl == null) {
            webControl = new WebControl(getActivity(), webView);
            if (Boolean.TRUE.equals(nativeFooter)) {
                addFooter(webControl.getWebViewControl());
            }
        }
        return webControl;
    }

    public void setWaterMarkEnabled(boolean enabled) {
        if (enabled) {
            WaterMarkUtil.setDefaultWatermark(getActivity(), this);
        } else {
            WaterMarkUtil.clearWatermark(getActivity(), this);
        }
    }

    private void addFooter(final WebViewControl control) {
        LinearLayout footer = new LinearLayout(getContext());
        footer.setId(R.id.web_native_footer);
        int[] texts = {R.string.web_footer_back, R.string.web_footer_forward, R.string.web_footer_reload};
        // Step per button: -1 back, 1 forward, 0 reload.
        final int[] steps = {-1, 1, 0};
        for (int i = 0; i < texts.length; i++) {
            TextView button = new TextView(getContext());
            button.setText(texts[i]);
            button.setGravity(Gravity.CENTER);
            // 40 dp in pixels; at density 2.0 that is 80 px.
            button.setMinHeight((int) (40 * getResources().getDisplayMetrics().density));
            final int step = steps[i];
            button.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (step == 0) {
                        control.reload();
                    } else if (control.canGoBackOrForward(step)) {
                        control.goBackOrForward(step);
                    }
                }
            });
            // Width 0 with weight 1 splits the footer into three equal buttons.
            footer.addView(button, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
        }
        addView(footer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    private Activity getActivity() {
        Context context = getContext();
        // Wrapped contexts are followed through their base contexts until the Activity.
        while (!(context instanceof Activity) && context instanceof ContextWrapper) {
            context = ((ContextWrapper) context).getBaseContext();
        }
        return (Activity) context;
    }
}
