package com.bellalix.alrolia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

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
		assertEquals(home.getString(R.string.alert_no_user), TestHost.alertMessage());
	}
}
