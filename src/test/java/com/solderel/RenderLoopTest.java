/*
 * Tests the renderer's GL callbacks, called the way the GL thread would call them: engine start-up
 * on the first surface, frame pacing at the engine's frame rate, the context reset on a later
 * surface, and the exit prompt opened from a frame.
 */
package com.solderel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.microedition.khronos.opengles.GL10;

public class RenderLoopTest extends GameTestBase
{
	@Test
	public void surfaceInitialisesResizesAndEachFrameUpdatesAtThirtyFps()
	{
		launch();
		surfaceReady(800, 480);
		// Start-up asks for the OpenGL ES version, resumes and initialises the engine, reads its
		// frame rate and resizes with 800, 480 and 160; the first frame then updates and sets a
		// delta of 1/30 s.
		activity.mRenderer.onDrawFrame(null);

		// First frame: about 16 ms elapsed, so the rest of the 1/30 s is slept.
		assertEquals(Arrays.asList("EngineGetAndroidOpenglesVer", "EngineOnResume 1", "EngineInit 0",
				"EngineGetMaxFrameRate", "EngineResizeScreen 800 480 160", "EngineUpdate true",
				"EngineSetCurrentDeltaTime 0.033333", "EngineSetSleepTime 0.016000"), engine());
	}

	@Test
	public void fastFramesAreHeldToTheEngineFrameRate()
	{
		launch();
		surfaceReady(800, 480);
		activity.mRenderer.onDrawFrame(null);

		// Three more frames at 30 fps take 100 ms, less under 1 ms of truncated sleep each.
		long start = System.nanoTime();
		for (int i = 0; i < 3; ++i)
		{
			activity.mRenderer.onDrawFrame(null);
		}
		// 95 ms rather than 100 ms leaves room for each sleep being cut short by under 1 ms.
		assertTrue(System.nanoTime() - start >= 95000000L);
	}

	@Test
	public void laterSurfaceResetsTheContextAndClearsOnceOnTheNextFrame()
	{
		launch();
		surfaceReady(800, 480);
		final List<String> glCalls = new ArrayList<String>();
		// This GL10 proxy records each call's name and first argument, returns null, and lets the
		// test check that glClear is the only GL call.
		GL10 gl = (GL10) Proxy.newProxyInstance(GL10.class.getClassLoader(), new Class<?>[] { GL10.class },
				(proxy, method, args) -> {
					glCalls.add(method.getName() + " " + args[0]);
					return null;
				});

		// A second onSurfaceCreated does not init the engine again but sends
		// EngineGraphicContextReset, and the color buffer is cleared on the first frame after it
		// only.
		activity.mRenderer.onSurfaceCreated(gl, null);
		activity.mRenderer.onDrawFrame(gl);
		activity.mRenderer.onDrawFrame(gl);

		assertEquals(Arrays.asList("glClear " + GL10.GL_COLOR_BUFFER_BIT), glCalls);
		assertEquals(1, engine().stream().filter(c -> c.startsWith("EngineInit")).count());
		assertTrue(engine().contains("EngineGraphicContextReset"));
	}

	@Test
	public void engineAskingToCloseOpensTheExitPrompt()
	{
		launch();
		surfaceReady(800, 480);
		// onBackPressed reports EngineBackButton, the next frame logs EngineUpdate false and opens
		// the exit prompt, and answering No closes it.
		activity.onBackPressed();
		activity.mRenderer.onDrawFrame(null);

		assertTrue(engine().contains("EngineBackButton"));
		assertTrue(engine().contains("EngineUpdate false"));
		assertNotNull(ShadowAlertDialog.getLatestAlertDialog());
		answer(DialogInterface.BUTTON_NEGATIVE);
	}
}
