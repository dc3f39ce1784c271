/*
 * Robolectric tests for the history lists, the call button and the medicine and revisit reminder
 * screens, all reached from the home grid by button index. Screens are built from the intents that
 * Home or a list recorded. Time pickers are driven by turning their wheels and pressing yes or no,
 * and the picker's result is handed back to the screen by hand. Each check then reads the rows the
 * adapter builds and the values TestHost's server stored for the current user.
 */
package com.bellalix.alrolia;

import static com.bellalix.alrolia.TestHost.alertMessage;
import static com.bellalix.alrolia.TestHost.server;
import static com.bellalix.alrolia.TestHost.storeUser;
import static com.bellalix.alrolia.TestHost.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ToggleButton;

import java.time.Duration;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;

import kankan.wheel.widget.WheelView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class EventsRemindersTest {

	@Before
	public void setUp() throws Exception {
		TestHost.start();
		// The last stored user is the current one, so the screens below act for meiling01.
		storeUser("wenhsiung52", "Wen-hsiung", "0933-210-987", "pine7531");
		storeUser("meiling01", "Mei-ling", "0912-345-678", "lotus2468");
	}

	@After
	public void tearDown() throws Exception {
		TestHost.stop();
	}

	@Test
	public void historyTabsListTheCurrentUsersEvents() {
		HistoryList history = (HistoryList) open(5);
		ListView list = (ListView) history.findViewById(R.id.history_listview);
		waitFor(() -> list.getAdapter() != null);
		// Each row shows the event's date and time on two lines, then its place, with the newest
		// event first.
		assertEquals(List.of(day(-2) + "\n15:42|No. 1, Sec. 4, Roosevelt Rd., Da'an Dist., Taipei",
				day(-9) + "\n19:20|Daan Forest Park, Taipei"), rows(list));
		tab(history, list, R.id.history_button_2);
		assertEquals(List.of(day(-5) + "\n07:31|No. 88, Sec. 2, Heping E. Rd., Da'an Dist., Taipei"), rows(list));
		tab(history, list, R.id.history_button_3);
		// The third tab lists start, end and length in seconds, under its own title row.
		assertEquals(List.of(day(0) + "\n08:30|" + day(0) + "\n08:34|275", day(-1) + "\n19:02|" + day(-1) + "\n19:03|50",
				day(-3) + "\n12:15|" + day(-3) + "\n12:22|392"), rows(list));
		assertEquals(List.of("Start|End|Length (s)"), rows(history.findViewById(R.id.history_list_title)));
	}

	@Test
	public void callButtonCallsTheStoredPhoneAndAlertsWithoutOne() {
		Home home = Robolectric.buildActivity(Home.class).setup().get();
		((GridView) home.findViewById(R.id.grid_mainButton)).getChildAt(6).performClick();
		Intent call = shadowOf(home).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		// The number comes from the current user's stored phone.
		assertEquals("tel:0912-345-678", call.getDataString());

		storeUser("nophone01", "No Phone", "", "x");
		home = Robolectric.buildActivity(Home.class).setup().get();
		((GridView) home.findViewById(R.id.grid_mainButton)).getChildAt(6).performClick();
		// A user without a phone gets an alert and no call intent.
		assertNull(shadowOf(home).getNextStartedActivity());
		assertEquals(home.getString(R.string.alert_no_phone_number), alertMessage());
	}

	@Test
	public void pickedMedicineTimeIsShownSwitchedOnAndStored() {
		Activity medicine = openLoaded(7, "08:00");
		click(medicine, 1);
		Activity picker = picker(medicine);
		// There is no day wheel; am, hour index 8 and minute index 6 give 08:30, so the minute
		// wheel steps by five.
		choose(picker, -1, 0, 8, 6);
		handBack(medicine, picker);
		assertEquals("08:30|on", row(medicine, 1));
		waitFor(() -> "08:30".equals(server.medicine("meiling01").get("num2")));
		assertEquals("on", server.medicine("meiling01").get("switch2"));
		// Reopening the screen reloads the row from the server, which still says 08:30 and on.
		assertEquals("08:30|on", row(openLoaded(7, "08:00"), 1));
	}

	@Test
	public void medicineTimesAtNightAskFirst() {
		Activity medicine = openLoaded(7, "08:00");
		click(medicine, 0);
		Activity picker = picker(medicine);
		// Hour index 5 and minute index 11 give 05:55, which the picker questions; declining keeps
		// the picker open for another turn.
		choose(picker, -1, 0, 5, 11);
		assertEquals(picker.getString(R.string.alert_not_good_time), alertMessage());
		answer(AlertDialog.BUTTON_NEGATIVE);
		assertFalse(picker.isFinishing());
		// Pm adds twelve hours, so hour 11 becomes 23:00; that is questioned too, and accepting
		// keeps it.
		choose(picker, -1, 1, 11, 0);
		assertEquals(picker.getString(R.string.alert_not_good_time), alertMessage());
		answer(AlertDialog.BUTTON_POSITIVE);
		handBack(medicine, picker);
		assertEquals("23:00|on", row(medicine, 0));
		waitFor(() -> "23:00".equals(server.medicine("meiling01").get("num1")));
	}

	@Test
	public void togglingMedicineRowsStoresOnOffOrAsksForATime() {
		Activity medicine = openLoaded(7, "08:00");
		// Row 2 already holds 18:00, so the toggle only flips its switch and the stored time
		// stays.
		toggle(medicine, 2);
		waitFor(() -> "on".equals(server.medicine("meiling01").get("switch3")));
		toggle(medicine, 2);
		waitFor(() -> "off".equals(server.medicine("meiling01").get("switch3")));
		assertEquals("18:00", server.medicine("meiling01").get("num3"));

		// Row 3 has no time yet, so turning it on opens the picker; cancelling leaves the row off.
		toggle(medicine, 3);
		Activity picker = picker(medicine);
		picker.findViewById(R.id.button_no).performClick();
		handBack(medicine, picker);
		assertEquals(medicine.getString(R.string.default_medicine_string) + "|off", row(medicine, 3));
		assertEquals("off", server.medicine("meiling01").get("switch4"));
	}

	@Test
	public void pickedRevisitDayAndTimeIsStoredAndShown() {
		Activity revisit = openLoaded(8, day(6, "yyyy/MM/dd") + " 09:30");
		click(revisit, 0);
		Activity picker = picker(revisit);
		// Day index 3 is three days from today, and 10:30 is stored with seconds appended.
		choose(picker, 3, 0, 10, 6);
		handBack(revisit, picker);
		assertEquals(day(3, "yyyy/MM/dd") + " 10:30|on", row(revisit, 0));
		waitFor(() -> (day(3, "yyyy/MM/dd") + " 10:30:00").equals(server.hospital("meiling01").get("num1")));
		assertEquals("on", server.hospital("meiling01").get("switch1"));
	}

	@Test
	public void pastRevisitTimeAlertsAndIsNotStored() {
		Activity revisit = openLoaded(8, day(6, "yyyy/MM/dd") + " 09:30");
		click(revisit, 1);
		Activity picker = picker(revisit);
		// The picker's alert is accepted first, and the revisit screen then rejects today at 00:00
		// as already past.
		choose(picker, 0, 0, 0, 0);
		answer(AlertDialog.BUTTON_POSITIVE);
		handBack(revisit, picker);
		assertEquals(revisit.getString(R.string.alert_time_error), alertMessage());
		assertEquals(revisit.getString(R.string.default_revisit_string) + "|off", row(revisit, 1));
		// A rejected time sends no update request.
		assertFalse(server.requests().contains("updatehospital.do"));
	}

	/** Home, then the grid button: the screen it opens. */
	private static Activity open(int button) {
		Home home = Robolectric.buildActivity(Home.class).setup().get();
		((GridView) home.findViewById(R.id.grid_mainButton)).getChildAt(button).performClick();
		return build(shadowOf(home).getNextStartedActivity());
	}

	private static Activity openLoaded(int button, String firstRow) {
		Activity a = open(button);
		// Rows load asynchronously, and the first row's expected start shows that the reply has
		// arrived.
		waitFor(() -> row(a, 0).startsWith(firstRow));
		return a;
	}

	private static String day(int offset) {
		return day(offset, "MM/dd");
	}

	private static String day(int offset, String pattern) {
		return LocalDate.now().plusDays(offset).format(DateTimeFormatter.ofPattern(pattern));
	}

	private static void tab(Activity a, ListView list, int button) {
		ListAdapter before = list.getAdapter();
		a.findViewById(button).performClick();
		// The tab swaps in a new adapter once its reply arrives, so the helper waits for a
		// different instance.
		waitFor(() -> list.getAdapter() != before);
	}

	/** The texts of each child row, joined by "|". */
	private static List<String> rows(View parent) {
		List<String> rows = new ArrayList<String>();
		// A ListView is read through its adapter so that every row counts, not just laid-out
		// children; other groups are read child by child.
		ListView list = parent instanceof ListView ? (ListView) parent : null;
		int n = list != null ? list.getAdapter().getCount() : ((ViewGroup) parent).getChildCount();
		for (int i = 0; i < n; i++) {
			View row = list != null ? list.getAdapter().getView(i, null, list) : ((ViewGroup) parent).getChildAt(i);
			List<String> texts = new ArrayList<String>();
			// Ids a row lacks are skipped, so one helper reads both history rows and title rows.
			for (int id : new int[] { R.id.textView1, R.id.textView2, R.id.textView3, R.id.text_title_1, R.id.text_title_2, R.id.text_title_3 }) {
				TextView t = (TextView) row.findViewById(id);
				if (t != null)
					texts.add(t.getText().toString());
			}
			rows.add(String.join("|", texts));
		}
		return rows;
	}

	private static View shown(Activity a, int position) {
		ListView list = (ListView) a.findViewById(R.id.shedule_listview);
		// A fresh view from the adapter reflects the current data even if the list has not
		// redrawn.
		return list.getAdapter().getView(position, null, list);
	}

	/** Row text and switch, e.g. "08:30|on". */
	private static String row(Activity a, int position) {
		View row = shown(a, position);
		return ((TextView) row.findViewById(R.id.listItemText)).getText() + "|"
				+ (((ToggleButton) row.findViewById(R.id.listItemToggleButton)).isChecked() ? "on" : "off");
	}

	private static void click(Activity a, int position) {
		ListView list = (ListView) a.findViewById(R.id.shedule_listview);
		list.performItemClick(shown(a, position), position, position);
	}

	private static void toggle(Activity a, int position) {
		shown(a, position).findViewById(R.id.listItemToggleButton).performClick();
	}

	/** The picker the screen started for a result. */
	private static Activity picker(Activity from) {
		// Peeking leaves the request queued for handBack to take later.
		return build(shadowOf(from).peekNextStartedActivityForResult().intent);
	}

	/** Once the wheels have moved to their start, turns them (day index or -1 without a day wheel; am/pm, hour and
	 *  minute indices) and, when they have stopped, presses yes. */
	private static void choose(Activity picker, int day, int apm, int hour, int minute) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		if (day >= 0)
			((WheelView) picker.findViewById(R.id.daystring)).setCurrentItem(day, true);
		((WheelView) picker.findViewById(R.id.apm)).setCurrentItem(apm, true);
		((WheelView) picker.findViewById(R.id.hour)).setCurrentItem(hour, true);
		((WheelView) picker.findViewById(R.id.minute)).setCurrentItem(minute, true);
		shadowOf(Looper.getMainLooper()).idle();
		picker.findViewById(R.id.button_yes).performClick();
	}

	/** The finished picker's result, back to the screen that started it. */
	private static void handBack(Activity from, Activity picker) {
		assertTrue(picker.isFinishing());
		Intent request = shadowOf(from).getNextStartedActivityForResult().intent;
		// Delivers the picker's code and data as if the system had returned them.
		shadowOf(from).receiveResult(request, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
	}

	private static void answer(int button) {
		ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static Activity build(Intent intent) {
		try {
			// Builds whichever activity class the intent names.
			return Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}
}
