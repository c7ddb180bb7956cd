// Stand-in for the AMap search SDK's DrivePath (com.amap.api.services.route): one driving path.
package com.amap.api.services.route;

public class DrivePath {
	private final float mDistance;
	private final float mTollDistance;
	private final float mTolls;

	DrivePath(float distance, float tollDistance, float tolls) {
		mDistance = distance;
		mTollDistance = tollDistance;
		mTolls = tolls;
	}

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
