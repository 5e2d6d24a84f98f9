/*
 * Adapts View.OnClickListener to a no-argument callback, either on a given view or on one looked
 * up by id under a root.
 */
package com.galvonex.utils;

import android.view.View;

import androidx.annotation.IdRes;

/** Binds a plain click callback to a view. */
public final class ViewClickHelper {

    private ViewClickHelper() {
    }

    public interface OnViewClickCallback {
        void onClick();
    }

    public static void setOnClick(View view, final OnViewClickCallback callback) {
        // The clicked view is dropped. callback must be non-null, because it is called without a
        // check.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callback.onClick();
            }
        });
    }

    /** Binds the callback to the view {@code id} inside {@code root}. */
    public static void setOnClick(View root, @IdRes int id, OnViewClickCallback callback) {
        // findViewById searches root and its descendants. id must exist there, or the null view
        // makes setOnClickListener fail.
        setOnClick(root.findViewById(id), callback);
    }
}
