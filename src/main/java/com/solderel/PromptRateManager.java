/*
 * Tracks whether to ask the user to rate the app, keeping all state in a private SharedPreferences
 * file that also stores arbitrary values for the rest of the app. Init must run first: it fills
 * the static context, title, package and version fields, seeds the defaults on first run and
 * clears the once-per-session prompt flag. Each launch bumps a raw counter and, while reminders
 * are allowed, a gated counter that CanRemindRate checks. The dialog built by ShowRateDialog and
 * the YesAction, LaterAction and NoAction methods write the same three outcomes: rated, remind
 * later or never remind. Each outcome resets the gated count to zero and records the current
 * version.
 */
package com.solderel;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

class PromptRateManager 
{
	// Constant symbolic values for market types
	private static final int MARKET_TYPE_ANDROID_MARKET = 0;
	/**
	 * Selects the web store link in YesAction; any value other than this or 0 falls back to the
	 * link used for 0.
	 */
	private static final int MARKET_TYPE_AMAZON_APPSTORE = 1;
	
	// Shared Preferences File Name
	private static final String PREF_FILE_NAME = "PromptRate";

	// Constant symbolic values for storing and retrieving preferences
	private static final String PREF_VAL_LAUNCH_COUNT = "LaunchCount";
	private static final String PREF_VAL_RATED = "IsRated";
	private static final String PREF_VAL_REMIND = "CanRemind";
	private static final String PREF_VAL_VERSION = "RatedVersion";
	/**
	 * Counts every launch, unlike LaunchCount, which stops growing once reminders are turned off;
	 * GetLaunchCount returns this one.
	 */
	private static final String PREF_VAL_LAUNCH_COUNT_RAW  = "LaunchCountRaw";
	/**
	 * Reset to false by each Init and set by ShowRateDialog, so the prompt appears at most once
	 * per session.
	 */
	private static final String PREF_VAL_PROMPT_IN_SESSION  = "PromptInSession";
	
	// Variables to use during parent class
	private static String mAppTitle = null;
	/**
	 * Used only for the store link; the version lookup uses the context's own package name.
	 */
	private static String mAppPackageName = null;
	/**
	 * Null when the package lookup fails, and IsVersionRated then falls back to the plain rated
	 * flag.
	 */
	private static String mCurrentVersion = null;
	/**
	 * ShowRateDialog casts this to Activity, so Init must receive an activity for the dialog to
	 * work.
	 */
	private static Context mContext = null;
	private static SharedPreferences mPreferences = null;

	public static void Init(Context aContext, String aTitle, String aPackage)
	{
		mContext = aContext;
		mAppTitle = aTitle;
		mAppPackageName = aPackage;
		
		try 
		{
		    mCurrentVersion = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0).versionName;
		} 
		catch (PackageManager.NameNotFoundException exception) 
		{
		    Log.e("tag", exception.getMessage());
		    mCurrentVersion = null;
		}
		
		// Pull out the given package's preferences file (creates a new one if one doesn't exist)
		mPreferences = mContext.getSharedPreferences(PREF_FILE_NAME, Context.MODE_PRIVATE);

		// Get an editor so we can modify and save the preferences file
		SharedPreferences.Editor editor = mPreferences.edit();
		
		// A missing launch count marks the first run, and only then are the defaults written, so
		// later Init calls keep the stored state.
		if(mPreferences.getInt(PREF_VAL_LAUNCH_COUNT, -1) == -1 )
		{
			Log.d("libjupiter-java","Init Rate Values!");
			editor.putInt(PREF_VAL_LAUNCH_COUNT_RAW, 0);
			editor.putInt(PREF_VAL_LAUNCH_COUNT, 0);
			editor.putBoolean(PREF_VAL_RATED, false);
	
			editor.putBoolean(PREF_VAL_REMIND, true);
			editor.putString(PREF_VAL_VERSION, mCurrentVersion);
		}
		
		editor.putBoolean(PREF_VAL_PROMPT_IN_SESSION, false);
		
