/*
 * Shows one of three event histories for the current user account, chosen by tab. A tab click, or
 * a launch intent that carries an account, sets currentPage and then calls initData. initData
 * builds a signed request from apiUrl[currentPage] and hands it to HttpRequest. The reply comes
 * back as a broadcast whose action is this class's name, sent under the C2D_MESSAGE permission.
 * RequestReceiver parses it into dataMapArray, and updateLayout rebuilds the header row and the
 * list adapter from that map for the current page. These steps share currentPage, dataMapArray and
 * listItem, so the page must be set before the request is made.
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
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.bellalix.alrolia.data.CustomListAdapter;
import com.bellalix.alrolia.data.Gooson;
import com.bellalix.alrolia.data.HttpRequest;
import com.bellalix.alrolia.data.TextSizeDefinition;

import java.util.ArrayList;
import java.util.HashMap;

public class HistoryList extends BaseActivity {

	/**
	 * These constants are indexes into apiUrl and are also the values compared with currentPage
	 * and with the broadcast's "index" extra.
	 */
	private static final int PAGE_SOS = 0;
	private static final int PAGE_FALL = 1; 
	private static final int PAGE_CALL = 2;

	private static final String TAG = "HistoryList";

	private CustomListAdapter listItemAdapter;
	private ListView listView;
	/**
	 * Starts at PAGE_SOS, so a plain launch requests the first history.
	 */
	private int currentPage = 0;
	private LinearLayout titleLayout;

	/**
	 * Backing list for the adapter; updateLayout clears and refills it with one map per row, keyed
	 * Item01, Item02 and, for calls, Item03.
	 */
	final ArrayList<HashMap<String, String>> listItem = new ArrayList<HashMap<String, String>>();

	private RequestReceiver receiver = new RequestReceiver();
	/**
	 * Ordered to match PAGE_SOS, PAGE_FALL and PAGE_CALL; initData appends the encoded account and
	 * the signing parameters to the chosen entry.
	 */
	private String[] apiUrl = {
			"http://api.example:8087/OSGiRMS/appSOS.do?account=", //sos History
			"http://api.example:8087/OSGiRMS/appFALL.do?account=", //fall History
			"http://api.example:8087/OSGiRMS/appCALL.do?account=", //call History
	};
	
	/**
	 * Holds the reply parsed by HttpRequest.ProcessResponseForHistory: "status", "msg" and
	 * parallel lists under keys such as "datatime"/"place" or "start_time"/"end_time"/"duration".
	 */
	private HashMap<String, Object> dataMapArray = new HashMap<String, Object>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.history_list);

		setHeaderTitle(getString(R.string.home_btnshow_event_history));

		listView = (ListView) findViewById(R.id.history_listview);

		// A two-column header is shown at once so the screen has a title row before any data
		// arrives; updateLayout replaces it later.
		titleLayout = (LinearLayout) findViewById(R.id.history_list_title);
		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);  
		View newRow = inflater.inflate(R.layout.history_title_2, null);
		titleLayout.addView(newRow);

		// The action is this class's name, and registration names the C2D_MESSAGE permission, so
		// only broadcasters holding it reach RequestReceiver; onDestroy unregisters it.
		IntentFilter filter = new IntentFilter(getClass().getName());
		receiver = new RequestReceiver();
		registerReceiver(receiver, filter, Manifest.permission.C2D_MESSAGE, null);
		
		// When the launch intent names an account, checkIfUpdateFromGCM has already sent the
		// request, so initData runs here only otherwise.
		if(!checkIfUpdateFromGCM()){
			initData();
		}
	}

	@Override
	public void onStart(){
		super.onStart();
		// Listeners and text sizes are applied on every start, after onCreate's setContentView has
		// created the buttons.
		setClickEvent();
		setTextSize();
	}

	private void setClickEvent() {
		findViewById(R.id.history_button_1).setOnClickListener(click_tab_sos);
		findViewById(R.id.history_button_2).setOnClickListener(click_tab_fall);
		findViewById(R.id.history_button_3).setOnClickListener(click_tab_phone);
	}

	private void setTextSize(){
		MyApplication.setTextSize(findViewById(R.id.history_button_1), TextSizeDefinition.HistoryTabTitle);
		MyApplication.setTextSize(findViewById(R.id.history_button_2), TextSizeDefinition.HistoryTabTitle);
		MyApplication.setTextSize(findViewById(R.id.history_button_3), TextSizeDefinition.HistoryTabTitle);
	}

	/**
	 * Returns true whenever the intent has an "account" extra, even if Gooson's list does not
	 * contain that account. Only a known account switches the current user, selects the fall tab
	 * and requests data. Example: with accounts [a, b], extra b gives index 1, so user 1 becomes
	 * current and the fall history is fetched; extra c gives -1 and nothing is requested.
	 */
	private boolean checkIfUpdateFromGCM(){
		boolean ifFromGCM = true;
		Intent gismAccountIntent = getIntent();
		if(gismAccountIntent.hasExtra("account")){   
			Bundle extras = gismAccountIntent.getExtras();
			String gismAccount = extras.getString("account");
			ArrayList<String> accountArray = Gooson.getUserAccountArray();
			int index = accountArray.indexOf(gismAccount);
			Log.e("test", "index: "+index);
			if(index != -1){
				Gooson.setCurrentUserIndex(index);
				setTabBg(false,true,false);
				currentPage = PAGE_FALL;
				initData();
			}
			// handled once: a later resume keeps the tab the user chose
			gismAccountIntent.removeExtra("account");
		}else{
			ifFromGCM = false;
		}
		return ifFromGCM;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (receiver != null) {
			unregisterReceiver(receiver);
		}
	}

	@Override
	protected void onResume(){
		super.onResume();
		// Runs on every resume; the extra was removed on first handling, so the call right after
		// onCreate finds none and sends no second request.
		checkIfUpdateFromGCM();
		super.setCurrentUser();
	}

	/**
	 * Re-requests the current page using the same signing steps as a tab click.
	 */
	public void updateFromApi(){
		initData();
	}

	/**
	 * Each call signs afresh: hashCodeForUrl takes the account and the stored hash and returns a
	 * hash plus the timestamp it used, and both are sent with the device IMEI. Only the account is
	 * URL-encoded. The result arrives later through RequestReceiver, not as a return value.
	 */
	private void initData(){
		String account = Gooson.getCurrentUserAccount();
		String passwd = Gooson.getCurrentUserHashData();
		HashMap<String, String> hashMap = HttpRequest.hashCodeForUrl(account, passwd);
		String hashdata = hashMap.get("hash");
		String timeString = hashMap.get("timestamp");
		String UUID = Gooson.getDeviceIMEI();
		String urlStr = apiUrl[currentPage] + Uri.encode(account) + "&data=" + hashdata + "&timeStamp=" + timeString + "&UUID=" + UUID;
		new HttpRequest(this).execute(urlStr);
	}

	private void setTabTitleTextSize(View v){
		MyApplication.setTextSize(v, TextSizeDefinition.HistoryListAttr);
	}
	
	/**
	 * Rebuilds both the header and the list from dataMapArray for currentPage. SOS and fall use
	 * two columns (time, place); calls use three (start, end, duration). Each loop runs over the
	 * size of the first list and reads the other lists at the same index. If a required key is
	 * missing, the list stays empty but the header is still shown. Times pass through
	 * fixTimeFormat with "\n" as its second argument.
	 */
	private void updateLayout(){
		listItem.clear();
		// Old header views are removed first, so switching tabs never stacks two title rows.
		titleLayout.removeAllViews();
		LayoutInflater inflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);  
		int resource = 0;
		String[] from = new String[]{};
		int[] to = new int[]{};
		HashMap<String,String> map = new HashMap<String, String>();
		switch (currentPage) {
		case PAGE_SOS:
		case PAGE_FALL:
			resource = R.layout.history_listitem_2;
			from = new String[]{"Item01","Item02"};
			to = new int[]{R.id.textView1,R.id.textView2};
			View newRow2 = inflater.inflate(R.layout.history_title_2, null);
			setTabTitleTextSize(newRow2.findViewById(R.id.text_title_1));
			setTabTitleTextSize(newRow2.findViewById(R.id.text_title_2));
			titleLayout.addView(newRow2);
			if(dataMapArray.containsKey("datatime") && dataMapArray.containsKey("place")){
				ArrayList<String> datatimeArray = (ArrayList<String>)dataMapArray.get("datatime");
				ArrayList<String> placeArray = (ArrayList<String>)dataMapArray.get("place");
				for(int i=0; i<datatimeArray.size(); i++){
					map = new HashMap<String, String>();  
					map.put("Item01", MyApplication.fixTimeFormat(datatimeArray.get(i), "\n"));  
					map.put("Item02", placeArray.get(i));  
					listItem.add(map);  
				} 
			}
			
			break;
		case PAGE_CALL:
			resource = R.layout.history_listitem_3;
			from = new String[]{"Item01","Item02", "Item03"};  
			to = new int[]{R.id.textView1,R.id.textView2,R.id.textView3};
			View newRow3 = inflater.inflate(R.layout.history_title_3, null);
			setTabTitleTextSize(newRow3.findViewById(R.id.text_title_1));
			setTabTitleTextSize(newRow3.findViewById(R.id.text_title_2));
			setTabTitleTextSize(newRow3.findViewById(R.id.text_title_3));
			titleLayout.addView(newRow3);
			if(dataMapArray.containsKey("start_time") && dataMapArray.containsKey("end_time") && dataMapArray.containsKey("duration")){
				ArrayList<String> startArray = (ArrayList<String>)dataMapArray.get("start_time");
				ArrayList<String> endArray = (ArrayList<String>)dataMapArray.get("end_time");
				ArrayList<String> durationArray = (ArrayList<String>)dataMapArray.get("duration");
				for(int i=0; i<startArray.size(); i++){
					map = new HashMap<String, String>();  
					map.put("Item01", MyApplication.fixTimeFormat(startArray.get(i), "\n"));  
					map.put("Item02", MyApplication.fixTimeFormat(endArray.get(i), "\n"));  
					map.put("Item03", durationArray.get(i));  
					listItem.add(map); 
				} 
			}
			break;
		}

		// A new adapter is built each time because the row layout and the column mapping differ by
		// page.
		listItemAdapter = new CustomListAdapter(this, listItem, resource, from, to);
		listView.setAdapter(listItemAdapter);   
	}

	/**
	 * Each flag picks the pressed or normal drawable for its button; callers pass a single true to
	 * mark the selected tab.
	 */
	private void setTabBg(boolean b1, boolean b2, boolean b3){
		findViewById(R.id.history_button_1).setBackgroundResource(b1?R.drawable.history_label_dwn:R.drawable.history_label);
		findViewById(R.id.history_button_2).setBackgroundResource(b2?R.drawable.history_label_dwn:R.drawable.history_label);
		findViewById(R.id.history_button_3).setBackgroundResource(b3?R.drawable.history_label_dwn:R.drawable.history_label);
	}

	/**
	 * Each tab listener marks its button, sets currentPage, then requests; this order matters
	 * because initData reads currentPage to choose the URL.
	 */
	private View.OnClickListener click_tab_sos = new View.OnClickListener() {   
		public void onClick(View v) {  
			setTabBg(true, false, false);
			currentPage = PAGE_SOS;
			initData();
		}  
	};  

	private View.OnClickListener click_tab_fall = new View.OnClickListener() {   
		public void onClick(View v) {  
			setTabBg(false, true, false);
			currentPage = PAGE_FALL;
			initData();
		}  
	};

	private View.OnClickListener click_tab_phone = new View.OnClickListener() {   
		public void onClick(View v) {  
			setTabBg(false, false, true);
			currentPage = PAGE_CALL;
			initData();
		}  
	}; 

	/**
	 * Handles HttpRequest results. An error text shows an alert. A TYPE_NORMAL result with index
	 * PAGE_SOS is parsed into dataMapArray; if its status parses to 0 it is drawn by updateLayout,
	 * otherwise its msg is shown in an alert.
	 */
	private class RequestReceiver extends BroadcastReceiver{
		@Override
		public void onReceive(Context context, final Intent intent) {
			Bundle bundle = intent.getExtras();
			String result = bundle.getString("result");
			Log.e(TAG, "onReceive: "+result);
			// Errors are recognized by comparing the text with localized error strings, so the
			// sender must broadcast exactly those strings.
			if(result.equals(getString(R.string.network_connect_error)) || result.equals(getString(R.string.io_exception))) {
				AlertDialog.Builder dialog = new AlertDialog.Builder(HistoryList.this);
				dialog.setTitle(getString(R.string.alert)) ;
				dialog.setMessage(result) ;
				dialog.setNegativeButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						dialog.cancel(); 
					}
				});
				dialog.show() ;
			}else{
				int type = intent.getIntExtra("type", -1);
				switch (type) {
				case HttpRequest.TYPE_NORMAL:
					Log.d(TAG, "TYPE_NORMAL");
					int index = intent.getIntExtra("index", -1);
					switch (index) {
					case PAGE_SOS:
						// The parsed map replaces the previous one, so updateLayout always draws
						// the latest reply.
						dataMapArray = HttpRequest.ProcessResponseForHistory(result);
						if(Integer.parseInt((String)dataMapArray.get("status")) == 0){
							Log.e(TAG, ""+dataMapArray);
							updateLayout();
						}else{
							Log.e(TAG, "error: "+dataMapArray.get("msg"));
							AlertDialog.Builder dialog = new AlertDialog.Builder(HistoryList.this);
							dialog.setTitle(getString(R.string.alert)) ;
							dialog.setMessage((String)dataMapArray.get("msg")) ;
							dialog.setNegativeButton(getString(R.string.yes), null);
							dialog.show() ;
						}
						break;
					case PAGE_FALL:
						
						break;
					case PAGE_CALL:
						break;
					default:
						break;
					}
					break;
				}
			}
		}
	}
}
