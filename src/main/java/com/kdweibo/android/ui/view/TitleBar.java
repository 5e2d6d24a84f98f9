/*
 * Builds its three children in code: two padded text buttons pinned to the left and right edges,
 * and a single-line title centred in the whole bar. The setters only pass text, visibility and
 * click listeners on to those children. The left button reads as back until setLeftBtnText
 * replaces it. Only the XML constructor exists, so the bar is created by inflating a layout.
 */
package com.kdweibo.android.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.hszy.yzj.R;

/** A screen's title bar: a left button (back), the title in the middle, a right button. */
public class TitleBar extends RelativeLayout {

    private final TextView leftBtn;
    private final TextView titleView;
    private final TextView rightBtn;

    public TitleBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(ContextCompat.getColor(context, R.color.platform_titlebar_bg));
        // 12 dp converted to pixels, e.g. 36 px at density 3, and used as the left and right
        // padding of each button.
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12, getResources().getDisplayMetrics());

        leftBtn = button(context, padding);
        // The ids let layout rules and lookups refer to each child.
        leftBtn.setId(R.id.platform_titlebar_left);
        leftBtn.setText(R.string.platform_titlebar_back);
        // Full height with CENTER_VERTICAL gravity keeps the text centred and makes the whole bar
        // height tappable.
        LayoutParams leftParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
        leftParams.addRule(ALIGN_PARENT_LEFT);
        addView(leftBtn, leftParams);

        // The right button starts with no text, so it shows only its padding until setRightBtnText
        // is called.
        rightBtn = button(context, padding);
        rightBtn.setId(R.id.platform_titlebar_right);
        LayoutParams rightParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
        rightParams.addRule(ALIGN_PARENT_RIGHT);
        addView(rightBtn, rightParams);

        titleView = new TextView(context);
        titleView.setId(R.id.platform_titlebar_title);
        titleView.setTextColor(ContextCompat.getColor(context, R.color.platform_titlebar_text));
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        titleView.setSingleLine(true);
        LayoutParams titleParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        // Centred in the whole bar rather than between the buttons; it is added last, so it draws
        // above them.
        titleParams.addRule(CENTER_IN_PARENT);
        addView(titleView, titleParams);
    }

    private TextView button(Context context, int padding) {
        TextView button = new TextView(context);
        button.setGravity(Gravity.CENTER_VERTICAL);
        button.setPadding(padding, 0, padding, 0);
        button.setTextColor(ContextCompat.getColor(context, R.color.platform_titlebar_text));
        button.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        return button;
    }

    public void setTopTitle(String title) {
        titleView.setText(title);
    }

    public void setLeftBtnText(String text) {
        leftBtn.setText(text);
    }

    public void setRightBtnText(String text) {
        rightBtn.setText(text);
    }

    /** The right button's visibility: View.VISIBLE, INVISIBLE or GONE. */
    public void setRightBtnStatus(int visibility) {
        rightBtn.setVisibility(visibility);
    }

    /**
     * SwipeBackActivity.setupTitleBar uses this to make the left button finish the activity.
     */
    public void setTopLeftClickListener(OnClickListener listener) {
        leftBtn.setOnClickListener(listener);
    }

    public void setTopRightClickListener(OnClickListener listener) {
        rightBtn.setOnClickListener(listener);
    }
}
