/*
 * Holds app-wide state in static fields: the device id, the GCM registration id and switch, the
 * map type, the screen width, the users stored in the local database and which of them is current.
 * The private constructor runs once through startGooson. It reads the "myDataStorage" preferences,
 * opens the database and fills the user lists. Most getters call startGooson first, so the first
 * access does this loading. Setters write changes back to the same preferences with commit.
 * goodbye closes the database and drops the instance, so the next getter loads everything again.
 */
package com.bellalix.alrolia.data;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.WindowManager;

import com.bellalix.alrolia.MyApplication;
import com.bellalix.alrolia.R;
import com.google.android.gcm.GCMRegistrar;

import java.util.ArrayList;
import java.util.HashMap;

public class Gooson {
	
	/**
	 * The single instance; null before the first start and again after goodbye.
	 */
	private static Gooson gooson = null;
	
	/**
	 * Maps two-character result codes to localized texts, filled by the constructor; put replaces
	 * an existing entry, so a second start does not duplicate entries.
	 */
	public static HashMap<String, String> Error_Code_Message = new HashMap<String, String>();
	
	public final static String SENDER_ID = "YOUR_GCM_SENDER_ID";
	
	public static int DisplayWidth;
	
	private static MyDB myDB;
	private static String DeviceIMEI;
	private static String RegistrationId;
	/**
	 * Filled by setCurrentUserIndex from the row at CurrentUserIndex and cleared by clearCurrent.
	 */
	private static String CurrentUserAccount, CurrentUserHashData, CurrentTimeStamp;
	private static int CurrentUserId = 0;
	private static int CurrentUserIndex;
	private static Context context;
	private static boolean hasGoogleMaps = true;
	public static boolean isUseGCM;
	
	private static int MapType;
	public final static int MAP_TYPE_GOOGLE = 0;
	public final static int MAP_TYPE_BAIDU = 1;
	
	/**
	 * These three lists are parallel: the same position refers to the same database row, in the
	 * order getData returns rows.
	 */
	private static ArrayList<String> UserNameArray;
	private static ArrayList<String> UserAccountArray;
	private static ArrayList<Long> UserIdArray;
	
	private static final String TAG = "Gooson";
	
	private TelephonyManager telephonyManager;
	
	/**
	 * Does nothing while an instance exists, so callers may invoke it before every access.
	 */
	public static void startGooson(){
		if(gooson == null){
			Log.e(TAG, "start gooson!");
			gooson = new Gooson(MyApplication.getAppContext());
			Log.d(TAG, RegistrationId);
		}
	}
	
	/**
	 * Order matters here: myDB must be opened before setCurrentUserIndex and ReadPersonFromDB,
	 * because both query it.
	 */
	private Gooson(Context ctx){
		context = ctx;
		
		// Read ScreenInfo and setting from Android OS
		// Read ScreenInfo
		WindowManager mWinMgr = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		DisplayWidth = mWinMgr.getDefaultDisplay().getWidth();
		
		SharedPreferences prefs = context.getSharedPreferences("myDataStorage", Context.MODE_PRIVATE);

		// Read SharedData
		DeviceIMEI = prefs.getString("IMEI", null);
		
		// Only the first run asks TelephonyManager; after that the id stored under "IMEI" is
		// reused.
		if(DeviceIMEI == null){
			telephonyManager = getTelephonyManager();
			DeviceIMEI = getIMEI();
			Log.e(TAG, "DeviceIMEI = " + DeviceIMEI);
			SharedPreferences.Editor mEditor = prefs.edit();
			mEditor.putString("IMEI", getIMEI());
			mEditor.commit();
		}
		
		// Read GCM
		isUseGCM = prefs.getBoolean("isUseGCM", true);
		RegistrationId = prefs.getString("RegistrationId", "");
		Log.e(TAG, "RegistrationId: " + RegistrationId);
		boolean isUpdate = prefs.getBoolean("isUpdate", false);
		// Registration runs only while GCM is on, when there is no stored id or the token update is
		// still to do.
		if(isUseGCM && (RegistrationId.equals("") || !isUpdate))
			registerGCM();
		
		// Check if Google Map can be supported
		MapType = prefs.getInt("MapType", MAP_TYPE_GOOGLE);
		// Probes for the MapView class; when it is missing, Baidu is forced and saved whatever the
		// stored MapType was.
		try { 
		  Class.forName("com.google.android.maps.MapView"); 
		} catch(ClassNotFoundException cne) { 
		  hasGoogleMaps = false;
		  MapType = MAP_TYPE_BAIDU;
		  SharedPreferences.Editor mEditor = prefs.edit();
		  mEditor.putInt("MapType", MapType);
		  mEditor.commit();
		}
		
		// Read from DB
		myDB = new MyDB(context);
		myDB.open();
		// With no saved "currentIndex" this selects position 0, the first row.
		setCurrentUserIndex(prefs.getInt("currentIndex", 0));
		ReadPersonFromDB();
		
		// Error Code Message
		Error_Code_Message.put("00", context.getString(R.string.errorcode_message_00));
		Error_Code_Message.put("90", context.getString(R.string.errorcode_message_90));
		Error_Code_Message.put("99", context.getString(R.string.errorcode_message_99));
		Error_Code_Message.put("01", context.getString(R.string.errorcode_message_01));
		Error_Code_Message.put("02", context.getString(R.string.errorcode_message_02));
		Error_Code_Message.put("03", context.getString(R.string.errorcode_message_03));
		
		gooson = this;
	}
	
