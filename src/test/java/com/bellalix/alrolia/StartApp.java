/*
 * Runs the app once from a launcher intent against the local CareServer, printing results rather
 * than asserting them. It builds the entry activity, clicks Enter, and builds Home from the intent
 * that click started. It then prints each visible non-empty text of both screens and the last
 * alert's message, and writes a PNG of Home. NATIVE graphics mode makes drawing produce real
 * pixels for the file. Starting and stopping the server in try/finally means a failure still stops
 * it and releases Gooson's state.
 */
package com.bellalix.alrolia;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the app as Android's launcher would, with the care server stand-in on this machine:
 * mvn -B test -Dtest=StartApp
 * It shows the entry screen, presses Enter, prints what Home shows and saves target/home.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

	@Test
	public void start() throws Exception {
		TestHost.start();
		try {
			Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
			EntryActivity entry = Robolectric.buildActivity(EntryActivity.class, launch).setup().get();
			print("Entry screen", entry);
			entry.findViewById(R.id.entryButton).performClick();
			Home home = Robolectric.buildActivity(Home.class, shadowOf(entry).getNextStartedActivity()).setup().get();
			print("Home", home);
			System.out.println("Alert: " + TestHost.alertMessage());
			save(home, new File("target/home.png"));
		} finally {
			TestHost.stop();
		}
	}

	private static void print(String title, Activity activity) {
		StringBuilder out = new StringBuilder("== " + title + " ==\n");
		texts(activity.getWindow().getDecorView(), out);
		System.out.print(out);
	}

	/**
	 * Depth-first walk in child order; a view that is not VISIBLE is skipped with its whole
	 * subtree, so text inside hidden or gone containers is never printed.
	 */
	private static void texts(View view, StringBuilder out) {
		if (view.getVisibility() != View.VISIBLE)
			return;
		if (view instanceof TextView && ((TextView) view).getText().length() > 0)
			out.append("  [").append(((TextView) view).getText()).append("]\n");
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				texts(((ViewGroup) view).getChildAt(i), out);
		}
	}

	private static void save(Activity activity, File file) throws Exception {
		View root = activity.getWindow().getDecorView();
		// The bitmap takes the decor view's laid-out size, which setup() has already measured and
		// laid out.
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		try (FileOutputStream out = new FileOutputStream(file)) {
			// PNG is lossless, so the quality value of 100 is ignored.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Screenshot: " + file.getAbsolutePath());
	}
}
