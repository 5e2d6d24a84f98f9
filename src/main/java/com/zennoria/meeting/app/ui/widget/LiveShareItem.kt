/*
 * A list row whose title, tip and icon come from the LiveShareItem XML attributes where it is
 * declared. init inflates the row first so the child views exist, pads the start and end by the
 * dz4 spacing, copies the three attributes in, then recycles the typed array.
 */
package com.zennoria.meeting.app.ui.widget

import android.content.Context
import android.util.AttributeSet
import android.widget.RelativeLayout
import com.zennoria.meeting.app.R
import kotlinx.android.synthetic.main.meeting_ly_live_share.view.*

class LiveShareItem(context: Context, attrs: AttributeSet) : RelativeLayout(context, attrs) {
    init {
        inflate(context, R.layout.meeting_ly_live_share, this)
        setPaddingRelative(context.resources.getDimension(R.dimen.v10_spacing_dz4).toInt(), 0,
            context.resources.getDimension(R.dimen.v10_spacing_dz4).toInt(),0)
        val obtainStyledAttributes =
            context.obtainStyledAttributes(attrs, R.styleable.LiveShareItem)
        // An absent attribute yields null, which leaves the text empty; a missing icon likewise
        // clears the image.
        meeting_ly_live_share_item_title.text =
            obtainStyledAttributes.getString(R.styleable.LiveShareItem_lsi_title)
        meeting_ly_live_share_item_tip.text =
            obtainStyledAttributes.getString(R.styleable.LiveShareItem_lsi_tip)
        meeting_ly_live_share_item_icon.setImageDrawable(
            obtainStyledAttributes.getDrawable(
                R.styleable.LiveShareItem_lsi_icon
            )
        )
        obtainStyledAttributes.recycle()
    }


}
