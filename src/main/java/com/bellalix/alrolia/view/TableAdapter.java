/*
 * Binds record maps into rows as SimpleAdapter does. Through getTitleView it also inflates one
 * extra copy of the row layout whose text views hold column titles instead of data.
 */
package com.bellalix.alrolia.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import java.util.List;
import java.util.Map;

/**
 * One row per record in the item layout, and a title row in the same layout so the columns line up.
 */
public class TableAdapter extends SimpleAdapter {
	private final Context mContext;
	private final int mResource;
	private final int[] mTo;
	private final String[] mTitles;

	public TableAdapter(Context context, List<? extends Map<String, ?>> data, int resource,
			String[] from, int[] to, String[] titles) {
		super(context, data, resource, from, to);
		mContext = context;
		mResource = resource;
		mTo = to;
		mTitles = titles;
	}

	public View getTitleView() {
		View view = LayoutInflater.from(mContext).inflate(mResource, null);
		// Stops at the shorter array, so surplus titles are ignored and surplus views keep the
		// layout's own text; every id in mTo must belong to a TextView.
		for (int i = 0; i < mTo.length && i < mTitles.length; i++) {
			((TextView) view.findViewById(mTo[i])).setText(mTitles[i]);
		}
		return view;
	}
}
