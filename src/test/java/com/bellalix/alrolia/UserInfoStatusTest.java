/*
 * Checks the user info and user status screens opened from Home's grid. They are filled from the
 * CareServer answers for the current user and updated when the footer buttons change user. Text
 * and photo arrive in the background, so each check waits with TestHost.waitFor on a visible
 * result before asserting. For the status screen, wearers builds a server data set with one
 * account per case and stores matching users. bars reads the battery icon by sampling pixel
 * colours, which NATIVE graphics mode makes possible. Expected dates come from day, counted from
 * today, since the server data gives times relative to today.
 */
package com.bellalix.alrolia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.bellalix.alrolia.data.Gooson;

import java.io.IOException;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class UserInfoStatusTest {

	@Before
	public void setUp() throws Exception {
		TestHost.start();
	}

	@After
	public void tearDown() throws Exception {
		TestHost.stop();
	}

	/** Opens a screen from Home's grid button, as the user does. */
	private static <T extends Activity> T open(int button, Class<T> screen) {
		Home home = Robolectric.buildActivity(Home.class).setup().get();
		GridView grid = (GridView) home.findViewById(R.id.grid_mainButton);
		// The cell for the button position is built through the adapter and clicked, and the
		// started intent must name the expected screen before that screen is built from it.
		grid.getAdapter().getView(button, null, grid).performClick();
		Intent next = shadowOf(home).getNextStartedActivity();
		assertEquals(screen.getName(), next.getComponent().getClassName());
		return Robolectric.buildActivity(screen, next).setup().get();
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static Bitmap image(Activity a, int id) {
		return ((BitmapDrawable) ((ImageView) a.findViewById(id)).getDrawable()).getBitmap();
	}

	/** The photo's colour once it has come (it is fetched in the background), else 0. */
	private static int photo(Activity a) {
		// Samples pixel (24, 24); with no drawable yet it gives 0, which no opaque pixel equals,
		// so waiting for a non-zero value waits for the photo.
		return ((ImageView) a.findViewById(R.id.image_userIcon)).getDrawable() == null ? 0 : image(a, R.id.image_userIcon).getPixel(24, 24);
	}

	private static String day(int plus) {
		// Formats as yyyy/MM/dd; the status test's substring(5) drops the year and slash, leaving
		// MM/dd.
		return LocalDate.now().plusDays(plus).format(DateTimeFormatter.ofPattern("yyyy/MM/dd"));
	}

	/** Starts the care server with one wearer per status (off_type, electricity in mV) and stores them all. */
	private static void wearers(int[][] statuses) throws Exception {
		// For {{1, 3900}} this builds an accounts object with one key w0, password pw, off_type 1
		// and electricity 3900; local users w0, w1 and so on are stored first, and the server
		// restart only replaces what the server holds.
		StringBuilder json = new StringBuilder("{\"accounts\":{");
		for (int i = 0; i < statuses.length; i++) {
			json.append(i == 0 ? "" : ",").append("\"w").append(i).append("\":{\"password\":\"pw\",\"status\":{")
					.append("\"time_on\":\"today 06:00:00\",\"time_off\":\"today-1 22:00:00\",\"off_type\":").append(statuses[i][0])
					.append(",\"time_sync\":\"today 08:00:00\",\"electricity\":").append(statuses[i][1])
					.append(",\"psr_temp\":\"36.5\",\"location\":\"Taipei\",\"fw\":\"AW1\"}}");
			TestHost.storeUser("w" + i, "Wearer " + i, "", "pw");
		}
		TestHost.start(json.append("}}").toString());
		Gooson.setCurrentUserIndex(0);
	}

	/** The battery icon's three bar slots, left to right: G green, O orange, R red, - empty. */
	private static String bars(Bitmap icon) {
		// w is the bar width in pixels and l the left offset, 2 plus a third of w; slot k is
		// sampled at x = l + 2 + k*(w + 2) + w/2 at mid-height, so w = 30 gives l = 12 and x = 29,
		// 61, 93.
		int w = MyApplication.textSizePxL, l = 2 + (int) (w / 3.0f);
		// Colour index matches the character's position in "-GOR".
		int[] colours = { 0xFFFFFF, 0xA5C26A, 0xFF9600, 0xCC4428 };
		StringBuilder s = new StringBuilder();
		for (int k = 0; k < 3; k++) {
			int p = icon.getPixel(l + 2 + k * (w + 2) + w / 2, icon.getHeight() / 2), best = 0;
			// The nearest colour wins; on a tie the strict comparison keeps the earlier one.
			for (int c = 1; c < 4; c++)
				if (distance(p, colours[c]) < distance(p, colours[best]))
					best = c;
			s.append("-GOR".charAt(best));
		}
		return s.toString();
	}

	private static int distance(int a, int b) {
		// Sum of per-channel RGB differences, alpha ignored; white against 0xA5C26A gives 90 + 61
		// + 149 = 300.
		return Math.abs((a >> 16 & 255) - (b >> 16 & 255)) + Math.abs((a >> 8 & 255) - (b >> 8 & 255)) + Math.abs((a & 255) - (b & 255));
	}

	@Test
	public void userInfoShowsCurrentUserAndFollowsFooter() {
		TestHost.storeUser("meiling01", "Mei", "", "lotus2468");
		TestHost.storeUser("wenhsiung52", "Wen", "", "pine7531");
		Gooson.setCurrentUserIndex(0);
		// Grid position 0 opens the user info screen, and position 1 the status screen.
		UserInfoTable info = open(0, UserInfoTable.class);
		// The second revisit field and the photo are waited for together because both are filled
		// only after background fetches.
		TestHost.waitFor(() -> !text(info, R.id.text_userinfo_rmHospital_2).isEmpty() && photo(info) != 0);
		assertEquals("User info", text(info, R.id.text_title));
		assertEquals("Chen Mei-ling", text(info, R.id.text_userinfo_name));
		assertEquals("Female", text(info, R.id.text_userinfo_sex));
		assertEquals("No. 88, Sec. 2, Heping E. Rd., Da'an Dist., Taipei", text(info, R.id.text_userinfo_address));
		assertEquals("358240051234567", text(info, R.id.text_userinfo_imei));
		assertEquals("0912-345-678", text(info, R.id.text_userinfo_mobile));
		assertEquals("CareTel 4G", text(info, R.id.text_userinfo_telecom));
		String noMedicine = info.getString(R.string.remind_medicine_no_data), noRevisit = info.getString(R.string.remind_hospital_no_data);
		assertEquals("08:00", text(info, R.id.text_userinfo_rmMedicine_1));
		assertEquals("12:30", text(info, R.id.text_userinfo_rmMedicine_2));
		assertEquals(noMedicine, text(info, R.id.text_userinfo_rmMedicine_3));
		assertEquals(noMedicine, text(info, R.id.text_userinfo_rmMedicine_5));
		assertEquals(day(6) + " 09:30", text(info, R.id.text_userinfo_rmHospital_1));
		assertEquals(noRevisit, text(info, R.id.text_userinfo_rmHospital_2));
		assertEquals(0xFFD9667A, photo(info));
		assertEquals("Chen Mei-ling", Gooson.getUserNameArray().get(0));
		assertEquals("0912-345-678", Gooson.getPersonPhoneNumberFromDB().get(0));

		// Switching user refetches everything, so the wait covers the new name, a revisit date 30
		// days out and the new photo colour.
		info.findViewById(R.id.down_button_right).performClick();
		TestHost.waitFor(() -> text(info, R.id.text_userinfo_name).equals("Lin Wen-hsiung")
				&& text(info, R.id.text_userinfo_rmHospital_2).equals(day(30) + " 10:15") && photo(info) == 0xFF4A7FC1);
		assertEquals(1, Gooson.getCurrentUserIndex());
		assertEquals("Male", text(info, R.id.text_userinfo_sex));
		assertEquals("0933-210-987", text(info, R.id.text_userinfo_mobile));
		assertEquals("07:30", text(info, R.id.text_userinfo_rmMedicine_1));
		assertEquals(noMedicine, text(info, R.id.text_userinfo_rmMedicine_2));
		assertEquals("21:00", text(info, R.id.text_userinfo_rmMedicine_5));
		assertEquals(day(2) + " 14:00", text(info, R.id.text_userinfo_rmHospital_1));
		assertEquals("Lin Wen-hsiung", Gooson.getUserNameArray().get(1));
	}

	@Test
	public void photoIsFetchedOffTheMainThread() {
		// The default ProxySelector is consulted when a URL connection is opened, so this one
		// records the thread opening each /img/ request and always answers with no proxy.
		List<Thread> photoThreads = new CopyOnWriteArrayList<Thread>();
		ProxySelector system = ProxySelector.getDefault();
		ProxySelector.setDefault(new ProxySelector() {
			@Override
			public List<Proxy> select(URI uri) {
				if (uri.getPath().startsWith("/img/"))
					photoThreads.add(Thread.currentThread());
				return List.of(Proxy.NO_PROXY);
			}

			@Override
			public void connectFailed(URI uri, SocketAddress address, IOException e) {
			}
		});
		try {
			TestHost.storeUser("meiling01", "Mei", "", "lotus2468");
			UserInfoTable info = open(0, UserInfoTable.class);
			TestHost.waitFor(() -> photo(info) == 0xFFD9667A);
			// get(0) throws if no image request passed through the selector; the finally restores
			// the original selector for the other tests.
			assertNotSame(Looper.getMainLooper().getThread(), photoThreads.get(0));
		} finally {
			ProxySelector.setDefault(system);
		}
	}

	@Test
	public void userInfoServerErrorShowsItsMessage() {
		// A wrong stored password makes the info request fail with the errorcode 02 message, and
		// the name field stays empty.
		TestHost.storeUser("meiling01", "Mei", "", "wrong-password");
		UserInfoTable info = open(0, UserInfoTable.class);
		String message = info.getString(R.string.errorcode_message_02);
		TestHost.waitFor(() -> message.equals(TestHost.alertMessage()));
		assertEquals("", text(info, R.id.text_userinfo_name));
	}

	@Test
	public void userStatusShowsWearerStatus() {
		TestHost.storeUser("meiling01", "Chen Mei-ling", "0912-345-678", "lotus2468");
		UserStatusList status = open(1, UserStatusList.class);
		TestHost.waitFor(() -> !text(status, R.id.text_value_fw).isEmpty());
		assertEquals("User status", text(status, R.id.text_title));
		// day(-1).substring(5) turns yesterday's date into its MM/dd form, as the screen shows
		// times.
		assertEquals(day(-1).substring(5) + " 06:12", text(status, R.id.text_value_time_on));
		assertEquals(day(-1).substring(5) + " 05:58", text(status, R.id.text_value_time_off));
		assertEquals(status.getString(R.string.user_status_off_type_3), text(status, R.id.text_value_off_type));
		assertEquals(day(0).substring(5) + " 08:47", text(status, R.id.text_value_sync));
		assertEquals("(3.92 V)", text(status, R.id.text_value_elec));
		// 3920 mV, shown as 3.92 V, gives three green bars.
		assertEquals("GGG", bars(image(status, R.id.image_elec)));
		assertEquals("36.4°C", text(status, R.id.text_value_temp));
		assertEquals("Da'an Dist., Taipei", text(status, R.id.text_value_location));
		assertEquals("AW2.3.1", text(status, R.id.text_value_fw));
	}

	@Test
	public void offTypeTextForEachType() throws Exception {
		// Off types 1, 2, 3 and 7; type 7 has no text of its own and must show the other text.
		wearers(new int[][] { { 1, 3900 }, { 2, 3900 }, { 3, 3900 }, { 7, 3900 } });
		UserStatusList status = open(1, UserStatusList.class);
		int[] texts = { R.string.user_status_off_type_1, R.string.user_status_off_type_2,
				R.string.user_status_off_type_3, R.string.user_status_off_type_other };
		for (int i = 0; i < texts.length; i++) {
			if (i > 0)
				status.findViewById(R.id.down_button_right).performClick();
			String expected = status.getString(texts[i]);
			TestHost.waitFor(() -> expected.equals(text(status, R.id.text_value_off_type)));
			// The server's recorded getstatus.do query must name the wearer now shown, w0 through
			// w3 in footer order.
			assertEquals("w" + i, TestHost.server.query("getstatus.do").get("account"));
		}
	}

	@Test
	public void batteryIconFollowsVoltageBands() throws Exception {
		// Neighbouring values straddle band edges: 3880 shows three green bars, 3870 and 3750 two
		// orange, 3740 and 3650 one red, and 3640 none.
		int[] millivolts = { 3880, 3870, 3750, 3740, 3650, 3640 };
		String[] icons = { "GGG", "-OO", "-OO", "--R", "--R", "---" };
		int[][] statuses = new int[millivolts.length][];
		for (int i = 0; i < millivolts.length; i++)
			statuses[i] = new int[] { 1, millivolts[i] };
		wearers(statuses);
		UserStatusList status = open(1, UserStatusList.class);
		for (int i = 0; i < millivolts.length; i++) {
			if (i > 0)
				status.findViewById(R.id.down_button_right).performClick();
			// Float division formats 3880 as 3.88, giving "(3.88 V)".
			String volts = "(" + millivolts[i] / 1000f + " V)";
			TestHost.waitFor(() -> volts.equals(text(status, R.id.text_value_elec)));
			// The voltage text is the assertion message, so a failure names the voltage it
			// happened at.
			assertEquals(volts, icons[i], bars(image(status, R.id.image_elec)));
		}
	}
}
