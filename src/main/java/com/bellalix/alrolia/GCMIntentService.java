/*
 * Handles GCM callbacks: it records registration state in Gooson and turns each pushed message
 * into either a refresh of an open schedule screen or a status-bar notification. The constructor
 * fills a shared account-to-name map by pairing Gooson's name and account lists by index.
 * onMessage reads the numeric type. Type 8 or 9 re-delivers the account to MedicineSchedule or
 * RevisitSchedule, but only while that screen is on top; every other type goes to
 * generateNotification. generateNotification picks the text and the target screen by type and
 * posts under a single id. For rescue targets it also broadcasts a refresh.
 */
package com.bellalix.alrolia;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.bellalix.alrolia.data.Constants;
import com.bellalix.alrolia.data.Gooson;
import com.google.android.gcm.GCMBaseIntentService;

import java.util.ArrayList;
import java.util.HashMap;

public class GCMIntentService extends GCMBaseIntentService
{
	private static final String TAG = "GCMIntentService";
	/**
	 * The map is static, so every instance shares it. Each construction overwrites entries by
	 * lowercased account, but never removes accounts that are no longer stored.
	 */
	private static HashMap<String, String> UserNameMap = new HashMap<String, String>();
	
	public GCMIntentService()
    {
        super(Gooson.SENDER_ID);
        
        ArrayList<String> userNameArray = Gooson.getUserNameArray();
        ArrayList<String> userAccountArray = Gooson.getUserAccountArray();
        
        // Pairs by index and skips names that have no account at the same position. With 3 names
        // and 2 accounts, only 2 entries are added.
        for(int i = 0; i < userNameArray.size(); i++) {
        	if(userAccountArray.size() > i)
        		UserNameMap.put(userAccountArray.get(i).toLowerCase(), userNameArray.get(i));
        }
    }
	
	@Override
    protected void onRegistered(Context context, String registrationId)
    {
        Log.e(TAG, "Device registered");
        
        Gooson.setRegistrationId(registrationId);
        Gooson.setIsUseGCM(true);
    }

    @Override
    protected void onUnregistered(Context context, String registrationId)
    {
        Log.e(TAG, "Device unregistered");
        
        Gooson.setIsUseGCM(false);
    }

