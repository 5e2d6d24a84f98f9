/*
 * Drives the portrait overlay of a live meeting: the top title bar, the bottom button bar in a
 * connected or a guest variant, the comment list with its input bar, and a side list of users on
 * the mike. onCreateView inflates the layout, and onViewCreated fetches MeetingViewModel, creates
 * the file share popup helper, runs initControls, initGuestControls, initConList and initInput,
 * then registers its own observers. After that the fragment only reacts: each stream on
 * meetingViewModel.events shows, hides, retitles, slides or fades views found by id. Several
 * streams rebuild the mike user list through refreshConList. The loadingFlag stream hides or
 * restores the whole overlay with animations.
 */
package com.zennoria.meeting.app.ui.main.live

import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import androidx.core.view.isInvisible
import androidx.core.view.isVisible
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.flyco.roundview.RoundTextView
import com.kdweibo.android.ui.StatusBarUtils
import com.kdweibo.android.util.DensityUtils
import com.kdweibo.android.util.ResourceUtils
import com.kingdee.eas.eclite.model.Me
import com.yqritc.recyclerviewflexibledivider.HorizontalDividerItemDecoration
import com.galvonex.common.util.KeyboardUtils
import com.galvonex.common.ui.adapter.recyclerview.MultiItemTypeAdapter
import com.galvonex.livedata.ThreadMutableLiveData
import com.galvonex.logsdk.LogSdk
import com.galvonex.utils.ViewClickHelper
import com.zennoria.meeting.app.R
import com.zennoria.meeting.app.helper.MeetingControlBinder
import com.zennoria.meeting.app.request.CommentCtoModel
import com.zennoria.meeting.app.request.MeetingUserStatusModel
import com.zennoria.meeting.app.ui.MeetingViewModel
import com.zennoria.meeting.app.ui.adapter.ConMikeAdapterHelper
import com.zennoria.meeting.app.ui.attendee.AttendeeActionDialogFragment
import com.zennoria.meeting.app.ui.attendee.MeetingAttendeeDialogFragment
import com.zennoria.meeting.app.ui.info.CameraStatusInfo
import com.zennoria.meeting.app.ui.main.live.comment.ClickableUserSpan
import com.zennoria.meeting.app.ui.main.live.comment.CommentAdapter
import com.zennoria.meeting.app.ui.share.file.FileSharePopupHelper
import com.zennoria.meeting.app.ui.widget.CommentLayout
import com.zennoria.meeting.app.ui.widget.MeetingBottomFunctionView
import com.zennoria.meeting.app.ui.widget.MeetingTopControlLayout
import com.zennoria.meeting.app.ui.widget.TouchClickListener
import com.zennoria.meeting.sdk.basis.MemberInfo

/**
 * Created through create() with no arguments. All its state comes from the view model obtained
 * from the activity in onViewCreated, so it reads no arguments Bundle.
 */
class LivePortraitControlFragment : Fragment() {
    companion object {
        /**
         * Log tag used by the comment observer; logTag() returns the same string to code outside
         * the class.
         */
        private val TAG = "LivePortraitControlFragment"
        fun logTag(): String {
            return TAG
        }

        fun create(): LivePortraitControlFragment {
            return LivePortraitControlFragment()
        }
    }

    /**
     * Assigned first thing in onViewCreated. Every init method and observer reads it, so none of
     * them may run before that assignment.
     */
    private lateinit var meetingViewModel: MeetingViewModel
    /**
     * Built in initConList around the same list instance that conMikeAdapterHelper receives. Every
     * diff dispatched by updateConList goes to this adapter.
     */
    private lateinit var liveConAdapter: LiveConAdapter
    /**
     * Computes diffs and takes volume and member info updates for the mike user list. It is set in
     * initConList before any observer that reaches updateConList is registered.
     */
    private lateinit var conMikeAdapterHelper: ConMikeAdapterHelper
    /**
     * Created in onViewCreated before initControls, whose colIndex observers show it. The
     * loadingFlag observer sets its hidden flag as the overlay hides and returns.
     */
    private lateinit var fileViewHelper: FileSharePopupHelper

    /**
     * Slides the mike user list back to its laid-out position. It is paired with hideCon and runs
     * when the keyboard closes or the overlay returns.
     */
    private fun showCon() {
        requireView().findViewById<RecyclerView>(R.id.meeting_fra_live_portrait_control_rv_con).animate()
            .translationX(0F).start()
    }

