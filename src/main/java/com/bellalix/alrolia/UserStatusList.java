/*
 * Shows the current user's device status screen. onCreate registers a receiver for broadcasts
 * whose action is this class's name, then either picks an account from the launching intent or
 * calls initData, which builds a signed request and runs it through HttpRequest. RequestReceiver
 * takes the reply: network, IO and server errors become alert dialogs, and a success map goes to
 * updateLayout, which fills the eight value views and draws a battery icon. Registration in
 * onCreate and unregistration in onDestroy must stay paired on the same receiver object.
 */
package com.bellalix.alrolia;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.widget.ImageView;
import android.widget.TextView;

import com.alrolia.api.UserStatusApi;
import com.bellalix.alrolia.data.ApiConstants;
import com.bellalix.alrolia.data.Gooson;
import com.bellalix.alrolia.data.HttpRequest;
import com.bellalix.alrolia.data.TextSizeDefinition;

import java.util.ArrayList;
import java.util.HashMap;

public class UserStatusList extends BaseActivity {

	private static final String TAG = "UserStatusList";
	/**
	 * This instance is replaced in onCreate before registration. The field must hold the
	 * registered object so that onDestroy unregisters that same object.
	 */
	private RequestReceiver receiver = new RequestReceiver();

	/**
	 * Eight matches the number of label ids and value ids passed in setTextSize.
	 */
	public static final int LIST_ITEM_COUNT = 8;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_status_list);
		IntentFilter filter = new IntentFilter(this.getClass().getName());
		receiver = new RequestReceiver();
		MyApplication.registerAppReceiver(this, receiver, filter);
		// When the intent carries an account, checkIfUpdateFromGCM has already decided whether to
		// load. initData runs here only for a launch without that extra, so the data is not
		// requested twice.
		if(!checkIfUpdateFromGCM()){
			initData();
		}
	}

	public void onStart() {
		super.onStart();
		super.setHeaderTitle(getResources().getString(
				R.string.home_btnshow_user_status));
		setTextSize();
	}

	/**
	 * If the launching intent has an "account" extra, this selects that account in Gooson and
	 * loads its status. An account that is not in Gooson's list changes nothing and loads nothing.
	 * It returns true whenever the extra is present, found or not.
	 */
	private boolean checkIfUpdateFromGCM() {
		boolean isUpdateByGCM = false;
		Intent intent = getIntent();
		if(intent.hasExtra("account")){
			String account = intent.getExtras().getString("account");
			ArrayList<String> accountArray = Gooson.getUserAccountArray();
			int index = accountArray.indexOf(account);
			Log.e("test", "index: "+index);
			if(index != -1){
				Gooson.setCurrentUserIndex(index);
				initData();
			}
			isUpdateByGCM = true;
		}
		return isUpdateByGCM;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (receiver != null) {
			unregisterReceiver(receiver);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// This check runs again on every resume, so an intent that still carries an account sends
		// a fresh request each time the screen comes back, before setCurrentUser runs.
		checkIfUpdateFromGCM();
		setCurrentUser();
	}

	private class RequestReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// The result string is compared with the same string resources used for network and IO
			// errors. For these errors the alert shows the text itself, and processing stops
			// before the type is examined.
			String result = intent.getExtras().getString("result");
			Log.e(TAG, "onReceive: " + result);
			if (result.equals(getString(R.string.network_connect_error))
					|| result.equals(getString(R.string.io_exception))) {
				AlertDialog.Builder dialog = new AlertDialog.Builder(
						UserStatusList.this);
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
				return;
			}
			// Only TYPE_NORMAL with index 0 is handled. Any other type or index, including the -1
			// default for a missing extra, is ignored.
			switch (intent.getIntExtra("type", -1)) {
			case HttpRequest.TYPE_NORMAL:
				Log.d(TAG, "TYPE_NORMAL");
				switch (intent.getIntExtra("index", -1)) {
				case 0:
					HashMap<String, String> dataMapArray = HttpRequest
							.ProcessResponseForPosition(result);
					// Status 0 means success and the map goes to updateLayout. Any other number
					// shows the KEY_ERROR_CODE entry in an alert. A missing or non-numeric status
					// throws NumberFormatException.
					int state = Integer.parseInt(dataMapArray.get("status"));

					if (state == 0) {
						Log.e(TAG, "" + dataMapArray);
						updateLayout(dataMapArray);
					} else {

						Log.e("test",
								"error: "
										+ dataMapArray.get(ApiConstants.KEY_ERROR_CODE));

						String error_msg = dataMapArray
								.get(ApiConstants.KEY_ERROR_CODE);
						AlertDialog.Builder dialog = new AlertDialog.Builder(
								UserStatusList.this);
						dialog.setTitle(getString(R.string.alert));
						dialog.setMessage(error_msg);
						dialog.setNegativeButton(getString(R.string.yes),
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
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

	/*
	 * update view
	 */
	@Override
	public void updateFromApi() {
		// Re-requests the status with the same flow as a first load.
		initData();
	}

	/*
	 * get data from api
	 */
	private void initData() {
		// Builds the request from the current Gooson user. hashCodeForUrl turns the account and
		// its stored hash into a "hash" and "timestamp" pair, which go into the query with the
		// URL-encoded account and the device IMEI. The reply is handled in RequestReceiver.
		String account = Gooson.getCurrentUserAccount();
		String passwd = Gooson.getCurrentUserHashData();

		HashMap<String, String> result = HttpRequest.hashCodeForUrl(account,
				passwd);
		String hashdata = result.get("hash");
		String timeString = result.get("timestamp");
		String UUID = Gooson.getDeviceIMEI();
		String urlStr = "http://status.example:8087/OSGiRMS/getstatus.do?account="
				+ Uri.encode(account) + "&data=" + hashdata + "&timeStamp=" + timeString
				+ "&UUID=" + UUID;
		new HttpRequest(UserStatusList.this).execute(urlStr);
	}

	/*
	 * set status view's text size
	 */
	private void setTextSize() {
		// The two id lists are parallel, one label and one value per status row. Labels and values
		// get separate size definitions.
		setLabelTextSize(R.id.text_label_1, R.id.text_label_2,
				R.id.text_label_3, R.id.text_label_4, R.id.text_label_5,
				R.id.text_label_6, R.id.text_label_7, R.id.text_label_8);
		setValueTextSize(R.id.text_value_time_on, R.id.text_value_time_off,
				R.id.text_value_off_type, R.id.text_value_sync,
				R.id.text_value_elec, R.id.text_value_temp,
				R.id.text_value_location, R.id.text_value_fw);

	}

	/*
	 * set label small title's size
	 */
	private void setLabelTextSize(int... resId) {
		// Applies the same title size to every id given. An empty argument list does nothing.
		for (int i = 0; i < resId.length; i++) {
			MyApplication.setTextSize(findViewById(resId[i]),
					TextSizeDefinition.UserDeviceStatusTitle);
		}
	}

	/*
	 * set text view's size
	 */
	private void setValueTextSize(int... resId) {
		for (int i = 0; i < resId.length; i++) {
			MyApplication.setTextSize(findViewById(resId[i]),
					TextSizeDefinition.UserDeviceStatusContent);
		}
	}

	/*
	 * set a status text view's text
	 */
	private void setText(int viewId, String showText) {
		// The cast requires every id passed here to be a TextView in user_status_list.
		TextView tv = ((TextView) findViewById(viewId));
		tv.setText(showText);
	}

	/*
	 * update status list view
	 */
	private void updateLayout(HashMap<String, String> dataMapArray) {
		// Every field is optional, and a missing key leaves that view's previous text in place.
		// The time fields and fw are all passed through fixTimeFormat with a space argument.
		if (dataMapArray.containsKey("time_on")) {
			setText(
					R.id.text_value_time_on,
					MyApplication
							.fixTimeFormat(dataMapArray.get("time_on"), " "));
		}
		if (dataMapArray.containsKey("time_off")) {
			setText(
					R.id.text_value_time_off,
					MyApplication.fixTimeFormat(dataMapArray.get("time_off"),
							" "));
		}
		if (dataMapArray.containsKey("off_type")) {

			// Three known UserStatusApi values map to their own strings, and any other number
			// shows the "other" text. A non-numeric value throws NumberFormatException.
			switch (Integer.parseInt(dataMapArray.get("off_type"))) {
			case UserStatusApi.VALUE_OFFTYPE_USER_OPERATE:
				setText(R.id.text_value_off_type,
						getString(R.string.user_status_off_type_1));
				break;
			case UserStatusApi.VALUE_OFFTYPE_LOW_BATTERY:
				setText(R.id.text_value_off_type,
						getString(R.string.user_status_off_type_2));
				break;
			case UserStatusApi.VALUE_OFFTYPE_TIMER_SETTING:
				setText(R.id.text_value_off_type,
						getString(R.string.user_status_off_type_3));
				break;
			default:
				setText(R.id.text_value_off_type,
						getString(R.string.user_status_off_type_other));
				break;
			}
		}
		if (dataMapArray.containsKey("time_sync")) {
			setText(
					R.id.text_value_sync,
					MyApplication.fixTimeFormat(dataMapArray.get("time_sync"),
							" "));
		}
		if (dataMapArray.containsKey("electricity")) {
			// The value is taken as millivolts; setBatteryStatus converts it to volts.
			float elec = Float.parseFloat(dataMapArray.get("electricity"));
			setBatteryStatus(elec);
		}
		if (dataMapArray.containsKey("psr_temp")) {
			// The temperature is shown exactly as received, with the unit string appended.
			setText(
					R.id.text_value_temp,
					dataMapArray.get("psr_temp") + getString(R.string.user_status_unit_temp));
		}
		if (dataMapArray.containsKey("location")) {
			setText(R.id.text_value_location, dataMapArray.get("location"));
		}
		if (dataMapArray.containsKey("fw")) {
			setText(
					R.id.text_value_fw,
					MyApplication.fixTimeFormat(dataMapArray.get("fw"), " "));
		}

	}

	/*
	 * set electricity show text
	 */
	private String getElectricityText(float volts) {
		// For example, 3.9 volts gives "(3.9 " followed by the unit string and ")".
		return "(" + volts + " " + getString(R.string.user_status_unit_elec) + ")";
	}

	/*
	 * set electricity show battery icon
	 */
	private void setBatteryStatus(float millivolts) {
		// Example: 3800 millivolts becomes 3.8 volts, which is shown as text and drawn with two
		// orange bars.
		float volts = millivolts / 1000.0f;
		setText(R.id.text_value_elec, getElectricityText(volts));
		((ImageView) findViewById(R.id.image_elec))
				.setImageBitmap(getBatteryImage(volts));
	}

	/*
	 * draw a battery icon with up to three level bars for the given voltage
	 */
	private Bitmap getBatteryImage(float volts) {
		// The bitmap scales with textSizePxL: its width holds three squareWidth bars, a head one
		// third of squareWidth wide, and six paddings; its height is one bar plus four paddings.
		// For example, squareWidth 30 gives headW 10 and a 112 by 38 bitmap.
		int squareWidth = MyApplication.textSizePxL;
		int padding = 2;
		int headW = (int) (squareWidth / 3.0f);
		Bitmap bit = Bitmap.createBitmap(squareWidth * 3 + headW + padding * 6,
				squareWidth + padding * 4, Bitmap.Config.RGB_565);
		Canvas canvas = new Canvas(bit);
		canvas.drawColor(Color.DKGRAY);

		Paint p = new Paint();
		p.setColor(Color.WHITE);
		int l = padding + headW;
		int t = padding;
		int r = bit.getWidth() - padding;
		int b = bit.getHeight() - padding;
		// White rectangles over the dark grey background form the outline: two headW squares at
		// the left corners, a strip from padding to l joining them, and the body from l to r.
		canvas.drawRect(0, 0, headW, headW, p);
		canvas.drawRect(0, bit.getHeight() - headW, headW, bit.getHeight(), p);
		canvas.drawRect(padding, l, l, b - headW, p);
		canvas.drawRect(l, t, r, b, p);
		// Bars fill from the right. Above 3.87 volts all three are green, above 3.74 the right two
		// are orange, above 3.64 only the rightmost is red, and at or below 3.64 none is drawn.
		// With squareWidth 30 and l 12, the slots span x 14–44, 46–76 and 78–108, each with top 4.
		if (volts > 3.87f) {
			p.setColor(Color.rgb(165, 194, 106));
			int ll = l;
			canvas.drawRect(ll + padding, 4, ll + padding + squareWidth, b
					- padding, p);
			ll += padding + squareWidth;
			canvas.drawRect(ll + padding, 4, ll + padding + squareWidth, b
					- padding, p);
			ll += padding + squareWidth;
			canvas.drawRect(ll + padding, 4, ll + padding + squareWidth, b
					- padding, p);

		} else if (volts > 3.74f) {
			p.setColor(Color.rgb(255, 150, 0));
			int ll = l;
			ll += padding + squareWidth;
			canvas.drawRect(ll + padding, 4, ll + padding + squareWidth, b
					- padding, p);
			ll += padding + squareWidth;
			canvas.drawRect(ll + padding, 4, ll + padding + squareWidth, b
					- padding, p);
		} else if (volts > 3.64f) {
			p.setColor(Color.rgb(204, 68, 40));
			int ll = l + (padding + squareWidth) * 2;
			canvas.drawRect(ll + padding, 4, ll + padding + squareWidth, b
					- padding, p);
		}
		return bit;
	}

}
