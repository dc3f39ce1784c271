/*
 * Checks the monthly pedometer screen against a local test server. The server is seeded with four
 * walks: three on the first two days of the current month and one in the previous month. setUp
 * starts the server, stores the matching user, builds the activity and waits for its first request
 * to finish; click does the same wait for every month button. Assertions compare four things: the
 * time range the server was asked for, the expandable list rows flattened to text, the totals
 * fields, and the chart's per-day step array. One test instead draws a BarChartView onto a Canvas
 * that records its rectangles.
 */
package com.bellalix.alrolia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.bellalix.alrolia.data.ChartLine;
import com.bellalix.alrolia.view.BarChartView;

import java.time.YearMonth;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import careserver.CareServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class MeasureRecordsPedometerTest {
	/**
	 * Gives month titles such as year/MM; full timestamps are built by appending "/dd HH:mm:ss" to
	 * it.
	 */
	private static final DateTimeFormatter MONTH = DateTimeFormatter.ofPattern("yyyy/MM");
	/**
	 * Both months are fixed once per test instance, so the seeded walks and the expected titles
	 * always name the same months.
	 */
	private final YearMonth now = YearMonth.now(), last = now.minusMonths(1);
	private CareServer server;
	private MeasureRecordsPedometer screen;

	@Before
	public void setUp() throws Exception {
		// walks on the 1st and 2nd of this month and on the 15th of the last one
		String m = now.format(MONTH), l = last.format(MONTH);
		// The JSON is written with single quotes and turned into double quotes by the replace at
		// the end, so no seeded value may itself contain a quote.
		server = TestHost.start(("{'accounts':{'ana01':{'password':'pw1','pedometer':["
				+ String.join(",", walk(m + "/01 07:10:00", m + "/01 07:42:30", 3120, "2.1", 118),
				walk(m + "/01 16:20:00", m + "/01 16:45:00", 2050, "1.4", 77),
				walk(m + "/02 06:55:00", m + "/02 07:30:45", 3310, "1.256", 125),
				walk(l + "/15 08:00:00", l + "/15 08:30:00", 1000, "0.75", 40)) + "]}}}").replace('\'', '"'));
		// Stores the same account and password the server holds, so the screen's request is
		// answered with the seeded walks.
		TestHost.storeUser("ana01", "Ana", "0900-000-001", "pw1");
		// setup() runs the activity through create, start and resume, which sends the request for
		// the current month.
		screen = Robolectric.buildActivity(MeasureRecordsPedometer.class).setup().get();
		// Without this wait the assertions could run before the reply has filled the list and
		// chart.
		TestHost.waitFor(this::loaded);
	}

	@After
	public void tearDown() throws Exception {
		TestHost.stop();
	}

	@Test
	public void barChartDrawsWithOnlyAnXAxisAndAnEmptyLineAtItsLayoutsDistance() {
		// The attribute set carries only axis_distance, so every other chart setting stays at its
		// default.
		BarChartView chart = new BarChartView(screen, Robolectric.buildAttributeSet().addAttribute(R.attr.axis_distance, "20px").build());
		chart.setAxisX(new int[] { 1, 2, 3 }, new String[] { "1", "2", "3" });
		ChartLine steps = new ChartLine("steps");
		steps.setLineData(new float[] { 10, 20, 30 });
		// The first line has no data, so drawing must cope with an empty line next to a filled
		// one.
		chart.setData(new ArrayList<ChartLine>(List.of(new ChartLine("none"), steps)));
		chart.layout(0, 0, 300, 200);
		List<RectF> rects = new ArrayList<RectF>();
		// Each rectangle is copied as it is drawn, so later changes to the passed object cannot
		// alter the recording.
		chart.draw(new Canvas(Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888)) {
			@Override
			public void drawRect(RectF rect, Paint paint) {
				rects.add(new RectF(rect));
			}
		});
		// the axis field, the first rectangle drawn, is inset by the layout's distance
		assertEquals(new RectF(20, 20, 280, 180), rects.get(0));
	}

	@Test
	public void monthWithWalksOnTwoDaysShowsDaysWalksTotalsAndChart() {
		String m = now.format(MONTH);
		assertEquals(m, text(R.id.text_chartTitle));
		// The request spans the whole month, from 00:00:00 on the 1st to 23:59:59 on its last day,
		// whether that day is the 28th, 29th, 30th or 31st.
		assertEquals(m + "/01 00:00:00", server.query("pedometer.do").get("start_time"));
		assertEquals(m + "/" + now.lengthOfMonth() + " 23:59:59", server.query("pedometer.do").get("end_time"));
		ExpandableListAdapter days = list().getExpandableListAdapter();
		assertEquals(2, days.getGroupCount());
		// distances truncated to two decimals, calories in thousands; a day's walks newest first
		assertEquals(m.substring(5) + "/01 5170 3.5 0.19", row(days.getGroupView(0, true, null, list())));
		assertEquals(2, days.getChildrenCount(0));
		// Times are cut to hours and minutes, so 07:42:30 shows as 07:42.
		assertEquals("16:20 - 16:45 2050 1.4 0.07", row(days.getChildView(0, 0, false, null, list())));
		assertEquals("07:10 - 07:42 3120 2.1 0.11", row(days.getChildView(0, 1, true, null, list())));
		// Day 2 shows 1.256 truncated to 1.25, and 125 calories as 0.12.
		assertEquals(m.substring(5) + "/02 3310 1.25 0.12", row(days.getGroupView(1, false, null, list())));
		// Totals: 5170 + 3310 = 8480 steps, 3.5 + 1.256 = 4.756 km shown as 4.75, and 195 + 125 =
		// 320 calories shown as 0.32.
		assertEquals("8480.0 4.75 0.32", text(R.id.total_ped) + " " + text(R.id.total_dis) + " " + text(R.id.total_cal));

		// The first chart line holds one entry per day of the month; a day without walks stays 0.
		float[] steps = screen.data.get(0).getLineData();
		assertEquals(now.lengthOfMonth(), steps.length);
		assertEquals("5170.0 3310.0 0.0", steps[0] + " " + steps[1] + " " + steps[2]);
		assertEquals(3, ((ViewGroup) screen.findViewById(R.id.line_item_field)).getChildCount());
		// The current month is the newest, so both forward buttons stay disabled.
		assertFalse(screen.findViewById(R.id.btn_next).isEnabled());
		assertFalse(screen.findViewById(R.id.btn_nextnext).isEnabled());

		// Clicking the small chart opens the enlarged view with the same title, and back hides it
		// again.
		screen.findViewById(R.id.barChartView1).performClick();
		assertEquals(m, ((TextView) screen.bigChartView.findViewById(R.id.text_chartTitle)).getText().toString());
		assertEquals(View.VISIBLE, screen.bigChartView.getVisibility());
		screen.onBackPressed();
		assertEquals(View.GONE, screen.bigChartView.getVisibility());
	}

	@Test
	public void previousMonthIsAskedOnceThenReadFromTheDb() {
		String l = last.format(MONTH);
		// The first visit to a month asks the server for the whole month.
		click(R.id.btn_pre);
		assertEquals(l, text(R.id.text_chartTitle));
		assertEquals(l + "/01 00:00:00", server.query("pedometer.do").get("start_time"));
		assertEquals(l + "/" + last.lengthOfMonth() + " 23:59:59", server.query("pedometer.do").get("end_time"));
		// One month back, a single step forward is allowed but btn_nextnext stays disabled.
		assertTrue(screen.findViewById(R.id.btn_next).isEnabled());
		assertFalse(screen.findViewById(R.id.btn_nextnext).isEnabled());

		click(R.id.btn_next);
		// The return to the current month asks only from one second after its last stored walk:
		// 07:30:45 + 1 s = 07:30:46.
		assertEquals(now.format(MONTH) + "/02 07:30:46", server.query("pedometer.do").get("start_time"));
		click(R.id.btn_pre);
		// only what follows the stored walks is asked; the stored walk shows once
		assertEquals(l + "/15 08:30:01", server.query("pedometer.do").get("start_time"));
		ExpandableListAdapter days = list().getExpandableListAdapter();
		// The walk already stored is not doubled by the second reply.
		assertEquals(1, days.getGroupCount());
		assertEquals(1, days.getChildrenCount(0));
		assertEquals(l.substring(5) + "/15 1000 0.75 0.04", row(days.getGroupView(0, false, null, list())));
		assertEquals("1000.0 0.75 0.04", text(R.id.total_ped) + " " + text(R.id.total_dis) + " " + text(R.id.total_cal));
	}

	@Test
	public void monthButtonsCrossYearsAndMonthLengths() {
		// Steps back to January of this year; if the current month is January the loop does
		// nothing.
		while (!text(R.id.text_chartTitle).endsWith("/01"))
			click(R.id.btn_pre);
		int year = Integer.parseInt(text(R.id.text_chartTitle).substring(0, 4)) - 1;
		// btn_prepre moves two months, so from January it reaches November of the year before.
		click(R.id.btn_prepre);
		assertMonth(year + "/11", year + "/11/01 00:00:00", year + "/11/30 23:59:59", 30);
		click(R.id.btn_next);
		assertMonth(year + "/12", year + "/12/01 00:00:00", year + "/12/31 23:59:59", 31);
		// From December, steps of two pass October, August, June and April before reaching
		// February.
		while (!text(R.id.text_chartTitle).endsWith("/02"))
			click(R.id.btn_prepre);
		// YearMonth decides 28 or 29 days, so the check holds in leap and common years alike.
		int feb = YearMonth.of(year, 2).lengthOfMonth();
		assertMonth(year + "/02", year + "/02/01 00:00:00", year + "/02/" + feb + " 23:59:59", feb);
		// Far from the current month, both forward buttons are enabled.
		assertTrue(screen.findViewById(R.id.btn_next).isEnabled());
		assertTrue(screen.findViewById(R.id.btn_nextnext).isEnabled());
	}

	private void assertMonth(String title, String start, String end, int days) {
		// Joining all four values into one string makes a failure show title, range and chart
		// length together.
		Map<String, String> query = server.query("pedometer.do");
		assertEquals(title + " " + start + " " + end + " " + days, text(R.id.text_chartTitle) + " " + query.get("start_time")
				+ " " + query.get("end_time") + " " + screen.data.get(0).getLineData().length);
	}

	private static String walk(String start, String end, int step, String dist, int cal) {
		// Numbers are sent as JSON strings, and dist is passed as text, so values such as 1.256
		// reach the server exactly as written.
		return String.format("{'start':'%s','end':'%s','step':'%d','dist':'%s','cal':'%d'}", start, end, step, dist, cal);
	}

	/** Clicks a month button and waits for its request to be answered. */
	private void click(int id) {
		// Counts the loading dialogs shown so far, so the wait cannot be satisfied by the dialog
		// of an earlier request.
		long before = progress();
		screen.findViewById(id).performClick();
		TestHost.waitFor(() -> progress() > before && loaded());
	}

	private long progress() {
		// Counts every ProgressDialog shown in the test, including ones already dismissed.
		return ShadowDialog.getShownDialogs().stream().filter(d -> d instanceof ProgressDialog).count();
	}

	/** A request was made and its loading dialog is gone. */
	private boolean loaded() {
		// The progress() > 0 part keeps this false until the first request has started at all.
		return progress() > 0 && ShadowDialog.getShownDialogs().stream().noneMatch(d -> d instanceof ProgressDialog && d.isShowing());
	}

	private ExpandableListView list() {
		return (ExpandableListView) screen.findViewById(R.id.expandableListView);
	}

	private String text(int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	/** The texts of a list row, joined by spaces. */
	private static String row(View v) {
		// Text views are leaves; view groups are walked depth-first in child order, so nested
		// layouts flatten into one line.
		if (v instanceof TextView)
			return ((TextView) v).getText().toString();
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
			sb.append(i == 0 ? "" : " ").append(row(((ViewGroup) v).getChildAt(i)));
		return sb.toString();
	}
}
