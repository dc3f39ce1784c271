/*
 * Settings screen that manages the saved accounts, a push-notification toggle, a choice between
 * two map providers and rows that open app information. Adding an account sends a request built
 * from the typed account and password. Tapping an account re-fetches its details, and removing one
 * sends a delete request and only drops the row once the reply reports status 0. Replies arrive as
 * broadcasts on an action named after this class, and RequestReceiver uses the "post", "type" and
 * "index" extras to tell which flow each reply belongs to. Fields such as enterAccount,
 * removeIndex, password and timeStampString carry state from a request to its reply, so they must
 * not change while a reply is pending.
 */
package com.bellalix.alrolia;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ToggleButton;

import br.com.dina.ui.model.BasicItem;
import br.com.dina.ui.model.ViewItem;
import br.com.dina.ui.widget.UITableView;

import com.bellalix.alrolia.data.Gooson;
import com.bellalix.alrolia.data.HttpRequest;
import com.bellalix.alrolia.data.HttpRequestPost;
import com.bellalix.alrolia.data.TextSizeDefinition;

import java.util.ArrayList;
import java.util.HashMap;

public class Setting extends BaseActivity {
	private static final String TAG = "Setting";
	
	/**
	 * Positions of rows in tableView2, in the order onCreate adds them: 0 is the first basic item,
	 * 1 and 2 are the custom views, 3 to 5 follow. Reordering the rows added in onCreate means
	 * updating these values.
	 */
	public static final int VERSION_CHECK = 0;
	public static final int PRIVACY_POLICY = 3;
	public static final int TERMS_OF_SERVICE = 4;
	public static final int VERSION_NAME = 5;
	
	private Dialog addUserDialog;
	private UITableView tableView1, tableView2;
	
	/**
	 * Replaced in onCreate before registration; onDestroy unregisters whichever instance this
	 * field then holds.
	 */
	private RequestReceiver receiver = new RequestReceiver();
	/**
	 * Parsed fields (status, msg, name, phone) of the latest user-info reply.
	 */
	private HashMap<String, String> dataMap = new HashMap<String, String>();
	
	private EditText editText1;
	private EditText editText2;
	
	private Activity mActivity;
	/**
	 * Row chosen for removal. It is set when the row is tapped and read again when the delete
	 * reply arrives, so a second removal started before that reply would change which user is
	 * dropped.
	 */
	private int removeIndex;

    /**
     * Set by createNewUrl and used with password by Gooson.insertData once the add reply succeeds.
     */
    private String timeStampString;
    private String password;
    private String enterAccount;
    private String hashdata;
    
