/*
 * The constructor builds the whole window, so callers only place and show it. It spans the full
 * width, wraps its height, has a transparent background and closes on an outside touch as well as
 * on a tap on its content.
 */
package com.zennoria.meeting.app.ui.widget;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.zennoria.meeting.app.R;

/**
 * One-time guide to the thumbnail strip's arrow. Its content is measured on creation, so callers
 * can place it before showing; any tap closes it.
 */
public class FileGuideWindow extends PopupWindow {

    public FileGuideWindow(Context context) {
        super(context);
        View view = LayoutInflater.from(context).inflate(R.layout.meeting_window_file_guide, null);
        // Both specs 0 mean UNSPECIFIED, so getMeasuredWidth and getMeasuredHeight hold the
        // content's natural size before the window is shown.
        view.measure(0, 0);
        setContentView(view);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setBackgroundDrawable(new ColorDrawable(0));
        // Outside touches close the window, together with the background set above.
        setOutsideTouchable(true);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }
}
