/*
 * A centred TextView whose setState picks its text and visibility. It starts in Idle, so a new
 * footer takes no space until a search sets Loading.
 */
package com.kdweibo.android.ui.view;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.hszy.yzj.R;

/**
 * The footer of a result list: hidden while idle, "loading" while a search runs, "the end" when
 * there is nothing more to load.
 */
public class LoadingFooter extends TextView {

    public enum State {
        Idle, Loading, TheEnd
    }

    public LoadingFooter(Context context) {
        super(context);
        setGravity(Gravity.CENTER);
        // 12 dp of padding on every side, e.g. 36 px at density 3.
        int padding = (int) (12 * context.getResources().getDisplayMetrics().density);
        setPadding(padding, padding, padding, padding);
        setState(State.Idle);
    }

    public void setState(State state) {
        switch (state) {
            case Loading:
                setText(R.string.loading_footer_loading);
                setVisibility(View.VISIBLE);
                break;
            case TheEnd:
                setText(R.string.loading_footer_the_end);
                setVisibility(View.VISIBLE);
                break;
            // Idle hides the view with GONE, so it takes no room in the list.
            default:
                setText(null);
                setVisibility(View.GONE);
                break;
        }
    }
}
