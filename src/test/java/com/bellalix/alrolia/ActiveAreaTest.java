/*
 * Robolectric tests for the activity-area screen. Each test loads a JSON account store into
 * TestHost, stores the current user and opens the screen from the home grid, running the Google
 * and Baidu map types through the same helpers. Drawn replays the map overlays onto a recording
 * canvas, so checks compare pin and circle pixels rather than map objects. The main looper is
 * advanced by hand to catch the selection circle both part-way through growing and at its end.
 */
package com.bellalix.alrolia;

import static com.bellalix.alrolia.TestHost.alertMessage;
import static com.bellalix.alrolia.TestHost.storeUser;
import static com.bellalix.alrolia.TestHost.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.bellalix.alrolia.data.Gooson;
import com.bellalix.alrolia.view.ActiveMapFragment;

import java.time.Duration;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class ActiveAreaTest {
	// walker01: three points; walker02: two; walker03: a point without electiicity (that array is short)
	private static final String DATA = """
		{"accounts": {
		 "walker01": {"password": "pw1", "trace": [
		  {"time": "today 08:05:00", "radius": "300", "electiicity": "4000", "location": "A", "longitude": "121.5400", "latitude": "25.0400"},
		  {"time": "today 09:40:00", "radius": "400", "electiicity": "3950", "location": "B", "longitude": "121.5500", "latitude": "25.0480"},
		  {"time": "today 11:20:00", "radius": "250", "electiicity": "3900", "location": "C", "longitude": "121.5600", "latitude": "25.0360"}]},
		 "walker02": {"password": "pw2", "trace": [
		  {"time": "today 07:00:00", "radius": "300", "electiicity": "4000", "location": "D", "longitude": "121.5200", "latitude": "25.0500"},
		  {"time": "today 07:30:00", "radius": "300", "electiicity": "3990", "location": "E", "longitude": "121.5250", "latitude": "25.0520"}]},
		 "walker03": {"password": "pw3", "trace": [
		  {"time": "today 07:00:00", "radius": "300", "location": "F", "longitude": "121.5200", "latitude": "25.0500"},
		  {"time": "today 07:30:00", "radius": "300", "electiicity": "3990", "location": "G", "longitude": "121.5250", "latitude": "25.0520"}]}}}""";
	/**
	 * Today in MM/dd form, as the first-load list rows show it ahead of the hours and minutes.
	 */
	private static final String DAY = LocalDate.now().format(DateTimeFormatter.ofPattern("MM/dd"));

	@Before
	public void setUp() throws Exception {
		TestHost.start(DATA);
	}

	@After
	public void tearDown() throws Exception {
		TestHost.stop();
	}

	@Test
	public void googleTraceShowsNumberedMarkersAndTheFirstCircle() {
		traceShowsMarkers(Gooson.MAP_TYPE_GOOGLE);
	}

	@Test
	public void baiduTraceShowsConvertedMarkersAndTheFirstCircle() {
		traceShowsMarkers(Gooson.MAP_TYPE_BAIDU);
		// Baidu needs one conversion request per trace point, so walker01's three points make
		// three requests.
		assertEquals(3, Collections.frequency(TestHost.server.requests(), "coord/convert"));
	}

	@Test
	public void googleListRowSelectsItsPoint() {
		listRowSelectsPoint(Gooson.MAP_TYPE_GOOGLE);
	}

	@Test
	public void baiduListRowSelectsItsPoint() {
		listRowSelectsPoint(Gooson.MAP_TYPE_BAIDU);
	}

	@Test
	public void googleMarkerTapSelectsIt() {
		markerTapSelectsIt(Gooson.MAP_TYPE_GOOGLE);
	}

	@Test
	public void baiduMarkerTapSelectsIt() {
		markerTapSelectsIt(Gooson.MAP_TYPE_BAIDU);
	}

	@Test
	public void listShowsNumbersAndTimesAfterARefresh() {
		storeUser("walker02", "Walker Two", "", "pw2");
		ActiveArea area = openTrace(Gooson.MAP_TYPE_GOOGLE);
		area.findViewById(R.id.button_active_list).performClick();
		idle(1000);
		// After down_button_left the rows carry the full year and the seconds, unlike the MM/dd
		// HH:mm form of the first load; waitFor covers a reply that arrives later.
		area.findViewById(R.id.down_button_left).performClick();
		ListView list = (ListView) area.findViewById(R.id.active_listview);
		String day = LocalDate.now().format(DateTimeFormatter.ofPattern("yyyy/MM/dd"));
		List<String> rows = List.of("1.|" + day + " 07:00:00", "2.|" + day + " 07:30:00");
		waitFor(() -> rows.equals(rows(list)));
	}

	@Test
	public void screenRecreatedOnTheListPageComesBack() {
		storeUser("walker01", "walker01", "", "pw1");
		ActivityController<ActiveArea> screen = Robolectric.buildActivity(ActiveArea.class).setup();
		waitFor(() -> new Drawn(screen.get()).pins.size() == 3);
		screen.get().findViewById(R.id.button_active_list).performClick();
		idle(1000);
		// Recreation does not reopen the list page: the map comes back with its pins, and the list
		// still holds all three rows once it is opened again.
		screen.recreate();
		ActiveArea area = screen.get();
		waitFor(() -> new Drawn(area).pins.size() == 3);
		assertNull(area.findViewById(R.id.active_listview));
		area.findViewById(R.id.button_active_list).performClick();
		idle(1000);
		assertEquals(3, ((ListView) area.findViewById(R.id.active_listview)).getChildCount());
	}

	@Test
	public void arraysNotMatchingCountAlertTheJsonError() {
		// walker03's first point lacks electiicity, so the arrays differ in length and the screen
		// reports a JSON error.
		ActiveArea area = open(Gooson.MAP_TYPE_GOOGLE, "walker03", "pw3");
		waitFor(() -> area.getString(R.string.json_exception).equals(alertMessage()));
	}

	@Test
	public void serverErrorAlertsAndClosesTheScreen() {
		ActiveArea area = open(Gooson.MAP_TYPE_GOOGLE, "walker01", "wrong");
		// a non-zero status brings no count, so the reply is reported as unreadable
		waitFor(() -> area.getString(R.string.json_exception).equals(alertMessage()));
		// The screen stays open until the alert is dismissed; the negative button finishes it, and
		// idle(0) lets that finish run.
		assertFalse(area.isFinishing());
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		idle(0);
		assertTrue(area.isFinishing());
	}

	private void traceShowsMarkers(int mapType) {
		Drawn d = new Drawn(openTrace(mapType));
		// Three distinct pin positions; the set would shrink if two pins were drawn on top of one
		// another.
		assertEquals(3, new HashSet<Point>(d.pins).size());
		// Only the first point has a circle when the trace opens.
		assertEquals(List.of(d.pins.get(0)), d.circleCentres());
		// The radius is the point's 300 meters at the projection's scale, so 0.5 px per meter
		// would give 150 px.
		assertEquals(300 * d.pixelsPerMeter, d.circles.get(0)[2], 0.01);
	}

	private void listRowSelectsPoint(int mapType) {
		ActiveArea area = openTrace(mapType);
		area.findViewById(R.id.button_active_list).performClick();
		idle(1000);
		ListView list = (ListView) area.findViewById(R.id.active_listview);
		assertEquals(List.of("1.|" + DAY + " 08:05", "2.|" + DAY + " 09:40", "3.|" + DAY + " 11:20"), rows(list));
		// Row 1 is the second point, whose radius is 400.
		list.performItemClick(list.getChildAt(1), 1, 1);
		assertSelectedAndGrowing(area, 1, 400);
		assertNull(area.findViewById(R.id.active_listview));
		// Choosing a row returns to the map page, whose button stays disabled while that page
		// shows.
		assertFalse(area.findViewById(R.id.button_active_map).isEnabled());
		assertTrue(area.findViewById(R.id.button_active_list).isEnabled());
	}

	private void markerTapSelectsIt(int mapType) {
		ActiveArea area = openTrace(mapType);
		Drawn d = new Drawn(area);
		Point pin = d.pins.get(2);
		for (int action : new int[] { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP })
			d.map.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, pin.x, pin.y - 4, 0));
		assertSelectedAndGrowing(area, 2, 250);
	}

	/** Pin i is selected: the map is centred on it, its circle is still growing and then reaches its radius. */
	private static void assertSelectedAndGrowing(ActiveArea area, int i, int meters) {
		// idle(0) runs queued work without moving the clock, so the circle is caught part-way
		// through growing.
		idle(0);
		Drawn d = new Drawn(area);
		assertEquals(List.of(d.pins.get(i)), d.circleCentres());
		assertEquals(d.map.getWidth() / 2f, d.pins.get(i).x, 1);
		assertEquals(d.map.getHeight() / 2f, d.pins.get(i).y, 1);
		assertTrue(d.circles.get(0)[2] < meters * d.pixelsPerMeter - 1);
		idle(1000);
		assertEquals(meters * d.pixelsPerMeter, new Drawn(area).circles.get(0)[2], 0.01);
	}

	private static ActiveArea open(int mapType, String account, String password) {
		storeUser(account, account, "", password);
		Gooson.setMapType(mapType);
		// Grid child 4 opens the screen; the intent it starts is then built into a real activity.
		Home home = Robolectric.buildActivity(Home.class).setup().get();
		((GridView) home.findViewById(R.id.grid_mainButton)).getChildAt(4).performClick();
		return Robolectric.buildActivity(ActiveArea.class, shadowOf(home).getNextStartedActivity()).setup().get();
	}

	private static ActiveArea openTrace(int mapType) {
		ActiveArea area = open(mapType, "walker01", "pw1");
		// The trace reply, and for Baidu the conversions, arrive asynchronously, so the helper
		// waits for all three pins.
		waitFor(() -> new Drawn(area).pins.size() == 3);
		return area;
	}

	private static void idle(long ms) {
		// Advances the main looper's clock, so delayed posts such as animation frames due within
		// ms run.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	private static List<String> rows(ListView list) {
		List<String> rows = new ArrayList<String>();
		// Only children the ListView has laid out are read, each as title|text.
		for (int i = 0; i < list.getChildCount(); i++)
			rows.add(((TextView) list.getChildAt(i).findViewById(R.id.listItemTitle)).getText() + "|"
					+ ((TextView) list.getChildAt(i).findViewById(R.id.listItemText)).getText());
		return rows;
	}

	/** The map's layers drawn on a canvas that notes the circles and where each pin goes (the layer moves there to draw it). */
	private static final class Drawn extends Canvas {
		final List<Point> pins = new ArrayList<Point>();
		final List<float[]> circles = new ArrayList<float[]>();
		final View map;
		final float pixelsPerMeter;

		Drawn(ActiveArea area) {
			// The 1x1 bitmap only gives the canvas a target; pins and circles are read from the
			// calls, not from pixels.
			super(Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888));
			// the hosted map activity's window is a root of its own: find its views through that activity
			map = ((ActiveMapFragment) area.getSupportFragmentManager().findFragmentById(R.id.my_map_fragment1))
					.getHostedActivity().findViewById(R.id.mapview);
			// Google and Baidu views have separate overlay and projection types, so each is drawn
			// through its own branch.
			if (map instanceof com.google.android.maps.MapView g) {
				for (com.google.android.maps.Overlay o : g.getOverlays())
					o.draw(this, g, false);
				// Pixels for one meter at the equator, used to scale the expected radii.
				pixelsPerMeter = g.getProjection().metersToEquatorPixels(1);
			} else {
				com.baidu.mapapi.MapView b = (com.baidu.mapapi.MapView) map;
				for (com.baidu.mapapi.Overlay o : b.getOverlays())
					o.draw(this, b, false);
				pixelsPerMeter = b.getProjection().metersToEquatorPixels(1);
			}
		}

		@Override
		public void translate(float dx, float dy) {
			// Rounds to whole pixels so positions compare as Points, and still applies the
			// translate so later drawing lands in place.
			pins.add(new Point(Math.round(dx), Math.round(dy)));
			super.translate(dx, dy);
		}

		@Override
		public void drawCircle(float x, float y, float radius, Paint paint) {
			// Recorded only; super is not called, so nothing is painted.
			circles.add(new float[] { x, y, radius });
		}

		/** Each circle is drawn twice (outline, then fill). */
		List<Point> circleCentres() {
			List<Point> centres = new ArrayList<Point>();
			// Keeps first-seen order and drops repeats at the same rounded centre.
			for (float[] c : circles)
				if (!centres.contains(new Point(Math.round(c[0]), Math.round(c[1]))))
					centres.add(new Point(Math.round(c[0]), Math.round(c[1])));
			return centres;
		}
	}
}
