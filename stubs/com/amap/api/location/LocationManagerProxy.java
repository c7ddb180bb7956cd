// Stand-in for the AMap location SDK's LocationManagerProxy (com.amap.api.location): a location device that reports, on the main thread, the position in the system property qkpin.location ("lat,lng[,city]"); unset, it reports none.
package com.amap.api.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import java.util.ArrayList;
import java.util.List;

public class LocationManagerProxy {
	public static final String LOCATION_PROPERTY = "qkpin.location";
	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private final List<AMapLocationListener> mListeners = new ArrayList<AMapLocationListener>();

	private LocationManagerProxy() {
	}

	public static LocationManagerProxy getInstance(Context context) {
		return new LocationManagerProxy();
	}

	/** Reports the current position once to the listener. */
	public void requestLocationUpdates(String provider, long minTime, float minDistance, final AMapLocationListener listener) {
		mListeners.add(listener);
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				AMapLocation location = current();
				if (location != null && mListeners.contains(listener)) {
					listener.onLocationChanged(location);
				}
			}
		});
	}

	public void removeUpdates(AMapLocationListener listener) {
		mListeners.remove(listener);
	}

	public void destory() {
		mListeners.clear();
	}

	private static AMapLocation current() {
		String value = System.getProperty(LOCATION_PROPERTY);
		if (value == null) {
			return null;
		}
		String[] parts = value.split(",");
		try {
			AMapLocation location = new AMapLocation(LocationProviderProxy.AMapNetwork);
			location.setLatitude(Double.parseDouble(parts[0].trim()));
			location.setLongitude(Double.parseDouble(parts[1].trim()));
			location.setTime(System.currentTimeMillis());
			location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
			return location;
		} catch (RuntimeException e) {
			return null;
		}
	}
}
