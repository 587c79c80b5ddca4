/*
 * Tests PromptRateManager's rating prompt: its three-button dialog, the flags and launch count it
 * keeps in preferences, and the store links it opens. nextStartedUrl reads the data of the next
 * activity that the prompt started.
 */
package com.solderel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.ViewGroup;
import android.widget.Button;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class PromptRateTest extends GameTestBase
{
	/**
	 * The link expected when rating through store index 0.
	 */
	private static final String MARKET = "market://details?id=com.solderel.NunAttack";

	private String nextStartedUrl()
	{
		return shadowOf(activity).getNextStartedActivity().getDataString();
	}

	/** The rate dialog's buttons: yes, later, no. */
	private Button rateButton(int aIndex)
	{
		// Each call shows a new dialog; buttons are found by index among the children of its
		// content view's first child, with 1 as yes, 2 as later and 3 as no.
		PromptRateManager.ShowRateDialog("Rate", "Like it?", "Yes", "No", "Later");
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		ViewGroup content = (ViewGroup) ((ViewGroup) dialog.findViewById(android.R.id.content)).getChildAt(0);
		return (Button) content.getChildAt(aIndex);
	}

	@Test
	public void rateDialogYesRatesThisVersionAndOpensTheMarket()
	{
		launch();
		assertTrue(PromptRateManager.CanRemindRate());

		Button yes = rateButton(1);
		assertEquals("Yes", yes.getText().toString());
		assertFalse(PromptRateManager.CanRemindRate());
		// Yes opens the market link and marks both the app and this version as rated; showing the
		// dialog has already turned off CanRemindRate.
		yes.performClick();

		assertEquals(MARKET, nextStartedUrl());
		assertTrue(PromptRateManager.IsRated());
		assertTrue(PromptRateManager.IsVersionRated());
	}

	@Test
	public void laterAndNoButtons()
	{
		launch();
		Button later = rateButton(2);
		assertEquals("Later", later.getText().toString());
		// Later keeps reminding on without rating, whereas No turns reminding off.
		later.performClick();
		assertFalse(PromptRateManager.IsRated());
		assertTrue(PromptRateManager.GetSharedPrefBool("CanRemind", false));

		Button no = rateButton(3);
		assertEquals("No", no.getText().toString());
		no.performClick();
		assertFalse(PromptRateManager.IsRated());
		assertFalse(PromptRateManager.GetSharedPrefBool("CanRemind", true));
	}

	@Test
	public void launchesCountTowardsRemindingOnlyWhileReminding()
	{
		launch();
		// Worked example: after four increments reminding is still allowed and the fifth ends it.
		// After NoAction a further increment leaves the stored LaunchCount at 0 while
		// GetLaunchCount reports 6, and LaterAction allows reminding again.
		for (int i = 0; i < 4; ++i)
		{
			PromptRateManager.IncrementLaunchCount();
		}
		assertTrue(PromptRateManager.CanRemindRate());
		PromptRateManager.IncrementLaunchCount();
		assertFalse(PromptRateManager.CanRemindRate());

		PromptRateManager.NoAction();
		PromptRateManager.IncrementLaunchCount();
		assertEquals(0, PromptRateManager.GetSharedPrefInt("LaunchCount", -1));
		assertEquals(6, PromptRateManager.GetLaunchCount());

		PromptRateManager.LaterAction();
		assertTrue(PromptRateManager.CanRemindRate());
	}

	@Test
	public void ratingCountsForItsOwnVersionAndMarketLinks()
	{
		launch();
		// YesAction(0) opens the market link, and YesAction(1) opens a web store link for the same
		// package.
		PromptRateManager.YesAction(0);
		assertEquals(MARKET, nextStartedUrl());
		assertTrue(PromptRateManager.IsVersionRated());

		// An older RatedVersion keeps IsRated true but IsVersionRated false, so a rating counts
		// only for the version that stored it.
		PromptRateManager.SetSharedPrefString("RatedVersion", "0.9");
		assertTrue(PromptRateManager.IsRated());
		assertFalse(PromptRateManager.IsVersionRated());

		PromptRateManager.YesAction(1);
		assertEquals("http://www.amazon.com/gp/mas/dl/android?p=com.solderel.NunAttack", nextStartedUrl());
	}
}