    private ToggleButton toggleButton;
    private RadioGroup mRadioGroup;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.setting);
        super.setHeaderTitle(getResources().getString(R.string.setting));
        super.setSettingButtonVisibility(false);
        mActivity = this;
        tableView1 = (UITableView) findViewById(R.id.tableView1);
        tableView2 = (UITableView) findViewById(R.id.tableView2);
        tableView1.setClickListener(new CustomClickListener()); //Choose a person
        tableView1.setClickRemove(new RemoveUserClickListener()); //Remove a person
        tableView2.setClickListener(new DetailClickListener());
        
        //Initialize person's table
        ArrayList<String> nameArray = Gooson.getUserNameArray();
		// Rebuilds the account table from stored names; addNewTableRow does not commit, so the
		// single commit further down publishes all rows.
		for(String name : nameArray)
        	addNewTableRow(name);
        
		tableView2.addBasicItem(getString(R.string.software_info_1));
        LayoutInflater mInflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = mInflater.inflate(R.layout.list_item_custom, null);
        MyApplication.setTextSize(view.findViewById(R.id.title), TextSizeDefinition.SettingText);
        toggleButton = (ToggleButton)view.findViewById(R.id.toggle);
        MyApplication.setTextSize(toggleButton, TextSizeDefinition.SettingButton);
        if (Gooson.isGCMRegistered()) {
        	// Set before the listener is attached, so restoring the saved state does not trigger a
        	// new registration.
        	toggleButton.setChecked(true);
        }
        toggleButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
    		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
    			if (isChecked) {
	    			// If registration fails the toggle is reverted. Because setChecked fires
	    			// onCheckedChanged when the state changes, the revert also runs the else
	    			// branch and calls Gooson.unregisterGCM.
	    			if (!Gooson.registerGCM()) {
	    				buttonView.setChecked(false);
	    			}
    			}
    			else {
    				Gooson.unregisterGCM();
    			}
    		}
    	});
        ViewItem viewItem = new ViewItem(view);
        tableView2.addViewItem(viewItem);
        
        view = mInflater.inflate(R.layout.list_item_custom_2, null);
        MyApplication.setTextSize(view.findViewById(R.id.title), TextSizeDefinition.SettingText);
        viewItem = new ViewItem(view);
        tableView2.addViewItem(viewItem);
        
        tableView2.addBasicItem(getString(R.string.software_info_2));
        tableView2.addBasicItem(getString(R.string.software_info_3));
        // If the package lookup throws, the version row shows its label with nothing after it.
        String versionName = "";
        try {
        	PackageInfo pinfo = getPackageManager().getPackageInfo(getPackageName(), 0);
    		versionName = pinfo.versionName;
    	} catch (PackageManager.NameNotFoundException e) {
    		e.printStackTrace();
    	}
        tableView2.addBasicItem(getString(R.string.software_info_4) + "  " + versionName);
        
        tableView1.commit();
        tableView2.commit();

        MyApplication.setTextSize(findViewById(R.id.radio0), TextSizeDefinition.SettingText);
        MyApplication.setTextSize(findViewById(R.id.radio1), TextSizeDefinition.SettingText);
        mRadioGroup = (RadioGroup)findViewById(R.id.radioGroup);
        if (Gooson.getMapType() == Gooson.MAP_TYPE_GOOGLE) {
        	mRadioGroup.check(R.id.radio0);
        }
        else {
        	mRadioGroup.check(R.id.radio1);
        }
        // Only greys out the option and blocks taps; if the stored type is the Google one, the
        // check above still shows it selected.
        if (!Gooson.hasGoogleMaps()) {
        	RadioButton radio = (RadioButton)findViewById(R.id.radio0);
        	radio.setClickable(false);
        	radio.setTextColor(Color.GRAY);
        }
        // Attached after the initial check so that restoring the stored choice does not write it
        // back through Gooson.setMapType.
        mRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				switch(checkedId){
				case R.id.radio0:
					Gooson.setMapType(Gooson.MAP_TYPE_GOOGLE);
					break;
				case R.id.radio1:
					Gooson.setMapType(Gooson.MAP_TYPE_BAIDU);
					break;
				default:
					break;
				}
			}
		});
        
      //Register broadcast receiver
      	IntentFilter filter = new IntentFilter(this.getClass().getName());
      	// The filter action is this class's full name, so only broadcasts sent with that action
      	// reach RequestReceiver.
      	receiver = new RequestReceiver();
      	MyApplication.registerAppReceiver(this, receiver, filter);
    }
    
    @Override
    public void onStart() {
    	super.onStart();
    	setTextSize();
    }
    
    @Override
    protected void onResume() {
    	super.onResume();
    	super.setCurrentUser();
    }
    
    @Override
	public void onDestroy(){
    	super.onDestroy();
    	if(receiver != null)
    		unregisterReceiver(receiver);
    }
    
    private void setTextSize() {
    	MyApplication.setTextSize(findViewById(R.id.text_view), TextSizeDefinition.SettingText);
    	MyApplication.setTextSize(findViewById(R.id.button_setting_add), TextSizeDefinition.SettingButton);
    	MyApplication.setTextSize(findViewById(R.id.text_view_2), TextSizeDefinition.SettingText);
    }
    
	/**
	 * Adds one account row with remove clicks enabled, so a tap on its remove control goes to
	 * RemoveUserClickListener. The caller must call tableView1.commit afterwards.
	 */
	private void addNewTableRow(String name) {
		BasicItem basicItem = new BasicItem(name);
		basicItem.setDrawable(R.drawable.btn_red_remove);
		basicItem.setChevron(R.drawable.setting_check);
		basicItem.setIsCheck(2);
		basicItem.setClickRemove(true);
		tableView1.addBasicItem(basicItem);
	}
    
    /**
     * Used when a user-info reply is for an account already stored. It updates the record for
     * enterAccount, reloads, selects index 0 if only one user exists, then rebuilds the table and
     * refreshes the header user and footer.
     */
    private void updateUserInfoToDB(String name,String phone){
		Gooson.updateData(enterAccount, name, phone); 
		Gooson.ReadPersonFromDB();
		if(Gooson.getUserIdArray().size() == 1) {
			//If this is the only user, select it
			Gooson.setCurrentUserIndex(0);
		}
		tableView1.clear();
    	ArrayList<String> nameArray = Gooson.getUserNameArray();
    	for(String newName : nameArray)
        	addNewTableRow(newName);
    	tableView1.commit();
    	
    	super.refreshFooter();
    	super.setCurrentUser();
	}
    
    /**
     * Shared handler for the add button and for the dialog's save button, which forwards here so
     * that both cases go through one switch.
     */
    public void ButtonOnClick(View v) {
        switch(v.getId()) {
	        case R.id.button_setting_add:
	        	// A new dialog is built on each add tap; editText1 and editText2 then refer to
	        	// this dialog's fields until the next tap replaces them.
	        	addUserDialog = new Dialog(this);
	        	addUserDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
	        	
	        	DisplayMetrics dm = new DisplayMetrics(); 
	        	getWindowManager().getDefaultDisplay().getMetrics(dm);
	        	
	        	addUserDialog.getWindow().setBackgroundDrawableResource(R.drawable.bg_dialog);
	        	addUserDialog.setContentView(R.layout.setting_dialog);
	        	editText1 = (EditText)addUserDialog.findViewById(R.id.dialog_edittext_1);
	        	editText2 = (EditText)addUserDialog.findViewById(R.id.dialog_edittext_2);
	        	MyApplication.setTextSize(editText1, TextSizeDefinition.DialogInputField);
	        	MyApplication.setTextSize(editText2, TextSizeDefinition.DialogInputField);
	        	MyApplication.setTextSize(addUserDialog.findViewById(R.id.textView01), TextSizeDefinition.DialogTitle);
	        	MyApplication.setTextSize(addUserDialog.findViewById(R.id.textView02), TextSizeDefinition.DialogTitle);
	        	MyApplication.setTextSize(addUserDialog.findViewById(R.id.button_save), TextSizeDefinition.DialogInputField);
	        	MyApplication.setTextSize(addUserDialog.findViewById(R.id.button_cancel), TextSizeDefinition.DialogInputField);
	        	addUserDialog.findViewById(R.id.button_save).setOnClickListener(new View.OnClickListener() {
	        		public void onClick(View v) {
	        			ButtonOnClick(v);
	        		}
	            });
	        	addUserDialog.findViewById(R.id.button_cancel).setOnClickListener(new View.OnClickListener() {
	        		public void onClick(View v) {
	        			addUserDialog.dismiss();
	        		}
	            });
	        	
	        	addUserDialog.show();
	        	// The size is applied after show, where the window attributes take effect. The
	        	// width is 90 percent of the screen, for example 1080 px gives 972 px, and the
	        	// height fits the content.
	        	WindowManager.LayoutParams params = addUserDialog.getWindow().getAttributes();  
	        	params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
	        	params.width = (int)(dm.widthPixels*0.9f); 
	        	addUserDialog.getWindow().setAttributes(params);

	            break;
	        case R.id.button_save: 
	        	addUserDialog.dismiss();
	        	// The account is lowercased before the duplicate check and storage, so "Alice" and
	        	// "alice" count as the same account; the password is sent as typed.
	        	enterAccount = editText1.getText().toString().toLowerCase();
	        	// An existing account only gets an alert and no request is sent; otherwise the
	        	// reply is handled by the receiver's user-info branch.
	        	if(Gooson.checkIfUserExist(enterAccount)) {
	        		AlertDialog.Builder dialog = new AlertDialog.Builder(this);
	        		dialog.setTitle(getString(R.string.alert))
        			.setMessage(getString(R.string.alert_user_exist))
        			.setNegativeButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
        				public void onClick(DialogInterface dialog, int whichButton) {
        					dialog.cancel();
        				}
        			}).show();
	        		
	        	}
	        	else {
		    		String urlStr = createNewUrl(enterAccount,editText2.getText().toString());
		    		new HttpRequest(this).execute(urlStr);
	        	}
	        	break;
        }

    }
    
	/**
	 * Tapping an account makes it current and sets enterAccount, then asks for its details with
	 * the stored hash. Since the account already exists, the reply goes to updateUserInfoToDB
	 * rather than inserting a new row.
	 */
	private class CustomClickListener implements UITableView.ClickListener {
		public void onClick(int index) {
			Gooson.setCurrentUserIndex(index);
			enterAccount = Gooson.getCurrentUserAccount();
			
			//Get UPDATE information
			String account = Gooson.getCurrentUserAccount();
	        String passwd = Gooson.getCurrentUserHashData();
	        // hashCodeForUrl returns a map whose "hash" and "timestamp" entries both go into the
	        // query string.
	        HashMap<String, String> result = HttpRequest.hashCodeForUrl(account, passwd);
	        String hashdata = result.get("hash");
	        String timeString = result.get("timestamp");
	        String UUID = Gooson.getDeviceIMEI();
	    	String urlStr1 = "http://api.example:8087/OSGiRMS/getinfo.do?account=" + Uri.encode(account) + "&data=" + hashdata + "&timeStamp=" + timeString + "&UUID=" + UUID;
	    	new HttpRequest(mActivity).execute(urlStr1);
		}
	}
	
	/**
	 * Records the tapped position and asks for confirmation. Only the positive button calls
	 * prepareToRemoveUser, so cancelling leaves the account and the server untouched.
	 */
	private class RemoveUserClickListener implements UITableView.ClickListener {
		public void onClick(final int index) {
			Log.e(TAG, "click item " + index);
			removeIndex = index;
			AlertDialog.Builder dialog = new AlertDialog.Builder(Setting.this);
    		dialog.setTitle(getString(R.string.alert))
			.setMessage(getString(R.string.alert_delete_user))
			.setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					prepareToRemoveUser();
					dialog.cancel();
				}
			}).setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					dialog.cancel();
				}
			}).show();
		}
	}
	
	/**
	 * Row 0 opens the app's store page through the market scheme and falls back to a web page when
	 * no app handles that scheme. Rows 3 and 4 open SettingDetail with the row index as an extra,
	 * and all other rows do nothing.
	 */
	private class DetailClickListener implements UITableView.ClickListener {
		public void onClick(int index) {
			switch(index) {
			case VERSION_CHECK:
				try {
					startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.bellalix.alrolia")));
				}
				catch (ActivityNotFoundException anfe) {
			        Log.e(TAG, "ActivityNotFoundException!");
			        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse( "http://play.google.com/store/apps/details?id=com.bellalix.alrolia")));
			    }
				break;
			case PRIVACY_POLICY:
			case TERMS_OF_SERVICE:
				Intent intent = new Intent(Setting.this, SettingDetail.class);
				intent.putExtra("index", index);
				startActivity(intent);
			}
		}
	}
	
	private class RequestReceiver extends BroadcastReceiver
	{

		@Override
		public void onReceive(Context context, Intent intent) 
		{
			// Network failures arrive as one of two localized error strings, so they are told
			// apart by comparing text before any parsing is tried.
			String result = intent.getExtras().getString("result");
			Log.e(TAG, "onReceive: " + result);
			if(result.equals(getString(R.string.network_connect_error)) 
					|| result.equals(getString(R.string.io_exception)) ) {
				
				/*
				 * Alert dialog while network connection error
				 */
				AlertDialog.Builder dialog = new AlertDialog.Builder(Setting.this);
        		dialog.setTitle(getString(R.string.alert))
    			.setMessage(result)
    			.setNegativeButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
    				public void onClick(DialogInterface dialog, int whichButton) {
    					dialog.cancel();
    				}
    			}).show();
			}
			else {
				/*
				 * Response of the remove account request
				 */
				if(intent.getExtras().containsKey("post")) {
					// The "post" extra marks the reply to the delete request. Status 0 means the
					// server removed the account, and only then is the local record deleted.
					HashMap<String, String> map = HttpRequest.ProcessResponseForPosition(result);
					int status = Integer.parseInt(map.get("status"));
					if(status == 0) {
						Log.e(TAG, "Remove Success!");
						readyToRemoveUser();
					}
					else {
						Log.e(TAG, "error: " + map.get("msg"));
						/*
						 * Alert dialog with the server's error message
						 */
						AlertDialog.Builder dialog = new AlertDialog.Builder(Setting.this);
		        		dialog.setTitle(getString(R.string.alert))
		    			.setMessage(map.get("msg"))
		    			.setNegativeButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
		    				public void onClick(DialogInterface dialog, int whichButton) {
		    					dialog.cancel();
		    				}
		    			}).show();
					}
				}
				else {
					// Of the non-post replies, only type TYPE_NORMAL with index 0 (user info) is
					// acted on; other types and indexes are ignored.
					switch(intent.getIntExtra("type", -1)) {
					case HttpRequest.TYPE_NORMAL:
						Log.d("Setting","TYPE_NORMAL");
						switch(intent.getIntExtra("index", -1)) {
						case 0: //Get userInfo
							dataMap = HttpRequest.ProcessResponseForPosition(result);
							Log.e("Setting", "" + String.valueOf(dataMap));
							int status = Integer.parseInt(dataMap.get("status"));
							if(status == 0) {
								String name = dataMap.get("name");
					            String phone = dataMap.get("phone");
					            // The account is checked again here because both the add and
					            // select flows end in this branch. An unknown account is an add:
					            // its row is appended and committed, then the record is stored
					            // with the password and timestamp kept by createNewUrl.
					            if(!Gooson.checkIfUserExist(enterAccount)){
					            	//Insert with "Add" person, if exist, then do "update"
					            	addNewTableRow(name);
					            	tableView1.clearBeforeCommit();
					        		tableView1.commit();
					            	Gooson.insertData(enterAccount, name, phone,timeStampString,password); //insert data
					            	Gooson.ReadPersonFromDB();
					            	// The first stored user is selected automatically so that a
					            	// current user always exists once the list is non-empty.
					            	if(Gooson.getUserIdArray().size() == 1) {
					            		//If this is the only user, select it
					            		Gooson.setCurrentUserIndex(0);
					            	}
					            	reloadFooter();
					            }
					            else
					            	updateUserInfoToDB(name, phone);
							}
							else {
								Log.e("test", "error: " + dataMap.get("msg"));
								/*
								 * Alert dialog with the server's error message
								 */
								AlertDialog.Builder dialog = new AlertDialog.Builder(Setting.this);
				        		dialog.setTitle(getString(R.string.alert))
				    			.setMessage(dataMap.get("msg"))
				    			.setNegativeButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
				    				public void onClick(DialogInterface dialog, int whichButton) {
				    					dialog.cancel();
				    				}
				    			}).show();
							}
                            break;
						default:
							break;
						}
						break;
					}
				}
			}
		}
	}
	
	/**
	 * Reads the account at removeIndex before anything is deleted and sends it with the
	 * registration token and device id as a post. Its reply is handled in the receiver's "post"
	 * branch.
	 */
	private void prepareToRemoveUser(){
    	String account = Gooson.getUserAccountArray().get(removeIndex);
    	String regId = Gooson.getRegistrationId();
    	String UUID = Gooson.getDeviceIMEI();
    	String urlStr = "http://api.example:8087/OSGiRMS/delaccount.do?account=" + Uri.encode(account) + "&token=" + regId +"&device=Android&UUID=" + UUID;
    	new HttpRequestPost(this).execute(urlStr);
    }
	
	/**
	 * Keeps the current selection on the same person after the delete. With current 3 and removed
	 * 1, current becomes 2. If current equals the removed index it becomes 0, and a smaller
	 * current index is unchanged.
	 */
	private void readyToRemoveUser() {
		Gooson.deleteFromId(removeIndex);
		if(Gooson.getCurrentUserIndex() > removeIndex) {
			//If a person before the current selection is deleted, the index decreases by 1
			Gooson.setCurrentUserIndex(Gooson.getCurrentUserIndex() - 1);
		}
		else if(Gooson.getCurrentUserIndex() == removeIndex) {
			//If delete current selected index, then set index to 0
			Gooson.setCurrentUserIndex(0);
		}
		tableView1.clear();
		Gooson.ReadPersonFromDB();
		ArrayList<String> nameArray = Gooson.getUserNameArray();
		for(String name : nameArray) { 
        	addNewTableRow(name);
		}
    	tableView1.commit();
    	reloadFooter();
    	
    	// With no users left, index 0 would point at nothing, so the current selection is cleared.
    	if(nameArray.size() == 0) {
    		Gooson.clearCurrent();
    	}
	}
	
	/**
	 * Refreshes the base activity's footer and current-user display after the account list
	 * changes.
	 */
	private void reloadFooter() {
		super.refreshFooter();
    	super.setCurrentUser();
	}
	
    /**
     * Besides building the add URL, this saves the password and timestamp so the reply handler can
     * store them with the new account. Only the account is URL-encoded; the hash, timestamp, token
     * and device id are appended as they are.
     */
    private String createNewUrl(String account, String passwd) {
        HashMap<String,String> result = HttpRequest.hashCodeForUrl(account, passwd);
        password = passwd;
        hashdata = result.get("hash");
        timeStampString = result.get("timestamp");
        String regId = Gooson.getRegistrationId();
        Log.e(TAG, "token = " + regId);
        String UUID = Gooson.getDeviceIMEI();
        String urlStr = "http://api.example:8087/OSGiRMS/addaccount.do?";
        urlStr += "account=" + Uri.encode(account) + "&data=" + hashdata + "&timeStamp=" + timeStampString + "&token=" + regId + "&device=Android" + "&UUID=" + UUID;
        return urlStr;
    }
}
