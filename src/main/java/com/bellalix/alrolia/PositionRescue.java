/*
 * Hosts the position map fragment and starts its data loads through the IPositionMapActivity that
 * the fragment exposes. A load runs on every resume, on the refresh button, through updateFromApi,
 * and on a refresh broadcast that names the current account. When the launching intent carries an
 * account extra, onStart first switches Gooson's current user to that account and loads at once,
 * so onResume then loads a second time.
 */
package com.bellalix.alrolia;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import com.bellalix.alrolia.data.Gooson;
import com.bellalix.alrolia.data.TextSizeDefinition;
import com.bellalix.alrolia.view.PositionMapFragment;

public class PositionRescue extends BaseActivity {
	
	private static final String TAG = "PositionRescue";
	public static final String ACTION_REFRESH = "PositionRescue_refresh";
	public static final String KEY_REFRESH_TYPE = "refresh_type";
	public static final int VALUE_REFRESH_STATION = 1;
	public static final int VALUE_REFRESH_GPS = 2;
	public static final int VALUE_REFRESH_SMSGPS = 3;
	
	private IPositionMapActivity mapActivity;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);		
		setContentView(R.layout.position_rescue);		
		Log.d(TAG,"in onCreate()");
		Intent intent = getIntent();
		Log.d(TAG,"intent = [" + intent + "]");
	}
	
	@Override
	public void onStart() {
		super.onStart();
		
		PositionMapFragment fm = (PositionMapFragment) getSupportFragmentManager().findFragmentById(R.id.my_map_fragment1);
		// refreshMap dereferences this, so it has to be set before onResume runs, which onStart
		// guarantees.
		mapActivity = (IPositionMapActivity) fm.getHostedActivity();
		
		if (checkIfUpdateFromGCM()) {
			String account = getIntent().getStringExtra("account");
			if (account != null) {
				Gooson.startGooson();
				// An account not in the list leaves the current user unchanged and skips the
				// immediate load.
				int index = Gooson.getUserAccountArray().indexOf(account);
				Log.e("test", "index: " + index);
				if (index != -1) {
					Gooson.setCurrentUserIndex(index);
					mapActivity.initData();
				}
				
				Log.d(TAG,"account=[" + account + "], is update from GCM");
			} 
			
			Log.d(TAG,"checkIfUpdateFromGCM() = true");
		}
		
		IntentFilter filter = new IntentFilter();
		filter.addAction(ACTION_REFRESH);
		// Registered here and unregistered in onStop, which keeps the pair balanced across each
		// start and stop cycle.
		MyApplication.registerAppReceiver(this, receiver, filter);
		setClickEvent();
		super.setHeaderTitle(this.getResources().getString(R.string.home_btnshow_gps_location));
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		Log.d(TAG,"in onResume()");
		super.setCurrentUser();
		refreshMap();
	}
	
	private void setClickEvent() {
		MyApplication.setTextSize(findViewById(R.id.btn_refresh), TextSizeDefinition.PositionButton);
		findViewById(R.id.btn_refresh).setOnClickListener(click_refresh);
	}
	private View.OnClickListener click_refresh = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			refreshMap();
		}		
	};
	
	@Override
	public void updateFromApi() {
		refreshMap();
		
	}
	
	private boolean checkIfUpdateFromGCM() {
		Intent intent = getIntent();
		Log.d(TAG, "in checkIfUpdateFromGCM()");
		Log.d(TAG, "intent=[" + intent + "]");
		// Any account extra counts, even one with a null value; onStart checks for null
		// separately.
		if (intent.hasExtra("account")) return true;
		Log.d(TAG,"not update from GCM");
		return false;
		
	}
	
	private BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context arg0, Intent intent) {
			Log.d(TAG,"onReceive");
			Log.d(TAG,"intent=[" + intent + "]");
			String refreshAccount = intent.getStringExtra("account");
			// Broadcasts for other accounts are only logged and do not reload the map.
			if (refreshAccount.equals(Gooson.getCurrentUserAccount())) refreshMap();
			else Log.d(TAG,"refreshAccount=[" + refreshAccount + "]");
		}
	};
	
	@Override
	public void onPause() {
		super.onPause();
	}
	
	@Override
	public void onStop() {
		super.onStop();
		unregisterReceiver(receiver);
	}
	
	private void refreshMap() {
		mapActivity.initData();
	}

}
