/*
 * Tests IceWaveActivity's key handling: which keys reach the engine and in what form, how back and
 * volume keys are treated, and how the soft keyboard opens and closes for the GL view. down()
 * sends a key-down event straight to onKeyDown and returns whether the activity consumed it.
 */
package com.solderel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.view.KeyEvent;
import android.view.inputmethod.InputMethodManager;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

import java.util.Arrays;

public class KeyTest extends GameTestBase
{
	private boolean down(int aKeyCode)
	{
		return activity.onKeyDown(aKeyCode, new KeyEvent(KeyEvent.ACTION_DOWN, aKeyCode));
	}

	@Test
	public void keysReachTheEngineAsCodesOrCharacters()
	{
		launch();
		// Clearing the log drops the engine calls made during launch, so the list holds only these
		// keys.
		ShadowLog.clear();
		int[] keys = { KeyEvent.KEYCODE_DEL, KeyEvent.KEYCODE_DPAD_UP, KeyEvent.KEYCODE_DPAD_DOWN,
				KeyEvent.KEYCODE_DPAD_LEFT, KeyEvent.KEYCODE_DPAD_RIGHT, KeyEvent.KEYCODE_A };
		for (int key : keys)
		{
			assertTrue(down(key));
			assertTrue(activity.onKeyUp(key, new KeyEvent(KeyEvent.ACTION_UP, key)));
		}
		// Worked example: DEL (Android code 67) is sent as 8, the arrow keys keep their Android
		// codes 19 to 22, and A (code 29) is sent as its character 'a', 97.
		assertEquals(Arrays.asList("EngineKeyDown 8", "EngineKeyUp 8", "EngineKeyDown 19", "EngineKeyUp 19",
				"EngineKeyDown 20", "EngineKeyUp 20", "EngineKeyDown 21", "EngineKeyUp 21",
				"EngineKeyDown 22", "EngineKeyUp 22", "EngineKeyDown 97", "EngineKeyUp 97"), engine());
	}

	@Test
	public void volumeKeysStayOutOfTheEngineAndBackReachesIt()
	{
		launch();
		surfaceReady(800, 480);
		// Robolectric's AudioManager does not apply adjustVolume: the keys only stay away from the engine.
		assertFalse(down(KeyEvent.KEYCODE_VOLUME_UP));
		assertFalse(down(KeyEvent.KEYCODE_VOLUME_DOWN));
		assertTrue(engine().stream().noneMatch(c -> c.startsWith("EngineKey")));

		// Back is not consumed but is reported as EngineBackButton; a frame then opens the exit
		// prompt, and answering No closes it so the shop flag is clear again.
		assertFalse(down(KeyEvent.KEYCODE_BACK));
		assertTrue(engine().contains("EngineBackButton"));
		activity.mRenderer.onDrawFrame(null);
		answer(android.content.DialogInterface.BUTTON_NEGATIVE);
	}

	@Test
	public void keyboardOpensForTheGlViewAndEnterClosesIt()
	{
		launch();
		// Robolectric's getCurrentFocus answers only what the host stored: the GL view has focus.
		shadowOf(activity).setCurrentFocus(activity.GetGLView());
		InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);

		// OpenKeyboard shows the soft input and gives the GL view focus, and Enter, which is not
		// consumed, hides the keyboard again.
		assertTrue(ExternalInterface.OpenKeyboard());
		assertTrue(shadowOf(imm).isSoftInputVisible());
		assertTrue(activity.GetGLView().isFocused());

		assertFalse(down(KeyEvent.KEYCODE_ENTER));
		assertFalse(shadowOf(imm).isSoftInputVisible());

		// With no view holding focus, the keyboard still opens and closes.
		shadowOf(activity).setCurrentFocus(null);
		assertTrue(ExternalInterface.OpenKeyboard());
		assertTrue(shadowOf(imm).isSoftInputVisible());
		assertFalse(down(KeyEvent.KEYCODE_ENTER));
		assertFalse(shadowOf(imm).isSoftInputVisible());
	}
}
