/*
 * Tests values kept in the "NunAttack" SharedPreferences file, which stored() opens in private
 * mode, through SharedPreferenceBridge and through IceWaveActivity's per-profile video flags,
 * first-call flags, GOTY date and promo code list.
 */
package com.solderel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;

import org.junit.Test;

public class PreferencesTest extends GameTestBase
{
	private SharedPreferences stored()
	{
		return activity.getSharedPreferences("NunAttack", 0);
	}

	@Test
	public void bridgeValuesAreKeptInTheGamesPreferences()
	{
		launch();
		SharedPreferenceBridge.SetSharedPrefBool("music", true);
		SharedPreferenceBridge.SetSharedPrefInt("coins", 250);
		// 1L << 40 does not fit in an int, so this checks that the long path keeps the full value.
		SharedPreferenceBridge.SetSharedPrefLong("playTime", 1L << 40);
		SharedPreferenceBridge.SetSharedPrefFloat("volume", 0.5f);
		SharedPreferenceBridge.SetSharedPrefString("name", "Sister");

		assertTrue(SharedPreferenceBridge.GetSharedPrefBool("music", false));
		assertEquals(250, SharedPreferenceBridge.GetSharedPrefInt("coins", 0));
		assertEquals(1L << 40, SharedPreferenceBridge.GetSharedPrefLong("playTime", 0));
		assertEquals(0.5f, SharedPreferenceBridge.GetSharedPrefFloat("volume", 0), 0);
		assertEquals("Sister", SharedPreferenceBridge.GetSharedPrefString("name", ""));
		// Reading the file directly confirms that the bridge writes to this preferences file.
		assertEquals(250, stored().getInt("coins", 0));

		SharedPreferenceBridge.RemoveSharedPref("coins");
		// After removal, the default passed in is returned.
		assertEquals(-1, SharedPreferenceBridge.GetSharedPrefInt("coins", -1));
	}

	@Test
	public void videoFlagsArePerProfileWithTheirDefaults()
	{
		launch();
		// Profile -1 starts enabled and the others disabled. The test expects profile 7 to read
		// false even after it is set to true, and exactly two entries in the file.
		assertTrue(IceWaveActivity.isVideoEnabled(-1));
		assertFalse(IceWaveActivity.isVideoEnabled(0));

		IceWaveActivity.setVideoEnabled(-1, false);
		IceWaveActivity.setVideoEnabled(1, true);
		IceWaveActivity.setVideoEnabled(7, true);
		assertFalse(IceWaveActivity.isVideoEnabled(-1));
		assertFalse(IceWaveActivity.isVideoEnabled(0));
		assertTrue(IceWaveActivity.isVideoEnabled(1));
		assertFalse(IceWaveActivity.isVideoEnabled(2));
		assertFalse(IceWaveActivity.isVideoEnabled(7));
		assertEquals(2, stored().getAll().size());
	}

	@Test
	public void firstCallRulesAndPromoCodes()
	{
		launch();
		// The first call answers false and later calls true, so calling it records that the popup
		// was shown.
		assertFalse(IceWaveActivity.IsGOTYPopupShown());
		assertTrue(IceWaveActivity.IsGOTYPopupShown());

		// The first date given is kept: a later call with another date still returns the first.
		assertEquals("2026-12-01", IceWaveActivity.GetDefaultGotyDate("2026-12-01"));
		assertEquals("2026-12-01", IceWaveActivity.GetDefaultGotyDate("2027-01-01"));

		assertFalse(IceWaveActivity.GetFourthLevelCompleted());
		IceWaveActivity.SetFourthLevelCompleted(true);
		assertTrue(IceWaveActivity.GetFourthLevelCompleted());

		// Adding the same code twice keeps one entry, so three adds leave a set of 2 under
		// "savedCodesList".
		IceWaveActivity.addPromocodeString("NUN2026");
		IceWaveActivity.addPromocodeString("NUN2026");
		IceWaveActivity.addPromocodeString("HOLY");
		assertTrue(IceWaveActivity.IsPromocodeUsed("NUN2026"));
		assertFalse(IceWaveActivity.IsPromocodeUsed("OTHER"));
		assertEquals(2, stored().getStringSet("savedCodesList", null).size());
	}
}
