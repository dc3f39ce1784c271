/*
 * A SimpleExpandableListAdapter that adds no behaviour: groups and their children bind the values
 * under groupFrom and childFrom to the views in groupTo and childTo, all through the superclass.
 */
package com.bellalix.alrolia.data;

import android.content.Context;
import android.widget.SimpleExpandableListAdapter;

import java.util.List;
import java.util.Map;

public class CustomExpandableListAdapter extends SimpleExpandableListAdapter {

	public CustomExpandableListAdapter(Context context,
			List<? extends Map<String, ?>> groupData, int groupLayout, String[] groupFrom, int[] groupTo,
			List<? extends List<? extends Map<String, ?>>> childData, int childLayout, String[] childFrom,
			int[] childTo) {
		super(context, groupData, groupLayout, groupFrom, groupTo, childData, childLayout, childFrom, childTo);
	}
}
