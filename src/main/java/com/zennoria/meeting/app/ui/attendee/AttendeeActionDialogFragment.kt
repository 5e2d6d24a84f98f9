/*
 * Shows a bottom sheet of moderation actions for one meeting participant, built from the
 * participant model passed to newInstance. onCreate restores that model from the arguments, and
 * onCreateView inflates the layout. onViewCreated then fills the header and, only when the local
 * user is host, builds a list of ActionItems, each tagged with an integer code, and binds it to a
 * RecyclerView. A tap maps the item's code to a call on meetingViewModel, its shareManager or its
 * userListPresenter, some only after a confirmation dialog, and then dismisses the sheet. The
 * number of items in the first group decides where a thicker separator is drawn between the two
 * groups.
 */
package com.zennoria.meeting.app.ui.attendee

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.kdweibo.android.image.ImageLoader
import com.kdweibo.android.util.ResourceUtils
import com.kingdee.eas.eclite.model.Me
import com.yqritc.recyclerviewflexibledivider.FlexibleDividerDecoration
import com.yqritc.recyclerviewflexibledivider.HorizontalDividerItemDecoration
import com.galvonex.common.ui.adapter.recyclerview.MultiItemTypeAdapter
import com.galvonex.ui.dialog.MeetingDialogFragment
import com.zennoria.meeting.app.R
import com.zennoria.meeting.app.helper.MeetingManager
import com.zennoria.meeting.app.request.MeetingUserStatusModel
import com.zennoria.meeting.app.ui.action.ActionItem
import com.zennoria.meeting.app.ui.main.MeetingBottomSheetDialogFragment
import com.zennoria.meeting.app.ui.transfer.TransferHostDialogFragment

/**
 * meetingViewModel is inherited from MeetingBottomSheetDialogFragment and is used here for the
 * meeting state, the share state and every user-management call.
 */
