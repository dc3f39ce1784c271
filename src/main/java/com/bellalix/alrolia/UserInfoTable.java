/*
 * Shows the current user's profile, medicine reminders and hospital reminders, all fetched from
 * the server. initData sends three GET URLs in one HttpRequest. The responses come back as
 * broadcasts whose action is this class's name, and RequestReceiver routes them by index: 0 for
 * basic info, 1 for medicine reminders and 2 for hospital reminders. Because each index fills its
 * own views, the responses can arrive in any order. A successful basic-info response also writes
 * the name and phone back to the local user store through Gooson, refreshes the BaseActivity
 * footer and current user, and loads the avatar on a background task. updateFromApi repeats the
 * whole fetch.
 */
package com.bellalix.alrolia;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.widget.ImageView;
import android.widget.TextView;

import com.bellalix.alrolia.data.Gooson;
import com.bellalix.alrolia.data.HttpRequest;
import com.bellalix.alrolia.data.TextSizeDefinition;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

/**
 * A BaseActivity screen; it relies on the parent for the header title, footer, current-user
 * display and alert dialogs.
 */
public class UserInfoTable extends BaseActivity {
    private static final String TAG = "UserStatusList";
    
    /**
     * Replaced in onCreate; the instance registered there is the one onDestroy unregisters.
     */
    private RequestReceiver receiver = new RequestReceiver();
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.user_info_table);
        
        // Listens only for broadcasts whose action is this class's fully qualified name.
        IntentFilter filter = new IntentFilter(getClass().getName());
        receiver = new RequestReceiver();
        MyApplication.registerAppReceiver(this, receiver, filter);
        // The requests go out once the layout is set, so every view lookup in the receiver finds
        // its target.
        initData();
    }
    
    @Override
    public void onStart() {
        super.onStart();
        super.setHeaderTitle(getResources().getString(R.string.home_btnshow_user_info));
        setTextSize();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (receiver != null) { this.unregisterReceiver(receiver); }
    }
    
    @Override
    protected void onResume() {
        super.onResume();
        super.setCurrentUser();
    }
    
    /**
     * Whenever this is invoked, all three requests are sent again and every view is refilled as
     * the responses arrive.
     */
    @Override
    public void updateFromApi() {
        initData();
    }
    
    /**
     * Section titles get the table-title size. Both the labels and the value fields get the
     * table-content size.
     */
    private void setTextSize() {
        setTitleTextSize(R.id.text_title_medicine,
                R.id.text_title_hospital);
        
        setLabelTextSize(R.id.text_label_name, R.id.text_label_gender,
                R.id.text_label_address, R.id.text_label_imei,
                R.id.text_label_mobile, R.id.text_label_telecom,
                R.id.text_label_medicine1, R.id.text_label_medicine2,
                R.id.text_label_medicine3, R.id.text_label_medicine4,
                R.id.text_label_medicine5, R.id.text_label_hospital1,
                R.id.text_label_hospital2);
        
        setLabelTextSize(R.id.text_userinfo_name, R.id.text_userinfo_sex,
                R.id.text_userinfo_address, R.id.text_userinfo_imei,
                R.id.text_userinfo_mobile, R.id.text_userinfo_telecom,
                R.id.text_userinfo_rmMedicine_1, R.id.text_userinfo_rmMedicine_2,
                R.id.text_userinfo_rmMedicine_3, R.id.text_userinfo_rmMedicine_4,
                R.id.text_userinfo_rmMedicine_5, R.id.text_userinfo_rmHospital_1,
                R.id.text_userinfo_rmHospital_2);
    }
    
    /**
     * Takes any number of view ids and applies the same size to each view.
     */
    private void setTitleTextSize(int... resId) {
        for (int i = 0; i < resId.length; i++) {
            MyApplication.setTextSize(findViewById(resId[i]),
                    TextSizeDefinition.UserInfoTableTitle);
        }
    }
    
    private void setLabelTextSize(int... resId) {
        for (int i = 0; i < resId.length; i++) {
            MyApplication.setTextSize(findViewById(resId[i]),
                    TextSizeDefinition.UserInfoTableContent);
        }
    }
    
    /**
     * All three URLs share one hash and timestamp from a single hashCodeForUrl call, and only the
     * account is URI-encoded. The order of the URLs matches the receiver's indexes: 0 is getinfo,
     * 1 is appmedicine and 2 is apphospital.
     */
    private void initData() {
        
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
        String urlStr2 =    "http://app.service.example:8087/OSGiRMS/"
                            + "appmedicine.do?"
                            + "account=" + Uri.encode(account)
                            + "&data=" + hashdata
                            + "&timeStamp=" + timeString
                            + "&UUID=" + UUID;
        String urlStr3 =    "http://app.service.example:8087/OSGiRMS/"
                            + "apphospital.do?"
                            + "account=" + Uri.encode(account)
                            + "&data=" + hashdata
                            + "&timeStamp=" + timeString
                            + "&UUID=" + UUID;
 
        new HttpRequest(this).execute(urlStr1, urlStr2, urlStr3);
    }

    /**
     * A missing key leaves the view's current text unchanged, so text from the layout or an
     * earlier response stays.
     */
    private void setBasicInfoText(int textResId, String textMapKey, HashMap<String, String> dataMap) {
        if (dataMap.containsKey(textMapKey))
            ((TextView) findViewById(textResId)).setText(dataMap.get(textMapKey));
    }

    /**
     * Runs only when the time key is present. The matching switch key must then be present too,
     * because its value is compared directly. A switch of "on" shows the raw value, for example
     * "08:30"; any other value shows the no-data text.
     */
    private void setRmMedicineText(int textResId, String textMapKey, String switchMapKey, HashMap<String, String> dataMap) {
        if (dataMap.containsKey(textMapKey)) {
            String hhmm; 
            if (dataMap.get(switchMapKey).equals("on")) {
                hhmm = dataMap.get(textMapKey);
                ((TextView) findViewById(textResId)).setText(hhmm);
            } else {
                ((TextView) findViewById(textResId)).setText(getString(R.string.remind_medicine_no_data));
            }
            
        }
    }
  
    /**
     * Same key rules as the medicine rows. The value is parsed by the Date(String) constructor. If
     * it cannot be parsed, the constructor throws IllegalArgumentException, which is caught and
     * shown as the no-data text.
     */
    private void setRmHospitalText(int textResId, String textMapKey, String switchMapKey, HashMap<String, String> dataMap) {
        if (dataMap.containsKey(textMapKey)) {
            if (dataMap.get(switchMapKey).equals("on")) {
                try {
                    // Formats in the device's default locale and time zone.
                    SimpleDateFormat formatter = new SimpleDateFormat("yyyy/MM/dd HH:mm");
                    Date date = new Date(dataMap.get(textMapKey));
                    ((TextView) findViewById(textResId)).setText(formatter.format(date));
                } catch (IllegalArgumentException e) {
                    e.printStackTrace();
                    ((TextView) findViewById(textResId)).setText(getString(R.string.remind_hospital_no_data));
                }
            } else {
                ((TextView) findViewById(textResId)).setText(getString(R.string.remind_hospital_no_data));
            }
        }
    }

    /*
     * 從父Activity抄來的函式，方便此Activity使用
     */
    private void showSuperAlertDialog(String title, String message, String btnText, DialogInterface.OnClickListener btnEvent) {
        // Lets the inner receiver reach the BaseActivity dialog through a private method of this
        // class.
        super.showAlertDialog(title, message, btnText, btnEvent);
    }
    
    /*
     * 從URL取得圖片，並設置到image view上面
     */
    private void setImageFromUrl(final int imgResId, String link) {
        // The download and decoding run on a background thread, and the image is set in
        // onPostExecute on the UI thread. If the URL is invalid, IO fails or decoding returns
        // null, the bitmap is null and the image view is cleared.
        new AsyncTask<String, Void, Bitmap>() {
            @Override
            protected Bitmap doInBackground(String... links) {
                try {
                    InputStream in = new URL(links[0]).openConnection().getInputStream();
                    try {
                        return BitmapFactory.decodeStream(in);
                    } finally {
                        // The stream is closed even when decodeStream throws.
                        in.close();
                    }
                } catch (MalformedURLException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                return null;
            }

            @Override
            protected void onPostExecute(Bitmap bmp) {
                ((ImageView) findViewById(imgResId)).setImageBitmap(bmp);
            }
        }.execute(link);
    }
    
    /*
     * 因目前僅維護取得使用者的名字與手機資料，所以如果ＤＢ裡面有更新手機或名字，透過此函式更新
     */
    private void updateUserInfoToDB(String name, String phone) {
        // Saves the new name and phone for the current account, then reloads the user list. The
        // reload has to come before the size check so that the check sees the stored data. With
        // exactly one user, that user becomes the current index, and the footer and current-user
        // display are then redrawn.
        Gooson.updateData(Gooson.getCurrentUserAccount(), name, phone);
        Gooson.ReadPersonFromDB();
        if(Gooson.getUserIdArray().size() == 1){
            Gooson.setCurrentUserIndex(0);
        }
        
        super.refreshFooter();
        super.setCurrentUser();
    }

    /**
     * Error strings are shown as an alert. Any other result is dispatched by type and then by
     * index; a missing "type" reads as 0 from the Bundle, and a missing "index" reads as -1, which
     * matches no case.
     */
    private class RequestReceiver extends BroadcastReceiver {
    
        @Override
        public void onReceive(Context context, Intent intent) {
            String result = intent.getExtras().getString("result");
            int type = intent.getExtras().getInt("type");
            Log.e(TAG, "onReceive: " + result);
            if (result.equals(getString(R.string.network_connect_error)) || 
                    result.equals(getString(R.string.io_exception))){
                showSuperAlertDialog(getString(R.string.alert), 
                        result, 
                        getString(R.string.yes), 
                        null);
            } else {
                switch (type) {
                    case HttpRequest.TYPE_NORMAL:
                        switch (intent.getIntExtra("index", -1)) {
                            case 0:
                                HashMap<String, String> basicInfoMap = HttpRequest.ProcessResponseForPosition(result);
                                // The response map must contain a numeric "status". 0 means
                                // success; any other value shows the server's "msg" in an alert.
                                if (Integer.parseInt(basicInfoMap.get("status")) == 0) { //success
                                    Log.e(TAG, ""+basicInfoMap);
                                    setBasicInfoText(R.id.text_userinfo_name, "name", basicInfoMap);
                                    setBasicInfoText(R.id.text_userinfo_sex, "sex", basicInfoMap);
                                    setBasicInfoText(R.id.text_userinfo_address, "address", basicInfoMap);
                                    setBasicInfoText(R.id.text_userinfo_imei, "imei", basicInfoMap);
                                    setBasicInfoText(R.id.text_userinfo_mobile, "phone", basicInfoMap);
                                    setBasicInfoText(R.id.text_userinfo_telecom, "service", basicInfoMap);
                                    
                                    //now only update "name" and "phone" to user db
                                    updateUserInfoToDB(basicInfoMap.get("name"), basicInfoMap.get("phone"));
                                    
                                    // The avatar is loaded only when the response includes an
                                    // image URL; otherwise the layout's image stays.
                                    if (basicInfoMap.containsKey("img_url"))
                                        setImageFromUrl(R.id.image_userIcon, basicInfoMap.get("img_url"));
                                } else { //some error occur
                                    Log.e(TAG, "error: " + basicInfoMap.get("msg"));
                                    showSuperAlertDialog(getString(R.string.alert), 
                                        basicInfoMap.get("msg"), 
                                        getString(R.string.yes), 
                                        null);
                                }
                                break;
                            case 1:
                                HashMap<String, String> medicineMap = HttpRequest.ProcessResponseForPosition(result);
                                if (Integer.parseInt(medicineMap.get("status")) == 0) { //success
                                    Log.e(TAG, ""+medicineMap);
                                    // Five reminder slots, each pairing numN with switchN.
                                    setRmMedicineText(R.id.text_userinfo_rmMedicine_1, "num1", "switch1", medicineMap);
                                    setRmMedicineText(R.id.text_userinfo_rmMedicine_2, "num2", "switch2", medicineMap);
                                    setRmMedicineText(R.id.text_userinfo_rmMedicine_3, "num3", "switch3", medicineMap);
                                    setRmMedicineText(R.id.text_userinfo_rmMedicine_4, "num4", "switch4", medicineMap);
                                    setRmMedicineText(R.id.text_userinfo_rmMedicine_5, "num5", "switch5", medicineMap);
                                } else { //some error occur
                                    Log.e(TAG, "error: " + medicineMap.get("msg"));
                                    showSuperAlertDialog(getString(R.string.alert), 
                                            medicineMap.get("msg"), 
                                        getString(R.string.yes), 
                                        null);
                                }
                                break;
                            case 2:
                                HashMap<String, String> hospitalMap = HttpRequest.ProcessResponseForPosition(result);
                                if (Integer.parseInt(hospitalMap.get("status")) == 0) { //success
                                    Log.e(TAG, ""+hospitalMap);
                                    // Uses the same numN/switchN key names as the medicine
                                    // response, but only two slots.
                                    setRmHospitalText(R.id.text_userinfo_rmHospital_1, "num1", "switch1", hospitalMap);
                                    setRmHospitalText(R.id.text_userinfo_rmHospital_2, "num2", "switch2", hospitalMap);
                                } else { //some error occur
                                    Log.e(TAG, "error: " + hospitalMap.get("msg"));
                                    showSuperAlertDialog(getString(R.string.alert), 
                                            hospitalMap.get("msg"), 
                                        getString(R.string.yes), 
                                        null);
                                }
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
