/*
 * Feeds a sticky-header grid of car brands. getView fills a cell from the Car at a position, and
 * getHeaderId returns that car's section. The grid puts consecutive positions with the same id
 * under one header, and getHeaderView takes that header's text from the car at the given position.
 * The list must already be ordered so that each section's cars are adjacent, as Car.compareTo
 * orders them.
 */
package com.torvero.qk_pin.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.tonicartos.widget.stickygridheaders.StickyGridHeadersSimpleAdapter;
import com.torvero.qk_pin.activity.R;
import com.torvero.qk_pin.entity.Car;
import com.torvero.qk_pin.utils.ImageLoaderConfig;

import java.util.List;

/**
 * Car brands in a sticky-header grid: a cell shows the logo and name, and the cars of one section
 * (already sorted together) share a header showing their initial.
 */
public class StickyGridAdapter extends BaseAdapter implements StickyGridHeadersSimpleAdapter {
	/**
	 * Kept as the caller's list rather than copied, so changes the caller makes appear after a
	 * notify.
	 */
	private List<Car> cars;
	private LayoutInflater inflater;

	public StickyGridAdapter(Context context, List<Car> cars) {
		this.cars = cars;
		inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return cars.size();
	}

	@Override
	public Car getItem(int position) {
		return cars.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A cell is inflated against parent without being attached, so it gets the grid's layout
		// params.
		if (convertView == null)
			convertView = inflater.inflate(R.layout.grid_item, parent, false);
		Car car = getItem(position);
		((TextView) convertView.findViewById(R.id.tv_brand)).setText(car.getBrand_name());
		ImageLoader.getInstance().displayImage(car.getBrand_logo(),
				(ImageView) convertView.findViewById(R.id.iv_brand_logo), ImageLoaderConfig.normal);
		return convertView;
	}

	@Override
	public long getHeaderId(int position) {
		// Cars with the same section share a header: sections 3, 3, 4 in a row give two headers.
		return getItem(position).getSection();
	}

	@Override
	public View getHeaderView(int position, View convertView, ViewGroup parent) {
		if (convertView == null)
			convertView = inflater.inflate(R.layout.layout_header, parent, false);
		((TextView) convertView.findViewById(R.id.header)).setText(getItem(position).getSortLetters());
		return convertView;
	}
}
