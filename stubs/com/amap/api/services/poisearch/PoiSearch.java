// Stand-in for the AMap search SDK's PoiSearch (com.amap.api.services.poisearch): no place database can be had, so a keyword search answers, on the main thread, places named from the keyword at points derived from it within about 5 km of the system property qkpin.location ("lat,lng"; unset: no places).
package com.amap.api.services.poisearch;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.amap.api.location.LocationManagerProxy;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;

import java.util.ArrayList;
import java.util.Random;

public class PoiSearch {
	private static final String[] SUFFIXES = { "", "(东门)", "(西门)", "(南门)", "(北门)", "广场", "大厦", "地铁站", "公交站", "停车场" };
	private static final double SPREAD_DEGREES = 0.1;

	public interface OnPoiSearchListener {
		void onPoiSearched(PoiResult result, int rCode);

		void onPoiItemDetailSearched(PoiItemDetail detail, int rCode);
	}

	public static class Query {
		private final String mQueryString;
		private final String mCategory;
		private final String mCity;
		private int mPageSize = 20;
		private int mPageNum;

		public Query(String queryString, String category, String city) {
			mQueryString = queryString;
			mCategory = category;
			mCity = city;
		}

		public void setPageSize(int pageSize) {
			mPageSize = pageSize;
		}

		public void setPageNum(int pageNum) {
			mPageNum = pageNum;
		}
	}

	private final Query mQuery;
	private OnPoiSearchListener mListener;

	public PoiSearch(Context context, Query query) {
		mQuery = query;
	}

	public void setOnPoiSearchListener(OnPoiSearchListener listener) {
		mListener = listener;
	}

	public void searchPOIAsyn() {
		// The search runs at once on the calling thread and only the callback is posted, while the
		// SDK searches off the caller's thread.
		final PoiResult result = new PoiResult(mQuery, search(mQuery));
		final OnPoiSearchListener listener = mListener;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (listener != null) {
					listener.onPoiSearched(result, 0);
				}
			}
		});
	}

	/** Page mPageNum (from 0) of the places the keyword gives. */
	private static ArrayList<PoiItem> search(Query query) {
		ArrayList<PoiItem> pois = new ArrayList<PoiItem>();
		String keyword = query.mQueryString == null ? "" : query.mQueryString.trim();
		String center = System.getProperty(LocationManagerProxy.LOCATION_PROPERTY);
		if (keyword.length() == 0 || TextUtils.isEmpty(center)) {
			return pois;
		}
		double lat, lng;
		try {
			String[] parts = center.split(",");
			lat = Double.parseDouble(parts[0].trim());
			lng = Double.parseDouble(parts[1].trim());
		} catch (RuntimeException e) {
			return pois;
		}
		int from = query.mPageNum * query.mPageSize;
		for (int i = from; i < SUFFIXES.length && i < from + query.mPageSize; i++) {
			String title = keyword + SUFFIXES[i];
			int h = (title + query.mCategory).hashCode();
			Random offset = new Random(h);
			double dLat = (offset.nextDouble() - 0.5) * SPREAD_DEGREES;
			double dLng = (offset.nextDouble() - 0.5) * SPREAD_DEGREES;
			// The city only prefixes the snippet here; it does not limit where the places lie.
			pois.add(new PoiItem(Integer.toHexString(h), new LatLonPoint(lat + dLat, lng + dLng), title,
					TextUtils.isEmpty(query.mCity) ? title : query.mCity + title));
		}
		return pois;
	}
}
