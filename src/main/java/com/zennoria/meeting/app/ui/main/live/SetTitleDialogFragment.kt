/*
 * Edits the meeting title in a full-screen dialog that has a save control on the right. On
 * creation it fills the EditText with the current title and styles the save control. It then wires
 * the clear button, the save click, the keyboard action and a text watcher, and opens the keyboard
 * after 200 ms. Saving sends a trimmed, non-empty title to renameMeeting, or else posts a toast
 * text to events.pendingText. The dialog closes when the permissionGranted event fires or through
 * the left control, and views come from a lazy id cache that is emptied in onDestroyView.
 */
package com.zennoria.meeting.app.ui.main.live

import android.os.Bundle
import android.text.Editable
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.kdweibo.android.util.ResourceUtils
import com.galvonex.common.util.KeyboardUtils
import com.galvonex.livedata.ThreadMutableLiveData
import com.galvonex.utils.ViewClickHelper
import com.galvonex.widget.SimpleTextWatcher
import com.zennoria.meeting.app.R
import com.zennoria.meeting.app.ui.main.AbsMeetingFullDialogFragment

class SetTitleDialogFragment : AbsMeetingFullDialogFragment() {

    companion object {
        private val TAG: String = SetTitleDialogFragment::class.java.simpleName

        fun getTag(): String {
            return TAG
        }

        fun newInstance(): SetTitleDialogFragment {
            return SetTitleDialogFragment()
        }
    }

    override fun getTitleRes(): Int = R.string.meeting_update_title

    override fun getLayoutRes(): Int = R.layout.meeting_dialog_vs_title

    private var viewCache: HashMap<Int, View>? = null

    private var backPressHandled = false

    override fun clearViewCache() {
        viewCache?.clear()
    }

    /**
     * Caches each found view by its id; when there is no view it returns null and stores nothing.
     */
    override fun findViewCachedById(id: Int): View? {
        if (viewCache == null) {
            viewCache = HashMap()
        }
        var view = viewCache!![id]
        if (view == null) {
            view = getView()?.findViewById<View>(id) ?: return null
            viewCache!![id] = view
        }
        return view
    }

    /**
     * Hides the keyboard and dismisses 300 ms later, consuming the click, unless
     * indexFlag's first value is exactly 0. In that case it returns false and default
     * handling applies.
     */
    override fun onLeftControlClick(view: View): Boolean {
        backPressHandled = true
        val indexFlag = meetingViewModel.events.indexFlag
        val indexNum = indexFlag.value?.first
        // A null first value is treated like any non-zero value, so a missing indexFlag value or a
        // 3 closes the dialog, and only 0 does not.
        if (indexNum == null || indexNum != 0) {
            KeyboardUtils.hideSoftInput(findViewCachedById(R.id.meeting_dialog_vs_title_et) as EditText)
            (findViewCachedById(R.id.meeting_dialog_vs_title_et) as EditText).postDelayed(object : Runnable {
                override fun run() {
                    dismissAllowingStateLoss()
                }
            }, 300)
            return true
        }
        return false
    }

    override fun onDestroyView() {
        super.onDestroyView()
        clearViewCache()
    }

