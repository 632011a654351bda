/*
 * A base list adapter that inflates a row layout for each item, builds a holder once per inflated
 * row and rebinds data into reused rows, with subclasses supplying the layout id, the holder and
 * the binding. Each row it inflates is tracked by weak reference so that ViewRecycler can release
 * the drawables of the older half on OutOfMemoryError, or of all rows through recycleAdapterAll.
 * getCount and getItem treat a null list as empty.
 */
package com.landario.ruvie.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public abstract class RecyclableBaseAdapter<T> extends BaseAdapter {

	private Context context;
	private List itemList = null;
	/**
	 * Weak references let tracking coexist with row garbage collection: a discarded row can still
	 * be collected, and its entry then yields null.
	 */
	private List viewReferences = new ArrayList<WeakReference<View>>();

	public RecyclableBaseAdapter(Context context, List<T> itemList) {
		this.context = context;
		this.itemList = itemList;
	}

	/**
	 * Only swaps the reference; nothing here calls notifyDataSetChanged, so callers must do so for
	 * the list to redraw.
	 */
	public void changeItemList(List<T> itemList) {
		this.itemList = itemList;
	}

	public Context getContext() {
		return this.context;
	}

	@Override
	public int getCount() {
		int size = 0;
		if(itemList != null) {
			size = itemList.size();
		}

		return size;
	}

	@Override
	public T getItem(int position) {
		T item = null;
		// A position at or past the end gives null rather than throwing; getView then passes that
		// null item on to the subclass.
		if(itemList != null && itemList.size() > position)
			item = (T)itemList.get(position);

		return item;
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids change whenever items are inserted or removed
		// before a row.
		return position;
	}

	public List<T> getItemList() {
		return itemList;
	}

	@Override
	public final View getView(final int position, View view, ViewGroup parent) {

		T item = getItem(position);
		// A null view means the list has no recycled row to offer, so one is inflated and gets a
		// new holder, which the subclass stores as the view's tag.
		if (view == null) {
			final int resourceId = getResourceId(item);
			final LayoutInflater inflater = LayoutInflater.from(context);
			// Inflating with a null parent means the layout_ attributes on the row's root element
			// are not applied.
			view = inflater.inflate(resourceId, null);

			try {
				setViewData(getViewHolder(resourceId, view), position, item);
			} catch (OutOfMemoryError e) {

				// Free half of the created views and retry, unless there is nothing beyond the visible ones to free.
				if(viewReferences.size() > parent.getChildCount()) {
					ViewRecycler.recycleAdapterHalf(viewReferences);
					// The retry passes the view already inflated, so it is not inflated again; it
					// is tracked below like any new view.
					getView(position, view, parent);
				} else throw e;
			}

			viewReferences.add(new WeakReference<View>(view));
			return view;
		} else {
			// Reused rows depend on the holder that getViewHolder stored as the tag when the row
			// was first inflated.
			final Holder holder = (Holder) view.getTag();
			setViewData(holder, position, item);
			return view;
		}
	}

    public void recycleAdapterAll() {
    	// Entries whose views were already collected yield null, which recursiveRecycle ignores;
    	// the list itself is never cleared here.
    	Iterator<WeakReference<View>> iterator = viewReferences.iterator();
    	while (iterator.hasNext()) {
    		
    		WeakReference<View> ref = iterator.next();
    		View v = ref.get();
    		ViewRecycler.recursiveRecycle(v);
    	}
	}

	public interface Holder { }

	public abstract int getResourceId(T dataItem);
	public abstract Holder getViewHolder(int resourceId, View view);
	public abstract void setViewData(Holder holder, int position, T dataItem);
}
