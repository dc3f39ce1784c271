/*
 * Shows the wearer's latest known position on a Baidu map, with a description text. initData sends
 * the SOS and realtime location requests through HttpRequest, and their replies arrive as
 * broadcasts at RequestReceiver. The receiver stores them by index as sosDataMap and
 * realtimeDataMap and, once both have arrived with a status, calls updateMapMarkers. That method
 * picks the map with the later server time, writes its text and hands its station and mark points
 * to a ConvertTask, which places the markers once the points are converted to Baidu coordinates.
 */
package com.bellalix.alrolia;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.alrolia.api.RealtimeLocationApi;
import com.alrolia.api.SosLocationApi;
import com.baidu.mapapi.GeoPoint;
import com.baidu.mapapi.MapActivity;
import com.baidu.mapapi.MapController;
import com.baidu.mapapi.MapView;
import com.baidu.mapapi.Overlay;
import com.bellalix.alrolia.data.Gooson;
import com.bellalix.alrolia.data.HttpRequest;
import com.bellalix.alrolia.data.TextSizeDefinition;
import com.bellalix.alrolia.view.BaiduConvertTask;
import com.bellalix.alrolia.view.BaiduMapMarkerLayer;
import com.bellalix.alrolia.view.BaiduMapOverlayItem;

import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

public class BaiduPositionMapActivity extends MapActivity implements IPositionMapActivity {
	private final static String TAG = "BaiduPositionMapActivity";
	
	private MapView mapView;
	private MapController mapController;
	private List<Overlay> mapOverlays;
	// marker layer
	private BaiduMapMarkerLayer markerlayer;
	private RequestReceiver receiver = new RequestReceiver();
	private TextView textView;

