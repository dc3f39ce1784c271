/*
 * Shows the history of one kind of health measurement as a scrolling line chart with zoom buttons
 * above a table that lists the newest records first. onCreate uses the title resource ID from the
 * launching intent to pick the keys, table columns, legend and request URL in setupDetail, then
 * builds an empty chart and table. initData sends the request through HttpRequest, and the answer
 * comes back as a broadcast to RequestReceiver. The receiver parses it into dataMapArray and
 * dateString and calls updateLayout, which rebuilds both the chart and the table from those shared
 * fields.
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
import android.view.WindowManager;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.bellalix.alrolia.data.Gooson;
import com.bellalix.alrolia.data.HttpRequest;
import com.bellalix.alrolia.view.ChartAxisView;
import com.bellalix.alrolia.view.LineChartView;
import com.bellalix.alrolia.view.TableAdapter;

import java.util.ArrayList;
import java.util.HashMap;

public class MeasureRecordsDetail extends BaseActivity {

	private static final String TAG = "MeasureRecordsDetail";

	private LineChartView mCustomDrawableView;

	private ImageButton zoomInButton;
	private ImageButton zoomOutButton;

	private ListView tableListView;
	private TableAdapter tableAdapter;
	/**
	 * These four table settings stay null or zero until setupDetail fills them, so setupDetail
	 * must run before any TableAdapter or LineChartView is built.
	 */
	int tableItemID = 0;
	String[] tableColumnKey = null;
	int[] tableItemColumnID = null;
	String[] tableTitle = null;

	private LinearLayout linLayout;

	/**
	 * This instance is replaced in onCreate before it is registered, and it is the one that
	 * onDestroy unregisters.
	 */
	private RequestReceiver receiver = new RequestReceiver();

	/**
	 * Read from HttpRequest after each successful parse and handed to every new LineChartView.
	 */
	private String[] dateString;
	/**
	 * Parsed records kept oldest first. The table shows them reversed, and updateLayout shortens
	 * their timeString values in place.
	 */
	private ArrayList<HashMap<String, String>> dataMapArray = new ArrayList<HashMap<String, String>>();

	String apiUrl;

	int displayWidth;

	/**
	 * Response keys for the chosen measurement, added in setupDetail. They drive both the parsing
	 * in RequestReceiver and the chart lines.
	 */
	private ArrayList<String> keyString = new ArrayList<String>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.measure_records_detail);

		WindowManager mWinMgr = (WindowManager) getSystemService(WINDOW_SERVICE);
		displayWidth = mWinMgr.getDefaultDisplay().getWidth();

		Log.e(TAG, "Display height: " + mWinMgr.getDefaultDisplay().getHeight()
				+ " ,width: " + displayWidth);

		Bundle bundle = getIntent().getExtras();
		super.setHeaderTitle(getString(bundle.getInt("TITLE")));
		Log.e(TAG, "title = " + getString(bundle.getInt("TITLE")));

		// The scroll view takes five sixths of the screen width, centred; for example, a 720 px
		// display gives a 600 px wide view.
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				(int) (displayWidth / 1.2), RelativeLayout.LayoutParams.MATCH_PARENT);
		params.addRule(RelativeLayout.CENTER_HORIZONTAL);
		HorizontalScrollView scrollView = (HorizontalScrollView) findViewById(R.id.scrollView2);
		scrollView.setLayoutParams(params);

		// chart views
		setupDetail(bundle.getInt("TITLE"));

		// table view
		LinearLayout titleLayout = (LinearLayout) findViewById(R.id.title_layout);
		tableListView = (ListView) findViewById(R.id.table_listView);

		// newest records first
		ArrayList<HashMap<String, String>> tableDataArray = new ArrayList<HashMap<String, String>>();
		// Copies the records in reverse so the newest is first. On creation dataMapArray is still
		// empty, so the table starts with only its header row.
		for (int i = 0, count = dataMapArray.size(); i < count; i++)
			tableDataArray.add(dataMapArray.get(count - 1 - i));

		tableAdapter = new TableAdapter(this, tableDataArray, tableItemID,
				tableColumnKey, tableItemColumnID, tableTitle);
		titleLayout.addView(tableAdapter.getTitleView());
		tableListView.setAdapter(tableAdapter);

		linLayout = (LinearLayout) findViewById(R.id.linear_layout_1);

		// The chart also starts with no data. updateLayout swaps it for a new one once the
		// response arrives.
		mCustomDrawableView = new LineChartView(this, dateString, dataMapArray,
				keyString, tableTitle, displayWidth);

		LinearLayout.LayoutParams viewLayout = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		linLayout.addView(mCustomDrawableView, viewLayout);

		zoomInButton = (ImageButton) findViewById(R.id.button_in);
		zoomInButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// requestLayout makes linLayout measure the chart again after the zoom.
				mCustomDrawableView.zoomIn();
				linLayout.requestLayout();

			}
		});
		zoomOutButton = (ImageButton) findViewById(R.id.button_out);
		zoomOutButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				mCustomDrawableView.zoomOut();
				linLayout.requestLayout();
			}
		});

		// Only broadcasts whose action is this class's full name reach the receiver.
		IntentFilter filter = new IntentFilter(getClass().getName());

		receiver = new RequestReceiver();
		MyApplication.registerAppReceiver(this, receiver, filter);

		// When the intent carries an account, checkIfUpdateFromGCM has already handled the
		// request, so initData runs here only for a normal launch.
		if (!checkIfUpdateFromGCM()) {
			initData();
		}
	}

	@Override
	public void updateFromApi() {
		initData();
	}

	/**
	 * chartType is a string resource ID. Each case appends to keyString, so this must run only
	 * once per activity. Any other ID leaves the table settings and apiUrl null.
	 */
	private void setupDetail(int chartType) {

		ChartAxisView axisView = (ChartAxisView) findViewById(R.id.chart_axis_view);

		LinearLayout legendView = (LinearLayout) findViewById(R.id.chart_legend_image);

		LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);

		switch (chartType) {

		case R.string.measure_1_title:

			keyString.add("systolic");
			keyString.add("diastolic");
			keyString.add("heartbeat");

			tableItemID = R.layout.measure_list_item_4;
			tableColumnKey = new String[] { "timeString", keyString.get(0),
					keyString.get(1), keyString.get(2) };
			tableItemColumnID = new int[] { R.id.time, R.id.value_1,
					R.id.value_2, R.id.value_3 };
			tableTitle = new String[] { getString(R.string.measure_time),
					getString(R.string.measure_1_value_1),
					getString(R.string.measure_1_value_2),
					getString(R.string.measure_1_value_3) };
			inflater.inflate(R.layout.chart_legend_1, legendView);

			apiUrl = "http://angel.example:8087/OSGiRMS/vitalbp.do?account=";

			axisView.setCurrentType(ChartAxisView.TYPE_ONE_AXIS);

			break;
		case R.string.measure_2_title:

			keyString.add("blood_sugar");

			tableItemID = R.layout.measure_list_item_2;
			tableColumnKey = new String[] { "timeString", keyString.get(0) };
			tableItemColumnID = new int[] { R.id.time, R.id.value_1 };
			tableTitle = new String[] { getString(R.string.measure_time),
					getString(R.string.measure_2_value_1) };
			inflater.inflate(R.layout.chart_legend_2, legendView);

			apiUrl = "http://angel.example:8087/OSGiRMS/vitalbs.do?account=";

			axisView.setCurrentType(ChartAxisView.TYPE_ONE_AXIS);

			break;
		case R.string.measure_3_title:

			keyString.add("oxygen");
			keyString.add("heartbeat");

			tableItemID = R.layout.measure_list_item_3;
			tableColumnKey = new String[] { "timeString", keyString.get(0),
					keyString.get(1) };
			tableItemColumnID = new int[] { R.id.time, R.id.value_1,
					R.id.value_2 };
			tableTitle = new String[] { getString(R.string.measure_time),
					getString(R.string.measure_3_value_1),
					getString(R.string.measure_3_value_2) };
			inflater.inflate(R.layout.chart_legend_3, legendView);

			apiUrl = "http://angel.example:8087/OSGiRMS/vitaloxy.do?account=";

			axisView.setCurrentType(ChartAxisView.TYPE_ONE_AXIS);

			break;
		case R.string.measure_4_title:

			keyString.add("bmi");
			keyString.add("body_fat");
			keyString.add("weight");

			tableItemID = R.layout.measure_list_item_4;
			// The table lists weight first, then bmi and body fat, while keyString, and so the
			// chart, keeps the order bmi, body_fat, weight.
			tableColumnKey = new String[] { "timeString", keyString.get(2),
					keyString.get(0), keyString.get(1) };
			tableItemColumnID = new int[] { R.id.time, R.id.value_1,
					R.id.value_2, R.id.value_3 };
			tableTitle = new String[] { getString(R.string.measure_time),
					getString(R.string.measure_4_value_1),
					getString(R.string.measure_4_value_2),
					getString(R.string.measure_4_value_3) };
			inflater.inflate(R.layout.chart_legend_4, legendView);

			apiUrl = "http://angel.example:8087/OSGiRMS/vitalwt.do?account=";

			// Only this measurement uses the two-axis layout, which fits weight and the percentage
			// values on separate scales.
			axisView.setCurrentType(ChartAxisView.TYPE_TWO_AXIS);

			break;
		default:
			break;
		}
	}

	private boolean checkIfUpdateFromGCM() {
		boolean hasExtra = false;

		Intent intent = getIntent();
		if (intent.hasExtra("account")) { // from GCM
			hasExtra = true;

			String account = intent.getExtras().getString("account");
			ArrayList<String> accountArray = Gooson.getUserAccountArray();

			// If the account is not among the stored accounts, the current user is left as it is
			// and no request is sent. The method still returns true, so onCreate does not fall
			// back to initData.
			int index = accountArray.indexOf(account);
			Log.e("test", "index: " + index);
			if (index != -1) {

				Gooson.setCurrentUserIndex(index);

				initData();
			}
		}

		return hasExtra;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		if (receiver != null)
			unregisterReceiver(receiver);

	}

	@Override
	protected void onResume() {
		super.onResume();
		super.setCurrentUser();
	}

	/**
	 * Rebuilds the chart from the current dateString, dataMapArray and keyString, replaces the old
	 * chart in linLayout, and gives the table a new adapter over the reversed records.
	 */
	private void updateLayout() {
		Log.d(TAG, "in updateLayout()");

		mCustomDrawableView = new LineChartView(this, dateString, dataMapArray,
				keyString, tableTitle, displayWidth);

		linLayout.removeAllViews();

		LinearLayout.LayoutParams viewLayout = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		linLayout.addView(mCustomDrawableView, viewLayout);
		linLayout.requestLayout();

		Log.d(TAG, "mCustomDrawableView - width=["
				+ mCustomDrawableView.getWidth() + "] height=["
				+ mCustomDrawableView.getHeight() + ", displayWidth=["
				+ displayWidth + "]]");
		Log.d(TAG, "linLayout - width=[" + linLayout.getWidth() + "] height=["
				+ linLayout.getHeight() + "]");
		Log.d(TAG,
				"horizontalScrollView - width=["
						+ findViewById(R.id.scrollView2).getWidth()
						+ "] height=["
						+ findViewById(R.id.scrollView2).getHeight() + "]");

		ArrayList<HashMap<String, String>> tableDataArray = new ArrayList<HashMap<String, String>>();
		for (int i = 0, count = dataMapArray.size(); i < count; i++) {

			HashMap<String, String> map = dataMapArray.get(count - 1 - i);
			String time = map.get("timeString");
			// shorten "yyyy/MM/dd HH:mm:ss" to "MM/dd HH:mm"
			if (time.matches("[0-9]{4}/[0-9]{2}/[0-9]{2} [0-9]{2}:[0-9]{2}:[0-9]{2}")) {
				time = time.substring(time.indexOf("/") + 1, time.lastIndexOf(":"));
				map.put("timeString", time);
			}
			
			tableDataArray.add(map);
		}

		tableAdapter = new TableAdapter(this, tableDataArray, tableItemID,
				tableColumnKey, tableItemColumnID, tableTitle);
		tableListView.setAdapter(tableAdapter);
		tableListView.invalidate();
	}

	/**
	 * Signs the request with the hash and timestamp from HttpRequest.hashCodeForUrl and the device
	 * ID. Only the account is URI-encoded. apiUrl must already be set by setupDetail.
	 */
	private void initData() {

		String account = Gooson.getCurrentUserAccount();
		String passwd = Gooson.getCurrentUserHashData();

		HashMap<String, String> result = HttpRequest.hashCodeForUrl(account,
				passwd);
		String hashdata = result.get("hash");
		String timeString = result.get("timestamp");

		String UUID = Gooson.getDeviceIMEI();

		String urlStr = apiUrl + Uri.encode(account) + "&data=" + hashdata + "&timeStamp="
				+ timeString + "&UUID=" + UUID;

		// The request runs asynchronously, and its outcome reaches RequestReceiver rather than a
		// return value.
		new HttpRequest(this).execute(urlStr);

	}

	private class RequestReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Results that equal the network-error or I/O-error strings are shown as an alert.
			// Anything else is treated as a response body.
			String result = intent.getExtras().getString("result");
			Log.e(TAG, "onReceive: " + result);

			if (result.equals(getString(R.string.network_connect_error))
					|| result.equals(getString(R.string.io_exception))) {

				AlertDialog.Builder dialog = new AlertDialog.Builder(
						MeasureRecordsDetail.this);
				dialog.setTitle(getString(R.string.alert));
				dialog.setMessage(result);
				dialog.setNegativeButton(getString(R.string.yes),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {

								dialog.cancel();

							}
						});

				dialog.show();

			} else {
				// Only TYPE_NORMAL results with index 0 are parsed. Other types and indexes are
				// ignored.
				int type = intent.getIntExtra("type", -1);
				switch (type) {

				case HttpRequest.TYPE_NORMAL:

					Log.d(TAG, "TYPE_NORMAL");

					int index = intent.getIntExtra("index", -1);
					switch (index) {
					case 0:

						// Asks the parser to read each measurement key as an array, in keyString
						// order.
						ArrayList<HashMap<String, String>> apiKeyType = new ArrayList<HashMap<String, String>>();

						for (String keyStr : keyString) {

							HashMap<String, String> map = new HashMap<String, String>();
							map.put("key", keyStr);
							map.put("type", "Array");

							apiKeyType.add(map);
						}

						dataMapArray = HttpRequest.ProcessResponseForMeasure(
								result, apiKeyType);

						// A null result means the parse failed, and the error text comes from
						// HttpRequest.getErrorMsg. On success, dateString is read before
						// updateLayout so the new chart gets the matching dates.
						if (dataMapArray != null) {
							dateString = HttpRequest.getDateString();

							updateLayout();

						} else {

							AlertDialog.Builder dialog = new AlertDialog.Builder(
									MeasureRecordsDetail.this);
							dialog.setTitle(getString(R.string.alert));
							dialog.setMessage(HttpRequest.getErrorMsg());
							dialog.setNegativeButton(getString(R.string.yes),
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog,
												int whichButton) {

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
	}
}
