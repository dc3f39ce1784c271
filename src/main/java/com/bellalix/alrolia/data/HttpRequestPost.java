/*
 * Sends a single request in the background while an upload dialog is shown, then broadcasts the
 * reply text to the launching activity. doInBackground posts the dialog to the UI thread, checks
 * connectivity and fetches urls[0] through DoRequest, which leaves the connection on
 * HttpURLConnection's default GET method. onPostExecute broadcasts the reply, or an error text,
 * under both the result and post extras and then closes the dialog.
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
import android.view.WindowManager;

import com.bellalix.alrolia.MyApplication;
import com.bellalix.alrolia.R;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

public class HttpRequestPost extends AsyncTask<String, Void, String> {
	private static final String TAG = "HttpRequestPost";
	
	private static Context appContext = MyApplication.getAppContext();

	public HttpRequestPost(Activity ctx) {
		mActivity = ctx;
	}

	/**
	 * Same contract as HttpRequest.DoRequest: the body's lines joined without separators, an empty
	 * string on a non-200 status, and the io_exception text on IOException.
	 */
	public static String DoRequest(String url_str) {
		Log.e(TAG, "request url:" + url_str);

		StringBuilder ret  = new StringBuilder();
		String strLine     = null;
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
	 * Stays null if the dialog could not be shown or has not been posted yet, which is why
	 * onPostExecute checks it before dismissing.
	 */
	private ProgressDialog myProgressDialog;
	protected String doInBackground(String... urls) {
		mActivity.runOnUiThread(new Runnable() {
			public void run() {
				try {
					myProgressDialog = ProgressDialog.show(mActivity,"",
							appContext.getString(R.string.progress_dialog_upload), true, true);
				} catch (WindowManager.BadTokenException e) {
					System.out.println( "BadTokenException" );
				}
			}
		}
		);

		ConnectivityManager connMgr = (ConnectivityManager)
				mActivity.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
		String data;
		// Without a connected network, the localized network_connect_error text is broadcast in
		// place of a reply.
		if (networkInfo != null && networkInfo.isConnected()) {
			data = DoRequest(urls[0]);
		} else {
			data = appContext.getString(R.string.network_connect_error);
		}

		return data;
	}

	/**
	 * The action is the activity's class name and the broadcast is limited to this package; result
	 * and post carry the same text.
	 */
	protected void onPostExecute(String result) {
		// Send the result to the calling activity
		String mString = mActivity.getClass().getName();
		Intent send = new Intent(mString);
		send.setPackage(mActivity.getPackageName());
		send.putExtra("result", result);
		send.putExtra("post", result);
		mActivity.sendBroadcast(send);
		if( myProgressDialog != null ) {
			myProgressDialog.dismiss();
		}
	}

	private Activity mActivity;

}
