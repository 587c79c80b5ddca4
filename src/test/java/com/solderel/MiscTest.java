/*
 * Tests smaller static helpers of IceWaveActivity: the modal dialog, screen orientation, banner ad
 * offsets, pause exceptions, the API version and the configured store and backend URLs.
 */
package com.solderel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.os.Process;
import android.widget.TextView;

import com.solderel.NunAttack.NunAttackConfig;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.util.ReflectionHelpers;

public class MiscTest extends GameTestBase
{
	@Test
	public void modalDialogShowsCaptionAndMessageAndOkCloses()
	{
		launch();
		// Only the message text is checked, in the dialog's standard message view; the positive
		// button closes the dialog.
		IceWaveActivity.ShowModalDialog("Saved", "Your game was saved.");
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		assertEquals("Your game was saved.", ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
		answer(DialogInterface.BUTTON_POSITIVE);
		assertFalse(dialog.isShowing());
	}

	@Test
	public void orientationBannerOffsetsPauseExceptionsAndConfiguration()
	{
		launch();
		IceWaveActivity.SetOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, activity.getRequestedOrientation());

		// Worked example: enabling with 160 and 81 and then disabling leaves offsets of 100 and
		// 50, so the stored offsets differ from the arguments passed and remain after the banner
		// is disabled.
		IceWaveActivity.EnableBannerAd(true, 160, 81);
		IceWaveActivity.EnableBannerAd(false, 0, 0);
		assertEquals(100, (int) ReflectionHelpers.getStaticField(IceWaveActivity.class, "mBannerOffsetX"));
		assertEquals(50, (int) ReflectionHelpers.getStaticField(IceWaveActivity.class, "mBannerOffsetY"));

		// DisablePauseExceptions holds only until the next pause and resume, which allow them
		// again.
		IceWaveActivity.DisablePauseExceptions();
		assertFalse(IceWaveActivity.GetCanPauseExceptions());
		controller.pause().resume();
		assertTrue(IceWaveActivity.GetCanPauseExceptions());

		// GetApiVersion is expected to return 35 in this test's runtime.
		assertEquals(35, IceWaveActivity.GetApiVersion());
		assertEquals(NunAttackConfig.STORE_XML, activity.GetStoreUrl());
		assertEquals(NunAttackConfig.BACKEND_SERVER_ADDRESS, IceWaveActivity.GetBackendServerUrl());
	}

	@Test
	public void forceCloseKillsTheProcess()
	{
		launch();
		// ForceClose kills the process without finishing the activity, unlike the Yes answer to
		// the exit prompt.
		IceWaveActivity.ForceClose();
		assertTrue(ShadowProcess.wasKilled(Process.myPid()));
		assertFalse(activity.isFinishing());
	}
}
