// Stand-in for the AMap search SDK's BusRouteResult (com.amap.api.services.route): the taxi cost of the trip, computed from the great-circle distance of its two points.
package com.amap.api.services.route;

import com.amap.api.services.core.LatLonPoint;

public class BusRouteResult {
	/** Roads are this much longer than the straight line. */
	private static final double ROAD_FACTOR = 1.3;
	private static final double TAXI_BASE_FARE = 13;
	private static final double TAXI_BASE_KM = 3;
	private static final double TAXI_FARE_PER_KM = 2.3;
	private RouteSearch.BusRouteQuery mBusQuery;
	private LatLonPoint mStartPos;
	private LatLonPoint mTargetPos;

	public void setBusQuery(RouteSearch.BusRouteQuery busQuery) {
		mBusQuery = busQuery;
	}

	public void setStartPos(LatLonPoint startPos) {
		mStartPos = startPos;
	}

	public void setTargetPos(LatLonPoint targetPos) {
		mTargetPos = targetPos;
	}

	/** Yuan: the base fare covers the first 3 km of road, then a rate per km. */
	public double getTaxiCost() {
		if (mStartPos == null || mTargetPos == null) {
			return 0;
		}
		double km = distance(mStartPos, mTargetPos) * ROAD_FACTOR / 1000;
		double cost = TAXI_BASE_FARE + Math.max(0, km - TAXI_BASE_KM) * TAXI_FARE_PER_KM;
		return Math.round(cost * 10) / 10.0;
	}

	/** Great-circle distance in metres. */
	private static double distance(LatLonPoint a, LatLonPoint b) {
		double lat1 = Math.toRadians(a.getLatitude());
		double lat2 = Math.toRadians(b.getLatitude());
		double dLat = lat2 - lat1;
		double dLng = Math.toRadians(b.getLongitude() - a.getLongitude());
		double h = Math.pow(Math.sin(dLat / 2), 2) + Math.cos(lat1) * Math.cos(lat2) * Math.pow(Math.sin(dLng / 2), 2);
		return 2 * 6378137.0 * Math.asin(Math.sqrt(h));
	}
}
