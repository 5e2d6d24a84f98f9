/*
 * Viewer-side file view. The pager cannot be swiped and follows the rowIndex events from the view
 * model, while a label shows the current page out of the total. Whether the action controls are
 * enabled follows the user's host status, which is first read from MeetingManager and then updated
 * by getSelfHost events. In landscape the label slides and fades away while the controls are
 * visible and returns when they hide. In portrait, visibility changes are published through the
 * toggle-state event instead.
 */
package com.zennoria.meeting.app.ui.share.file;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;
import android.view.ViewPropertyAnimator;
import android.view.ViewStub;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.util.Pair;
import androidx.lifecycle.LifecycleOwner;
import androidx.viewpager.widget.ViewPager;

import com.kdweibo.android.util.ResourceUtils;
import com.galvonex.livedata.ThreadMutableLiveData;
import com.zennoria.meeting.app.R;
import com.zennoria.meeting.app.helper.MeetingManager;
import com.zennoria.meeting.app.request.ShareFileModel;
import com.zennoria.meeting.app.ui.MeetingViewModel;

class FileIndexView extends ShareFileView {

    private TextView indexText;
    private int translationY;

    FileIndexView(MeetingViewModel viewModel, LifecycleOwner owner, View view, boolean isLandscape,
                  ShareFileModel shareFileModel, int index) {
        super(viewModel, owner, view, isLandscape, shareFileModel, index);
        ViewStub viewStub = findViewById(R.id.meeting_fra_share_file_vs_index);
        // The stub replaces itself with its layout when inflated, so the label can be found only
        // after this call.
        viewStub.inflate();
        indexText = findViewById(R.id.meeting_file_index_tv);
        // The distance the label slides down when it hides in landscape.
        translationY = (int) (getContext().getResources()
                .getDimension(R.dimen.meeting_dp_44));
        // In portrait the label starts fully shown. In landscape it keeps the layout's initial
        // state until onVisibilityChanged animates it.
        if (!isLandscape) {
            indexText.setVisibility(View.VISIBLE);
            indexText.setAlpha(1f);
            indexText.setTranslationY(0);
        }
    }

    @Override
    void initContent() {
        setActionsEnabled(MeetingManager.getInstance().isHost());
        // Viewers cannot swipe. Pages change only through rowIndex.
        filePager.setScroll(false);
        filePager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                super.onPageSelected(position);
                // Pages are shown 1-based. Position 0 of a 12-URL list passes 1 and 12 to the
                // format.
                indexText.setText(
                        ResourceUtils.getFormattedString(R.string.meeting_share_format_page_index,
                                position + 1, shareFileModel.getUrlList().size()));
            }
        });
        viewModel.getEvents().getRowIndex().observe(owner, new ThreadMutableLiveData.EntityObserver<Integer>() {
            protected void onIndexChanged(@NonNull Integer currentPage) {
                // Stored first, so createShareItem reports the page the host moved to.
                index = currentPage;
                // false makes the pager jump to the page without the slide animation.
                filePager.setCurrentItem(currentPage, false);
            }

            @Override
            protected void onEntityChanged(@NonNull Integer value) {
                onIndexChanged(value);
            }
        });
        viewModel.getEvents().getSelfHost().observe(owner, new ThreadMutableLiveData.EntityObserver<Boolean>() {
            @Override
            protected void onEntityChanged(@NonNull Boolean value) {
                onHostChanged(value);
            }

            protected void onHostChanged(@NonNull Boolean isHost) {
                setActionsEnabled(isHost);
            }
        });
        // Sets the label for the starting page directly, because onPageSelected fires only when
        // the page changes.
        indexText.setText(
                ResourceUtils.getFormattedString(R.string.meeting_share_format_page_index,
                        index + 1, shareFileModel.getUrlList().size()));
    }

    @Override
    public void onVisibilityChanged(boolean visible) {
        super.onVisibilityChanged(visible);
        if (isLandscape) {
            ViewPropertyAnimator animator;
            Animator.AnimatorListener listener;
            // visible refers to the controls: while they show, the label moves down by
            // translationY and fades to 0, and it is removed from layout once the animation ends.
            if (visible) {
                animator = indexText.animate().translationY(translationY).alpha(0f);
                listener = new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        indexText.setVisibility(View.GONE);
                    }
                };
            } else {
                animator = indexText.animate().translationY(0).alpha(1f);
                listener = new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationStart(Animator animation) {
                        super.onAnimationStart(animation);
                        // Made visible at the start, so the fade-in can be seen after an earlier
                        // hide set the view to GONE.
                        indexText.setVisibility(View.VISIBLE);
                    }
                };
            }
            animator.setListener(listener).start();
        } else {
            // Publishes the controls' visibility, with false as the second value because this view
            // has no thumbnail strip.
            viewModel.getEvents().getToggleState().setValue(Pair.create(visible, false));
        }
    }
}
