/*
 * Shows the start screen and decides at launch whether the device's server-side accounts must be
 * wiped. onCreate initialises Gooson state, sends the entry button to Home, sizes the logo area
 * from the screen metrics and registers a receiver keyed on this class's name. If no clean has
 * been recorded and no user accounts are stored, it posts a delete-all-accounts request. The
 * receiver starts a token upload when asked, and records the clean once a "post" response reports
 * status 0. onResume closes the app through a dialog when no network is connected, and finish()
 * always ends with Gooson.goodbye().
 */
package com.bellalix.alrolia;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.bellalix.alrolia.data.Gooson;
import com.bellalix.alrolia.data.HttpRequest;
import com.bellalix.alrolia.data.HttpRequestPost;
import com.bellalix.alrolia.data.TextSizeDefinition;
import com.bellalix.alrolia.data.UpdateTokenTask;
import com.google.android.gcm.GCMRegistrar;

import java.util.ArrayList;
import java.util.HashMap;

public class EntryActivity extends BaseActivity
{
	public static final String FLAG = "entryFlag";
	public static final int FLAG_UPDATE_TOKEN = 1;

	private static final String TAG = "EntryActivity";
	
	private ImageButton enterButton;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		Log.d(TAG, "EntryActivity - in onCreate()");

		
		super.setHeaderFooterShow(false);
		
		setContentView(R.layout.entry_new);
		
		// Runs before the clean check at the end of onCreate, because that check reads
		// Gooson.getUserAccountArray().
		Gooson.startGooson();


		 findViewById(R.id.entryButton).setOnClickListener(new View.OnClickListener() {

	         @Override
	         public void onClick(View v) {
	        	Intent intent = new Intent(EntryActivity.this,Home.class);
	            startActivity(intent);

	         }
	     });
		
		LinearLayout ll = (LinearLayout) findViewById(R.id.logoField);

		DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
                
        // The logo box is two thirds of the screen width and a quarter of its height; on a
        // 1080x1920 screen that gives 720x480.
        RelativeLayout.LayoutParams lp_ll = new RelativeLayout.LayoutParams((int) (dm.widthPixels/3f*2f), dm.heightPixels/4);
        // The top margin is three sevenths of the height: 1920/7*3 = 822.86, cast down to 822
        // pixels.
        lp_ll.setMargins(0, (int) (dm.heightPixels/7f*3f), 0 , 0);
		ll.setLayoutParams(lp_ll);
		
