/*
 * Hosts the map screen in a fragment, choosing ActiveMapActivity when Gooson.getMapType() equals
 * MAP_TYPE_GOOGLE and BaiduActiveMapActivity for any other value.
 */
package com.bellalix.alrolia.view;

import android.app.Activity;

import com.bellalix.alrolia.ActiveMapActivity;
import com.bellalix.alrolia.BaiduActiveMapActivity;
import com.bellalix.alrolia.data.Gooson;

public class ActiveMapFragment extends ActivityHostFragment {

	@Override
	protected Class<? extends Activity> getActivityClass() {
		return Gooson.getMapType() == Gooson.MAP_TYPE_GOOGLE ? ActiveMapActivity.class : BaiduActiveMapActivity.class;
	}

}
