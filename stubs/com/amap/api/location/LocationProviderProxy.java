// Stand-in for the AMap location SDK's LocationProviderProxy (com.amap.api.location): provider names.
package com.amap.api.location;

public class LocationProviderProxy {
	public static final String AMapNetwork = "lbs";
}
