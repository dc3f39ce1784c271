/*
 * Shows five medicine reminder slots in a list, each with a time label and an on/off toggle, and
 * keeps them in step with a remote service. onCreate fills textList and checkList with defaults
 * and hands them to ScheduleListAdapter. It then registers RequestReceiver and calls initData,
 * whose GET reply arrives in the receiver and replaces dataMapArray; updateLayout then copies that
 * map into the two lists. Picking a time or flipping a toggle edits dataMapArray and calls
 * uploadData, whose POST reply also comes back through the receiver. Slot numbers are 1-based in
 * map keys and requests but 0-based in list positions.
 */
package com.bellalix.alrolia;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ToggleButton;

import com.bellalix.alrolia.data.Gooson;
import com.bellalix.alrolia.data.HttpRequest;
import com.bellalix.alrolia.data.HttpRequestPost;
import com.bellalix.alrolia.view.ScheduleListAdapter;
import com.bellalix.alrolia.view.TimePickerActivity;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

public class MedicineSchedule extends BaseActivity{
    private static final String TAG = "MedicineSchedule";
	/**
	 * True only between onResume and onPause; being static, it reads the same from anywhere in the
	 * process.
	 */
	public static boolean isOnTop = false;
	private RequestReceiver receiver = new RequestReceiver();
	/**
	 * Server reply merged with local edits: "numN" holds slot N's time as HH:mm or "none",
	 * "switchN" holds "on" or "off", and "status" and "msg" carry the reply outcome. A fetch in
	 * RequestReceiver replaces the whole map.
	 */
	private HashMap<String, String> dataMapArray = new HashMap<String, String>();
	private ScheduleListAdapter listItemAdapter;
	/**
	 * Slot count; the list sizes, the loops in updateLayout and the N in the map keys
	 * (1..MAX_COUNT) all follow it.
	 */
	public static int MAX_COUNT = 5;
	private SimpleDateFormat dateFormat = new SimpleDateFormat("a hh:mm");
    /**
     * Both lists are shared with the adapter and are only changed in place, never replaced, so
     * notifyDataSetChanged always redraws the same objects.
     */
    private final ArrayList<String> textList = new ArrayList<>();
    private final ArrayList<Boolean> checkList = new ArrayList<>();

	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.medicine_schedule);
        super.setHeaderTitle(getString(R.string.home_btnshow_medicines_remind));
		ListView list = (ListView)findViewById(R.id.shedule_listview);
		
		// The lists must already hold MAX_COUNT entries, because updateLayout and the listeners
		// only call set(), which throws on an index that doesn't exist yet.
		for (int i=0; i<MAX_COUNT; i++) {
    		textList.add(getString(R.string.default_medicine_string));
    		checkList.add(false);
    	}
		
		listItemAdapter = new ScheduleListAdapter(this, textList, checkList, new ToggleClickListener());
		list.setAdapter(listItemAdapter);
		list.setOnItemClickListener(new MedicineListClickListener());
		
		// The receiver only hears broadcasts whose action equals this class's full name.
		IntentFilter filter = new IntentFilter(getClass().getName());
        receiver = new RequestReceiver(); 
        MyApplication.registerAppReceiver(this, receiver, filter);

		// Runs after registration, so the reply to the first fetch has a receiver waiting for it.
		initData();
	}
    public void onDestroy() {
        Log.e(TAG, "onDestroy!") ;
        super.onDestroy();
        if (receiver!=null)
        {
            unregisterReceiver(receiver);
        }
    }
	@Override
	public void updateFromApi() {
		// Reloads the schedule from the server for the current user.
		initData();
	}
	  protected void onResume() {
		    Log.e(TAG, "onResume!") ;
		    super.onResume();
		    setCurrentUser();
		    isOnTop = true;
		}
		@Override
		public void onPause() {
			super.onPause();
			isOnTop = false;
		}

	@Override
	protected void onNewIntent(Intent intent)
	{
		super.onNewIntent(intent);
		// Switches to the user named in the extra; an account not in the list gives index -1 and
		// is ignored.
		if (intent.hasExtra("account"))
		{
			String account = intent.getExtras().getString("account");
			ArrayList<String> accountArray = Gooson.getUserAccountArray();
			int index = accountArray.indexOf(account);
			Log.e(TAG, "index: "+index);
			// switch to the requested user and reload the schedule
			if (index != -1)
			{
				Gooson.setCurrentUserIndex(index);
				initData();
			}
		}
	}

	/**
	 * Sends a signed GET for the current user's schedule. hashCodeForUrl supplies the "hash" and
	 * "timestamp" values; only the account is URI-encoded, and the other values are appended as
	 * they are. The result arrives later through RequestReceiver, not from this method.
	 */
	private void initData()
	{
		final String account  = Gooson.getCurrentUserAccount();
		final String passwd   = Gooson.getCurrentUserHashData();
		
		HashMap<String, String> result = HttpRequest.hashCodeForUrl(account, passwd);
		String hashdata = result.get("hash");
		String timeString = result.get("timestamp");
		final String UUID = Gooson.getDeviceIMEI();
		
		final String urlStr = "http://service.example:8087/OSGiRMS/appmedicine.do"+
							  "?account="+Uri.encode(account)+
							  "&data="+hashdata+
							  "&timeStamp="+timeString+
							  "&UUID="+UUID;
		 
		new HttpRequest(this).execute(urlStr);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		
		// Request code 0 comes from a list tap and 1 from a toggle. On OK the picked instant is
		// stored in 24-hour form: a 7:05 pm pick at position 2 becomes "num3" = "19:05", then the
		// list redraws and uploadData(3) sends it.
		if (resultCode == RESULT_OK)
		{
			if (requestCode == 0 || requestCode == 1)
			{
				Bundle bundle = data.getExtras();
				
				int position = bundle.getInt("position");
				long datetime = bundle.getLong("datetime");
				Date myDate = new Date(datetime);
				SimpleDateFormat time= new SimpleDateFormat("HH:mm");
				Log.e(TAG, "myDate: "+myDate);
				Log.e(TAG,"myDate: "+time.format(myDate));
				
				dataMapArray.put("num"+(position+1), time.format(myDate));
				
				updateLayout();
				uploadData(position+1);
			}
		}
		else if (resultCode == RESULT_CANCELED)
		{
			// Cancelling a picker opened by a toggle undoes the toggle's local "on" state without
			// uploading. A cancelled list tap (code 0) changes nothing.
			if (requestCode == 1)
			{
				Bundle bundle = data.getExtras();
				int position = bundle.getInt("position");
				checkList.set(position, false);
				dataMapArray.put("switch"+(position+1), "off");
				listItemAdapter.notifyDataSetChanged();
			}
		}
	}

	// open the time picker for the clicked schedule entry
    private class MedicineListClickListener implements AdapterView.OnItemClickListener {
	    @Override
	    public void onItemClick(AdapterView<?> parent, View v, int position, long id){
	        Log.e(TAG, "position = "+position);
	        Intent intent = new Intent(MedicineSchedule.this, TimePickerActivity.class);
	        Bundle bundle = new Bundle();
	        bundle.putInt("position", position);
	        intent.putExtras(bundle);
	        startActivityForResult(intent, 0);
	    }
    }
    
    private class ToggleClickListener implements View.OnClickListener {
		@Override
		public void onClick(View view) {
			// The toggle's tag holds the 1-based slot number. checkList and the switch key are
			// updated first. If the slot already has a real time, the new state is uploaded at
			// once. Otherwise the picker opens with code 1, so a time is chosen before anything is
			// sent.
			ToggleButton tb = (ToggleButton)view;
			int num = (Integer)tb.getTag();
    		boolean check = tb.isChecked();
    		checkList.set(num-1, check);
    		if (tb.isChecked())
    		{
    			dataMapArray.put("switch"+num, "on");
    		}
    		else
    		{
    			dataMapArray.put("switch"+num, "off");
    		}

    		if (dataMapArray.containsKey("num"+num))
    		{
    			if (!dataMapArray.get("num"+num).equals("none"))
    			{
    	    		uploadData(num);
    	    		return;
    			}
    		}
			Intent intent = new Intent(MedicineSchedule.this, TimePickerActivity.class);
			Bundle bundle = new Bundle();
			bundle.putInt("position", num-1);
			intent.putExtras(bundle);
			startActivityForResult(intent, 1);
		}
    }

	/**
	 * Network and IO error strings are shown as they are in a dialog. A reply carrying the "post"
	 * extra answers uploadData and only reports its status. Any other reply of TYPE_NORMAL with
	 * index 0 is a schedule fetch. A status of 0 means success.
	 */
	private class RequestReceiver extends BroadcastReceiver {

	    @Override
	    public void onReceive(Context context, Intent intent) 
	    {
			String result = intent.getExtras().getString("result");
	    	Log.e(TAG, "onReceive: "+result);			
			
			if (!result.equals(getString(R.string.network_connect_error)) &&
				!result.equals(getString(R.string.io_exception)))
			{
				if (intent.getExtras().containsKey("post"))
				{
					HashMap<String, String> map = HttpRequest.ProcessResponseForPosition(result);
					if (Integer.parseInt(map.get("status")) == 0)
					{
						Log.e(TAG, "Update Success!");
					}
					else
					{
	            		Log.e(TAG, "error: "+map.get("msg"));
	            		
	                	AlertDialog.Builder dialog = new AlertDialog.Builder(MedicineSchedule.this); 
	                	
	            		dialog.setTitle(getString(R.string.alert));
	            		dialog.setMessage(map.get("msg"));		
	            		
	                	dialog.setNegativeButton(getString(R.string.yes), new DialogInterface.OnClickListener()
	            		{
	                		public void onClick(DialogInterface dialog, int whichButton) {
	                			dialog.cancel();
	                		}
	                	});
	                	
	            		dialog.show();
					}
				}
				else
				{
					int type_id  = intent.getIntExtra("type", -1);
					switch (type_id)
					{
						case HttpRequest.TYPE_NORMAL:
			        		Log.d(TAG, "TYPE_NORMAL");
			        		int index = intent.getIntExtra("index", -1);
			        		switch (index)
			        		{
			            		case 0:
			                		// Local edits not yet uploaded are dropped here. On a nonzero
			                		// status the map is still replaced, but the lists are not
			                		// redrawn.
			                		dataMapArray = HttpRequest.ProcessResponseForPosition(result);
			                		
			                		if (Integer.parseInt(dataMapArray.get("status")) == 0)
			                		{
			                			Log.e(TAG, ""+dataMapArray);
			                			updateLayout();
			                		}
			                		else
			                		{
			                    		Log.e(TAG, "error: "+dataMapArray.get("msg"));
			                    		
			                        	AlertDialog.Builder dialog = new AlertDialog.Builder(MedicineSchedule.this); 
			                        	
			                    		dialog.setTitle(getString(R.string.alert));
			                    		dialog.setMessage(dataMapArray.get("msg"));		
			                    		
			                        	dialog.setNegativeButton(getString(R.string.yes), new DialogInterface.OnClickListener()
			                    		{
			                        		public void onClick(DialogInterface dialog, int whichButton) {
			                        			dialog.cancel();
			                        		}
			                        	});
			                        	
			                    		dialog.show();
			                		}
			            			break;
			        			default:
			        				break;
			        		}
			        		break;
			        	default:
			        		break;
					}
				}				
			}
			else
			{
				AlertDialog.Builder dialog = new AlertDialog.Builder(MedicineSchedule.this); 
	        	
	    		dialog.setTitle(getString(R.string.alert));
	    		dialog.setMessage(result);		
	    		
	        	dialog.setNegativeButton(getString(R.string.yes), new DialogInterface.OnClickListener()
	    		{
	        		public void onClick(DialogInterface dialog, int whichButton) {
	        			dialog.cancel();
	        		}
	        	});
	        	
	    		dialog.show();
			}
	    }
	}
	
	/**
	 * Slot labels fall back to the default string when the key is missing or holds "none". A
	 * switch is on only when its value is exactly "on"; any other value, or no value, means off.
	 */
	private void updateLayout()
	{
		// get shedule time
		for (int i=0; i<MAX_COUNT; i++)
		{
        	String key = "num"+(i+1);
        	
        	if (dataMapArray.containsKey(key))
        	{
        		if (dataMapArray.get(key).equals("none"))
        		{
        			textList.set(i, getString(R.string.default_medicine_string));
        		}
        		else
        		{
		        	textList.set(i, dataMapArray.get(key));
        		}
        	}
        	else
        	{
        		textList.set(i, getString(R.string.default_medicine_string));
        	}
		}
		
		// get switch state
		for (int i=0; i<MAX_COUNT; i++)
		{
        	String key = "switch"+(i+1);
        	checkList.set(i, false);
        	if (dataMapArray.containsKey(key) && dataMapArray.get(key).equals("on"))
        	{
	        	checkList.set(i, true);
        	}
		}
		
		listItemAdapter.notifyDataSetChanged();
	}
	
	/**
	 * The time comes from dataMapArray and the action from checkList, and the switch key is
	 * brought into line with checkList. Example: number 3, checked, "num3" = "08:30" adds
	 * number=3&action=on&datetime=08:30 to the signed query. The reply is handled in
	 * RequestReceiver's "post" branch.
	 */
	private void uploadData(int number)
	{
		String date = dataMapArray.get("num"+number);
		String action = "off";
		boolean isCheck = checkList.get(number-1).booleanValue();
		if (isCheck) {
			dataMapArray.put("switch"+number, "on");
			action = "on";
		}
		else {
			dataMapArray.put("switch"+number, "off");
		}
		Log.e(TAG, "uploadData: "+number+", date: "+date+", action: "+action);

		final String account  = Gooson.getCurrentUserAccount();
		final String passwd   = Gooson.getCurrentUserHashData();
		
		HashMap<String, String> result = HttpRequest.hashCodeForUrl(account, passwd);
		String hashdata = result.get("hash");
		String timeString = result.get("timestamp");
		final String UUID = Gooson.getDeviceIMEI();
		
		final String urlStr = "http://service.example:8087/OSGiRMS/updatemedicine.do"+
		 					  "?account="+Uri.encode(account)+
							  "&data="+hashdata+
							  "&timeStamp="+timeString+
							  "&UUID="+UUID+
							  "&number="+number+
							  "&action="+action+
							  "&datetime="+date;
		
		new HttpRequestPost(this).execute(urlStr);
	}
}
