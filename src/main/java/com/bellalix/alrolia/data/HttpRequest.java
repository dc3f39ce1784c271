/*
 * Fetches text over HTTP on a background thread and turns the JSON replies into maps for the
 * screens. A task instance runs doInBackground, which shows a progress dialog on the UI thread and
 * hands off to doDoInBackground. That method fetches each URL with DoRequest only when a network
 * is connected, passes the reply through processResultData and publishes it, so onProgressUpdate
 * broadcasts it to the launching activity with its type and index; onPostExecute then broadcasts a
 * finish message. The static ProcessResponseFor methods read a reply shaped as a JSON array whose
 * first object carries status, msg and the data keys. ProcessResponseForMeasure also fills the
 * shared dateString and error_msg fields, which callers read after it returns.
 */
package com.bellalix.alrolia.data;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.util.Log;

import com.bellalix.alrolia.MyApplication;
import com.bellalix.alrolia.R;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HttpRequest extends AsyncTask<String, String, String> {
	private static final String TAG = "HttpRequest";
	
	/**
	 * Application context read once when the class loads and used only to fetch string resources,
	 * so the static parsers can build messages without an activity.
	 */
	private static Context appContext = MyApplication.getAppContext();
	
	
	/**
	 * Seven MM/dd labels, one per day of the window computed by ProcessResponseForMeasure; shared
	 * by every caller and overwritten by each successful parse.
	 */
	private static String[] dateString = new String[7];
	/**
	 * Set by ProcessResponseForMeasure just before it returns null and never cleared on success,
	 * so it is only meaningful right after a null result.
	 */
	private static String error_msg = "";

	/**
	 * Extra names used by the broadcasts from onProgressUpdate and onPostExecute, plus the two
	 * keys of the map returned by hashCodeForUrl.
	 */
	public static final String KEY_RESULT       = "result";
	public static final String KEY_TYPE         = "type";
	public static final String KEY_URL_INDEX    = "index";
	public static final String RESULT_KEY_HASH  = "hash";
	public static final String RESULT_KEY_TIMESTAMP = "timestamp";

	/**
	 * Request kinds given to the constructor and echoed back as the KEY_TYPE extra so a receiver
	 * can tell replies apart; TYPE_NORMAL is the default.
	 */
	public static final int TYPE_NORMAL         = 0;
	public static final int TYPE_MEDICINE       = 1;
	public static final int TYPE_REVISIT        = 2;

	/**
	 * Type carried only by the last broadcast, sent after every URL has been handled.
	 */
	public static final int TYPE_FINISH         = 99;

	/**
	 * Keeps TYPE_NORMAL; the activity is needed for the dialog, the connectivity service and the
	 * broadcasts.
	 */
	public HttpRequest(Activity ctx) {
		mActivity = ctx;
	}

	public HttpRequest(Activity ctx, int type) {
		mActivity = ctx;
		mType = type;
	}

	/**
	 * Reads the whole body of the request as one string, with line breaks dropped. A non-200
	 * status gives an empty string, and an IOException gives the localized io_exception text
	 * instead of throwing, so the caller receives that text in place of a reply. The connection is
	 * disconnected in finally whether or not the read succeeds.
	 */
	public static String DoRequest(String url_str) {
		Log.e(TAG, "request url:" + url_str);

		StringBuilder ret  = new StringBuilder();
		String strLine     = null;
		// This local shadows the static error_msg, so failures here never change what getErrorMsg
		// returns.
		String error_msg   = "";
		URL Url            = null;
		HttpURLConnection httpconn = null;
		BufferedReader input       = null;
		InputStream input_stream   = null;
		try{
			Url = new URL(url_str);
			httpconn = (HttpURLConnection)Url.openConnection();

			if (httpconn.getResponseCode() == HttpURLConnection.HTTP_OK) {
				input_stream = httpconn.getInputStream();

				input = new BufferedReader(new InputStreamReader(input_stream), 8192);

				while( (strLine = input.readLine()) != null) {
					ret.append(strLine);
				}
				input.close();
			}
			return ret.toString();
		} catch (IOException e){
			e.printStackTrace();
			error_msg = appContext.getString(R.string.io_exception);
			return error_msg;
		} finally {
			if (httpconn != null)
				httpconn.disconnect();
		}
	}

	/**
	 * Returns the shared array itself, not a copy, holding the labels from the last successful
	 * ProcessResponseForMeasure.
	 */
	public static String[] getDateString() {
		return dateString;
	}

	public static String getErrorMsg() {
		return error_msg;
	}

	/**
	 * Turns a measurement reply into one row per sample, each row holding one value per requested
	 * key plus timeString and time. Each entry of apiKeyType names, under its key entry, a JSON
	 * array in the reply; the first key creates the rows and every later key fills the row at the
	 * same index, so later arrays must be no longer than the first and in the same order. Rows
	 * older than the seven-day window are dropped. Returns null with error_msg set when status is
	 * non-zero or the JSON is malformed.
	 */
	public static ArrayList<HashMap<String, String>> ProcessResponseForMeasure(String response, ArrayList<HashMap<String, String>> apiKeyType) {

		ArrayList<HashMap<String, String>> dataMapArray = new ArrayList<HashMap<String, String>>();

		try {
			JSONArray mResponseArray = new JSONArray(response);

			JSONObject mResponseObject = mResponseArray.getJSONObject(0);
			int mStatus   = mResponseObject.getInt("status");
			String mMsg = mResponseObject.getString("msg");
			Log.e(TAG, "status = " + mStatus + ", msg: " + mMsg);

			if (mStatus == 0) {
				HashMap<String, JSONArray> jsonHashMap = new HashMap<String, JSONArray>();

				int i, j;
				for (i = 0; i < apiKeyType.size(); i++) {
					// Caches each array under its key; the map is only read back inside this loop.
					jsonHashMap.put( apiKeyType.get(i).get("key"), mResponseObject.getJSONArray(apiKeyType.get(i).get("key")) );

					for (j = 0; j < jsonHashMap.get(apiKeyType.get(i).get("key")).length(); j++) {
						String mData = jsonHashMap.get(apiKeyType.get(i).get("key")).getJSONObject(j).getString("value");
						if( i == 0 ) {
							HashMap<String, String> rowMap = new HashMap<String,String>();
							rowMap.put(apiKeyType.get(i).get("key"), mData);
							dataMapArray.add(rowMap);
						} else {
							dataMapArray.get(j).put(apiKeyType.get(i).get("key"), mData);
						}
						// timeString is rewritten for every key, so each row keeps the time from
						// the last key in apiKeyType.
						mData = jsonHashMap.get(apiKeyType.get(i).get("key")).getJSONObject(j).getString("time");
						dataMapArray.get(j).put("timeString", mData);
					}
				}

				// The window is anchored on the last row's timeString, or on the current time when
				// there are no rows.
				Date lastDay = null;
				Log.e(TAG, "length = " + dataMapArray.size());
				if(dataMapArray.size() > 0) {
					lastDay = new Date(dataMapArray.get(dataMapArray.size()-1).get("timeString"));
				} else {
					lastDay = new Date();
				}

				// Moving the anchor to 23:59:59 keeps the whole last day inside the window.
				lastDay.setHours(23);
				lastDay.setMinutes(59);
				lastDay.setSeconds(59);
				// Start is seven days before the end plus one second, which is midnight six days
				// earlier: an end of 23:59:59 on day 10 gives a start of 00:00:00 on day 4,
				// covering days 4 to 10.
				Date firstDay = new Date(lastDay.getTime()-(long)(7*24*60*60*1000)+1000);

				//remove data outside the seven-day range, store hours since firstDay for the rest
				Iterator<HashMap<String, String>> iterator = dataMapArray.iterator();
				while(iterator.hasNext()) {
					HashMap<String, String> map = iterator.next();
					Date temp = new Date(map.get("timeString"));
					if (temp.getTime()<firstDay.getTime()){
						iterator.remove();
					}else {
						// Hours since the window start as a float; a sample at 06:30 on the second
						// day gives 24 + 6.5 = 30.5.
						map.put("time", Float.toString((float) ((temp.getTime() - firstDay.getTime()) / (1000.0 * 60 * 60))));
					}
				}

				Log.e(TAG, "length = " + dataMapArray.size());


				// Labels the window's days as the start plus 0 to 6 days, matching the seven slots
				// of dateString.
				for( i = 0 ; i < 7 ; i++ ) {
					SimpleDateFormat format = new SimpleDateFormat("MM/dd");
					Date temp = new Date(firstDay.getTime()+i*24*60*60*1000);
					dateString[i] = format.format(temp);
				}

			} else {
				// A non-zero status is turned into readable text and signalled to the caller by
				// the null return.
				error_msg = parseErrorCodeMessage(mMsg);
				return null;
			}
		} catch (JSONException e) {
			e.printStackTrace();
			error_msg = appContext.getString(R.string.json_exception);
			return null;
		}

		return dataMapArray;
	}

	/**
	 * Flattens the first reply object into string pairs: a plain value keeps its key, and for an
	 * array only the first element is read, each of its fields stored as key_field. The raw status
	 * and msg copied in the loop are replaced afterwards, msg by its translated text. Malformed
	 * JSON instead yields status 2 with the json_exception text, so callers branch on status
	 * rather than on null.
	 */
	public static HashMap<String, String> ProcessResponseForPosition(String response) {

		JSONObject jsonObject;
		String jsonKey;
		String jsonValue;
		HashMap<String, String> dataMap = new HashMap<String, String>();
		try {
			JSONArray mResponseArray = new JSONArray(response);

			JSONObject mResponseObject = mResponseArray.getJSONObject(0);
			int mStatus   = mResponseObject.getInt("status");
			String mMsg = mResponseObject.getString("msg");
			Log.e(TAG, "status = " + mStatus + ", msg: " + mMsg);

			if (mStatus == 0) {
				@SuppressWarnings("unchecked")
				Iterator<String> iterator = mResponseObject.keys();
				while(iterator.hasNext()) {
					String key = iterator.next();
					Log.e(TAG, "iterator key = " + key );
					JSONArray jsonArray = mResponseObject.optJSONArray(key);
					// optJSONArray gives null for any non-array value, so a nested object is
					// stored as its JSON text.
					if(jsonArray == null) {
						jsonValue = mResponseObject.optString(key);
						if(jsonValue != null) {
							Log.e(TAG, "key: " + key + ", value: " + jsonValue);
							dataMap.put(key, jsonValue);
						}
					} else {
						Log.e(TAG, "length: " + jsonArray.length());
						// An empty array adds nothing, and elements after the first are ignored.
						if(jsonArray.length() > 0) {
							jsonObject = jsonArray.getJSONObject(0);
							@SuppressWarnings("unchecked")
							Iterator<String> iterator2 = jsonObject.keys();
							while(iterator2.hasNext()) {
								jsonKey = iterator2.next();
								jsonValue = jsonObject.optString(jsonKey);
								if(jsonValue != null) {
									Log.e(TAG, "key: " + jsonKey + ", value: " + jsonValue);
									dataMap.put(key + "_" + jsonKey, jsonValue);
								}
							}
						}
					}
				}
			}

			dataMap.put("status", String.valueOf(mStatus));
			dataMap.put("msg", parseErrorCodeMessage(mMsg));

		} catch (JSONException e) {
			Log.d(TAG, "in ProcessResponseForPosition, " + e.getMessage());
			e.printStackTrace();
			dataMap.put("status", "2");
			dataMap.put("msg", appContext.getString(R.string.json_exception));
		}

		return dataMap;
	}

	/**
	 * Parses a reply listing pins: plain values stay strings, and each array becomes one list of
	 * every field value of every element, in key iteration order. It then parses count and checks
	 * that each other name in apikeys maps to a list of exactly that many entries; for count 3,
	 * each array must hold three elements of one field each. A missing key, an unparsable count or
	 * a size mismatch turns the result into status 2 with the json_exception text. Because the
	 * check also runs when status is non-zero, where no count is stored, such replies end as
	 * status 2 as well.
	 */
	public static HashMap<String, Object> ProcessResponseForActive(String response) {
		JSONObject jsonObject;
		String jsonKey;
		String jsonValue;
		String apikeys[] = {"count", "radius", "time", "electiicity", "location", "longitude", "latitude"};
		HashMap<String, Object> dataMap = new HashMap<String, Object>();
		try {
			JSONArray mResponseArray = new JSONArray(response);

			JSONObject mResponseObject = mResponseArray.getJSONObject(0);
			int mStatus   = mResponseObject.getInt("status");
			String mMsg = mResponseObject.getString("msg");
			Log.e(TAG, "status = " + mStatus + ", msg: " + mMsg);

			if (mStatus == 0) {
				@SuppressWarnings("unchecked")
				Iterator<String> iterator = mResponseObject.keys();
				while(iterator.hasNext()) {
					String key = iterator.next();
					JSONArray jsonArray = mResponseObject.optJSONArray(key);
					if(jsonArray == null) {
						jsonValue = mResponseObject.optString(key);
						if(jsonValue != null) {
							dataMap.put(key, jsonValue);
						}
					} else {
						ArrayList<String> valueList = new ArrayList<String>();
						for(int i = 0; i < jsonArray.length(); i++) {
							jsonObject = jsonArray.getJSONObject(i);
							@SuppressWarnings("unchecked")
							Iterator<String> iterator2 = jsonObject.keys();
							while(iterator2.hasNext()) {
								jsonKey = iterator2.next();
								jsonValue = jsonObject.optString(jsonKey);
								if(jsonValue != null) {
									valueList.add(jsonValue);
								}
							}
						}
						dataMap.put(key, valueList);
					}
				}
			}

			dataMap.put("status", String.valueOf(mStatus));
			dataMap.put("msg", parseErrorCodeMessage(mMsg));

			//check return data
			int pinCount = Integer.parseInt((String)dataMap.get(apikeys[0]));
			ArrayList<String> array = null;
			for(int i = 1; i < apikeys.length; i++) {
				array = (ArrayList<String>)dataMap.get(apikeys[i]);
				if(array.size() != pinCount) {
					// The empty message does not matter: the catch below replaces msg with the
					// localized text.
					throw new JSONException("");
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
			dataMap.put("status", "2");
			dataMap.put("msg", appContext.getString(R.string.json_exception));
		} catch (NumberFormatException e) {
			Log.e(TAG, "NumberFormatException!");
			e.printStackTrace();
			dataMap.put("status", "2");
			dataMap.put("msg", appContext.getString(R.string.json_exception));
		} catch (NullPointerException e) {
			Log.e(TAG, "NullPointerException!");
			e.printStackTrace();
			dataMap.put("status", "2");
			dataMap.put("msg", appContext.getString(R.string.json_exception));
		}

		return dataMap;
	}

	/**
	 * Parses a history reply: plain values stay strings, and every element of an array is read for
	 * the eight names in apiKeys, building one list per name. optString gives an empty string for
	 * a missing field, so each list gets one entry per element and the lists stay index-aligned.
	 * Each array builds its own lists, so when the reply holds several arrays the later array's
	 * lists replace the earlier ones under the same names. Malformed JSON yields status 2 with the
	 * json_exception text.
	 */
	public static HashMap<String, Object> ProcessResponseForHistory(String response) {
		JSONObject jsonObject;
		String jsonValue;
		String apiKeys[] = {"datatime", "longitude", "latitude", "place", "note", "start_time", "duration", "end_time"};
		HashMap<String, Object> dataMap = new HashMap<String, Object>();
		try {
			JSONArray mResponseArray = new JSONArray(response);

			JSONObject mResponseObject = mResponseArray.getJSONObject(0);
			int mStatus   = mResponseObject.getInt("status");
			String mMsg = mResponseObject.getString("msg");
			Log.e(TAG, "status = " + mStatus + ", msg: " + mMsg);

			if (mStatus == 0) {
				@SuppressWarnings("unchecked")
				Iterator<String> iterator = mResponseObject.keys();
				while(iterator.hasNext()) {
					String key = iterator.next();
					JSONArray jsonArray = mResponseObject.optJSONArray(key);
					if(jsonArray == null) {
						jsonValue = mResponseObject.optString(key);
						if(jsonValue != null) {
							dataMap.put(key, jsonValue);
						}
					} else {
						ArrayList<String> valueList;
						HashMap<String, ArrayList<String>> tempData = new HashMap<String, ArrayList<String>>();
						for(int i = 0; i < jsonArray.length(); i++) {
							jsonObject = jsonArray.getJSONObject(i);

							for(int j = 0; j < apiKeys.length; j++) {
								String apiKey = apiKeys[j];
								jsonValue = jsonObject.optString(apiKey);
								if(tempData.containsKey(apiKey)) {
									valueList = tempData.get(apiKey);
								} else {
									valueList = new ArrayList<String>();
									tempData.put(apiKey, valueList);
								}
								if(jsonValue != null) {
									valueList.add(jsonValue);
								}
							}
						}

						for(String keys:tempData.keySet()) {
							dataMap.put(keys, tempData.get(keys));
						}
					}
				}
			}

			dataMap.put("status", String.valueOf(mStatus));
			dataMap.put("msg", parseErrorCodeMessage(mMsg));

		} catch (JSONException e) {
			e.printStackTrace();
			dataMap.put("status", "2");
			dataMap.put("msg", appContext.getString(R.string.json_exception));
		}

		return dataMap;
	}

	/**
	 * Builds a hash and timestamp pair from account + password + the current local time formatted
	 * as yyyy/MM/dd HH:mm:ss, hashed with SHA-256 and written as lowercase hex. Both values come
	 * from the same instant, so they belong together in one URL. If the digest fails, the hash is
	 * left as an empty string.
	 */
	public static HashMap<String, String> hashCodeForUrl(String account, String password) {
		HashMap<String,String> result = new HashMap<String,String>();

		//timeStamp = DateTime Stamp
		SimpleDateFormat format = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
		Date tempDate = new Date();
		String timeStamp = format.format(tempDate);
		// Only the space is escaped; the slashes and colons stay as they are.
		String timeString = timeStamp.replaceAll(" ", "%20");

		String SHA256 = "";
		String stringToDigest = account + password + timeStamp;
		byte[] bytesToDigest = stringToDigest.getBytes();
		try {
			MessageDigest md = MessageDigest.getInstance("SHA-256");
			md.update(bytesToDigest);
			byte byteData[] = md.digest();
			SHA256 = bytesToHexString(byteData);
			Log.e("test", "SHA-256 Hash computed");
		}
		catch (Exception f) {
			f.printStackTrace();
		}

		result.put(RESULT_KEY_HASH, SHA256);
		result.put(RESULT_KEY_TIMESTAMP, timeString);

		return result;
	}

	/**
	 * Writes two lowercase hex digits per byte, padding single digits with 0, so a 32-byte SHA-256
	 * digest becomes 64 characters. Masking with 0xFF turns a negative byte such as -1 into 255,
	 * printed as ff, and 0x0A becomes 0a.
	 */
	private static String bytesToHexString(byte[] bytes) {
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < bytes.length; i++) {
			String hex = Integer.toHexString(0xFF & bytes[i]);
			if (hex.length() == 1) {
				sb.append('0');
			}
			sb.append(hex);
		}
		return sb.toString();
	}

	/**
	 * Splits a reply msg into a two-character prefix and the remaining code, and returns the text
	 * Gooson.Error_Code_Message holds for that code, or an empty string when it has none. The
	 * prefix is only logged, and msg must be at least two characters long or substring throws.
	 */
	private static String parseErrorCodeMessage(String response) {
		String message = "";
		String apiType = response.substring(0, 2);
		String msgType = response.substring(2);
		Log.e(TAG, "apiType: " + apiType + ", msgType: " + msgType);

		if (Gooson.Error_Code_Message.containsKey(msgType)) {
			message = Gooson.Error_Code_Message.get(msgType);
		}
		return message;
	}

	/**
	 * Set from the UI thread after the task starts and null until then. The dialog is cancelable,
	 * but no listener ties cancelling it to this task.
	 */
	private ProgressDialog myProgressDialog;
	/**
	 * Runs on the worker thread, so the dialog is posted to the UI thread. doDoInBackground is
	 * public and can also be called directly, without the dialog.
	 */
	protected String doInBackground(String... urls) {
		mActivity.runOnUiThread(new Runnable() {
										public void run() {
											myProgressDialog = ProgressDialog.show(mActivity,"",
													appContext.getString(R.string.progress_dialog_loading), true, true);
										}
									}
		);
		return doDoInBackground(urls);
	}

	/**
	 * Applied to each reply on the worker thread before it is published; it returns the text
	 * unchanged, and a subclass can override it to transform the data.
	 */
	public String processResultData(String data) {
		return data;
	}

	/**
	 * Fetches the URLs one after another, in order, and publishes each reply with its index.
	 * Connectivity is checked again before every URL, so if the network drops, the remaining URLs
	 * get the network_connect_error text. onPostExecute does not read the empty string returned.
	 */
	public String doDoInBackground(String... urls) {
		for(int i = 0; i < urls.length; i++) {
			Log.d(TAG, "do in background, urls[" + i + "]=[" + urls[i] + "]");
			ConnectivityManager connMgr = (ConnectivityManager)
					mActivity.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
			String data;
			if (networkInfo != null && networkInfo.isConnected()) {
				data = DoRequest(urls[i]);
			} else {
				data = appContext.getString(R.string.network_connect_error);
			}

			// The index goes out as a string because progress values are Strings; onProgressUpdate
			// parses it back.
			publishProgress(processResultData(data), ""+i);
		}
		return "";
	}

	@Override
	protected void onProgressUpdate(String... values) {
		Log.d(TAG, "values[0] = [" + values[0] + "]");
		String mString = mActivity.getClass().getName();
		Intent send = new Intent(mString);
		send.setPackage(mActivity.getPackageName());
		send.putExtra(KEY_RESULT, values[0]);
		send.putExtra(KEY_TYPE, mType);
		send.putExtra(KEY_URL_INDEX, Integer.parseInt(values[1]));
		mActivity.sendBroadcast(send);
	}

	@Override
	protected void onPostExecute(String result) {
		Log.d(TAG, "in onPostExecute");
		// Notify the activity that all requests are done
		String mString = mActivity.getClass().getName();
		Intent send = new Intent(mString);
		send.setPackage(mActivity.getPackageName());
		send.putExtra(KEY_RESULT, "update finish");
		send.putExtra(KEY_TYPE, TYPE_FINISH);
		mActivity.sendBroadcast(send);
		dismissProgressDialog();
	}

	public void dismissProgressDialog() {
		if( myProgressDialog != null ) {
			myProgressDialog.dismiss();
		}
	}

	/**
	 * Held for the whole task and used for the dialog, the connectivity lookup and both
	 * broadcasts.
	 */
	private Activity mActivity;
	private int mType = TYPE_NORMAL;

}
