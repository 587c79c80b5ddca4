package com.solderel;

import com.solderel.NunAttack.NunAttack;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

/** Plays Android's part: launches the game's activity as the launcher would. */
@RunWith(RobolectricTestRunner.class)
public abstract class GameTestBase
{
	ActivityController<NunAttack> controller;
	IceWaveActivity activity;

	void launch()
	{
		controller = Robolectric.buildActivity(NunAttack.class).setup();
		controller.windowFocusChanged(true);
		activity = controller.get();
	}

	/** The GL thread's part, up to a running engine. */
	void surfaceReady(int aWidth, int aHeight)
	{
		activity.mRenderer.onSurfaceCreated(null, null);
		activity.mRenderer.onSurfaceChanged(null, aWidth, aHeight);
	}

	/** The user's answer to the latest dialog, by its button. */
	static void answer(int aWhichButton)
	{
		ShadowAlertDialog.getLatestAlertDialog().getButton(aWhichButton).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** What the stand-in engine was told, in order. */
	static List<String> engine()
	{
		return logs("engine");
	}

	/** The messages logged under aTag, in order. */
	static List<String> logs(String aTag)
	{
		List<String> messages = new ArrayList<String>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(aTag))
		{
			messages.add(item.msg);
		}
		return messages;
	}
}
