/*
 * Shows a small untitled dialog where the user types a four-digit code, then looks up the current
 * account and sends that code by SMS to the phone number the account returns. Pressing confirm
 * checks the code and starts an HTTP request. The response comes back as a broadcast whose action
 * is this class's name, and RequestReceiver passes it to processResult. processResult reads the
 * phone number and IMEI from the JSON and calls sendSmsMsg. The isShowing flag, which is true only
 * between onResume and onPause, stops a response that arrives while the screen is paused from
 * opening any dialog.
 */
package com.bellalix.alrolia;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.telephony.SmsManager;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.EditText;

import com.bellalix.alrolia.data.Gooson;
import com.bellalix.alrolia.data.HttpRequest;
import com.bellalix.alrolia.data.TextSizeDefinition;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SmsStartGpsActivity extends Activity {
	public final static String TAG = "SmsStartGpsActivity";
	
	/**
	 * Set in onResume and cleared in onPause; processResult only logs results that arrive while
	 * this is false.
	 */
	private boolean isShowing = false;
    /**
     * The receiver created here is replaced in onCreate, so the object registered there is the one
     * onDestroy unregisters.
     */
    private RequestReceiver receiver = new RequestReceiver();
	
    @Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// requestFeature must come before setContentView, or Android throws at runtime.
		getWindow().requestFeature(Window.FEATURE_NO_TITLE);
	    setContentView(R.layout.start_gps_dialog);
	    
	    // Using the fully qualified class name as the only action means the receiver gets only
	    // broadcasts addressed to this activity.
	    IntentFilter filter = new IntentFilter(getClass().getName());
        receiver = new RequestReceiver();
        MyApplication.registerAppReceiver(this, receiver, filter);
	}
	
	@Override
    public void onStart() {
        super.onStart();
        setTextSize();
    }
	
	@Override
	public void onResume() {
	    super.onResume();
	    
	    // The listeners are attached again on every resume; each call replaces the previous
	    // listener.
	    findViewById(R.id.btn_confirm).setOnClickListener(click_sms_confirm);
	    findViewById(R.id.btn_cancel).setOnClickListener(click_sms_cancel);
	    
	    this.isShowing = true;
	}
	
	@Override
	public void onPause() {
		super.onPause();
		this.isShowing = false;
	}	
	
	@Override
    public void onDestroy() {
        super.onDestroy();
        if (receiver != null) { this.unregisterReceiver(receiver); }
    }
	
	private void setTextSize() {
	    MyApplication.setTextSize(findViewById(R.id.text_title), TextSizeDefinition.DialogTitle);
	    MyApplication.setTextSize(findViewById(R.id.text_content), TextSizeDefinition.DialogMessage);
	    MyApplication.setTextSize(findViewById(R.id.text_title_input), TextSizeDefinition.DialogTitle);
	    MyApplication.setTextSize(findViewById(R.id.input_check), TextSizeDefinition.DialogInputField);
	    MyApplication.setTextSize(findViewById(R.id.btn_cancel), TextSizeDefinition.DialogButton);
        MyApplication.setTextSize(findViewById(R.id.btn_confirm), TextSizeDefinition.DialogButton);
	}
	
	/**
	 * The code must be exactly four ASCII digits: "0427" passes, while "427" or "04a7" shows an
	 * alert and the dialog stays open. The code is not passed on from here; processResult reads
	 * the field again when the response arrives.
	 */
	private View.OnClickListener click_sms_confirm = new View.OnClickListener() {
        public void onClick(View v) {
            EditText input_check = (EditText) findViewById(R.id.input_check);
            String input = input_check.getText().toString(); //使用者輸入的認證碼
            if (input.matches("[0-9]{4}")) {
                startRequestUserInfo();
            } else {
                AlertDialog.Builder temp = new AlertDialog.Builder(SmsStartGpsActivity.this);
                temp.setTitle(getString(R.string.alert));
                temp.setMessage(getString(R.string.text_authentication_code_enter_error));
                temp.setNeutralButton(getString(R.string.text_confirm), null);
                temp.create().show();
            }
        } 
    };
    
    /**
     * Used as the neutral button of the final alerts, so dismissing them closes the whole
     * activity.
     */
    DialogInterface.OnClickListener click_finishThis = new  DialogInterface.OnClickListener() {
        public void onClick(DialogInterface arg0, int arg1) {
            finish();
        }
    };
    
    private View.OnClickListener click_sms_cancel = new View.OnClickListener() {
        public void onClick(View v) {
            finish();
        } 
    };
    
    /**
     * Builds a GET URL from the current account, the hash and timestamp returned together by
     * HttpRequest.hashCodeForUrl, and the device IMEI; only the account is URI-encoded. The result
     * is not returned here but arrives later through RequestReceiver.
     */
    private void startRequestUserInfo() {
        String account = Gooson.getCurrentUserAccount();
        String passwd = Gooson.getCurrentUserHashData();
        
        HashMap<String, String> result = HttpRequest.hashCodeForUrl(account, passwd);
        String hashdata = result.get("hash");
        String timeString = result.get("timestamp");
        String UUID = Gooson.getDeviceIMEI();
        String urlStr1 =    "http://app.service.example:8087/OSGiRMS/"
                            + "getinfo.do?"
                            + "account=" + Uri.encode(account)
                            + "&data=" + hashdata
                            + "&timeStamp=" + timeString
                            + "&UUID=" + UUID;
        HttpRequest asyncRequest = new HttpRequest(this) {
        };
        // Only one URL is sent, and the receiver acts only on index 0.
        asyncRequest.execute(urlStr1);
    }
    
    /**
     * Connection and IO failures come back as the same localized strings checked here and are
     * shown as an alert. Any other result must be a JSON array whose first element is an object
     * with "phone" and "imei". If the array is empty or its first element is not an object,
     * nothing happens. Invalid JSON shows an alert and leaves the dialog open.
     */
    private void processResult(String result) {
        if(isShowing) {
    		if (result.equals(getString(R.string.network_connect_error)) || 
    				result.equals(getString(R.string.io_exception))){
    			AlertDialog.Builder dialog = new AlertDialog.Builder(this);
            	dialog.setTitle(getString(R.string.alert));
            	dialog.setMessage(result);
            	dialog.setNegativeButton(getString(R.string.yes),
                new DialogInterface.OnClickListener(){
                    public void onClick(DialogInterface dialog, int whichButton){
                    	dialog.cancel();
                    }
                });
            	dialog.show();
        	} else {
        	    try {
                    JSONArray jsonArray = new JSONArray(result);
                    JSONObject jsonData = jsonArray.optJSONObject(0);
                    if (jsonData != null) {
                        String phone=jsonData.optString("phone"), 
                               imei=jsonData.optString("imei");
                        EditText mEditText = (EditText) findViewById(R.id.input_check); 
                        
                        // Everything except digits is stripped from the phone number, so "(02)
                        // 1234-5678" becomes "0212345678". The code is read from the input field
                        // at this moment.
                        sendSmsMsg(imei, phone.replaceAll("[^0-9]", ""), mEditText.getText().toString());
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    showAlertDialog(getString(R.string.alert), getString(R.string.json_exception), getString(R.string.text_confirm), null);
                }
        	}
    	} else {
    		Log.d(TAG, "in onPostExecute but activity not showing......");
    	}
    }
    
    /**
     * An empty number, which is also what a missing "phone" key or an all-symbol phone becomes,
     * shows the no-phone hint and then closes the activity. Otherwise the message is built from
     * the IMEI and the code; for example, IMEI "123" and code "0427" give "#gPs#123#0427#".
     */
    private void sendSmsMsg(String imei, String number, String checkStr) {
        if(number.equals("")) {
            showAlertDialog(
                    getString(R.string.alert), 
                    getString(R.string.hint_no_phone), 
                    getString(R.string.text_confirm),
                    click_finishThis);
        } else {
            String text = String.format("#gPs#%s#%s#", imei, checkStr);
      
            SmsManager smsManager = SmsManager.getDefault();
            // The sent-status PendingIntent needs an explicit mutability flag on newer Android
            // targets.
            PendingIntent pendingIntent = PendingIntent.getBroadcast(this, 0, new Intent(), PendingIntent.FLAG_IMMUTABLE);
    
            // A null service center uses the default, and no delivery-report intent is given.
            smsManager.sendTextMessage(number, null, text, pendingIntent, null);

            // This confirmation appears as soon as the message is handed to SmsManager, not after
            // delivery.
            showAlertDialog(
                    getString(R.string.alert), 
                    getString(R.string.hint_sms_sendout), 
                    getString(R.string.text_confirm),
                    click_finishThis);
        }
    }
    
    /**
     * Shows a single neutral button; a null listener only dismisses the dialog.
     */
    private void showAlertDialog(String title, String message, String btnText, DialogInterface.OnClickListener click_event) {
        AlertDialog.Builder temp = new AlertDialog.Builder(SmsStartGpsActivity.this);
        temp.setTitle(title);
        temp.setMessage(message);
        temp.setNeutralButton(btnText, click_event);
        temp.create().show();
    }
	

    /**
     * Error strings are shown as an alert whether or not the screen is showing. Otherwise only
     * TYPE_NORMAL responses with index 0 are forwarded. Other types, and a missing "index" (read
     * as -1), are ignored.
     */
    private class RequestReceiver extends BroadcastReceiver {
    
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.e(TAG, "onReceive: " + intent.toString());
            String result = intent.getExtras().getString("result");
            if (result.equals(getString(R.string.network_connect_error)) || 
                    result.equals(getString(R.string.io_exception))){
                AlertDialog.Builder dialog = new AlertDialog.Builder(SmsStartGpsActivity.this);
                dialog.setTitle(getString(R.string.alert));
                dialog.setMessage(result);
                dialog.setNegativeButton(getString(R.string.yes),
                new DialogInterface.OnClickListener(){
                    public void onClick(DialogInterface dialog, int whichButton){
                        dialog.cancel(); 
                    }
                });
                dialog.show();
            } else {
                int type = intent.getIntExtra("type", -1);
                switch (type) {
                    case HttpRequest.TYPE_NORMAL:
                        Log.d(TAG, "TYPE_NORMAL");
                        int index = intent.getIntExtra("index", -1);
                        switch (index) {
                            case 0:
                                processResult(result);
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
