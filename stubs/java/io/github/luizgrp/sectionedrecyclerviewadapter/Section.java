// Stand-in for the unserved library io.github.luizgrp:sectionedrecyclerviewadapter: one section of
// a SectionedRecyclerViewAdapter, a header row (when it has a header layout) followed by its
// loading row while LOADING or its content items once LOADED.
package io.github.luizgrp.sectionedrecyclerviewadapter;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public abstract class Section {

    public enum State { LOADING, LOADED }

    final SectionParameters parameters;
    State state = State.LOADED;

    public Section(SectionParameters parameters) {
        this.parameters = parameters;
    }

    public void setState(State state) {
        this.state = state;
    }

    boolean hasHeader() {
        return parameters.headerResourceId != null;
    }

    /** Rows this section shows: its header, then one loading row or its content items. */
    int getSectionItemsTotal() {
        return (hasHeader() ? 1 : 0) + (state == State.LOADING ? 1 : getContentItemsTotal());
    }

    public abstract int getContentItemsTotal();

    public abstract RecyclerView.ViewHolder getItemViewHolder(View view);

    public abstract void onBindItemViewHolder(RecyclerView.ViewHolder holder, int position);

    public abstract RecyclerView.ViewHolder getHeaderViewHolder(View view);

    public abstract void onBindHeaderViewHolder(RecyclerView.ViewHolder holder);

    public abstract RecyclerView.ViewHolder getLoadingViewHolder(View view);
}
