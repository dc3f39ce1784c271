/*
 * Shows a dialog-styled screen with three wheels (AM/PM, a 12-hour hour and minutes in five-minute
 * steps) for choosing a time for a numbered schedule slot passed in the launching intent's extras.
 * onCreate fills the wheels, seeds the selection from the current clock and later animates the
 * wheels there. A scroll listener shared by all three wheels copies their positions into the
 * cur*Index fields. The yes button turns those indexes into a Calendar on today's date, asks for
 * confirmation when the hour is before 6 or from 22 on, and returns the epoch millis as "datetime"
 * with RESULT_OK; the no and back buttons return RESULT_CANCELED.
 */
package com.bellalix.alrolia.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.bellalix.alrolia.MyApplication;
import com.bellalix.alrolia.R;
import com.bellalix.alrolia.data.TextSizeDefinition;

import java.util.Calendar;
import java.util.Date;

import kankan.wheel.widget.ArrayWheelAdapter;
import kankan.wheel.widget.OnWheelScrollListener;
import kankan.wheel.widget.WheelView;

public class TimePickerActivity extends Activity {
	private static final String TAG = "TimePickerActivity";

	private Bundle myBundle;
	
	/**
	 * Index 0 is AM and 1 is PM, matching the values Calendar.AM_PM uses, so a wheel index can be
	 * passed straight to Calendar.set.
	 */
	String apmStr[]= {MyApplication.getAppContext().getString(R.string.am),
			MyApplication.getAppContext().getString(R.string.pm)};
	String hourStr[];
	String minuteStr[];
	WheelView apm = null;
	WheelView hour = null;
	WheelView minute = null;
	Handler handler = new Handler();
	/**
	 * Selected wheel positions read by ButtonOnClick; they change only when onCreate seeds them or
	 * a scroll finishes, so without any scrolling the seeded time is used.
	 */
	int curApmIndex;
	int curHourIndex;
	int curMinuteIndex;
	
