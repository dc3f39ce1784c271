/*
 * Builds the GET URL for applocation.do from the account, hash data, timestamp and UUID, and takes
 * its location keys from LocationApi.
 */
package com.alrolia.api;

import android.net.Uri;

public class SosLocationApi extends LocationApi
{
    public static final String PAGEURL = "applocation.do";
    /**
     * Static, so it is called on the class; the query matches PedometerApi's without the time
     * range, and again only the account is encoded.
     */
    public static String getUpdateUrl(String account, String encryptedData, String timeStamp, String UUID)
    {
        StringBuffer sb = new StringBuffer();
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
          .append(UUID);

        return sb.toString();
    }
}
