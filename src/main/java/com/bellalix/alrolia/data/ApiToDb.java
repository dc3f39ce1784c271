/*
 * Unwraps server JSON replies whose first array element holds a "status" and a data array, and
 * stores pedometer records from that array through MyDB. getDataArray does the unwrapping and
 * returns null on an error status or bad JSON. insertPedometerDataIntoDb opens the database,
 * inserts each record for the current Gooson account, then closes it. After clean() drops the
 * context, inserts only log and return -1.
 */
package com.bellalix.alrolia.data;

import android.content.Context;
import android.util.Log;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/*
 * API will return JSON array. This class is used to drop the outside array
 */
public class ApiToDb {

	public static final String TAG = "ApiToDb";

	/**
	 * Set by the constructor and cleared by clean(). Inserts run only while it is non-null.
	 */
	Context context = null;

	public ApiToDb(Context c) {
		context = c;
	}

	public void clean() {
		context = null;
	}

	/*
	 * 1. check sqlite database open or not 2. insert pedometer data into
	 * database; result(JsonArray): pedometer data from the server
	 */
	public long insertPedometerDataIntoDb(String result) {
		Log.d(TAG, "result=[" + result + "]");

		long returnInsertId = -1;
		if (context != null) {
			JSONArray dataArr = getDataArray(result, ApiConstants.KEY_DATA);
			if (dataArr != null) {
				// update db
				MyDB myDb = new MyDB(context);
				if (!myDb.isOpen()) {
					myDb.open();
				}
				for (int i = 0; i < dataArr.length(); i++) {
					JSONObject aPedData = dataArr.optJSONObject(i);
					if (aPedData != null) {
						Log.d(TAG,
								"in insertPedometerDataIntoDb() - pedData = ["
										+ aPedData + "]");

						try {
							String startTime = getDateTimeFormatString(aPedData
									.getString("start"));
							String endTime = getDateTimeFormatString(aPedData
									.getString("end"));
							String step = aPedData.getString("step");
							String dist = aPedData.getString("dist");
							String cal = aPedData.getString("cal");
							returnInsertId = myDb.insertPedometer(
									Gooson.getCurrentUserAccount(), startTime,
									endTime, step, dist, cal);

						} catch (JSONException e) {
							e.printStackTrace();
						}

					} else {
						Log.d(TAG,
								"in insertPedometerDataIntoDb() - array item ["
										+ i + "] is null......");
					}
				}
				myDb.close();
			} else {
				Log.d(TAG,
						"in insertPedometerDataIntoDb() - data array is null......");
			}
		} else {
			Log.e(TAG, "ApiToDb - context is null......");
		}
		return returnInsertId;
	}

	/* process date time string */
	private String getDateTimeFormatString(String orginal) {
		// Encoded spaces become spaces and every slash becomes a hyphen, so "a/b%20c" becomes "a-b
		// c".
		String result = orginal;

		result = result.replace("%20", " ");
		result = result.replaceAll("/", "-");
		return result;
	}

	/*
	 * get the data array for the request returned from the web service.
	 * 
	 * @param - resultString the result String from web service.
	 * 
	 * @param - dataArrayKey for getting data array
	 * 
	 * @return JSONArray
	 */
	public static JSONArray getDataArray(String resultString,
			String dataArrayKey) {
		// Only element 0 is read. VALUE_STATUS_OK returns the array under dataArrayKey, or null if
		// that key is absent. An error status, an unknown status, or unparsable JSON all give
		// null.
		JSONArray responseArray = null;
		try {
			JSONArray result = new JSONArray(resultString);
			JSONObject resultData = result.optJSONObject(0);
			if (resultData != null) {
				String status = resultData.optString("status");
				if (status.equals(ApiConstants.VALUE_STATUS_OK)) {
					responseArray = resultData.optJSONArray(dataArrayKey);
				} else if (status.equals(ApiConstants.VALUE_STATUS_ERROR)) {
					Log.d(TAG, "receive error code - ["
							+ resultData.optString("msg") + "]");
				} else {
					Log.e(TAG,
							"receive undefined status from server -  status=["
									+ status + "]");
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return responseArray;
	}

}
