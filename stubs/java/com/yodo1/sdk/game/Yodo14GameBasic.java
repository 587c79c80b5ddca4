// Stand-in for the Yodo1 game SDK's basic services, which cannot be had here: lifecycle hooks that
// only log, and the exit prompt as a plain AlertDialog whose answer reaches the listener.
package com.yodo1.sdk.game;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.util.Log;

public class Yodo14GameBasic
{
	private static final String TAG = "yodo1";
	private static final Yodo14GameBasic sInstance = new Yodo14GameBasic();

	public interface Yodo14GameExitListener
	{
		void onGameExit(boolean isExit);
	}

	public static Yodo14GameBasic getInstance()
	{
		return sInstance;
	}

	public void onPause(Activity aActivity)
	{
		Log.i(TAG, "onPause");
	}

	public void onResume(Activity aActivity)
	{
		Log.i(TAG, "onResume");
	}

	public void destroy()
	{
		Log.i(TAG, "destroy");
	}

	public boolean isMusicAvailable()
	{
		return true;
	}

	public void exitGame(final Activity aActivity, final Yodo14GameExitListener aListener)
	{
		aActivity.runOnUiThread(new Runnable()
		{
			public void run()
			{
				new AlertDialog.Builder(aActivity)
					.setMessage("Exit the game?")
					.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) { aListener.onGameExit(true); }
					})
					.setNegativeButton("No", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) { aListener.onGameExit(false); }
					})
					.show();
			}
		});
	}
}
