/*
 * Popup shown while a shared file is converting. Its single cancel button cancels the file share
 * and closes the popup. The arrow is placed under arrowX the same way FileActionWindow places it.
 * Unlike that window, this one does not reset the more icon when it is dismissed.
 */
package com.zennoria.meeting.app.ui.share.file;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.galvonex.utils.ViewClickHelper;
import com.zennoria.meeting.app.R;
import com.zennoria.meeting.app.helper.MeetingShareManager;

public class FileConvertingWindow extends BaseFileWindow {
    private static final String TAG = "FileConvertingWindow";
    private ImageView arrowView;

    public FileConvertingWindow(Context context, MeetingShareManager listener) {
        super(context, listener);
    }

    @Override
    void setupViews(View view) {
        ViewClickHelper.setOnClick(view, R.id.meeting_window_file_converting_cancel, new ViewClickHelper.OnViewClickCallback() {
            @Override
            public void onClick() {
                listener.cancelFileShare();
                dismiss();
            }
        });
        arrowView = view.findViewById(R.id.meeting_window_file_converting_arrow);
    }

    @Override
    int getLayoutId() {
        return R.layout.meeting_window_file_converting;
    }

    @Override
    public void showWithOffset(View anchor, int gravity, int x,
                               int y, int arrowX) {
        super.showWithOffset(anchor, gravity, x, y, arrowX);
        // Places the arrow's centre at arrowX, measured from the window's left edge, with a
        // negative x treated as 0. Example: arrowX 120, x 40 and arrow width 16 give 72.
        float offsetX = (arrowX - Math.max(x, 0))
                - anchor.getResources().getDimension(R.dimen.meeting_file_window_arrow_width)
                / 2f;
        arrowView.setTranslationX(offsetX);
    }
}
