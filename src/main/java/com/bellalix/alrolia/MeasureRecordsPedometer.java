/*
 * Shows one calendar month of pedometer records: a day-by-day expandable list with each stored
 * record as a child row, a month total row, and a chart of steps, distance and calories that also
 * appears in a full-screen overlay. The month is kept only as the "yyyy/MM" title text.
 * setShowDataTime writes that title, works out the month's time range and starts an HttpRequest
 * whose processResultData stores the response through ApiToDb. RequestReceiver, registered for an
 * action equal to this class name, then calls showData, which reads the database for the month
 * parsed back from the title. showData fills the shared fields data, axisX, axisXLabel, axisY and
 * axisYLabel, and setChart reads them for both charts.
 */
package com.bellalix.alrolia;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alrolia.api.PedometerApi;
import com.bellalix.alrolia.data.ApiToDb;
import com.bellalix.alrolia.data.ChartLine;
import com.bellalix.alrolia.data.CustomExpandableListAdapter;
import com.bellalix.alrolia.data.Gooson;
import com.bellalix.alrolia.data.HttpRequest;
import com.bellalix.alrolia.data.MyDB;
import com.bellalix.alrolia.data.TextSizeDefinition;
import com.bellalix.alrolia.view.BarChartView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;

public class MeasureRecordsPedometer extends BaseActivity{

	private static final String TAG = "PEDO";
	
	/**
	 * Four-digit year and two-digit 1-based month separated by a slash; getNowCalendar splits the
	 * title on "/" to rebuild the month, so the two must stay in step.
	 */
	private final String FORMAT_CHART_TITLE = "%04d/%02d";
	
	/**
	 * Created in onCreate; insertApiData stores fetched records through it.
	 */
	private ApiToDb api = null;
	
    /**
     * onCreate replaces this instance before registering it, and that registered instance is the
     * one onDestroy unregisters.
     */
    private RequestReceiver receiver = new RequestReceiver();

	/**
	 * Overlay holding its own copies of the month buttons, title and chart under the same view
	 * ids; it is added over the whole screen in onCreate and starts hidden.
	 */
	View bigChartView = null;
	 ProgressDialog pdialog = null;
	/**
	 * These keys link the row maps built in showData to the key arrays handed to
	 * CustomExpandableListAdapter, so a renamed key must change in both places.
	 */
	private final String KEY_DATE       = "date";
	private final String KEY_TIME_START = "ts";
	private final String KEY_TIME_END   = "te";
	private final String KEY_STEP       = "step";
	private final String KEY_DIST       = "dis";
	private final String KEY_CALO       = "cal";
	/**
	 * Decimal places kept by getDigitAfterPoint for distance and calories.
	 */
	private int digit = 2;
	
	/**
	 * One inner list per day that has records, in the same order as the group rows; a day without
	 * records adds to neither.
	 */
	ArrayList<ArrayList<HashMap<String, String>>> childList = null;

	/**
	 * Three series (steps, distance, calories) built by showData; setChart and showBigChart read
	 * it, so it is null until showData has run.
	 */
	ArrayList<ChartLine> data = null;
	
	/**
	 * X ticks are the days 1..N of the month; Y uses five evenly spaced ticks derived from the
	 * largest daily value.
	 */
	int[] axisX = null;
	String[] axisXLabel = null;
	int[] axisY = null;
	String[] axisYLabel = null;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be set before setClickEvent and setTextSize look up the header buttons
		// with findViewById.
		setContentView(R.layout.measure_records_trace);

