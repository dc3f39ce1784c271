/*
 * Adds a circle radius in meters to a Baidu map marker item; BaiduMapMarkerLayer reads it through
 * getRadius and draws no circle while it stays at the default 0.
 */
package com.bellalix.alrolia.view;

import com.baidu.mapapi.GeoPoint;
import com.baidu.mapapi.OverlayItem;

public class BaiduMapOverlayItem extends OverlayItem {
    private float mRadius = 0.0f;

    public BaiduMapOverlayItem(GeoPoint point, String title, String snippet) {
        super(point, title, snippet);
    }

    public BaiduMapOverlayItem(GeoPoint point, String title, String snippet, float radius) {
        super(point, title, snippet);
        mRadius = radius;
    }

    public void setRadius(float radius) {
        this.mRadius = radius;
    }

    public float getRadius() {
        return this.mRadius;
    }
}
