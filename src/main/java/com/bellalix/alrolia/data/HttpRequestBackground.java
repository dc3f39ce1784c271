/*
 * Fetches one URL in the background, with no dialog or connectivity check. When the reply parses
 * with status 0, it advances a per-index flag in UpdateTokenTask. The constructor fixes the index
 * and the current flag value; onPostExecute stores that value plus one, so a failed request leaves
 * the flag unchanged.
 */
package com.bellalix.alrolia.data;

import android.os.AsyncTask;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;

public class HttpRequestBackground extends AsyncTask<String, Void, String> {
	private static final String TAG = "HttpRequestBackground";

	public HttpRequestBackground(int idx, int flag) {
		mIndex = idx;
		mFlag  = flag;
	}

	/**
	 * Reads only urls[0]. A non-200 status or an IOException returns null, which onPostExecute
	 * treats as nothing to do.
	 */
	protected String doInBackground(String... urls) {
		Log.e(TAG, "request url:" + urls[0]);

		StringBuilder ret  = new StringBuilder();
		String strLine     = null;
		URL Url            = null;
		HttpURLConnection httpconn = null;
		BufferedReader input       = null;
		InputStream input_stream   = null;
		try{
			Url = new URL(urls[0]);
			httpconn = (HttpURLConnection)Url.openConnection();

			if (httpconn.getResponseCode() == HttpURLConnection.HTTP_OK) {
				input_stream = httpconn.getInputStream();

				input = new BufferedReader(new InputStreamReader(input_stream), 8192);

				while( (strLine = input.readLine()) != null) {
					ret.append(strLine);
				}
				input.close();
				return ret.toString();
			}
		} catch (IOException e){
			e.printStackTrace();
		} finally {
			if (httpconn != null)
				httpconn.disconnect();
		}
		return null;
	}

	/**
	 * Parsing goes through HttpRequest.ProcessResponseForPosition, which reports bad JSON as
	 * status 2, so only a well-formed status 0 reply moves the flag forward.
	 */
	protected void onPostExecute(String result) {
		if( result != null ) {
			HashMap<String, String> resultMap = HttpRequest.ProcessResponseForPosition(result);
			if( resultMap != null) {
				int status = Integer.parseInt(resultMap.get("status"));
				if (status == 0) {
					UpdateTokenTask.setProcessFlag(mIndex, mFlag + 1);
				}
			}

		}
	}

	private int	mIndex;
	private int	mFlag;
}
