/*
 * Shows one activity-area screen that swaps between a map fragment and a list fragment in the same
 * container. At creation it registers a receiver for broadcasts whose action is this class's name,
 * then initData sends the apptrace.do request through HttpRequest. The reply comes back as a
 * broadcast, is parsed into myData, and is pushed to the map object and any list fragment. Buttons
 * and list clicks flip currentPage, and the enabled state of the two buttons always marks the page
 * that is not showing.
 */
package com.bellalix.alrolia;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.View;

import com.bellalix.alrolia.data.Gooson;
import com.bellalix.alrolia.data.HttpRequest;
import com.bellalix.alrolia.data.TextSizeDefinition;
import com.bellalix.alrolia.view.ActiveMapFragment;

import java.util.HashMap;

public class ActiveArea extends BaseActivity
{

    /**
     * Taken from the map fragment's getHostedActivity in onCreate; it draws markers, overlays and
     * the circle animation.
     */
    private IActiveMapActivity mapActivity;
    private ActiveListActivity listActivity;
    /**
     * Replaced as a whole on each successful reply, so a list fragment keeps the map it was given
     * until updateList hands it the new one.
     */
    private HashMap<String, Object> myData = new HashMap<String, Object>();
    private static final String TAG = "ActiveArea";
    private int  currentPage = PAGE_MAP;
    private RequestReceiver receiver = new RequestReceiver();

    private static final int PAGE_MAP = 0;
    private static final int PAGE_LIST = 1;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // the screen comes back on its map page, so a list page kept over a recreation goes
        Fragment restored = getSupportFragmentManager().findFragmentById(R.id.my_map_fragment1);
        if (restored instanceof ActiveListActivity) {
            getSupportFragmentManager().beginTransaction().remove(restored).commit();
            // Runs the removal now, so setContentView and the lookup below see the map fragment
            // and not a leftover list fragment.
            getSupportFragmentManager().executePendingTransactions();
        }
        setContentView(R.layout.active_area);

        super.setHeaderTitle(getString(R.string.home_btnshow_gps_tracker));

        // The cast assumes the fragment with this id is an ActiveMapFragment; anything else throws
        // ClassCastException.
        ActiveMapFragment mapFragment = (ActiveMapFragment) getSupportFragmentManager().findFragmentById(R.id.my_map_fragment1);
        mapActivity = (IActiveMapActivity) mapFragment.getHostedActivity();

        // The fully qualified class name serves as the action, so only intents sent with that
        // action reach this receiver.
        String action = getClass().getName();
        IntentFilter filter = new IntentFilter(action);

        receiver = new RequestReceiver();
        MyApplication.registerAppReceiver(this, receiver, filter);

