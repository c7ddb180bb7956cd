// Stand-in for the AMap search SDK's DriveRouteResult (com.amap.api.services.route): one path computed from the great-circle distance of the two points; trips over 50 km go mostly on toll roads.
package com.amap.api.services.route;

import java.util.ArrayList;
import java.util.List;

public class DriveRouteResult {
	private static final double TOLL_FROM_METRES = 50000;
	private static final double TOLL_SHARE = 0.8;
	private static final double TOLL_PER_KM = 0.5;
	private final List<DrivePath> mPaths = new ArrayList<DrivePath>();

	public DriveRouteResult(RouteSearch.FromAndTo fromAndTo) {
		double distance = BusRouteResult.distance(fromAndTo.getFrom(), fromAndTo.getTo()) * BusRouteResult.ROAD_FACTOR;
		double tollDistance = distance > TOLL_FROM_METRES ? distance * TOLL_SHARE : 0;
		mPaths.add(new DrivePath((float) distance, (float) tollDistance, (float) (tollDistance / 1000 * TOLL_PER_KM)));
	}

	public List<DrivePath> getPaths() {
		return mPaths;
	}
}
