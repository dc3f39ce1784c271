/*
 * Checks PositionRescue's hosted map, for both Google and Baidu map types, against the test
 * server. It checks which position (SOS or realtime) is chosen, the text shown for it, and the
 * markers read from the map view's first overlay. Each test stores a user, sets Gooson's map type,
 * builds the activity and waits until markers or text appear. serve restarts the server with
 * hand-written accounts for edge cases. The last tests follow the start-GPS button into
 * SmsStartGpsActivity and check which SMS or alert results, using the server's request log to
 * confirm what was asked.
 */
package com.bellalix.alrolia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.telephony.SmsManager;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.bellalix.alrolia.data.BaiduAPIConverter;
import com.bellalix.alrolia.data.Gooson;
import com.bellalix.alrolia.view.BaiduMapOverlayItem;
import com.bellalix.alrolia.view.MapOverlayItem;
import com.bellalix.alrolia.view.PositionMapFragment;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class PositionTest {
	/**
	 * This is the alert text expected when an account has neither an SOS nor a realtime position;
	 * it is compared against TestHost.alertMessage().
	 */
	private static final String NO_DATA = "沒有定位資料\n可能配戴者尚未使用過定位救援功能。";
	private PositionRescue screen;

	@Before
	public void setUp() throws Exception {
		TestHost.start();
	}

	@After
	public void tearDown() throws Exception {
		TestHost.stop();
	}

	/** Replaces the sample data with these accounts. */
	private static void serve(String accounts) throws Exception {
		// The argument must be the inner members of the accounts object, each written as a quoted
		// account key followed by its object.
		TestHost.start("{\"accounts\":{" + accounts + "}}");
	}

	/** Opens PositionRescue with that map type and returns its hosted map activity. */
	private Activity openMap(int mapType) {
		// The map type is set before the activity is built, because it decides which hosted
		// activity the fragment shows, as the instanceof checks below confirm.
		Gooson.setMapType(mapType);
		screen = Robolectric.buildActivity(PositionRescue.class).setup().get();
		// The map views live in the fragment's hosted activity, not in the PositionRescue screen
		// itself.
		return ((PositionMapFragment) screen.getSupportFragmentManager().findFragmentById(R.id.my_map_fragment1)).getHostedActivity();
	}

	private static String text(Activity map) {
		return ((TextView) map.findViewById(R.id.position_text)).getText().toString();
	}

	/** "lat,lon rRADIUS pin" of each marker on the hosted map (items without their own marker show pin_002). */
	private static List<String> markers(Activity map) {
		View view = map.findViewById(R.id.mapview);
		List<String> out = new ArrayList<String>();
		// Both map kinds keep their overlays in a list; the items sit in the private mOverlays
		// field of the first overlay, read by reflection.
		boolean google = view instanceof com.google.android.maps.MapView;
		List<?> overlays = google ? ((com.google.android.maps.MapView) view).getOverlays() : ((com.baidu.mapapi.MapView) view).getOverlays();
		// A map with no overlay yields no markers rather than failing.
		List<?> items = overlays.isEmpty() ? Collections.emptyList() : ReflectionHelpers.getField(overlays.get(0), "mOverlays");
		for (Object o : items) {
			int lat, lon;
			float radius;
			Drawable pin;
			if (google) {
				MapOverlayItem i = (MapOverlayItem) o;
				lat = i.getPoint().getLatitudeE6(); lon = i.getPoint().getLongitudeE6(); radius = i.getRadius(); pin = i.getMarker(0);
			} else {
				BaiduMapOverlayItem i = (BaiduMapOverlayItem) o;
				lat = i.getPoint().getLatitudeE6(); lon = i.getPoint().getLongitudeE6(); radius = i.getRadius(); pin = i.getMarker(0);
			}
			// Coordinates are in micro-degrees, so 25025300 prints as 25.02530. The radius is
			// printed without decimals. A drawable's name comes from the resource it was created
			// from.
			out.add(String.format("%.5f,%.5f r%.0f %s", lat / 1E6, lon / 1E6, radius,
					map.getResources().getResourceEntryName(pin == null ? R.drawable.pin_002 : shadowOf(pin).getCreatedFromResId())));
		}
		return out;
	}

	private static String converted(double lat, double lon) throws Exception {
		// Both coordinates are rounded to micro-degrees, converted the way the Baidu map's points
		// are, and printed in the same five-decimal form that markers uses.
		com.baidu.mapapi.GeoPoint p = BaiduAPIConverter.testPost((int) Math.round(lat * 1E6), (int) Math.round(lon * 1E6));
		double shift = Math.abs(p.getLatitudeE6() / 1E6 - lat) + Math.abs(p.getLongitudeE6() / 1E6 - lon);
		// The summed latitude and longitude shift must fall between 0.001 and 0.02 degrees, so an
		// unconverted point fails, and so does a swapped pair.
		assertTrue(shift > 1E-3 && shift < 2E-2); // moved a little, not swapped
		return String.format("%.5f,%.5f", p.getLatitudeE6() / 1E6, p.getLongitudeE6() / 1E6);
	}

	private static String day(int minus) {
		// day(0) is today and day(1) yesterday, in the month/day form the position text uses.
		return LocalDate.now().minusDays(minus).format(DateTimeFormatter.ofPattern("MM/dd"));
	}

	private static int count(String page) {
		// Counts how often the server logged that page, so the tests can tell whether a request
		// was sent again.
		return Collections.frequency(TestHost.server.requests(), page);
	}

	@Test
	public void googleMapShowsTheNewerPositionAsTextAndMarkers() {
		TestHost.storeUser("meiling01", "Chen Mei-ling", "0912-345-678", "lotus2468");
		Activity map = openMap(Gooson.MAP_TYPE_GOOGLE);
		assertTrue(map instanceof PositionMapActivity);
		// Two markers are expected: the station with its radius, and the mark point.
		TestHost.waitFor(() -> markers(map).size() == 2);
		// realtime (yesterday) is newer than SOS (two days ago): its text, its station with radius, the purple pin
		assertEquals("Chen Mei-ling at No. 88, Sec. 2, Heping E. Rd., Da'an Dist., Taipei\nRealtime position\nWatch time: "
				+ day(1) + " 10:05\nServer time: " + day(1) + " 10:05", text(map));
		// The station uses the default pin with radius 200; the realtime mark has radius 0 and the
		// purple pin.
		assertEquals(List.of("25.02530,121.54310 r200 pin_002", "25.02512,121.54337 r0 pin_purple"), markers(map));
	}

	@Test
	public void baiduMapShowsTheSamePositionAtConvertedPoints() throws Exception {
		TestHost.storeUser("meiling01", "Chen Mei-ling", "0912-345-678", "lotus2468");
		Activity map = openMap(Gooson.MAP_TYPE_BAIDU);
		assertTrue(map instanceof BaiduPositionMapActivity);
		TestHost.waitFor(() -> markers(map).size() == 2);
		assertTrue(text(map).startsWith("Chen Mei-ling at No. 88, Sec. 2, Heping E. Rd., Da'an Dist., Taipei\nRealtime position\n"));
		// Each of the two points went through one coord/convert request.
		assertEquals(2, count("coord/convert"));
		assertEquals(List.of(converted(25.02530, 121.54310) + " r200 pin_002", converted(25.02512, 121.54337) + " r0 pin_purple"), markers(map));
	}

	@Test
	public void refreshAsksAgainAndButtonsSwitchMapAndSatellite() {
		TestHost.storeUser("meiling01", "Chen Mei-ling", "0912-345-678", "lotus2468");
		// The same checks run once for each map type, each on a freshly built screen.
		for (int type : new int[] { Gooson.MAP_TYPE_GOOGLE, Gooson.MAP_TYPE_BAIDU }) {
			Activity map = openMap(type);
			TestHost.waitFor(() -> markers(map).size() == 2);
			// The count is taken before the click, so the refresh must add exactly one more
			// request of each kind.
			int asked = count("applocation.do");
			screen.findViewById(R.id.btn_refresh).performClick();
			// The markers are checked again because a refresh redraws them.
			TestHost.waitFor(() -> count("apprealtime.do") == asked + 1 && markers(map).size() == 2);
			assertEquals(asked + 1, count("applocation.do"));

			View mapView = map.findViewById(R.id.mapview), mapButton = map.findViewById(R.id.map_button_map),
					satButton = map.findViewById(R.id.map_button_satellite);
			// The satellite button sets the view's private mSatellite flag and disables itself;
			// the map button does the reverse.
			satButton.performClick();
			assertTrue(ReflectionHelpers.<Boolean>getField(mapView, "mSatellite"));
			assertTrue(mapButton.isEnabled());
			assertFalse(satButton.isEnabled());
			mapButton.performClick();
			assertFalse(ReflectionHelpers.<Boolean>getField(mapView, "mSatellite"));
			assertFalse(mapButton.isEnabled());
			assertTrue(satButton.isEnabled());
		}
	}

	@Test
	public void newerSosPositionShowsTheSosPin() {
		TestHost.storeUser("wenhsiung52", "Lin Wen-hsiung", "0933-210-987", "pine7531");
		Activity map = openMap(Gooson.MAP_TYPE_GOOGLE);
		TestHost.waitFor(() -> markers(map).size() == 2);
		assertTrue(text(map).startsWith("Lin Wen-hsiung at Zhongshan N. Rd., Zhongshan Dist., Taipei\nSOS\n"));
		// When the SOS position is newer, the text names the SOS event and its mark gets pin_001.
		assertEquals(List.of("25.05270,121.52050 r500 pin_002", "25.05291,121.52031 r0 pin_001"), markers(map));
	}

	@Test
	public void theOnlyPositionPresentIsShown() throws Exception {
		// The same body is used for both accounts; one has it only under sos, the other only under
		// realtime.
		String data = "\"data\":{\"server_time\":\"today 09:00:00\",\"watch_time\":\"today 08:59:50\",\"event\":\"E\",\"location\":\"L\",\"name\":\"N\"},"
				+ "\"station\":{\"latitude\":\"25.1\",\"longitude\":\"121.5\",\"radius\":\"100\"},\"mark\":{\"latitude\":\"25.2\",\"longitude\":\"121.6\"}";
		serve("\"sosonly\":{\"password\":\"p1\",\"sos\":{" + data + "}},\"rtonly\":{\"password\":\"p2\",\"realtime\":{" + data + "}}");
		TestHost.storeUser("sosonly", "N", "", "p1");
		Activity sos = openMap(Gooson.MAP_TYPE_GOOGLE);
		TestHost.waitFor(() -> markers(sos).size() == 2);
		// With only an SOS position, that one is shown with the SOS pin.
		assertEquals("25.20000,121.60000 r0 pin_001", markers(sos).get(1));
		TestHost.storeUser("rtonly", "N", "", "p2");
		Activity realtime = openMap(Gooson.MAP_TYPE_GOOGLE);
		TestHost.waitFor(() -> markers(realtime).size() == 2);
		// Seconds are dropped from both times: 08:59:50 shows as 08:59 and 09:00:00 as 09:00.
		assertEquals("N at L\nE\nWatch time: " + day(0) + " 08:59\nServer time: " + day(0) + " 09:00", text(realtime));
		assertEquals("25.20000,121.60000 r0 pin_purple", markers(realtime).get(1));
	}

	@Test
	public void unreadableMarkPlacesNoPinOnEitherMap() throws Exception {
		// The mark's latitude is empty while the station is complete, so only the station can be
		// placed.
		serve("\"badmark\":{\"password\":\"p\",\"sos\":{\"data\":{\"server_time\":\"today 09:00:00\",\"watch_time\":\"today 08:59:50\","
				+ "\"event\":\"E\",\"location\":\"L\",\"name\":\"N\"},\"station\":{\"latitude\":\"25.1\",\"longitude\":\"121.5\",\"radius\":\"100\"},"
				+ "\"mark\":{\"latitude\":\"\",\"longitude\":\"121.6\"}}}");
		TestHost.storeUser("badmark", "N", "", "p");
		Activity google = openMap(Gooson.MAP_TYPE_GOOGLE);
		// On Google the wait is for the text, because the station marker alone would not show that
		// loading has finished.
		TestHost.waitFor(() -> !text(google).isEmpty());
		assertEquals(List.of("25.10000,121.50000 r100 pin_002"), markers(google));
		Activity baidu = openMap(Gooson.MAP_TYPE_BAIDU);
		// On Baidu the wait is for the first marker, after which exactly one must be present.
		TestHost.waitFor(() -> !markers(baidu).isEmpty());
		assertEquals(1, markers(baidu).size());
	}

	@Test
	public void noPositionDataShowsTheAlert() throws Exception {
		serve("\"nodata\":{\"password\":\"p\"}");
		TestHost.storeUser("nodata", "N", "", "p");
		Activity map = openMap(Gooson.MAP_TYPE_GOOGLE);
		TestHost.waitFor(() -> NO_DATA.equals(TestHost.alertMessage()));
		assertEquals("", text(map));
		// Without data the text stays empty and the map has no markers.
		assertEquals(0, markers(map).size());
	}

	/** Opens SmsStartGpsActivity from the position screen's start-GPS button and enters the code. */
	private SmsStartGpsActivity enterCode(String code) {
		openMap(Gooson.MAP_TYPE_GOOGLE).findViewById(R.id.btn_startGPS).performClick();
		// Robolectric records the started intent instead of opening the activity, so the test
		// builds SmsStartGpsActivity from that intent itself.
		Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		SmsStartGpsActivity sms = Robolectric.buildActivity(SmsStartGpsActivity.class, next).setup().get();
		((EditText) sms.findViewById(R.id.input_check)).setText(code);
		sms.findViewById(R.id.btn_confirm).performClick();
		return sms;
	}

	@Test
	public void smsWithCode1234SendsTheGpsCommandToTheWatch() {
		TestHost.storeUser("meiling01", "Chen Mei-ling", "0912-345-678", "lotus2468");
		SmsStartGpsActivity sms = enterCode("1234");
		// The wait ends when the sent-out hint appears as an alert.
		TestHost.waitFor(() -> sms.getString(R.string.hint_sms_sendout).equals(TestHost.alertMessage()));
		// The destination is the wearer's number as a digits-only string.
		assertEquals("0912345678", shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams().getDestinationAddress());
		// The command text carries the entered code 1234 as its last #-separated field.
		assertEquals("#gPs#358240051234567#1234#", shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams().getText());
	}

	@Test
	public void smsWithAShortCodeAlertsAndAsksNothing() {
		TestHost.storeUser("meiling01", "Chen Mei-ling", "0912-345-678", "lotus2468");
		SmsStartGpsActivity sms = enterCode("12");
		// A two-digit code is rejected at once, before any wearer information is asked for.
		assertEquals(sms.getString(R.string.text_authentication_code_enter_error), TestHost.alertMessage());
		assertEquals(0, count("getinfo.do"));
	}

	@Test
	public void smsToAWearerWithoutPhoneAlerts() throws Exception {
		// This account's wearer information has an empty phone field.
		serve("\"nophone\":{\"password\":\"p\",\"name\":\"N\",\"phone\":\"\",\"sex\":\"\",\"address\":\"\",\"imei\":\"1\",\"service\":\"\",\"img_url\":\"\"}");
		TestHost.storeUser("nophone", "N", "", "p");
		SmsStartGpsActivity sms = enterCode("1234");
		TestHost.waitFor(() -> sms.getString(R.string.hint_no_phone).equals(TestHost.alertMessage()));
		// No SMS is sent when there is no number to send it to.
		assertEquals(null, shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams());
	}
}
