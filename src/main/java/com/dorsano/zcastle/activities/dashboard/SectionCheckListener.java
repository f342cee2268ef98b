package com.dorsano.zcastle.activities.dashboard;

import android.view.View;
import android.widget.CheckBox;

import d.b.a.a.c_2;

import java.lang.ref.WeakReference;
import java.util.List;

public class SectionCheckListener {
    private String title;
    private List<DashboardItem> items;
    private WeakReference<c_2> dashboardRef;

    public SectionCheckListener(String title, List<DashboardItem> items, c_2 adapter) {
        this.title = title;
        this.items = items;
        this.dashboardRef = new WeakReference<>(adapter);
    }

    public void onSectionCheck(View view) {
        boolean checked = ((CheckBox)view).isChecked();

        for (DashboardItem item: items) {
            item.setSelected(checked);
        }

        c_2 sectionAdapter = dashboardRef.get();

        if (sectionAdapter != null) {
            sectionAdapter.N(title);
        }
    }
}
