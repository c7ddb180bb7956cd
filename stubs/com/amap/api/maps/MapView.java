// Stand-in for the AMap map SDK's MapView (com.amap.api.maps): a plain View (the map renderer is not rebuilt) that holds an AMap, keeps its camera across saved state, runs its location layer with the activity's lifecycle, and takes a finger's taps (markers) and drags (the camera).
package com.amap.api.maps;

import android.content.Context;
import android.graphics.Point;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.amap.api.maps.model.LatLng;

public class MapView extends View {
	private static final String KEY_CAMERA = "com.amap.api.maps.MapView.camera";
	private final AMap mMap = new AMap(this);
	private float mDownX, mDownY;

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

	/** A tap clicks the marker under it; a drag pans the map with the finger, the camera moving once it is let go. */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
			mDownX = event.getX();
			mDownY = event.getY();
		} else if (event.getActionMasked() == MotionEvent.ACTION_UP) {
			float dx = event.getX() - mDownX, dy = event.getY() - mDownY;
			if (Math.hypot(dx, dy) < ViewConfiguration.get(getContext()).getScaledTouchSlop()) {
				mMap.tap(event.getX(), event.getY());
			} else {
				Point centre = new Point(Math.round(getWidth() / 2f - dx), Math.round(getHeight() / 2f - dy));
				mMap.moveCamera(CameraUpdateFactory.changeLatLng(mMap.getProjection().fromScreenLocation(centre)));
			}
		}
		return true;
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
