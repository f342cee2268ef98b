/*
 * Stand-in for Section of the SectionedRecyclerViewAdapter library
 * (io.github.luizgrp.sectionedrecyclerviewadapter), which no registry here serves.
 */
package io.github.luizgrp.sectionedrecyclerviewadapter;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * A group of items shown by a {@link SectionedRecyclerViewAdapter}, under a header when its
 * parameters name a header layout.
 */
public abstract class Section {
    final SectionParameters parameters;

    /**
     * @param parameters layouts of the header and of the items
     */
    public Section(SectionParameters parameters) {
        this.parameters = parameters;
    }

    boolean hasHeader() {
        return parameters.headerResourceId != null;
    }

    /**
     * @return number of items in the section, the header not counted
     */
    public abstract int getContentItemsTotal();

    /**
     * @param view inflated header layout
     * @return holder of the header view
     */
    public abstract RecyclerView.ViewHolder getHeaderViewHolder(View view);

    /**
     * @param holder holder made by {@link #getHeaderViewHolder}
     */
    public abstract void onBindHeaderViewHolder(RecyclerView.ViewHolder holder);

    /**
     * @param view inflated item layout
     * @return holder of the item view
     */
    public abstract RecyclerView.ViewHolder getItemViewHolder(View view);

    /**
     * @param holder holder made by {@link #getItemViewHolder}
     * @param position position of the item within the section
     */
    public abstract void onBindItemViewHolder(RecyclerView.ViewHolder holder, int position);
}