        initData();
    }


    @Override
    public void onStart()
    {
        super.onStart();
        MyApplication.setTextSize(findViewById(R.id.button_active_map), TextSizeDefinition.ActivityAreaButton);
        MyApplication.setTextSize(findViewById(R.id.button_active_list), TextSizeDefinition.ActivityAreaButton);
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        if(receiver != null)
            unregisterReceiver(receiver);
    }

    /**
     * Called to refresh; it sends the same request again.
     */
    @Override
    public void updateFromApi()
    {
        initData();
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        super.setCurrentUser();
    }

    private void initData()
    {
        HashMap<String, String> result;
        String account = Gooson.getCurrentUserAccount();
        String passwd = Gooson.getCurrentUserHashData();
        // The returned map supplies the hash and timestamp that go into the data and timeStamp
        // parameters.
        result = HttpRequest.hashCodeForUrl(account, passwd);
        String hashdata = result.get("hash");
        String timeString = result.get("timestamp");
        String UUID = Gooson.getDeviceIMEI();
        // Only the account is encoded, as in SosLocationApi, but the page is apptrace.do.
        final String urlStr = "http://api.example:8087/OSGiRMS/apptrace.do"
                + "?account=" + Uri.encode(account)
                + "&data=" + hashdata
                + "&timeStamp=" + timeString
                + "&UUID=" + UUID;

        // Does not wait for the reply, which arrives later through RequestReceiver with index 0.
        new HttpRequest(ActiveArea.this).execute(urlStr);
    }

    public void ButtonOnClick(View v) {
        switch (v.getId()) {
            case R.id.button_active_map:
                // Acts only from the list page; the pressed button is disabled so a second tap
                // does nothing.
                if(currentPage == PAGE_LIST)
                {
                    currentPage = PAGE_MAP;
                    findViewById(R.id.button_active_map).setEnabled(false);
                    findViewById(R.id.button_active_list).setEnabled(true);
                    FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
                    ft.setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_left);
                    // Removes the list fragment that the list branch put in the container.
                    ft.remove(listActivity);
                    ft.commit();
                }
                break;
            case R.id.button_active_list:
                Log.e("ActiveArea", "click list");
                if(currentPage == PAGE_MAP)
                {
                    currentPage = PAGE_LIST;
                    findViewById(R.id.button_active_map).setEnabled(true);
                    findViewById(R.id.button_active_list).setEnabled(false);
                    FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
                    ft.setCustomAnimations(R.anim.slide_in_left, R.anim.slide_out_right);
                    // Overlays are added before the list is shown, and the receiver does the same
                    // when a reply lands while on the list page.
                    mapActivity.addAllOverlayItem();
                    // A new fragment is made on each switch, holding the current myData reference.
                    listActivity = new ActiveListActivity(this, myData);
                    ft.replace(R.id.my_map_fragment1, listActivity);
                    ft.commit();
                }

                break;

        }
    }

    /**
     * Takes a list row index, returns to the map and animates the circle for that record.
     */
    public void onListItemClick(int position )
    {
        Log.e("ActiveArea", "click item: "+position);
        // Reading count through string concatenation accepts it whether it is stored as a String
        // or a number; for example, with count 3, position 2 passes and position 3 is ignored. A
        // count that is not numeric throws NumberFormatException.
        if(myData.containsKey("count")
        && Integer.parseInt("" + myData.get("count")) > position)
        {
            currentPage = PAGE_MAP;
            findViewById(R.id.button_active_map).setEnabled(false);
            findViewById(R.id.button_active_list).setEnabled(true);
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            ft.setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_left);
            ft.remove(listActivity);
            ft.commit();

            mapActivity.startCircleAnimate(position);
        }
    }

    private class RequestReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.e(TAG, "onReceive: " + intent.toString());
            // Expects a result extra; a broadcast without one throws here.
            String result = intent.getExtras().getString("result");
            // The reply is treated as a network failure only when it equals one of these localized
            // strings exactly; this dialog only closes and leaves the screen open.
            if (result.equals(getString(R.string.network_connect_error)) ||
                    result.equals(getString(R.string.io_exception))) {

                AlertDialog.Builder dialog = new AlertDialog.Builder(ActiveArea.this);
                dialog.setTitle(getString(R.string.alert));
                dialog.setMessage(result);
                dialog.setNegativeButton(getString(R.string.yes),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int whichButton) {
                                dialog.cancel();
                            }
                        });
                dialog.show();
            } else {
                // A missing type or index defaults to -1, which matches no case, so the broadcast
                // is ignored.
                switch (intent.getIntExtra("type", -1)) {
                    case HttpRequest.TYPE_NORMAL:
                        Log.d(TAG, "TYPE_NORMAL");
                        switch (intent.getIntExtra("index", -1)) {
                            case 0:
                                myData = HttpRequest.ProcessResponseForActive(result);
                                Log.e(TAG, "" + String.valueOf(myData));
                                // Status "0" marks success, and it is compared as a String; a
                                // reply with no status throws a NullPointerException here.
                                if (myData.get("status").equals("0")) {
                                    //initial map
                                    mapActivity.updateMapMarkers(myData);
                                    // The list exists only after the list page has been opened
                                    // once.
                                    if(listActivity != null)
                                        listActivity.updateList(myData);
                                    if(currentPage == PAGE_LIST)
                                        mapActivity.addAllOverlayItem();
                                } else {

                                    Log.e(TAG, "error: " + myData.get("msg"));
                                    AlertDialog.Builder dialog = new AlertDialog.Builder(ActiveArea.this);
                                    dialog.setTitle(getString(R.string.alert));
                                    dialog.setMessage((String) myData.get("msg"));
                                    dialog.setNegativeButton(getString(R.string.yes),
                                            new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int whichButton) {
                                                    dialog.cancel();
                                                    // On a server error, dismissing the dialog also
                                                    // closes the screen.
                                                    finish();
                                                }
                                            });
                                    dialog.show();
                                }
                                break;
                        }
                        break;

                }
            }

        }
    }
}
