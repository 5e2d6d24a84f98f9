/*
 * Sharer-side file view. The pager can be swiped, and a horizontal thumbnail strip and a page
 * label are kept in step with it through the index field. Swipes and thumbnail taps change the
 * pager, and onPageSelected reports each new page to the share manager and refreshes the strip and
 * label. pageRange events from the view model move the pager without being reported back. An arrow
 * toggles the strip between expanded and collapsed. The first expand animation to finish shows a
 * guide popup once. Landscape animates the strip as the controls show and hide, while portrait
 * publishes the toggle state.
 */
package com.zennoria.meeting.app.ui.share.file;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewPropertyAnimator;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.util.Pair;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.Observer;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.kdweibo.android.util.ResourceUtils;
import com.yqritc.recyclerviewflexibledivider.FlexibleDividerDecoration;
import com.yqritc.recyclerviewflexibledivider.VerticalDividerItemDecoration;
import com.galvonex.logsdk.LogSdk;
import com.galvonex.utils.ViewClickHelper;
import com.zennoria.meeting.app.R;
import com.zennoria.meeting.app.helper.MeetingGuideStatus;
import com.zennoria.meeting.app.request.ShareFileModel;
import com.zennoria.meeting.app.ui.MeetingViewModel;
import com.zennoria.meeting.app.ui.widget.FileGuideWindow;
import com.zennoria.meeting.app.ui.widget.ScrollSpeedLinearLayoutManger;

class FilePreviewView extends ShareFileView {
    private static final String TAG = "FilePreviewView";
    private RecyclerView previewList;
    private LinearLayout previewLayout;
    private ShareFileAdapter thumbAdapter;
    private ViewGroup arrowContainer;
    private ImageView arrowView;
    private TextView indexText;
    private FileGuideWindow guideWindow;
    /**
     * Remembers expand or collapse across control show/hide, so landscape restores the strip to
     * the same state.
     */
    private boolean previewExpanded = true;
    /**
     * Read once from the stored guide status; after the guide has been shown, it is not shown
     * again.
     */
    private boolean guideShown = MeetingGuideStatus.isGuideSecondShown();

    FilePreviewView(MeetingViewModel viewModel, LifecycleOwner owner, View view, boolean isLandscape,
                    ShareFileModel shareFileModel, int index) {
        super(viewModel, owner, view, isLandscape, shareFileModel, index);
        ViewStub viewStub = findViewById(R.id.meeting_fra_share_file_vs_preview);
        viewStub.inflate();
        previewLayout = findViewById(R.id.meeting_file_preview);
        arrowContainer = findViewById(R.id.meeting_file_preview_ly_arrow);
        arrowView = findViewById(R.id.meeting_file_preview_arrow);
        previewList = findViewById(R.id.meeting_file_preview_rv);
        indexText = findViewById(R.id.meeting_file_preview_index);
        // In portrait the strip starts shown; in landscape it stays in the layout's state until
        // the first visibility change.
        if (!isLandscape) {
            previewLayout.setVisibility(View.VISIBLE);
            previewLayout.setAlpha(1f);
            previewLayout.setTranslationY(0);
        }
    }

