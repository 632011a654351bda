/*
 * RecyclerView that hides itself and shows an optional empty view whenever its adapter reports
 * zero items. setAdapter moves one observer from the old adapter to the new one, and both that
 * observer and setEmptyView run updateEmptyState, which sets the two views' visibility from
 * getItemCount.
 */
package com.landario.custom.recyclerview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

public class CmxRecyclerView extends RecyclerView {

    View emptyView;

    /**
     * Only onChanged is overridden, so only full data-set change notifications re-run the empty
     * check; range insert or remove notifications do not.
     */
    final AdapterDataObserver dataObserver = new AdapterDataObserver() {
        @Override
        public void onChanged() {
            super.onChanged();
            updateEmptyState();
        }
    };

    public CmxRecyclerView(Context context) {
        super(context);
    }

    public CmxRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CmxRecyclerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Reads getAdapter() directly, so an adapter must be set before setEmptyView runs. Example: 0
     * items shows emptyView and hides the list; 3 items does the reverse.
     */
    void updateEmptyState() {
        int itemCount = getAdapter().getItemCount();
        if (emptyView != null) {
            emptyView.setVisibility(itemCount > 0 ? GONE : VISIBLE);
        }
        setVisibility(itemCount > 0 ? VISIBLE : GONE);
    }

    @Override
    public void setAdapter(@Nullable Adapter newAdapter) {
        final Adapter oldAdapter = getAdapter();
        if(oldAdapter != null){
            oldAdapter.unregisterAdapterDataObserver(dataObserver);
        }
        super.setAdapter(newAdapter);
        if(newAdapter != null ){
            newAdapter.registerAdapterDataObserver(dataObserver);
        }
    }

    public void setEmptyView(@Nullable View emptyView){
        this.emptyView = emptyView;
        updateEmptyState();
    }
}
