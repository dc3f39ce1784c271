/*
 * Shared setup for the Robolectric tests and the StartApp runner. start boots CareServer with the
 * sample data before each test, and stop shuts it down and releases Gooson's static state, so each
 * test sees a fresh install. waitFor is how tests wait on the app's background requests: it keeps
 * draining the main looper, where their results are posted. alert and alertMessage read the
 * dialogs Robolectric recorded, and storeUser writes a user straight into the app's storage.
 */
package com.bellalix.alrolia;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Looper;

import com.android.sdksandbox.flags.FakeFeatureFlagsImpl;
import com.android.sdksandbox.flags.Flags;
import com.bellalix.alrolia.data.Gooson;

import java.lang.reflect.Field;
import java.nio.file.Path;
import java.util.List;
import java.util.function.BooleanSupplier;

import careserver.CareServer;

import org.robolectric.shadows.ShadowDialog;

/**
 * The host's part for the tests and the start class: the care server stand-in, the aconfig flag that
 * LocalActivityManager needs under Robolectric, and waiting for the app's background requests.
 */
public final class TestHost {
	public static final Path SAMPLE_DATA = Path.of("stubs/careserver/sample-data.json");
	/**
	 * Set by start, null after stop; tests read its request records directly.
	 */
	public static CareServer server;

	private TestHost() {
	}

	/** Starts the care server on this machine with the sample data, as a fresh app install. */
	public static CareServer start() throws Exception {
		allowHostedActivities();
		server = CareServer.start(SAMPLE_DATA);
		return server;
	}

	/** Starts the care server with the given data instead, for a test that needs its own. */
	public static CareServer start(String json) throws Exception {
		allowHostedActivities();
		// This variant first stops a server already running, so a test can call it after the
		// per-test start without leaving two servers.
		if (server != null)
			server.stop();
		server = CareServer.start(json);
		return server;
	}

	/** Stops the server and lets Gooson's static state go, as when the app's process ends. */
	public static void stop() throws Exception {
		if (server != null)
			server.stop();
		server = null;
		// Gooson's instance is read by reflection from its private static field gooson, and
		// goodbye runs only when one exists, so calling stop twice, or before Gooson was ever
		// created, skips it.
		Field gooson = Gooson.class.getDeclaredField("gooson");
		gooson.setAccessible(true);
		if (gooson.get(null) != null)
			Gooson.goodbye();
	}

	/** Android lets an activity host others through LocalActivityManager once this flag is off. */
	public static void allowHostedActivities() throws Exception {
		FakeFeatureFlagsImpl flags = new FakeFeatureFlagsImpl();
		// The fake flags replace the static FEATURE_FLAGS of Flags with the sandbox flag off; both
		// start methods call this so it is in place before any activity is built.
		flags.setFlag(Flags.FLAG_SANDBOX_ACTIVITY_SDK_BASED_CONTEXT, false);
		Field field = Flags.class.getDeclaredField("FEATURE_FLAGS");
		field.setAccessible(true);
		field.set(null, flags);
	}

	/** Runs the main looper until the condition holds (background requests post their results there). */
	public static void waitFor(BooleanSupplier condition) {
		// Gives up after 30 seconds; fail throws, which ends the loop.
		long end = System.currentTimeMillis() + 30000;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end)
				fail("timed out waiting");
			// Idling runs what has been posted so far, and the 20 ms sleep gives background
			// threads time to post more between passes.
			shadowOf(Looper.getMainLooper()).idle();
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
		// One more idle runs work posted alongside the result, such as view updates queued after
		// the condition turned true.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The alert shown last, leaving out the progress dialogs of the requests, or null. */
	public static AlertDialog alert() {
		List<Dialog> shown = ShadowDialog.getShownDialogs();
		// Walks from the newest dialog; ProgressDialog extends AlertDialog, so it is excluded by
		// name.
		for (int i = shown.size() - 1; i >= 0; i--) {
			if (shown.get(i) instanceof AlertDialog && !(shown.get(i) instanceof ProgressDialog))
				return (AlertDialog) shown.get(i);
		}
		return null;
	}

	/** The message of the alert shown last, or null. */
	public static String alertMessage() {
		AlertDialog dialog = alert();
		// String.valueOf turns the CharSequence message into a String; a shown alert without a
		// message gives "null".
		return dialog == null ? null : String.valueOf(shadowOf(dialog).getMessage());
	}

	/** Stores a watched user as Setting does once addaccount.do has answered, and makes it current. */
	public static void storeUser(String account, String name, String phone, String password) {
		Gooson.insertData(account, name, phone, "", password);
		Gooson.ReadPersonFromDB();
		// Makes the last position current; after two calls it is 1, so tests that need the first
		// user call setCurrentUserIndex(0).
		Gooson.setCurrentUserIndex(Gooson.getUserAccountArray().size() - 1);
	}
}