		// The filter's action is the fully qualified class name, so a broadcast reaches this
		// receiver only when its action is exactly that string.
		IntentFilter filter = new IntentFilter(getClass().getName());
        // Registered here and unregistered in onDestroy, so the receiver lives for the whole
        // activity lifetime.
        MyApplication.registerAppReceiver(this, receiver, filter);
        
        
        // 判斷是否需要刪除資料庫，若是第一次執行App或使用者無記錄則順便刪除用戶Token
		SharedPreferences prefs = getSharedPreferences("myDataStorage", Context.MODE_PRIVATE);
		// isClean defaults to false, so a first launch with an empty account list triggers the
		// wipe. After the receiver stores true, it never runs again.
		boolean isClean = prefs.getBoolean("isClean", false);
		if(!isClean && Gooson.getUserAccountArray().isEmpty()) {
			doCleanToken();
		}
	}

	@Override
	public void onStart() 
	{
		super.onStart();
		Log.d(TAG, "EntryActivity - in onStart()");
		
		setTextSize();
	}
	
	private void setTextSize() 
	{
		MyApplication.setTextSize(findViewById(R.id.entryButton), TextSizeDefinition.EntryPageButton);
	}
	
	@Override
	public void onResume()
	{
		super.onResume();
		Log.d(TAG, "EntryActivity - in onResume()");
		
		ConnectivityManager connMgr = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE); 
		NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
		
		// getActiveNetworkInfo returns null when no network is active, which is treated the same
		// as a network that exists but is not connected.
		if (networkInfo == null || !networkInfo.isConnected() )
		{
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			// The dialog cannot be cancelled, so the only way out is its button, which finishes
			// the activity.
			builder.setCancelable(false);
			builder.setTitle(getString(R.string.alert));
			builder.setMessage(getString(R.string.msg_alert_no_network));
			builder.setNeutralButton(getString(R.string.alert_confirm), new DialogInterface.OnClickListener()
            {
			    public void onClick(DialogInterface dialog, int which) 
			    {
					EntryActivity.this.finish();
			    }
			});
			builder.create().show();
		}
	}
	
	@Override
	public void onPause()
	{
		super.onPause();
		Log.d(TAG, "EntryActivity - in onPause()");
	}
	
	@Override
	public void onStop()
	{
		super.onStop();
		Log.d(TAG, "EntryActivity - in onStop()");
	}
	
	@Override
	protected void onDestroy()
	{
		Log.e(TAG, "EntryActivity - in onDestroy()");
		
		// Given the application context rather than the activity.
		GCMRegistrar.onDestroy(MyApplication.getAppContext());
		
		// Pairs with the registration in onCreate; it must come before super.onDestroy().
		unregisterReceiver(receiver);
		
		super.onDestroy();
	}
	
	@Override
    public void finish()
    {
        super.finish();

        Log.e(TAG, "finish!");
        
        // Runs after super.finish() on every finish path, including the no-network dialog.
        Gooson.goodbye();
    }
 
	private BroadcastReceiver receiver = new BroadcastReceiver()
	{

		@Override
        public void onReceive(Context context, Intent intent) 
        {
			Log.d(TAG, "EntryActivity - in onReceive()");

			Log.d(TAG, "intent = [" + intent + "]");
			
        	// get data from intent
        	int flag = intent.getFlags();
        	
        	// Compares the whole flags int, so it matches only when the intent's flags equal
        	// exactly 1 and no other bits are set.
        	if(flag == FLAG_UPDATE_TOKEN)
        	{
        		Log.d(TAG, "FLAG = FLAG_UPDATE_TOKEN");
        		
        		doUpdateToken();
        	}
        	else
        	{
        		Log.d(TAG, "FLAG = [" + flag + "]");
        	}
        	
        	
        	// get data from extras
        	int trueFlag = intent.getIntExtra(FLAG, -1);
        	
        	if(trueFlag == FLAG_UPDATE_TOKEN)
        	{
        		Log.d(TAG, "trueFlag = FLAG_UPDATE_TOKEN");
        		
        		doUpdateToken();
        	}
        	else
        	{
        		Log.d(TAG, "trueFlag = [" + trueFlag + "]");
        		
        	}
        	
        	if(intent.hasExtra("post")) {
        		String result = intent.getExtras().getString("post");
        		// The response is parsed before the error check. Only a response that differs from
        		// both error strings has its status read.
        		HashMap<String, String> hashMap = HttpRequest.ProcessResponseForPosition(result);
        		Log.e(TAG, "result: " + result);
        		
        		// 檢查回應是否有錯誤
    			if(!(result.equals(getString(R.string.network_connect_error))) && !(result.equals(getString(R.string.io_exception)))) {
    				// Status 0 marks the wipe as done, which stops doCleanToken from running on
    				// later launches.
    				if(Integer.parseInt(hashMap.get("status")) == 0) {
    					// 更新本地端記錄檔：註記已刪除用戶
    					SharedPreferences prefs = getSharedPreferences("myDataStorage", Context.MODE_PRIVATE);
						SharedPreferences.Editor mEditor = prefs.edit();
						mEditor.putBoolean("isClean", true);
						mEditor.commit();
    				}
    			}
        	}
        }
        
	};
	
	/**
	 * Reads accounts, user hashes, the device id and the GCM registration id from Gooson and
	 * uploads them in the background.
	 */
	public void doUpdateToken()
	{
		Log.e(TAG, "in doUpdateToken()");
		SharedPreferences prefs = getSharedPreferences("myDataStorage", Context.MODE_PRIVATE);
    	
		ArrayList<String> UserAccountArray = Gooson.getUserAccountArray();
		ArrayList<String> userHashData = Gooson.getUserHashArray();
    	String DeviceIMEI = Gooson.getDeviceIMEI();
    	String RegistrationId = Gooson.getRegistrationId();
    	
    	// 傳送該裝置的token資訊
    	new UpdateTokenTask(UserAccountArray, userHashData, RegistrationId, DeviceIMEI).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "");
    	
    	// 更新儲存領域的記錄，表示已經更新
    	SharedPreferences.Editor mEditor = prefs.edit();
		// isUpdate is set as soon as the task is launched, without waiting for the upload result.
		mEditor.putBoolean("isUpdate", true);
		mEditor.commit();
	}
	
	/**
	 * Posts a delete-all-accounts request for this device's id. isClean is set only later, by the
	 * receiver, when a "post" extra reports status 0.
	 */
	public void doCleanToken()
	{
		Log.e(TAG, "doCleanToken");
		
		String UUID = Gooson.getDeviceIMEI();
		String urlStr = "http://alrolia.example:8087/OSGiRMS/delallaccount.do?device=Android&UUID=" + UUID;
 		new HttpRequestPost(this).execute(urlStr);
	}
}
