/*
 * Base popup for the file-share menus. The constructor inflates the layout that a subclass
 * supplies and gives it a transparent background at wrap-content size. The popup takes focus and
 * closes on an outside touch. Each showAtLocation also schedules the popup to dismiss itself. The
 * constructor calls getLayoutId and then setupViews while the superclass is still being built, so
 * a subclass's field initializers run only afterwards. A field that setupViews assigns must
 * therefore have no initializer, or its value would be overwritten.
 */
package com.zennoria.meeting.app.ui.share.file;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import androidx.annotation.LayoutRes;

import com.zennoria.meeting.app.R;
import com.zennoria.meeting.app.helper.MeetingShareManager;

abstract class BaseFileWindow extends PopupWindow {
    MeetingShareManager listener;
    /**
     * The no-argument Handler binds to the looper of the constructing thread, so windows must be
     * created on a thread that has one, normally the main thread.
     */
    private Handler handler = new Handler();
    private Runnable dismissRunnable = new Runnable() {
        @Override
        public void run() {
            // Only dismisses when the popup is still showing at the moment the timer fires.
            if (isShowing()) {
                dismiss();
            }
        }
    };

    BaseFileWindow(Context context, MeetingShareManager listener) {
        super(context);
        this.listener = listener;
        setFocusable(true);
        setTouchable(true);
        setOutsideTouchable(true);
        setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setBackgroundDrawable(context.getResources().getDrawable(android.R.color.transparent));
        View view = LayoutInflater.from(context).inflate(getLayoutId(), null);
        // Measuring with both specs unspecified gives the content a measured size before the
        // window is shown for the first time.
        view.measure(0, 0);
        setContentView(view);
        setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss() {
                // Cancels the pending auto-dismiss on every close, including outside touches, so
                // an old timer cannot cut a later showing short.
                handler.removeCallbacksAndMessages(null);
            }
        });
        setupViews(view);
    }

    @LayoutRes
    abstract int getLayoutId();

    abstract void setupViews(View view);

    public void showWithOffset(View anchor, int gravity, int x,
                               int y, int arrowX) {
        // arrowX is not used here; subclasses read it to position their arrow.
        showAtLocation(anchor, gravity, x, y);
    }

    @Override
    public void dismiss() {
        super.dismiss();
        // Clears the timer here as well, because subclasses and button handlers call dismiss
        // directly.
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    public void showAtLocation(View anchor, int gravity, int x, int y) {
        super.showAtLocation(anchor, gravity, x, y);
        // Puts the immersive-sticky and stable, hide-navigation layout flags on the popup content
        // while it is shown.
        getContentView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        // The window hides itself after three seconds
        handler.postDelayed(dismissRunnable, 3 * 1000);
    }
}
