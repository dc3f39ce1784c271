/*
 * Covers adding, listing, selecting and removing watched user accounts from the Setting screen,
 * and the one-time clearing of the device's accounts on first start. The add helper fills and
 * saves the dialog that the Add button shows. The app then sends its requests to the locally
 * started CareServer in the background. So tests poll with TestHost.waitFor until Gooson's account
 * list reaches the expected size before asserting. Server-side effects are read from the server's
 * records (requests, query, registrations); local ones come from Gooson and the rows of
 * tableView1.
 */
package com.bellalix.alrolia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.bellalix.alrolia.data.Gooson;
import com.bellalix.alrolia.data.MyDB;

import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import br.com.dina.ui.widget.UITableView;

@RunWith(RobolectricTestRunner.class)
public class SettingUsersTest {
	/**
	 * Accounts present in the server's sample data; WEN is lowercase so a differently cased entry
	 * can be compared with it.
	 */
	private static final String MEI = "meiling01", WEN = "wenhsiung52";

	@Before
	public void setUp() throws Exception {
		TestHost.start();
	}

	@After
	public void tearDown() throws Exception {
		TestHost.stop();
	}

	private static Setting openSetting() {
		return Robolectric.buildActivity(Setting.class).setup().get();
	}

	/** Add button, account and password typed in the dialog, Save. */
	private static void add(Setting setting, String account, String password) {
		setting.findViewById(R.id.button_setting_add).performClick();
		// The latest shown dialog is the add dialog the click just opened; its fields are filled
		// before Save so the request carries them.
		Dialog dialog = ShadowDialog.getLatestDialog();
		((EditText) dialog.findViewById(R.id.dialog_edittext_1)).setText(account);
		((EditText) dialog.findViewById(R.id.dialog_edittext_2)).setText(password);
		dialog.findViewById(R.id.button_save).performClick();
	}

	private static List<String> rowTitles(Setting setting) {
		UITableView table = (UITableView) setting.findViewById(R.id.tableView1);
		String[] titles = new String[table.getChildCount()];
		for (int i = 0; i < titles.length; i++)
			titles[i] = ((TextView) ((ViewGroup) table.getChildAt(i)).getChildAt(1)).getText().toString();
		return Arrays.asList(titles);
	}

	private static long count(String page) {
		// Counts how many recorded requests name the given page, for example 2 after two
		// successful adds.
		return TestHost.server.requests().stream().filter(page::equals).count();
	}

	@Test
	public void firstStartClearsTheDeviceOnServerOnce() throws Exception {
		EntryActivity entry = Robolectric.buildActivity(EntryActivity.class).setup().get();
		// The entry screen sets isClean in the myDataStorage preferences once the delete-all
		// request has been handled; the request's UUID must be the device IMEI.
		TestHost.waitFor(() -> RuntimeEnvironment.getApplication().getSharedPreferences("myDataStorage", Context.MODE_PRIVATE)
				.getBoolean("isClean", false));
		assertEquals(Gooson.getDeviceIMEI(), TestHost.server.query("delallaccount.do").get("UUID"));
		entry.finish();

		// A second start with isClean already set: the sleep and a waitFor that returns at once,
		// still idling the main looper one last time, give a stray request time to arrive, so a
		// count of 1 shows the clearing is not repeated.
		Robolectric.buildActivity(EntryActivity.class).setup();
		Thread.sleep(500);
		TestHost.waitFor(() -> true);
		assertEquals(1, count("delallaccount.do"));
	}

	@Test
	public void addTwoUsersListsStoresThemAndFooterPages() {
		Setting setting = openSetting();
		add(setting, MEI, "lotus2468");
		TestHost.waitFor(() -> Gooson.getUserAccountArray().size() == 1);
		// Typed with different case, the account still ends up stored and registered as WEN, as
		// the asserts below show.
		add(setting, "WenHsiung52", "pine7531");
		TestHost.waitFor(() -> Gooson.getUserAccountArray().size() == 2);
		assertEquals(Arrays.asList("Chen Mei-ling", "Lin Wen-hsiung"), rowTitles(setting));
		assertEquals(Arrays.asList(MEI, WEN), Gooson.getUserAccountArray());
		assertEquals(Arrays.asList(MEI, WEN), List.copyOf(TestHost.server.registrations(Gooson.getDeviceIMEI()).keySet()));

		// an account already stored: alert, no request
		add(setting, MEI, "lotus2468");
		assertEquals(setting.getString(R.string.alert_user_exist), TestHost.alertMessage());
		assertEquals(2, count("addaccount.do"));

		// Home shows one page per stored account, and the right footer button moves to page 1 and
		// makes the second account current.
		Home home = Robolectric.buildActivity(Home.class).setup().get();
		ViewPager pager = (ViewPager) home.findViewById(R.id.pager);
		assertEquals(2, pager.getAdapter().getCount());
		home.findViewById(R.id.down_button_right).performClick();
		assertEquals(1, pager.getCurrentItem());
		assertEquals(WEN, Gooson.getCurrentUserAccount());
	}

