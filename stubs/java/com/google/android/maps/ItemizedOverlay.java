// Plain stand-in for com.google.android.maps (Google Maps add-on for Android); a map renderer is not rebuilt.
package com.google.android.maps;

import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

import java.util.ArrayList;

/**
 * An overlay of items, each drawn as a marker at its point. Subclasses hand their items over
 * through size() and createItem(int), read only when they call populate().
 */
public abstract class ItemizedOverlay<Item extends OverlayItem> extends Overlay {
	private final Drawable mDefaultMarker;
	private final ArrayList<Item> mItems = new ArrayList<Item>();
	private int mLastFocusedIndex = -1;

	public ItemizedOverlay(Drawable defaultMarker) {
		mDefaultMarker = defaultMarker;
	}

	/**
	 * Bounds the drawable so that its bottom centre lies on the point.
	 */
	protected static Drawable boundCenterBottom(Drawable balloon) {
		int w = balloon.getIntrinsicWidth();
		int h = balloon.getIntrinsicHeight();
		balloon.setBounds(-w / 2, -h, w - w / 2, 0);
		return balloon;
	}

	protected abstract Item createItem(int i);

	public abstract int size();

	/**
	 * Reads the items again from size() and createItem(int).
	 */
	protected final void populate() {
		mItems.clear();
		int n = size();
		for (int i = 0; i < n; i++) {
			mItems.add(createItem(i));
		}
		if (mLastFocusedIndex >= n) {
			mLastFocusedIndex = -1;
		}
	}

	/**
	 * Index of the item drawn at the given place in the drawing order (later ones are drawn over
	 * earlier ones). This one keeps the items' own order.
	 */
	protected int getIndexToDraw(int drawingOrder) {
		// The add-on's default orders the items by latitude, so that more southern markers are
		// drawn over more northern ones.
		return drawingOrder;
	}

	protected void setLastFocusedIndex(int lastFocusedIndex) {
		mLastFocusedIndex = lastFocusedIndex;
	}

	/**
	 * Called when a tap lands on the marker of the item at index; returns true when handled.
	 */
	protected boolean onTap(int index) {
		return false;
	}

	private Drawable markerOf(Item item) {
		Drawable marker = item.getMarker(0);
		return marker != null ? marker : mDefaultMarker;
	}

	@Override
	public void draw(Canvas canvas, MapView mapView, boolean shadow) {
		// The shadow pass draws nothing here, whereas the add-on's ItemizedOverlay draws a skewed
		// shadow of each marker in that pass.
		if (shadow) {
			return;
		}
		Projection projection = mapView.getProjection();
		Point pt = new Point();
		for (int i = 0; i < mItems.size(); i++) {
			Item item = mItems.get(getIndexToDraw(i));
			Drawable marker = markerOf(item);
			if (marker == null) {
				continue;
			}
			projection.toPixels(item.getPoint(), pt);
			canvas.save();
			canvas.translate(pt.x, pt.y);
			marker.draw(canvas);
			canvas.restore();
		}
	}

	/**
	 * Hit-tests the markers, topmost first; a hit focuses that item and is passed to onTap(int).
	 */
	@Override
	public boolean onTap(GeoPoint p, MapView mapView) {
		Projection projection = mapView.getProjection();
		Point tap = projection.toPixels(p, null);
		Point pt = new Point();
		for (int i = mItems.size() - 1; i >= 0; i--) {
			int index = getIndexToDraw(i);
			Item item = mItems.get(index);
			Drawable marker = markerOf(item);
			if (marker == null) {
				continue;
			}
			projection.toPixels(item.getPoint(), pt);
			Rect bounds = marker.getBounds();
			if (bounds.contains(tap.x - pt.x, tap.y - pt.y)) {
				mLastFocusedIndex = index;
				return onTap(index);
			}
		}
		return false;
	}
}
