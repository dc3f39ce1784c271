/*
 * Embeds a whole activity as a fragment's content: a subclass names the activity class, and
 * onCreateView starts it through the local activity manager under one fixed tag and returns its
 * window's decor view. getHostedActivity looks the activity up by that same tag, so it finds one
 * only after onCreateView has run.
 */
package com.bellalix.alrolia.view;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.Window;

public abstract class ActivityHostFragment extends LocalActivityManagerFragment {
    private static final String ACTIVITY_TAG = "hosted";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Intent intent = new Intent(getActivity(), getActivityClass());
        Window window = getLocalActivityManager().startActivity(ACTIVITY_TAG, intent);
        View view = null;
        if (window != null) {
            view = window.getDecorView();
        }
        if (view != null) {
            ViewParent parent = view.getParent();
            // A view that already has a parent cannot be added to the fragment's container, so the
            // decor view is detached first.
            if (parent != null) {
                ((ViewGroup) parent).removeView(view);
            }
            view.setVisibility(View.VISIBLE);
            view.setFocusableInTouchMode(true);
            if (view instanceof ViewGroup) {
                ((ViewGroup) view).setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);
            }
        }
        return view;
    }

    public Activity getHostedActivity() {
        return getLocalActivityManager().getActivity(ACTIVITY_TAG);
    }

    protected abstract Class<? extends Activity> getActivityClass();
}