	/**
	 * Returns null only when there is no TelephonyManager; a null device id becomes
	 * "Android_Emulator".
	 */
	private String getIMEI() // get IMEI code
	{
		String imeiCode = null;
		if (telephonyManager == null) {
			return null;
		} else {
			imeiCode = telephonyManager.getDeviceId();
		}
		
		if (imeiCode == null) {
			imeiCode = "Android_Emulator";
		}
		return imeiCode;
	}
	
	private TelephonyManager getTelephonyManager() {

		if (telephonyManager == null) {
			telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		}
		return telephonyManager;
	}
	
	/**
	 * Saves the current index and GCM switch, then clears the instance so a later getter reopens
	 * the database.
	 */
	public static void goodbye(){
		myDB.close();		
		// save setting to SharedPreferences
		SharedPreferences prefs = context.getSharedPreferences("myDataStorage", Context.MODE_PRIVATE);
		SharedPreferences.Editor mEditor = prefs.edit();
		mEditor.putInt("currentIndex", CurrentUserIndex);
		mEditor.putBoolean("isUseGCM", isUseGCM);
		mEditor.commit();
		gooson = null;
		Log.e(TAG, "goodbye");
	}

	/**
	 * When checkDevice throws, GCM is switched off in memory only and false is returned. Otherwise
	 * the registration request is sent and true is returned without waiting for an id;
	 * setRegistrationId is what stores one.
	 */
	public static boolean registerGCM() {
		boolean hasRegister = true;
		// GCM          
		try {                 
			GCMRegistrar.checkDevice(context);         
		      
		} catch (UnsupportedOperationException e) {                 
			Log.e(TAG, "UnsupportedOperationException!");
			
			isUseGCM = false;
			return false;
		}    
		
		GCMRegistrar.checkManifest(context);         
		GCMRegistrar.register(context, SENDER_ID);
		return hasRegister;
	}
	
	/**
	 * Sends the UNREGISTER intent to the gsf package with a PendingIntent that identifies this
	 * app. The stored RegistrationId and isUseGCM are left unchanged.
	 */
	public static void unregisterGCM() {
		
		// GCM      
		// register UnRegistration     
		Log.e(TAG, "unregisterGCM!");
		Intent unregIntent = new Intent("com.google.android.c2dm.intent.UNREGISTER");         
		unregIntent.setPackage("com.google.android.gsf");
		unregIntent.putExtra("app", PendingIntent.getBroadcast(context, 0, new Intent(), PendingIntent.FLAG_IMMUTABLE));         
		context.startService(unregIntent);
	}
	
