/*
 * Runs the screen for a meeting that is in progress. onCreate gets the meeting model from the
 * launch intent or from MeetingManager's current meeting, builds a MeetingViewModel, sets up the
 * calling bar and the apply controller, and subscribes to the view model's event streams. It then
 * asks for permissions, and the meeting starts only if they are granted. Each event stream maps to
 * one UI reaction: finishing, a toast, an indexed dialog, the calling-bar state, or a swap of the
 * single main fragment with a forced orientation. The lifecycle overrides mute local video on
 * pause and resume it on resume through MeetingManager.
 */
package com.zennoria.meeting.app.ui;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.WindowManager;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.core.util.Pair;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.Observer;

import com.flyco.roundview.RoundTextView;
import com.kdweibo.android.ui.KDWeiboFragmentActivity;
import com.kdweibo.android.ui.StatusBarUtils;
import com.kdweibo.android.util.ResourceUtils;
import com.kingdee.eas.eclite.model.PersonDetail;
import com.kingdee.xuntong.lightapp.runtime.sa.model.KeyboardObserver;
import com.galvonex.livedata.ThreadMutableLiveData;
import com.galvonex.logsdk.LogSdk;
import com.galvonex.meeting.common.permission.PermissionCallback;
import com.galvonex.meeting.common.permission.PermissionRequester;
import com.galvonex.meeting.common.provider.ContactPicker;
import com.galvonex.ui.dialog.MeetingDialogFragment;
import com.galvonex.utils.NavigationBarHelper;
import com.galvonex.utils.ViewClickHelper;
import com.zennoria.meeting.app.R;
import com.zennoria.meeting.app.dialog.MeetingDialogManager;
import com.zennoria.meeting.app.helper.MeetingManager;
import com.zennoria.meeting.app.request.MeetingCtoModel;
import com.zennoria.meeting.app.request.ShareGroupCtoModel;
import com.zennoria.meeting.app.ui.apply.ApplyController;
import com.zennoria.meeting.app.ui.attendee.InviteActionDialogFragment;
import com.zennoria.meeting.app.ui.info.DialogParams;
import com.zennoria.meeting.app.ui.info.ShareItem;
import com.zennoria.meeting.app.ui.main.audio.AudioNormalFragment;
import com.zennoria.meeting.app.ui.main.live.LinkGroupErrorDialogFragment;
import com.zennoria.meeting.app.ui.main.live.LivePortraitContainerFragment;
import com.zennoria.meeting.app.ui.main.live.LiveShareDialogFragment;
import com.zennoria.meeting.app.ui.main.video.VideoNormalFragment;
import com.zennoria.meeting.app.ui.share.file.ShareFileFragment;
import com.zennoria.meeting.app.ui.share.screen.ShareScreenFragment;

import java.util.List;

/**
 * The launch contract is the three extras "Model", "Create" and "Resume", which initViewModel
 * reads. start and createResumeIntent build the two variants of that contract.
 */
public class MeetingActivity extends KDWeiboFragmentActivity {

    private static final String TAG = "MeetingActivity";

    /**
     * Assigned only when initViewModel finds a meeting. initView, the observers, the click
     * handlers, onActivityResult and onBackPressed all read it, so they must run only after that
     * succeeds.
     */
    private MeetingViewModel viewModel;
    /**
     * Shown or hidden by the calling-state stream. It holds the exit and rejoin buttons, which are
     * looked up in initView.
     */
    private ViewGroup callingLayout;
    private View callingExitButton;
    private View callingRejoinButton;
    /**
     * Created only inside requestPermissions, which runs only after a successful init, so onResume
     * has to tolerate null.
     */
    private PermissionRequester permissionRequester;
    /**
     * Like permissionRequester, this exists only after a successful init, which is why
     * onConfigurationChanged checks it for null.
     */
    private ApplyController applyController;
    /**
     * One Toast is created lazily and reused. Each showToast call swaps in a freshly inflated
     * custom view.
     */
    private Toast toast;

