/*
 * Robolectric tests for the vital-sign detail screens. TestHost serves DATA, and each screen is
 * opened and awaited through its loading dialog. Its table rows, title, request account, date
 * labels and chart pixels are then checked, with the chart drawn into a bitmap and searched for
 * series colours. The zoom test checks that zoom changes only one screen's chart width, and the
 * error test covers a wrong password and a stopped server.
 */
package com.bellalix.alrolia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.bellalix.alrolia.data.HttpRequest;
import com.bellalix.alrolia.view.LineChartView;

import java.util.Arrays;

import careserver.CareServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/**
 * Native graphics mode paints real pixels, which drawn() depends on.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MeasureRecordsDetailTest {
	// ana01 has records over eight days (the screen keeps the seven up to the newest); bo01 has none.
	private static final String DATA = ("{'accounts':{'ana01':{'password':'pw1','vitals':{"
			+ "'bp':[{'time':'2024/03/01 08:00:00','systolic':'150','diastolic':'95','heartbeat':'80'},"
			+ "{'time':'2024/03/03 08:00:00','systolic':'120','diastolic':'80','heartbeat':'70'},"
			+ "{'time':'2024/03/08 20:30:00','systolic':'135','diastolic':'85','heartbeat':'72'}],"
			+ "'bs':[{'time':'2024/03/05 07:30:00','blood_sugar':'110'},{'time':'2024/03/08 07:30:00','blood_sugar':'98'}],"
			+ "'oxy':[{'time':'2024/03/07 09:00:00','oxygen':'97','heartbeat':'71'},"
			+ "{'time':'2024/03/08 09:00:00','oxygen':'98','heartbeat':'69'}],"
			+ "'wt':[{'time':'2024/03/02 07:00:00','bmi':'23.1','body_fat':'31.2','weight':'70.2'},"
			+ "{'time':'2024/03/08 07:00:00','bmi':'23.0','body_fat':'31.0','weight':'69.8'}]}},"
			+ "'bo01':{'password':'pw2'}}}").replace('\'', '"');

	private CareServer server;

	@Before
	public void setUp() throws Exception {
		server = TestHost.start(DATA);
		TestHost.storeUser("ana01", "Ana", "0900-000-001", "pw1");
	}

	@After
	public void tearDown() throws Exception {
		TestHost.stop();
	}

	@Test
	public void gridOpensEachVitalWithSevenDaysNewestFirst() {
		MeasureRecords grid = Robolectric.buildActivity(MeasureRecords.class).setup().get();
		GridView buttons = (GridView) grid.findViewById(R.id.grid_mainButton);
		// Four vital buttons plus a fifth that opens the pedometer screen.
		assertEquals(5, buttons.getAdapter().getCount());
		buttons.getAdapter().getView(4, null, buttons).performClick();
		assertEquals(MeasureRecordsPedometer.class.getName(),
				shadowOf(grid).getNextStartedActivity().getComponent().getClassName());

		int blue = grid.getResources().getColor(R.color.chart_blue);
		int green = grid.getResources().getColor(R.color.chart_green);
		int red = grid.getResources().getColor(R.color.chart_red);
		String[][] rows = { { "Time Systolic Diastolic Pulse", "03/08 20:30 135 85 72", "03/03 08:00 120 80 70" },
				{ "Time Blood sugar", "03/08 07:30 98", "03/05 07:30 110" },
				{ "Time SpO2 (%) Pulse", "03/08 09:00 98 69", "03/07 09:00 97 71" },
				{ "Time Weight (kg) BMI Body fat (%)", "03/08 07:00 69.8 23.0 31.0", "03/02 07:00 70.2 23.1 31.2" } };
		// Expected series colours per screen, in the order of rows: three for pressure, one for
		// sugar, two for oxygen and three for weight.
		int[][] series = { { blue, green, red }, { red }, { green, red }, { blue, green, red } };
		String[] pages = { "vitalbp.do", "vitalbs.do", "vitaloxy.do", "vitalwt.do" };
		for (int i = 0; i < 4; i++) {
			buttons.getAdapter().getView(i, null, buttons).performClick();
			MeasureRecordsDetail detail = loaded(shadowOf(grid).getNextStartedActivity());
			// Relies on the four title string ids being consecutive, so the i-th button's title is
			// measure_1_title + i.
			assertEquals(grid.getString(R.string.measure_1_title + i), text(detail.findViewById(R.id.text_title)));
			assertEquals("ana01", server.query(pages[i]).get("account"));
			ListView table = (ListView) detail.findViewById(R.id.table_listView);
			// Two rows each, because the oldest pressure record falls before the seven-day window
			// that ends at the newest record.
			assertEquals(2, table.getAdapter().getCount());
			assertEquals(rows[i][0], text(detail.findViewById(R.id.title_layout)));
			assertEquals(rows[i][1], text(table.getAdapter().getView(0, null, table)));
			assertEquals(rows[i][2], text(table.getAdapter().getView(1, null, table)));
			// HttpRequest keeps these labels statically, and after every screen they cover the
			// seven days ending at the newest record.
			assertEquals("03/02 03/03 03/04 03/05 03/06 03/07 03/08", String.join(" ", HttpRequest.getDateString()));
			for (int colour : series[i])
				assertTrue(drawn(chart(detail), colour));
		}
	}

	@Test
	public void zoomWidensOnlyThatScreensChart() {
		MeasureRecordsDetail bp = open(R.string.measure_1_title);
		int width = chart(bp).getWidth();
		bp.findViewById(R.id.button_in).performClick();
		idle();
		// Zooming in widens the chart to 15/8 of its width, within a pixel for rounding, so 800 px
		// becomes 1500.
		assertEquals(width * 15 / 8, chart(bp).getWidth(), 1);
		bp.findViewById(R.id.button_out).performClick();
		idle();
		assertEquals(width, chart(bp).getWidth());
		// the chart lays itself out anew, without its screen asking
		((LineChartView) chart(bp)).zoomIn();
		idle();
		assertEquals(width * 15 / 8, chart(bp).getWidth(), 1);
		((LineChartView) chart(bp)).zoomOut();

		// Leaves the pressure chart zoomed in, so the next screen shows that zoom isn't shared.
		bp.findViewById(R.id.button_in).performClick();
		bp.finish();
		MeasureRecordsDetail sugar = open(R.string.measure_2_title);
		assertEquals(width, chart(sugar).getWidth());
		assertTrue(drawn(chart(sugar), sugar.getResources().getColor(R.color.chart_red)));
	}

	@Test
	public void wearerWithoutRecordsGetsAnEmptyChart() {
		TestHost.storeUser("bo01", "Bo", "0900-000-002", "pw2");
		MeasureRecordsDetail weight = open(R.string.measure_4_title);
		// With no records the table is empty, yet the chart still lays out with a width and draws
		// no red points.
		assertEquals(0, ((ListView) weight.findViewById(R.id.table_listView)).getAdapter().getCount());
		assertTrue(chart(weight).getWidth() > 0);
		assertFalse(drawn(chart(weight), weight.getResources().getColor(R.color.chart_red)));
	}

	@Test
	public void serverErrorsAlert() {
		TestHost.storeUser("ana01", "Ana", "0900-000-001", "wrong");
		MeasureRecordsDetail oxygen = open(R.string.measure_3_title);
		// A wrong password brings the errorcode_message_02 alert.
		assertEquals(oxygen.getString(R.string.errorcode_message_02), TestHost.alertMessage());
		// With the server stopped, the reload fails on I/O, and its alert comes asynchronously.
		server.stop();
		oxygen.updateFromApi();
		TestHost.waitFor(() -> oxygen.getString(R.string.io_exception).equals(TestHost.alertMessage()));
	}

	private static MeasureRecordsDetail open(int title) {
		return loaded(new Intent(RuntimeEnvironment.getApplication(), MeasureRecordsDetail.class)
				.putExtra("TITLE", title));
	}

	/** Starts the screen and waits until its request is done (the loading dialog shown and gone). */
	private static MeasureRecordsDetail loaded(Intent intent) {
		MeasureRecordsDetail detail = Robolectric.buildActivity(MeasureRecordsDetail.class, intent).setup().get();
		// Waits for a progress dialog to have been shown and for none to remain showing, so a
		// dialog that has not opened yet doesn't count as done.
		TestHost.waitFor(() -> ShadowDialog.getShownDialogs().stream().anyMatch(d -> d instanceof ProgressDialog)
				&& ShadowDialog.getShownDialogs().stream().noneMatch(d -> d instanceof ProgressDialog && d.isShowing()));
		return detail;
	}

	private static View chart(MeasureRecordsDetail detail) {
		// The chart is the first child of that layout.
		return ((ViewGroup) detail.findViewById(R.id.linear_layout_1)).getChildAt(0);
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The texts of a row, joined by spaces. */
	private static String text(View v) {
		if (v instanceof TextView)
			return ((TextView) v).getText().toString();
		StringBuilder sb = new StringBuilder();
		// Recurses into nested groups depth-first, so every view must be either a TextView or a
		// ViewGroup.
		for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
			sb.append(i == 0 ? "" : " ").append(text(((ViewGroup) v).getChildAt(i)));
		return sb.toString();
	}

	/** Whether drawing the chart paints any pixel in that colour (the data points are solid). */
	private static boolean drawn(View chart, int colour) {
		// createBitmap needs a positive width and height, so the chart must already be laid out.
		Bitmap bitmap = Bitmap.createBitmap(chart.getWidth(), chart.getHeight(), Bitmap.Config.ARGB_8888);
		chart.draw(new Canvas(bitmap));
		int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
		bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
		// Compares whole ARGB values, so blended edge pixels never match.
		return Arrays.stream(pixels).anyMatch(p -> p == colour);
	}
}
