/*
 * getItemOffsets runs for each child and works out its offsets from the adapter position alone. It
 * therefore assumes every item after the headers takes exactly one span. The span count and the
 * header count are read on every call, so attachLayoutManager and setHeaderCount may be called
 * after construction.
 */
package com.zennoria.meeting.app.ui.adapter;

import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Spacing of a grid: a gap between columns, a gap between rows, a margin at the left and right
 * edges and a margin above the first row. Header rows (the first headerCount items) get none. The
 * span count follows an attached GridLayoutManager, else the one given here.
 */
public class MyGridDividerItemDecoration extends RecyclerView.ItemDecoration {
    private final int columnSpace;
    private final int rowSpace;
    private final int edgeSpace;
    private final int topSpace;
    private final int spanCount;
    private int headerCount;
    private GridLayoutManager layoutManager;

    public MyGridDividerItemDecoration(int columnSpace, int rowSpace, int edgeSpace, int topSpace, int spanCount) {
        this.columnSpace = columnSpace;
        this.rowSpace = rowSpace;
        this.edgeSpace = edgeSpace;
        this.topSpace = topSpace;
        this.spanCount = spanCount;
    }

    public void attachLayoutManager(GridLayoutManager layoutManager) {
        this.layoutManager = layoutManager;
    }

    public void setHeaderCount(int headerCount) {
        this.headerCount = headerCount;
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent,
                               @NonNull RecyclerView.State state) {
        // Headers are subtracted so the first real item lands in column 0. A child with
        // NO_POSITION (-1) also falls below zero and gets no offsets.
        int position = parent.getChildAdapterPosition(view) - headerCount;
        if (position < 0) {
            outRect.set(0, 0, 0, 0);
            return;
        }
        int spans = layoutManager != null ? layoutManager.getSpanCount() : spanCount;
        int column = position % spans;
        // Each column gives up the same width: the two edges plus the gaps between columns, shared
        // out so that every tile keeps the same size.
        int total = edgeSpace * 2 + columnSpace * (spans - 1);
        int perItem = total / spans;
        // Example with 3 spans, edge 16 and column gap 8: total is 48 and perItem 16. Column 0
        // gets left 16 and right 0, column 1 gets 8 and 8, column 2 gets 0 and 16. Each gap
        // between columns is 8 and each outer edge is 16. perItem uses integer division, so a
        // total not divisible by spans loses the remainder.
        int left = edgeSpace + column * (columnSpace - perItem);
        outRect.left = left;
        outRect.right = perItem - left;
        // The first real row gets topSpace above it and later rows get rowSpace. There is never a
        // bottom offset, so nothing is added below the last row.
        outRect.top = position < spans ? topSpace : rowSpace;
        outRect.bottom = 0;
    }
}
