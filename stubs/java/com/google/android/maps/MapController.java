// Plain stand-in for com.google.android.maps (Google Maps add-on for Android); a map renderer is not rebuilt.
package com.google.android.maps;

/**
 * Moves and zooms its MapView.
 */
public class MapController {
	private final MapView mMapView;

	MapController(MapView mapView) {
		mMapView = mapView;
	}

	/**
	 * Sets the zoom level (kept within the map's levels) and returns the level set.
	 */
	public int setZoom(int zoomLevel) {
		return mMapView.applyZoom(zoomLevel);
	}

	/**
	 * Centres the map on the point (at once: there is no animation here).
	 */
	public void animateTo(GeoPoint point) {
		mMapView.applyCenter(point);
	}

	/**
	 * Chooses the closest zoom level at which the given spans (microdegrees) fit the view around
	 * the current centre.
	 */
	public void zoomToSpan(int latSpanE6, int lonSpanE6) {
		mMapView.applySpan(latSpanE6, lonSpanE6);
	}
}
