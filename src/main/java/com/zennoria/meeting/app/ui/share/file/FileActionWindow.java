/*
 * Popup that offers "share again" and "delete" for the current file share, with an arrow pointing
 * at its anchor. Share asks the manager to resend and closes the popup, then notifies the optional
 * ShareListener. Delete cancels the share and closes. Every dismiss, whether from a button, an
 * outside touch or the timer, also asks the manager to reset its more icon.
 */
package com.zennoria.meeting.app.ui.share.file;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.galvonex.utils.ViewClickHelper;
import com.zennoria.meeting.app.R;
import com.zennoria.meeting.app.helper.MeetingShareManager;

public class FileActionWindow extends BaseFileWindow {
    /**
     * Optional; while it is null, the share action skips the callback.
     */
    private ShareListener fileView;
    private ImageView arrowView;

    public FileActionWindow(Context context, MeetingShareManager listener) {
        super(context, listener);
    }

    public void setFileView(ShareListener fileView) {
        this.fileView = fileView;
    }

    @Override
    void setupViews(View view) {
        ViewClickHelper.setOnClick(view, R.id.meeting_window_file_action_share, new ViewClickHelper.OnViewClickCallback() {
            @Override
            public void onClick() {
                // Order: resend first, then dismiss, which also resets the more icon, and only
                // then notify the listener.
                listener.resendFileShare();
                dismiss();
                if (fileView != null) {
                    fileView.onShare();
                }
            }
        });
        ViewClickHelper.setOnClick(view, R.id.meeting_window_file_action_delete, new ViewClickHelper.OnViewClickCallback() {
            @Override
            public void onClick() {
                listener.cancelFileShare();
                dismiss();
            }
        });
        arrowView = view.findViewById(R.id.meeting_window_file_action_arrow);
    }

    @Override
    int getLayoutId() {
        return R.layout.meeting_window_file_action;
    }

    @Override
    public void dismiss() {
        super.dismiss();
        // Runs after the base dismiss, so the icon resets however the window was closed.
        listener.resetMoreIcon();
    }

    public interface ShareListener {
        void onShare();
    }

    @Override
    public void showWithOffset(View anchor, int gravity, int x,
                               int y, int arrowX) {
        super.showWithOffset(anchor, gravity, x, y, arrowX);
        // Center the arrow on arrowX, relative to the window's left edge (a negative x is clamped
        // to 0, the screen edge)
        float offsetX = (arrowX - Math.max(x, 0))
                - anchor.getResources().getDimension(R.dimen.meeting_file_window_arrow_width)
                / 2f;
        // Example: arrowX 300, x 200 and an arrow width of 20 give 300 - 200 - 10 = 90. With x =
        // -50 the result is 300 - 0 - 10 = 290.
        arrowView.setTranslationX(offsetX);
    }

}
