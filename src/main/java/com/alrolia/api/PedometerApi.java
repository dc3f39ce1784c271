/*
 * Builds the GET URL for pedometer.do and names the keys of a pedometer record. The account is
 * encoded, and the hash data, timestamp, UUID and time range are joined into the query with the
 * start and end keys chosen below.
 */
package com.alrolia.api;

import android.net.Uri;

public class PedometerApi{
    public static final String PAGEURL = "pedometer.do";
    /**
     * The pattern puts %20, the escaped form of a space, between date and time, so a time
     * formatted with it can go into the query without further encoding.
     */
    public static final String FORMAT_TIME = "yyyy/MM/dd%20HH:mm:ss";
    /**
     * With inTestMode false the query keys are start_time and end_time; setting it true switches
     * them to start and end.
     */
    private final boolean inTestMode = false;
    private final String POST_KEY_START_TIME = inTestMode ? "start" : "start_time";
    private final String POST_KEY_END_TIME = inTestMode ? "end" : "end_time";

    public static final String KEY_ENDTIME = "end";
    public static final String KEY_STARTTIME = "start";
    public static final String KEY_STEP = "step";
    public static final String KEY_CAL = "cal";
    public static final String KEY_DIST = "dist";


    public String getUpdateUrl(String account, String encryptedData, String timeStamp, String UUID,
                               String timeStart, String timeEnd){

        StringBuffer sb = new StringBuffer();
        // Only the account passes through Uri.encode; every other argument is appended as given,
        // so callers must pass values that are already safe in a URL.
        sb.append("http://api.example:8087/")
          .append("OSGiRMS/")
          .append(PAGEURL)
          .append("?")
          .append("account")
          .append("=")
          .append(Uri.encode(account))
          .append("&")
          .append("data")
          .append("=")
          .append(encryptedData)
          .append("&")
          .append("timeStamp")
          .append("=")
          .append(timeStamp)
          .append("&")
          .append("UUID")
          .append("=")
          .append(UUID)
          .append("&")
          .append(POST_KEY_START_TIME)
          .append("=")
          .append(timeStart)
          .append("&")
          .append(POST_KEY_END_TIME)
          .append("=")
          .append(timeEnd);
        return sb.toString();
    }
}
