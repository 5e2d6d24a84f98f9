/*
 * init must be called first. It records the orientation and subscribes to the applicant list, and
 * each emission stores the first entry and calls update. The owner has to forward orientation
 * changes through onConfigurationChanged. update is the only place that decides whether the panel
 * shows. The click handlers never hide the panel themselves; it disappears only when the applicant
 * list changes or the screen turns landscape.
 */
package com.zennoria.meeting.app.ui.apply;

import android.content.res.Configuration;
import android.view.View;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.Observer;

import com.kdweibo.android.image.ImageLoader;
import com.kdweibo.android.util.ResourceUtils;
import com.galvonex.utils.ViewClickHelper;
import com.zennoria.meeting.app.R;
import com.zennoria.meeting.app.request.MeetingUserStatusModel;
import com.zennoria.meeting.app.ui.MeetingViewModel;

import java.util.List;

/**
 * The host's panel for requests to speak, on top of the meeting screen. It shows the newest
 * applicant; Agree lets that user speak, Ignore drops the request. The panel is inflated from its
 * stub on the first request and hidden while there is none, or in landscape.
 */
public class ApplyController {

    private FragmentActivity activity;
    private ViewStub stub;
    private MeetingViewModel viewModel;
    private View panel;
    private MeetingUserStatusModel current;
    private boolean landscape;

    public void init(FragmentActivity activity, ViewStub stub, LifecycleOwner owner, MeetingViewModel viewModel) {
        this.activity = activity;
        this.stub = stub;
        this.viewModel = viewModel;
        // The orientation is read once here; later changes arrive only through
        // onConfigurationChanged.
        landscape = activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
        viewModel.getEvents().getApplicants().observe(owner, new Observer<List<MeetingUserStatusModel>>() {
            @Override
            public void onChanged(List<MeetingUserStatusModel> users) {
                // Only the first entry is shown. A null or empty list clears current, which hides
                // the panel.
                current = users == null || users.isEmpty() ? null : users.get(0);
                update();
            }
        });
    }

    public void onConfigurationChanged(Configuration newConfig) {
        landscape = newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE;
        update();
    }

    private void update() {
        // Hiding keeps an inflated panel for reuse. Before the first request the panel was never
        // inflated, so there is nothing to hide.
        if (current == null || landscape) {
            if (panel != null) panel.setVisibility(View.GONE);
            return;
        }
        if (panel == null) {
            // A ViewStub can inflate only once, so the panel is kept and this branch, click wiring
            // included, runs a single time.
            panel = stub.inflate();
            ViewClickHelper.setOnClick(panel.findViewById(R.id.meeting_layout_apply_agree), new ViewClickHelper.OnViewClickCallback() {
                @Override
                public void onClick() {
                    // current is read at click time, so the click acts on whoever is shown at that
                    // moment. The same holds for Ignore below.
                    if (current != null) viewModel.getUserListPresenter().promoteUser(current);
                }
            });
            ViewClickHelper.setOnClick(panel.findViewById(R.id.meeting_layout_apply_ignore), new ViewClickHelper.OnViewClickCallback() {
                @Override
                public void onClick() {
                    if (current != null) viewModel.getApplyHelper().removeApplicant(current);
                }
            });
        }
        // Text and avatar are rebound on every update, so a newer applicant replaces the old one
        // in the same panel.
        panel.setVisibility(View.VISIBLE);
        ((TextView) panel.findViewById(R.id.meeting_layout_apply_text))
                .setText(ResourceUtils.getFormattedString(R.string.meeting_apply_panel_msg, current.getPersonName()));
        ImageLoader.load(activity, ImageLoader.getSizedUrl(current.getPersonAvatar(), 180),
                (ImageView) panel.findViewById(R.id.meeting_layout_apply_avatar));
    }
}
