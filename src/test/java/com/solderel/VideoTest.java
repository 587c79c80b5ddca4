/*
 * Plays an intro asset through JavaVideoManager's static Play and Stop against Robolectric's
 * ShadowMediaPlayer. The tests stand in for the host: they create the video surface, size it to
 * 800x480, and fire the prepared, size and completion callbacks by hand. The checks cover fitting
 * the video view to that surface, hiding it and telling the engine when playback completes or
 * cannot be prepared, never starting at zero size, and replaying from the saved position once
 * focus returns after a pause. Before each test, setUp registers media info for the asset; after
 * each, tearDown stops playback.
 */
package com.solderel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.ViewGroup;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.State;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.util.DataSource;

public class VideoTest extends GameTestBase
{
	/**
	 * Only this path gets media info in setUp.
	 */
	private static final String VIDEO = "video/intro.mp4";

	@Before
	public void setUp() throws Exception
	{
		launch();
		// Each openFd gives a new descriptor: the media is known by the asset's place in the apk.
		DataSource.setFileDescriptorTransform((fd, offset) -> "apk@" + offset);
		AssetFileDescriptor afd = activity.getAssets().openFd(VIDEO);
		// Registers the asset as 10000 ms long with a preparation delay of 0; no other path is
		// registered, so video/missing.mp4 cannot be prepared.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength()),
				new ShadowMediaPlayer.MediaInfo(10000, 0));
		// Only the data source key was needed, so the descriptor is closed at once.
		afd.close();
	}

	@After
	public void tearDown()
	{
		// Stops the static player so that no video state carries over into the next test.
		JavaVideoManager.Stop();
	}

	/** The host's part: the video surface is created. */
	private ShadowSurfaceView.FakeSurfaceHolder createSurface()
	{
		ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf(activity.GetVideoView()).getFakeSurfaceHolder();
		// Looping over a copy keeps the loop working even if a callback changes the holder's list
		// of callbacks.
		for (SurfaceHolder.Callback callback : holder.getCallbacks().toArray(new SurfaceHolder.Callback[0]))
		{
			callback.surfaceCreated(holder);
		}
		return holder;
	}

	/** Then the surface is sized and the player prepared. */
	private MediaPlayer playOnScreen(int aVideoWidth, int aVideoHeight)
	{
		// This 800x480 surface is the box the video is fitted into.
		createSurface().emitSurfaceChanged(0, 800, 480);
		MediaPlayer mp = JavaVideoManager.mCurrentMp;
		shadowOf(mp).invokePreparedListener();
		JavaVideoManager.getInstance().onVideoSizeChanged(mp, aVideoWidth, aVideoHeight);
		// Runs whatever the callbacks posted to the main thread before the caller checks anything.
		shadowOf(Looper.getMainLooper()).idle();
		return mp;
	}

	@Test
	public void playShowsTheAssetFittedAndCompletionHandsBackToTheEngine()
	{
		JavaVideoManager.Play(VIDEO);
		assertEquals(View.VISIBLE, activity.GetVideoView().getVisibility());

		MediaPlayer mp = playOnScreen(1280, 720);
		assertEquals(State.STARTED, shadowOf(mp).getState());
		assertTrue(activity.IsPlayingVideo());
		ViewGroup.LayoutParams lp = activity.GetVideoView().getLayoutParams();
		// 1280x720 fitted into 800x480 is limited by width: the scale is 800/1280 = 0.625, so the
		// height is 720 × 0.625 = 450, and the width comes out one short at 799.
		assertEquals(800 - 1, lp.width);
		assertEquals(450, lp.height);

		shadowOf(mp).invokeCompletionListener();
		assertEquals(View.INVISIBLE, activity.GetVideoView().getVisibility());
		assertEquals(View.VISIBLE, activity.GetGLView().getVisibility());
		assertFalse(activity.IsPlayingVideo());
		assertTrue(engine().contains("EngineVideoEnded"));
		// The released player is no longer the current one.
		assertNull(JavaVideoManager.mCurrentMp);
	}

	@Test
	public void videoThatCannotBePreparedEndsAndTheNextPlayStartsAgain()
	{
		// No media info exists for this path, so preparing fails as soon as the surface is
		// created.
		JavaVideoManager.Play("video/missing.mp4");
		createSurface();
		assertEquals(View.INVISIBLE, activity.GetVideoView().getVisibility());
		assertTrue(engine().contains("EngineVideoEnded"));

		JavaVideoManager.Play(VIDEO);
		assertEquals(State.STARTED, shadowOf(playOnScreen(1280, 720)).getState());
	}

	@Test
	public void narrowVideoFitsOnHeightAndZeroSizeNeverStarts()
	{
		JavaVideoManager.Play(VIDEO);
		MediaPlayer mp = playOnScreen(0, 0);
		// A 0x0 video size leaves the player prepared but never started.
		assertEquals(State.PREPARED, shadowOf(mp).getState());

		JavaVideoManager.getInstance().onVideoSizeChanged(mp, 640, 480);
		assertEquals(State.STARTED, shadowOf(mp).getState());
		// 640x480 fitted into 800x480 is limited by height: the scale is 480/480 = 1, so the video
		// keeps 640x480, with the width again one short at 639.
		assertEquals(640 - 1, activity.GetVideoView().getLayoutParams().width);
		assertEquals(480, activity.GetVideoView().getLayoutParams().height);
	}

	@Test
	public void pauseHardStopsAndFocusResumesOnceAtTheSavedPosition()
	{
		JavaVideoManager.Play(VIDEO);
		MediaPlayer first = playOnScreen(1280, 720);
		// This 4000 ms position is the one the pause is expected to keep.
		first.seekTo(4000);
		shadowOf(Looper.getMainLooper()).idle();

		// Pausing hard-stops the video; the window's focus coming back replays it.
		controller.pause();
		assertEquals(View.INVISIBLE, activity.GetVideoView().getVisibility());
		// Focus is lost before the resume and regained after it, and the replay waits for that
		// focus gain.
		controller.windowFocusChanged(false);
		controller.resume();
		controller.windowFocusChanged(true);
		assertEquals(View.VISIBLE, activity.GetVideoView().getVisibility());
		MediaPlayer resumed = playOnScreen(1280, 720);
		assertEquals(4000, resumed.getCurrentPosition());

		// After an explicit Stop the saved position no longer applies, so a fresh Play starts at
		// 0.
		JavaVideoManager.Stop();
		JavaVideoManager.Play(VIDEO);
		assertEquals(0, playOnScreen(1280, 720).getCurrentPosition());
	}
}