    /**
     * Shifts the mike user list 96 dp to the right, converted to pixels for the screen density; at
     * density 3 that is 288 px. It runs while the keyboard is open and while the overlay is
     * hidden.
     */
    private fun hideCon() {
        requireView().findViewById<RecyclerView>(R.id.meeting_fra_live_portrait_control_rv_con).animate()
            .translationX(DensityUtils.dip2px(context, 96F).toFloat())
            .start()
    }

    /**
     * Wires the comment input bar and the comment list. The list keeps a local copy seeded with
     * every comment held so far. Each later delivery from observeAll is appended to that copy
     * rather than replacing it.
     */
    private fun initInput() {
        ViewClickHelper.setOnClick(requireView().findViewById<View>(R.id.meeting_fra_live_portrait_input_top),
            object : ViewClickHelper.OnViewClickCallback {
                override fun onClick() {
                    // Tapping the area above the input bar closes the keyboard and hides the bar.
                    // INVISIBLE keeps the bar's space in the layout.
                    KeyboardUtils.hideKeyboard(activity)
                    requireView().findViewById<RelativeLayout>(R.id.meeting_fra_live_portrait_ly_input)
                        .isInvisible = true
                }
            })
        // Swallows clicks so they do not reach the views below the input bar
        ViewClickHelper.setOnClick(requireView().findViewById<RelativeLayout>(R.id.meeting_fra_live_portrait_input_bottom),
            ViewClickHelper.OnViewClickCallback { })

        ViewClickHelper.setOnClick(requireView().findViewById<ImageView>(R.id.meeting_fra_live_portrait_input_like),
            object : ViewClickHelper.OnViewClickCallback {
                override fun onClick() {
                    meetingViewModel.commentHelper.like()
                }

            })
        ViewClickHelper.setOnClick(requireView().findViewById<RoundTextView>(R.id.meeting_fra_live_portrait_input_send),
            object : ViewClickHelper.OnViewClickCallback {
                override fun onClick() {
                    val inputView =
                        requireView().findViewById<EditText>(R.id.meeting_fra_live_portrait_input_et)
                    val input = inputView.text.toString()
                    // Only the blank check uses the trimmed text; the untrimmed input is what gets
                    // sent. So " hi " goes out with its spaces, while "   " sends nothing and the
                    // field keeps its text.
                    if (input.trim().isNotEmpty()) {
                        meetingViewModel.commentHelper.send(input)
                        requireView().findViewById<EditText>(R.id.meeting_fra_live_portrait_input_et)
                            .setText("")
                    }
                }
            })
        // Adapter-owned list. It starts from getAllItems and only grows through the observer
        // below.
        val comments = mutableListOf<CommentCtoModel>()
        comments.addAll(meetingViewModel.events.comments.getAllItems())

        // Tapping a user name inside a comment opens the attendee action dialog for that user. The
        // view model fills in the user's status first.
        val userClick = object : ClickableUserSpan.OnUserClickListener {
            override fun onUserClick(user: MeetingUserStatusModel) {
                AttendeeActionDialogFragment.Factory.newInstance(
                    meetingViewModel.fillUserStatus(
                        user
                    )
                ).show(parentFragmentManager, "AttendeeActionDialogFragment")
            }

        }
        val commentAdapter = CommentAdapter(requireActivity(), comments, userClick)
        val easyLinearLayoutManager = LinearLayoutManager(activity)
        // stackFromEnd anchors the items to the bottom, so a short comment list sits at the bottom
        // like a chat.
        easyLinearLayoutManager.stackFromEnd = true
        val rvComment =
            requireView().findViewById<RecyclerView>(R.id.meeting_fra_live_portrait_control_rv_comment)
        rvComment.layoutManager = easyLinearLayoutManager
        requireView().findViewById<RecyclerView>(R.id.meeting_fra_live_portrait_control_rv_comment).adapter =
            commentAdapter
        // Each delivered list is treated as new comments to append. Example: with 10 comments and
        // a delivery of 3, the inserted range starts at 10 with count 3, and if scrolling applies,
        // position 12 is shown.
        meetingViewModel.events.comments.observeAll(this, Observer<List<CommentCtoModel>> { message ->
            LogSdk.d(
                TAG,
                ":${message.size} "
            )
            if (message.isNotEmpty()) {
                // Measured before appending, against the old size, so it tells whether the newest
                // comment was fully in view. A list scrolled upward stays put unless the newest
                // comment is the current user's own.
                val lastItemVisible =
                    easyLinearLayoutManager.findLastCompletelyVisibleItemPosition() == comments.size - 1
                // Scroll down when the list was at the end or the newest comment is our own
                val isShow = lastItemVisible || Me.get()
                    .isCurrentMe(message.last().meetingUserStatusModel?.userId)
                comments.addAll(message)
                commentAdapter.notifyItemRangeInserted(
                    comments.size - message.size,
                    message.size
                )
                if (isShow) {
                    easyLinearLayoutManager.scrollToPosition(comments.size - 1)
                }
            }
        })

    }

