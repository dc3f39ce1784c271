/*
 * Drives each account through remote token requests by polling on a private HandlerThread while
 * the AsyncTask's background thread waits. doInBackground puts every account's entry in the static
 * processFlag list at 0 and posts timerRunnable. Each pass sends a remove request for each index
 * at 0 and an add request for each index at 1. It reschedules itself every 3 s until no index is
 * pending. States change only through setProcessFlag; once all are done, doInBackground stops the
 * timer and the thread.
 */
package com.bellalix.alrolia.data;

import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.HandlerThread;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;

public class UpdateTokenTask extends AsyncTask<String, Void, String> {
	private static final String TAG = "UpdateTokenTask";
	private ArrayList<String> userAccount;
	private ArrayList<String> userHashData;
	private String regId;
	private String UUID;
	private HandlerThread mThread;
	private Handler handler;
	/**
	 * volatile so the loop in doInBackground sees the write made on the handler thread.
	 */
	private volatile boolean isAllDone = false;
	// Per-user state: 0 = account removal pending, 1 = account add pending, other = done
	private static ArrayList<Integer> processFlag = new ArrayList<Integer>();
	/**
	 * Runs on mThread's looper. An index whose state has not changed since the last pass gets its
	 * request sent again.
	 */
	private Runnable timerRunnable = new Runnable() {
		@Override
		public void run() {
			Log.e(TAG, "timer called!");
			Log.e(TAG, "processFlag: " + String.valueOf(processFlag));
			boolean checkAllDone = true;
			for (int i = 0; i < processFlag.size(); i++) {
				int flag = processFlag.get(i);
				switch (flag) {
				case 0:
					checkAllDone = false;
					doRemoveAccount(i);
					break;
				case 1:
					checkAllDone = false;
					doAddAccount(i);
					break;
				default:
					break;
				}
			}
			if (checkAllDone) {
				isAllDone = true;
				Log.e(TAG, "All users' token update done!");
			} else {
				handler.postDelayed(timerRunnable, 3000);
			}
		}
	};
	
	/**
	 * The thread is started here, so the handler exists before doInBackground posts to it. The
	 * account and hashData lists pair up by index.
	 */
	public UpdateTokenTask(ArrayList<String> account, 
			ArrayList<String> hashData, String regId, String UUID) {
		userAccount = account;
		userHashData = hashData;
		this.regId = regId;
		this.UUID = UUID;
		
		mThread = new HandlerThread("update");
		mThread.start();
		handler = new Handler(mThread.getLooper());
	}
	
	
	@Override
	protected String doInBackground(String... params) {
		String result="";
		// The shorter list sets the count. For example, 3 accounts and 2 hashes means only indices
		// 0 and 1 are handled.
		int count = Math.min(userAccount.size(),	userHashData.size());
		Log.e(TAG, "count: " + count);
		Log.e(TAG, "userAccount: " + userAccount);
		Log.e(TAG, "regId: " + regId + ", UUID: " + UUID);
		// The list is static, so it is cleared and refilled on every run, with every index
		// starting in the removal state.
		processFlag.clear();
		for (int i = 0; i < count; i++) {
			processFlag.add(0);
		}
		// With no accounts, nothing is posted and the wait below ends at once.
		if (count == 0) {
			isAllDone = true;
		} else {
			handler.postDelayed(timerRunnable, 1000);
		}
		// Blocks this background thread until a timer pass finds no index at 0 or 1.
		while (!isAllDone) {
		}
		// Removes any queued pass before the looper quits; the result is always empty.
		if (handler != null) {
			handler.removeCallbacks(timerRunnable);
		}
		if (mThread != null) {
			mThread.quit();
		}
		return result;
	}
	
	private void doRemoveAccount(int index) {
		String account = userAccount.get(index);
		// Only the account is URL-encoded; regId and UUID are appended as given.
		String urlStr = "http://service.example:8087/OSGiRMS/delaccount.do?account="
				+ Uri.encode(account) + "&token="
				+ regId + "&device=Android"
				+ "&UUID=" + UUID;
		new HttpRequestBackground(index, 0)
			.execute(urlStr);
	}
	
	private void doAddAccount(int index) {
		String account = userAccount.get(index);
		String passwd = userHashData.get(index);
		// Only the "hash" and "timestamp" entries of the returned map are used, and both are sent
		// with the add request.
		HashMap<String, String> result = HttpRequest
				.hashCodeForUrl(account, passwd);
		String hashdata = result.get("hash");
		String timeStampString = result.get("timestamp");
		String urlStr = "http://service.example:8087/OSGiRMS/addaccount.do?account="
				+ Uri.encode(account)
				+ "&data=" + hashdata 
				+ "&timeStamp="+ timeStampString
				+ "&token=" + regId
				+ "&device=Android"
				+ "&UUID=" + UUID;
		Log.d(TAG, "in doAddAccount("+index+")");
		// Passes the index and the add state 1, just as doRemoveAccount passes 0.
		new HttpRequestBackground(index, 1)
			.execute(urlStr);
	}
	
	
	/**
	 * Static so code that holds no instance can move an index out of its pending state. The index
	 * must be below the current list size, or set throws IndexOutOfBoundsException.
	 */
	public static void setProcessFlag(int index, int flag) {
		processFlag.set(index, flag);
	}

	
	@Override
	protected void onPostExecute(String result) {
		// Only logs the result, which doInBackground always returns as an empty string.
		Log.e(TAG, "[result] " + result);
	}

}
