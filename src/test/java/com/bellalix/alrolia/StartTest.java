/*
 * Checks the app's start path. The Enter button leads to Home with its grid of nine buttons, an
 * alert appears when no user is stored, the no-network alert closes the app, and Home's footer
 * buttons page between users. Each test gets a fresh CareServer and Gooson state from TestHost.
 * Users are written straight into storage with TestHost.storeUser instead of through the add
 * dialog.
 */
package com.bellalix.alrolia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.support.v4.view.ViewPager;
import android.widget.GridView;
import android.widget.TextView;

import com.bellalix.alrolia.data.Gooson;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@Before
	public void setUp() throws Exception {
		TestHost.start();
	}

	@After
	public void tearDown() throws Exception {
		TestHost.stop();
	}

	@Test
	public void enterOpensHomeWithNineButtons() {
		EntryActivity entry = Robolectric.buildActivity(EntryActivity.class).setup().get();
		entry.findViewById(R.id.entryButton).performClick();
		Intent next = shadowOf(entry).getNextStartedActivity();
		assertEquals(Home.class.getName(), next.getComponent().getClassName());

		Home home = Robolectric.buildActivity(Home.class, next).setup().get();
		GridView grid = (GridView) home.findViewById(R.id.grid_mainButton);
		assertEquals(9, grid.getAdapter().getCount());
		assertEquals("Home", ((TextView) home.findViewById(R.id.text_title)).getText().toString());
		// No user is stored yet, so Home shows the no-user alert as soon as it starts.
		assertEquals(home.getString(R.string.alert_no_user), TestHost.alertMessage());
	}

	@Test
	public void noNetworkAlertClosesTheApp() {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Clearing the active network info makes the entry screen see no connection, so it shows
		// the no-network alert while starting.
		shadowOf(cm).setActiveNetworkInfo(null);
		EntryActivity entry = Robolectric.buildActivity(EntryActivity.class).setup().get();
		assertEquals(entry.getString(R.string.msg_alert_no_network), TestHost.alertMessage());
		// The neutral button ends the app; waitFor idles the main looper until the entry activity
		// reports it is finishing.
		TestHost.alert().getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
		TestHost.waitFor(() -> entry.isFinishing());
	}

	@Test
	public void footerChangesTheCurrentUser() {
		TestHost.storeUser("meiling01", "Chen Mei-ling", "0912345678", "lotus2468");
		TestHost.storeUser("wenhsiung52", "Lin Wen-hsiung", "0922333444", "pine7531");
		// storeUser made the last user current; resetting to the first makes the pager start on
		// page 0.
		Gooson.setCurrentUserIndex(0);
		Home home = Robolectric.buildActivity(Home.class).setup().get();
		ViewPager pager = (ViewPager) home.findViewById(R.id.pager);
		assertEquals(2, pager.getAdapter().getCount());
		assertEquals(0, pager.getCurrentItem());
		// On the first page the left button is disabled, and after moving right to the last page
		// the right one is; each click also changes Gooson's current user.
		assertFalse(home.findViewById(R.id.down_button_left).isEnabled());

		home.findViewById(R.id.down_button_right).performClick();
		assertEquals(1, Gooson.getCurrentUserIndex());
		assertEquals("wenhsiung52", Gooson.getCurrentUserAccount());
		assertFalse(home.findViewById(R.id.down_button_right).isEnabled());

		home.findViewById(R.id.down_button_left).performClick();
		assertEquals("meiling01", Gooson.getCurrentUserAccount());
	}
}
