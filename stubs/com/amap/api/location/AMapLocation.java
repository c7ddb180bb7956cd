// Stand-in for the AMap location SDK's AMapLocation (com.amap.api.location): a fix, with the city
// named by the third part of the system property qkpin.location ("lat,lng,city").
package com.amap.api.location;

import android.location.Location;

public class AMapLocation extends Location {
	public AMapLocation(String provider) {
		super(provider);
	}

	public String getCity() {
		String[] parts = System.getProperty(LocationManagerProxy.LOCATION_PROPERTY, "").split(",");
		return parts.length > 2 ? parts[2].trim() : "";
	}
}
