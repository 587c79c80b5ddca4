package com.solderel;

import com.solderel.NunAttack.NunAttack;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

/**
 * The program's start: Robolectric plays Android, the host that launches the game's activity.
 * Run with `mvn test -Dtest=Start`; a plain `mvn test` leaves it out.
 */
@RunWith(RobolectricTestRunner.class)
public class Start
{
	@Test
	public void run()
	{
		ShadowLog.stream = System.out;
		ActivityController<NunAttack> controller = Robolectric.buildActivity(NunAttack.class).setup();
		controller.windowFocusChanged(true);
		IcewaveRenderer renderer = ((IceWaveActivity) controller.get()).mRenderer;

		// The GL thread's part: Robolectric's GLThread never gets a surface.
		renderer.onSurfaceCreated(null, null);
		renderer.onSurfaceChanged(null, 800, 480);
		for (int i = 0; i < 3; ++i)
		{
			renderer.onDrawFrame(null);
		}

		controller.pause().stop().destroy();
	}
}
