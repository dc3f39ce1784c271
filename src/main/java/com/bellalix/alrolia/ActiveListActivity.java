/*
 * Shows the activity records as a numbered list, one row per record in myData's count, with each
 * record's time as the text. Clicking a row passes its position to ActiveArea.onListItemClick,
 * which moves back to the map. onCreateView builds the rows when the view is made, and updateList
 * rebuilds them in place for later replies.
 */
package com.bellalix.alrolia;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.bellalix.alrolia.data.CustomListAdapter;

import java.util.ArrayList;
import java.util.HashMap;

public class ActiveListActivity extends Fragment
{
    /**
     * Stays null until onCreateView runs, which is why updateList checks it before notifying.
     */
    private CustomListAdapter listItemAdapter;
    /**
     * Final and shared with the adapter, so both builders clear and refill it rather than
     * replacing it.
     */
    private final ArrayList<HashMap<String, Object>> listItem = new ArrayList<HashMap<String, Object>>();
    /**
     * Set only by the two-argument constructor; row clicks are forwarded to it.
     */
    private ActiveArea mContext;
    private HashMap<String, Object> myData;
    private static final String TAG = "ActiveListActivity";

    public ActiveListActivity(ActiveArea context, HashMap<String, Object> myData)
    {
        mContext = context;
        this.myData = myData;
    }

    // the fragment manager makes the fragment anew this way when the screen is recreated, and
    // ActiveArea then drops it
    public ActiveListActivity()
    {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
    /**
     * Rows past the end of the list get an empty string, so every counted record still gets a row;
     * for example, count 3 with two times leaves row 3 blank. Values that exist pass through
     * MyApplication.fixTimeFormat with a space.
     */
    private HashMap<String, Object> putValue(HashMap<String, Object>  mapTo, ArrayList<?>listFrom, int index, String key)
    {
        if(listFrom.size() > index)
        {
            mapTo.put(key, MyApplication.fixTimeFormat(listFrom.get(index).toString(), " "));
        }
        else
            mapTo.put(key, "");

        return mapTo;
    }

    @Override
    public View  onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.active_area_list, container, false);
        ListView mListView = (ListView) view.findViewById(R.id.active_listview);

        int dataCount = 0;
        ArrayList<?> timeArray = new ArrayList<String>();
        ArrayList<?> locationArray = new ArrayList<String>();
        ArrayList<?> electricityArray = new ArrayList<String>();
        listItem.clear();

        // count must be stored as a String here because of the cast; time is read only when count
        // is present.
        if(myData.containsKey("count"))
        {
            dataCount = Integer.parseInt((String) myData.get("count"));
            timeArray = (ArrayList<?>) myData.get("time");
        }

        for (int i = 0; i < dataCount; i++) {
            HashMap<String, Object> map = new HashMap<String, Object>();
            // The row title is the 1-based number followed by a dot, such as "1." for position 0.
            map.put("count", (i + 1) + ".");
            map = putValue(map, timeArray, i, "time");
            listItem.add(map);
        }


        // Pairs the count key with listItemTitle and the time key with listItemText.
        listItemAdapter = new CustomListAdapter(view.getContext(), listItem
                , R.layout.active_area_listitem
                , new String[]{"count", "time"}
                , new int[]{R.id.listItemTitle, R.id.listItemText});

        mListView.setAdapter(listItemAdapter);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                mContext.onListItemClick(position);
            }
        });

        return view;
    }



    /**
     * Rebuilds the rows from a new reply; unlike onCreateView, the times go in as given, without
     * fixTimeFormat.
     */
    public void updateList(HashMap<String, Object> myData)
    {
        this.myData = myData;
        listItem.clear();
        int dataCount = 0;
        ArrayList<String> timeArray = new ArrayList<String>();

        if(myData.containsKey("count"))
        {
            dataCount = Integer.parseInt((String) myData.get("count"));
        }
        if(myData.containsKey("count"))
        {
            timeArray = (ArrayList<String>) myData.get("time");
        }
        for (int i = 0; i < dataCount; i++) {
            HashMap<String, Object> map = new HashMap<String, Object>();
            map.put("count", (i + 1) + ".");
            // Same padding rule as putValue: a record with no time gets an empty string.
            if(timeArray.size() > i)
                map.put("time", timeArray.get(i));
            else
                map.put("time", "");
            listItem.add(map);
        }

        // before the fragment's view is made, onCreateView fills the list
        if (listItemAdapter != null)
            listItemAdapter.notifyDataSetChanged();


    }

}
