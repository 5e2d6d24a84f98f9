/*
 * Shows the colleague page as a fixed layout whose title and hint come from two overridable
 * string-resource hooks, read each time the view is created. A subclass changes the wording by
 * overriding only those hooks.
 */
package com.galvonex.contact.contactTab.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.fragment.app.Fragment;

import com.hszy.yzj.R;

/** The contacts tab's colleague page. */
public class XTColleagueFragment extends Fragment {

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Not attached here because the fragment manager adds the returned view itself; the layout
        // must contain both text ids or the setText calls below fail.
        View view = inflater.inflate(R.layout.platform_fragment_colleague, container, false);
        ((TextView) view.findViewById(R.id.platform_colleague_title)).setText(getTitleRes());
        ((TextView) view.findViewById(R.id.platform_colleague_hint)).setText(getHintRes());
        return view;
    }

    @StringRes
    protected int getTitleRes() {
        return R.string.platform_colleague_title;
    }

    @StringRes
    protected int getHintRes() {
        return R.string.platform_colleague_hint;
    }
}
