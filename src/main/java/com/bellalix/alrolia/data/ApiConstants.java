/*
 * Holds the string names and values of fields in the server's JSON requests and replies, grouped
 * by API: user info, status, and medicine and appointment reminders. It also holds the on, off and
 * no-data strings that switch and empty fields carry.
 */
package com.bellalix.alrolia.data;

public class ApiConstants {

	/* parameter name */
	public static final String KEY_DATA = "Data";
	
	/* user info api */
	public static final String KEY_USERINFO_IMEI = "imei";
	public static final String KEY_USERINFO_SEX = "sex";
	public static final String KEY_USERINFO_NAME = "name";
	public static final String KEY_USERINFO_PHONE = "phone";
	public static final String KEY_USERINFO_ADDRESS = "address";
	public static final String KEY_USERINFO_SERVICE = "service";
	public static final String KEY_USERINFO_ICON = "img_url";
	
	/* status api */
	public static final String KEY_STATUS = "status";
	/**
	 * A status of "0" marks success and "1" an error, and both are kept as strings rather than
	 * numbers.
	 */
	public static final String VALUE_STATUS_OK = "0";
	public static final String VALUE_STATUS_ERROR = "1";
	public static final String KEY_ERROR_CODE = "msg";
	
	/* reminder > medicine */
	public static final String KEY_RM_MED_NUM_1 = "num1";
	public static final String KEY_RM_MED_SWITCH_1 = "switch1";
	public static final String KEY_RM_MED_NUM_2 = "num2";
	public static final String KEY_RM_MED_SWITCH_2 = "switch2";
	public static final String KEY_RM_MED_NUM_3 = "num3";
	public static final String KEY_RM_MED_SWITCH_3 = "switch3";
	public static final String KEY_RM_MED_NUM_4 = "num4";
	public static final String KEY_RM_MED_SWITCH_4 = "switch4";
	public static final String KEY_RM_MED_NUM_5 = "num5";
	public static final String KEY_RM_MED_SWITCH_5 = "switch5";
	
	/* reminder > appointment */
	public static final String KEY_RM_HOS_NUM_1 = "num1";
	public static final String KEY_RM_HOS_SWITCH_1 = "switch1";
	public static final String KEY_RM_HOS_NUM_2 = "num2";
	public static final String KEY_RM_HOS_SWITCH_2 = "switch2";
	
	// string constants - switch
	public static final String STRING_SWITCH_ON = "on";
	public static final String STRING_SWITCH_OFF = "off";
	public static final String STRING_NODATA = "none";


	/* process date time string */
	private String getDateTimeFormatString(String orginal) {
		String result = orginal;

		result = result.replace("%20", " ");
		result = result.replaceAll("/", "-");
		return result;
	}
	
}
