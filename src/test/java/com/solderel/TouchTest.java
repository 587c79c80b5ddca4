/*
 * Sends hand-built MotionEvents to the activity's onTouchEvent and compares the engine calls that
 * engine() lists afterwards. In the game activity, touches reach the engine with each pointer id
 * raised by one and with y flipped against the GL view's height. The base IceWaveActivity passes
 * ids through unchanged. Touches made before surfaceReady are refused.
 */
package com.solderel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.MotionEvent;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLog;

import java.util.Arrays;

public class TouchTest extends GameTestBase
{
	/** A touch event with pointers given as id, x, y. */
	private boolean touch(int aAction, int... aIdXY)
	{
		// Each pointer takes three ints, so a trailing partial group is dropped by the integer
		// division; for example, 6 values give 2 pointers and 7 values still give 2.
		int count = aIdXY.length / 3;
		MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[count];
		MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[count];
		for (int i = 0; i < count; ++i)
		{
			properties[i] = new MotionEvent.PointerProperties();
			properties[i].id = aIdXY[3 * i];
			coords[i] = new MotionEvent.PointerCoords();
			coords[i].x = aIdXY[3 * i + 1];
			coords[i].y = aIdXY[3 * i + 2];
		}
		// Both times are 0, meta and button state are 0, both precisions are 1, and device, edge
		// flags, source and flags are all 0; the activity's own return value is passed back.
		return activity.onTouchEvent(MotionEvent.obtain(0, 0, aAction, count, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0));
	}

	private static int pointerAction(int aAction, int aIndex)
	{
		// Puts the pointer index into the action's index bits; for example, ACTION_POINTER_DOWN
		// (5) with index 1 gives 5 | (1 << 8) = 261.
		return aAction | (aIndex << MotionEvent.ACTION_POINTER_INDEX_SHIFT);
	}

	@Test
	public void touchesReachTheEngineWithIdsFromOneAndYFromTheBottom()
	{
		launch();
		surfaceReady(800, 480);
		// Clears the log so that engine() holds only the calls made by this test's touches.
		ShadowLog.clear();
		// Each expected y is this height minus the touch's y.
		int h = activity.GetGLView().getHeight();

		assertTrue(touch(MotionEvent.ACTION_DOWN, 0, 10, 100));
		touch(MotionEvent.ACTION_MOVE, 0, 20, 100);
		touch(MotionEvent.ACTION_UP, 0, 20, 100);

		// Pointer id 0 reaches the engine as 1, and y 100 as h - 100; if h were 480, the first
		// call would read "EngineTouchDown 1 10 380".
		assertEquals(Arrays.asList("EngineTouchDown 1 10 " + (h - 100), "EngineTouchMove 1 20 " + (h - 100),
				"EngineTouchUp 1 20 " + (h - 100)), engine());
	}

	@Test
	public void secondPointerLiftedAndCancelledPointersGetTheirTouchUp()
	{
		launch();
		surfaceReady(800, 480);
		ShadowLog.clear();
		int h = activity.GetGLView().getHeight();

		touch(MotionEvent.ACTION_DOWN, 0, 10, 100);
		touch(pointerAction(MotionEvent.ACTION_POINTER_DOWN, 1), 0, 10, 100, 1, 50, 60);
		touch(pointerAction(MotionEvent.ACTION_POINTER_UP, 1), 0, 10, 100, 1, 50, 60);
		touch(pointerAction(MotionEvent.ACTION_POINTER_DOWN, 1), 0, 10, 100, 1, 70, 60);
		// Pointer 2's up was lost: the next move no longer holds it.
		touch(MotionEvent.ACTION_MOVE, 0, 30, 100);
		// Cancel closes pointer 1, which is still down, with a touch up.
		touch(MotionEvent.ACTION_CANCEL, 0, 30, 100);

		// Pointer 1 becomes id 2; its second down at x 70 gets a touch up once the following move
		// arrives without it, and that up comes before the move of id 1.
		assertEquals(Arrays.asList("EngineTouchDown 1 10 " + (h - 100), "EngineTouchDown 2 50 " + (h - 60),
				"EngineTouchUp 2 50 " + (h - 60), "EngineTouchDown 2 70 " + (h - 60), "EngineTouchUp 2 70 " + (h - 60),
				"EngineTouchMove 1 30 " + (h - 100), "EngineTouchUp 1 30 " + (h - 100)), engine());
	}

	@Test
	public void baseActivitySendsASecondPointersDownAndUpForItAlone()
	{
		launch();
		// The base activity's own handling, with the engine library loaded by the game's.
		activity = Robolectric.buildActivity(IceWaveActivity.class).setup().get();
		ShadowLog.clear();
		int h = activity.GetGLView().getHeight();

		touch(MotionEvent.ACTION_DOWN, 0, 10, 100);
		touch(pointerAction(MotionEvent.ACTION_POINTER_DOWN, 1), 0, 10, 100, 1, 50, 60);
		touch(pointerAction(MotionEvent.ACTION_POINTER_UP, 1), 0, 10, 100, 1, 50, 60);
		touch(MotionEvent.ACTION_UP, 0, 10, 100);

		// Here the ids stay 0 and 1 while y is still flipped; on POINTER_DOWN and POINTER_UP, only
		// the pointer that changed gets a call.
		assertEquals(Arrays.asList("EngineTouchDown 0 10 " + (h - 100), "EngineTouchDown 1 50 " + (h - 60),
				"EngineTouchUp 1 50 " + (h - 60), "EngineTouchUp 0 10 " + (h - 100)), engine());
	}

	@Test
	public void touchesAreIgnoredUntilTheEngineIsInitialised()
	{
		launch();
		// With the surface not yet ready, the activity returns false and sends nothing to the
		// engine.
		assertFalse(touch(MotionEvent.ACTION_DOWN, 0, 10, 100));
		assertTrue(engine().stream().noneMatch(c -> c.startsWith("EngineTouch")));
	}
}
