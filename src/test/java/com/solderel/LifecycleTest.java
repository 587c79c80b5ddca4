/*
 * Tests how activity lifecycle steps reach the engine and the audio device, read from the "engine"
 * and "fmod" log tags. Each test clears the log once setup is done, so only the steps under test
 * are listed.
 */
package com.solderel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

import java.util.Arrays;
import java.util.List;

public class LifecycleTest extends GameTestBase
{
	private static List<String> audio()
	{
		return logs("fmod");
	}

	@Test
	public void pauseFlushesAndStopsFocusResumesAndDestroyShutsDown()
	{
		launch();
		surfaceReady(800, 480);
		ShadowLog.clear();

		controller.pause();
		// Pause tells the engine it is paused, flushes the GL context and stops audio, in that
		// order.
		assertEquals(Arrays.asList("EngineOnPause 1", "EngineGraphicFlushContext"), engine());
		assertEquals(Arrays.asList("FMODAudioDevice.stop"), audio());

		// Focus is lost and regained around resume as on a device: the engine is unpaused and
		// resumed, audio restarts, and pause exceptions are allowed again.
		controller.windowFocusChanged(false);
		controller.resume();
		controller.windowFocusChanged(true);
		assertEquals(Arrays.asList("EngineOnPause 1", "EngineGraphicFlushContext", "EngineOnPause 0", "EngineOnResume 1"), engine());
		assertEquals(Arrays.asList("FMODAudioDevice.stop", "FMODAudioDevice.start"), audio());
		assertTrue(IceWaveActivity.GetCanPauseExceptions());

		controller.pause().stop().destroy();
		// After destroy, EngineShutdown is the last call the engine receives.
		assertEquals("EngineShutdown", engine().get(engine().size() - 1));
	}

	@Test
	public void pauseDuringTheExitPromptKeepsTheGlContext()
	{
		launch();
		IceWaveActivity.CloseApplication();
		ShadowLog.clear();

		// While the exit prompt is open, pause only pauses the engine, with no flush and no audio
		// stop; once No is answered, the next pause flushes again.
		controller.pause();
		assertEquals(Arrays.asList("EngineOnPause 1"), engine());
		assertTrue(audio().isEmpty());

		controller.resume();
		answer(DialogInterface.BUTTON_NEGATIVE);
		controller.pause();
		assertTrue(engine().contains("EngineGraphicFlushContext"));
		assertFalse(activity.isFinishing());
	}
}
