/*
 * Each register call adds its own global layout listener. On every layout pass it works out the
 * keyboard height and compares it with the height it last reported, so a pass yields at most one
 * event and repeated layouts at the same height yield none.
 */
package com.kingdee.xuntong.lightapp.runtime.sa.model;

import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;

/**
 * Tells a listener when the soft keyboard opens, closes or changes height over a view's window:
 * the keyboard counts as shown while the window's visible frame is more than a quarter of the view's
 * height shorter than the view.
 */
public final class KeyboardObserver {

    private static final KeyboardObserver INSTANCE = new KeyboardObserver();

    private KeyboardObserver() {
    }

    public static KeyboardObserver getInstance() {
        return INSTANCE;
    }

    public interface Listener {
        void onKeyboardShown(int height);

        void onKeyboardHidden();

        /** The keyboard stays shown with another height. */
        void onKeyboardChanged();
    }

    public void register(final View view, final Listener listener) {
        view.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            // Kept per registration and starts at 0, so a first layout with no keyboard reports
            // nothing.
            private int lastHeight;

            @Override
            public void onGlobalLayout() {
                Rect visible = new Rect();
                view.getWindowVisibleDisplayFrame(visible);
                int rootHeight = view.getRootView().getHeight();
                // Example: a root of 2000 px and a visible bottom of 1200 give 800, which is over
                // 500, so the height is 800. A bottom of 1900 gives 100, which is taken as no
                // keyboard.
                int keyboard = rootHeight - visible.bottom;
                int height = keyboard > rootHeight / 4 ? keyboard : 0;
                if (height == lastHeight) {
                    return;
                }
                if (height == 0) {
                    listener.onKeyboardHidden();
                } else if (lastHeight == 0) {
                    listener.onKeyboardShown(height);
                } else {
                    // Reached only when both heights are non-zero and differ. The new height is
                    // not passed on.
                    listener.onKeyboardChanged();
                }
                lastHeight = height;
            }
        });
    }
}