    @Override
    void initContent() {
        // The sharer always gets the actions and can swipe, unlike viewers.
        setActionsEnabled(true);
        filePager.setScroll(true);
        thumbAdapter = new ShareFileAdapter(getContext(), shareFileModel.getUrlList(), index);
        ScrollSpeedLinearLayoutManger layoutManger = new ScrollSpeedLinearLayoutManger(getContext());
        layoutManger.setOrientation(RecyclerView.HORIZONTAL);
        previewList.setLayoutManager(layoutManger);

        // A transparent 6dp vertical divider adds space between thumbnails without drawing a line.
        FlexibleDividerDecoration dividerDecoration =
                new VerticalDividerItemDecoration.Builder(getContext())
                        .sizeResId(R.dimen.meeting_dp_6)
                        .colorResId(android.R.color.transparent)
                        .build();
        previewList.addItemDecoration(dividerDecoration);
        int padding;
        // Horizontal padding around the strip differs by orientation and comes from dimension
        // resources.
        if (isLandscape) {
            padding = (int) getContext().getResources().getDimension(R.dimen.meeting_dp_11);
        } else {
            padding = (int) getContext().getResources().getDimension(R.dimen.meeting_dp_59);
        }
        previewList.setPadding(padding, 0, padding, 0);

        previewList.setAdapter(thumbAdapter);
        // Jumps to the starting thumbnail without animating; later changes use
        // smoothScrollToPosition in updateIndex.
        previewList.scrollToPosition(index);
        filePager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                super.onPageSelected(position);
                // Ignores selections already in index. The pageRange observer sets index before
                // moving the pager, so its move is not sent back out.
                if (index == position)
                    return;
                index = position;
                // Only changes that come from the pager itself reach the share manager.
                viewModel.getShareManager().onPageChanged(position);
                updateIndex();
            }
        });
        thumbAdapter.setSelectListener(new ShareFileAdapter.OnFileSelectListener() {
            @Override
            public void onSelected(int oldPosition, int newPosition, boolean isClick) {
                // Only selections flagged as clicks move the pager. It slides there, and
                // onPageSelected then reports the change and updates the strip.
                if (isClick) {
                    filePager.setCurrentItem(newPosition, true);
                }
            }
        });

        ViewClickHelper.setOnClick(arrowContainer, new ViewClickHelper.OnViewClickCallback() {
            @Override
            public void onClick() {
                togglePreview();
            }
        });

        filePager.setCurrentItem(index, false);
        // Set here because onPageSelected does not fire for the page the pager already shows.
        indexText.setText(ResourceUtils.getFormattedString(R.string.meeting_share_format_page_index,
                index + 1, shareFileModel.getUrlList().size()));
        viewModel.getEvents().getPageRange().observe(owner, new Observer<Pair<Integer, Integer>>() {
            @Override
            public void onChanged(Pair<Integer, Integer> pagePair) {
                index = pagePair.first;
                // Animates to the page. The guard in onPageSelected returns early because index
                // already matches, so updateIndex is called directly.
                filePager.setCurrentItem(index);
                updateIndex();
            }
        });
    }

    @Override
    public void onVisibilityChanged(boolean visible) {
        super.onVisibilityChanged(visible);
        if (isLandscape) {
            if (visible) {
                // While the controls show, the strip slides down by its own height, fades out and
                // is then set to GONE. When they hide, animatePreview brings it back to the
                // remembered state.
                previewLayout.animate().translationY(previewLayout.getHeight()).alpha(0).setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        previewLayout.setVisibility(View.GONE);
                    }
                }).start();
            } else {
                animatePreview(previewExpanded);
            }
        } else {
            // Portrait publishes both the controls' visibility and the strip state.
            viewModel.getEvents().getToggleState().setValue(Pair.create(visible, previewExpanded));
        }
    }

    private void updateIndex() {
        // Keeps the strip's scroll position, its highlighted thumbnail and the label on index.
        previewList.smoothScrollToPosition(index);
        thumbAdapter.selectPosition(index);
        indexText.setText(ResourceUtils.getFormattedString(R.string.meeting_share_format_page_index,
                index + 1, shareFileModel.getUrlList().size()));
    }

    private void togglePreview() {
        animatePreview(!previewExpanded);
    }

    /**
     * Expanded places the strip at translation 0; collapsed shifts it down by the preview
     * dimension while keeping it opaque. Both paths set it VISIBLE at the start because a
     * landscape hide may have left it GONE. previewExpanded is updated as soon as the animation
     * starts. The guide is checked only after an expand animation ends.
     */
    private void animatePreview(boolean isExpand) {
        ViewPropertyAnimator animator;
        Animator.AnimatorListener listener;
        if (isExpand) {
            arrowView.setRotation(0);
            animator = previewLayout.animate().translationY(0).alpha(1f);
            listener = new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    LogSdk.d(TAG, "onAnimationEnd: ");
                    showGuide();
                }

                @Override
                public void onAnimationStart(Animator animation) {
                    super.onAnimationStart(animation);
                    previewLayout.setVisibility(View.VISIBLE);
                }
            };
        } else {
            arrowView.setRotation(180);
            animator = previewLayout.animate().translationY(getContext().getResources()
                    .getDimension(R.dimen.meeting_share_file_preview)).alpha(1f);
            listener = new AnimatorListenerAdapter() {
                @Override
                public void onAnimationStart(Animator animation) {
                    super.onAnimationStart(animation);
                    previewLayout.setVisibility(View.VISIBLE);
                }
            };
        }
        animator.setListener(listener).start();
        previewExpanded = isExpand;
        if (!isLandscape) {
            // Portrait reports the new strip state together with the current control visibility.
            viewModel.getEvents().getToggleState().setValue(Pair.create(isControlsVisible(), previewExpanded));
        }
    }

    private void showGuide() {
        LogSdk.d(TAG, "checkAndShowGuide: ");
        // The in-memory flag and the stored mark are both set before the guide is shown, so it
        // appears once.
        if (guideShown)
            return;
        guideShown = true;
        MeetingGuideStatus.markGuideSecondShown();
        guideWindow = new FileGuideWindow(getContext());
        int[] location = new int[2];
        arrowContainer.getLocationOnScreen(location);
        // Place the guide above the arrow so that its circle overlaps the arrow
        int offsetY = location[1] - guideWindow.getContentView().getMeasuredHeight() +
                (int) getContext().getResources()
                        .getDimension(R.dimen.meeting_guide_circle_half);
        guideWindow.showAtLocation(arrowContainer, Gravity.NO_GRAVITY, 0, offsetY);
    }

    @Override
    public void release() {
        super.release();
        // Closes the guide with the view, so the popup does not stay on screen after release.
        if (guideWindow != null && guideWindow.isShowing()) {
            guideWindow.dismiss();
        }
    }
}
