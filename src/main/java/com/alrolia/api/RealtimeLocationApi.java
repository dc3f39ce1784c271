/*
 * Builds the realtime location URL from the SOS one by replacing every occurrence of the SOS page
 * name with apprealtime.do.
 */
package com.alrolia.api;

public class RealtimeLocationApi extends LocationApi
{
    public static final String PAGEURL = "apprealtime.do";
    public static String getUpdateUrl(String account, String encryptedData, String timeStamp, String UUID)
    {
        // the same request as the SOS location, on the realtime page
        return SosLocationApi.getUpdateUrl(account, encryptedData, timeStamp, UUID)
                .replace(SosLocationApi.PAGEURL, PAGEURL);
    }
}
