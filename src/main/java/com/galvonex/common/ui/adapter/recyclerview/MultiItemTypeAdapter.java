/*
 * Serves as the RecyclerView adapter the other adapters build on. onCreateViewHolder inflates the
 * layout that getLayoutId picks for the view type, lets subclasses set up the holder once, and
 * forwards taps and long presses to one OnItemClickListener. onBindViewHolder hands the item at
 * the position to convert. The list is kept by reference, so the caller and remove change the same
 * list.
 */
package com.galvonex.common.ui.adapter.recyclerview;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.galvonex.common.ui.adapter.recyclerview.base.ViewHolder;

import java.util.ArrayList;
import java.util.List;

/**
 * A RecyclerView adapter over a list the caller owns (changes to it show after a notify call):
 * subclasses bind each row in {@link #convert}; a tap on a row goes to the item click listener.
 */
public abstract class MultiItemTypeAdapter<T> extends RecyclerView.Adapter<ViewHolder> {

    private final Context context;
    private final List<T> datas;
    private OnItemClickListener onItemClickListener;

    public MultiItemTypeAdapter(Context context, List<T> datas) {
        this.context = context;
        // A null list becomes an empty list owned by the adapter, so getItemCount and getDataList
        // never see null.
        this.datas = datas == null ? new ArrayList<T>() : datas;
    }

    public Context getContext() {
        return context;
    }

    public List<T> getDataList() {
        return datas;
    }

    @Override
    public int getItemCount() {
        return datas.size();
    }

    protected abstract int getLayoutId(int viewType);

    protected abstract void convert(ViewHolder holder, T item, int position);

    /** Called once per holder, after its view is inflated. */
    public void onViewHolderCreated(ViewHolder holder, View itemView) {
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        final ViewHolder holder = ViewHolder.createViewHolder(context, parent, getLayoutId(viewType));
        // Runs once per holder, before the listeners are set: a click listener a subclass puts on
        // the row view here is replaced below.
        onViewHolderCreated(holder, holder.getConvertView());
        holder.getConvertView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Read at click time, because a holder is reused for other rows. NO_POSITION means
                // the row is being removed or is not laid out yet, so the tap is dropped.
                int position = holder.getAdapterPosition();
                if (onItemClickListener != null && position != RecyclerView.NO_POSITION) {
                    onItemClickListener.onItemClick(v, holder, position);
                }
            }
        });
        holder.getConvertView().setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                int position = holder.getAdapterPosition();
                // Without a listener or a position this returns false, and the long press counts
                // as not consumed.
                return onItemClickListener != null && position != RecyclerView.NO_POSITION
                        && onItemClickListener.onItemLongClick(v, holder, position);
            }
        });
        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        convert(holder, datas.get(position), position);
    }

    /** Removes the row at {@code position} from the list and from the screen. */
    public void remove(int position) {
        // Changes the caller's list directly; a position out of range makes List.remove throw
        // before anything is notified.
        datas.remove(position);
        notifyItemRemoved(position);
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    public interface OnItemClickListener {
        void onItemClick(View view, RecyclerView.ViewHolder holder, int position);

        /**
         * By default long presses are not consumed, so a listener that handles only taps needs
         * nothing more.
         */
        default boolean onItemLongClick(View view, RecyclerView.ViewHolder holder, int position) {
            return false;
        }
    }

    /** An OnItemClickListener that does nothing until a method is overridden. */
    public static class SimpleOnItemClickListener implements OnItemClickListener {
        @Override
        public void onItemClick(View view, RecyclerView.ViewHolder holder, int position) {
        }
    }
}
