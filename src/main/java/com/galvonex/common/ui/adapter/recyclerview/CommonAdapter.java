/*
 * Fixes every row to the layout given at construction: getLayoutId ignores the view type, so
 * MultiItemTypeAdapter inflates one layout for all rows and subclasses implement only convert.
 */
package com.galvonex.common.ui.adapter.recyclerview;

import android.content.Context;

import androidx.annotation.DimenRes;
import androidx.annotation.LayoutRes;

import java.util.List;

/** A MultiItemTypeAdapter whose rows all use one layout. */
public abstract class CommonAdapter<T> extends MultiItemTypeAdapter<T> {

    private final int layoutId;

    public CommonAdapter(Context context, @LayoutRes int layoutId, List<T> datas) {
        super(context, datas);
        this.layoutId = layoutId;
    }

    @Override
    protected int getLayoutId(int viewType) {
        return layoutId;
    }

    protected int getDimensionPixelSize(@DimenRes int id) {
        return getContext().getResources().getDimensionPixelSize(id);
    }
}
