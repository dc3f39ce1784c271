/*
 * Menu of five measurement types shown as a grid. Each button reports its position through its
 * tag, and clickGridBtn uses it to open a screen. The first four positions open
 * MeasureRecordsDetail with a title string resource; the fifth opens MeasureRecordsPedometer. The
 * grid is built once in onCreate, with button size taken from the screen width in the same way as
 * the home menu.
 */
package com.bellalix.alrolia;

import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.GridView;

import com.bellalix.alrolia.view.GridButtonAdapter;

public class MeasureRecords extends BaseActivity {

	private static final String TAG = "MeasureRecords";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.measure_records);

		setHeaderTitle(getString(R.string.home_btnshow_measurement));

		setClickEvent();
	}

	@Override
	protected void onResume(){
		super.onResume();
		super.setCurrentUser();
	}

	private void toActivity(@SuppressWarnings("rawtypes") Class classTo){
		super.openActivity(classTo);
	}

	
	/**
	 * The title is sent under "TITLE" as a string resource id, so the detail screen receives an
	 * int, not text.
	 */
	private void toMeasureDetail(int title){
		Intent intent = new Intent();
		intent.setClass(this, MeasureRecordsDetail.class);
		intent.putExtra("TITLE", title);
		startActivity(intent);
	}
	
	private View.OnClickListener clickEvent = new View.OnClickListener() {
		public void onClick(View v) {
			clickGridBtn(Integer.parseInt(v.getTag().toString()));
		}
	};

	/**
	 * Same sizing as the home grid: a 720-pixel width gives 720*0.8/3 = 192 wide and 192*1.5 = 288
	 * high.
	 */
	private void setClickEvent() {
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);

		int btnW = (int) (dm.widthPixels*0.8f/3f);
		int btnH = (int) (btnW * 1.5f);
		
		String[] btnTitles = new String[]{
				getString(R.string.measure_btnshow_bp),
				getString(R.string.measure_btnshow_bg),
				getString(R.string.measure_btnshow_bo),
				getString(R.string.measure_btnshow_wt),
				getString(R.string.measure_btnshow_pe)};
		
		int[] bgs = new int[]{
				R.drawable.bg_radiusbottom_blue,
				R.drawable.bg_radiusbottom_cyan,
				R.drawable.bg_radiusbottom_deepblue,
		    	R.drawable.bg_radiusbottom_brown,
		    	R.drawable.bg_radiusbottom_yellow, 
		    	R.drawable.bg_radiusbottom_orange};
	    
	    int[] imgs = {
	    		R.drawable.measure_1, R.drawable.measure_2, R.drawable.measure_3, 
	    		R.drawable.measure_4, R.drawable.measure_5
	    };
	    
	    int[] titleBgs = {
	    		R.drawable.bg_radiustop_blue, R.drawable.bg_radiustop_cyan, R.drawable.bg_radiustop_deepblue, 
	    		R.drawable.bg_radiustop_brown, R.drawable.bg_radiustop_yellow, R.drawable.bg_radiustop_orange
	    };
	    
		
	    
	    GridButtonAdapter adapter = new GridButtonAdapter(this, btnTitles, bgs, imgs, titleBgs, 
	    		R.layout.item_home_btn, btnW, btnH, clickEvent);

	    
		// 設定GridView
		GridView btnField = (GridView) findViewById(R.id.grid_mainButton);
		btnField.setAdapter(adapter); 
	}

	/**
	 * Positions 0 to 3 follow btnTitles order, and each opens the shared detail screen with its
	 * own title; position 4 opens its own pedometer screen, and any other tag is ignored.
	 */
	private void clickGridBtn(int position){
		switch (position) {
		case 0:
			// 血壓計
			toMeasureDetail(R.string.measure_1_title);
			break;
		case 1:
			// 血糖機
			toMeasureDetail(R.string.measure_2_title);
			break;
		case 2:
			// 血氧機
			toMeasureDetail(R.string.measure_3_title);
			break;
		case 3:
			// 體重機
			toMeasureDetail(R.string.measure_4_title);
			break;
		case 4:
			// 計步器
			toActivity(MeasureRecordsPedometer.class);
			break;
		default:
			break;
		}
	}
}
