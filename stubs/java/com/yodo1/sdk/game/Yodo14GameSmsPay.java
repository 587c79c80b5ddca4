// Stand-in for the Yodo1 game SDK's SMS billing, which cannot be had here. It charges nothing and
// answers unpaid (onFailed) on the UI thread; only a test's own call to setAnswer changes that.
package com.yodo1.sdk.game;

import android.app.Activity;
import android.util.Log;

public class Yodo14GameSmsPay
{
	public enum Answer { FAILED, SUCCESS, CANCELED }

	private static final String TAG = "yodo1";
	private static final Yodo14GameSmsPay sInstance = new Yodo14GameSmsPay();

	private Answer mAnswer = Answer.FAILED;

	public static Yodo14GameSmsPay getInstance()
	{
		return sInstance;
	}

	/** For tests only: the answer that later purchases get. */
	public void setAnswer(Answer aAnswer)
	{
		mAnswer = aAnswer;
	}

	public void startPay(Activity aActivity, final String aSku, final Yodo14GameSmsPayListener aListener)
	{
		final Answer answer = mAnswer;
		Log.i(TAG, "startPay " + aSku + " -> " + answer);
		aActivity.runOnUiThread(new Runnable()
		{
			public void run()
			{
				switch (answer)
				{
				case SUCCESS:
					aListener.onSuccess();
					break;
				case CANCELED:
					aListener.onCanceled();
					break;
				default:
					aListener.onFailed();
				}
			}
		});
	}
}
