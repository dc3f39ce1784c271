/*
 * Exercises the Setting screen's option rows under Robolectric: the map choice radio buttons, the
 * push toggle, the privacy and terms detail screens, and the version row. Each test starts the
 * care server through TestHost before it runs and stops it afterwards, which also releases
 * Gooson's static state, so every test begins as a fresh install. The helpers build Setting
 * through setup(), which takes it from create through resume. They reach rows of tableView2 by the
 * index constants Setting declares. Where a click starts another screen, they build that activity
 * from the very intent the click recorded.
 */
package com.bellalix.alrolia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.bellalix.alrolia.data.Gooson;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
public class SettingOptionsTest {
	/**
	 * Font asset path that the detail text's typeface family is compared with; Robolectric's
	 * shadow typeface reports the family it was created from.
	 */
	private static final String ARIAL = "fonts/Arial.ttf";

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

	/**
	 * Rows are found by child position, so the index constants from Setting must match the order
	 * in which rows are added to tableView2.
	 */
	private static ViewGroup softwareRow(Setting setting, int index) {
		return (ViewGroup) ((ViewGroup) setting.findViewById(R.id.tableView2)).getChildAt(index);
	}

	/** Taps the row of tableView2 and opens the screen it asks for. */
	private static TextView detail(int index) {
		Setting setting = openSetting();
		softwareRow(setting, index).performClick();
		// Robolectric records started activities instead of launching them, and
		// getNextStartedActivity takes the oldest one off that record, so each detail call
		// consumes exactly the intent its own click produced.
		Intent intent = shadowOf(setting).getNextStartedActivity();
		assertEquals(SettingDetail.class.getName(), intent.getComponent().getClassName());
		return (TextView) Robolectric.buildActivity(SettingDetail.class, intent).setup().get().findViewById(R.id.textView);
	}

	private static String family(TextView view) {
		// Yields null when the view has no typeface set, so the English test's inequality checks
		// also pass for an unset, default typeface.
		return view.getTypeface() == null ? null : shadowOf(view.getTypeface()).getFontDescription().getFamilyName();
	}

	@Test
	public void mapChoiceIsStoredAndShownOnReopening() {
		ActivityController<Setting> controller = Robolectric.buildActivity(Setting.class).setup();
		controller.get().findViewById(R.id.radio1).performClick();
		assertEquals(Gooson.MAP_TYPE_BAIDU, Gooson.getMapType());
		// Taking the activity through pause, stop and destroy and then calling goodbye drops
		// Gooson's in-memory state, so the reopened screen can only show the choice if it was
		// persisted.
		controller.pause().stop().destroy();
		Gooson.goodbye();

		Setting setting = openSetting();
		assertTrue(((RadioButton) setting.findViewById(R.id.radio1)).isChecked());
		assertFalse(((RadioButton) setting.findViewById(R.id.radio0)).isChecked());
		assertEquals(Gooson.MAP_TYPE_BAIDU, Gooson.getMapType());
	}

	@Test
	public void pushToggleFallsBackToOffWithoutPushService() {
		// Starting unchecked and staying unchecked after a click, with no service started, is what
		// the test counts as falling back to off.
		ToggleButton toggle = (ToggleButton) openSetting().findViewById(R.id.toggle);
		assertFalse(toggle.isChecked());
		toggle.performClick();
		assertFalse(toggle.isChecked());
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());
	}

	@Test
	public void privacyAndTermsInEnglish() {
		TextView privacy = detail(Setting.PRIVACY_POLICY);
		assertTrue(privacy.getText().toString().startsWith("Privacy Policy"));
		// English text must not use the bundled font asset; either another family or no typeface
		// passes.
		assertNotEquals(ARIAL, family(privacy));
		TextView terms = detail(Setting.TERMS_OF_SERVICE);
		assertTrue(terms.getText().toString().startsWith("AlroLia Terms of Service"));
		assertNotEquals(ARIAL, family(terms));
	}

	/**
	 * The zh-rTW qualifier loads Traditional Chinese resources, and in that locale both texts must
	 * use the bundled font asset; the terms check uses contains because its title need not come
	 * first.
	 */
	@Test
	@Config(qualifiers = "zh-rTW")
	public void privacyAndTermsInTraditionalChinese() {
		TextView privacy = detail(Setting.PRIVACY_POLICY);
		assertTrue(privacy.getText().toString().startsWith("隱私權政策"));
		assertEquals(ARIAL, family(privacy));
		TextView terms = detail(Setting.TERMS_OF_SERVICE);
		assertTrue(terms.getText().toString().contains("服務條款"));
		assertEquals(ARIAL, family(terms));
	}

	@Test
	public void versionRowShowsVersionAndOpensStoreElseWeb() {
		Setting setting = openSetting();
		// The label is the software_info_4 string, two spaces and the version name, here 1.0.
		assertEquals(setting.getString(R.string.software_info_4) + "  1.0",
				((TextView) softwareRow(setting, Setting.VERSION_NAME).getChildAt(0)).getText().toString());
		softwareRow(setting, Setting.VERSION_CHECK).performClick();
		// The first click is recorded even though nothing can resolve the market intent, because
		// Robolectric does not check activities until told to.
		Intent store = shadowOf(setting).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, store.getAction());
		assertEquals(Uri.parse("market://details?id=com.bellalix.alrolia"), store.getData());

		// no store app: the web page
		Intent web = new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=com.bellalix.alrolia"));
		ResolveInfo browser = new ResolveInfo();
		browser.activityInfo = new ActivityInfo();
		browser.activityInfo.packageName = "browser";
		browser.activityInfo.name = "Browser";
		// Only the web intent now resolves, to the registered browser, and checkActivities(true)
		// makes starting an unresolvable intent fail, so the market intent fails and the screen is
		// expected to start the web intent instead; only the data URIs are compared.
		shadowOf(setting.getPackageManager()).addResolveInfoForIntent(web, browser);
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		softwareRow(setting, Setting.VERSION_CHECK).performClick();
		assertEquals(web.getData(), shadowOf(setting).getNextStartedActivity().getData());
	}
}