	/**
	 * Unlike the switch-off in registerGCM, this change is persisted at once.
	 */
	public static void setIsUseGCM(boolean bool) {
		isUseGCM = bool;
		SharedPreferences prefs = context.getSharedPreferences("myDataStorage", Context.MODE_PRIVATE);
		SharedPreferences.Editor mEditor = prefs.edit();
		mEditor.putBoolean("isUseGCM", isUseGCM);
		mEditor.commit();
	}
	
	public static boolean isGCMRegistered() {
		return GCMRegistrar.isRegistered(context);
	}
	
	/**
	 * Builds three new lists on each call, so a list a caller got earlier keeps the old contents.
	 * An empty table leaves all three lists empty.
	 */
	public static void ReadPersonFromDB() {
		UserIdArray = new ArrayList<Long>();
		UserNameArray = new ArrayList<String>();
		UserAccountArray = new ArrayList<String>();
		
		// Inside the constructor myDB is already set, so this start only happens for calls made
		// outside it.
		if(myDB == null)
			startGooson();
		
		Cursor cursor=myDB.getData();
		if (cursor.moveToFirst()){
			do {
			  String username=cursor.getString(cursor.getColumnIndex("name"));
			  String useraccount=cursor.getString(cursor.getColumnIndex("account"));
			  long id=cursor.getLong(cursor.getColumnIndex("_id"));
			  UserIdArray.add(id);
			  UserNameArray.add(username);
			  UserAccountArray.add(useraccount);
			} while (cursor.moveToNext());
			 
		}
		cursor.close();
		
		Log.e(TAG, "UserNameArray: " + UserNameArray);
	}
	
	/**
	 * Phones come back in the same row order as the parallel user lists.
	 */
	public static ArrayList<String> getPersonPhoneNumberFromDB() {
		ArrayList<String> phoneArray = new ArrayList<String>();
		
		startGooson();
		Cursor cursor=myDB.getData();
		if (cursor.moveToFirst()){
			do {
			  String phone=cursor.getString(cursor.getColumnIndex("phone"));
			  phoneArray.add(phone);
			} while (cursor.moveToNext());
			 
		}
		cursor.close();
		return phoneArray;
	}
	
	public static void deleteFromId(int index){
		startGooson();
		// index is a position in UserIdArray, turned into a row id; an index outside the list
		// throws IndexOutOfBoundsException. The lists are not reloaded here; ReadPersonFromDB
		// rebuilds them.
		myDB.deleteFromId(UserIdArray.get(index));
	}
	
	public static boolean checkIfUserExist(String account){
		startGooson();
		return myDB.checkIfUserExist(account);
	}
	
	public static long insertData(String account, String name, String phone, String timeStamp, String data){
		startGooson();
		return myDB.insertData(account, name, phone, timeStamp, data);
	}
	
	public static long updateData(String account, String name, String phone){
		startGooson();
		return myDB.UpdateUserInfo(account, name, phone);
	}
	
	public static int getCurrentUserIndex(){
		startGooson();
		return CurrentUserIndex;
	}
	public static String getCurrentUserAccount(){
		startGooson();
		return CurrentUserAccount;
	}
	
	public static String getCurrentTimeStamp(){
		startGooson();
		return CurrentTimeStamp;
	}
	
	public static String getCurrentUserHashData(){
		startGooson();
		return CurrentUserHashData;
	}
	
	public static String getDeviceIMEI(){
		startGooson();
		return DeviceIMEI;
	}
	
	public static String getRegistrationId(){
		startGooson();
		return RegistrationId;
	}
	
	public static ArrayList<String> getUserNameArray(){
		startGooson();
		return UserNameArray;
	}
	
	public static ArrayList<String> getUserAccountArray(){
		startGooson();
		return UserAccountArray;
	}
	
	public static ArrayList<Long> getUserIdArray(){
		startGooson();
		return UserIdArray;
	}
	
	public static int getMapType(){
		startGooson();
		return MapType;
	}
	
    public static boolean hasGoogleMaps()
    {
    	return hasGoogleMaps;
    }
    
