/*
 * Stand-in for com.thomashaertel.widget.MultiSpinner (the multispinner library), which no registry here
 * serves. It is a Spinner, so the layout's one list view also serves the callers that cast it to Spinner.
 */
package com.thomashaertel.widget;

import android.app.AlertDialog;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.Arrays;

/**
 * Spinner that lets the user pick several of its adapter's items in a dialog, shows the picked ones
 * and reports them to its listener.
 */
public class MultiSpinner extends Spinner {

    /**
     * Receives the selection each time the user confirms the dialog.
     */
    public interface MultiSpinnerListener {
        /**
         * @param selected one flag for each of the adapter's items, true where it is picked
         */
        void onItemsSelected(boolean[] selected);
    }

    private ListAdapter listAdapter;
    private boolean[] selected = new boolean[0];
    private MultiSpinnerListener listener;

    public MultiSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Sets the items to pick from.
     *
     * @param adapter items, each labelled by the text of its view
     * @param allSelected true to start with every item picked, false with none
     * @param listener receives the selection when the user confirms it
     */
    public void setAdapter(ListAdapter adapter, boolean allSelected, MultiSpinnerListener listener) {
        this.listAdapter = adapter;
        this.listener = listener;
        this.selected = new boolean[adapter.getCount()];
        Arrays.fill(this.selected, allSelected);
        showSelection();
    }

    /**
     * Shows the items in a multi-choice dialog; OK keeps the choice and reports it, Cancel drops it.
     */
    @Override
    public boolean performClick() {
        if (listAdapter == null) {
            return super.performClick();
        }
        final boolean[] choice = selected.clone();
        new AlertDialog.Builder(getContext())
                .setMultiChoiceItems(labels(), choice, (dialog, which, isChecked) -> choice[which] = isChecked)
                .setPositiveButton(android.R.string.ok, (dialog, which) -> {
                    selected = choice;
                    showSelection();
                    if (listener != null) {
                        listener.onItemsSelected(selected.clone());
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .show();
        return true;
    }

    private CharSequence[] labels() {
        CharSequence[] labels = new CharSequence[listAdapter.getCount()];
        for (int i = 0; i < labels.length; i++) {
            View view = listAdapter.getView(i, null, this);
            labels[i] = view instanceof TextView ? ((TextView) view).getText() : String.valueOf(listAdapter.getItem(i));
        }
        return labels;
    }

    /** Shows the picked items' labels, comma separated, as the spinner's one entry. */
    private void showSelection() {
        CharSequence[] labels = labels();
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < labels.length; i++) {
            if (selected[i]) {
                text.append(text.length() > 0 ? ", " : "").append(labels[i]);
            }
        }
        super.setAdapter(new ArrayAdapter<CharSequence>(getContext(), android.R.layout.simple_spinner_item,
                new CharSequence[] {text}));
    }
}
