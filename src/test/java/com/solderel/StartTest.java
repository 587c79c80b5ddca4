/*
 * Checks that, once launched, the game activity's GL view has focus, and that the GL view and the
 * video view both sit in the static IceWaveActivity layout. It also checks that the video view
 * starts hidden, that the window is landscape and fullscreen, and that the engine was asked for
 * the OpenGL ES version.
 */
package com.solderel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.pm.ActivityInfo;
import android.opengl.GLSurfaceView;
import android.view.View;
import android.view.WindowManager;

import org.junit.Test;

public class StartTest extends GameTestBase
{
	@Test
	public void launcherStartsTheGameWithGlViewAndHiddenVideo()
	{
		launch();

		GLSurfaceView gl = activity.GetGLView();
		assertTrue(gl.isFocused());
		assertSame(IceWaveActivity.mLayout, gl.getParent());
		assertSame(IceWaveActivity.mLayout, activity.GetVideoView().getParent());
		assertEquals(View.INVISIBLE, activity.GetVideoView().getVisibility());
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, activity.getRequestedOrientation());
		// FLAG_FULLSCREEN is one bit among the window flags, so it is masked out and tested for
		// non-zero.
		assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
		assertTrue(engine().contains("EngineGetAndroidOpenglesVer"));
	}
}
