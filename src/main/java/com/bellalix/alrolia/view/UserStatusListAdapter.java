/*
 * Supplies rows for a list in which each row shows a bold Arial title above a text, both taken
 * from two parallel lists at the same position.
 */
package com.bellalix.alrolia.view;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.bellalix.alrolia.R;
import com.bellalix.alrolia.UserStatusList;

import java.util.ArrayList;

public class UserStatusListAdapter extends BaseAdapter  {

	private Context mContext;
	ArrayList<String> mTitleList;
	ArrayList<String> mTextList;
	
	public UserStatusListAdapter(Context context, ArrayList<String> title_list, ArrayList<String> text_list){
		mContext = context;
		mTitleList = title_list;
		mTextList = text_list;
	}
	
	@Override
	public int getCount() {
		// The count comes from UserStatusList.LIST_ITEM_COUNT rather than the lists, so both lists
		// need at least that many entries or the get calls in getView throw.
		return UserStatusList.LIST_ITEM_COUNT;
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		// A new row is inflated on every call without reusing convertView, and the font is loaded
		// from assets each time too.
		View view = LayoutInflater.from(mContext).inflate(R.layout.user_status_listitem, null);
		TextView title = (TextView)view.findViewById(R.id.listItemTitle);
		TextView text = (TextView)view.findViewById(R.id.listItemText);
		title.setText(mTitleList.get(position));
		text.setText(mTextList.get(position));
		
		Typeface mfont = Typeface.createFromAsset(mContext.getAssets(), "fonts/Arial.ttf");
		// Only the title gets the font and bold style; the text view keeps the layout's typeface.
		title.setTypeface(mfont, Typeface.BOLD);
		
		return view;
	}

}
