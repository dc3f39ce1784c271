/*
 * Shows a set of traced points on a Baidu map as numbered pins, each with a circle, and animates
 * the circle of the point the user selects. updateMapMarkers parses the server's parallel lists
 * into at most 25 points and starts a ConvertTask. Only when its onConverted runs does showPoints
 * rebuild items, radii and the marker layer and fit the camera, so until then taps and
 * startCircleAnimate act on the previous points, if any. A marker tap reaches onMapTap, which runs
 * a Handler-driven animation that removeAllCallbacks stops. items and radii are parallel lists
 * indexed by point.
 */
package com.bellalix.alrolia;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;

import com.alrolia.api.ActivityAreaApi;
import com.baidu.mapapi.GeoPoint;
import com.baidu.mapapi.MapActivity;
import com.baidu.mapapi.MapController;
import com.baidu.mapapi.MapView;
import com.baidu.mapapi.Overlay;
import com.bellalix.alrolia.view.BaiduConvertTask;
import com.bellalix.alrolia.view.BaiduMapMarkerLayer;
import com.bellalix.alrolia.view.BaiduMapOverlayItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Baidu map page of ActiveArea: the traced points, converted to Baidu coordinates, as numbered
 * markers, the selected one with its radius circle.
 */
public class BaiduActiveMapActivity extends MapActivity implements IActiveMapActivity {
	private final static String TAG = "BaiduActiveMapActivity";

	// point i is drawn with pin i + 1
	private static final int[] PINS = {
		R.drawable.pin_001, R.drawable.pin_002, R.drawable.pin_003, R.drawable.pin_004, R.drawable.pin_005,
		R.drawable.pin_006, R.drawable.pin_007, R.drawable.pin_008, R.drawable.pin_009, R.drawable.pin_010,
		R.drawable.pin_011, R.drawable.pin_012, R.drawable.pin_013, R.drawable.pin_014, R.drawable.pin_015,
		R.drawable.pin_016, R.drawable.pin_017, R.drawable.pin_018, R.drawable.pin_019, R.drawable.pin_020,
		R.drawable.pin_021, R.drawable.pin_022, R.drawable.pin_023, R.drawable.pin_024, R.drawable.pin_025};
	// the selected circle grows from 0 to its radius in ANIMATE_STEPS steps
	private static final int ANIMATE_STEPS = 10;
	/**
	 * The first step is posted at once and nine more follow 50 ms apart, so a circle reaches its
	 * full radius in about 450 ms.
	 */
	private static final long ANIMATE_STEP_MS = 50;

	private MapView mapView;
	private MapController mapController;
	private List<Overlay> mapOverlays;
	// marker layer
	private BaiduMapMarkerLayer markerlayer;
	// the points shown and their radii in meters (the animation changes an item's radius)
	private final ArrayList<BaiduMapOverlayItem> items = new ArrayList<BaiduMapOverlayItem>();
	/**
	 * Full radius per point, kept apart from the item's own radius so that an interrupted
	 * animation can restore it.
	 */
	private final ArrayList<Float> radii = new ArrayList<Float>();
	private int selected = 0;

	private final Handler handler = new Handler();
	/**
	 * Index of the circle being animated, or -1 when none; removeAllCallbacks uses it to know
	 * which radius to restore.
	 */
	private int animateIndex = -1;
	private int animateStep = 0;
	private final Runnable circleAnimator = new Runnable() {
		@Override
		public void run() {
			animateStep++;
			// Step k shows radius × k / 10 in floating point, so a 300 m circle is 30 m at step 1,
			// 90 m at step 3 and 300 m at step 10.
			items.get(animateIndex).setRadius(radii.get(animateIndex) * animateStep / ANIMATE_STEPS);
			mapView.invalidate();
			if (animateStep < ANIMATE_STEPS) {
				handler.postDelayed(this, ANIMATE_STEP_MS);
			}
		}
	};

