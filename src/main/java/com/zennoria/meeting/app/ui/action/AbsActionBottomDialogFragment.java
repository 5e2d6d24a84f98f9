/*
 * Shows a bottom sheet listing actions that a subclass supplies, and reports the one the user
 * taps. The layout and view setup are final, so subclasses only provide the list through
 * getActions and handle the choice in onItemSelected. The list returned by getActions feeds the
 * adapter and also resolves clicks, so adapter positions map directly onto it. Tapping a row or
 * the cancel view closes the sheet.
 */
package com.zennoria.meeting.app.ui.action;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.yqritc.recyclerviewflexibledivider.HorizontalDividerItemDecoration;
import com.galvonex.common.ui.adapter.recyclerview.MultiItemTypeAdapter;
import com.galvonex.utils.ViewClickHelper;
import com.zennoria.meeting.app.R;
import com.zennoria.meeting.app.ui.main.MeetingBottomSheetDialogFragment;

import java.util.List;

public abstract class AbsActionBottomDialogFragment extends MeetingBottomSheetDialogFragment {


    /**
     * Receives the item at the tapped adapter position; it runs before the sheet is dismissed.
     */
    protected abstract void onItemSelected(ActionItem item);

    /**
     * Called once each time the view is created; the returned list backs both the rows and the
     * click lookup.
     */
    protected abstract List<ActionItem> getActions();

    @Nullable
    @Override
    public final View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.meeting_dialog_action, container, false);
    }

    @Override
    public final void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The cancel view only closes the sheet and never calls onItemSelected.
        ViewClickHelper.setOnClick(view, R.id.meeting_dialog_action_cancel, new ViewClickHelper.OnViewClickCallback() {
            @Override
            public void onClick() {
                dismissAllowingStateLoss();
            }
        });
        RecyclerView recyclerView = view.findViewById(R.id.meeting_dialog_action_rv);
        // Kept in a local so the click listener indexes exactly the list the adapter renders.
        List<ActionItem> actions = getActions();
        ActionAdapter adapter = new ActionAdapter(getActivity(), actions);
        recyclerView.addItemDecoration(new HorizontalDividerItemDecoration.Builder(getActivity())
                .colorResId(R.color.meeting_normal_divider)
                .sizeResId(R.dimen.meeting_dp_divider)
                .build());
        adapter.setOnItemClickListener(new MultiItemTypeAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, RecyclerView.ViewHolder holder, int position) {
                // The subclass callback runs first, then the dismissal, so the handler still sees
                // an attached fragment.
                onItemSelected(actions.get(position));
                // The state-loss variant lets the sheet close even if the host has already saved
                // its state.
                dismissAllowingStateLoss();
            }
        });
        recyclerView.setAdapter(adapter);
    }
}
