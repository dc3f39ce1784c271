/*
 * Defines the key strings for a location report, grouped as data fields (server and watch time,
 * event, location, name), a station with latitude, longitude and radius, and a mark with latitude
 * and longitude.
 */
package com.alrolia.api;

public class LocationApi extends GlobalApi {
    public static final String KEY_DATA = "data";
    public static final String KEY_DATA_SERVERTIME = "server_time";
    public static final String KEY_DATA_WATCHTIME = "watch_time";
    public static final String KEY_DATA_EVENT = "event";
    public static final String KEY_DATA_LOCATION = "location";
    public static final String KEY_DATA_NAME = "name";

    /**
     * The station and mark coordinate keys hold the same strings as each other, so a key alone
     * cannot tell a station coordinate from a mark coordinate.
     */
    public static final String KEY_STATION = "station";
    public static final String KEY_STATION_LATI = "latitude";
    public static final String KEY_STATION_LONG = "longitude";
    public static final String KEY_STATION_RADIUS = "radius";

    public static final String KEY_MARK = "mark";
    public static final String KEY_MARK_LATI = "latitude";
    public static final String KEY_MARK_LONG = "longitude";
}
