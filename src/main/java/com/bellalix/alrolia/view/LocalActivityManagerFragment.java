/*
 * Keeps embedded activities in step with a support Fragment. onCreate builds the manager and
 * restores its saved state, and each later lifecycle callback forwards the matching dispatch call.
 * getLocalActivityManager returns null before onCreate.
 */
package com.bellalix.alrolia.view;

import android.app.LocalActivityManager;
import android.os.Bundle;
import android.support.v4.app.Fragment;

/**
 * A support Fragment that owns a LocalActivityManager and hands the fragment's lifecycle on to
 * the activities it hosts.
 */
public class LocalActivityManagerFragment extends Fragment {
	/**
	 * Key under which the manager's own state bundle nests inside the fragment's saved state.
	 */
	private static final String KEY_STATE_BUNDLE = "localActivityManagerState";

	private LocalActivityManager mLocalActivityManager;

	protected LocalActivityManager getLocalActivityManager() {
		return mLocalActivityManager;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle state = null;
		if (savedInstanceState != null) {
			state = savedInstanceState.getBundle(KEY_STATE_BUNDLE);
		}
		// The true argument selects single mode, in which only one hosted activity is resumed at a
		// time.
		mLocalActivityManager = new LocalActivityManager(getActivity(), true);
		mLocalActivityManager.dispatchCreate(state);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putBundle(KEY_STATE_BUNDLE, mLocalActivityManager.saveInstanceState());
	}

	@Override
	public void onResume() {
		super.onResume();
		mLocalActivityManager.dispatchResume();
	}

	@Override
	public void onPause() {
		super.onPause();
		// Passing isFinishing tells the hosted activities whether the host is going away for good
		// or only pausing.
		mLocalActivityManager.dispatchPause(getActivity().isFinishing());
	}

	@Override
	public void onStop() {
		super.onStop();
		mLocalActivityManager.dispatchStop();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		mLocalActivityManager.dispatchDestroy(getActivity().isFinishing());
	}
}
