/*
 * Wraps InputMethodManager, fetched from each view's context, to open and close the soft keyboard.
 * It also guesses whether the keyboard is open by comparing the window's visible frame with the
 * decor view's height.
 */
package com.galvonex.common.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

/** Shows and hides the soft keyboard. */
public final class KeyboardUtils {

    private KeyboardUtils() {
    }

    private static InputMethodManager imm(View view) {
        return (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
    }

    /** Focuses {@code editText} and opens the keyboard on it. */
    public static void showSoftInput(EditText editText) {
        editText.requestFocus();
        imm(editText).showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
    }

    public static void hideSoftInput(EditText editText) {
        // Flags 0 hide the keyboard whether it was opened explicitly or implicitly.
        imm(editText).hideSoftInputFromWindow(editText.getWindowToken(), 0);
    }

    /** Hides the keyboard of the activity's window, whichever view has the focus. */
    public static void hideKeyboard(Activity activity) {
        if (activity == null) {
            return;
        }
        View view = activity.getCurrentFocus();
        if (view == null) {
            // With nothing focused, the decor view still supplies the window token that hiding
            // needs.
            view = activity.getWindow().getDecorView();
        }
        imm(view).hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /** True when the visible part of the window is more than a quarter shorter than the window. */
    public static boolean isKeyboardShown(Activity activity) {
        if (activity == null) {
            return false;
        }
        View root = activity.getWindow().getDecorView();
        Rect visible = new Rect();
        root.getWindowVisibleDisplayFrame(visible);
        int height = root.getHeight();
        // For example, a 2000 px decor view with a visible bottom of 1400 leaves 600 hidden, over
        // 500, so the result is true; a height of 0 before layout gives false.
        return height > 0 && height - visible.bottom > height / 4;
    }
}
