// Stand-in for the AMap map SDK's AMap (com.amap.api.maps): the map's state without its renderer — markers (clicked by a tap on the view), camera, projection, settings, listeners and the location layer fed by a LocationSource. Callbacks run on the main thread.
package com.amap.api.maps;

import android.graphics.Bitmap;
import android.graphics.Point;
import android.location.Location;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

public class AMap {

	public interface InfoWindowAdapter {
		View getInfoWindow(Marker marker);

		View getInfoContents(Marker marker);
	}

	public interface OnMarkerClickListener {
		boolean onMarkerClick(Marker marker);
	}

	public interface OnCameraChangeListener {
		void onCameraChange(CameraPosition position);

		void onCameraChangeFinish(CameraPosition position);
	}

	private final View mView;
	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private final UiSettings mUiSettings = new UiSettings();
	private final List<Marker> mMarkers = new ArrayList<Marker>();
	private CameraPosition mCamera = new CameraPosition(new LatLng(0, 0), 10);
	/**
	 * Stored but never read here; the SDK builds marker info windows from this adapter.
	 */
	private InfoWindowAdapter mInfoWindowAdapter;
	private OnMarkerClickListener mMarkerClickListener;
	private OnCameraChangeListener mCameraChangeListener;
	private LocationSource mLocationSource;
	private boolean mMyLocationEnabled;
	private boolean mLocationActive;
	private boolean mLocated;
	private final LocationSource.OnLocationChangedListener mLocationListener = new LocationSource.OnLocationChangedListener() {
		@Override
		public void onLocationChanged(Location location) {
			// Only the first fix moves the camera and no location marker is drawn here, unlike the
			// SDK's location layer.
			if (!mLocated && location != null) {
				mLocated = true;
				moveCamera(CameraUpdateFactory.changeLatLng(new LatLng(location.getLatitude(), location.getLongitude())));
			}
		}
	};

	AMap(View view) {
		mView = view;
	}

	public UiSettings getUiSettings() {
		return mUiSettings;
	}

	public void setLocationSource(LocationSource source) {
		stopLocation();
		mLocationSource = source;
		startLocation();
	}

	public void setMyLocationEnabled(boolean enabled) {
		mMyLocationEnabled = enabled;
		if (enabled) {
			startLocation();
		} else {
			stopLocation();
		}
	}

	void startLocation() {
		if (mMyLocationEnabled && mLocationSource != null && !mLocationActive) {
			mLocationActive = true;
			mLocationSource.activate(mLocationListener);
		}
	}

	void stopLocation() {
		if (mLocationActive) {
			mLocationActive = false;
			mLocationSource.deactivate();
		}
	}

	/** Applies the update and tells the camera listener once the main thread is free. */
	public void moveCamera(CameraUpdate update) {
		mCamera = new CameraPosition(update.target != null ? update.target : mCamera.target,
				update.zoom != null ? update.zoom : mCamera.zoom);
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				OnCameraChangeListener listener = mCameraChangeListener;
				if (listener != null) {
					listener.onCameraChange(mCamera);
					listener.onCameraChangeFinish(mCamera);
				}
			}
		});
	}

	public CameraPosition getCameraPosition() {
		return mCamera;
	}

	/** Adds a marker per option; with moveToCenter the camera moves to their middle. */
	public ArrayList<Marker> addMarkers(ArrayList<MarkerOptions> options, boolean moveToCenter) {
		ArrayList<Marker> added = new ArrayList<Marker>();
		double lat = 0, lng = 0;
		for (MarkerOptions option : options) {
			Marker marker = new Marker(option, mMarkers);
			added.add(marker);
			lat += option.getPosition().latitude;
			lng += option.getPosition().longitude;
		}
		mMarkers.addAll(added);
		if (moveToCenter && !added.isEmpty()) {
			moveCamera(CameraUpdateFactory.changeLatLng(new LatLng(lat / added.size(), lng / added.size())));
		}
		return added;
	}

	public Projection getProjection() {
		return new Projection(mCamera, mView.getWidth(), mView.getHeight());
	}

	/** A tap on the map view: the topmost marker whose icon (anchored at its bottom centre) holds the point is clicked. */
	void tap(float x, float y) {
		Projection projection = getProjection();
		for (int i = mMarkers.size() - 1; i >= 0; i--) {
			Marker marker = mMarkers.get(i);
			Point p = projection.toScreenLocation(marker.getPosition());
			Bitmap icon = marker.getOptions().getIcon() == null ? null : marker.getOptions().getIcon().getBitmap(mView.getContext());
			// A marker with no icon is hit-tested as a 24 px square here, while the SDK draws a
			// default marker icon.
			int w = icon == null ? 24 : icon.getWidth(), h = icon == null ? 24 : icon.getHeight();
			if (x >= p.x - w / 2f && x <= p.x + w / 2f && y >= p.y - h && y <= p.y) {
				if (mMarkerClickListener != null) {
					// The listener's return value is ignored here; in the SDK, false lets the
					// default info window show.
					mMarkerClickListener.onMarkerClick(marker);
				}
				return;
			}
		}
	}

	public void clear() {
		mMarkers.clear();
	}

	public void setInfoWindowAdapter(InfoWindowAdapter adapter) {
		mInfoWindowAdapter = adapter;
	}

	public void setOnMarkerClickListener(OnMarkerClickListener listener) {
		mMarkerClickListener = listener;
	}

	public void setOnCameraChangeListener(OnCameraChangeListener listener) {
		mCameraChangeListener = listener;
	}
}
