/*
 * Puts header views in front of an inner adapter's rows by shifting every position by the header
 * count. Positions below headers.size() are headers, with view type HEADER_TYPE_BASE plus their
 * index; the rest go to the inner adapter with the count subtracted. An observer on the inner
 * adapter repeats its change notices at the shifted positions, so the inner adapter notifies as
 * usual.
 */
package com.galvonex.common.ui.adapter.recyclerview.wrapper;

import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

/** Shows header views above the rows of an inner adapter, which keeps its own positions. */
public class HeaderAndFooterWrapper<T> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Inner view types in the range starting here, below HEADER_TYPE_BASE plus the header count,
     * are taken as headers by onCreateViewHolder.
     */
    private static final int HEADER_TYPE_BASE = 100000;

    @SuppressWarnings("rawtypes")
    private final RecyclerView.Adapter innerAdapter;
    private final List<View> headers = new ArrayList<>();

    @SuppressWarnings("rawtypes")
    public HeaderAndFooterWrapper(RecyclerView.Adapter adapter) {
        this.innerAdapter = adapter;
        adapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                notifyDataSetChanged();
            }

            @Override
            public void onItemRangeChanged(int positionStart, int itemCount) {
                // For example, with two headers a change to inner rows 3 and 4 is reported at
                // positions 5 and 6.
                notifyItemRangeChanged(positionStart + headers.size(), itemCount);
            }

            @Override
            public void onItemRangeChanged(int positionStart, int itemCount, Object payload) {
                notifyItemRangeChanged(positionStart + headers.size(), itemCount, payload);
            }

            @Override
            public void onItemRangeInserted(int positionStart, int itemCount) {
                notifyItemRangeInserted(positionStart + headers.size(), itemCount);
            }

            @Override
            public void onItemRangeRemoved(int positionStart, int itemCount) {
                notifyItemRangeRemoved(positionStart + headers.size(), itemCount);
            }

            @Override
            public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
                // A move is reported as a full refresh, not as a shifted move.
                notifyDataSetChanged();
            }
        });
    }

    public void addHeaderView(View view) {
        headers.add(view);
    }

    @Override
    public int getItemViewType(int position) {
        if (position < headers.size()) {
            // With two headers, positions 0 and 1 get types 100000 and 100001, and position 2 asks
            // the inner adapter about its row 0.
            return HEADER_TYPE_BASE + position;
        }
        return innerAdapter.getItemViewType(position - headers.size());
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (viewType >= HEADER_TYPE_BASE && viewType < HEADER_TYPE_BASE + headers.size()) {
            // The header view itself becomes the item view; headers are never bound afterwards.
            return new RecyclerView.ViewHolder(headers.get(viewType - HEADER_TYPE_BASE)) {
            };
        }
        return innerAdapter.onCreateViewHolder(parent, viewType);
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position, @NonNull List<Object> payloads) {
        // Inner positions pass their payloads on, so a payload-aware inner adapter can do a
        // partial bind.
        if (position >= headers.size()) {
            innerAdapter.onBindViewHolder(holder, position - headers.size(), payloads);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // An empty payload list asks the inner adapter for a full bind.
        onBindViewHolder(holder, position, new ArrayList<Object>());
    }

    @Override
    public int getItemCount() {
        return headers.size() + innerAdapter.getItemCount();
    }

    /** In a grid the headers take a whole row; the inner rows keep their own span sizes. */
    @Override
    public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
        // Forwarded first, so a span size lookup the inner adapter installs there is the one
        // wrapped below.
        innerAdapter.onAttachedToRecyclerView(recyclerView);
        if (recyclerView.getLayoutManager() instanceof GridLayoutManager) {
            final GridLayoutManager grid = (GridLayoutManager) recyclerView.getLayoutManager();
            final GridLayoutManager.SpanSizeLookup inner = grid.getSpanSizeLookup();
            grid.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    // With span count 3 and one header, position 0 takes 3 spans, and position 4
                    // takes what the inner lookup gives for row 3.
                    return position < headers.size() ? grid.getSpanCount() : inner.getSpanSize(position - headers.size());
                }
            });
        }
    }
}
