/*
 * Static helpers that free view trees. recursiveRecycle walks depth-first, hands an AdapterView's
 * rows to its RecyclableBaseAdapter, removes the children of other groups, and then clears each
 * view's drawing cache, ImageView drawable and background, cutting drawable callbacks first.
 * recursiveRecycleDrawables clears the same resources but keeps children and leaves AdapterViews
 * alone, so a list can keep showing its rows. The wrappers at the end follow a pass with
 * System.gc().
 */
package com.landario.ruvie.adapter;

import android.annotation.SuppressLint;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.ImageView;

import java.lang.ref.WeakReference;
import java.util.List;

public final class ViewRecycler {
	
	@SuppressLint("NewApi")
	public static void recursiveRecycle(View view) {
		// Null is expected, because entries taken from weak references may already have been
		// collected.
		if(view == null) return;
		
		if (view instanceof ViewGroup) {
			ViewGroup viewGroup = (ViewGroup) view;
			
			// The rows of an AdapterView belong to its adapter, so they are freed through the
			// adapter's tracked list; AdapterView also throws on removeAllViews, which is why that
			// branch never calls it.
			if (viewGroup instanceof AdapterView) {
				
				Adapter adapter = ((AdapterView) viewGroup).getAdapter();
				if (adapter instanceof RecyclableBaseAdapter) {
					((RecyclableBaseAdapter)adapter).recycleAdapterAll();
				}
			} else {
		        // Children are removed only after the loop, so the indices stay valid while
		        // recursing.
		        int count = viewGroup.getChildCount();
		        for (int i = 0; i < count; i++) {
		        	recursiveRecycle(viewGroup.getChildAt(i));
		        }
		        
		        viewGroup.removeAllViews();
			}
	    }
		
		view.destroyDrawingCache();
		
		if (view instanceof ImageView) {
			ImageView im = (ImageView) view;
			Drawable d = im.getDrawable();
			if (d != null) {
				// Clearing the callback first stops the drawable from holding a reference back to
				// the view.
				d.setCallback(null);
				im.setImageDrawable(null);
			}
		}
		
		Drawable bg = view.getBackground();
		if (bg != null) {
			bg.setCallback(null);
			
			// setBackground needs API 16, which is why the method suppresses the NewApi lint
			// check.
			view.setBackground(null);
		}
	}
	
	@SuppressLint("NewApi")
	public static void recursiveRecycleViewGroup(ViewGroup viewGroup) {
		if(viewGroup == null) return;
		
		if (viewGroup instanceof AdapterView) {
			
			Adapter adapter = ((AdapterView) viewGroup).getAdapter();
			if (adapter instanceof RecyclableBaseAdapter) {
				((RecyclableBaseAdapter)adapter).recycleAdapterAll();
			}
		} else {
	        int count = viewGroup.getChildCount();
	        for (int i = 0; i < count; i++) {
	        	recursiveRecycle(viewGroup.getChildAt(i));
	        }
		        
	        viewGroup.removeAllViews();
		}
		
		Drawable bg = viewGroup.getBackground();
		if (bg != null) {
			bg.setCallback(null);
			
			viewGroup.setBackground(null);
		}
	}
	
	@SuppressLint("NewApi")
	public static void recursiveRecycleDrawables(View v) {

		if(v == null) return;
		
		// AdapterViews and everything below them are skipped entirely.
		if (v instanceof AdapterView) return;
		else if (v instanceof ViewGroup) {
			ViewGroup viewGroup = (ViewGroup)v;
			
	        int count = viewGroup.getChildCount();
	        
	        for (int i = 0; i < count; i++) {
	        	recursiveRecycleDrawables(viewGroup.getChildAt(i));
	        }
	    }
		
		v.destroyDrawingCache();

		if (v instanceof ImageView) {
			ImageView im = (ImageView) v;
			Drawable d = im.getDrawable();
			if (d != null) {
				d.setCallback(null);

				im.setImageDrawable(null);
			}
		}
		
		Drawable bg = v.getBackground();
		if (bg != null) {
			bg.setCallback(null);
			
			v.setBackground(null);
		}
	}
	
	/**
	 * Releases the drawables of the older half of the tracked views and drops them. Their children
	 * stay, as the list may still show or reuse those rows. With 7 entries halfCount is 3:
	 * entries 0 to 2 are released, then removed, leaving 4. With 0 or 1 entry nothing happens.
	 */
	public static void recycleAdapterHalf(List<WeakReference<View>> viewReferences) {
		
		int halfCount = viewReferences.size() / 2;
		List<WeakReference<View>> subList = viewReferences.subList(0, halfCount);
		
		for (WeakReference<View> weakReference : subList) {
			View v = weakReference.get();
			recursiveRecycleDrawables(v);
		}
		
		// Removal waits until the iteration over the subList view has finished, since changing the
		// backing list during that iteration would invalidate it.
		for (int i = 0; i < halfCount; i++) {
			viewReferences.remove(0);
		}
		
		// This is only a request to the VM to collect; nothing guarantees that the memory is
		// freed.
		System.gc();
	}
	
	public static void recycleDrawables(View v) {
		recursiveRecycleDrawables(v);
		System.gc();
	}
	
	public static void recycleViews(View v) {
		recursiveRecycle(v);
		System.gc();
	}
}
