// Stand-in for the unserved library io.github.luizgrp:sectionedrecyclerviewadapter: a holder for
// rows that bind nothing, such as a section's loading row.
package io.github.luizgrp.sectionedrecyclerviewadapter.utils;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class EmptyViewHolder extends RecyclerView.ViewHolder {

    public EmptyViewHolder(View itemView) {
        super(itemView);
    }
}
