/*
 * Defines the key strings for an activity-area record: a count, times, locations with latitude,
 * longitude and radius, and the KEY_ELEC value.
 */
package com.alrolia.api;

public class ActivityAreaApi {
    public static final String KEY_COUNT = "count";
    public static final String KEY_TIME = "time";
    public static final String KEY_LOCATION = "location";
    public static final String KEY_LATITUDE = "latitude";
    public static final String KEY_LONGITUDE = "longitude";
    public static final String KEY_RADIUS = "radius";
    public static final String KEY_ELEC = "electiicity";
}
