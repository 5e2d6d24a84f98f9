/*
 * A settings-style row that inflates its layout, adds start and end padding and a background, and
 * sets its title and accessory from the mil_title and mil_type attributes. mil_type is compared
 * against the Type values: ARROW and SWITCH make their views visible, TIP recolours the title, and
 * NONE, SELECT or any unmatched value changes nothing. Callers then update the row through the
 * setters.
 */
package com.zennoria.meeting.app.ui.widget

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.RelativeLayout
import androidx.core.content.ContextCompat
import com.zennoria.meeting.app.R
import kotlinx.android.synthetic.main.meeting_ly_item.view.*

class MeetingItemLayout(context: Context, attrs: AttributeSet) : RelativeLayout(context, attrs) {
    init {
        inflate(context, R.layout.meeting_ly_item, this)
        context.resources.getDimension(R.dimen.v10_spacing_dz4).toInt().let {
            setPaddingRelative(it, 0, it,0)
        }
        setBackgroundResource(R.color.meeting_dialog_content_bg)
        val obtainStyledAttributes =
            context.obtainStyledAttributes(attrs, R.styleable.MeetingItemLayout)
        val mlTitle = obtainStyledAttributes.getString(R.styleable.MeetingItemLayout_mil_title)
        meeting_ly_item_title.text =
            mlTitle
        // Defaults to NONE when mil_type is not set.
        val milType = obtainStyledAttributes.getInt(
            R.styleable.MeetingItemLayout_mil_type, Type.NONE.value
        )
        if (milType == Type.ARROW.value) {
            meeting_ly_item_arrow.visibility = View.VISIBLE
        } else if (milType == Type.SWITCH.value) {
            meeting_ly_item_switch.visibility = View.VISIBLE
        } else if(milType == Type.TIP.value){
            meeting_ly_item_title.setTextColor(ContextCompat.getColor(context, R.color.fcu5))
        }
        obtainStyledAttributes.recycle()
    }

    enum class Type(var value: Int) {
        NONE(0),
        ARROW(1),
        SELECT(2),
        SWITCH(3),
        TIP(4)
    }

    // Only toggles the check mark; a mil_type of SELECT does not show it on its own.
    fun setSelectCheck(isSelect: Boolean) {
        meeting_ly_item_selected.visibility = if (isSelect) View.VISIBLE else View.GONE
    }

    // Sets the switch state even when the switch stays hidden because the type was not SWITCH.
    fun setSwitchCheck(isOpen: Boolean) {
        meeting_ly_item_switch.isChecked = isOpen
    }

    fun setTip(tip : String){
        meeting_ly_item_tip.text = tip
    }

}
