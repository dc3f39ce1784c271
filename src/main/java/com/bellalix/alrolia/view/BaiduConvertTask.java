/*
 * Subclasses supply onConverted and start the task with execute(points...). doInBackground
 * converts each point in turn, and onPostExecute picks between the callback and the alert by
 * whether it got an array back.
 */
package com.bellalix.alrolia.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.AsyncTask;

import com.baidu.mapapi.GeoPoint;
import com.bellalix.alrolia.R;
import com.bellalix.alrolia.data.BaiduAPIConverter;

import java.io.IOException;

/**
 * Converts points to Baidu coordinates through BaiduAPIConverter off the UI thread (a null point
 * stays null) and hands them to onConverted; when a point can't be converted, the usual alert shows.
 */
public abstract class BaiduConvertTask extends AsyncTask<GeoPoint, Void, GeoPoint[]> {
	private final Activity activity;

	protected BaiduConvertTask(Activity activity) {
		this.activity = activity;
	}

	// returns null when a point could not be converted
	@Override
	protected GeoPoint[] doInBackground(GeoPoint... points) {
		// Output index i matches input index i, so callers pair each result with its source by
		// position.
		GeoPoint[] converted = new GeoPoint[points.length];
		try {
			for (int i = 0; i < points.length; i++) {
				if (points[i] == null) continue;
				converted[i] = BaiduAPIConverter.testPost(points[i].getLatitudeE6(), points[i].getLongitudeE6());
				// One failed point ends the loop, so onConverted never gets a partly converted
				// array.
				if (converted[i] == null) return null;
			}
		}
		catch (IOException e) {
			e.printStackTrace();
			return null;
		}
		return converted;
	}

	@Override
	protected void onPostExecute(GeoPoint[] points) {
		// onPostExecute runs on the UI thread, where the dialog can be built from the held
		// activity; its only button just dismisses it.
		if (points == null) {
			AlertDialog.Builder dialog = new AlertDialog.Builder(activity);
			dialog.setTitle(activity.getString(R.string.alert));
			dialog.setMessage(activity.getString(R.string.io_exception));
			dialog.setNegativeButton(activity.getString(R.string.yes), null);
			dialog.show();
			return;
		}
		onConverted(points);
	}

	protected abstract void onConverted(GeoPoint[] points);
}
