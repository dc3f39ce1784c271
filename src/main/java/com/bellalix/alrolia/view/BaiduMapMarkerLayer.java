/*
 * Keeps a list of map markers for a Baidu map and draws them through the library's
 * ItemizedOverlay, which re-reads the items via size and createItem after each populate call.
 * Before the markers, draw paints a red circle around the selected item, sized from its getRadius
 * in meters. Taps set the selection and are forwarded to onMapTap when the context given at
 * construction is a BaiduActiveMapActivity.
 */
package com.bellalix.alrolia.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.util.Log;

import com.baidu.mapapi.GeoPoint;
import com.baidu.mapapi.ItemizedOverlay;
import com.baidu.mapapi.MapView;
import com.baidu.mapapi.Projection;
import com.bellalix.alrolia.BaiduActiveMapActivity;

import java.util.ArrayList;

public class BaiduMapMarkerLayer extends ItemizedOverlay<BaiduMapOverlayItem> {
    private static final String TAG = "MapMarkerLayer";
    private ArrayList<BaiduMapOverlayItem> mOverlays = new ArrayList<>();
    private int currentSelected = 0;
    private Context mContext = null;

    public BaiduMapMarkerLayer(Drawable marker) {
        // boundCenterBottom puts the bottom centre of the marker image on the geographic point.
        super(boundCenterBottom(marker));
        populate();
    }

    public BaiduMapMarkerLayer(Drawable marker, Context ctx) {
        super(boundCenterBottom(marker));
        this.mContext = ctx;
        populate();
    }

    public void addOverlayItem(BaiduMapOverlayItem overlay) {
        this.mOverlays.add(overlay);
        populate();
    }

    @Override
    protected BaiduMapOverlayItem createItem(int i) {
        return this.mOverlays.get(i);
    }

    @Override
    public int size() {
        return this.mOverlays.size();
    }

    @Override
    public void draw(Canvas canvas, MapView mapView, boolean shadow) {
        BaiduMapOverlayItem overlayItem;
        if (size() > 0) {
            // Only the selected item gets a circle, and none is drawn when its radius is 0 or
            // below.
            overlayItem = this.mOverlays.get(this.currentSelected);
            float mRadius = overlayItem.getRadius();
            if (mRadius > 0.0f) {
                Paint mPaint = new Paint();
                mPaint.setAntiAlias(true);
                mPaint.setColor(Color.RED);
                mPaint.setStyle(Paint.Style.STROKE);
                mPaint.setStrokeWidth(2.0f);
                Projection projection = mapView.getProjection();
                Point pt = new Point();
                GeoPoint gpt = overlayItem.getPoint();
                projection.toPixels(gpt, pt);		//地理座標->螢幕座標
                canvas.drawCircle(pt.x, pt.y, projection.metersToEquatorPixels(mRadius), mPaint);
                mPaint.setStyle(Paint.Style.FILL);
                // The fill reuses the red paint at alpha 30 of 255, so the outline drawn just
                // before stays opaque while the disc is faint.
                mPaint.setAlpha(30);
                canvas.drawCircle(pt.x, pt.y, projection.metersToEquatorPixels(mRadius), mPaint);
            }
        }
        super.draw(canvas, mapView, shadow);
    }

    @Override
    protected boolean onTap(int i) {
        // With the one-argument constructor mContext is null, so taps are ignored and the
        // selection stays unchanged.
        if (!(this.mContext instanceof BaiduActiveMapActivity)) {
            return false;
        }
        Log.e(TAG, "onTap: " + i);
        this.currentSelected = i;
        ((BaiduActiveMapActivity) this.mContext).onMapTap(i);
        return false;
    }

    @Override
    protected int getIndexToDraw(int position) {
        // Items are drawn in list order rather than in an order the base class picks.
        return position;
    }

    public void setCurrentSelected(int i) {
        this.currentSelected = i;
    }

    public void removeAll() {
        this.mOverlays.clear();
        this.currentSelected = 0;
        // A focus index of -1 means no item is focused, so the base class keeps no index into the
        // emptied list.
        setLastFocusedIndex(-1);
        populate();
    }
}