    /**
     * Sets up the side list of users on the mike. liveConAdapter and conMikeAdapterHelper share
     * the local list, and item clicks index into it, so it must stay in step with what the adapter
     * shows.
     */
    private fun initConList() {
        val list = mutableListOf<MeetingUserStatusModel>()
        liveConAdapter = LiveConAdapter(requireActivity(), list)
        // A transparent divider, also drawn after the last item, adds v10_spacing_dz1 of spacing
        // between entries.
        requireView().findViewById<RecyclerView>(R.id.meeting_fra_live_portrait_control_rv_con)
            .addItemDecoration(
                HorizontalDividerItemDecoration.Builder(activity)
                    .sizeResId(R.dimen.v10_spacing_dz1).showLastDivider().colorResId(android.R.color.transparent)
                    .build()
            )
        requireView().findViewById<RecyclerView>(R.id.meeting_fra_live_portrait_control_rv_con).adapter =
            liveConAdapter
        conMikeAdapterHelper = ConMikeAdapterHelper(liveConAdapter, list)
        // New mike user lists go straight to updateConList. Other streams below reuse the last
        // list through refreshConList.
        meetingViewModel.events.conMikeUsers.observe(this, Observer { conMikeUsers ->
            updateConList(conMikeUsers)
        })
        // Volume and member info updates are passed to the helper on their own, without a new user
        // list or a diff here.
        meetingViewModel.events.volumeMap.observe(this, Observer { volumeMap ->
            conMikeAdapterHelper.updateVolumeMap(volumeMap)
        })
        // Any action info change reruns the diff on the last mike user list. onViewCreated also
        // listens to this stream with observeValue and does the same.
        meetingViewModel.events.actionInfo.observe(
            this,
            Observer {
                refreshConList()
            })
        meetingViewModel.events.personMap.observeValue(
            this,
            object : ThreadMutableLiveData.ValueObserver<Map<String, MemberInfo>> {
                override fun onChanged(value: Map<String, MemberInfo>) {
                    conMikeAdapterHelper.updateMemberInfoMap(value)
                }
            })
        // The adapter follows the debug flag on every change.
        meetingViewModel.events.debugEnabled.observeValue(this,
            object : ThreadMutableLiveData.ValueObserver<Boolean> {
                override fun onChanged(value: Boolean) {
                    liveConAdapter.setDebugEnabled(value)
                }
            })
        liveConAdapter.setOnItemClickListener(object : MultiItemTypeAdapter.SimpleOnItemClickListener() {
            override fun onItemClick(
                view: View?,
                holder: RecyclerView.ViewHolder?,
                adapterPosition: Int
            ) {
                super.onItemClick(view, holder, adapterPosition)
                // The adapter position indexes the shared list directly, which is why that list
                // must match the adapter.
                AttendeeActionDialogFragment.Factory.newInstance(list[adapterPosition])
                    .show(parentFragmentManager, "AttendeeActionDialogFragment")
            }
        })
        // A touch on the list, as detected by TouchClickListener, asks the view model to update
        // whether the controls are shown.
        requireView().findViewById<RecyclerView>(R.id.meeting_fra_live_portrait_control_rv_con)
            .setOnTouchListener(object : TouchClickListener() {
                override fun onTouchView(view: View) {
                    meetingViewModel.askUpdateControlShow()
                }
            })
    }

    /**
     * Used by the actionInfo and infoItem observers, which carry no user list of their own, to
     * rerun the diff on the latest conMikeUsers value.
     */
    private fun refreshConList() {
        // This does nothing until conMikeUsers holds a value.
        meetingViewModel.events.conMikeUsers.value?.also {
            updateConList(it)
        }
    }

