// Plain stand-in for com.google.android.maps (Google Maps add-on for Android); a map renderer is not rebuilt.
package com.google.android.maps;

import android.graphics.Point;

/**
 * Converts between map points and the pixels of a MapView.
 */
public interface Projection {

	/**
	 * Screen pixel of a point, written into out (a new Point when out is null) and returned.
	 */
	Point toPixels(GeoPoint in, Point out);

	/**
	 * Map point under a screen pixel.
	 */
	GeoPoint fromPixels(int x, int y);

	/**
	 * Pixels that a distance in meters covers at the equator at the current zoom level.
	 */
	float metersToEquatorPixels(float meters);
}
