/*
 * Stand-in for SectionedRecyclerViewAdapter of the SectionedRecyclerViewAdapter library
 * (io.github.luizgrp.sectionedrecyclerviewadapter), which no registry here serves.
 */
package io.github.luizgrp.sectionedrecyclerviewadapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * RecyclerView adapter that shows its sections one after another, in the order they were added,
 * each as its header (if any) followed by its items.
 */
public class SectionedRecyclerViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private final Map<String, Section> sections = new LinkedHashMap<>();

    /**
     * Adds a section after the ones already added.
     *
     * @param tag name of the section
     * @param section section to add
     */
    public void addSection(String tag, Section section) {
        sections.put(tag, section);
    }

    /**
     * Removes every section.
     */
    public void removeAllSections() {
        sections.clear();
    }

    /**
     * @return a copy of the sections by tag, in their display order
     */
    public Map<String, Section> getCopyOfSectionsMap() {
        return new LinkedHashMap<>(sections);
    }

    /**
     * Tells the RecyclerView that every item of the tagged section has changed.
     *
     * @param tag name of the section
     */
    public void notifyAllItemsChangedInSection(String tag) {
        int start = 0;
        for (Map.Entry<String, Section> entry : sections.entrySet()) {
            Section section = entry.getValue();
            int headerCount = section.hasHeader() ? 1 : 0;
            if (entry.getKey().equals(tag)) {
                notifyItemRangeChanged(start + headerCount, section.getContentItemsTotal());
                return;
            }
            start += headerCount + section.getContentItemsTotal();
        }
    }

    @Override
    public int getItemCount() {
        int count = 0;
        for (Section section : sections.values()) {
            count += (section.hasHeader() ? 1 : 0) + section.getContentItemsTotal();
        }
        return count;
    }

    /**
     * The view type is twice the section's index, plus one for an item (a header adds nothing).
     */
    @Override
    public int getItemViewType(int position) {
        int index = 0;
        for (Section section : sections.values()) {
            int headerCount = section.hasHeader() ? 1 : 0;
            if (position < headerCount + section.getContentItemsTotal()) {
                return 2 * index + (position < headerCount ? 0 : 1);
            }
            position -= headerCount + section.getContentItemsTotal();
            index++;
        }
        throw new IndexOutOfBoundsException("No item at position " + position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        List<Section> ordered = new ArrayList<>(sections.values());
        Section section = ordered.get(viewType / 2);
        boolean header = viewType % 2 == 0;
        int layout = header ? section.parameters.headerResourceId : section.parameters.itemResourceId;
        View view = LayoutInflater.from(parent.getContext()).inflate(layout, parent, false);
        return header ? section.getHeaderViewHolder(view) : section.getItemViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        for (Section section : sections.values()) {
            int headerCount = section.hasHeader() ? 1 : 0;
            if (position < headerCount + section.getContentItemsTotal()) {
                if (position < headerCount) {
                    section.onBindHeaderViewHolder(holder);
                } else {
                    section.onBindItemViewHolder(holder, position - headerCount);
                }
                return;
            }
            position -= headerCount + section.getContentItemsTotal();
        }
    }
}
