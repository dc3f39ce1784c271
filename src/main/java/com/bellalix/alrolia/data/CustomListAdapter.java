/*
 * A SimpleAdapter that adds no behaviour: each row binds the values under from to the views in to.
 */
package com.bellalix.alrolia.data;

import android.content.Context;
import android.widget.SimpleAdapter;

import java.util.List;
import java.util.Map;

public class CustomListAdapter extends SimpleAdapter {

	public CustomListAdapter(Context context, List<? extends Map<String, ?>> data, int resource,
			String[] from, int[] to) {
		super(context, data, resource, from, to);
	}
}
