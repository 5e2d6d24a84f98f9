/*
 * Splits binding by payload. An empty payload list leads to a full bind through convert; otherwise
 * convertPayloads gets the item and the payloads, so it can update only what changed.
 */
package com.galvonex.common.ui.adapter.recyclerview;

import android.content.Context;

import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;

import com.galvonex.common.ui.adapter.recyclerview.base.ViewHolder;

import java.util.List;

/**
 * A CommonAdapter that rebinds part of a row: a notifyItemChanged with a payload goes to
 * {@link #convertPayloads}, one without to {@link #convert}.
 */
public abstract class CommonPayloadsAdapter<T> extends CommonAdapter<T> {

    public CommonPayloadsAdapter(Context context, @LayoutRes int layoutId, List<T> datas) {
        super(context, layoutId, datas);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position, @NonNull List<Object> payloads) {
        if (payloads.isEmpty()) {
            onBindViewHolder(holder, position);
        } else {
            // The list may hold several payloads, since RecyclerView merges those posted for a row
            // since its last bind.
            convertPayloads(holder, getDataList().get(position), position, payloads);
        }
    }

    protected abstract void convertPayloads(ViewHolder holder, T item, int position, List<Object> payloads);
}
