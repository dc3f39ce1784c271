/*
 * Holds the off_type codes and the key strings of a user status record: firmware, temperature,
 * electricity, base location, and on, off and sync times.
 */
package com.alrolia.api;

public class UserStatusApi {
    /**
     * The three off_type codes, 1 to 3, separate a shutdown by the user, by low battery and by a
     * timer setting.
     */
    public static final int VALUE_OFFTYPE_USER_OPERATE = 1;
    public static final int VALUE_OFFTYPE_LOW_BATTERY = 2;
    public static final int VALUE_OFFTYPE_TIMER_SETTING = 3;

    public static final String KEY_FW ="fw";
    public static final String KEY_BODY_TEMPERATURE ="psr_temp";
    public static final String KEY_ELECTRICITY ="electricity";
    public static final String KEY_BASE_LOC ="location";
    public static final String KEY_TIME_ON ="time_on";
    public static final String KEY_TIME_OFF ="time_off";
    public static final String KEY_TIME_SYNC ="time_sync";
    public static final String KEY_OFF_TYPE ="off_type";
}