	@Override
	public void onBackPressed() {
		// 没有任何调整，照原样返回，但不显示Toast
		setResult(Activity.RESULT_CANCELED, getIntent());
		this.finish();			
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setBackgroundDrawableResource(R.drawable.bg_dialog);
		this.setContentView(R.layout.time_dialog);
		
		myBundle = getIntent().getExtras();
		setTitle();
		
		apm = (WheelView) findViewById(R.id.apm);
		apm.setAdapter(new ArrayWheelAdapter<String>(apmStr,2));
		apm.setCyclic(false);
		
		hour = (WheelView) findViewById(R.id.hour);
		hourStr = new String[12];
		for(int i=0 ;i <12; i++)
		{
			// Index 0 is labelled 12 because Calendar.HOUR counts 0 to 11 with 0 standing for
			// twelve o'clock, so wheel index i maps directly to HOUR i.
			if(i == 0)	{
				hourStr[i] = "12" + getString(R.string.hour);	
			} else {
				hourStr[i] = i + getString(R.string.hour);	
			}				
		}
		hour.setAdapter(new ArrayWheelAdapter<String>(hourStr,12));
		hour.setCyclic(true);

		minute = (WheelView) findViewById(R.id.minute);
		minuteStr = new String[12];
		for(int i=0 ;i <12; i++)
		{
			// The label for index i is i*5 minutes, e.g. index 11 shows 55; ButtonOnClick
			// multiplies the index by 5 again to get the minute.
			minuteStr[i] = i*5 + getString(R.string.minute);
		}
		minute.setAdapter(new ArrayWheelAdapter<String>(minuteStr,12));
		minute.setCyclic(true);

		Calendar calendar = Calendar.getInstance();
		curApmIndex = calendar.get(Calendar.AM_PM);
		curHourIndex = calendar.get(Calendar.HOUR);
		// The minute starts at index 0 rather than the current minute, since only five-minute
		// steps are offered.
		curMinuteIndex = 0;
		
		
		
		OnWheelScrollListener scrolledListener = new OnWheelScrollListener() {
			public void onScrollingStarted(WheelView wheel) {
			}
			public void onScrollingFinished(WheelView wheel) {
				curApmIndex = apm.getCurrentItem();
				curHourIndex = hour.getCurrentItem();
				curMinuteIndex = minute.getCurrentItem();
			}
		};
		apm.addScrollingListener(scrolledListener);
		hour.addScrollingListener(scrolledListener);
		minute.addScrollingListener(scrolledListener);

		// The seeded positions are applied after a 500 ms delay with animation, so the wheels
		// visibly scroll to the current time.
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				apm.setCurrentItem(curApmIndex, true);
				hour.setCurrentItem(curHourIndex, true);
				minute.setCurrentItem(curMinuteIndex, true);
			}
	    }, 500);
		
		
	}
	
	@Override
	public void onStart() {
		super.onStart();
		MyApplication.setTextSize(findViewById(R.id.date_title), TextSizeDefinition.DialogTitle);
		MyApplication.setTextSize(findViewById(R.id.button_yes), TextSizeDefinition.DialogButton);
		MyApplication.setTextSize(findViewById(R.id.button_no), TextSizeDefinition.DialogButton);		

	}
	
	private void setTitle(){
		// The incoming position is zero-based and the title shows it one-based, e.g. position 2
		// appears as 3.
		int showPos = myBundle.getInt("position") + 1;
		TextView date_title = (TextView)findViewById(R.id.date_title);
		String showText = getString(R.string.schedule_dialog_text_1)
											+ "\n"
											+ getString(R.string.main_icon_8)
											+ " "
											+ getString(R.string.schedule_dialog_text_2)
											+ showPos
											+ getString(R.string.schedule_dialog_text_3)
											;
		date_title.setText(showText);		
	}

	public void ButtonOnClick(View v) {
		Intent intent = getIntent();
		
		switch (v.getId()) {
		case R.id.button_yes:
			
			Log.e(TAG,"" + apmStr[curApmIndex] + hourStr[curHourIndex] + minuteStr[curMinuteIndex]);
			
			// Starts from now so the result keeps today's date; only AM/PM, hour, minute and
			// second are overwritten.
			Calendar calendar = Calendar.getInstance(); 
			calendar.set(Calendar.AM_PM, curApmIndex);
			calendar.set(Calendar.HOUR, curHourIndex);
			calendar.set(Calendar.MINUTE, curMinuteIndex*5);
			calendar.set(Calendar.SECOND, 0);

			// for debug
			Date date = calendar.getTime(); 
			Log.e(TAG,"date: " + date);
			// Example: PM (1), hour index 10 and minute index 6 give HOUR_OF_DAY 22 and 30
			// minutes, which falls in the late range and opens the confirmation alert.
			if(calendar.get(Calendar.HOUR_OF_DAY) < 6 ||
					calendar.get(Calendar.HOUR_OF_DAY) >= 22){
				
				AlertDialog.Builder dialog = new AlertDialog.Builder(this);
				dialog.setTitle(getString(R.string.alert));
				dialog.setMessage(getString(R.string.alert_not_good_time));
				// Only this positive button returns the time; the negative button just closes the
				// alert and leaves this screen open for another choice.
				dialog.setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						dialog.cancel();
						returnResult(calendar);
					}
				});
				dialog.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						dialog.cancel();
					}
				});
				dialog.show();
				
			} else {
				returnResult(calendar);
			}
			
			
			break;
		case R.id.button_no:
			setResult(Activity.RESULT_CANCELED, intent);
			this.finish();
			break;
		default:
			break;
		}
		
	}
	
	private void returnResult(Calendar calendar){
		Intent intent = getIntent();
		
		// The extras received at launch go back with datetime added, so the caller also gets its
		// own position value back.
		myBundle.putLong("datetime", calendar.getTimeInMillis());
		intent.putExtras(myBundle);
		setResult(Activity.RESULT_OK, intent);
		this.finish();
	}
	
    
}
