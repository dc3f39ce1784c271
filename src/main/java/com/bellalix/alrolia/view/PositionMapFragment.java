/*
 * Chooses the activity the host fragment embeds: PositionMapActivity when Gooson reports the
 * Google map type, otherwise BaiduPositionMapActivity.
 */
package com.bellalix.alrolia.view;

import android.app.Activity;

import com.bellalix.alrolia.BaiduPositionMapActivity;
import com.bellalix.alrolia.PositionMapActivity;
import com.bellalix.alrolia.data.Gooson;

public class PositionMapFragment extends ActivityHostFragment {

	@Override
	protected Class<? extends Activity> getActivityClass() {
		return Gooson.getMapType() == Gooson.MAP_TYPE_GOOGLE ? PositionMapActivity.class : BaiduPositionMapActivity.class;
	}
}
