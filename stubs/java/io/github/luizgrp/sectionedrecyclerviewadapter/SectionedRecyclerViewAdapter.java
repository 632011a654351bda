// Stand-in for the unserved library io.github.luizgrp:sectionedrecyclerviewadapter: a RecyclerView
// adapter laying out its sections one after another. A view type encodes the section index and
// the row kind (header, item, loading); rows inflate the section's layout ids and the section
// makes and binds their holders.
package io.github.luizgrp.sectionedrecyclerviewadapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

public class SectionedRecyclerViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final int HEADER = 0;
    private static final int ITEM = 1;
    private static final int LOADING = 2;
    /**
     * Only three row kinds per section in this stub; the library also has footer, failed and empty
     * rows, so its view-type numbers differ from these.
     */
    private static final int KINDS = 3;

    private final List<Section> sections = new ArrayList<>();

    public void addSection(Section section) {
        sections.add(section);
    }

    public void addSection(int index, Section section) {
        sections.add(index, section);
    }

    public Section getSection(int index) {
        return sections.get(index);
    }

    @Override
    public int getItemCount() {
        int count = 0;
        for (Section section : sections) {
            count += section.getSectionItemsTotal();
        }
        return count;
    }

    /** Returns {section index, row kind, index within the section's content} for an adapter position. */
    private int[] locate(int position) {
        for (int i = 0; i < sections.size(); i++) {
            Section section = sections.get(i);
            int total = section.getSectionItemsTotal();
            if (position < total) {
                if (section.hasHeader()) {
                    if (position == 0) {
                        return new int[]{i, HEADER, 0};
                    }
                    position--;
                }
                return new int[]{i, section.state == Section.State.LOADING ? LOADING : ITEM, position};
            }
            position -= total;
        }
        throw new IndexOutOfBoundsException("position " + position);
    }

    @Override
    public int getItemViewType(int position) {
        int[] row = locate(position);
        return row[0] * KINDS + row[1];
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        Section section = sections.get(viewType / KINDS);
        int kind = viewType % KINDS;
        SectionParameters p = section.parameters;
        int layout = kind == HEADER ? p.headerResourceId : kind == ITEM ? p.itemResourceId : p.loadingResourceId;
        View view = LayoutInflater.from(parent.getContext()).inflate(layout, parent, false);
        if (kind == HEADER) {
            return section.getHeaderViewHolder(view);
        }
        return kind == ITEM ? section.getItemViewHolder(view) : section.getLoadingViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        int[] row = locate(position);
        Section section = sections.get(row[0]);
        if (row[1] == HEADER) {
            section.onBindHeaderViewHolder(holder);
        } else if (row[1] == ITEM) {
            section.onBindItemViewHolder(holder, row[2]);
        }
    }
}