class AttendeeActionDialogFragment : MeetingBottomSheetDialogFragment() {
    /**
     * These ten codes, 0 to 9, are stored as each ActionItem's index, and the click handler
     * compares actionList[position].index against them, so each value must stay distinct.
     */
    private val TRANSFER = 0
    private val DISCONNECT = 1
    private val INVITE_CONNECT = 2
    private val CAMERA = 3
    private val MIKE = 4
    private val CLOSE_FILE = 5
    private val CLOSE_SCREEN = 6
    private val BAN_POST = 7
    private val REMOVE = 8
    private val SWITCH = 9
    /**
     * Set only through newInstance, which also keeps it in the arguments; onCreate reads it back,
     * so a fragment the system recreates has it too.
     */
    private lateinit var meetingUserStatusModel: MeetingUserStatusModel
    /**
     * Appends per-user actions in a fixed order, and may append none: mike off, camera off, switch
     * to main screen, close file share, close screen share. Each item depends only on the target's
     * current state.
     */
    private fun addUserActions(list: MutableList<ActionItem>) {
        if (meetingUserStatusModel.isHadAudio) {
            val actionItem = ActionItem.withIcon(
                R.string.meeting_action_close_mike, R.drawable.meeting_personnel_management_mike_off,
                MIKE
            )
            list.add(actionItem)
        }
        if (meetingUserStatusModel.isHadVideo) {
            val actionItem = ActionItem.withIcon(
                R.string.meeting_action_close_camera, R.drawable.meeting_personnel_management_camera_off,
                CAMERA
            )
            list.add(actionItem)
        }
        val meeting = meetingViewModel.meeting
        // Switch to main screen is offered only in a live meeting, when nothing is being shared,
        // when the target is on mike and when the target is not already the main-screen user. All
        // four conditions must hold.
        if (meeting.isLiveMeeting) {
            val shareManager = meetingViewModel.shareManager
            if (!shareManager.isSharing) {
                if (meetingUserStatusModel.isConMike) {
                    if (!shareManager.isMainScreenUser(meetingUserStatusModel.userId)) {
                        val actionItem = ActionItem.withIcon(
                            R.string.meeting_action_switch_main,
                            R.drawable.meeting_personnel_management_set_main,
                            SWITCH
                        )
                        list.add(actionItem)
                    }
                }
            }
        }
        // The file and screen checks are independent, so a user can get both close actions.
        if (meetingViewModel.shareManager.isFileSharerUser(
                meetingUserStatusModel.userId
            )
        ) {
            val actionItem = ActionItem.withIcon(
                R.string.meeting_action_close_file,
                R.drawable.meeting_personnel_management_close_document_share,
                CLOSE_FILE
            )
            list.add(actionItem)
        }
        if (meetingViewModel.shareManager.isScreenSharerUser(
                meetingUserStatusModel.userId
            )
        ) {
            val actionItem = ActionItem.withIcon(
                R.string.meeting_action_close_screen,
                R.drawable.meeting_personnel_management_close_screen_share,
                CLOSE_SCREEN
            )
            list.add(actionItem)
        }

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // requireArguments throws when no arguments were set, so the fragment must be created
        // through newInstance; the key must match the one written there.
        meetingUserStatusModel = requireArguments().getSerializable("meetingUserStatusModel") as MeetingUserStatusModel
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        ImageLoader.load(
            context,
            ImageLoader.getSizedUrl(meetingUserStatusModel.personAvatar, 180),
            requireView().findViewById<ImageView>(R.id.meeting_dialog_action_attendee_avatar)
        )
        requireView().findViewById<TextView>(R.id.meeting_dialog_action_attendee_name).text =
            meetingUserStatusModel.personName
        requireView().findViewById<TextView>(R.id.meeting_dialog_action_attendee_company).text =
            meetingUserStatusModel.personCompanyName
        // The host badge uses GONE rather than INVISIBLE, so it takes no space when the target is
        // not a host.
        requireView().findViewById<ImageView>(R.id.meeting_dialog_action_attendee_iv_host)
            .visibility =
            if (MeetingManager.getInstance().isHost(meetingUserStatusModel.userId)) View.VISIBLE else View.GONE

        // When the local user is not host, only the header is filled; the list gets no adapter and
        // no dividers.
        if (!meetingViewModel.meeting.isHost) return
        // This marks the end of the first group. It is a val assigned once in each branch, and the
        // divider callbacks capture it.
        val actionHostCount: Int
        val actionList = ArrayList<ActionItem>()
        // For a host target, transfer alone forms the first group, so actionHostCount is 1. The
        // per-user actions follow as the second group, with no mike toggle, ban or remove.
        if (meetingViewModel.meeting.isHost(meetingUserStatusModel.userId)) {
            val actionItem = ActionItem.withIcon(
                R.string.meeting_action_transfer_host, R.drawable.meeting_personnel_management_transfer_chair,
                TRANSFER
            )
            actionList.add(actionItem)
            actionHostCount = actionList.size
            addUserActions(actionList)
        } else {
            // For any other target, the per-user actions and the optional mike toggle form the
            // first group. Ban or remove is added after them as the last item.
            addUserActions(actionList)
            if (meetingViewModel.isHostMode()) {
                // A target with a pending mike application gets neither disconnect nor invite.
                if (!meetingUserStatusModel.isApplyMike) {
                    //是否有麦操作
                    var actionItem: ActionItem
                    // A user already on mike gets DISCONNECT; otherwise they get INVITE_CONNECT.
                    if (meetingUserStatusModel.isConMike) {
                        actionItem = ActionItem.withIcon(
                            R.string.meeting_action_down_con_mike,
                            R.drawable.meeting_personnel_management_disconnect,
                            DISCONNECT
                        )
                    } else {
                        actionItem = ActionItem.withIcon(
                            R.string.meeting_action_allow_con_mike,
                            R.drawable.meeting_personnel_management_apply,
                            INVITE_CONNECT
                        )
                    }
                    actionList.add(actionItem)
                }
            }
            // The count is taken before the last item is added. Example: MIKE, CAMERA and
            // DISCONNECT give 3, and BAN_POST or REMOVE then sits alone at position 3.
            actionHostCount = actionList.size
            var actionItem: ActionItem
            val meeting = meetingViewModel.meeting
            // A live meeting offers banning posts; any other meeting offers removal.
            if (meeting.isLiveMeeting) {
                actionItem = ActionItem.withIcon(
                    R.string.meeting_action_ban_it,
                    R.drawable.meeting_personnel_management_forbidden_words,
                    BAN_POST
                )
            } else {
                actionItem = ActionItem.withIcon(
                    R.string.meeting_action_deny_it,
                    R.drawable.meeting_personnel_management_block,
                    REMOVE
                )
            }
            actionList.add(actionItem)
        }
        // activity is checked here, so the activity!! below cannot fail on this path.
        if (activity == null) return
        val adapter = AttendeeActionAdapter(
            activity!!, actionList
        )
        // This is the thin row divider. It is hidden at position actionHostCount - 1, where the
        // second decoration draws instead. If actionHostCount is 0, no position equals -1, so thin
        // dividers appear everywhere and no thick band is drawn.
        requireView().findViewById<RecyclerView>(R.id.meeting_dialog_action_attendee_rv)
            .addItemDecoration(
                HorizontalDividerItemDecoration.Builder(activity)
                    .colorResId(R.color.meeting_normal_divider)
                    .sizeResId(R.dimen.meeting_dp_divider)
                    .marginResId(R.dimen.v10_spacing_dz5, R.dimen.meeting_dp_0)
                    .visibilityProvider(object : FlexibleDividerDecoration.VisibilityProvider {
                        override fun shouldHideDivider(position: Int, parent: RecyclerView): Boolean {
                            return position == actionHostCount - 1
                        }
                    }).build()
            )
        // This is a thicker band in the dialog background colour, drawn only at position
        // actionHostCount - 1. Example: with actionHostCount 3, it appears only at position 2,
        // between the first and second groups.
        requireView().findViewById<RecyclerView>(R.id.meeting_dialog_action_attendee_rv)
            .addItemDecoration(
                HorizontalDividerItemDecoration.Builder(activity)
                    .colorResId(R.color.meeting_dialog_bg)
                    .sizeResId(R.dimen.v10_spacing_dz2)
                    .visibilityProvider(object : FlexibleDividerDecoration.VisibilityProvider {
                        override fun shouldHideDivider(position: Int, parent: RecyclerView): Boolean {
                            return position != actionHostCount - 1
                        }
                    }).build()
            )
        // Positions map into actionList, the same list given to the adapter, so the list must not
        // change after binding or taps would resolve to the wrong action.
        adapter.setOnItemClickListener(
            object : MultiItemTypeAdapter.SimpleOnItemClickListener() {
                override fun onItemClick(
                    view: View, holder: RecyclerView.ViewHolder,
                    position: Int
                ) {
                    super.onItemClick(view, holder, position)
                    val index = actionList[position].index
                    if (index == TRANSFER) {
                        // When totalCount is at most 1, a toast is shown instead of the transfer
                        // picker.
                        if (meetingViewModel.userListPresenter.totalCount <= 1){
                            // Instead of opening a picker, the message is posted through
                            // meetingViewModel.events.pendingText for something else to display.
                            meetingViewModel.events.pendingText.value = ResourceUtils.getString(
                                R.string.meeting_toast_can_not_transfer)
                        }else{
                            // The picker is shown on parentFragmentManager because this sheet
                            // dismisses itself at the end of the click, and a child fragment would
                            // go with it.
                            TransferHostDialogFragment.newInstance(false)
                                .show(parentFragmentManager, TransferHostDialogFragment.TAG)
                        }

                    } else if (index == DISCONNECT) {
                        // Disconnecting another user needs confirmation. userListPresenter is called
                        // only from the right-button callback.
                        val builder: MeetingDialogFragment.Builder =
                            MeetingDialogFragment.Builder()
                                .setTitle(
                                    ResourceUtils.getFormattedString(
                                        R.string.meeting_dialog_disconnect_other_title,
                                        meetingUserStatusModel.personName
                                    )
                                ).setOnRightClickListener(object :
                                    MeetingDialogFragment.Builder.OnRightClickListener {
                                    override fun onClick(dialog: MeetingDialogFragment) {
                                        meetingViewModel.userListPresenter.takeOffMike(
                                            meetingUserStatusModel.userId
                                        )
                                    }
                                })
                        // The confirmation is shown on the parent manager for the same reason as
                        // the transfer picker: it must outlive this sheet.
                        builder.create().show(parentFragmentManager, MeetingDialogFragment.TAG)
                    } else if (index == INVITE_CONNECT) {
                        // Inviting to mike runs at once, with no confirmation.
                        meetingViewModel.userListPresenter.inviteToMike(
                            meetingUserStatusModel.userId
                        )
                    } else if (index == CAMERA) {
                        // When the target is the current user, the local view model handles it.
                        // Any other user goes through userListPresenter.
                        if (Me.get().isCurrentMe(meetingUserStatusModel.userId)) {
                            meetingViewModel.closeCamera()
                        } else {
                            meetingViewModel.userListPresenter.closeUserCamera(
                                meetingUserStatusModel.userId
                            )
                        }
                    } else if (index == MIKE) {
                        // Same split as CAMERA: the current user is handled locally, everyone else
                        // through userListPresenter.
                        if (Me.get().isCurrentMe(meetingUserStatusModel.userId)) {
                            meetingViewModel.refreshAudio()
                        } else {
                            meetingViewModel.userListPresenter.closeUserMic(
                                meetingUserStatusModel.userId
                            )
                        }

                    } else if (index == CLOSE_FILE || index == CLOSE_SCREEN) {
                        // Both close-share actions make the same call and pass no user id, so
                        // which share is stopped is left to shareManager.
                        meetingViewModel.shareManager.updateStopShareTitle()
                    } else if (index == SWITCH) {
                        // Switching the main screen asks for confirmation first. grantCamera
                        // receives the whole status model, not only the user id.
                        val builder = MeetingDialogFragment.Builder()
                            .setTitle(
                                ResourceUtils.getFormattedString(
                                    R.string.meeting_dialog_switch_title,
                                    meetingUserStatusModel.personName
                                )
                            ).setOnRightClickListener(
                                object :
                                    MeetingDialogFragment.Builder.OnRightClickListener {
                                    override fun onClick(dialog: MeetingDialogFragment) {
                                        meetingViewModel.userListPresenter.grantCamera(
                                            meetingUserStatusModel
                                        )


                                    }
                                })
                        builder.create().show(parentFragmentManager, MeetingDialogFragment.TAG)

                    } else if (index == BAN_POST) {
                        // Banning posts asks for confirmation, then calls setMeetingLock with the
                        // target's id and true.
                        val build = MeetingDialogFragment.Builder()
                            .setTitle(
                                ResourceUtils.getFormattedString(
                                    R.string.meeting_dialog_mute_title,
                                    meetingUserStatusModel.personName
                                )
                            ).setOnRightClickListener(object :
                                MeetingDialogFragment.Builder.OnRightClickListener {
                                override fun onClick(dialog: MeetingDialogFragment) {
                                    meetingViewModel.userListPresenter.setMeetingLock(
                                        meetingUserStatusModel.userId, true
                                    )
                                }
                            })
                        build.create().show(parentFragmentManager, MeetingDialogFragment.TAG)
                    } else if (index == REMOVE) {
                        // Removal asks for confirmation, then passes both the user id and the
                        // display name to kickUser.
                        val builder = MeetingDialogFragment.Builder()
                            .setTitle(
                                ResourceUtils.getFormattedString(
                                    R.string.meeting_action_remove_second,
                                    meetingUserStatusModel.personName
                                )
                            ).setOnRightClickListener(object :
                                MeetingDialogFragment.Builder.OnRightClickListener {
                                override fun onClick(dialog: MeetingDialogFragment) {
                                    meetingViewModel.userListPresenter.kickUser(
                                        meetingUserStatusModel.userId,
                                        meetingUserStatusModel.personName
                                    )
                                }
                            })
                        builder.create().show(parentFragmentManager, MeetingDialogFragment.TAG)
                    }
                    // The sheet is dismissed after every tap, even when only a confirmation dialog
                    // was opened. Allowing state loss means the dismissal does not throw if the
                    // host's state has already been saved.
                    dismissAllowingStateLoss()
                }
            })
        requireView().findViewById<RecyclerView>(R.id.meeting_dialog_action_attendee_rv)
            .adapter = adapter
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(
            R.layout.meeting_dialog_attendee_action, container, false
        )
    }

    /**
     * The factory is the only place that sets the model and the arguments together.
     */
    companion object Factory {
        fun newInstance(meetingUserStatusModel: MeetingUserStatusModel): AttendeeActionDialogFragment {
            val dialog = AttendeeActionDialogFragment()
            dialog.meetingUserStatusModel = meetingUserStatusModel
            // The key written here must match the one onCreate reads. The model must be
            // Serializable for this bundle entry to work.
            dialog.arguments = Bundle().apply { putSerializable("meetingUserStatusModel", meetingUserStatusModel) }
            return dialog
        }
    }
}
