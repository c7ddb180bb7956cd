// Stand-in for the AMap map SDK's Projection (com.amap.api.maps): screen pixels and positions on the Web Mercator
// plane at the camera's zoom (256 px tiles), the camera's target at the map view's centre.
package com.amap.api.maps;

import android.graphics.Point;

import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;

public class Projection {
	private final CameraPosition mCamera;
	private final int mWidth, mHeight;

	Projection(CameraPosition camera, int width, int height) {
		mCamera = camera;
		mWidth = width;
		mHeight = height;
	}

	public Point toScreenLocation(LatLng position) {
		double[] c = plane(mCamera.target), p = plane(position);
		return new Point((int) Math.round(mWidth / 2.0 + p[0] - c[0]), (int) Math.round(mHeight / 2.0 + p[1] - c[1]));
	}

	public LatLng fromScreenLocation(Point point) {
		double[] c = plane(mCamera.target);
		double size = size(), x = c[0] + point.x - mWidth / 2.0, y = c[1] + point.y - mHeight / 2.0;
		return new LatLng(Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * y / size)))), x / size * 360 - 180);
	}

	private double size() {
		return 256 * Math.pow(2, mCamera.zoom);
	}

	private double[] plane(LatLng p) {
		double size = size(), sin = Math.sin(Math.toRadians(p.latitude));
		return new double[] { (p.longitude + 180) / 360 * size, (0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI)) * size };
	}
}