		super.setHeaderTitle(getResources().getString(R.string.measure_btnshow_pe));
		api = new ApiToDb(this);
		
		ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);
    	bigChartView = View.inflate(MeasureRecordsPedometer.this,R.layout.measure_chart, null);
    	bigChartView.setLayoutParams(lp);
    	bigChartView.setVisibility(View.GONE);

        // The intent action is the full class name, so only results sent for this activity's name
        // reach RequestReceiver.
        IntentFilter filter = new IntentFilter(getClass().getName());
        receiver = new RequestReceiver();
        MyApplication.registerAppReceiver(this, receiver, filter);

		// The overlay's buttons are looked up through bigChartView itself, so listeners can be
		// attached before addContentView puts it on screen.
		setClickEvent();
       
		addContentView(bigChartView, lp);
	}
	
	@Override
	public void onStart(){
		super.onStart();
		super.setCurrentUser();
		setTextSize();
	}
	
	@Override
	public void onResume(){
		super.onResume();
		// When the launching intent has an "account" extra, checkIfUpdateFromGCM decides whether
		// to reload and returns true; otherwise the current month is loaded. The same intent is
		// checked on every resume.
		if(!checkIfUpdateFromGCM()) {
			setShowDataTime(Calendar.getInstance());	
		}
	}
	
	@Override
	public void onStop(){
		super.onStop();
	}

	@Override
	public void onDestroy(){
		super.onDestroy();
		unregisterReceiver(receiver);
	}
	
	// if bigChartView is shown, close it when back button pressed but don't finish the activity
	@Override
	public void onBackPressed() {
	  if(bigChartView != null && bigChartView.isShown()) {
		bigChartView.setVisibility(View.GONE);
	  } 
	  else {
		super.onBackPressed();
	  }
	}

	@Override
	public void updateFromApi() {
		if(!checkIfUpdateFromGCM()) {
			setShowDataTime(Calendar.getInstance());	
		}
	}	
	
	/**
	 * The overlay repeats the header's view ids, so its copies are reached through bigChartView
	 * rather than the activity's findViewById.
	 */
	private void setTextSize() {

		// header layout
		setAttrTextSize(R.id.btn_prepre, R.id.btn_pre, R.id.text_chartTitle, R.id.btn_next, R.id.btn_nextnext);
		
		// big chart layout
		MyApplication.setTextSize(bigChartView.findViewById(R.id.btn_prepre), TextSizeDefinition.MeasureTableAttr);
		MyApplication.setTextSize(bigChartView.findViewById(R.id.btn_pre), TextSizeDefinition.MeasureTableAttr);
		MyApplication.setTextSize(bigChartView.findViewById(R.id.text_chartTitle), TextSizeDefinition.MeasureTableAttr);
		MyApplication.setTextSize(bigChartView.findViewById(R.id.btn_next), TextSizeDefinition.MeasureTableAttr);
		MyApplication.setTextSize(bigChartView.findViewById(R.id.btn_nextnext), TextSizeDefinition.MeasureTableAttr);
		
		// header row
		setItemTextSize(R.id.label_date, R.id.label_step, R.id.label_dist, R.id.label_calo, R.id.label_total,
						R.id.total_ped, R.id.total_dis, R.id.total_cal);
	}
	
	/**
	 * Header labels and buttons get the attribute size; setItemTextSize below gives table values
	 * the value size.
	 */
	private void setAttrTextSize(int... resId) {
		for(int i=0; i<resId.length; i++)
			MyApplication.setTextSize(findViewById(resId[i]), TextSizeDefinition.MeasureTableAttr);
	}
	
	private void setItemTextSize(int... resId) {
		for(int i=0; i<resId.length; i++)
			MyApplication.setTextSize(findViewById(resId[i]), TextSizeDefinition.MeasureTableValue);
	}
	
	/**
	 * The fetched data is written into the database in processResultData. The screen is only
	 * redrawn when RequestReceiver gets the matching result.
	 */
	private void updateData(Calendar startCal, Calendar endCal) {
		
		// processResultData stores the response and returns the insert result as text, "-1" when
		// ApiToDb is missing.
		new HttpRequest(MeasureRecordsPedometer.this) {
			@Override
			public String processResultData(String result) {
				return "" + insertApiData(result);
			}
		}.execute(getUpdateUrl(startCal, endCal));
	}
    
    /**
     * Returns true whenever the intent has an "account" extra, even if that account is not in the
     * user list; in that case neither the user nor the month is changed and nothing is reloaded. A
     * known account becomes the current user and the current month is loaded.
     */
    private boolean checkIfUpdateFromGCM() {

		Intent intent = getIntent();
		boolean b = false;
		
		if(intent.hasExtra("account")) {
			String account = intent.getExtras().getString("account");
			ArrayList<String> accountArray = Gooson.getUserAccountArray();
			int index = accountArray.indexOf(account);
			Log.e("test", "index: " + index);
			
			if(index != -1) {
				Gooson.setCurrentUserIndex(index);
				setShowDataTime(Calendar.getInstance());
			}
			b = true;
		}

		return b;
    }
    
    /**
     * Builds an incremental request. The database range uses "yyyy-MM-dd HH:mm", while the API
     * range uses "%20" as literal text in place of a space. If records already exist, the start
     * moves just past the stored end time so only newer records are fetched.
     */
    private String getUpdateUrl(Calendar startCal, Calendar endCal) {
    	
    	SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
    	String dbStartTime = sdf.format(startCal.getTime()); 
    	String dbEndTime = sdf.format(endCal.getTime()); 

    	SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy/MM/dd%20HH:mm:ss");
    	String apiStartTime = sdf1.format(startCal.getTime());
    	String apiEndTime = sdf1.format(endCal.getTime()); 
    	
    	MyDB db = new MyDB(this);

    	// The first row's "te" value is taken as the latest stored end time, so this relies on the
    	// row order getPedometerData returns.
    	Cursor cursor = db.getPedometerData(Gooson.getCurrentUserAccount(), dbStartTime, dbEndTime);
    	Log.d(TAG, "cursor row = [" + cursor.getCount() + "]");
    	if(cursor.moveToFirst()) {
    		// has data ... 
    		String dbLastTime = cursor.getString(cursor.getColumnIndex("te"));
    		
    		// modify start time to next minute (or second) to avoid getting duplicate data;
    		// the lenient calendar carries the overflow into the next hour (or minute)
    		String[] each = dbLastTime.split("[^0-9]+");
    		// Splitting on runs of non-digits gives five numbers for a value without seconds and
    		// six with seconds. Any other count leaves startCal at the month start. These sets
    		// change the caller's startCal object.
    		switch(each.length) {
    		case 5:// format: "yyyy/MM/dd HH:mm"
    			startCal.set(Integer.parseInt(each[0]),  //year
    		        		Integer.parseInt(each[1]) - 1,  //month
    		        		Integer.parseInt(each[2]),  //date
    		        		Integer.parseInt(each[3]),  //hour
    		        		Integer.parseInt(each[4]) + 1); //min
    			break;
    		case 6:// format: "yyyy/MM/dd HH:mm:ss"
    			startCal.set(Integer.parseInt(each[0]),  //year
    					Integer.parseInt(each[1]) - 1,  //month
    					Integer.parseInt(each[2]),  //date
    					Integer.parseInt(each[3]),  //hour
    					Integer.parseInt(each[4]),  //min
    					Integer.parseInt(each[5]) + 1); //sec
    			break;
    		}
    		
    		// Only the API start moves; dbStartTime was already used for the query above.
    		apiStartTime = sdf1.format(startCal.getTime());
    		Log.d(TAG, "startTime change to [" + apiStartTime + "]");
        }
    	
    	cursor.close();
    	db.close();
		// hashCodeForUrl supplies a matching "hash" and "timestamp" pair for the current user, and
		// both go into the URL.
		HashMap<String, String> result = HttpRequest.hashCodeForUrl(Gooson.getCurrentUserAccount(), Gooson.getCurrentUserHashData());
    	
    	PedometerApi api = new PedometerApi();
    	return api.getUpdateUrl(Gooson.getCurrentUserAccount(), 
    							result.get("hash"), 
    							result.get("timestamp"), 
    							Gooson.getDeviceIMEI(),
    							apiStartTime,
    							apiEndTime);
    }
    
    /**
     * Returns -1 when no ApiToDb object exists; otherwise returns whatever
     * insertPedometerDataIntoDb reports.
     */
    private long insertApiData(String result) {

    	long rv = -1;
    	
    	if(api != null)
    		rv = api.insertPedometerDataIntoDb(result);
    	else 
    		Log.d(TAG, "ApiToDb object is null......");
    	
    	return rv;
    }
    
    /**
     * Expects cal on day 1 and changes it. For February 1, one month later is March 1 and one day
     * back gives 28 or 29. From a day-31 date the month add clamps first, so the result would be
     * one day short.
     */
    private int getLastDate(Calendar cal) {
    	cal.add(Calendar.MONTH, 1);
        cal.add(Calendar.DATE, -1); 
    	return cal.get(Calendar.DATE);
    }
    
    /**
     * Truncates toward zero instead of rounding. With digit 2, 3.149 gives 3.14 and -1.239 gives
     * -1.23. The float's shortest decimal form is truncated, so 1.4 stays 1.4.
     */
    private float getDigitAfterPoint(int digit, float f) {
    	return new java.math.BigDecimal(Float.toString(f)).setScale(digit, java.math.RoundingMode.DOWN).floatValue();
    }
    
    /**
     * Reads the database one day at a time for the month in the title, from day 1 00:00 up to day
     * 1 of the next month. Each day becomes a group row with its records as child rows and fills
     * the three chart arrays. The method then updates the totals, the list adapter, the legends,
     * the axes and the visible charts.
     */
    private void showData() {

    	Calendar calStart = getNowCalendar();
    	Calendar calEnd = getShowCalendar(1);

    	SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
    	String startTime;
    	String endTime;
    	
    	MyDB db = new MyDB(this);
    	ExpandableListView list = (ExpandableListView)findViewById(R.id.expandableListView);
    	ArrayList<HashMap<String, String>> groupList = new ArrayList<HashMap<String, String>>();
    	String[] groupItemKey = {KEY_DATE, KEY_STEP, KEY_DIST, KEY_CALO};
    	int[] groupItemResId = {R.id.item_mmdd, R.id.item_ped, R.id.item_dis, R.id.item_cal};

		childList = new ArrayList<ArrayList<HashMap<String, String>>>();
    	String[] childItemKey = {KEY_TIME_START, KEY_TIME_END, KEY_STEP, KEY_DIST, KEY_CALO};
    	int[] childItemResId = {R.id.item_startTime, R.id.item_endTime, R.id.item_ped, R.id.item_dis, R.id.item_cal}; 
    	
    	// get data length
    	int chartDataNum = getLastDate((Calendar) calStart.clone());
    	float[] dataStep = new float[chartDataNum];
    	float[] dataDist = new float[chartDataNum];
    	float[] dataCalo = new float[chartDataNum];

    	float maxValueY = 0f;
    	float max = 0;
    	float countDayStep = 0;
    	float countDayDist = 0;
    	float countDayCalo = 0;
    	float countMonthStep = 0;
    	float countMonthDist = 0;
    	float countMonthCalo = 0;
    	
    	float step = 0;
    	float dist = 0;
    	float calo = 0;
    	
    	// cal is calStart itself and moves forward one day per pass. The loop stops at the array
    	// length or at the end of the month, whichever comes first.
    	Calendar cal = calStart;
    	for(int i=0; i<chartDataNum && cal.before(calEnd); i++) {
    		startTime = sdf.format(cal.getTime());
    		cal.add(Calendar.DAY_OF_MONTH, 1);
    		endTime = sdf.format(cal.getTime());
        	// Reset per day so a day without records charts as zero.
        	countDayStep = 0;
        	countDayDist = 0;
        	countDayCalo = 0;
    	
        	Cursor cursor = db.getPedometerData(Gooson.getCurrentUserAccount(), startTime, endTime);
        	if(cursor.moveToFirst()) {

        		// add expand child
        		ArrayList<HashMap<String, String>> childListExpand = new ArrayList<HashMap<String, String>>();        		
        		// retrieve data
        		do {
        			step = cursor.getFloat(cursor.getColumnIndex("step"));
        			dist = cursor.getFloat(cursor.getColumnIndex("dist"));
        			calo = cursor.getFloat(cursor.getColumnIndex("cal"));

        			countDayStep += step;
        			countDayDist += dist;
        			countDayCalo += calo;
        			
        			// child: data item
        			String ts = cursor.getString(cursor.getColumnIndex("ts")).split(" ")[1];
        			String te = cursor.getString(cursor.getColumnIndex("te")).split(" ")[1];
        			
        			if(ts.matches("\\d\\d:\\d\\d:\\d\\d")) ts = ts.substring(0, 5);
        			if(te.matches("\\d\\d:\\d\\d:\\d\\d")) te = te.substring(0, 5);
        			
        			// each row data
        			HashMap<String, String> childMap = new HashMap<String, String>();
        	        childMap.put(KEY_TIME_START, ts);
        	        childMap.put(KEY_TIME_END,   te);
        	        // Steps are cast to int. Distance is truncated to two decimals. Calories are
        	        // divided by 1000 first, so 12345 shows as 12.34.
        	        childMap.put(KEY_STEP,       ((int)step) + "");
        	        childMap.put(KEY_DIST,       getDigitAfterPoint(digit, dist) + "");
        	        childMap.put(KEY_CALO,       getDigitAfterPoint(digit, (calo/1000)) + "");

        	        Log.d(TAG, "STEP=["+((int)step)+"] DIST=["+dist+"] CALO=["+(calo/1000)+"] DATE=["+ts+"]");
        	        
        	        // add child data item to child list
        	        childListExpand.add(childMap);

        		} while(cursor.moveToNext());

				// Month totals add the raw day sums before the rescaling below; monthly calories
				// are divided by 1000 once when the totals are shown.
				countMonthStep += countDayStep;
				countMonthDist += countDayDist;
				countMonthCalo += countDayCalo;

				// A "yyyy-MM-dd HH:mm" start string keeps only its month and day, shown as
				// "MM/dd".
				String date = startTime;
				if(date.matches("\\d\\d\\d\\d-\\d\\d-\\d\\d \\d\\d:\\d\\d")) {
					date = date.split(" ")[0].substring(5).replace("-", "/");
				}

				// Rescaled here so the group row and the chart arrays both get truncated distance
				// and calories in thousands; steps stay raw.
				countDayDist = getDigitAfterPoint(digit, countDayDist);
				countDayCalo = getDigitAfterPoint(digit, (countDayCalo/1000));
				Log.d(TAG, "sum - STEP=["+((int)countDayStep)+"] DIST=["+countDayDist+"] CALO=["+countDayCalo+"] DATE=["+date+"]");
				
				// group: parent row item
				HashMap<String, String> groupMap = new HashMap<String, String>();
				groupMap.put(KEY_STEP, ((int)countDayStep) + "");
				groupMap.put(KEY_DIST, countDayDist + "");
				groupMap.put(KEY_CALO, countDayCalo + "");
				groupMap.put(KEY_DATE, date);
				groupList.add(groupMap);

				// add child list
				childList.add(childListExpand);
				Log.d(TAG, "add expand child num[" + childListExpand.size() + "]");
        	} else {
        		Log.d(TAG, "[" + startTime + " - " + endTime + "] no data");
        	}
        	cursor.close();
        	
        	dataStep[i] = countDayStep;
        	dataDist[i] = countDayDist;
        	dataCalo[i] = countDayCalo;        	
        	
        	// get max value for y
        	max = Math.max(Math.max(countDayStep, countDayDist), countDayCalo); 
        	if(maxValueY < max)
        		maxValueY = max;
    	}
    	
    	if(db != null && db.isOpen())
    		db.close();
    	
    	setTotalCount(countMonthStep, getDigitAfterPoint(digit, countMonthDist), getDigitAfterPoint(digit, (countMonthCalo/1000)));
		// Group keys map to the day row views and child keys to the per-record row views, in the
		// same order as their resource id arrays.
		CustomExpandableListAdapter cAdapter = new CustomExpandableListAdapter(
					this,
					groupList,			// group data
					R.layout.list_item_pe_day,
					groupItemKey,
					groupItemResId,
					childList, 
					R.layout.list_item_pe_times,
					childItemKey,
					childItemResId);
		list.setAdapter(cAdapter);

		// set chart    	
    	ChartLine line_ped = new ChartLine(getString(R.string.measure_ped_ped), Color.rgb(153, 171, 78), 3, BarChartView.CHARTTYPE_BAR);
    	ChartLine line_dis = new ChartLine(getString(R.string.measure_ped_dist_unit), Color.rgb(111, 174, 237), 3, BarChartView.CHARTTYPE_LINE);
    	ChartLine line_cal = new ChartLine(getString(R.string.measure_ped_cal_unit), Color.rgb(236, 109, 113), 3, BarChartView.CHARTTYPE_LINE);
    	
    	line_ped.setLineData(dataStep);
    	line_dis.setLineData(dataDist);
    	line_cal.setLineData(dataCalo);
    	
    	data = new ArrayList<ChartLine>();
    	data.add(line_ped);
    	data.add(line_dis);
    	data.add(line_cal);
    	
    	// show legend label
		LinearLayout lineItemField = (LinearLayout) findViewById(R.id.line_item_field);
		// Cleared first because showData runs on every reload and would otherwise stack legend
		// entries.
		lineItemField.removeAllViews();
		for(int i=0 ; i<data.size(); i++) {
			View lineItem = View.inflate(this, R.layout.item_chart_line, null);
		    ImageView iv = (ImageView) lineItem.findViewById(R.id.item_icon);
		    TextView tv = (TextView) lineItem.findViewById(R.id.item_text);
		        
		    ChartLine line = data.get(i);
		    iv.setBackgroundColor(line.getLineColor());
		    tv.setText(line.getTitle());
		    MyApplication.setTextSize(tv, TextSizeDefinition.MeasureChartLineDescription);
		    
		    lineItemField.addView(lineItem);
		}    	
		
		// generate row x
        axisX = new int[chartDataNum];
        axisXLabel = new String[chartDataNum];
        for(int i=0; i<axisXLabel.length; i++) {
        	axisX[i] = (i + 1);
        	axisXLabel[i] = axisX[i] + "";
        }
        
        // generate row y 
        axisY = new int[5];
    	axisYLabel = new String[5];
        for(int i=0; i<axisYLabel.length; i++) {
    		axisY[i] = (int) (maxValueY / 4 * i);
    		axisYLabel[i] = axisY[i] + "";
    	}

        Log.d(TAG, "update chart");
        setChart(((BarChartView)findViewById(R.id.barChartView1)), "", "");
        // Keeps an open overlay in step with the newly loaded month.
        if(bigChartView.getVisibility() == View.VISIBLE)
        	showBigChart();
    }
    
    /**
     * data must already be built by showData. The overlay title is copied from the main title
     * rather than computed again.
     */
    private void showBigChart() {
    	// show legend label
		LinearLayout blineItemField = (LinearLayout) bigChartView.findViewById(R.id.line_item_field);
		blineItemField.removeAllViews();
		for(int i=0 ; i<data.size(); i++) {
			View lineItem = View.inflate(this, R.layout.item_chart_line, null);
		    ImageView iv = (ImageView) lineItem.findViewById(R.id.item_icon);
		    TextView tv = (TextView) lineItem.findViewById(R.id.item_text);
		        
		    ChartLine line = data.get(i);
		    iv.setBackgroundColor(line.getLineColor());
		    tv.setText(line.getTitle());
		    
		    blineItemField.addView(lineItem);
		}
		setChart(((BarChartView)bigChartView.findViewById(R.id.barChartView1)), "", "");
		((TextView)bigChartView.findViewById(R.id.text_chartTitle)).setText(getShowDataTime());
  }
    
    
    /**
     * The first two values of axisUnit go to setAxiasUnit, so callers must pass at least two. The
     * series and axes come from the shared fields set by showData.
     */
    private void setChart(BarChartView b, String... axisUnit) {
    	
    	b.setShowDefaultData(false);

    	b.setTextSize(MyApplication.getTextSize(TextSizeDefinition.MeasureChartLineDescription));
    	b.setAxisTextSize(MyApplication.getTextSize(TextSizeDefinition.MeasureChartAxis));
    	
    	b.setData(data);
    	b.setNoDataHint(getString(R.string.chart_hint_nodata));
    	
    	b.setAxiasUnit(axisUnit[0], axisUnit[1]);
    	b.setAxisX(axisX, axisXLabel);
    	b.setAxisY(axisY, axisYLabel);
    	
    	b.invalidate();
    }
    
    private void setTotalCount(float step, float dist, float calo) {
    	((TextView)findViewById(R.id.total_ped)).setText(step + "");
    	((TextView)findViewById(R.id.total_dis)).setText(dist + "");
    	((TextView)findViewById(R.id.total_cal)).setText(calo + "");
    }
    
    /**
     * The title is written first because it is the stored month: getNowCalendar and showData read
     * it back later. The range runs from day 1 00:00:00 to the last day 23:59:59.
     */
    private void setShowDataTime(Calendar toShowCalendar) {

    	((TextView)findViewById(R.id.text_chartTitle)).setText(String.format(FORMAT_CHART_TITLE,
															        		toShowCalendar.get(Calendar.YEAR),
															        		toShowCalendar.get(Calendar.MONTH) + 1));
    	//get start + end, each for 1 whole month data
        Calendar startCalendar = Calendar.getInstance();
        startCalendar.set(  toShowCalendar.get(Calendar.YEAR),  //year
        					toShowCalendar.get(Calendar.MONTH),  //month
        					1,  									//date
        					0,  									//hour
        					0,  									//min
        					0); 									//sec

        Calendar endCalendar = (Calendar) startCalendar.clone();
        // Day 1 of the next month at 23:59:59, less one day, is the last day of the shown month
        // at 23:59:59. For month index 11, month 12 rolls into the next year's January, and the
        // subtraction lands on December 31.
        endCalendar.set(	toShowCalendar.get(Calendar.YEAR),  	//year
        					toShowCalendar.get(Calendar.MONTH) + 1,  	//month
        					1,  									//date
        					23,  									//hour
        					59,  									//min
        					59);									//sec
        endCalendar.add(Calendar.DATE, -1); 
    	
        // Starts the fetch; the list and charts are redrawn later by RequestReceiver.
        updateData(startCalendar, endCalendar);
        // Called last because setSelectButtonRowEnable moves toShowCalendar forward.
        setSelectButtonRowEnable(toShowCalendar);
    }
    
    /**
     * Disables "next" when the shown month plus one is after now, and "next next" when plus two
     * is. Showing two months back, plus two lands on day 1 of the current month, which is not
     * after now, so "next next" stays enabled. When the current month comes from
     * Calendar.getInstance, plus one is after now.
     */
    private void setSelectButtonRowEnable(Calendar toShowCalendar) {
    	Calendar now = Calendar.getInstance();

    	toShowCalendar.add(Calendar.MONTH, 1);
    	if(toShowCalendar.after(now)) {
    		findViewById(R.id.btn_next).setEnabled(false);
    		if(bigChartView != null)
    			bigChartView.findViewById(R.id.btn_next).setEnabled(false);
    	} else {
    		findViewById(R.id.btn_next).setEnabled(true);
    		if(bigChartView != null)
    			bigChartView.findViewById(R.id.btn_next).setEnabled(true);
    	}
    	
    	toShowCalendar.add(Calendar.MONTH, 1);
    	if(toShowCalendar.after(now)) {
    		findViewById(R.id.btn_nextnext).setEnabled(false);
    		if(bigChartView != null)
    			bigChartView.findViewById(R.id.btn_nextnext).setEnabled(false);
    	} else {
    		findViewById(R.id.btn_nextnext).setEnabled(true);
    		if(bigChartView != null)
    			bigChartView.findViewById(R.id.btn_nextnext).setEnabled(true);
    	}
    }
        
    /**
     * The title text is the only record of which month is shown.
     */
    private String getShowDataTime() {
    	return ((TextView)findViewById(R.id.text_chartTitle)).getText().toString();
    }

	/**
	 * Each step is counted from the month in the title, not from today.
	 */
	private View.OnClickListener click_toPreMonth = new View.OnClickListener() {
		@Override
		public void onClick(View arg0) {
			setShowDataTime(getShowCalendar(-1));
				
		}
	};

	private View.OnClickListener click_toPrePreMonth = new View.OnClickListener() {
		@Override
		public void onClick(View arg0) {
			setShowDataTime(getShowCalendar(-2));
		}
	};

	private View.OnClickListener click_toNextMonth = new View.OnClickListener() {
		@Override
		public void onClick(View arg0) {
			setShowDataTime(getShowCalendar(1));
		}
	};

	private View.OnClickListener click_toNextNextMonth = new View.OnClickListener() {
		@Override
		public void onClick(View arg0) {
			setShowDataTime(getShowCalendar(2));
		}
	};
	
	/**
	 * Reveals the overlay and draws the current series into it.
	 */
	private View.OnClickListener click_showBigChart = new View.OnClickListener() {
		@Override
		public void onClick(View arg0) {
			if(bigChartView != null) {
				bigChartView.setVisibility(View.VISIBLE);
				showBigChart();
			}
		}
	};
	
	private View.OnClickListener click_hideBigChart = new View.OnClickListener() {
		@Override
		public void onClick(View arg0) {
			if(bigChartView != null) {
				bigChartView.setVisibility(View.GONE);
				showBigChart();
			}
		}
	};
	
    /**
     * Both copies of each navigation button share one listener, so either can change the month.
     * The main chart opens the overlay and the overlay's chart closes it.
     */
    private void setClickEvent() {
    	findViewById(R.id.btn_pre).setOnClickListener(click_toPreMonth);
    	findViewById(R.id.btn_prepre).setOnClickListener(click_toPrePreMonth);
    	findViewById(R.id.btn_next).setOnClickListener(click_toNextMonth);
    	findViewById(R.id.btn_nextnext).setOnClickListener(click_toNextNextMonth);
    	
    	findViewById(R.id.barChartView1).setOnClickListener(click_showBigChart);
    	
    	bigChartView.findViewById(R.id.btn_pre).setOnClickListener(click_toPreMonth);
    	bigChartView.findViewById(R.id.btn_prepre).setOnClickListener(click_toPrePreMonth);
    	bigChartView.findViewById(R.id.btn_next).setOnClickListener(click_toNextMonth);
    	bigChartView.findViewById(R.id.btn_nextnext).setOnClickListener(click_toNextNextMonth);
    	
    	bigChartView.findViewById(R.id.barChartView1).setOnClickListener(click_hideBigChart);
    }
	
	/**
	 * -1: previous month
	 * -2: previous previous month
	 * 1: next month
	 * 2: next next month
	 */
	private Calendar getShowCalendar(int amount) {
		// Calendar.add carries across years, so January with -1 gives December of the year before.
		Calendar cal = getNowCalendar();
		cal.add(Calendar.MONTH, amount);
		return cal;
	}

	/**
	 * Returns day 1 at 00:00:00 of the month in the title. The title must already be in "yyyy/MM"
	 * form, or parseInt fails.
	 */
	private Calendar getNowCalendar() {
        Calendar cal = Calendar.getInstance();
        cal.set(	Integer.parseInt(getShowDataTime().split("/")[0]),  //year
        			Integer.parseInt(getShowDataTime().split("/")[1]) - 1,  //month
        			1,  									//date
    				0, 										//hour
    				0, 										//min
    				0);										//sec
        return cal;
	}
	
	/**
	 * The broadcast must carry a "result" string. A network or IO error message is shown in an
	 * alert. Otherwise only TYPE_NORMAL with index 0 redraws through showData, and every other
	 * type or index is ignored.
	 */
	private class RequestReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			Log.e(TAG, "onReceive: " + intent.toString());
			String result = intent.getExtras().getString("result");
			
			if(result.equals(getString(R.string.network_connect_error)) || result.equals(getString(R.string.io_exception))) {
				
				AlertDialog.Builder dialog = new AlertDialog.Builder(MeasureRecordsPedometer.this);
    	        dialog.setTitle(getString(R.string.alert));
    	        dialog.setMessage(result);
    	        dialog.setNegativeButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
    	            @Override
    	            public void onClick(DialogInterface dialog, int whichButton) {
    	                dialog.cancel();
    	            }
    	        });
    	        dialog.show();
			}
			else {
			// A missing type reads as -1 and matches no case.
			switch(intent.getIntExtra("type", -1)) {
			case HttpRequest.TYPE_NORMAL:
				Log.d(TAG, "TYPE_NORMAL");
				
				int index = intent.getIntExtra("index", -1);

				switch(index) {
				case 0:
					showData();
					break;
				}
				break;
			}
		}
	  }
	}
}