	private View.OnClickListener click_startGPS = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Intent intent = new Intent(BaiduPositionMapActivity.this, SmsStartGpsActivity.class);
			startActivity(intent);
		}
	};

	@Override
	protected void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		setContentView(R.layout.baidu_map_view_position);
		// get map view
		mapView = (MapView) findViewById(R.id.mapview);
		mapOverlays = mapView.getOverlays();
		mapView.setBuiltInZoomControls(true);
		textView = (TextView) this.findViewById(R.id.position_text);

		// get marker meta layer
		Drawable drawable = this.getResources().getDrawable(R.drawable.pin_002);
		markerlayer = new BaiduMapMarkerLayer(drawable);
		
		
		// Only broadcasts whose action is this class's full name reach the receiver.
		IntentFilter filter = new IntentFilter(this.getClass().getName());
		receiver = new RequestReceiver();
		MyApplication.registerAppReceiver(this, receiver, filter);
	}
	
	@Override
	public void onStart() {
		super.onStart();
		findViewById(R.id.btn_startGPS).setOnClickListener(click_startGPS);
		setTextSize();
	}
	
	private void setTextSize() {
		MyApplication.logAllSize("BaiduPositionMapActivity");
		MyApplication.setTextSize(textView, TextSizeDefinition.PositionDescription
				);
		
		MyApplication.setTextSize(findViewById(R.id.map_button_map), TextSizeDefinition.PositionButton);
		MyApplication.setTextSize(findViewById(R.id.map_button_satellite), TextSizeDefinition.PositionButton);
		MyApplication.setTextSize(findViewById(R.id.btn_startGPS), TextSizeDefinition.PositionButton);
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		if (receiver != null) {
			unregisterReceiver(receiver);
		}
	}

	
    /**
     * Filled by RequestReceiver from the replies at index 0 and 1, and null until that reply
     * arrives; TYPE_FINISH draws nothing while either is null.
     */
    HashMap<String,String> sosDataMap = null;
    HashMap<String,String> realtimeDataMap = null;
	
	@Override
	public void initData() {
		String account = Gooson.getCurrentUserAccount();
		String passwd = Gooson.getCurrentUserHashData();
		// Both URLs carry the same hash and timestamp from this one call.
		HashMap<String, String> result = HttpRequest.hashCodeForUrl(account, passwd);
		String hashdata = result.get("hash");
		String timeString = result.get("timestamp");
		String UUID = Gooson.getDeviceIMEI();

		String sosUrl = SosLocationApi.getUpdateUrl(account, hashdata, timeString, UUID);
		String realtimeUrl = RealtimeLocationApi.getUpdateUrl(account, hashdata, timeString, UUID);
		HttpRequest hr = new HttpRequest(this);
		// The argument order sets the index the receiver sees: the SOS reply is expected at 0 and
		// the realtime one at 1.
		hr.execute(sosUrl, realtimeUrl);	
	}
	
	/**
	 * Returns null for a missing map and "" for a missing key. After the caller's + "", these
	 * become "null" and "", and getCalendar returns null for both, because an empty string splits
	 * into one part, not six.
	 */
	private Object getKeyValue(HashMap<String,?> map, String key) {
		if (map==null) return null;
		Log.d(TAG, "map.get(" + key + ")=[" + map.get(key) + "]");
		return map.containsKey(key) ? map.get(key) : "";
	}
	
	/**
	 * Splits on runs of non-digits and needs exactly six numbers: year, month, day, hour, minute
	 * and second. A time written year-month-day hour:minute:second qualifies, while one with a
	 * leading non-digit yields an empty first part and seven parts, so null is returned.
	 */
	private Calendar getCalendar(String timeStr) {
		Calendar cal = null;
		Log.d(TAG, "in getCalendar(" + timeStr + ")");
		if (!timeStr.equals("null")) {
			String[] t = timeStr.split("[^0-9]+");
			
			if (t.length == 6) {
				cal = Calendar.getInstance();
				// Calendar months are zero-based
				cal.set(Integer.parseInt(t[0]), Integer.parseInt(t[1]) - 1, Integer.parseInt(t[2])
						, Integer.parseInt(t[3]), Integer.parseInt(t[4]), Integer.parseInt(t[5]));
			}
		}
		return cal;
	}

	// shows the newer of the SOS and realtime positions; returns false if neither has a server time
	private boolean updateMapMarkers() {
		String sosServerTime = getKeyValue(sosDataMap,"data_server_time") + "";
		String realtimeServerTime = getKeyValue(realtimeDataMap,"data_server_time") + "";
		HashMap<String,String> dataMap = null;
		int gpsPinResId = 0;
		
		Calendar sosCal = getCalendar(sosServerTime); 
		Calendar rtCal = getCalendar(realtimeServerTime);
		
		
		// Equal times are not "after", so the realtime map wins a tie.
		if (sosCal != null && rtCal != null) {
			if (sosCal.after(rtCal)) {
				dataMap = sosDataMap;
				// The mark marker is drawn with pin_001 for an SOS position and with pin_purple
				// for a realtime one.
				gpsPinResId = R.drawable.pin_001;
			}
			else {
				dataMap = realtimeDataMap;
				gpsPinResId = R.drawable.pin_purple;
			}
		}
		else if (sosCal == null && rtCal == null) {
			Log.d(TAG, "SOS & Realtime 兩個API都有問題, 沒有手表發送時間, 不顯示");
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(getString(R.string.alert));
			builder.setMessage("沒有定位資料\n可能配戴者尚未使用過定位救援功能。");
			builder.setNeutralButton(getString(R.string.text_confirm), null);
			builder.create().show();
			
			// Nothing on the map is cleared in this case, so any earlier markers stay.
			return false;
		}
		else if (sosCal != null) {
			dataMap = sosDataMap;
			gpsPinResId = R.drawable.pin_001;
		}
		else {
			dataMap = realtimeDataMap;
			gpsPinResId = R.drawable.pin_purple;
		
		}
		
		
		// The old markers and layer go now; new ones are added only later, in
		// ConvertTask.onConverted.
		markerlayer.removeAll();
		mapOverlays.clear();

		// set map center
		mapController = mapView.getController();

		// set zoom level
		mapController.setZoom(16);
		// Stays 0 when station_radius is absent or not a number; it feeds both the station circle
		// and the zoom span.
		float radius = 0;
		
		String name = "";
		String address = "";
		String event = "";
		String watch_time = "";
		String server_time = "";
		
		try {
			if (dataMap.containsKey("station_radius")) radius = Float.parseFloat(dataMap.get("station_radius"));
			Log.d(TAG, "radius = [" + radius + "]");
		}
		catch (NumberFormatException e) {
			e.printStackTrace();
			Log.d(TAG,"get error when parseFloat(dataMap.get(\"station_radius\")");
		}
		
		if (dataMap.containsKey("data_name")) name = dataMap.get("data_name");
		if (dataMap.containsKey("data_location")) address = dataMap.get("data_location");
		if (dataMap.containsKey("data_event")) event = dataMap.get("data_event");
		if (dataMap.containsKey("data_watch_time")) watch_time = dataMap.get("data_watch_time");
		if (dataMap.containsKey("data_server_time")) server_time = dataMap.get("data_server_time");
		
		watch_time = MyApplication.fixTimeFormat(watch_time, " ");
		server_time = MyApplication.fixTimeFormat(server_time, " ");
		Log.d(TAG, "textSize=[" + textView.getTextSize() + "]");
		Log.d(TAG,"setText(" + name + getString(R.string.at) + address + "\n" + event + "\n" + getString(R.string.watch_time) + ": " + watch_time + "\n" + getString(R.string.server_time) + ": " + server_time + ")");
		
		// Four lines: name at address, the event, the watch time and the server time, with both
		// times passed through fixTimeFormat.
		textView.setText(name + getString(R.string.at) + address + "\n" + event + "\n" + getString(R.string.watch_time) + ": " + watch_time + "\n" + getString(R.string.server_time) + ": " + server_time);


		GeoPoint point1 = null;
		GeoPoint point2 = null;
		// Only the latitude key is checked; both values go through Float.parseFloat before the
		// point is made.
		if (dataMap.containsKey("station_latitude")) {
			int geolat1 = 0;
			int geolon1 = 0;
			try {
				geolat1 = (int)(Float.parseFloat(dataMap.get("station_latitude")) * 1E6);
				geolon1 = (int)(Float.parseFloat(dataMap.get("station_longitude")) * 1E6);
				// an unreadable point stays null and places no marker
				point1 = new GeoPoint(geolat1, geolon1);
			}
			catch (NumberFormatException e) {}
		}
		if (dataMap.containsKey("mark_latitude")) {
			int geolat2 = 0;
			int geolon2 = 0;
			try {
				geolat2 = (int)(Float.parseFloat(dataMap.get("mark_latitude")) * 1E6);
				geolon2 = (int)(Float.parseFloat(dataMap.get("mark_longitude")) * 1E6);
				// an unreadable point stays null and places no marker
				point2 = new GeoPoint(geolat2, geolon2);
			}
			catch (NumberFormatException e) {}
		}

		// the points are placed once the map service has converted them to Baidu coordinates
		new ConvertTask(name, event, radius, gpsPinResId).execute(point1, point2);

		// True means a conversion was started, not that the markers are already on the map.
		return true;
	}

	/**
	 * Converts the station point and the mark point (either may be null) through
	 * BaiduAPIConverter off the UI thread, then places their markers.
	 */
	private class ConvertTask extends BaiduConvertTask {
		private final String name;
		private final String event;
		private final float radius;
		private final int gpsPinResId;

		ConvertTask(String name, String event, float radius, int gpsPinResId) {
			super(BaiduPositionMapActivity.this);
			this.name = name;
			this.event = event;
			this.radius = radius;
			this.gpsPinResId = gpsPinResId;
		}

		@Override
		protected void onConverted(GeoPoint[] points) {
			// draw station map marker
			if (points[0] != null) {
				// The station marker gets no drawable of its own here, unlike the mark, and it is
				// the one that carries the radius circle.
				GeoPoint point1 = points[0];
				// animate to position
				mapController.animateTo(point1);
				// add a map meta item
				BaiduMapOverlayItem overlayitem1 = new BaiduMapOverlayItem(point1, name, event, radius);
				// radius / 10 is passed as kilometres: a radius of 500 gives 50, then 50 / 6371 ≈
				// 0.007848 and a span of 7848 on both axes.
				int spanValue = calculateSpan(radius / 10);
				mapController.zoomToSpan(spanValue,spanValue);

				markerlayer.addOverlayItem(overlayitem1);
			}

			// draw SOS map marker
			if (points[1] != null) {
				// When both points are present, this second animateTo runs last, so the map ends
				// centred on the mark point.
				GeoPoint point2 = points[1];
				// animate to position
				mapController.animateTo(point2);

				// add a map meta item
				BaiduMapOverlayItem overlayitem2 = new BaiduMapOverlayItem(point2, name, event);

				Drawable pin = getResources().getDrawable(gpsPinResId);
				pin.setBounds(
					-pin.getIntrinsicWidth() / 2, 
					-pin.getIntrinsicHeight(), 
					pin.getIntrinsicWidth() / 2, 0);
				overlayitem2.setMarker(pin);
				markerlayer.addOverlayItem(overlayitem2);
			}

			// apply marker layer
			mapOverlays.add(markerlayer);
			// The layer has just been added even when both points were null, in which case it
			// stays empty.
			mapView.invalidate();
		}
	}

	/**
	 * Treats KM as an arc length on a sphere of radius 6371, so the angle is in radians; it is
	 * then scaled by 1E6 and rounded.
	 */
	private int calculateSpan(double KM) {

		double R = 6371.0;

		// Compute the angle.
		double angle = (KM / R);
		// Compute span(one side)
		int span = (int) Math.round(angle * 1E6);
		return span;
	}

	@Override
	protected boolean isRouteDisplayed() {
		return false;
	}

	public void ButtonOnClick(View v) {
		// Each button switches the view and is disabled while its own mode is active, so only the
		// other one can be pressed.
		switch(v.getId()) {
		case R.id.map_button_map:
			mapView.setSatellite(false);
			findViewById(R.id.map_button_map).setEnabled(false);
			findViewById(R.id.map_button_satellite).setEnabled(true);
			break;
		case R.id.map_button_satellite:
			mapView.setSatellite(true);
			findViewById(R.id.map_button_map).setEnabled(true);
			findViewById(R.id.map_button_satellite).setEnabled(false);
			break;
		}
	}

	private class RequestReceiver extends BroadcastReceiver {

		
		@Override
		public void onReceive(Context context, Intent intent) {
			Log.e(TAG, "onReceive: " + intent.toString());
			// The result string also signals errors: a value equal to one of the two error
			// messages is shown in a dialog instead of being parsed.
			String result = intent.getExtras().getString("result");
			if (result.equals(getString(R.string.network_connect_error)) || result.equals(getString(R.string.io_exception))) {
				AlertDialog.Builder dialog = new AlertDialog.Builder(BaiduPositionMapActivity.this);
				dialog.setTitle(getString(R.string.alert));
				dialog.setMessage(result);
				dialog.setNegativeButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
					public void onClick(final DialogInterface dialog, final int whichButton) {
						dialog.cancel();
					}
				});
				dialog.show();
			} else {
				// A missing type extra gives -1 and falls to the default branch.
				switch (intent.getIntExtra("type", -1)) {
					case HttpRequest.TYPE_NORMAL: // normal response
						Log.d(TAG,"TYPE_NORMAL");
						// Index 0 is the SOS reply and 1 the realtime one, in the order initData
						// passed the URLs; any other index is ignored.
						switch (intent.getIntExtra("index", -1)) {
						
						case 0:
							sosDataMap = HttpRequest.ProcessResponseForPosition(result);
							Log.d(TAG,"sosData = [" + sosDataMap.toString() + "]");
							break;
						case 1:
							realtimeDataMap = HttpRequest.ProcessResponseForPosition(result);
							Log.d(TAG,"realtimeData = [" + realtimeDataMap.toString() + "]");
							break;
						}
						break;
					case HttpRequest.TYPE_FINISH: // all requests finished
						Log.d(TAG,"TYPE_FINISH");
						// Until both replies have been stored, nothing is drawn and the finish is
						// only logged.
						if (sosDataMap==null || realtimeDataMap == null){
							Log.d(TAG,"intent=[" + intent + "]");
							break;
						}
						else if (sosDataMap.get("status") == null || realtimeDataMap.get("status") == null){
							// A map without status stops the drawing; the dialog shows each map's
							// msg on its own line.
							AlertDialog.Builder dialog = new AlertDialog.Builder(BaiduPositionMapActivity.this);
							dialog.setTitle(getString(R.string.alert));
							dialog.setMessage(sosDataMap.get("msg") + "\n" + realtimeDataMap.get("msg"));
							dialog.setNegativeButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
								public void onClick(final DialogInterface dialog, final int whichButton) {
									dialog.cancel();
								}
							});
							dialog.show();
							break;
						}
						else updateMapMarkers();
						break;
					default:
						Log.d(TAG, "in BaiduPositionMapActivity - RequestReceiver onReceive() - undefined type");
						break;
				}
			}
		}
	}
}
