// Stand-in for the AMap search SDK's RouteSearch (com.amap.api.services.route): no route service can be had, so a bus route search answers, on the main thread, a result computed from its two points.
package com.amap.api.services.route;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.services.core.LatLonPoint;

public class RouteSearch {

	public interface OnRouteSearchListener {
		void onBusRouteSearched(BusRouteResult result, int rCode);

		void onDriveRouteSearched(DriveRouteResult result, int rCode);

		void onWalkRouteSearched(WalkRouteResult result, int rCode);
	}

	public static class FromAndTo {
		private final LatLonPoint mFrom;
		private final LatLonPoint mTo;

		public FromAndTo(LatLonPoint from, LatLonPoint to) {
			mFrom = from;
			mTo = to;
		}

		public LatLonPoint getFrom() {
			return mFrom;
		}

		public LatLonPoint getTo() {
			return mTo;
		}
	}

	public static class BusRouteQuery {
		private final FromAndTo mFromAndTo;
		private final int mMode;
		private final String mCity;
		private final int mNightFlag;

		public BusRouteQuery(FromAndTo fromAndTo, int mode, String city, int nightFlag) {
			mFromAndTo = fromAndTo;
			mMode = mode;
			mCity = city;
			mNightFlag = nightFlag;
		}

		public FromAndTo getFromAndTo() {
			return mFromAndTo;
		}
	}

	private OnRouteSearchListener mListener;

	public RouteSearch(Context context) {
	}

	public void setRouteSearchListener(OnRouteSearchListener listener) {
		mListener = listener;
	}

	/**
	 * The result holds only its query and two points, with no bus paths, and it is built on the
	 * calling thread before the callback is posted.
	 */
	public void calculateBusRouteAsyn(BusRouteQuery query) {
		final BusRouteResult result = new BusRouteResult();
		result.setBusQuery(query);
		result.setStartPos(query.getFromAndTo().getFrom());
		result.setTargetPos(query.getFromAndTo().getTo());
		final OnRouteSearchListener listener = mListener;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (listener != null) {
					listener.onBusRouteSearched(result, 0);
				}
			}
		});
	}
}