    /**
     * Stores the id, then, while "isUpdate" is still false, has the application send the token
     * update. The cast relies on context being the application object passed by startGooson.
     */
    public static void setRegistrationId(String regId) {
    	startGooson();
		RegistrationId = regId;			
		// save setting to SharedPreferences
		SharedPreferences prefs = context.getSharedPreferences("myDataStorage", Context.MODE_PRIVATE);
		SharedPreferences.Editor mEditor = prefs.edit();
		mEditor.putString("RegistrationId", RegistrationId);
		mEditor.commit();
		
		boolean isUpdate = prefs.getBoolean("isUpdate", false);
		if(!isUpdate){
			MyApplication appContext = (MyApplication) context;
			appContext.sendUpdateToken();
		}

	}
    
	/**
	 * Linear search for the first equal account; when nothing matches, the current index stays as
	 * it was.
	 */
	public static void setCurrentUserAccount(final String account){
		ArrayList<String> arrList = getUserAccountArray();
		for(int i=0;i<arrList.size();i++){
			if(arrList.get(i).equals(account)){
				setCurrentUserIndex(i);
				break;
			}
		}
	}
    
	/**
	 * Needs myDB open, as there is no startGooson call here. A fresh cursor sits before the first
	 * row, so move(index + 1) lands on row index: index 0 moves 1 step to the first row, and index
	 * 2 moves 3 steps to the third. Out of range, move returns false and the Current fields keep
	 * their old values, yet the index is still stored.
	 */
	public static void setCurrentUserIndex(final int index) {
		
		CurrentUserIndex = index;
		Cursor cursor = myDB.getData();
		
		if (cursor.move((CurrentUserIndex + 1))) {
			CurrentUserId = cursor.getInt(cursor.getColumnIndex("_id"));
			CurrentUserAccount = cursor.getString(cursor.getColumnIndex("account"));
			CurrentTimeStamp = cursor.getString(cursor.getColumnIndex("timestamp"));
			CurrentUserHashData = cursor.getString(cursor.getColumnIndex("data"));
			
			Log.e(TAG, "ID = " + CurrentUserId);
			Log.e(TAG, "account = " + CurrentUserAccount);
			Log.e(TAG, "time = " + CurrentTimeStamp);
		}

		cursor.close();
		SharedPreferences prefs = context.getSharedPreferences("myDataStorage", Context.MODE_PRIVATE);
		SharedPreferences.Editor mEditor = prefs.edit();
		mEditor.putInt("currentIndex", CurrentUserIndex);
		mEditor.commit();
	}
	
    /**
     * Example: with hasGoogleMaps false, type 0 returns false, type 1 is saved and returns true,
     * and an unknown type such as 2 returns false in either case.
     */
    public static boolean setMapType(int type)
    {
      boolean ret=false;
      // Google maps can only be chosen when available
      if ((hasGoogleMaps) || (type != MAP_TYPE_GOOGLE))
      {
        if ((type == MAP_TYPE_GOOGLE) || (type == MAP_TYPE_BAIDU))
        {
          MapType=type;
          ret=true;

          // save setting to SharedPreferences
  		  SharedPreferences prefs = context.getSharedPreferences("myDataStorage", Context.MODE_PRIVATE);
  	  	  SharedPreferences.Editor mEditor = prefs.edit();
  	  	  mEditor.putInt("MapType", MapType);
  	  	  mEditor.commit();
        }
      }
      return(ret);
    }
    
    /**
     * Resets only the in-memory fields; CurrentUserIndex and the saved preference stay as they
     * are.
     */
    public static void clearCurrent(){
    	CurrentUserId     = 0;
		CurrentUserAccount  = "";
		CurrentTimeStamp    = "";
		CurrentUserHashData = "";
    }
    
    /**
     * Uses myDB without startGooson. The cursor starts before the first row, so moveToNext visits
     * every row from the first in turn.
     */
    public static ArrayList<String> getUserHashArray(){
    	ArrayList<String> userHashData = new ArrayList<String>();
    	String hashdata;
		Cursor cursor = myDB.getData();
		
		while (cursor.moveToNext()) {
			hashdata = cursor.getString(cursor.getColumnIndex("data"));
			userHashData.add(hashdata);
		}

		cursor.close();
		return userHashData;
    }
}
