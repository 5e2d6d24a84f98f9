/*
 * Shows a list dialog whose rows are string resources and reports the resource id of the tapped
 * row, not its position. Callers chain newInstance, setItems, setDialogTitle and
 * setOnItemSelectListener, then show it. onCreateDialog builds the dialog from those fields, so
 * they must all be set before the dialog is shown.
 */
package com.galvonex.search.file;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * A titled list of filter choices (string resources); the one picked goes to the listener.
 */
public class SearchFilterDialog extends DialogFragment {

    public static final String TAG = "SearchFilterDialog";

    public interface OnItemSelectListener {
        void onItemSelected(int resid);
    }

    private OnItemSelectListener listener;
    /**
     * Defaults to empty, which gives a dialog with a title and no rows; setItems keeps the
     * caller's list by reference.
     */
    private List<Integer> items = new ArrayList<>();
    private String dialogTitle;

    public static SearchFilterDialog newInstance() {
        return new SearchFilterDialog();
    }

    public SearchFilterDialog setOnItemSelectListener(OnItemSelectListener listener) {
        this.listener = listener;
        return this;
    }

    public SearchFilterDialog setItems(List<Integer> items) {
        this.items = items;
        return this;
    }

    public SearchFilterDialog setDialogTitle(String dialogTitle) {
        this.dialogTitle = dialogTitle;
        return this;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Resolves each resource id to its text in the same order, e.g. items [a, b] become two
        // labels, so the tapped index maps straight back into items.
        String[] labels = new String[items.size()];
        for (int i = 0; i < labels.length; i++) {
            labels[i] = getString(items.get(i));
        }
        return new AlertDialog.Builder(getActivity())
                .setTitle(dialogTitle)
                .setItems(labels, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The listener is optional; without it a tap only closes the dialog, since
                        // an AlertDialog item list dismisses itself on click.
                        if (listener != null) {
                            listener.onItemSelected(items.get(which));
                        }
                    }
                })
                .create();
    }
}
