/*
 * Gathers small view helpers: a findViewById shortcut, moving an EditText's cursor to the end, and
 * a ScrollView touch listener that hides the keyboard on drag.
 */
package com.galvonex.common.util;

import android.annotation.SuppressLint;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ScrollView;

import androidx.annotation.IdRes;

/** Small view chores. */
public final class ViewUtils {

    private ViewUtils() {
    }

    public static View findView(View root, @IdRes int id) {
        return root.findViewById(id);
    }

    /** Puts the cursor after the text already in {@code editText}. */
    public static void setupEditText(EditText editText) {
        // The text length is the position just after the last character.
        editText.setSelection(editText.getText().length());
    }

    /** Scrolling the view closes the soft keyboard. */
    @SuppressLint("ClickableViewAccessibility")
    public static void setupScrollView(final ScrollView scrollView) {
        scrollView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Only a move hides the keyboard, so a tap on a field inside the scroll view can
                // still open it.
                if (event.getAction() == MotionEvent.ACTION_MOVE) {
                    View focus = scrollView.findFocus();
                    if (focus instanceof EditText) {
                        KeyboardUtils.hideSoftInput((EditText) focus);
                    }
                }
                // The event is left unconsumed, so the ScrollView still scrolls.
                return false;
            }
        });
    }
}
