/*
 * Gives subclasses a full-screen bottom sheet frame made of a title bar and a body. onCreateView
 * inflates the frame and posts a task that sets the sheet's peek height once layout is done.
 * onViewCreated then inflates the subclass layout into the ViewStub, sets the title resource and
 * wires the left control. Subclasses supply getLayoutRes and getTitleRes. They may change the
 * title or right control only after super.onViewCreated, because the synthetic view references
 * need the inflated view.
 */
package com.zennoria.meeting.app.ui.main

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.annotation.LayoutRes
import androidx.annotation.StringRes
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.galvonex.utils.ViewClickHelper
import com.zennoria.meeting.app.R
import kotlinx.android.synthetic.main.meeting_abs_dialog_control.*

/**
 *
 * @Desc 所有的抽屉页的父容器（全屏的抽屉页），请抽屉页自己管理窗口出入场动画
 */
abstract class AbsMeetingFullDialogFragment : MeetingBottomSheetDialogFragment() {
    /**
     * 初始化时将[BottomSheetBehavior.peekHeight]设为内容视图的测量高度
     */
    private class PeekHeightRunnable(private val contentView: View) :
        Runnable {

        override fun run() {
            // The frame's parent is taken as the sheet container that carries BottomSheetBehavior,
            // and from throws if it is not. The task runs after layout, so measuredHeight is the
            // real frame height rather than zero.
            BottomSheetBehavior.from(contentView.parent as View).apply {
                peekHeight = contentView.measuredHeight
            }
        }
    }

    @LayoutRes
    abstract fun getLayoutRes(): Int

    @StringRes
    abstract fun getTitleRes(): Int

    protected fun setTitle(title: String) {
        meeting_abs_dialog_control_title.setText(title)
    }

    protected fun setRightVisibility(visibility: Int) {
        meeting_abs_dialog_control_right.setVisibility(visibility)
    }

    protected fun setRightText(@StringRes stringRes: Int) {
        meeting_abs_dialog_control_right.setText(stringRes)
    }

    protected val rightControl: TextView get() = meeting_abs_dialog_control_right

    // Views of the body looked up by id; subclasses may keep them in a cache.
    protected open fun findViewCachedById(id: Int): View? = view?.findViewById(id)

    protected open fun clearViewCache() {}

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.meeting_abs_dialog_control, container, false)
            .apply {
                // This is posted rather than run now, because the view is neither attached nor
                // measured yet.
                post(PeekHeightRunnable(this))
            }
    }

    //控制栏关闭按钮被点击的回调
    protected open fun onLeftControlClick(view: View): Boolean {
        return false
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        meeting_abs_dialog_control_vs.apply {
            layoutResource = getLayoutRes()
            inflate()
        }
        meeting_abs_dialog_control_title.setText(getTitleRes())
        ViewClickHelper.setOnClick(meeting_abs_dialog_control_left) {
            // A subclass returns true to handle the click itself. The default false dismisses the
            // sheet.
            if (!onLeftControlClick(meeting_abs_dialog_control_left)) {
                dismissAllowingStateLoss()
            }
        }

    }

}
