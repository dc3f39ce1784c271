/*
 * Map marker that also carries a circle radius in meters; MapMarkerLayer draws the circle only
 * when the radius is above zero, the default of the three-argument constructor.
 */
package com.bellalix.alrolia.view;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.OverlayItem;

public class MapOverlayItem extends OverlayItem{

	private float mRadius = 0;
	
	public MapOverlayItem(GeoPoint point, String title, String snippet) {
		super(point, title, snippet);
	}
	
	public MapOverlayItem(GeoPoint point, String title, String snippet, float radius) {
		super(point, title, snippet);
		mRadius = radius;
	}
	
	public void setRadius(float radius) {
		mRadius = radius;
	}
	
	public float getRadius() {
		return mRadius;
	}
}
