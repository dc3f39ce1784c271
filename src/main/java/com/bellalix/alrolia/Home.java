/*
 * Main menu. On start it fills a grid of nine buttons sized from the screen width. Each button's
 * tag gives a position, which clickGridBtn maps to a screen or, at position 6, to a phone call. On
 * each resume it reloads the stored phone numbers from Gooson; if there are none, it shows an
 * alert that cannot be dismissed and whose only button opens Setting. When calling, the phone list
 * is indexed by Gooson's current user index.
 */
package com.bellalix.alrolia;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;

import com.bellalix.alrolia.data.Gooson;
import com.bellalix.alrolia.view.GridButtonAdapter;

import java.util.ArrayList;

public class Home extends BaseActivity{

	private static final String TAG = "Home";

	/**
	 * Loaded at construction and reloaded in onResume, so a number added in Setting is seen when
	 * the user comes back.
	 */
	private ArrayList<String> phoneArray = Gooson.getPersonPhoneNumberFromDB();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.home_new);
	}

	@Override
	public void onStart(){
		super.onStart();

		setHeaderTitle(getResources().getString(R.string.home));
		super.setBackButtonVisibility(false);
		
		setClickEvent();
	}

	@Override
	protected void onResume(){
		super.onResume();

		phoneArray = Gooson.getPersonPhoneNumberFromDB();
		Log.e(TAG, "phoneArray count: "+phoneArray.size());
		// The dialog cannot be cancelled, so the only way out is its button, which opens Setting.
		if(phoneArray.size() == 0){
			AlertDialog.Builder dialog = new AlertDialog.Builder(this);
			dialog.setTitle(getString(R.string.alert)) ;
			dialog.setMessage(getString(R.string.alert_no_user));
			dialog.setNegativeButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					Log.e(TAG, "[HOME] "+getString(R.string.setting));
					Intent intent = new Intent(Home.this, Setting.class);
					startActivity(intent);
				}
			});
			dialog.setCancelable(false);
			dialog.show() ;
		}

		super.setCurrentUser();
	}

	private void toActivity(@SuppressWarnings("rawtypes") Class classTo){
		super.openActivity(classTo);
	}

	/**
	 * An empty phone string leaves exactly "tel:", which shows the no-number alert instead of
	 * dialing. Otherwise ACTION_CALL is started; if no activity can handle it, the
	 * ActivityNotFoundException is caught and the URI is shown in an error alert.
	 */
	private void makePhoneCall(String phone){
		String tel = "tel:" +phone;
		Log.e("TAG", "phone: "+tel);
		if(tel.equals("tel:")){
			AlertDialog.Builder dialog = new AlertDialog.Builder(this);
			dialog.setTitle(getString(R.string.alert)) ;
			dialog.setMessage(getString(R.string.alert_no_phone_number)) ;
			dialog.setNegativeButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					dialog.cancel(); 
				}
			});
			dialog.show() ;

		}else{
			try {
				Intent callIntent = new Intent(Intent.ACTION_CALL);
				callIntent.setData(Uri.parse(tel));
				startActivity(callIntent);
			} catch (ActivityNotFoundException activityException) {
				Log.e("Home", "Call failed", activityException);
				AlertDialog.Builder dialog = new AlertDialog.Builder(this);
				dialog.setTitle(getString(R.string.error)) ;
				dialog.setMessage(getString(R.string.alert_phone_error)+tel) ;
				dialog.setNegativeButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						dialog.cancel(); 
					}
				});
				dialog.show() ;
			}
		}
	}

	private View.OnTouchListener touchBtn = new View.OnTouchListener() {
		public boolean onTouch(View v, MotionEvent event) {
			return false;
		}
	};

	/**
	 * Each button carries its grid position as a tag; the tag text goes through Integer.parseInt,
	 * so a non-numeric tag would throw NumberFormatException.
	 */
	private View.OnClickListener clickBtn = new View.OnClickListener() {
		public void onClick(View v) {
			clickGridBtn(Integer.parseInt(v.getTag().toString()));
		}
	};

	/**
	 * Each button is 80% of the screen width divided by three, and 1.5 times that height: a
	 * 1080-pixel width gives 1080*0.8/3 = 288 wide and 432 high. The title, background, image and
	 * title-background arrays are parallel, one entry per button in grid order.
	 */
	private void setClickEvent() {
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);

		int btnW = (int) (dm.widthPixels*0.8f/3f);
		int btnH = (int) (btnW * 1.5f);
		
		String[] btnTitles = new String[]{
				getString(R.string.home_btnshow_user_info),
				getString(R.string.home_btnshow_user_status),
				getString(R.string.home_btnshow_measurement),
				getString(R.string.home_btnshow_gps_location),
				getString(R.string.home_btnshow_gps_tracker),
				getString(R.string.home_btnshow_event_history),
				getString(R.string.home_btnshow_direct_call),
				getString(R.string.home_btnshow_medicines_remind),
				getString(R.string.home_btnshow_hospital_remind) };
		
		int[] bgs = new int[]{
				R.drawable.bg_radiusbottom_blue,
				R.drawable.bg_radiusbottom_cyan,
				R.drawable.bg_radiusbottom_deepblue,
		    	R.drawable.bg_radiusbottom_brown,
		    	R.drawable.bg_radiusbottom_yellow, 
		    	R.drawable.bg_radiusbottom_orange,
		    	R.drawable.bg_radiusbottom_grassgreen, 
		    	R.drawable.bg_radiusbottom_green,
		    	R.drawable.bg_radiusbottom_greenish
		};
	    
	    int[] imgs = {
	    		R.drawable.main_1, R.drawable.main_2, R.drawable.main_3, 
	    		R.drawable.main_4, R.drawable.main_5, R.drawable.main_6, 
	    		R.drawable.main_7, R.drawable.main_8, R.drawable.main_9
	    };
	    
	    int[] titleBgs = {
	    		R.drawable.bg_radiustop_blue, R.drawable.bg_radiustop_cyan, R.drawable.bg_radiustop_deepblue, 
	    		R.drawable.bg_radiustop_brown, R.drawable.bg_radiustop_yellow, R.drawable.bg_radiustop_orange, 
	    		R.drawable.bg_radiustop_grassgreen, R.drawable.bg_radiustop_green, R.drawable.bg_radiustop_greenish
	    };
	    
	    GridButtonAdapter adapter = new GridButtonAdapter(this, btnTitles, bgs, imgs, titleBgs, 
	    		R.layout.item_home_btn, btnW, btnH, clickBtn);

	    
		// 設定GridView
		GridView btnField = (GridView) findViewById(R.id.grid_mainButton);
		btnField.setAdapter(adapter);
			
	}
	

	/**
	 * Positions follow btnTitles order. Case 6 dials the number at the current user's index and
	 * does nothing when the list is empty.
	 */
	private void clickGridBtn(int position){
 
		switch (position) {
		case 0:
			// 使用者資料
			toActivity(UserInfoTable.class);
			break;
		case 1:
			// 使用者即時
			toActivity(UserStatusList.class);
			break;
		case 2:
			// 量測紀錄
			toActivity(MeasureRecords.class);
			break;
		case 3:
			// GPS定位
			toActivity(PositionRescue.class);
			break;
		case 4:
			// GPS列車
			toActivity(ActiveArea.class);
			break;
		case 5:
			// 歷程紀錄
			toActivity(HistoryList.class);
			break;
		case 6:
			// 第一聯絡人
			if(phoneArray.size()>0){
				makePhoneCall(phoneArray.get(Gooson.getCurrentUserIndex()));
			}
			break;
		case 7:
			// 服藥提醒
			toActivity(MedicineSchedule.class);
			break;
		case 8:
			// 回診提醒
			toActivity(RevisitSchedule.class);
			break;
		default:
			break;
		}
	
	}
}