    @Override
    protected void onMessage(Context context, Intent intent)
    {
    	// Messages are dropped unless Gooson reports GCM as registered.
    	if(Gooson.isGCMRegistered())
    	{
    		//message from push server
    		Bundle bundle = intent.getExtras();
    		                
            Log.e(TAG, "keySet: " + bundle.keySet());
            for (String key : bundle.keySet())
            {
            	Log.e(TAG, key + ": " + bundle.getString(key));
            }
            
            //message
            int type = 0;
            try {
            	// A missing or non-numeric "type" leaves type at 0 (parseInt throws
            	// NumberFormatException for null). Type 0 then falls through to the notification
            	// branch.
            	type = Integer.parseInt(bundle.getString("type"));
            } catch(NumberFormatException e) {
            	Log.e(TAG, "NumberFormatException!");
            }
            
            String account = bundle.getString("account");
            String message = bundle.getString("message");
            Log.e(TAG, "type: " + type + ", account: " + account + ", message: " + message);
            
            
            if(type == 8) {
            	if(MedicineSchedule.isOnTop) {
            		// Replaces a null account with "" so the toLowerCase() calls below cannot
            		// fail.
            		if(account == null)
            			account = "";
            		
            		// 如果服藥記錄已開啟則更新列表
            		Intent newIntent = new Intent(context, MedicineSchedule.class);
            		// NEW_TASK is required when starting an activity from a service context.
            		// SINGLE_TOP hands the intent to the instance already on top instead of
            		// creating another one.
            		newIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_SINGLE_TOP);
            		newIntent.putExtra("account", account.toLowerCase());
            		context.startActivity(newIntent); // 開啟MedicineSchedule Activity
            	}
            } else if(type == 9) {
            	if(RevisitSchedule.isOnTop) {
            		if(account == null)
            			account = "";
            		
            		// 如果復診記錄已開啟則更新列表
            		Intent newIntent = new Intent(context, RevisitSchedule.class);
            		newIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_SINGLE_TOP);
            		newIntent.putExtra("account", account.toLowerCase());
            		context.startActivity(newIntent); // 開啟RevisitSchedule Activity
            	}
            } else { 
            	// 發送Notification給用戶
            	generateNotification(context, type, account, message);
            }
    	}	
    }
    
    @Override
    protected void onDeletedMessages(Context context, int total)
    {
        Log.e(TAG, "Received deleted messages notification");
        getString(R.string.gcm_deleted, total);
    }

    @Override
    public void onError(Context context, String errorId)
    {
        Log.e(TAG, getString(R.string.gcm_error, errorId));
    }

    @Override
    protected boolean onRecoverableError(Context context, String errorId)
    {
        // log message
        Log.e(TAG, getString(R.string.gcm_recoverable_error, errorId));
        // Leaves the retry decision to the superclass.
        return super.onRecoverableError(context, errorId);
    }
    
    @SuppressWarnings("deprecation")
    private static void generateNotification(Context context, int type, String account, String message)
    {
    	// A null account leaves the username empty. An account missing from the map yields null.
    	String username = "";
    	if(account == null)
    		account = "";
    	else
    		username = UserNameMap.get(account.toLowerCase());
    	
    	// Home stays the target when a message arrives with its own text or has an unknown type.
    	Class<?> switchClass = Home.class;
    	boolean putTitleBundle = false;
    	
    	// A server-supplied message skips the whole switch, so it keeps its own text and always
    	// opens Home.
    	if(message == null)
    	{
    		switch(type)
        	{
        		case Constants.PUSH_MSG_MANUAL_POWEROFF:
                	message = context.getString(R.string.gcm_message_1, username);
                	switchClass = UserStatusList.class;
                	break;
                	
        		case Constants.PUSH_MSG_LOW_BATTERY:
            		message = context.getString(R.string.gcm_message_2, username);
            		switchClass = UserStatusList.class;
                	break;
                
            	case Constants.PUSH_MSG_HELP:
                	message = context.getString(R.string.gcm_message_3, username);
                	switchClass = PositionRescue.class;
                	Log.d(TAG, "PUSH_MSG_HELP");
                	break;
                
            	case Constants.PUSH_MSG_HELP_GPS:
                	message = context.getString(R.string.gcm_message_4, username);
                	switchClass = PositionRescue.class;
                	Log.d(TAG, "PUSH_MSG_HELP_GPS");
                	break;
                
            	case Constants.PUSH_MSG_FALL_DETECTION:
                	message = context.getString(R.string.gcm_message_5, username);
                	switchClass = PositionRescue.class;
                	Log.d(TAG, "PUSH_MSG_FALL_DETECTION");
                	break;
                
            	case Constants.PUSH_MSG_FALL_DETECTION_GPS:
                	message = context.getString(R.string.gcm_message_6, username);
                	switchClass = PositionRescue.class;
                	Log.d(TAG, "PUSH_MSG_FALL_DETECTION_GPS");
                	break;
                
            	case Constants.PUSH_MSG_SMS_GPS:
                	message = context.getString(R.string.gcm_message_10, username);
                	switchClass = PositionRescue.class;
                	Log.d(TAG, "PUSH_MSG_HELP_GPS");
                	break;
            	
            	case Constants.PUSH_MSG_HIGH_PRESSURE:
            		message = context.getString(R.string.gcm_message_7, username);
            		switchClass = MeasureRecordsDetail.class;
            		putTitleBundle = true;
        			break;
            	
            	default:
            		// For unknown types, the notification text is just the username.
            		message = username;
            		break;
        	} 
    	}
    	
        int icon = R.drawable.ic_launcher;
        long when = System.currentTimeMillis();
        
        NotificationManager notificationManager =
        		(NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
       
        String title = context.getString(R.string.app_name);
        
        Intent notificationIntent = new Intent(context, switchClass);
        
        if(putTitleBundle) {
        	Bundle bundle = new Bundle();
        	// Passes a string resource id, not the text itself, under "TITLE" for
        	// MeasureRecordsDetail.
        	bundle.putInt("TITLE", R.string.measure_1_title);
        	notificationIntent.putExtras(bundle);
        }
        // NO_HISTORY keeps the opened screen off the back stack. CLEAR_TOP removes activities
        // above an existing instance.
        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        notificationIntent.putExtra("account", account.toLowerCase());
        
        // Request code 0 is the same for every call, so UPDATE_CURRENT replaces the extras of the
        // one pending intent with the latest account. ONE_SHOT lets it fire only once.
        PendingIntent intent = PendingIntent.getActivity(context, 0, notificationIntent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT);
        
        Notification notification = new Notification.Builder(context).setSmallIcon(icon).setTicker(message).setWhen(when)
        		.setContentTitle(title).setContentText(message).setContentIntent(intent).build();
        // Auto-cancel removes the notification when it is tapped. Posting always uses id 0, so
        // each new message replaces the previous notification.
        notification.flags |= Notification.FLAG_AUTO_CANCEL;
                
        // 音效
        notification.defaults |= Notification.DEFAULT_SOUND;
        
        //one notification only
        notificationManager.notify(0, notification);
        
        // 發送intent給PositionRescue取得最新資訊
        
        if(switchClass.equals(PositionRescue.class)) {
        	Log.d(TAG, "send refresh broadcast");
        	// The refresh uses the plain action "PositionRescue_refresh" and carries the
        	// lowercased account. Only a receiver registered for that action gets it.
        	Intent i = new Intent("PositionRescue_refresh");
    		i.putExtra("account", account.toLowerCase());
    		context.sendBroadcast(i);
        } else {
        	Log.d(TAG, "don't need to send broadcast");
        }
    }
}
