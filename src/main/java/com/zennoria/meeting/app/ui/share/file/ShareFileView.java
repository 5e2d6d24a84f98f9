/*
 * Common base for the sharer and viewer file views. It holds the shared file model, the current
 * page index and the pager. The constructor sets up the pager with a photo adapter on the model's
 * URL list and updates the title from sharer-name events. create picks FilePreviewView for the
 * user who shares the file and FileIndexView for everyone else. The caller must call initContent
 * after construction. createShareItem reports the orientation and the current index.
 */
package com.zennoria.meeting.app.ui.share.file;

import android.view.View;

import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.Observer;

import com.kdweibo.android.util.ResourceUtils;
import com.galvonex.common.ui.NoScrollViewPager;
import com.zennoria.meeting.app.R;
import com.zennoria.meeting.app.helper.MeetingManager;
import com.zennoria.meeting.app.request.ShareFileModel;
import com.zennoria.meeting.app.ui.MeetingViewModel;
import com.zennoria.meeting.app.ui.info.ShareItem;
import com.zennoria.meeting.app.ui.share.common.BaseShareView;

abstract class ShareFileView extends BaseShareView {

    ShareFileModel shareFileModel;
    /**
     * Current page, zero-based. Subclasses update it as the page changes, and createShareItem
     * reads it.
     */
    int index;
    NoScrollViewPager filePager;

    ShareFileView(MeetingViewModel viewModel, LifecycleOwner owner, View view, boolean isLandscape,
                  ShareFileModel shareFileModel, int index) {
        super(viewModel, owner, view, isLandscape);
        this.shareFileModel = shareFileModel;
        this.index = index;
        // Runs inside the base constructor, before any subclass constructor body or field
        // initializer, so it may use only the fields set above.
        initView();
    }

    static ShareFileView create(MeetingViewModel viewModel, LifecycleOwner owner, View view, boolean isLandscape,
                                ShareFileModel shareFileModel, int index) {
        // The sharing user gets the thumbnail preview, everyone else only the page index
        boolean isSharer = MeetingManager.getInstance().isMyUserId(shareFileModel.getShareUserId());
        return isSharer ? new FilePreviewView(viewModel, owner, view, isLandscape, shareFileModel, index) :
                new FileIndexView(viewModel, owner, view, isLandscape, shareFileModel, index);
    }

    private void initView() {
        filePager = findViewById(R.id.meeting_fra_share_file_vp);
        FilePhotoPagerAdapter pagerAdapter = new FilePhotoPagerAdapter(getContext(), shareFileModel.getUrlList(),
                new FilePhotoPagerAdapter.PhotoClickListener() {
                    @Override
                    public void onClick() {
                        // Taps on any page go to the base view's content-click handling.
                        onContentClick();
                    }
                });
        filePager.setAdapter(pagerAdapter);
        // Set before any subclass adds a page listener, so the initial placement notifies none of
        // them.
        filePager.setCurrentItem(index);
        viewModel.getEvents().getSharerName().observe(owner, new Observer<String>() {
            @Override
            public void onChanged(String title) {
                // The title is rebuilt with the sharer's name on every change.
                setTitle(ResourceUtils.getFormattedString(R.string.meeting_share_file_format_title,
                        title));
            }
        });
    }

    abstract void initContent();

    @Override
    public void onShareStopped() {
        super.onShareStopped();
        // Besides the base handling, asks the share manager to update the stop-share title.
        viewModel.getShareManager().updateStopShareTitle();
    }

    @Override
    public ShareItem createShareItem() {
        // Passes !isLandscape, the same inversion that ShareFileFragment.newInstance applies to
        // its isPortrait argument.
        return new ShareItem(!isLandscape, shareFileModel).setIndex(index);
    }
}
