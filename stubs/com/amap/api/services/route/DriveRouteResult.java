// Stand-in for the AMap search SDK's DriveRouteResult (com.amap.api.services.route): the app only names it in its listener; no driving search is asked for here.
package com.amap.api.services.route;

import java.util.ArrayList;
import java.util.List;

public class DriveRouteResult {
	private final List<DrivePath> mPaths = new ArrayList<DrivePath>();

	public List<DrivePath> getPaths() {
		return mPaths;
	}
}
