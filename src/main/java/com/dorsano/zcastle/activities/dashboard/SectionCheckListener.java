/*
 * Presenter for a section header check. Checking or unchecking sets every item in the section to
 * the same state, then asks the adapter to redraw that section by title.
 */
package com.dorsano.zcastle.activities.dashboard;

import android.view.View;
import android.widget.CheckBox;

import io.github.luizgrp.sectionedrecyclerviewadapter.SectionedRecyclerViewAdapter;

import java.lang.ref.WeakReference;
import java.util.List;

public class SectionCheckListener {
    private String title;
    private List<DashboardItem> items;
    private WeakReference<SectionedRecyclerViewAdapter> adapterRef;

    public SectionCheckListener(String title, List<DashboardItem> items, SectionedRecyclerViewAdapter adapter) {
        this.title = title;
        this.items = items;
        this.adapterRef = new WeakReference<>(adapter);
    }

    public void onSectionCheck(View view) {
        // The view is assumed to be a CheckBox; its state after the click decides the new value.
        boolean checked = ((CheckBox)view).isChecked();

        for (DashboardItem item: items) {
            item.setSelected(checked);
        }

        SectionedRecyclerViewAdapter sectionAdapter = adapterRef.get();

        if (sectionAdapter != null) {
            // The title must match the key given to addSection. If the adapter is gone, the items
            // still change but rows only redraw on their next bind.
            sectionAdapter.notifyAllItemsChangedInSection(title);
        }
    }
}