    /**
     * Wires the guest variant of the bottom bar. The mikeState observer shows this variant while
     * the media controller is not connected.
     */
    private fun initGuestControls() {
        ViewClickHelper.setOnClick(requireView().findViewById<MeetingBottomFunctionView>(R.id.meeting_fra_live_portrait_control_mcf_guest_more),
            object : ViewClickHelper.OnViewClickCallback {
                override fun onClick() {
                    MoreDialogFragment.create()
                        .show(parentFragmentManager, MoreDialogFragment.getLogTag())
                }
            })
        requireView().findViewById<MeetingBottomFunctionView>(R.id.meeting_fra_live_portrait_control_mcf_guest_apply)
            .apply {
                // Only the inner lyAction area takes the click. toggleMike is called whether the
                // button reads apply or cancel; the mikeState observer sets the label.
                ViewClickHelper.setOnClick(lyAction, object : ViewClickHelper.OnViewClickCallback {
                    override fun onClick() {
                        meetingViewModel.toggleMike()
                    }
                })
            }
        // The guest and connected comment layouts both bind to the same EditText, so both refer to
        // this fragment's single input field.
        requireView().findViewById<CommentLayout>(R.id.meeting_fra_live_portrait_control_guest_cl)
            .bind(
                meetingViewModel,
                this,
                requireView().findViewById<EditText>(R.id.meeting_fra_live_portrait_input_et)
            )
    }

    /**
     * Wires the connected variant of the bottom bar, which is shown while the media controller is
     * connected. It also sets up the more button's icon and the file share popup triggers.
     */
    private fun initControls() {
        requireView().findViewById<MeetingBottomFunctionView>(R.id.meeting_fra_live_portrait_control_mcf_camera)
            .apply {
                // The camera view, the mike view, the mike view's progress view and its action
                // area are handed to MeetingControlBinder, together with the view model and this
                // fragment.
                MeetingControlBinder.bindViewModel(
                    meetingViewModel,
                    this@LivePortraitControlFragment,
                    null,
                    this,
                    requireView().findViewById<MeetingBottomFunctionView>(R.id.meeting_fra_live_portrait_control_mcf_mike),
                    requireView().findViewById<MeetingBottomFunctionView>(R.id.meeting_fra_live_portrait_control_mcf_mike).rectProgressView,
                    requireView().findViewById<MeetingBottomFunctionView>(R.id.meeting_fra_live_portrait_control_mcf_mike).lyAction
                )
            }

        // The button is set once now, and again each time selfHost changes.
        updateTargetButton()
        meetingViewModel.events.selfHost.observe(this, Observer {
            updateTargetButton()
        })

        ViewClickHelper.setOnClick(requireView().findViewById<MeetingBottomFunctionView>(R.id.meeting_fra_live_portrait_control_mcf_target),
            object : ViewClickHelper.OnViewClickCallback {
                override fun onClick() {
                    // The role is checked at click time rather than taken from the button label. A
                    // host gets the attendee dialog; anyone else gets showNoMike.
                    if (meetingViewModel.isHost()) {
                        meetingViewModel.createAttendeeDialog()
                            .show(parentFragmentManager, MeetingAttendeeDialogFragment.TAG)
                    } else {
                        meetingViewModel.showNoMike()
                    }
                }
            })
        ViewClickHelper.setOnClick(requireView().findViewById<MeetingBottomFunctionView>(R.id.meeting_fra_live_portrait_control_mcf_more),
            object : ViewClickHelper.OnViewClickCallback {
                override fun onClick() {
                    MoreDialogFragment.create()
                        .show(parentFragmentManager, MoreDialogFragment.getLogTag())
                }
            })
        requireView().findViewById<CommentLayout>(R.id.meeting_fra_live_portrait_control_connected_cl)
            .bind(
                meetingViewModel,
                this,
                requireView().findViewById<EditText>(R.id.meeting_fra_live_portrait_input_et)
            )
        meetingViewModel.events.spinAngle.observe(this, Observer<Int> {
            // The file icon is switched off only when checkSpinAngle returns true for the new
            // angle.
            if (requireView().findViewById<MeetingBottomFunctionView>(R.id.meeting_fra_live_portrait_control_mcf_more)
                    .checkSpinAngle(it)
            ) {
                meetingViewModel.shareManager.updateFileIcon(false)
            }
        })
        // colIndex is observed twice. This value observer shows the popup without checking the
        // bottom bar position, while the entity observer below shows it only when the bar is in
        // place. Both skip the popup while the media controller is not connected or a
        // MoreDialogFragment is showing.
        meetingViewModel.events.colIndex.observeValue(this, object :
            ThreadMutableLiveData.ValueObserver<Int> {
            override fun onChanged(index: Int) {
                if (meetingViewModel.mediaController.isConnected()) {
                    // fragmentManager is the manager the more dialogs are shown on through
                    // parentFragmentManager, and the lookup uses the same tag. So an open more
                    // dialog suppresses the popup.
                    if (fragmentManager?.findFragmentByTag(MoreDialogFragment.getLogTag()) is MoreDialogFragment) {
                        return
                    }

                    fileViewHelper.show(
                        index,
                        requireView().findViewById<MeetingBottomFunctionView>(R.id.meeting_fra_live_portrait_control_mcf_more)
                    )
                    // Only index 2 turns the file icon on. Any other index shows the popup and
                    // leaves the icon unchanged, and the spinAngle observer above is what turns
                    // the icon off.
                    if (index == 2) {
                        meetingViewModel.shareManager.updateFileIcon(true)
                    }
                }
            }
        })
        meetingViewModel.events.colIndex.observe(this, object :
            ThreadMutableLiveData.EntityObserver<Int>() {
            override fun onEntityChanged(index: Int) {
                if (meetingViewModel.mediaController.isConnected()) {
                    if (fragmentManager?.findFragmentByTag(MoreDialogFragment.getLogTag()) is MoreDialogFragment) {
                        return
                    }

                    // Only show the popup while the bottom bar is not hidden
                    if (requireView().findViewById<LinearLayout>(R.id.meeting_fra_live_portrait_control_ly_bottom).translationY == 0F) {
                        fileViewHelper.show(
                            index,
                            requireView().findViewById<MeetingBottomFunctionView>(R.id.meeting_fra_live_portrait_control_mcf_more)
                        )
                        if (index == 2) {
                            meetingViewModel.shareManager.updateFileIcon(true)
                        }
                    }
                }
            }
        })
        // When comments are enabled, the right button shows the more icon; otherwise it shows the
        // file icon. Its click opens MoreDialogFragment in both cases.
        meetingViewModel.events.commentEnabled.observe(this, Observer<Boolean> { showMore ->
            requireView().findViewById<MeetingBottomFunctionView>(R.id.meeting_fra_live_portrait_control_mcf_more)
                .setImageResource(
                    if (showMore) {
                        R.drawable.meeting_bottom_more
                    } else {
                        R.drawable.meeting_bottom_file_normal
                    }
                )
        })
        // The dot stays laid out as INVISIBLE rather than GONE while no request waits.
        meetingViewModel.events.applicantsWaiting.observe(this, object :
            ThreadMutableLiveData.EntityObserver<Boolean>() {
            override fun onEntityChanged(value: Boolean) {
                requireView().findViewById<MeetingBottomFunctionView>(R.id.meeting_fra_live_portrait_control_mcf_target)
                    .pointView.visibility = if (value) View.VISIBLE else View.INVISIBLE
            }
        })
    }


