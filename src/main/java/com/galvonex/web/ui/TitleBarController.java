/*
 * Keeps the title bar in step with the launch params, page title events and a colour string. Every
 * input only updates fields and then calls refreshTitleBar, which pushes text and colour to the
 * bound views, so inputs may arrive before or after bindTitleBar. A non-empty title in the params
 * is fixed and outranks both the url host and the page's own title. Without one, those two
 * overwrite each other in the order they arrive. destroy unhooks the title listener from the web
 * control.
 */
package com.galvonex.web.ui;

import android.app.Activity;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.core.content.ContextCompat;

import com.galvonex.utils.ColorUtils;
import com.galvonex.web.view.WebControl;
import com.hszy.yzj.R;
import com.kdweibo.android.ui.view.TitleBar;

/**
 * The web screen's title bar: the title given by the launcher, or else the page's own title (the
 * url's host until the page names itself), the app's title colour, back, and hiding.
 */
public class TitleBarController {

    private final Activity activity;
    private final WebControl webControl;
    private RelativeLayout titleBarLayout;
    private ViewGroup title;
    private TitleBar titleBar;
    private WebParams params;
    /**
     * Last title chosen; null until some source sets it.
     */
    private String titleText;
    /**
     * Raw colour string, parsed on every refresh, so a bad value falls back to the default colour
     * each time.
     */
    private String titleBgColor;

    public TitleBarController(Activity activity, WebControl webControl) {
        this.activity = activity;
        this.webControl = webControl;
        // Registered in the constructor, so titles reported before the bar is bound are kept and
        // shown once it is bound.
        webControl.setTitleListener(new WebControl.TitleListener() {
            @Override
            public void onReceivedTitle(String title) {
                // Empty titles are ignored, so the title shown so far stays.
                if (!hasFixedTitle() && !TextUtils.isEmpty(title)) {
                    titleText = title;
                    refreshTitleBar();
                }
            }
        });
    }

    /** titleBarLayout is the whole header, title the strip behind the title bar. */
    public void bindTitleBar(RelativeLayout titleBarLayout, ViewGroup title, TitleBar titleBar) {
        this.titleBarLayout = titleBarLayout;
        this.title = title;
        this.titleBar = titleBar;
        // Back goes through the activity's own back handling, so the screen still decides what
        // back does.
        titleBar.setTopLeftClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.onBackPressed();
            }
        });
        // Shows any title or colour stored before binding.
        refreshTitleBar();
    }

    public void setParams(WebParams params) {
        this.params = params;
        if (hasFixedTitle()) {
            titleText = params.getTitle();
        }
        // hideTitleBar needs titleBarLayout, so the bar only hides when bindTitleBar ran earlier.
        if (params.getTitleBarType() == WebParams.TITLE_BAR_NONE) {
            hideTitleBar();
        }
        refreshTitleBar();
    }

    private boolean hasFixedTitle() {
        return params != null && !TextUtils.isEmpty(params.getTitle());
    }

    public void hideTitleBar() {
        if (titleBarLayout != null) {
            titleBarLayout.setVisibility(View.GONE);
        }
    }

    /** A purchase page closes at once on back, without going back through its pages. */
    public boolean handleBack() {
        // true tells the caller that back is consumed; false leaves back to the caller.
        if (params != null && params.isPurchasePage()) {
            activity.finish();
            return true;
        }
        return false;
    }

    public void parseUrl(String url) {
        if (!hasFixedTitle() && !TextUtils.isEmpty(url)) {
            // A url without a host, such as a relative path, leaves the title as it is.
            String host = Uri.parse(url).getHost();
            if (!TextUtils.isEmpty(host)) {
                titleText = host;
                refreshTitleBar();
            }
        }
    }

    public void setTitleBgColor(String color) {
        titleBgColor = color;
        refreshTitleBar();
    }

    public void refreshTitleBar() {
        if (titleBar == null) {
            return;
        }
        titleBar.setTopTitle(titleText);
        if (!TextUtils.isEmpty(titleBgColor)) {
            // An unparseable colour string falls back to the web_title_bg colour resource.
            int color = ColorUtils.parseColor(titleBgColor, ContextCompat.getColor(activity, R.color.web_title_bg));
            // Both the strip behind the bar and the bar itself take the colour, so they read as
            // one band.
            title.setBackgroundColor(color);
            titleBar.setBackgroundColor(color);
        }
    }

    public void destroy() {
        // Drops the listener so the web control stops calling into this controller after the
        // screen goes away.
        webControl.setTitleListener(null);
    }
}