	@Override
	protected void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		setContentView(R.layout.baidu_map_view_active);
		// get map view
		mapView = (MapView) findViewById(R.id.mapview);
		mapOverlays = mapView.getOverlays();
		mapView.setBuiltInZoomControls(true);
		mapController = mapView.getController();

		// get marker meta layer; the layer reports marker taps to onMapTap
		Drawable drawable = this.getResources().getDrawable(R.drawable.pin_001);
		markerlayer = new BaiduMapMarkerLayer(drawable, this);
	}

	@Override
	public void onDestroy() {
		removeAllCallbacks();
		super.onDestroy();
	}

	/**
	 * Reads element index as a double; a value that is not a number is logged and becomes 0, so
	 * its point lands on latitude or longitude 0.
	 */
	private static double parseDouble(ArrayList<?> list, int index) {
		try {
			return Double.parseDouble(list.get(index).toString());
		}
		catch (NumberFormatException e) {
			Log.d(TAG, "not a number: [" + list.get(index) + "]");
			return 0;
		}
	}

	/**
	 * Shows the points of HttpRequest.ProcessResponseForActive's map (at most one per pin).
	 */
	@Override
	public void updateMapMarkers(HashMap<String, Object> jsonObjects) {
		// The count may arrive as any object; concatenating it with "" lets its string form be
		// parsed, and a non-integer throws NumberFormatException.
		int count = Integer.parseInt("" + jsonObjects.get(ActivityAreaApi.KEY_COUNT));
		ArrayList<?> radiusList = (ArrayList<?>) jsonObjects.get(ActivityAreaApi.KEY_RADIUS);
		ArrayList<?> timeList = (ArrayList<?>) jsonObjects.get(ActivityAreaApi.KEY_TIME);
		ArrayList<?> locationList = (ArrayList<?>) jsonObjects.get(ActivityAreaApi.KEY_LOCATION);
		ArrayList<?> latitudeList = (ArrayList<?>) jsonObjects.get(ActivityAreaApi.KEY_LATITUDE);
		ArrayList<?> longitudeList = (ArrayList<?>) jsonObjects.get(ActivityAreaApi.KEY_LONGITUDE);

		// Only as many points as there are pins are shown: a count of 30 gives 25 points. Every
		// list must hold at least n entries.
		int n = Math.min(count, PINS.length);
		GeoPoint[] points = new GeoPoint[n];
		float[] radius = new float[n];
		String[] times = new String[n];
		String[] locations = new String[n];
		for (int i = 0; i < n; i++) {
			// Degrees are scaled to microdegrees and truncated before conversion, so 121.5654
			// becomes 121565400.
			points[i] = new GeoPoint((int) (parseDouble(latitudeList, i) * 1E6), (int) (parseDouble(longitudeList, i) * 1E6));
			radius[i] = (float) parseDouble(radiusList, i);
			times[i] = MyApplication.fixTimeFormat(timeList.get(i).toString(), " ");
			locations[i] = locationList.get(i).toString();
		}
		// the points are placed once the map service has converted them to Baidu coordinates
		new ConvertTask(radius, times, locations).execute(points);
	}

	/**
	 * Converts the points through BaiduAPIConverter off the UI thread, then shows them.
	 */
	private class ConvertTask extends BaiduConvertTask {
		/**
		 * Kept in the same order as the points, since only the points go through conversion.
		 * showPoints pairs points[i] with radius[i], times[i] and locations[i], so the converted
		 * array must keep that order and be no longer than these arrays.
		 */
		private final float[] radius;
		private final String[] times;
		private final String[] locations;

		ConvertTask(float[] radius, String[] times, String[] locations) {
			super(BaiduActiveMapActivity.this);
			this.radius = radius;
			this.times = times;
			this.locations = locations;
		}

		@Override
		protected void onConverted(GeoPoint[] points) {
			// showPoints replaces everything already shown, so when several tasks overlap, the one
			// that finishes last decides what the map shows.
			showPoints(points, radius, times, locations);
		}
	}

	private void showPoints(GeoPoint[] points, float[] radius, String[] times, String[] locations) {
		// The animation is stopped before items and radii are cleared because removeAllCallbacks
		// restores the radius through them.
		removeAllCallbacks();
		markerlayer.removeAll();
		mapOverlays.clear();
		items.clear();
		radii.clear();
		selected = 0;

		int minLat = Integer.MAX_VALUE, maxLat = Integer.MIN_VALUE;
		int minLon = Integer.MAX_VALUE, maxLon = Integer.MIN_VALUE;
		for (int i = 0; i < points.length; i++) {
			BaiduMapOverlayItem item = new BaiduMapOverlayItem(points[i], times[i], locations[i], radius[i]);
			Drawable pin = this.getResources().getDrawable(PINS[i]);
			pin.setBounds(
				-pin.getIntrinsicWidth() / 2,
				-pin.getIntrinsicHeight(),
				pin.getIntrinsicWidth() / 2, 0);
			item.setMarker(pin);
			items.add(item);
			radii.add(radius[i]);
			markerlayer.addOverlayItem(item);

			minLat = Math.min(minLat, points[i].getLatitudeE6());
			maxLat = Math.max(maxLat, points[i].getLatitudeE6());
			minLon = Math.min(minLon, points[i].getLongitudeE6());
			maxLon = Math.max(maxLon, points[i].getLongitudeE6());
		}

		if (points.length > 0) {
			// centre on the points; with several, zoom so that all fit (with room for the pins)
			mapController.setZoom(16);
			mapController.animateTo(new GeoPoint((minLat + maxLat) / 2, (minLon + maxLon) / 2));
			if (points.length > 1) {
				// The span is 1.5 times the bounding box, so points spread over 10000 microdegrees
				// of longitude give a span of 15000.
				mapController.zoomToSpan((maxLat - minLat) * 3 / 2, (maxLon - minLon) * 3 / 2);
			}
		}

		// apply marker layer
		mapOverlays.add(markerlayer);
		mapView.invalidate();
	}

	/**
	 * Puts every point's marker back on the map, the selected point keeping its circle.
	 */
	@Override
	public void addAllOverlayItem() {
		// Stops any animation so its circle is whole again, then re-adds the items in list order
		// so marker indices still match items and radii.
		removeAllCallbacks();
		markerlayer.removeAll();
		for (BaiduMapOverlayItem item : items) {
			markerlayer.addOverlayItem(item);
		}
		markerlayer.setCurrentSelected(selected);
		mapOverlays.clear();
		mapOverlays.add(markerlayer);
		mapView.invalidate();
	}

	/**
	 * Selects the point at index, centres the map on it and grows its circle from 0 to its radius.
	 */
	@Override
	public void startCircleAnimate(int index) {
		// no such point (yet)
		if (index >= items.size()) return;
		// Ends a previous animation first, so its circle regains its full radius before
		// animateIndex moves to the new point.
		removeAllCallbacks();
		selected = index;
		markerlayer.setCurrentSelected(index);
		mapController.animateTo(items.get(index).getPoint());
		animateIndex = index;
		animateStep = 0;
		items.get(index).setRadius(0);
		handler.post(circleAnimator);
	}

	/**
	 * Stops the circle animation; an interrupted circle gets its full radius back.
	 */
	@Override
	public void removeAllCallbacks() {
		handler.removeCallbacks(circleAnimator);
		if (animateIndex >= 0) {
			// After a finished animation this reapplies the same full radius; either way
			// animateIndex goes back to -1.
			items.get(animateIndex).setRadius(radii.get(animateIndex));
			animateIndex = -1;
		}
	}

	/**
	 * Called by the marker layer when a marker is tapped.
	 */
	public void onMapTap(int index) {
		startCircleAnimate(index);
	}

	@Override
	protected boolean isRouteDisplayed() {
		return false;
	}
}
