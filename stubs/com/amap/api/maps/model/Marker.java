// Stand-in for the AMap map SDK's Marker (com.amap.api.maps.model): a marker the map holds, made from its options.
package com.amap.api.maps.model;

public class Marker {
	private final MarkerOptions mOptions;

	public Marker(MarkerOptions options) {
		mOptions = options;
	}

	public MarkerOptions getOptions() {
		return mOptions;
	}

	public LatLng getPosition() {
		return mOptions.getPosition();
	}

	public String getTitle() {
		return mOptions.getTitle();
	}

	public String getSnippet() {
		return mOptions.getSnippet();
	}
}
