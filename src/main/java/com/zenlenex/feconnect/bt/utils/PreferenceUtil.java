/*
 * Stores a user UUID, a passcode-failure timestamp and a last-device-update timestamp in one
 * private SharedPreferences file. Every getter and setter opens that same named file, so the
 * values persist between app launches and any part of the app using these methods shares them.
 */
package com.zenlenex.feconnect.bt.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;

public class PreferenceUtil
{
	private static final String PREF_NAME = "com.zenlenex.feconnect.bt.SHARE_PREFERENCES";
	private static final String PREF_USER_UUID = "user_uuid";
	private static final String PREF_PASSCODE_FAIL_TIMESTAMP = "passcode_fail_timestamp";
	private static final String PREF_LAST_DEVICE_UPDATE_TIMESTAMP = "last_device_update_timestamp";

	public static String getUuid(Context context)
	{
		// Returns null until a UUID has been stored.
		return context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE).getString(PREF_USER_UUID, null);
	}// END OF getUuid

	@SuppressLint("CommitPrefEdits")
	public static void setUuid(Context context, String uuid)
	{
		SharedPreferences.Editor editor = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE).edit();
		editor.putString(PREF_USER_UUID, uuid);
		// commit writes synchronously before returning; its boolean result is ignored.
		editor.commit();
	}// END OF setUuid

	public static long getPasscodeFailTimestamp(Context context)
	{
		// Returns -1 when no failure time has been stored.
		return context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE).getLong(PreferenceUtil.PREF_PASSCODE_FAIL_TIMESTAMP, -1);
	}// END OF getPasscodeFailTimestamp

	@SuppressLint("CommitPrefEdits")
	public static void setPasscodeFailTimestamp(Context context, long date)
	{
		SharedPreferences.Editor editor = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE).edit();
		editor.putLong(PREF_PASSCODE_FAIL_TIMESTAMP, date);
		editor.commit();
	}

	public static long getLastDeviceUpdateTimestamp(Context context)
	{
		// Returns 0 when no update time has been stored.
		return context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE).getLong(PreferenceUtil.PREF_LAST_DEVICE_UPDATE_TIMESTAMP, 0);
	}// END OF getLastDeviceUpdateTimestamp

	@SuppressLint("CommitPrefEdits")
	public static void setLastDeviceUpdateTimestampp(Context context, long timestamp)
	{
		SharedPreferences.Editor editor = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE).edit();
		editor.putLong(PREF_LAST_DEVICE_UPDATE_TIMESTAMP, timestamp);
		editor.commit();
	}// END OF setLastDeviceUpdateTimestampp

}// END OF PreferenceUtil
