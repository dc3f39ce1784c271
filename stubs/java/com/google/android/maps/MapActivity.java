// Plain stand-in for com.google.android.maps (Google Maps add-on for Android); a map renderer is not rebuilt.
package com.google.android.maps;

import android.app.Activity;

/**
 * Base activity for screens that show a MapView.
 */
public abstract class MapActivity extends Activity {

	/**
	 * Tells whether the activity shows route information (the map service's terms ask for it).
	 */
	protected abstract boolean isRouteDisplayed();
}
