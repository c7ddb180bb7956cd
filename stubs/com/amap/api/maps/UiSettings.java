// Stand-in for the AMap map SDK's UiSettings (com.amap.api.maps): which map controls show.
package com.amap.api.maps;

public class UiSettings {
	private boolean mMyLocationButtonEnabled;
	private boolean mScaleControlsEnabled;

	public void setMyLocationButtonEnabled(boolean enabled) {
		mMyLocationButtonEnabled = enabled;
	}

	public void setScaleControlsEnabled(boolean enabled) {
		mScaleControlsEnabled = enabled;
	}
}
