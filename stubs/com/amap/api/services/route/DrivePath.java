// Stand-in for the AMap search SDK's DrivePath (com.amap.api.services.route): one driving path, as the listener reads it.
package com.amap.api.services.route;

public class DrivePath {
	private float mDistance;
	private float mTollDistance;
	private float mTolls;

	/** Metres. */
	public float getDistance() {
		return mDistance;
	}

	/** Metres on toll roads. */
	public float getTollDistance() {
		return mTollDistance;
	}

	/** Yuan. */
	public float getTolls() {
		return mTolls;
	}
}