    override fun onViewCreated(rootView: View, savedInstanceState: Bundle?) {
        super.onViewCreated(rootView, savedInstanceState)

        rightControl.setTextColor(ContextCompat.getColor(activity!!, R.color.meeting_theme))
        setRightText(R.string.meeting_save)
        setRightVisibility(View.VISIBLE)
        // The control starts dimmed. The text watcher is added after setText below, so the initial
        // title does not change this alpha until the text is edited.
        rightControl.alpha = 0.5f

        (findViewCachedById(R.id.meeting_dialog_vs_title_et) as EditText).setText(meetingViewModel.getTitle())
        (findViewCachedById(R.id.meeting_dialog_vs_title_et) as EditText)
            .setSelection(meetingViewModel.getTitle().length)

        // Setting empty text fires the watcher, which dims the save control and makes this clear
        // button unclickable.
        ViewClickHelper.setOnClick(findViewCachedById(R.id.meeting_dialog_vs_title_clear) as ImageView,
            object : ViewClickHelper.OnViewClickCallback {
                override fun onClick() {
                    (findViewCachedById(R.id.meeting_dialog_vs_title_et) as EditText).setText("")
                }
            })

        ViewClickHelper.setOnClick(rightControl, object : ViewClickHelper.OnViewClickCallback {
            override fun onClick() {
                val et = findViewCachedById(R.id.meeting_dialog_vs_title_et) as EditText
                // Trimming turns a whitespace-only title such as "   " into an empty one, which is
                // rejected with the toast text. The dimmed alpha alone does not block the click.
                val text = et.text.toString().trim()
                if (text.isNotEmpty()) {
                    // The dialog is not dismissed here; it stays open until permissionGranted is
                    // observed.
                    meetingViewModel.userListPresenter.renameMeeting(text)
                    KeyboardUtils.hideSoftInput((findViewCachedById(R.id.meeting_dialog_vs_title_et) as EditText))
                } else {
                    meetingViewModel.events.pendingText
                        .setValue(ResourceUtils.getString(R.string.meeting_toast_empty_title))
                }
            }
        })

        (findViewCachedById(R.id.meeting_dialog_vs_title_et) as EditText)
            .setOnEditorActionListener(object : TextView.OnEditorActionListener {
                override fun onEditorAction(view: TextView, actionId: Int, event: KeyEvent?): Boolean {
                    if (actionId == EditorInfo.IME_ACTION_DONE) {
                        KeyboardUtils.hideSoftInput(findViewCachedById(R.id.meeting_dialog_vs_title_et) as EditText)
                        (findViewCachedById(R.id.meeting_dialog_vs_title_et) as EditText).clearFocus()
                        return true
                    }
                    // Apart from DONE, any other action that carries an Enter key event is
                    // consumed and not passed on. A null event with another action returns false.
                    if (event != null) {
                        if (event.keyCode == KeyEvent.KEYCODE_ENTER) {
                            return true
                        }
                    }
                    return false
                }
            })

        (findViewCachedById(R.id.meeting_dialog_vs_title_et) as EditText)
            .addTextChangedListener(object : SimpleTextWatcher() {
                override fun afterTextChanged(editable: Editable?) {
                    super.afterTextChanged(editable)
                    // A null editable counts as empty. Only empty text dims the controls, so
                    // spaces alone brighten them even though save will reject them.
                    if (editable?.toString().isNullOrEmpty()) {
                        rightControl.alpha = 0.5f
                        (findViewCachedById(R.id.meeting_dialog_vs_title_clear) as ImageView)
                            .isClickable = false
                        (findViewCachedById(R.id.meeting_dialog_vs_title_clear) as ImageView)
                            .alpha = 0.5f
                    } else {
                        rightControl.alpha = 1.0f
                        (findViewCachedById(R.id.meeting_dialog_vs_title_clear) as ImageView)
                            .isClickable = true
                        (findViewCachedById(R.id.meeting_dialog_vs_title_clear) as ImageView)
                            .alpha = 1.0f
                    }
                }
            })

        val permissionEvent = meetingViewModel.events.permissionGranted
        // resetValue runs before observing, and any value, true or false, dismisses the dialog.
        permissionEvent.resetValue()
        permissionEvent.observeValue(this, object : ThreadMutableLiveData.ValueObserver<Boolean> {
            override fun onChanged(t: Boolean) {
                dismissAllowingStateLoss()
            }
        })

        (findViewCachedById(R.id.meeting_dialog_vs_title_et) as EditText).postDelayed(object : Runnable {
            override fun run() {
                KeyboardUtils.showSoftInput((findViewCachedById(R.id.meeting_dialog_vs_title_et) as EditText))
            }
        }, 200)

        rootView.setOnTouchListener(object : View.OnTouchListener {
            override fun onTouch(view: View?, event: MotionEvent): Boolean {
                // Only ACTION_DOWN is acted on. Returning false leaves the event unconsumed, and
                // performClick makes the touch also count as a click on the root.
                if (event.action == MotionEvent.ACTION_DOWN) {
                    // 点击空白位置 隐藏软键盘
                    KeyboardUtils.hideSoftInput((findViewCachedById(R.id.meeting_dialog_vs_title_et) as EditText))
                    rootView.performClick()
                }
                return false
            }
        })
    }
}