    /**
     * A host sees the attendee icon and label. Anyone else sees the apply-off icon with the
     * disconnect label.
     */
    private fun updateTargetButton() {
        if (meetingViewModel.isHost()) {
            requireView().findViewById<MeetingBottomFunctionView>(R.id.meeting_fra_live_portrait_control_mcf_target)
                .setImageResource(
                    R.drawable.meeting_bottom_attendee
                )
            requireView().findViewById<MeetingBottomFunctionView>(R.id.meeting_fra_live_portrait_control_mcf_target)
                .setText(R.string.meeting_function_attendee)
        } else {
            requireView().findViewById<MeetingBottomFunctionView>(R.id.meeting_fra_live_portrait_control_mcf_target)
                .setImageResource(
                    R.drawable.meeting_bottom_apply_off
                )
            requireView().findViewById<MeetingBottomFunctionView>(R.id.meeting_fra_live_portrait_control_mcf_target)
                .setText(R.string.meeting_live_disconnect)
        }
    }

    /**
     * Diffs a new mike user list against the shared list and dispatches the changes to
     * liveConAdapter. When nothing is being shared, the share manager's main user is filtered out;
     * while sharing, every user is kept. Example: users A, B and C with mainUserId B give A and C
     * when not sharing, and all three while sharing.
     */
    private fun updateConList(onlineUsers: List<MeetingUserStatusModel>) {
        val diffResult = if (!meetingViewModel.shareManager.isSharing()) {
            val onlineEscape = onlineUsers.filter {
                it.userId != meetingViewModel.shareManager.mainUserId
            }
            LogSdk.d("foreach", "${onlineEscape.size}")
            conMikeAdapterHelper.calculateDiff(onlineEscape)
        } else {
            conMikeAdapterHelper.calculateDiff(onlineUsers)
        }
        diffResult.dispatchUpdatesTo(liveConAdapter)
    }

