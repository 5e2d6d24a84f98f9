/*
 * A DialogFragment whose look and behaviour come entirely from a Builder held in a field. create
 * hands the builder to a new fragment, and onViewCreated copies its title, tip, button texts,
 * process type and back setting into the inflated layout. onCreateDialog removes the window title.
 * onStart makes the window background transparent and sets its width to 80 percent of the screen.
 * Both buttons close the dialog with state loss allowed; only the right one calls the listener
 * first.
 */
package com.galvonex.ui.dialog;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.fragment.app.DialogFragment;

import com.hszy.yzj.R;
import com.kdweibo.android.util.ResourceUtils;

/**
 * The meeting's message dialog: a title, an optional tip, and either one button (SINGLE) or a left
 * button that closes it and a right button that answers through the listener (DOUBLE). Built by
 * {@link Builder}.
 */
public class MeetingDialogFragment extends DialogFragment {

    public static final String TAG = "MeetingDialogFragment";

    public enum ProcessType {
        SINGLE, DOUBLE
    }

    private Builder builder;

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // Done here, before the fragment sets the content view, as a window feature must be
        // requested before the content is set; the layout carries its own title text view.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        return dialog;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.platform_dialog_meeting, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (builder == null) {
            // Re-created by the system after a process restart: the builder's listener is gone.
            dismissAllowingStateLoss();
            return;
        }
        // A true disableBack makes the fragment non-cancelable, so neither the back key nor a
        // touch outside the dialog closes it.
        setCancelable(!builder.disableBack);
        ((TextView) view.findViewById(R.id.platform_dialog_meeting_title)).setText(builder.title);
        TextView tipView = view.findViewById(R.id.platform_dialog_meeting_tip);
        tipView.setText(builder.tip);
        // A null or empty tip hides the view, so no blank line is left.
        tipView.setVisibility(TextUtils.isEmpty(builder.tip) ? View.GONE : View.VISIBLE);

        TextView left = view.findViewById(R.id.platform_dialog_meeting_left);
        TextView right = view.findViewById(R.id.platform_dialog_meeting_right);
        // In SINGLE only the right button is shown, with no divider; DOUBLE, the default, shows
        // both.
        left.setVisibility(builder.processType == ProcessType.SINGLE ? View.GONE : View.VISIBLE);
        view.findViewById(R.id.platform_dialog_meeting_divider)
                .setVisibility(builder.processType == ProcessType.SINGLE ? View.GONE : View.VISIBLE);
        // A null text keeps whatever the layout defines for the button.
        if (builder.left != null) {
            left.setText(builder.left);
        }
        if (builder.right != null) {
            right.setText(builder.right);
        }
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissAllowingStateLoss();
            }
        });
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener runs while the dialog is still attached (it may use its fragment
                // manager or activity), then the dialog closes.
                if (builder.onRightClickListener != null) {
                    builder.onRightClickListener.onClick(MeetingDialogFragment.this);
                }
                dismissAllowingStateLoss();
            }
        });
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        // Checked because a fragment not shown as a dialog has no dialog or window.
        if (dialog != null && dialog.getWindow() != null) {
            // A transparent window background lets the layout's own background and shape show
            // through.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            // Width is 80 percent of the screen width in pixels, e.g. 1080 px gives 864; the
            // height follows the content.
            int width = (int) (getResources().getDisplayMetrics().widthPixels * 0.8f);
            dialog.getWindow().setLayout(width, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }

    /**
     * Collects the dialog's texts, type, back setting and right-button listener. create passes
     * this object itself, not a copy, so later setter calls still affect a fragment whose view has
     * not been built yet.
     */
    public static class Builder {

        public interface OnRightClickListener {
            void onClick(MeetingDialogFragment fragment);
        }

        private String title;
        private String tip;
        private String left;
        private String right;
        private ProcessType processType = ProcessType.DOUBLE;
        private boolean disableBack;
        private OnRightClickListener onRightClickListener;

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        /**
         * Resolves the resource text at once through ResourceUtils, not when the dialog is shown.
         */
        public Builder setTitle(@StringRes int title) {
            return setTitle(ResourceUtils.getString(title));
        }

        public Builder setTip(String tip) {
            this.tip = tip;
            return this;
        }

        public Builder setTip(@StringRes int tip) {
            return setTip(ResourceUtils.getString(tip));
        }

        public Builder setProcessType(ProcessType processType) {
            this.processType = processType;
            return this;
        }

        /** The left button's text (DOUBLE only; it closes the dialog). */
        public Builder setLeft(@StringRes int left) {
            // Unlike the other text setters, this one has no String overload; the text is resolved
            // at once.
            this.left = ResourceUtils.getString(left);
            return this;
        }

        /** The text of the right button, the only one in SINGLE. */
        public Builder setRight(String right) {
            this.right = right;
            return this;
        }

        public Builder setRight(@StringRes int right) {
            return setRight(ResourceUtils.getString(right));
        }

        /**
         * Without a listener, the right button only closes the dialog.
         */
        public Builder setOnRightClickListener(OnRightClickListener listener) {
            this.onRightClickListener = listener;
            return this;
        }

        /** When true, the back key does not close the dialog. */
        public Builder setDisableBack(boolean disableBack) {
            this.disableBack = disableBack;
            return this;
        }

        public MeetingDialogFragment create() {
            MeetingDialogFragment fragment = new MeetingDialogFragment();
            // Shares this builder with the fragment; the fragment gets no arguments, so nothing
            // set here is restored when the system re-creates it.
            fragment.builder = this;
            return fragment;
        }
    }
}
