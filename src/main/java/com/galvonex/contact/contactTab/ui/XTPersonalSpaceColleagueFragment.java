/*
 * Swaps in the personal-space title and hint strings through the parent's two hooks; layout and
 * view creation stay with the parent.
 */
package com.galvonex.contact.contactTab.ui;

import com.hszy.yzj.R;

/** The contacts tab's colleague page when the personal-space feature is on. */
public class XTPersonalSpaceColleagueFragment extends XTColleagueFragment {

    @Override
    protected int getTitleRes() {
        return R.string.platform_personal_space_colleague_title;
    }

    @Override
    protected int getHintRes() {
        return R.string.platform_personal_space_colleague_hint;
    }
}
