package com.solderel;

import android.content.SharedPreferences;

import java.util.HashSet;
import java.util.Set;

/**
 * String sets kept in SharedPreferences. getStringSet hands back a copy that its caller may
 * change, since the set SharedPreferences returns must not be modified.
 */
class SharedPreferencesHandler
{
	static Set<String> getStringSet(SharedPreferences aPrefs, String aKey, Set<String> aDefaultValue)
	{
		Set<String> tStored = aPrefs.getStringSet(aKey, null);
		return tStored == null ? aDefaultValue : new HashSet<String>(tStored);
	}

	static void putStringSet(SharedPreferences.Editor aEditor, String aKey, Set<String> aValues)
	{
		aEditor.putStringSet(aKey, aValues);
	}
}
