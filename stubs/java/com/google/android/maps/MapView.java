// Plain stand-in for com.google.android.maps (Google Maps add-on for Android); a map renderer is not rebuilt.
package com.google.android.maps;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.ZoomControls;

import java.util.ArrayList;
import java.util.List;

/**
 * A map without tiles: a plain background (another colour for satellite mode) under the overlays,
 * with points placed by a Web-Mercator projection of 256 pixels per tile around the map centre.
 * A tap is handed to the overlays, the last one first.
 */
public class MapView extends ViewGroup {
	private static final int MIN_ZOOM = 1;
	private static final int MAX_ZOOM = 21;
	private static final double TILE_SIZE = 256;
	private static final double EQUATOR_METERS = 40075016.686;
	private static final int COLOR_MAP = Color.rgb(0xE8, 0xE4, 0xD8);
	private static final int COLOR_SATELLITE = Color.rgb(0x3B, 0x4A, 0x35);

	private final List<Overlay> mOverlays = new ArrayList<Overlay>();
	private final MapController mController = new MapController(this);
	private final Projection mProjection = new MercatorProjection();
	private final int mTouchSlop;
	private int mZoom = 12;
	private int mCenterLatE6 = 0;
	private int mCenterLonE6 = 0;
	private boolean mSatellite = false;
	private ZoomControls mZoomControls;
	// a span asked for before the view had a size, applied once it has one
	private int mPendingLatSpanE6 = -1;
	private int mPendingLonSpanE6 = -1;
	private float mDownX;
	private float mDownY;

	/**
	 * Any context is accepted here and no API key is read, whereas the add-on's MapView throws
	 * unless it is created inside a MapActivity.
	 */
	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setWillNotDraw(false);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public List<Overlay> getOverlays() {
		return mOverlays;
	}

	public MapController getController() {
		return mController;
	}

	public Projection getProjection() {
		return mProjection;
	}

	public void setSatellite(boolean on) {
		mSatellite = on;
		invalidate();
	}