    /**
     * Inflates without attaching to the container, because the fragment manager adds the returned
     * view itself.
     */
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(
            R.layout.meeting_fra_live_portrait_control,
            container, false
        )
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * Order matters here. The view model and fileViewHelper must be set before the init methods.
     * initConList must run before the infoItem and actionInfo observers below, because those call
     * refreshConList, which needs liveConAdapter and conMikeAdapterHelper.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        meetingViewModel = MeetingViewModel.obtain(
            activity
        )
        fileViewHelper = FileSharePopupHelper(requireContext(), meetingViewModel)
        // From API 23 on, the top bar is padded by the status bar height so its content starts
        // below the status bar. Older versions get no padding.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            requireView().findViewById<MeetingTopControlLayout>(R.id.meeting_fra_live_portrait_control_top)
                .setPadding(0, StatusBarUtils.getStatusBarHeight(activity), 0, 0)
        }
        requireView().findViewById<MeetingTopControlLayout>(R.id.meeting_fra_live_portrait_control_top)
            .setBackgroundResource(android.R.color.transparent)
        requireView().findViewById<MeetingTopControlLayout>(R.id.meeting_fra_live_portrait_control_top)
            .bindViewModel(
                meetingViewModel, this
            )

        initControls()
        initGuestControls()
        initConList()
        initInput()
        requireView().findViewById<MeetingTopControlLayout>(R.id.meeting_fra_live_portrait_control_top)
            .setLiveStyle()
        // The landscape icon and stop button start hidden. The infoItem observer shows them once a
        // non-empty portrait item arrives.
        requireView().findViewById<MeetingTopControlLayout>(R.id.meeting_fra_live_portrait_control_top).ivLand.isVisible = false
        requireView().findViewById<RoundTextView>(R.id.meeting_fra_live_portrait_control_stop).isVisible =
            false
        // The stop button only calls updateStopShareTitle on the share manager. The infoItem
        // observer decides whether it reads stop file or stop screen.
        ViewClickHelper.setOnClick(requireView().findViewById<RoundTextView>(R.id.meeting_fra_live_portrait_control_stop),
            object : ViewClickHelper.OnViewClickCallback {
                override fun onClick() {
                    meetingViewModel.shareManager.updateStopShareTitle()
                }
            })
        // Connection state, not the mike state value, picks the connected or the guest bar. The
        // value itself only matters for the guest apply button.
        meetingViewModel.events.mikeState.observe(this, Observer {
            if (meetingViewModel.mediaController.isConnected()) {
                requireView().findViewById<LinearLayout>(R.id.meeting_fra_live_portrait_control_connected).isVisible =
                    true
                requireView().findViewById<LinearLayout>(R.id.meeting_fra_live_portrait_control_guest).isVisible =
                    false
            } else {
                requireView().findViewById<LinearLayout>(R.id.meeting_fra_live_portrait_control_connected).isVisible =
                    false
                requireView().findViewById<LinearLayout>(R.id.meeting_fra_live_portrait_control_guest).isVisible =
                    true
                // A mike state of 3 shows the hand-on icon with the cancel apply label. Any other
                // value shows the plain hand icon with the apply label.
                val isCancel = it == 3
                requireView().findViewById<MeetingBottomFunctionView>(R.id.meeting_fra_live_portrait_control_mcf_guest_apply)
                    .setImageResource(if (isCancel) R.drawable.meeting_bottom_hand_on else R.drawable.meeting_bottom_hand)
                requireView().findViewById<MeetingBottomFunctionView>(R.id.meeting_fra_live_portrait_control_mcf_guest_apply)
                    .setText(if (isCancel) R.string.meeting_audio_bottom_cancel_apply else R.string.meeting_audio_bottom_apply)
            }
        })
        meetingViewModel.events.meetingName.observeValue(
            this, object : ThreadMutableLiveData.ValueObserver<String> {
                override fun onChanged(value: String) {
                    // The meeting name replaces the title only while nothing is being shared, so it
                    // never overwrites a share title.
                    if (!meetingViewModel.shareManager.isSharing()) {
                        requireView().findViewById<MeetingTopControlLayout>(
                            R.id.meeting_fra_live_portrait_control_top
                        ).tlTextView.text = value
                    }
                }
            }
        )
        // When a file share is active, the title uses the file format string; otherwise, when a
        // screen share is active, it uses the screen format string. If neither is active, the
        // title is left as it is.
        meetingViewModel.events.sharerName.observeValue(this,
            object : ThreadMutableLiveData.ValueObserver<String> {
                override fun onChanged(value: String) {
                    if (meetingViewModel.shareManager.isFileShareActive()) {
                        requireView().findViewById<MeetingTopControlLayout>(R.id.meeting_fra_live_portrait_control_top).tlTextView.text =
                            ResourceUtils.getFormattedString(
                                R.string.meeting_share_file_format_title,
                                value
                            )
                    } else if (meetingViewModel.shareManager.isScreenShareActive()) {
                        requireView().findViewById<MeetingTopControlLayout>(R.id.meeting_fra_live_portrait_control_top).tlTextView.text =
                            ResourceUtils.getFormattedString(
                                R.string.meeting_share_screen_format_title,
                                value
                            )
                    }
                }
            })
        // Only portrait items are handled; any other item leaves this overlay unchanged. An empty
        // item hides the landscape icon and stop button and restores the meeting title, while a
        // non-empty one shows them.
        meetingViewModel.events.infoItem.observe(this, Observer {
            if (it.isPortrait()) {
                if (it.isEmpty()) {
                    requireView().findViewById<MeetingTopControlLayout>(R.id.meeting_fra_live_portrait_control_top).ivLand.isVisible =
                        false
                    requireView().findViewById<RoundTextView>(R.id.meeting_fra_live_portrait_control_stop).isVisible =
                        false
                    requireView().findViewById<MeetingTopControlLayout>(R.id.meeting_fra_live_portrait_control_top).tlTextView.text =
                        meetingViewModel.title
                } else {
                    // The flipped copy is made once per emission. Each landscape tap posts it with
                    // the share manager's current index, and that value comes back through this
                    // observer, which acts on it only if it is a portrait item.
                    val flippedItem = it.copyFlipped()
                    requireView().findViewById<MeetingTopControlLayout>(R.id.meeting_fra_live_portrait_control_top).ivLand.isVisible =
                        true
                    requireView().findViewById<MeetingTopControlLayout>(R.id.meeting_fra_live_portrait_control_top).ivLand.setOnClickListener(
                        object : View.OnClickListener {
                            override fun onClick(v: View?) {
                                meetingViewModel.events.infoItem.setValue(
                                    flippedItem.setIndex(
                                        meetingViewModel.shareManager.getCurrentIndex()
                                    )
                                )
                            }
                        }
                    )
                    // Only the host, or a user for whom isSelfFileSharer is true, sees the stop
                    // button.
                    requireView().findViewById<RoundTextView>(R.id.meeting_fra_live_portrait_control_stop).isVisible =
                        (meetingViewModel.isHost()
                                || meetingViewModel.shareManager.isSelfFileSharer())
                    requireView().findViewById<RoundTextView>(R.id.meeting_fra_live_portrait_control_stop).setText(if (meetingViewModel.shareManager.isFileShareActive()) R.string.meeting_share_stop_file else R.string.meeting_share_stop_screen)

                }
                // Both portrait branches rerun the mike user diff, because the filter in
                // updateConList depends on whether a share is active.
                refreshConList()
            }
        })

        meetingViewModel.events.actionInfo.observeValue(this,
            object : ThreadMutableLiveData.ValueObserver<CameraStatusInfo> {
                override fun onChanged(value: CameraStatusInfo) {
                    refreshConList()
                }
            })
        // Keyboard height and visibility: move the input bar and comment list above the keyboard
        meetingViewModel.events.indexFlag.observe(this, Observer {
            LogSdk.d("keyBoardLiveData", ":${it.first},${it.second} ")
            // The pair must carry a non-null height and a non-null flag; !! turns a null into an
            // exception.
            val keyboardHeight = it.first!!
            // The bar shows only when the height is non-zero and the flag is true. A zero height
            // or a false flag takes the closing branch.
            if (keyboardHeight != 0 && it.second!!) {
                requireView().findViewById<RelativeLayout>(R.id.meeting_fra_live_portrait_ly_input).isVisible =
                    true
                requireView().findViewById<RelativeLayout>(R.id.meeting_fra_live_portrait_ly_input).translationY =
                    -keyboardHeight.toFloat()

                // Offset of the comment list: the bottom bar height minus the list height, the
                // keyboard height, the input bottom height and the dz3 spacing. Example: 400 - 300
                // - 600 - 50 - 16 = -566, which lifts the list by 566 px.
                requireView().findViewById<RecyclerView>(R.id.meeting_fra_live_portrait_control_rv_comment).translationY =
                    (requireView().findViewById<LinearLayout>(R.id.meeting_fra_live_portrait_control_ly_bottom).height - requireView().findViewById<RecyclerView>(
                        R.id.meeting_fra_live_portrait_control_rv_comment
                    ).height - keyboardHeight - requireView().findViewById<RelativeLayout>(
                        R.id.meeting_fra_live_portrait_input_bottom
                    ).height - resources.getDimension(R.dimen.v10_spacing_dz3)).toFloat()
                // The mike list slides aside while typing and returns in the other branch.
                hideCon()
            } else {
                // Closing hides the bar with INVISIBLE and returns the bar and the comment list to
                // their laid-out positions.
                requireView().findViewById<RelativeLayout>(R.id.meeting_fra_live_portrait_ly_input).isInvisible =
                    true
                requireView().findViewById<RelativeLayout>(R.id.meeting_fra_live_portrait_ly_input).translationY =
                    0F
                requireView().findViewById<RecyclerView>(R.id.meeting_fra_live_portrait_control_rv_comment).translationY =
                    0F
                showCon()
            }
        })
        meetingViewModel.events.loadingFlag.resetValue()
        // true returns every overlay part to offset 0 and full alpha and unhides the file popup
        // helper. false slides each part out past its nearest edge while fading it, and marks the
        // helper hidden.
        meetingViewModel.events.loadingFlag.observeValue(this,
            object : ThreadMutableLiveData.ValueObserver<Boolean> {
                override fun onChanged(value: Boolean) {
                    if (value) {
                        requireView().findViewById<ImageView>(R.id.meeting_fra_live_portrait_control_bg_top).animate()
                            .translationY(0F).alpha(1F).start()
                        requireView().findViewById<ImageView>(R.id.meeting_fra_live_portrait_control_bg_bottom)
                            .animate().translationY(0F).alpha(1F).start()
                        requireView().findViewById<MeetingTopControlLayout>(
                            R.id.meeting_fra_live_portrait_control_top
                        ).animate()
                            .translationY(0F).alpha(1F).start()
                        requireView().findViewById<RoundTextView>(R.id.meeting_fra_live_portrait_control_stop)
                            .animate()
                            .translationY(0F).alpha(1F).start()
                        requireView().findViewById<LinearLayout>(R.id.meeting_fra_live_portrait_control_ly_bottom)
                            .animate().translationY(0F).alpha(1F).start()
                        showCon()
                        fileViewHelper.hidden = false
                    } else {
                        requireView().findViewById<MeetingTopControlLayout>(
                            R.id.meeting_fra_live_portrait_control_top
                        ).animate()
                            .translationY(-requireView().findViewById<MeetingTopControlLayout>(
                                R.id.meeting_fra_live_portrait_control_top
                            ).height.toFloat()).alpha(0F).start()
                        // The stop button moves up by its top plus its height, which puts its
                        // bottom edge at the parent's top. Example: top 100 px and height 40 px
                        // give -140.
                        requireView().findViewById<RoundTextView>(R.id.meeting_fra_live_portrait_control_stop)
                            .animate()
                            .translationY(
                                (-requireView().findViewById<RoundTextView>(R.id.meeting_fra_live_portrait_control_stop).top -
                                        requireView().findViewById<RoundTextView>(
                                            R.id.meeting_fra_live_portrait_control_stop
                                        ).height).toFloat()
                            ).alpha(0F).start()
                        // The bottom bar moves down by its height less 10 dp; at 200 px high and
                        // density 3 that is 170 px. The resulting non-zero offset is what the
                        // colIndex entity observer treats as hidden.
                        requireView().findViewById<LinearLayout>(R.id.meeting_fra_live_portrait_control_ly_bottom)
                            .animate()
                            .translationY(
                                requireView().findViewById<LinearLayout>(R.id.meeting_fra_live_portrait_control_ly_bottom).height.toFloat() - DensityUtils.dip2px(
                                    context,
                                    10F
                                )
                            ).alpha(0F).start()
                        hideCon()
                        // The top and bottom background images slide out by their own heights, up
                        // and down respectively, while fading out.
                        requireView().findViewById<ImageView>(R.id.meeting_fra_live_portrait_control_bg_top)
                            .animate()
                            .translationY(-requireView().findViewById<ImageView>(R.id.meeting_fra_live_portrait_control_bg_top).height.toFloat())
                            .alpha(0F).start()
                        requireView().findViewById<ImageView>(R.id.meeting_fra_live_portrait_control_bg_bottom)
                            .animate()
                            .translationY(requireView().findViewById<ImageView>(R.id.meeting_fra_live_portrait_control_bg_bottom).height.toFloat())
                            .alpha(0F).start()
                        fileViewHelper.hidden = true
                    }
                }

            })
        // Swallows clicks on the bottom bar background
        ViewClickHelper.setOnClick(requireView().findViewById<LinearLayout>(R.id.meeting_fra_live_portrait_control_ly_bottom),
            ViewClickHelper.OnViewClickCallback { }
        )
    }
}
