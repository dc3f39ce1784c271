// Plain stand-in for com.baidu.mapapi (Baidu Maps Android API); a map renderer is not rebuilt.
package com.baidu.mapapi;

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