	/**
	 * Shows or hides zoom in / zoom out buttons at the bottom of the map.
	 */
	public void setBuiltInZoomControls(boolean on) {
		// These buttons stay shown once added. The add-on's built-in zoom controls appear when the
		// map is touched and fade out again after a short while.
		if (on && mZoomControls == null) {
			mZoomControls = new ZoomControls(getContext());
			mZoomControls.setOnZoomInClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					applyZoom(mZoom + 1);
				}
			});
			mZoomControls.setOnZoomOutClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					applyZoom(mZoom - 1);
				}
			});
			addView(mZoomControls);
		} else if (!on && mZoomControls != null) {
			removeView(mZoomControls);
			mZoomControls = null;
		}
	}

	int applyZoom(int zoomLevel) {
		mZoom = Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, zoomLevel));
		if (mZoomControls != null) {
			mZoomControls.setIsZoomInEnabled(mZoom < MAX_ZOOM);
			mZoomControls.setIsZoomOutEnabled(mZoom > MIN_ZOOM);
		}
		invalidate();
		return mZoom;
	}

	void applyCenter(GeoPoint point) {
		mCenterLatE6 = point.getLatitudeE6();
		mCenterLonE6 = point.getLongitudeE6();
		invalidate();
	}

	void applySpan(int latSpanE6, int lonSpanE6) {
		if (getWidth() == 0 || getHeight() == 0) {
			mPendingLatSpanE6 = latSpanE6;
			mPendingLonSpanE6 = lonSpanE6;
			return;
		}
		mPendingLatSpanE6 = -1;
		mPendingLonSpanE6 = -1;
		double centerLat = mCenterLatE6 / 1E6;
		double latSpan = Math.abs(latSpanE6) / 1E6;
		double lonSpan = Math.abs(lonSpanE6) / 1E6;
		int zoom = MAX_ZOOM;
		for (; zoom > MIN_ZOOM; zoom--) {
			double world = worldSize(zoom);
			double w = lonSpan / 360 * world;
			double h = Math.abs(latToY(centerLat - latSpan / 2, world) - latToY(centerLat + latSpan / 2, world));
			if (w <= getWidth() && h <= getHeight()) {
				break;
			}
		}
		applyZoom(zoom);
	}

	private static double worldSize(int zoom) {
		return TILE_SIZE * (1 << zoom);
	}

	private static double lonToX(double lon, double world) {
		return (lon + 180) / 360 * world;
	}

	private static double latToY(double lat, double world) {
		double sin = Math.sin(Math.toRadians(lat));
		sin = Math.max(-0.9999, Math.min(0.9999, sin));
		return (0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI)) * world;
	}

	private static double xToLon(double x, double world) {
		return x / world * 360 - 180;
	}

	private static double yToLat(double y, double world) {
		return Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * y / world))));
	}

	private class MercatorProjection implements Projection {
		@Override
		public Point toPixels(GeoPoint in, Point out) {
			if (out == null) {
				out = new Point();
			}
			double world = worldSize(mZoom);
			double x = lonToX(in.getLongitudeE6() / 1E6, world) - lonToX(mCenterLonE6 / 1E6, world);
			double y = latToY(in.getLatitudeE6() / 1E6, world) - latToY(mCenterLatE6 / 1E6, world);
			out.set((int) Math.round(getWidth() / 2.0 + x), (int) Math.round(getHeight() / 2.0 + y));
			return out;
		}

		@Override
		public GeoPoint fromPixels(int x, int y) {
			double world = worldSize(mZoom);
			double wx = lonToX(mCenterLonE6 / 1E6, world) + x - getWidth() / 2.0;
			double wy = latToY(mCenterLatE6 / 1E6, world) + y - getHeight() / 2.0;
			return new GeoPoint((int) Math.round(yToLat(wy, world) * 1E6), (int) Math.round(xToLon(wx, world) * 1E6));
		}

		@Override
		public float metersToEquatorPixels(float meters) {
			return (float) (meters * worldSize(mZoom) / EQUATOR_METERS);
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
				getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec));
		measureChildren(MeasureSpec.makeMeasureSpec(getMeasuredWidth(), MeasureSpec.AT_MOST),
				MeasureSpec.makeMeasureSpec(getMeasuredHeight(), MeasureSpec.AT_MOST));
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		if (mZoomControls != null) {
			int w = mZoomControls.getMeasuredWidth();
			int h = mZoomControls.getMeasuredHeight();
			int left = (r - l - w) / 2;
			mZoomControls.layout(left, b - t - h, left + w, b - t);
		}
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		if (mPendingLatSpanE6 >= 0 && w > 0 && h > 0) {
			applySpan(mPendingLatSpanE6, mPendingLonSpanE6);
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		canvas.drawColor(mSatellite ? COLOR_SATELLITE : COLOR_MAP);
		// Each overlay is drawn only once per frame here, with shadow false. The add-on calls draw
		// twice per frame, first with shadow true and then with shadow false.
		for (Overlay overlay : new ArrayList<Overlay>(mOverlays)) {
			overlay.draw(canvas, this, false);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// A drag does not move the map here, and only a tap is acted on; the add-on's MapView pans
		// the map with the finger when it is clickable.
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mDownX = event.getX();
			mDownY = event.getY();
			return true;
		case MotionEvent.ACTION_UP:
			if (Math.abs(event.getX() - mDownX) <= mTouchSlop && Math.abs(event.getY() - mDownY) <= mTouchSlop) {
				GeoPoint p = mProjection.fromPixels((int) event.getX(), (int) event.getY());
				List<Overlay> overlays = new ArrayList<Overlay>(mOverlays);
				for (int i = overlays.size() - 1; i >= 0; i--) {
					if (overlays.get(i).onTap(p, this)) {
						break;
					}
				}
				invalidate();
			}
			return true;
		default:
			return true;
		}
	}
}
