/*
 * Lets the user pick an alarm date and time on four wheels (day, AM/PM, hour, 5-minute step) and
 * returns it to the caller as epoch milliseconds. onCreate builds a 100-day list starting today
 * and fills the wheel adapters. After a delay it moves the time wheels to the current AM/PM and
 * hour. A shared scroll listener copies every wheel's position into the cur*Index fields whenever
 * a scroll stops. ButtonOnClick turns those indices into a Calendar on the chosen day and asks for
 * confirmation when the time is before 6:00 or at or after 22:00. returnResult then adds a
 * "datetime" extra to the incoming extras and finishes with RESULT_OK, while back or the no button
 * finish with RESULT_CANCELED.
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

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import kankan.wheel.widget.ArrayWheelAdapter;
import kankan.wheel.widget.OnWheelScrollListener;
import kankan.wheel.widget.WheelView;

public class DatePickerActivity extends Activity {
	
	private Bundle myBundle;  	// the bundle passed from the calling Activity
	private static final String TAG = "DatePickerActivity";
	private static final int MAX_DAY_COUNT = 100; // maximum day count
	/**
	 * Index i holds today plus i days, with the time of day at which onCreate ran; ButtonOnClick
	 * overwrites the time fields of the chosen entry in place.
	 */
	private Calendar[] myCalendar = new Calendar[MAX_DAY_COUNT]; // calendar list from today
	/**
	 * Order matters: index 0 is AM and 1 is PM, matching the Calendar.AM_PM values that
	 * curApmIndex is compared with and set from.
	 */
	String[] apmStr = {MyApplication.getAppContext().getString(R.string.am), MyApplication.getAppContext().getString(R.string.pm)};
	/**
	 * The index equals the Calendar.HOUR value, which is why index 0 shows as 12.
	 */
	String[] hourStr;	 				// hour candidates: 12, then 1 to 11
	/**
	 * The index times 5 gives the minute, e.g. index 7 is 35.
	 */
	String[] minuteStr;					// minute candidates, unit: 5, each element is 5-multiple
	String[] dayArray;  	//  days list, string format
	
	WheelView apm = null; 		// am/pm
	WheelView hour = null; 		// hour wheel
	WheelView minute = null; 	// minute wheel
	
	// current selection when scrolling end
	int curDayIndex;
	/**
	 * Until any wheel finishes a scroll, curDayIndex stays 0 (today) and the others keep the
	 * current-time defaults from onCreate, so confirming without scrolling uses today at the
	 * current hour and minute 0.
	 */
	int curApmIndex;
	int curHourIndex;
	int curMinuteIndex;
	
	Handler handler = new Handler();
	
	@Override
	public void onBackPressed() {
		Intent intent = getIntent();
		setResult(RESULT_CANCELED, intent);
		finish();
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
       // Window features must be requested before setContentView, otherwise Android throws.
       requestWindowFeature(Window.FEATURE_NO_TITLE);
       getWindow().setBackgroundDrawableResource(R.drawable.bg_dialog);
       
       // now main view content
       this.setContentView(R.layout.datetime_dialog);
       
       
       // Kept so returnResult can hand the caller's own extras back with the chosen time added.
       myBundle = this.getIntent().getExtras();
       setTitle();
        
       // initiate apm wheel
       apm = (WheelView)this.findViewById(R.id.apm);
       apm.setAdapter(new ArrayWheelAdapter<String>(apmStr, apmStr.length));
       apm.setCyclic(false);
       // initiate hour wheel
       hour = (WheelView)this.findViewById(R.id.hour);
		hourStr = new String[12];
		for(int i=0; i<12; i++){
			if(i==0)
				hourStr[i] = "12"+ this.getString(R.string.hour);
			else
				hourStr[i] = String.valueOf(i)+ this.getString(R.string.hour);
		}
		hour.setAdapter(new ArrayWheelAdapter<String>(hourStr, hourStr.length));
		hour.setCyclic(true);
		
		// set minute data
		minute = (WheelView)this.findViewById(R.id.minute);
		minuteStr = new String[12];
		for(int i=0; i<12; i++){
			minuteStr[i] = String.valueOf(5*i)+ this.getString(R.string.minute);
		}
		minute.setAdapter(new ArrayWheelAdapter<String>(minuteStr, minuteStr.length));
		minute.setCyclic(true);
		
		// set current default time
		Calendar c = Calendar.getInstance();
		curApmIndex = c.get(Calendar.AM_PM);
		// Calendar.HOUR runs 0 to 11 and is used directly as the hourStr index; e.g. 3:40 PM gives
		// apm 1 and hour 3, while the minute starts at index 0 (0 minutes) rather than 40.
		curHourIndex = c.get(Calendar.HOUR);
		curMinuteIndex = 0;
		
		
		
		final WheelView day = (WheelView) this.findViewById(R.id.daystring);
		day.setCyclic(false);
		
		// set day data
		Calendar time = Calendar.getInstance();
		SimpleDateFormat df = new SimpleDateFormat(MyApplication.getAppContext().getString(R.string.date_format1));
		dayArray = new String[MAX_DAY_COUNT];
		for (int i=0; i<MAX_DAY_COUNT; i++){
			Date date = time.getTime();
			myCalendar[i] = Calendar.getInstance();
			myCalendar[i].setTime(date);
			dayArray[i] = df.format(date);
			// Steps one calendar day, so a daylight-saving change skips or repeats no date.
			time.add(Calendar.DATE, 1);
		}
		day.setAdapter(new ArrayWheelAdapter<String>(dayArray, dayArray.length));
		
		OnWheelScrollListener scrollListener = new OnWheelScrollListener() {
			public void onScrollingStarted(WheelView wheel) {
			}
			// Reads all four wheels whichever one stopped, so the indices match the wheels after
			// the last finished scroll.
			public void onScrollingFinished(WheelView wheel) {
				curDayIndex = day.getCurrentItem();
				curApmIndex = apm.getCurrentItem();
				curHourIndex = hour.getCurrentItem();
				curMinuteIndex = minute.getCurrentItem();
			}
		};
		day.addScrollingListener(scrollListener);
		apm.addScrollingListener(scrollListener);
		hour.addScrollingListener(scrollListener);
		minute.addScrollingListener(scrollListener);
		
		// move the wheels to the current time after a short delay
		Runnable r = new Runnable() {
			public void run() {
				apm.setCurrentItem(curApmIndex, true);
				hour.setCurrentItem(curHourIndex, true);
				minute.setCurrentItem(curMinuteIndex, true);
			}
		};
		// Animates the AM/PM, hour and minute wheels 500 ms after onCreate; the day wheel stays at
		// index 0. The cur* fields already hold these values, so confirming before the animation
		// ends still uses them.
		handler.postDelayed(r, 500);
	}
	
	private void setTitle(){
       // The zero-based "position" extra is shown one-based, e.g. 0 displays as 1. A missing
       // key reads as 0.
       int showPos = myBundle.getInt("position")+1;
       TextView title = (TextView)this.findViewById(R.id.date_title);
       String tempStr = getString(R.string.schedule_dialog_text_1)+ "\n" + 
	   						getString(R.string.main_icon_9) +" "+ getString(R.string.schedule_dialog_text_2)+
	   						showPos+ getString(R.string.schedule_dialog_text_3);
       title.setText(tempStr);
	}
	
	@Override
    public void onStart(){
		super.onStart();
		MyApplication.setTextSize(findViewById(R.id.date_title), TextSizeDefinition.DialogTitle);
		MyApplication.setTextSize(findViewById(R.id.button_yes), TextSizeDefinition.DialogButton);
		MyApplication.setTextSize(findViewById(R.id.button_no), TextSizeDefinition.DialogButton);
	}
	/**
	 * Dispatches on the clicked view's id; ids other than the yes and no buttons do nothing.
	 */
	public void ButtonOnClick( View v )
	{
		switch(v.getId()){
		case R.id.button_yes:
			
			// debug information
			String log = dayArray[curDayIndex]+apmStr[curApmIndex]+
							hourStr[curHourIndex]+minuteStr[curMinuteIndex];
			
			Log.e(TAG, log );
			
			String regexStr = "[0-9]{1,2}";
			String str = dayArray[curDayIndex];
			Pattern pattern = Pattern.compile(regexStr);
			 
			// Create a matcher with an input string
			Matcher matcher = pattern.matcher(str);
			boolean result = matcher.find();
			if(result) {
			    matcher.group(0);
			    if(matcher.find(matcher.end())) {
			        matcher.group(0);
			    }
			}
			 
			// transfer to the index of AM=0, PM=1
			final Calendar calendar = myCalendar[curDayIndex];
			// Example: day index 2, PM (1), hour index 10 and minute index 6 set the entry for two
			// days from today to 10:30 PM with seconds 0.
			calendar.set(Calendar.AM_PM, curApmIndex);
			calendar.set(Calendar.HOUR, curHourIndex);
			calendar.set(Calendar.MINUTE, curMinuteIndex*5); // 5-multiple
			calendar.set(Calendar.SECOND, 0);

			
			Date date = calendar.getTime(); // date time for alarm
			Log.e(TAG, "date: "+date);
			// HOUR_OF_DAY combines AM_PM and HOUR, so PM with hour index 10 gives 22 and AM with
			// index 0 (12 AM) gives 0, both prompting. Only the positive button then returns the
			// time, while cancel leaves the picker open.
			if(calendar.get(Calendar.HOUR_OF_DAY)<6 ||
						calendar.get(Calendar.HOUR_OF_DAY)>=22){
				// not good time
				final AlertDialog.Builder dialog = new AlertDialog.Builder(DatePickerActivity.this);
				dialog.setTitle(getString(R.string.alert));
				dialog.setMessage(getString(R.string.alert_not_good_time));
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
			}else{
				returnResult(calendar);
			}				
			break;
		case R.id.button_no:
			Intent intent = getIntent();
			setResult(RESULT_CANCELED, intent);
			finish();
			break;
		} 
		
	}
	
	private void returnResult(Calendar c){
	    	// return result to activity
		Intent intent = getIntent();
		// Writes into the extras bundle taken in onCreate and puts it back on the launching
		// intent, so the caller gets its own extras plus datetime.
		myBundle.putLong("datetime", c.getTimeInMillis());
		    intent.putExtras(myBundle);
			setResult(RESULT_OK, intent);
			finish();
	}
}