    @SuppressLint("ShowToast")
    private void showToast(final String message) {
        try {
            if (toast == null) {
                // The text given to makeText is never displayed, because setView below replaces
                // the toast's default view on every call.
                toast = Toast.makeText(this, message, Toast.LENGTH_SHORT);
            }
            LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View toastView = inflater.inflate(R.layout.meeting_toast, null);
            RoundTextView toastText = toastView.findViewById(R.id.meeting_toast_tv);
            toastText.setText(message);
            toast.setView(toastView);
            // getDimension returns pixels as a float; the cast truncates, so 24.7px becomes a 24px
            // bottom offset.
            toast.setGravity(Gravity.BOTTOM, 0, (int) this.getResources().getDimension(R.dimen.meeting_toast_margin_bottom));
            toast.show();
            LogSdk.d(TAG, "showMeetingToast: ");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Starts a fresh screen for the given model. Resume is false here, so initViewModel takes the
     * meeting from the serialized "Model" extra instead of MeetingManager. The newMeeting flag is
     * passed through as "Create".
     */
    public static void start(Context context, boolean newMeeting, MeetingCtoModel model) {
        Intent intent = new Intent(context, MeetingActivity.class);
        intent.putExtra("Model", model);
        intent.putExtra("Create", newMeeting);
        intent.putExtra("Resume", false);
        // Android requires FLAG_ACTIVITY_NEW_TASK when an activity is started from a non-Activity
        // context such as the application context.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /**
     * Granting calls viewModel.start and denying calls viewModel.close, so the meeting is never
     * started before the permission result arrives. Audio meetings ask only for RECORD_AUDIO with
     * the audio tip. Every other meeting also asks for CAMERA, and its tip is formatted with the
     * meeting name.
     */
    private void requestPermissions() {
        permissionRequester = new PermissionRequester(this);
        permissionRequester.setCallback(new PermissionCallback() {
            @Override
            public void onGranted() {
                viewModel.start();
            }

            @Override
            public void onDenied() {
                viewModel.close();
            }
        });
        String message;
        String[] permissions;
        if (viewModel.getMeeting().isAudioMeeting()) {
            message = ResourceUtils.getString(R.string.meeting_format_permission_tip_audio);
            permissions = new String[]{
                    Manifest.permission.RECORD_AUDIO
            };
        } else {
            message = ResourceUtils.getFormattedString(
                    R.string.meeting_format_permission_tip_video,
                    viewModel.getMeeting().getMeetingName());
            permissions = new String[]{
                    Manifest.permission.RECORD_AUDIO,
                    Manifest.permission.CAMERA};
        }
        // The tip is set before request is issued so the requester already holds it when asking.
        permissionRequester.setTip(message);
        permissionRequester.request(permissions);
    }

    /**
     * Every subscription uses this activity as the owner. The streams are independent; each one
     * maps an event to finishing, a toast, a dialog, a fragment swap or a view update.
     */
    private void observeViewModel() {
        // The delivered value is ignored: null, true and false all finish the activity.
        viewModel.getEvents().getFinishScreen().observe(this, new Observer<Boolean>() {
            @Override
            public void onChanged(@Nullable Boolean value) {
                finish();
            }
        });
        // The dialog has a single button and back disabled, so confirming is the way out;
        // confirming exits the meeting and then finishes.
        viewModel.getEvents().getFatalError().observe(this, new Observer<String>() {
            @Override
            public void onChanged(@Nullable String s) {
                showErrorDialog(s);
            }

            public void showErrorDialog(@Nullable String s) {
                new MeetingDialogFragment.Builder()
                        .setTitle(s)
                        .setProcessType(MeetingDialogFragment.ProcessType.SINGLE)
                        .setRight(R.string.meeting_dialog_i_known)
                        .setOnRightClickListener(new MeetingDialogFragment.Builder.OnRightClickListener() {
                            @Override
                            public void onClick(MeetingDialogFragment fragment) {
                                viewModel.exit();
                                finish();
                            }
                        })
                        .setDisableBack(true)
                        .create()
                        .show(getSupportFragmentManager(), MeetingDialogFragment.TAG);
            }
        });
        viewModel.getEvents().getPendingText().observe(this, new Observer<String>() {
            @Override
            public void onChanged(@Nullable String s) {
                showToastMessage(s);
            }

            public void showToastMessage(@Nullable String s) {
                showToast(s);
            }
        });
        // Title, tip, button text and back behaviour all come from the params. The right button
        // ends the meeting and the screen only when isFinish is true; otherwise it just closes the
        // dialog.
        viewModel.getEvents().getInfoState().observe(this, new Observer<DialogParams>() {
            @Override
            public void onChanged(final DialogParams dialogParams) {
                new MeetingDialogFragment.Builder()
                        .setTitle(dialogParams.getTitle())
                        .setTip(dialogParams.getMsg())
                        .setProcessType(MeetingDialogFragment.ProcessType.SINGLE)
                        .setRight(dialogParams.getButtonText())
                        .setOnRightClickListener(new MeetingDialogFragment.Builder.OnRightClickListener() {
                            @Override
                            public void onClick(MeetingDialogFragment fragment) {
                                if (dialogParams.isFinish()) {
                                    viewModel.exit();
                                    finish();
                                }
                            }
                        })
                        .setDisableBack(dialogParams.isCancelable())
                        .create()
                        .show(getSupportFragmentManager(), MeetingDialogFragment.TAG);
            }
        });
        // Chooses what fills the main container and in which orientation. Example: a portrait
        // share item in a live meeting always leads to LivePortraitContainerFragment, whatever
        // kind of share it is. Otherwise an empty item restores the default main fragment, a file
        // share opens ShareFileFragment at its page index, and a screen share opens
        // ShareScreenFragment.
        viewModel.getEvents().getInfoItem().observe(this, new Observer<ShareItem>() {
            @Override
            public void onChanged(ShareItem shareItem) {
                if (viewModel.getMeeting().isLiveMeeting() && shareItem.isPortrait()) {
                    // replaceFragment stores the main fragment under this tag. Finding a
                    // LivePortraitContainerFragment already there skips the replacement, so it is
                    // not recreated for every portrait item.
                    Fragment fragment = getSupportFragmentManager().findFragmentByTag("MAIN_FRAGMENT_TAG");
                    if (fragment instanceof LivePortraitContainerFragment) {
                        return;
                    }
                    fragment = LivePortraitContainerFragment.Companion.newInstance();
                    replaceFragment(fragment, true);
                    return;
                }
                Fragment fragment;
                if (shareItem.isEmpty()) {
                    fragment = createMainFragment();
                } else if (shareItem.isFile()) {
                    fragment = ShareFileFragment.newInstance(
                            shareItem.getFileModel(), shareItem.getIndex(), shareItem.isPortrait());
                } else if (shareItem.isScreen()) {
                    fragment = ShareScreenFragment.newInstance(shareItem.getScreenModel(), shareItem.isPortrait());
                } else {
                    // A share item that is neither empty, file nor screen leaves the current
                    // fragment and orientation untouched.
                    return;
                }
                replaceFragment(fragment, shareItem.isPortrait());
            }
        });
        // The integer index selects a dialog. Cases that fill builder break out to one shared show
        // call at the end, tagged MeetingDialogFragment.TAG. Cases that show their own dialog
        // return early. Any index outside 1 to 12 shows nothing. Example: index 8 builds the
        // destroy-message dialog, whose confirm exits and finishes.
        viewModel.getEvents().getDialogIndex().observe(this, new ThreadMutableLiveData.EntityObserver<Integer>() {
            @Override
            protected void onEntityChanged(@NonNull Integer integer) {
                showDialogForIndex(integer);
            }

            protected void showDialogForIndex(@NonNull Integer integer) {
                MeetingDialogFragment.Builder builder;
                switch (integer) {
                    case 9:
                        createRelateDialog();
                        return;
                    case 11:
                        // Confirming asks the user list presenter to check related meetings again,
                        // with this activity as the context.
                        builder = new MeetingDialogFragment.Builder()
                                .setTitle(R.string.meeting_dialog_auto_relate_error_title)
                                .setTip(R.string.meeting_dialog_auto_relate_error_msg)
                                .setLeft(R.string.meeting_dialog_auto_relate_error_left)
                                .setRight(R.string.meeting_dialog_auto_relate_error_right)
                                .setOnRightClickListener(new MeetingDialogFragment.Builder.OnRightClickListener() {
                                    @Override
                                    public void onClick(MeetingDialogFragment fragment) {
                                        viewModel.getUserListPresenter().checkRelatedMeetings(MeetingActivity.this);
                                    }
                                });
                        break;
                    case 10:
                        // Confirming only refreshes the attendee list; nothing else changes.
                        builder = new MeetingDialogFragment.Builder()
                                .setTitle(R.string.meeting_dialog_close_con_mike)
                                .setOnRightClickListener(new MeetingDialogFragment.Builder.OnRightClickListener() {
                                    @Override
                                    public void onClick(MeetingDialogFragment fragment) {
                                        viewModel.refreshAttendees();
                                    }
                                });
                        break;
                    case 8:
                        builder = new MeetingDialogFragment.Builder()
                                .setTitle(R.string.meeting_dialog_destroy_msg)
                                .setOnRightClickListener(new MeetingDialogFragment.Builder.OnRightClickListener() {
                                    @Override
                                    public void onClick(MeetingDialogFragment fragment) {
                                        viewModel.exit();
                                        finish();
                                    }
                                });
                        break;
                    case 12:
                        // The leave message is formatted with the current meeting's name.
                        builder = new MeetingDialogFragment.Builder()
                                .setTitle(ResourceUtils.getFormattedString(R.string.meeting_dialog_leave_msg, viewModel.getMeeting().getMeetingName()))
                                .setOnRightClickListener(new MeetingDialogFragment.Builder.OnRightClickListener() {
                                    @Override
                                    public void onClick(MeetingDialogFragment fragment) {
                                        viewModel.exit();
                                        finish();
                                    }
                                });
                        break;
                    case 3:
                        createApplyHostDialog();
                        return;
                    case 2:
                        // The retry button reopens the file-sharing flow through the share
                        // manager.
                        builder = new MeetingDialogFragment.Builder()
                                .setTitle(R.string.meeting_toast_convert_fail)
                                .setRight(R.string.meeting_toast_convert_fail_retry)
                                .setOnRightClickListener(new MeetingDialogFragment.Builder.OnRightClickListener() {
                                    @Override
                                    public void onClick(MeetingDialogFragment fragment) {
                                        viewModel.getShareManager().clickShareFile(MeetingActivity.this);
                                    }
                                });
                        break;
                    case 7:
                        // Shows the live share sheet under its own tag instead of the builder
                        // path.
                        LiveShareDialogFragment.Companion.create().show(getSupportFragmentManager(), "LiveShareDialogFragment");
                        return;
                    case 4:
                        createAgreeOvertimeDialog();
                        return;
                    case 5:
                        createInviteDialog();
                        return;
                    case 6:
                        InviteActionDialogFragment.newInstance().show(getSupportFragmentManager(), InviteActionDialogFragment.TAG);
                        return;
                    case 1:
                        HostOutDialogFragment.newInstance().show(getSupportFragmentManager(), HostOutDialogFragment.TAG);
                        return;
                    default:
                        return;
                }
                builder.create().show(getSupportFragmentManager(), MeetingDialogFragment.TAG);
            }

            // Shown under "DIALOG_CONNECTED_TAG", the tag the locked-flag observer looks for when
            // it dismisses. The tip text depends on whether this is an audio meeting, and
            // confirming applies for the microphone.
            private void createAgreeOvertimeDialog() {
                new MeetingDialogFragment.Builder()
                        .setTitle(R.string.meeting_dialog_agree_overtime_title)
                        .setTip(ResourceUtils.formatWithRes(R.string.meeting_dialog_agree_overtime_msg,
                                viewModel.isAudioMeeting() ?
                                        R.string.meeting_dialog_open_device_for_audio :
                                        R.string.meeting_dialog_open_device_for_live))
                        .setLeft(R.string.meeting_dialog_invite_left)
                        .setRight(R.string.meeting_dialog_open_mike)
                        .setOnRightClickListener(new MeetingDialogFragment.Builder.OnRightClickListener() {
                            @Override
                            public void onClick(MeetingDialogFragment fragment) {
                                viewModel.applyMike();
                            }
                        })
                        .create()
                        .show(getSupportFragmentManager(), "DIALOG_CONNECTED_TAG");
            }

            // Uses the same tag, tip selection and applyMike action as the overtime dialog, so the
            // locked-flag observer can dismiss this one too.
            private void createInviteDialog() {
                new MeetingDialogFragment.Builder()
                        .setTitle(R.string.meeting_dialog_invite_title)
                        .setTip(ResourceUtils.formatWithRes(R.string.meeting_dialog_invite_msg,
                                viewModel.isAudioMeeting() ?
                                        R.string.meeting_dialog_open_device_for_audio :
                                        R.string.meeting_dialog_open_device_for_live))
                        .setLeft(R.string.meeting_dialog_invite_left)
                        .setRight(R.string.meeting_dialog_open_mike)
                        .setOnRightClickListener(new MeetingDialogFragment.Builder.OnRightClickListener() {
                            @Override
                            public void onClick(MeetingDialogFragment fragment) {
                                viewModel.applyMike();
                            }
                        })
                        .create()
                        .show(getSupportFragmentManager(), "DIALOG_CONNECTED_TAG");
            }

            // Confirming asks the view model to request host mode.
            private void createApplyHostDialog() {
                new MeetingDialogFragment.Builder()
                        .setTitle(R.string.meeting_dialog_apply_title)
                        .setTip(R.string.meeting_dialog_apply_msg)
                        .setRight(R.string.meeting_dialog_apply_right)
                        .setOnRightClickListener(new MeetingDialogFragment.Builder.OnRightClickListener() {
                            @Override
                            public void onClick(MeetingDialogFragment fragment) {
                                viewModel.requestHostMode();
                            }
                        })
                        .create()
                        .show(getSupportFragmentManager(), MeetingDialogFragment.TAG);
            }

            // A single-button dialog with no click listener, so it is purely informational.
            private void createRelateDialog() {
                new MeetingDialogFragment.Builder()
                        .setTitle(R.string.meeting_dialog_relate_title)
                        .setTip(R.string.meeting_dialog_relate_msg)
                        .setProcessType(MeetingDialogFragment.ProcessType.SINGLE)
                        .create()
                        .show(getSupportFragmentManager(), MeetingDialogFragment.TAG);
            }
        });
        viewModel.getEvents().getCallingState().observe(this, new ThreadMutableLiveData.EntityObserver<Integer>() {
            @Override
            protected void onEntityChanged(@NonNull Integer integer) {
                applyCallingState(integer);
            }

            // 0: hide the calling bar, 1: show it with rejoin disabled, 2: show it with rejoin enabled
            protected void applyCallingState(@NonNull Integer integer) {
                // Any value other than 0, 1 or 2 leaves the bar exactly as it was. The half alpha
                // and the disabled state are set together so rejoin both looks and acts
                // unavailable.
                switch (integer) {
                    case 0:
                        callingLayout.setVisibility(View.GONE);
                        return;
                    case 1:
                        callingLayout.setVisibility(View.VISIBLE);
                        callingRejoinButton.setAlpha(0.5f);
                        callingRejoinButton.setEnabled(false);
                        return;
                    case 2:
                        callingLayout.setVisibility(View.VISIBLE);
                        callingRejoinButton.setAlpha(1f);
                        callingRejoinButton.setEnabled(true);
                        return;
                    default:
                        return;
                }
            }
        });
        viewModel.getEvents().getShareGroup().observe(this, new ThreadMutableLiveData.EntityObserver<ShareGroupCtoModel>() {
            @Override
            protected void onEntityChanged(@NonNull ShareGroupCtoModel shareGroupCtoModel) {
                shareTo(shareGroupCtoModel);
            }

            // The model's title is passed as both the first and the fourth argument; the last
            // argument is the constant 1.
            protected void shareTo(@NonNull ShareGroupCtoModel model) {
                ContactPicker.getInstance().getShareHandler().shareToGroup(
                        MeetingActivity.this,
                        model.getTitle(),
                        model.getAppName(),
                        model.getTitle(),
                        model.getContent(),
                        model.getCloudHubUrl(),
                        model.getIcon(),
                        1);
            }
        });
        viewModel.getEvents().getLockedFlag().observe(this, new ThreadMutableLiveData.EntityObserver<Boolean>() {
            @Override
            protected void onEntityChanged(@NonNull Boolean aBoolean) {
                dismissConnectedDialog(aBoolean);
            }

            // The flag's value is not checked, so true and false both dismiss a showing connected
            // dialog. dismissAllowingStateLoss lets the dismissal go through even after the
            // activity's state has been saved.
            protected void dismissConnectedDialog(@NonNull Boolean locked) {
                Fragment fragment = getSupportFragmentManager()
                        .findFragmentByTag("DIALOG_CONNECTED_TAG");
                if (fragment instanceof MeetingDialogFragment) {
                    ((MeetingDialogFragment) fragment).dismissAllowingStateLoss();
                }
            }
        });
        viewModel.getEvents().getMemberPage().observeValue(
                this,
                new ThreadMutableLiveData.ValueObserver<Pair<Integer, List<PersonDetail>>>() {
                    @Override
                    public void onChanged(@NonNull Pair<Integer, List<PersonDetail>> o) {
                        showLinkGroupError(o);
                    }

                    // The whole pair, a count and a list of people, goes unchanged to
                    // LinkGroupErrorDialogFragment.
                    public void showLinkGroupError(@NonNull Pair<Integer, List<PersonDetail>> pair) {
                        LinkGroupErrorDialogFragment.Factory
                                .newInstance(pair)
                                .show(getSupportFragmentManager(), "LinkGroupErrorDialogFragment");
                    }
                });
        viewModel.getEvents().getCommentDraft().observeValue(
                this,
                new ThreadMutableLiveData.ValueObserver<String>() {
                    @Override
                    public void onChanged(@NonNull String s) {
                        showDraftDialog(s);
                    }

                    // The delivered text becomes the dialog title, and confirming stops the
                    // current share.
                    public void showDraftDialog(@NonNull String s) {
                        new MeetingDialogFragment.Builder()
                                .setTitle(s)
                                .setOnRightClickListener(new MeetingDialogFragment.Builder.OnRightClickListener() {
                                    @Override
                                    public void onClick(MeetingDialogFragment fragment) {
                                        viewModel.getShareManager().stopShare();
                                    }
                                })
                                .create()
                                .show(getSupportFragmentManager(), MeetingDialogFragment.TAG);
                    }
                });
    }

    @SuppressLint("SourceLockedOrientationActivity")
    private void replaceFragment(Fragment fragment, boolean portraitMode) {
        LogSdk.d(TAG, "replaceFragment: " + fragment.getClass().getName());
        if (portraitMode) {
            if (getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

                // Show status bar
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            }
        } else {
            if (getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);

                // Hide status bar
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

                // Hide the navigation bar
                new NavigationBarHelper(this).hideNavigationBar();
            }
        }
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.meeting_act_main_fra, fragment, "MAIN_FRAGMENT_TAG")
                .commitAllowingStateLoss();
    }

    /**
     * Audio is checked first, then live, then video. Example: a meeting that is both an audio and
     * a live meeting gets AudioNormalFragment.
     */
    private Fragment createMainFragment() {
        if (viewModel.isAudioMeeting()) {
            return AudioNormalFragment.newInstance();
        }
        if (viewModel.getMeeting().isLiveMeeting()) {
            return LivePortraitContainerFragment.Companion.newInstance();
        }
        return VideoNormalFragment.newInstance();
    }

    private boolean initViewModel() {
        // "Resume" defaults to true, so an intent without the extra is treated as resuming
        // MeetingManager's current meeting. "Create" defaults to false.
        boolean resume = getIntent().getBooleanExtra("Resume", true);
        MeetingCtoModel meeting;
        if (resume) {
            meeting = MeetingManager.getInstance().getMeeting();
        } else {
            meeting = (MeetingCtoModel) getIntent().getSerializableExtra("Model");
        }
        // If no meeting is found by either route, MeetingManager is destroyed and false tells
        // onCreate to finish without building any views.
        if (meeting == null) {
            MeetingManager.getInstance().destroy();
            return false;
        }
        viewModel = MeetingViewModel.create(this,
                getIntent().getBooleanExtra("Create", false),
                resume,
                meeting);
        return true;
    }

    public static void resume(Context context) {
        context.startActivity(createResumeIntent(context));
    }

    /**
     * No "Model" extra is added, because a resumed screen reads the meeting from MeetingManager.
     */
    public static Intent createResumeIntent(Context context) {
        Intent intent = new Intent(context, MeetingActivity.class);
        intent.putExtra("Create", false);
        intent.putExtra("Resume", true);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        return intent;
    }

    private void initView() {
        callingLayout = findViewById(R.id.meeting_act_main_ly_calling);
        callingExitButton = findViewById(R.id.meeting_act_main_calling_exit);
        callingRejoinButton = findViewById(R.id.meeting_act_main_calling_rejoin);
        ViewClickHelper.setOnClick(callingLayout, new ViewClickHelper.OnViewClickCallback() {
            @Override
            public void onClick() {
                // Intentionally does nothing
            }
        });
        ViewClickHelper.setOnClick(callingExitButton, new ViewClickHelper.OnViewClickCallback() {
            @Override
            public void onClick() {
                // Exit destroys the meeting and closes the screen. Rejoin below only resets the
                // meeting and keeps the activity open.
                viewModel.destroyMeeting();
                finish();
            }
        });
        ViewClickHelper.setOnClick(callingRejoinButton, new ViewClickHelper.OnViewClickCallback() {
            @Override
            public void onClick() {
                viewModel.resetMeeting();
            }
        });
        // ApplyController receives the ViewStub and the view model, so initView must run after
        // initViewModel has assigned viewModel.
        applyController = new ApplyController();
        ViewStub applyLayout = findViewById(R.id.meeting_act_main_vs_apply);
        applyController.init(this, applyLayout, this, viewModel);

        // The keyboard listener is registered only for live meetings. It reports the keyboard
        // height while the keyboard is shown and 0 when it is hidden; intermediate changes are
        // ignored.
        if (viewModel.getMeeting().isLiveMeeting()) {
            KeyboardObserver.getInstance().register(findViewById(android.R.id.content), new KeyboardObserver.Listener() {
                @Override
                public void onKeyboardShown(int height) {
                    viewModel.changeViewHeight(height);
                }

                @Override
                public void onKeyboardHidden() {
                    viewModel.changeViewHeight(0);
                }

                @Override
                public void onKeyboardChanged() {
                }
            });
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result, whatever its request or result code, is forwarded to the view model after
        // super has handled it.
        viewModel.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        // super is not called, so back never finishes the activity directly; the view model
        // decides what happens.
        viewModel.showAlertIfNeeded(this);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        LogSdk.d(TAG, "onConfigurationChanged: ");
        // Configuration changes are handled here rather than by recreating the screen. Only an
        // initialized apply controller is told about them.
        if (applyController != null) {
            applyController.onConfigurationChanged(newConfig);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.meeting_act_main);
        // The transparent full-screen status bar is applied only on API 23+. setNavigationBarColor
        // exists only from API 21.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            StatusBarUtils.setFullScreenBar(this);
            StatusBarUtils.setStatusBarColor(this, android.R.color.transparent, false);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setNavigationBarColor(ContextCompat.getColor(this,
                    R.color.fc24));
        }

        // Any dialog held by MeetingDialogManager is dismissed before the meeting screen sets
        // itself up.
        MeetingDialogManager.getInstance().dismiss();
        boolean initSuccess = initViewModel();
        // Order matters: views need viewModel, the observers touch those views, and permissions
        // start the meeting last. The screen is kept on only for an initialized meeting.
        if (initSuccess) {
            initView();
            observeViewModel();
            requestPermissions();
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        } else {
            finish();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Local video is muted whenever the screen leaves the foreground and resumed in onResume.
        MeetingManager.getInstance().muteLocalVideo();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The permission requester is told about every resume, but only once it exists.
        if (permissionRequester != null) {
            permissionRequester.onResume();
        }
        MeetingManager.getInstance().resumeLocalVideo();
    }
}
