/*
 * Shows the result of linking a group as a dialog: a title, a tip, and a short list of people.
 * newInstance stores the success count and the people in the arguments. onCreate reloads both from
 * there, so that onCreateDialog can build the text and the list from them. onStart then sets the
 * window width once the dialog exists.
 */
package com.zennoria.meeting.app.ui.main.live

import android.app.Dialog
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.TextView
import androidx.core.util.Pair
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.RecyclerView
import com.kdweibo.android.util.ResourceUtils
import com.kdweibo.android.util.ScreenUtils
import com.kingdee.eas.eclite.model.PersonDetail
import com.yqritc.recyclerviewflexibledivider.HorizontalDividerItemDecoration
import com.galvonex.utils.ViewClickHelper
import com.zennoria.meeting.app.R

class LinkGroupErrorDialogFragment : DialogFragment() {

    /**
     * Must be set before onCreateDialog runs, or reading it throws. newInstance also keeps it and
     * the count in the arguments, which onCreate reads back, so a recreated dialog has them too.
     */
    lateinit var personDetails: List<PersonDetail>
    /**
     * A value of zero selects the error text. Any other value selects the success text, with this
     * count filled in.
     */
    private var successCount: Int = 0

    companion object Factory{
        /**
         * Both halves of the pair must be non-null, or `!!` throws. setSuccessCount runs before
         * the Bundle is built because putInt reads the field.
         */
        fun newInstance(pair: Pair<Int,List<PersonDetail>>): LinkGroupErrorDialogFragment {
            return LinkGroupErrorDialogFragment().apply {
                setSuccessCount(pair.first!!)
                personDetails = pair.second!!
                arguments = Bundle().apply {
                    putInt("successCount", successCount)
                    putSerializable("personDetails", ArrayList(personDetails))
                }
            }
        }
    }

    @Suppress("UNCHECKED_CAST")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // onCreate runs before onCreateDialog, so the values read from the arguments are the ones
        // the dialog uses.
        successCount = requireArguments().getInt("successCount")
        personDetails = requireArguments().getSerializable("personDetails") as List<PersonDetail>
    }

    fun setSuccessCount(count: Int) {
        successCount = count
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        val rootView = LayoutInflater.from(activity).inflate(R.layout.meeting_dialog_link_group, null)
        dialog.setContentView(rootView)

        val tvTitle = dialog.findViewById<TextView>(R.id.meeting_dialog_link_group_title)
        val tvTip = dialog.findViewById<TextView>(R.id.meeting_dialog_link_group_tip)
        if (successCount == 0) {
            tvTitle.setText(R.string.meeting_link_error_title)
            tvTip.setText(R.string.meeting_link_error_tip)

        } else {
            tvTitle.setText(R.string.meeting_link_success_same_title)
            tvTip.text =
                    ResourceUtils.getFormattedString(R.string.meeting_link_success_same_tip, successCount)
        }
        val ivExit = dialog.findViewById<View>(R.id.meeting_dialog_link_group_known)
        ViewClickHelper.setOnClick(ivExit, object : ViewClickHelper.OnViewClickCallback {

            override fun onClick() {
                // dismissAllowingStateLoss does not throw if the state has already been saved when
                // the user taps.
                dismissAllowingStateLoss()
            }
        })
        val recyclerView = dialog.findViewById<RecyclerView>(R.id.meeting_dialog_link_group_rv)
        // The list is sized for at most 4 rows. With 2 people, height is 2 item heights plus 1
        // divider plus the extra 4 dp padding. With 6 people, height is 4 items plus 3 dividers
        // and no padding, and the remaining rows scroll.
        val realCount = Math.min(personDetails.size, 4)
        var height = resources.getDimension(R.dimen.meeting_live_relate_group_item_height) * realCount + resources.getDimension(
                R.dimen.meeting_live_relate_group_item_divider
        ) * (realCount - 1)
        if (realCount < 4) {
            height += resources.getDimension(R.dimen.meeting_dp_4)
        }
        // The height is applied only when the inflated view already has layout params. Setting
        // them again makes the new height take effect.
        recyclerView.layoutParams?.let {
            it.height = height.toInt()
            recyclerView.layoutParams = it
        }
        val adapter = LinkGroupAdapter(context!!, personDetails)
        recyclerView.addItemDecoration(HorizontalDividerItemDecoration.Builder(activity)
                .colorResId(R.color.dividing_line)
                .sizeResId(R.dimen.meeting_live_relate_group_item_divider).build())
        recyclerView.adapter = adapter
        return dialog
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onStart() {
        super.onStart()
        context?.let {
            // The width is 72% of the screen, so a 1080 px screen gives 777 px. The height wraps
            // the content.
            dialog?.window?.setLayout((ScreenUtils.getScreenWidth(it) * 0.72).toInt(),
                    ViewGroup.LayoutParams.WRAP_CONTENT)
        }
    }

}
