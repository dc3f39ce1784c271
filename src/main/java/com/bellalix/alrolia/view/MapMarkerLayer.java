/*
 * Keeps a list of MapOverlayItem markers for a map view and draws a radius circle around the
 * selected one. Each change to the list is followed by populate() so the base overlay re-reads
 * items through size() and createItem(). draw paints the circle beneath the markers, and onTap
 * updates the selection and forwards the index to an ActiveMapActivity host.
 */
package com.bellalix.alrolia.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.util.Log;

import com.bellalix.alrolia.ActiveMapActivity;
import com.google.android.maps.GeoPoint;
import com.google.android.maps.ItemizedOverlay;
import com.google.android.maps.MapView;
import com.google.android.maps.Projection;

import java.util.ArrayList;

public class MapMarkerLayer extends ItemizedOverlay<MapOverlayItem> {

	private static final String TAG = "MapMarkerLayer";
	private ArrayList<MapOverlayItem> mOverlays = new ArrayList<MapOverlayItem>();
	private int currentSelected = 0;
	private Context mContext = null;

	public MapMarkerLayer(Drawable marker) {
		super(boundCenterBottom(marker));
		populate();
	}
	
	public MapMarkerLayer(Drawable marker, Context context) {
		super(boundCenterBottom(marker));
		mContext = context;
		populate();
	}

	public void addOverlayItem(MapOverlayItem overlay) {
		mOverlays.add(overlay);
		populate();
	}

	@Override
	protected MapOverlayItem createItem(int i) {
		return mOverlays.get(i);
	}

	@Override
	public int size() {
		return mOverlays.size();
	}
	@Override
    public void draw(Canvas canvas, MapView mapView,boolean shadow){
		if (size() > 0) {
			// currentSelected must index an existing item; setCurrentSelected stores any value, so
			// callers keep it below size().
			MapOverlayItem overlayItem = mOverlays.get(currentSelected);
			float radius = overlayItem.getRadius();
			if (radius > 0) {
				Paint mPaint = new Paint();
				mPaint.setAntiAlias(true);
				mPaint.setColor(Color.RED);
				mPaint.setStyle(Paint.Style.STROKE);
				mPaint.setStrokeWidth(2);
				Projection projection = mapView.getProjection();
				Point pt = new Point();
				GeoPoint gpt = overlayItem.getPoint();
				projection.toPixels(gpt, pt);
				// The radius is converted from meters to pixels at equator scale. A red outline is
				// drawn first, then the same circle filled at alpha 30.
				canvas.drawCircle(pt.x, pt.y, projection.metersToEquatorPixels(radius), mPaint);
				mPaint.setStyle(Paint.Style.FILL);
				mPaint.setAlpha(30);
				canvas.drawCircle(pt.x, pt.y, projection.metersToEquatorPixels(radius), mPaint);
			}
		}
        super.draw(canvas, mapView, shadow);
    }

	@Override
	protected boolean onTap(int index) {
		if (mContext instanceof ActiveMapActivity) {
			Log.e(TAG, "onTap: " + index);
			this.currentSelected = index;
			ActiveMapActivity activity = (ActiveMapActivity) mContext;
			
			activity.onMapTap(index);
		}
		// Returning false reports the tap as not handled.
		return false;
	}

	@Override
	protected int getIndexToDraw(int drawingOrder) {
		
		// Items are drawn in list order, so later items paint over earlier ones.
		return drawingOrder;
	}
	
	public void setCurrentSelected(int index) {
		this.currentSelected = index;
	}
	
	public void removeAll() {
		mOverlays.clear();
		this.currentSelected = 0;
		// Clears focus before populate so the base overlay keeps no focus on a removed item.
		setLastFocusedIndex(-1);
		populate();
	}
}
