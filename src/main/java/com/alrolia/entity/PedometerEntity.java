/*
 * Names the pedometer table and its columns for device imei, start and end time, steps, calories
 * and distance.
 */
package com.alrolia.entity;

import android.provider.BaseColumns;

public class PedometerEntity implements BaseColumns
{
        public static final String TABLE_NAME = "pedometer";
        public static final String IMEI= "imei";
        public static final String TIME_START = "ts";
        public static final String TIME_END= "te";
        public static final String STEP= "step";
        public static final String CALO= "cal";
        public static final String DIST = "dist";
        /**
         * Minute precision, with a dash-separated date and a plain space, unlike the pattern in
         * PedometerApi.
         */
        public static final String FORMAT_TIME = "yyyy-MM-dd HH:mm";
}
