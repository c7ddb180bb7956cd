// Stand-in for the AMap map SDK's MapView (com.amap.api.maps): a plain View (the map renderer is not rebuilt) that holds an AMap, keeps its camera across saved state and runs its location layer with the activity's lifecycle.
package com.amap.api.maps;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.View;

import com.amap.api.maps.model.LatLng;

public class MapView extends View {
	private static final String KEY_CAMERA = "com.amap.api.maps.MapView.camera";
	private final AMap mMap = new AMap();

	public MapView(Context context) {
		this(context, null);
	}

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setBackgroundColor(0xFFE8E4DA);
	}

	public AMap getMap() {
		return mMap;
	}

	public void onCreate(Bundle savedInstanceState) {
		double[] camera = savedInstanceState == null ? null : savedInstanceState.getDoubleArray(KEY_CAMERA);
		if (camera != null) {
			mMap.moveCamera(CameraUpdateFactory.changeLatLng(new LatLng(camera[0], camera[1])));
			mMap.moveCamera(CameraUpdateFactory.zoomTo((float) camera[2]));
		}
	}

	public void onResume() {
		mMap.startLocation();
	}

	public void onPause() {
		mMap.stopLocation();
	}

	public void onDestroy() {
		mMap.stopLocation();
		mMap.clear();
	}

	public void onSaveInstanceState(Bundle outState) {
		LatLng target = mMap.getCameraPosition().target;
		outState.putDoubleArray(KEY_CAMERA, new double[] { target.latitude, target.longitude, mMap.getCameraPosition().zoom });
	}
}
