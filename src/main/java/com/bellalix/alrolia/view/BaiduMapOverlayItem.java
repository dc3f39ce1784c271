package com.bellalix.alrolia.view;

import com.baidu.mapapi.GeoPoint;
import com.baidu.mapapi.OverlayItem;

public class BaiduMapOverlayItem extends OverlayItem {
    /**
     * Radius in meters around the point. Zero or less means the marker layer draws no circle.
     */
    private float mRadius = 0.0f;

    public BaiduMapOverlayItem(GeoPoint gpt, String s1, String s2) {
        super(gpt, s1, s2);
    }

    public BaiduMapOverlayItem(GeoPoint gpt, String s1, String s2, float tinyRadius) {
        super(gpt, s1, s2);
        mRadius = tinyRadius;
    }

    public void setRadius(float tinyRadius) {
        this.mRadius = tinyRadius;
    }

    public float getRadius() {
        return this.mRadius;
    }
}
