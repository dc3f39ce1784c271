/*
 * Turns two parallel lists, item texts and on/off states, into numbered schedule rows, each with a
 * toggle button. The row count follows the text list, so the check list must be at least as long.
 * Toggle clicks all go to one shared listener, which tells rows apart by the button's tag.
 */
package com.bellalix.alrolia.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.bellalix.alrolia.MyApplication;
import com.bellalix.alrolia.R;
import com.bellalix.alrolia.data.TextSizeDefinition;

import java.util.ArrayList;

public class ScheduleListAdapter extends BaseAdapter {

	private Context mContext;
	ArrayList<String> mTextList;
	ArrayList<Boolean> mCheckList;
	View.OnClickListener toggleOnClickListener;
	
	public ScheduleListAdapter(Context context, ArrayList<String> text,
			ArrayList<Boolean> check, View.OnClickListener listener) {
		mContext = context;
		mTextList = text;
		mCheckList = check;
		toggleOnClickListener = listener;
	}
	
	@Override
	public int getCount() {
		return mTextList.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position itself rather than the list entry.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A new row is inflated on every call, and convertView is never reused.
		convertView = LayoutInflater.from(mContext).inflate(R.layout.schedule_listitem, null);  
		TextView listItemTitle = (TextView)convertView.findViewById(R.id.listItemTitle);
		TextView listItemText = (TextView)convertView.findViewById(R.id.listItemText);
		ToggleButton listItemToggleButton = (ToggleButton)convertView.findViewById(R.id.listItemToggleButton);
		
		MyApplication.setTextSize(listItemTitle, TextSizeDefinition.ListItem);
		MyApplication.setTextSize(listItemText, TextSizeDefinition.ListItem);
		MyApplication.setTextSize(listItemToggleButton, TextSizeDefinition.ListItem);
		
		listItemTitle.setText("" + (position + 1) + ".");
		listItemText.setText(mTextList.get(position));
		listItemToggleButton.setChecked(mCheckList.get(position).booleanValue());
		// The tag holds the 1-based row number, matching the label set above.
		listItemToggleButton.setTag(position + 1);
		if(toggleOnClickListener != null){
			listItemToggleButton.setOnClickListener(toggleOnClickListener);
		}
		
		return convertView;
	}

}
