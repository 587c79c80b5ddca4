/*
 * Static bridge to one private SharedPreferences file, giving typed get, set and remove calls by
 * key. Init must run first: it opens the file and every other method uses the stored mPreferences,
 * so calling one before Init throws NullPointerException. Getters return the given default when
 * the key is absent; each write opens an editor, applies one change and commits it synchronously.
 */
package com.solderel;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

class SharedPreferenceBridge
{
	private static String mPrefName = null;
	private static Context mContext = null;
	private static SharedPreferences mPreferences = null;

	/**
	 * Calling Init again switches every later call to the newly named file.
	 */
	public static void Init(Context aContext, String aPrefName)
	{
		mContext = aContext;
		mPrefName = aPrefName;
		mPreferences = mContext.getSharedPreferences(mPrefName, Context.MODE_PRIVATE);
	}

	public static boolean GetSharedPrefBool(String aPrefKey, boolean aDefaultValue)
	{
		return mPreferences.getBoolean(aPrefKey, aDefaultValue);
	}

	public static void SetSharedPrefBool(String aPrefKey, boolean aValue)
	{
		SharedPreferences.Editor editor = mPreferences.edit();
		editor.putBoolean(aPrefKey, aValue);
		// commit writes to disk on the calling thread and returns a success flag, which is ignored
		// here.
		editor.commit();
	}

	public static int GetSharedPrefInt(String aPrefKey, int aDefaultValue)
	{
		return mPreferences.getInt(aPrefKey, aDefaultValue);
	}

	public static void SetSharedPrefInt(String aPrefKey, int aValue)
	{
		SharedPreferences.Editor editor = mPreferences.edit();
		editor.putInt(aPrefKey, aValue);
		editor.commit();
	}

	public static long GetSharedPrefLong(String aPrefKey, long aDefaultValue)
	{
		return mPreferences.getLong(aPrefKey, aDefaultValue);
	}

	public static void SetSharedPrefLong(String aPrefKey, long aValue)
	{
		SharedPreferences.Editor editor = mPreferences.edit();
		editor.putLong(aPrefKey, aValue);
		editor.commit();
	}

	public static float GetSharedPrefFloat(String aPrefKey, float aDefaultValue)
	{
		return mPreferences.getFloat(aPrefKey, aDefaultValue);
	}

	public static void SetSharedPrefFloat(String aPrefKey, float aValue)
	{
		SharedPreferences.Editor editor = mPreferences.edit();
		editor.putFloat(aPrefKey, aValue);
		editor.commit();
	}

	public static String GetSharedPrefString(String aPrefKey, String aDefaultValue)
	{
		return mPreferences.getString(aPrefKey, aDefaultValue);
	}

	public static void SetSharedPrefString(String aPrefKey, String aValue)
	{
		// Logs both key and value at verbose level before writing.
		Log.v("libicewave-java", "IceWaveActivity SetSharedPrefString" + aPrefKey + " -> " + aValue);
		SharedPreferences.Editor editor = mPreferences.edit();
		editor.putString(aPrefKey, aValue);
		editor.commit();
	}

	public static void RemoveSharedPref(String aPrefKey)
	{
		SharedPreferences.Editor editor = mPreferences.edit();
		editor.remove(aPrefKey);
		editor.commit();
	}
}
