/*
 * Names the devices table and its columns for name, phone, timestamp, account and data.
 */
package com.alrolia.entity;

import android.provider.BaseColumns;

public class DeviceEntity implements BaseColumns
{
        public static final String TABLE_NAME = "devices";
        public static final String USER_NAME = "name";
        /**
         * KEY_ID is the same string as BaseColumns._ID, so both name the one row id column.
         */
        public static final String KEY_ID = "_id";
        public static final String USER_PHONE = "phone";
        public static final String TIME_STAMP = "timestamp";
        public static final String ACCOUNT_NAME = "account";
        public static final String DATA_NAME = "data";

}
