/*
 * Singleton that owns one overlay TextView. show adds it to the WindowManager and starts a
 * once-a-second refresh of the elapsed time. dismiss stops the refresh and removes the view, and a
 * tap dismisses the window before resuming MeetingActivity. A non-null floatView marks the window
 * as shown.
 */
package com.zennoria.meeting.app.dialog;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.galvonex.base.AppContext;
import com.zennoria.meeting.app.helper.MeetingManager;
import com.zennoria.meeting.app.ui.MeetingActivity;

/**
 * The small floating window that stands for a meeting whose screen was left: it shows the
 * meeting's elapsed time and brings the meeting screen back when tapped.
 */
public class MeetingDialogManager {

    private static final MeetingDialogManager INSTANCE = new MeetingDialogManager();

    /**
     * Bound to the main looper, so refresh always runs on the UI thread that owns the view.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private TextView floatView;

    /**
     * Reposts itself every 1000 ms; it stops when floatView is null or when dismiss removes the
     * pending callback.
     */
    private final Runnable refresh = new Runnable() {
        @Override
        public void run() {
            if (floatView == null) return;
            floatView.setText(MeetingManager.getInstance().getElapsedTime());
            handler.postDelayed(this, 1000);
        }
    };

    public static MeetingDialogManager getInstance() {
        return INSTANCE;
    }

    public boolean isShowing() {
        return floatView != null;
    }

    /**
     * Shows the window while a meeting runs; a window already shown stays as it is.
     */
    public void show() {
        if (floatView != null || MeetingManager.getInstance().isNotReady()) return;
        final Context context = AppContext.get();
        TextView view = new TextView(context);
        view.setBackgroundColor(0xFF1E88E5);
        view.setTextColor(Color.WHITE);
        view.setGravity(Gravity.CENTER);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                MeetingActivity.resume(context);
            }
        });
        WindowManager.LayoutParams params = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT,
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                        ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
                        : WindowManager.LayoutParams.TYPE_PHONE,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.TRANSLUCENT);
        params.gravity = Gravity.TOP | Gravity.END;
        windowManager().addView(view, params);
        // Assigned only after addView returns, so a failed add leaves isShowing false and show can
        // be tried again.
        floatView = view;
        refresh.run();
    }

    public void dismiss() {
        // Removing callbacks first also cancels a refresh left pending when nothing is shown.
        handler.removeCallbacks(refresh);
        if (floatView != null) {
            windowManager().removeViewImmediate(floatView);
            floatView = null;
        }
    }

    private WindowManager windowManager() {
        return (WindowManager) AppContext.get().getSystemService(Context.WINDOW_SERVICE);
    }
}