	@Test
	public void homeResumedAfterAddingUsersPagesThem() {
		ActivityController<Home> controller = Robolectric.buildActivity(Home.class).setup();
		// With no user stored, Home shows an alert; its negative button starts the activity that
		// is then built as Setting.
		TestHost.alert().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		Intent next = shadowOf(controller.get()).getNextStartedActivity();
		// Home is only paused and stopped, not destroyed, so the later restart and resume test how
		// Home refreshes on return rather than a fresh create.
		controller.pause().stop();
		Setting setting = Robolectric.buildActivity(Setting.class, next).setup().get();
		add(setting, MEI, "lotus2468");
		TestHost.waitFor(() -> Gooson.getUserAccountArray().size() == 1);
		add(setting, WEN, "pine7531");
		TestHost.waitFor(() -> Gooson.getUserAccountArray().size() == 2);
		setting.findViewById(R.id.btn_back).performClick();

		Home home = controller.restart().resume().get();
		assertEquals(2, ((ViewPager) home.findViewById(R.id.pager)).getAdapter().getCount());
		home.findViewById(R.id.down_button_right).performClick();
		assertEquals(WEN, Gooson.getCurrentUserAccount());
	}

	@Test
	public void serverErrorsAreAlertedAndNothingIsStored() {
		Setting setting = openSetting();
		add(setting, MEI, "wrong");
		// A wrong password brings the errorcode 02 message, and nothing is stored.
		String badPassword = setting.getString(R.string.errorcode_message_02);
		TestHost.waitFor(() -> badPassword.equals(TestHost.alertMessage()));

		// Empty input is still sent, as the recorded empty account shows, and the answer brings
		// the errorcode 90 message; neither failure stores an account or adds a row.
		add(setting, "", "");
		String missing = setting.getString(R.string.errorcode_message_90);
		TestHost.waitFor(() -> missing.equals(TestHost.alertMessage()));
		assertEquals("", TestHost.server.query("addaccount.do").get("account"));
		assertTrue(Gooson.getUserAccountArray().isEmpty());
		assertEquals(Collections.emptyList(), rowTitles(setting));
	}

	@Test
	public void accountWithAPlusSignIsSentAsTyped() throws Exception {
		// Restarts the server with the account key given a plus sign, so the request must carry
		// the plus as typed rather than as a form-decoded space.
		TestHost.start(Files.readString(TestHost.SAMPLE_DATA).replace("\"meiling01\"", "\"mei+ling01\""));
		Setting setting = openSetting();
		add(setting, "mei+ling01", "lotus2468");
		TestHost.waitFor(() -> Gooson.getUserAccountArray().size() == 1);
		assertEquals("mei+ling01", TestHost.server.query("addaccount.do").get("account"));
		assertEquals(List.of("Chen Mei-ling"), rowTitles(setting));
	}

	@Test
	public void storedUserIsFoundWhateverTheCaseAndUpdatedThroughAFreshDb() {
		TestHost.storeUser(MEI, "Mei", "", "lotus2468");
		// The lookup ignores case: a mixed-case spelling finds the lowercase stored account.
		assertTrue(Gooson.checkIfUserExist("MeiLing01"));
		// A separate MyDB instance writes the new name and phone and reports 1 for the single
		// stored row; ReadPersonFromDB then reloads Gooson so its name list reflects that write.
		assertEquals(1, new MyDB(RuntimeEnvironment.getApplication()).UpdateUserInfo(MEI, "Chen Mei-ling", "0912-345-678"));
		Gooson.ReadPersonFromDB();
		assertEquals(List.of("Chen Mei-ling"), Gooson.getUserNameArray());
	}

	@Test
	public void tappingUserMakesItCurrentAndRefreshesName() {
		TestHost.storeUser(MEI, "Old name", "", "lotus2468");
		TestHost.storeUser(WEN, "Lin Wen-hsiung", "", "pine7531");
		Setting setting = openSetting();
		((UITableView) setting.findViewById(R.id.tableView1)).getChildAt(0).performClick();
		TestHost.waitFor(() -> "Chen Mei-ling".equals(Gooson.getUserNameArray().get(0)));
		assertEquals(0, Gooson.getCurrentUserIndex());
		assertEquals(MEI, TestHost.server.query("getinfo.do").get("account"));
		assertEquals(Arrays.asList("Chen Mei-ling", "Lin Wen-hsiung"), rowTitles(setting));
		assertEquals("0912-345-678", Gooson.getPersonPhoneNumberFromDB().get(0));
	}

	@Test
	public void removingFirstUserDeletesItOnServerAndLeavesOtherCurrent() {
		Setting setting = openSetting();
		add(setting, MEI, "lotus2468");
		TestHost.waitFor(() -> Gooson.getUserAccountArray().size() == 1);
		add(setting, WEN, "pine7531");
		TestHost.waitFor(() -> Gooson.getUserAccountArray().size() == 2);

		((ViewGroup) ((UITableView) setting.findViewById(R.id.tableView1)).getChildAt(0)).getChildAt(0).performClick();
		assertEquals(setting.getString(R.string.alert_delete_user), TestHost.alertMessage());
		// Confirming sends delaccount.do for the first account, and it disappears from the
		// server's registrations and the local list; the remaining account moves to index 0 and
		// becomes current.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		TestHost.waitFor(() -> Gooson.getUserAccountArray().size() == 1);
		assertEquals(MEI, TestHost.server.query("delaccount.do").get("account"));
		assertEquals(List.of(WEN), List.copyOf(TestHost.server.registrations(Gooson.getDeviceIMEI()).keySet()));
		assertEquals(List.of(WEN), Gooson.getUserAccountArray());
		assertEquals(List.of("Lin Wen-hsiung"), rowTitles(setting));
		assertEquals(WEN, Gooson.getCurrentUserAccount());
		assertEquals(0, Gooson.getCurrentUserIndex());
	}
}
