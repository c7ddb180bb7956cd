// Stand-in for the AMap map SDK's Marker (com.amap.api.maps.model): a marker the map holds, made from its options.
package com.amap.api.maps.model;

import java.util.List;

public class Marker {
	private final MarkerOptions mOptions;
	private final List<Marker> mMapMarkers;

	public Marker(MarkerOptions options, List<Marker> mapMarkers) {
		mOptions = options;
		mMapMarkers = mapMarkers;
	}

	/** Takes the marker off the map that holds it. */
	public void remove() {
		mMapMarkers.remove(this);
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
