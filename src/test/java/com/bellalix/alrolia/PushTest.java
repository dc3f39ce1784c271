/*
 * Checks how the app handles push messages under Robolectric. A package named like the push
 * service is installed, and the service intent that Gooson starts for registration is handed back
 * to GCMIntentService by register(). Messages arrive as RECEIVE intents passed straight to
 * onHandleIntent. The resulting notification's content intent shows which screen and account it
 * opens. Token updates run on timers, so the tests advance the main looper and count
 * UpdateTokenTask's result log lines, and server request counts confirm reloads and
 * re-registrations.
 */
package com.bellalix.alrolia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.widget.ToggleButton;

import com.bellalix.alrolia.data.Gooson;

import java.time.Duration;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class PushTest {
	private final Application app = RuntimeEnvironment.getApplication();

	@Before
	public void setUp() throws Exception {
		TestHost.start();
		PackageInfo pushService = new PackageInfo();
		pushService.packageName = "com.google.android.gsf";
		// A bare package with the push service's name is installed before any test registers;
		// pushToggleOff later expects its unregister intent addressed to that package.
		shadowOf(app.getPackageManager()).installPackage(pushService);
		// Two stored accounts let the tests check that a token update covers every account.
		TestHost.storeUser("meiling01", "Mei-ling", "0911000001", "lotus2468");
		TestHost.storeUser("wenhsiung52", "Wen-hsiung", "0911000002", "pine7531");
	}

	@After
	public void tearDown() throws Exception {
		TestHost.stop();
	}

	/** Hands the registration the push service answered (Gooson asked for it on start) to the app. */
	private String register() {
		// The returned id is what the app should now hold, as the first test checks against
		// Gooson.
		Intent registration = shadowOf(app).getNextStartedService();
		deliver(registration);
		return registration.getStringExtra("registration_id");
	}

	private void deliver(Intent intent) {
		// A new service instance is created for every delivery, so nothing carries over in the
		// service object between messages.
		Robolectric.buildService(GCMIntentService.class).create().get().onHandleIntent(intent);
	}

	/** Delivers a push message and returns the notification shown, or null. */
	private Notification message(String type, String account) {
		register();
		return received(type, account);
	}

	private Notification received(String type, String account) {
		deliver(new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("type", type).putExtra("account", account));
		// Reads whichever notification was posted last under id 0; it is null when a message shows
		// none.
		return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(0);
	}

	private static Intent opened(Notification notification) {
		// The PendingIntent's saved intent tells which activity the notification opens and with
		// which extras.
		return shadowOf(notification.contentIntent).getSavedIntent();
	}

	private static int count(String page) {
		return Collections.frequency(TestHost.server.requests(), page);
	}

	/** UpdateTokenTask polls on a 1 s, then 3 s timer: lets the clock run until that many tasks have ended. */
	private static void waitForTokenUpdates(long ended) {
		TestHost.waitFor(() -> {
			// Each pass advances the main looper by 50 ms so the timers can fire; the wait needs
			// the exact number of finished updates, not just at least that many.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			return ShadowLog.getLogsForTag("UpdateTokenTask").stream().filter(l -> l.msg.startsWith("[result]")).count() == ended;
		});
	}

	@Test
	public void registeringReAddsEveryStoredAccountUnderTheNewTokenOnce() {
		Robolectric.buildActivity(EntryActivity.class).setup();
		String token = register();
		assertEquals(token, Gooson.getRegistrationId());
		waitForTokenUpdates(1);

		// Both stored accounts end up registered under the new token for this device's IMEI.
		assertEquals(Map.of("meiling01", token, "wenhsiung52", token),
				TestHost.server.registrations(Gooson.getDeviceIMEI()));
		// Both accounts are deleted before either is added again, with no request repeated.
		assertEquals(List.of("delaccount.do", "delaccount.do", "addaccount.do", "addaccount.do"), TestHost.server.requests());
	}

	@Test
	public void aSecondTokenUpdateInTheSameProcessEndsToo() {
		Robolectric.buildActivity(EntryActivity.class).setup();
		register();
		waitForTokenUpdates(1);
		((MyApplication) app).sendUpdateToken();
		waitForTokenUpdates(2);
		// Each update sends four requests, so two updates give 8.
		assertEquals(8, TestHost.server.requests().size());
	}

	@Test
	public void helpMessageOpensPositionRescueForThatAccountWhichRefreshes() {
		Robolectric.buildActivity(PositionRescue.class).setup();
		// The open screen makes its first realtime request before any message arrives.
		TestHost.waitFor(() -> count("apprealtime.do") == 1);

		Notification notification = message("3", "wenhsiung52");
		assertEquals(app.getString(R.string.gcm_message_3, "Wen-hsiung"), shadowOf(notification).getContentText());
		Intent intent = opened(notification);
		assertEquals(PositionRescue.class.getName(), intent.getComponent().getClassName());
		assertEquals("wenhsiung52", intent.getStringExtra("account"));
		// The open screen refreshes when the help message arrives.
		TestHost.waitFor(() -> count("apprealtime.do") == 2);

		// the notification opens the screen on that account even when another one is current
		Gooson.setCurrentUserIndex(0);
		Robolectric.buildActivity(PositionRescue.class, intent).setup();
		assertEquals("wenhsiung52", Gooson.getCurrentUserAccount());
		// Two more realtime requests follow the new screen, and the last location request names
		// the message's account.
		TestHost.waitFor(() -> count("apprealtime.do") == 4);
		assertEquals("wenhsiung52", TestHost.server.query("applocation.do").get("account"));
	}

	@Test
	public void pushToggleOffUnregistersAtThePushService() {
		ToggleButton toggle = (ToggleButton) Robolectric.buildActivity(Setting.class).setup().get().findViewById(R.id.toggle);
		// The first click turns push on and starts registration, which register() then answers.
		toggle.performClick();
		register();
		assertTrue(Gooson.isGCMRegistered());

		// The second click starts an UNREGISTER intent; the REGISTRATION reply carrying
		// unregistered confirms it.
		toggle.performClick();
		List<Intent> started = shadowOf(app).getAllStartedServices();
		Intent unregister = started.get(started.size() - 1);
		assertEquals("com.google.android.c2dm.intent.UNREGISTER", unregister.getAction());
		assertEquals("com.google.android.gsf", unregister.getPackage());
		deliver(new Intent("com.google.android.c2dm.intent.REGISTRATION").putExtra("unregistered", app.getPackageName()));
		assertFalse(Gooson.isGCMRegistered());
		// A newly built Setting screen reads the off state, so it persists beyond the first
		// screen.
		assertFalse(((ToggleButton) Robolectric.buildActivity(Setting.class).setup().get().findViewById(R.id.toggle)).isChecked());
	}

	@Test
	public void secondMessageForTheSameScreenOpensItForItsOwnAccount() {
		message("3", "meiling01");
		// received skips registering again; the second notification carries its own account, not
		// the first one's.
		Intent intent = opened(received("6", "wenhsiung52"));
		assertEquals(PositionRescue.class.getName(), intent.getComponent().getClassName());
		assertEquals("wenhsiung52", intent.getStringExtra("account"));
	}

	@Test
	public void bloodPressureMessageOpensTheBloodPressureRecords() {
		Intent intent = opened(message("7", "meiling01"));
		assertEquals(MeasureRecordsDetail.class.getName(), intent.getComponent().getClassName());
		// The detail screen is chosen by the title resource passed in TITLE.
		assertEquals(R.string.measure_1_title, intent.getIntExtra("TITLE", 0));
		assertEquals("meiling01", intent.getStringExtra("account"));
	}

	@Test
	public void medicineMessageReloadsTheOpenScheduleForThatAccount() {
		ActivityController<MedicineSchedule> schedule = Robolectric.buildActivity(MedicineSchedule.class).setup();
		TestHost.waitFor(() -> count("appmedicine.do") == 1);

		// While the schedule is open, a medicine message shows no notification and starts the
		// schedule activity directly.
		assertNull(message("8", "MeiLing01"));
		Intent intent = shadowOf(app).getNextStartedActivity();
		assertEquals(MedicineSchedule.class.getName(), intent.getComponent().getClassName());
		schedule.newIntent(intent);
		TestHost.waitFor(() -> count("appmedicine.do") == 2);
		// The reload asks for the stored lowercase account although the message named it in mixed
		// case.
		assertEquals("meiling01", TestHost.server.query("appmedicine.do").get("account"));
		// Pausing stops the open schedule after the test.
		schedule.pause();
	}

	@Test
	public void messageWithAnUnreadableTypeStillNotifies() {
		Notification notification = message("sos!", "meiling01");
		// With an unknown type the notification shows only the account's stored name and opens
		// Home.
		assertEquals("Mei-ling", shadowOf(notification).getContentText());
		assertEquals(Home.class.getName(), opened(notification).getComponent().getClassName());
	}
}