		editor.commit();
		mPreferences.edit().commit();
	}

	public static void IncrementLaunchCount()
	{
		SharedPreferences.Editor editor = mPreferences.edit();

		// Example: with reminders on, a count of 3 becomes 4 and a raw count of 10 becomes 11;
		// with reminders off only the raw count moves to 11.
		boolean canRemind = mPreferences.getBoolean(PREF_VAL_REMIND,true);
		
		if(canRemind)
		{
			int launchCount = mPreferences.getInt(PREF_VAL_LAUNCH_COUNT,0);
			launchCount = launchCount+1;
			editor.putInt(PREF_VAL_LAUNCH_COUNT,launchCount);
		}
		
		int launchCountRaw = mPreferences.getInt(PREF_VAL_LAUNCH_COUNT_RAW, 0);
		launchCountRaw = launchCountRaw + 1;
		editor.putInt(PREF_VAL_LAUNCH_COUNT_RAW, launchCountRaw);
		
		editor.commit();
	}
	
	public static boolean CanRemindRate()
	{
		int launchCount = mPreferences.getInt(PREF_VAL_LAUNCH_COUNT, 0);
		boolean canRemind = mPreferences.getBoolean(PREF_VAL_REMIND, true);
		// Missing keys default to true here, so an unseeded file never allows a prompt.
		boolean isRated = mPreferences.getBoolean(PREF_VAL_RATED, true);
		boolean prompted = mPreferences.getBoolean(PREF_VAL_PROMPT_IN_SESSION, true);
		
		// Example: reminders on, count 4, not rated and not prompted gives true; at count 5 it
		// gives false until a choice resets the count to 0.
		return ((canRemind && launchCount < 5) && !isRated && !prompted);
	}
	
	public static int GetLaunchCount()
	{
		return mPreferences.getInt(PREF_VAL_LAUNCH_COUNT_RAW, 0);
	}
	
	public static boolean IsRated()
	{
		// Reports true when the key is missing.
		return mPreferences.getBoolean(PREF_VAL_RATED, true);
	}
	
	public static boolean IsVersionRated()
	{
		boolean isRated = mPreferences.getBoolean(PREF_VAL_RATED, true);
		if(mCurrentVersion != null)
		{
			String ratedVersion = mPreferences.getString(PREF_VAL_VERSION, null);
			
			Log.d("Tobin","isRated : "+isRated);
			Log.d("Tobin","ratedVersion : "+ratedVersion);
			
			// A rating recorded under a different version counts as not rated for this one.
			if(isRated && mCurrentVersion.equals(ratedVersion))
			{
				return true;
			}
			else
			{
				return false;
			}
		}
		else
		{
			return isRated;
		}
	}
	
	public static void ShowRateDialog(final String aTitle, final String aDescription, final String aYes, final String aNo, final String aRemind) 
	{
		// Committed before the dialog is posted, so a CanRemindRate call made right after returns
		// false even before the dialog shows.
		SharedPreferences.Editor editor = mPreferences.edit();
		editor.putBoolean(PREF_VAL_PROMPT_IN_SESSION, true);
		
		editor.commit();
		((Activity)mContext).runOnUiThread(new Runnable()
		{
			public void run() 
			{
				final Dialog dialog = new Dialog(mContext);
				dialog.setTitle(aTitle);

				LinearLayout ll = new LinearLayout(mContext);
				ll.setOrientation(LinearLayout.VERTICAL);

				TextView tv = new TextView(mContext);
				tv.setText(aDescription);
				// Fixed width in pixels, so the text column does not scale with screen density.
				tv.setWidth(240);
				tv.setPadding(4, 0, 4, 10);
				tv.setGravity(Gravity.CENTER);
				ll.addView(tv);

				Button b1 = new Button(mContext);
				b1.setText(aYes);
				b1.setOnClickListener(new View.OnClickListener() 
				{
					public void onClick(View v) 
					{
						// Same writes as YesAction, followed by the default store link.
						SharedPreferences.Editor editor = mPreferences.edit();
						if(editor != null){
							editor.putBoolean(PREF_VAL_RATED, true);
							editor.putBoolean(PREF_VAL_REMIND, false);	
							editor.putInt(PREF_VAL_LAUNCH_COUNT, 0);
							editor.putString(PREF_VAL_VERSION, mCurrentVersion);
							editor.commit();
						}
						mContext.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id="+mAppPackageName)));
						dialog.dismiss();
					}
				});
				ll.addView(b1);

				Button b2 = new Button(mContext);
				b2.setText(aRemind);
				b2.setOnClickListener(new View.OnClickListener() 
				{
					public void onClick(View v) 
					{
						// Same writes as LaterAction: reminders stay on and the count restarts.
						SharedPreferences.Editor editor = mPreferences.edit();
						if(editor != null){
							editor.putBoolean(PREF_VAL_RATED, false);
							editor.putBoolean(PREF_VAL_REMIND, true);
							editor.putInt(PREF_VAL_LAUNCH_COUNT, 0);
							editor.putString(PREF_VAL_VERSION, mCurrentVersion);
							editor.commit();
						}
						dialog.dismiss();
					}
				});
				ll.addView(b2);
				
				Button b3 = new Button(mContext);
				b3.setText(aNo);
				b3.setOnClickListener(new View.OnClickListener() 
				{
					public void onClick(View v) 
					{
						// Same writes as NoAction: with reminders off, CanRemindRate stays false
						// and LaunchCount stops growing.
						SharedPreferences.Editor editor = mPreferences.edit();
						if(editor != null){
							editor.putBoolean(PREF_VAL_RATED, false);
							editor.putBoolean(PREF_VAL_REMIND, false);
							editor.putInt(PREF_VAL_LAUNCH_COUNT, 0);
							editor.putString(PREF_VAL_VERSION, mCurrentVersion);
							editor.commit();
						}
						
						dialog.dismiss();
					}
				});
				ll.addView(b3);

				// Closing the dialog without pressing a button writes nothing beyond the session
				// flag, so the prompt can return in a later session.
				dialog.setContentView(ll);
				dialog.show();
			}
		});
	}
	
	public static void YesAction(int aMarketType)
	{		
		SharedPreferences.Editor editor = mPreferences.edit();
		
		if(editor != null){
			editor.putBoolean(PREF_VAL_RATED, true);
			editor.putBoolean(PREF_VAL_REMIND, false);	
			editor.putInt(PREF_VAL_LAUNCH_COUNT, 0);
			editor.putString(PREF_VAL_VERSION, mCurrentVersion);
			editor.commit();
		}
		
		// The preferences are committed before the store is opened, so the rating is kept whatever
		// the launch does.
		switch(aMarketType)
		{
			case MARKET_TYPE_ANDROID_MARKET:
			{
				mContext.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id="+mAppPackageName)));
			}
			break;
			
			case MARKET_TYPE_AMAZON_APPSTORE:
			{
				mContext.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.amazon.com/gp/mas/dl/android?p="+mAppPackageName)));
			} 	
			break;
			
			default:
			{
				mContext.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id="+mAppPackageName)));
			}
		}
	}
	
	public static void LaterAction()
	{
		SharedPreferences.Editor editor = mPreferences.edit();
		
		if(editor != null){
			editor.putBoolean(PREF_VAL_RATED, false);
			editor.putBoolean(PREF_VAL_REMIND, true);
			// Resetting the count to 0 lets CanRemindRate pass again in the next session, until
			// five more counted launches.
			editor.putInt(PREF_VAL_LAUNCH_COUNT, 0);
			editor.putString(PREF_VAL_VERSION, mCurrentVersion);
			editor.commit();
		}
	}
	
	public static void NoAction()
	{
		SharedPreferences.Editor editor = mPreferences.edit();
		
		if(editor != null){
			editor.putBoolean(PREF_VAL_RATED, false);
			editor.putBoolean(PREF_VAL_REMIND, false);
			editor.putInt(PREF_VAL_LAUNCH_COUNT, 0);
			editor.putString(PREF_VAL_VERSION, mCurrentVersion);
			editor.commit();
		}
	}
	
	/**
	 * These accessors use the same file as the rating keys, so passing one of those names reads or
	 * overwrites rating state; reading a key stored under another type throws ClassCastException.
	 */
	public static boolean GetSharedPrefBool(String aPrefKey, boolean aDefaultValue)
	{
		return mPreferences.getBoolean(aPrefKey, aDefaultValue);
	}
	
	public static void SetSharedPrefBool(String aPrefKey, boolean aValue)
	{
		// Each setter commits synchronously, so the value is written to disk when it returns.
		SharedPreferences.Editor editor = mPreferences.edit();
		
		editor.putBoolean(aPrefKey, aValue);
		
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
		Log.v("libicewave-java","IceWaveActivity SetSharedPrefString" + aPrefKey + " -> " + aValue);
		SharedPreferences.Editor editor = mPreferences.edit();
		
		editor.putString(aPrefKey, aValue);
		
		editor.commit();
	}
}
