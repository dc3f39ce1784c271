/*
 * Shows a fixed number of follow-up visit reminder rows, each with a date text and an on/off
 * toggle, and keeps them in step with a remote service. On creation it fills default rows,
 * registers a broadcast receiver and fetches the current user's settings; that reply is parsed
 * into dataMapArray, whose keys numN and switchN (N counted from 1) drive updateLayout. Tapping a
 * row, or switching on a row with no date, opens DatePickerActivity; the picked time is written
 * into dataMapArray and sent back through uploadData. textList, checkList and dataMapArray are
 * shared by every handler and stay aligned: list index i matches key suffix i+1.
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
import com.bellalix.alrolia.view.DatePickerActivity;
import com.bellalix.alrolia.view.ScheduleListAdapter;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

public class RevisitSchedule extends BaseActivity {

	private static final String TAG = "RevisitSchedule";
	
	private ScheduleListAdapter listItemAdapter;
	
	/**
	 * Produces the strings stored under numN keys and sent as the datetime parameter; uploadData
	 * later replaces its space with %20.
	 */
	private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
	
	/**
	 * Number of reminder rows; the lists, the keys num1..numMAX_COUNT and
	 * switch1..switchMAX_COUNT, and updateLayout's loop all rely on it, so it must hold its value
	 * before onCreate fills the lists.
	 */
	public static int MAX_COUNT = 2;
	
	/**
	 * True only between onResume and onPause; being static, it is one flag for all instances.
	 */
	public static boolean isOnTop = false;
	
	private RequestReceiver receiver = new RequestReceiver();
	
	/**
	 * Holds the last parsed fetch reply plus local edits: numN holds a date string or "none",
	 * switchN holds on or off, and status and msg come from the reply.
	 */
	private HashMap<String, String> dataMapArray = new HashMap<String, String>();
	
	//列表內容的資料放在集合来進行管理
	private final ArrayList<String> textList = new ArrayList<String>();
	/**
	 * Toggle state per row, index-aligned with textList; the adapter receives these same lists,
	 * which is why each change here is followed by notifyDataSetChanged.
	 */
	private final ArrayList<Boolean> checkList = new ArrayList<Boolean>();
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.revisit_schedule);
		super.setHeaderTitle(getString(R.string.home_btnshow_hospital_remind));
		
		//获取ListView对象
		ListView listView = (ListView) findViewById(R.id.shedule_listview);
		
		//填入預設資料
		for (int i = 0; i < MAX_COUNT; i++) {
			// Placeholder rows shown until the fetch reply fills real values.
			textList.add(getString(R.string.default_revisit_string));
			checkList.add(false);
		}
		//实例化自定義的适配器
		listItemAdapter = new ScheduleListAdapter(this, textList, checkList, new ToggleClickListener());
		//为ListView添加事件处理对象
		listView.setAdapter(listItemAdapter);
		listView.setOnItemClickListener(new RevisitListClickListener());
		
		// The action is this class's fully qualified name, so only broadcasts sent with that exact
		// action reach RequestReceiver.
		IntentFilter filter = new IntentFilter(this.getClass().getName());
		receiver = new RequestReceiver();
		MyApplication.registerAppReceiver(this, receiver, filter);
		
		// The fetch starts only after the receiver is registered, so a reply always has a
		// listener.
		initData();
	}

	@Override
	public void updateFromApi() {
		initData();
	}

	@Override
	protected void onResume() {
		super.onResume();
		super.setCurrentUser();
		isOnTop = true;
	}
	
    @Override 
    public void onDestroy(){ 
    	super.onDestroy();
    	
		if (receiver != null) {
			// Stops broadcasts from reaching this activity once it is destroyed.
			this.unregisterReceiver(receiver);
		}
    }
	
	@Override
	public void onPause() {
		super.onPause();
		
		isOnTop = false;
	}
	
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		
		// An incoming account switches the current user to that account's position in Gooson's
		// list and refetches; an account not in the list (index -1) changes nothing.
		if (intent.hasExtra("account")) {
			String account = intent.getExtras().getString("account");
			ArrayList<String> accountArray = Gooson.getUserAccountArray();
			
			int index = accountArray.indexOf(account);
			Log.e("test", "index: " + index);
			if (index != -1) {
				Gooson.setCurrentUserIndex(index);
				initData();
			}
		}
	}
	
	private void initData() {
		String account = Gooson.getCurrentUserAccount();
		String passwd = Gooson.getCurrentUserHashData();
		
		// The request sends the hash and timestamp from hashCodeForUrl rather than the stored
		// password data, plus the device id as UUID; only the account is URI-encoded.
		HashMap<String, String> result = HttpRequest.hashCodeForUrl(account, passwd);
		String hashdata = result.get("hash");
		String timeString = result.get("timestamp");
		String UUID = Gooson.getDeviceIMEI();
		
		String urlStr = "http://care.example:8087/OSGiRMS/apphospital.do"+"?account="+Uri.encode(account)+"&data="+hashdata+"&timeStamp="+timeString+"&UUID="+UUID;
		new HttpRequest(RevisitSchedule.this).execute(urlStr);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		if (resultCode == RESULT_OK) {
			// Code 0 comes from tapping a row and code 1 from switching on a row with no date;
			// both return the zero-based row position and the picked time in milliseconds.
			if (requestCode == 0 || requestCode == 1) {
				Bundle bundle = data.getExtras();
				
				int position = bundle.getInt("position");
				long datetime = bundle.getLong("datetime");
				
				Date date = new Date(datetime);
				Date nowTime = new Date();
				
				Log.e(TAG, "myDate: " + date);
				Log.e(TAG, "myDate: " + dateFormat.format(date));
				
				// A time already past is refused with a dialog; for code 1 the toggle that opened
				// the picker is also turned back off, while for code 0 the row keeps its old
				// state.
				if (nowTime.getTime() > date.getTime()) {
					AlertDialog.Builder dialog = new AlertDialog.Builder(RevisitSchedule.this);
					dialog.setTitle(getString(R.string.alert));//设置对话框的标题
					dialog.setMessage(getString(R.string.alert_time_error));//设置对话框的提示消息
					dialog.setNegativeButton(getString(R.string.yes), new DialogInterface.OnClickListener() {//添加一般按钮
						public void onClick(DialogInterface dialog, int whichButton) {//响应事件
							dialog.cancel();
						}
					});
					dialog.show();//显示对话框
					if (requestCode == 1) {
						// a row switched on without a date stays off
						checkList.set(position, false);
						dataMapArray.put("switch"+(position+1), "off");
						listItemAdapter.notifyDataSetChanged();
					}
				} else {
					// Storing first and then running updateLayout matters: updateLayout resets
					// checkList from switchN, and uploadData reads checkList to pick on or off.
					// For code 1 the toggle already wrote switchN as on, so position 0 picked at
					// 2030/01/02 09:00:00 stores num1 and uploads number 1 as on.
					dataMapArray.put("num"+(position+1), dateFormat.format(date));
					
					updateLayout();
					uploadData(position+1);
				}
			}
		} else if (resultCode == RESULT_CANCELED) {
			// Cancelling the picker opened by switching on an undated row turns that row back off
			// locally; nothing is uploaded.
			if (requestCode == 1) {
				int position = data.getExtras().getInt("position");
				
				checkList.set(position, false);
				dataMapArray.put("switch"+(position+1), "off");
				
				listItemAdapter.notifyDataSetChanged(); 
			}
		}
	}
	
	/**
	 * Rebuilds both lists from dataMapArray: a missing or "none" date shows the default text,
	 * otherwise the stored string is parsed and shown without seconds; a row ends checked only
	 * when switchN is exactly on.
	 */
	private void updateLayout() {
		for (int i = 0; i < MAX_COUNT; i++) {
			String key = "num" + (i + 1);
			String key_switch = "switch" + (i + 1);
			
			// Clearing first means a row whose switch key is absent or off ends unchecked.
			checkList.set(i, false);
			
			try {
			if (dataMapArray.containsKey(key)) {
				if (dataMapArray.get(key).equals("none")) {
					textList.set(i, getString(R.string.default_revisit_string));
				} else {
					SimpleDateFormat format = new SimpleDateFormat("yyyy/MM/dd HH:mm");
					Date date = new Date(dataMapArray.get(key));
					textList.set(i, format.format(date));
				}
			} else {
				textList.set(i, getString(R.string.default_revisit_string));
			}
			
			if (dataMapArray.containsKey(key_switch)) {
				if (dataMapArray.get(key_switch).equals("on")) {
					checkList.set(i, true);
				}
			}
			} catch (IllegalArgumentException iae) {
				// When new Date cannot parse the stored string, that row's keys are dropped so
				// later passes show the default; in this pass its text keeps its previous value
				// and its toggle stays cleared.
				iae.printStackTrace();
				
				dataMapArray.remove(key);
				dataMapArray.remove(key_switch);
			}
		}
		
		listItemAdapter.notifyDataSetChanged(); 
	}
	
	/**
	 * Sends one row's date and switch state; number is one-based. Callers must have set numN,
	 * since its string is used directly, and the on/off action comes from checkList, with switchN
	 * rewritten to match.
	 */
	private void uploadData(int number) {
		String action = "off";
		String date = dataMapArray.get("num"+number);
		
		// The datetime is appended to the URL without encoding, so spaces are escaped by hand:
		// "2030/01/02 09:00:00" becomes "2030/01/02%2009:00:00".
		String datetime = date.replaceAll(" ", "%20");
		boolean isCheck = checkList.get(number-1);
		
		if (isCheck) {
			dataMapArray.put("switch"+number, "on");
			action = "on";
		} else {
			dataMapArray.put("switch"+number, "off");
		}
		
		Log.e(TAG, "uploadData: " + number + ", date: " + date + ", action: " + action);
		
		String account = Gooson.getCurrentUserAccount();
		String passwd = Gooson.getCurrentUserHashData();
		
		HashMap<String, String> result = HttpRequest.hashCodeForUrl(account, passwd);
		String hashdata = result.get("hash");
		String timeString = result.get("timestamp");
		String UUID = Gooson.getDeviceIMEI();
		
		String urlStr = "http://care.example:8087/OSGiRMS/updatehospital.do"+"?account="+Uri.encode(account)+"&data="+hashdata+"&timeStamp="+timeString+"&UUID="+UUID+"&number="+number+"&action="+action+"&datetime="+datetime;
		new HttpRequestPost(RevisitSchedule.this).execute(urlStr);
	}
	
	private class RequestReceiver extends BroadcastReceiver {  
        @Override  
        public void onReceive(Context context, Intent intent) {  
            // Network and I/O failures arrive as the localized error text itself, so they are
            // detected by string comparison and end all further handling.
            String result = intent.getExtras().getString("result");
            
            Log.e(TAG, "onReceive: " + result);
            
            if (result.equals(getString(R.string.network_connect_error)) ||
            		result.equals(getString(R.string.io_exception))) {
            	AlertDialog.Builder dialog = new AlertDialog.Builder(RevisitSchedule.this);
            	dialog.setTitle(getString(R.string.alert));//设置对话框的标题
            	dialog.setMessage(result);//设置对话框的提示消息
            	dialog.setNegativeButton(getString(R.string.yes), new DialogInterface.OnClickListener() {//添加一般按钮
            		public void onClick(DialogInterface dialog, int whichButton) {//响应事件
            			dialog.cancel();
            		}
            	});
            	dialog.show();//显示对话框
            	
            	return;
            }  
            
            // Broadcasts carrying a post key are treated as update replies; only status 0 counts
            // as success, and local state is not changed either way.
            if (intent.getExtras().containsKey("post")) {
            	HashMap<String, String> map = HttpRequest.ProcessResponseForPosition(result);
            	if (Integer.parseInt(map.get("status")) == 0) {
            		Log.e(TAG, "Update Success!");
            	} else {
            		Log.e(TAG, "error: " + map.get("msg"));
            		AlertDialog.Builder dialog = new AlertDialog.Builder(RevisitSchedule.this);
            		dialog.setTitle(getString(R.string.alert));//设置对话框的标题
            		dialog.setMessage(map.get("msg"));//设置对话框的提示消息
            		dialog.setNegativeButton(getString(R.string.yes), new DialogInterface.OnClickListener() {//添加一般按钮
            			public void onClick(DialogInterface dialog, int whichButton) {//响应事件
            				dialog.cancel();
            			}
            		});
            		dialog.show();//显示对话框
            	}
            	
            	return;
            } 
            
            // Otherwise only a TYPE_NORMAL broadcast with index 0 is used; a missing type or index
            // defaults to -1 and is ignored.
            switch (intent.getIntExtra("type", -1)) {
	        	case HttpRequest.TYPE_NORMAL:
	        		Log.d(TAG, "TYPE_NORMAL");
	        		
	        		switch (intent.getIntExtra("index", -1)) {
	        			case 0:
							// The whole map is replaced, so local edits not yet uploaded are
							// discarded before the layout is redrawn.
							dataMapArray = HttpRequest.ProcessResponseForPosition(result);
							if (Integer.parseInt(dataMapArray.get("status")) == 0) {
								Log.e(TAG, ""+dataMapArray);
								
								updateLayout();
							} else {
								Log.e("test", "error: " + dataMapArray.get("msg"));
								AlertDialog.Builder dialog = new AlertDialog.Builder(RevisitSchedule.this);
								dialog.setTitle(getString(R.string.alert));//设置对话框的标题
								dialog.setMessage(dataMapArray.get("msg"));//设置对话框的提示消息
			            		dialog.setNegativeButton(getString(R.string.yes), new DialogInterface.OnClickListener() {//添加一般按钮
			            			public void onClick(DialogInterface dialog, int whichButton) {//响应事件
			            				dialog.cancel();
			            			}
			            		});
								dialog.show();//显示对话框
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
	
	private class RevisitListClickListener implements AdapterView.OnItemClickListener {

		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			
			Log.e(TAG, "position = " + position);
			
			Intent intent = new Intent(RevisitSchedule.this, DatePickerActivity.class);
			Bundle bundle = new Bundle();
			bundle.putInt("position", position);
			intent.putExtras(bundle);
			
			// Code 0 marks a plain date change; onActivityResult then uploads with the row's
			// current switch state.
			startActivityForResult(intent, 0);
	    }
	}
	
	private class ToggleClickListener implements View.OnClickListener {

		@Override
		public void onClick(View view) {
			ToggleButton toggle = (ToggleButton) view;
			
			// The tag is read as the one-based row number, so list and picker positions use
			// number-1.
			int number = (Integer) toggle.getTag();
			
			boolean isCheck = toggle.isChecked();
			
			checkList.set(number-1, isCheck);
			
			if (isCheck) {
				dataMapArray.put("switch"+number, "on");
			} else {
				dataMapArray.put("switch"+number, "off");
			}
			
			// With no usable date the picker opens with code 1 and onActivityResult decides the
			// row's final state; a dated row uploads its new switch state at once.
			if (!dataMapArray.containsKey("num"+number) ||
					dataMapArray.get("num"+number).equals("none")) {
				//该时间尚未设置，则打开日期选择画面
				Intent intent = new Intent(RevisitSchedule.this, DatePickerActivity.class);
				Bundle bundle = new Bundle();
				bundle.putInt("position", number-1);
				intent.putExtras(bundle);
				
				startActivityForResult(intent, 1);
			} else {
				//用户选择的是已设置时间，则更新该时间
				uploadData(number);
			}
		}
	}
}
