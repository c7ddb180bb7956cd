/*
 * Builds page views on demand through the listener and keeps them in per-position arrays for a
 * ViewPager. A view is created only when its slot is empty, and that slot is flagged as first;
 * setPrimaryItem passes the flag to initItem once and clears it. destroyItem detaches the view and
 * either keeps it or drops it, depending on cache.
 */
package com.rennevan.applib.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

public class BaseViewPagerAdapter extends PagerAdapter {
	private int size;
	private OnListener mListener;
	/**
	 * One slot per page, indexed by position; null means the view has not been built yet or was
	 * released.
	 */
	private View[] _containers;
	private boolean[] firsts;
	private boolean cache;

	public BaseViewPagerAdapter(Context context, int size,
			BaseViewPagerAdapter.OnListener listener) {
		this.size = size;
		this.mListener = listener;
		this._containers = new View[size];
		this.firsts = new boolean[size];
		this.cache = false;
	}

	public View[] getContainers() {
		return this._containers;
	}

	public View getContainer(int location) {
		return this._containers[location];
	}

	public int getCount() {
		return this.size;
	}

	public boolean getFirst(int location) {
		return this.firsts[location];
	}

	public boolean isCache() {
		return cache;
	}

	public void setCache(boolean cache) {
		this.cache = cache;
	}

	public Object instantiateItem(ViewGroup container, int position) {
		View vg = null;
		// Only empty slots are rebuilt, so with cache on, a page returning after destroyItem
		// reuses its old view and is not reported as first again.
		if (this._containers[position] == null) {
			this.firsts[position] = true;
			if (this.mListener != null) {
				this._containers[position] = this.mListener
						.createItemView(position);
			}
		}
		if (this._containers[position] != null) {
			vg = this._containers[position];
			if (vg != null) {
				container.addView(this._containers[position]);
			}
		}
		// This is null when there is no listener or it returned null; isViewFromObject then
		// matches no child for that page.
		return vg;
	}
	
	@Override
	public void setPrimaryItem(ViewGroup container, int position, Object object) {
		super.setPrimaryItem(container, position, object);
		if ((this._containers[position] != null)) {
		  if (this.mListener != null) {
			   this.mListener.initItem(this.firsts[position], position);
		  }
		  this.firsts[position] = false;
		}
	}

	public boolean isViewFromObject(View view, Object object) {
		return view == (View) object;
	}

	public void destroyItem(ViewGroup container, int position, Object object) {
		View view = this._containers[position];
		if (view != null) {
			container.removeView(view);
			// With cache off, the slot is cleared so the next instantiateItem rebuilds the view
			// and initItem sees first as true again.
			if (!cache) {
				this.firsts[position] = false;
				this._containers[position] = null;
			}
			if (this.mListener != null) {
				this.mListener.destroyItem(position);
			}
		}
	}

	public static abstract interface OnListener {
		public abstract View createItemView(int position);

		public abstract void initItem(boolean first, int position);

		public abstract void destroyItem(int position);
	}
}
