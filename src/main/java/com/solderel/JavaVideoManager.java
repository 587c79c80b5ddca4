/*
 * Plays a video asset in a SurfaceView over the GL view, with all state held in static fields and
 * one shared instance acting as listener for each player. Play runs twice per video: the first
 * call records the file and posts a UI setup task, and surfaceCreated then calls Play again, which
 * builds, prepares and registers the MediaPlayer. Playback begins in startVideoPlayback only after
 * both onPrepared and a nonzero onVideoSizeChanged have arrived, and that method sizes the surface
 * to fit the screen. Completion, errors and surface destruction release the player and report back
 * to the activity and engine. HardStop and HardResume save and restore the position across a
 * teardown.
 */
package com.solderel;

import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;

import java.io.IOException;

class JavaVideoManager implements MediaPlayer.OnCompletionListener,
								  MediaPlayer.OnPreparedListener,
								  MediaPlayer.OnVideoSizeChangedListener,
								  SurfaceHolder.Callback,
								  MediaPlayer.OnErrorListener
{
	private static final String TAG = "libicewave-java";
	
	static IceWaveActivity mActivity;
	static AssetManager mAssetManager;
	static SurfaceHolder mHolder;
	static SurfaceView mPreview;
	static int mVideoWidth, mVideoHeight;
	/**
	 * Surface size captured by surfaceChanged, used as the fit bounds in startVideoPlayback.
	 */
	static int mScreenWidth, mScreenHeight;
	static boolean mIsVideoSizeKnown = false;
	static boolean mIsVideoReadyToBePlayed = false;
	static MediaPlayer mCurrentMp = null;
	static SurfaceView mSurfaceView = null;
	
	static int mPauseTime = 0;
	/**
	 * Set by HardStop so the next startVideoPlayback seeks to mPauseTime instead of the start.
	 */
	static boolean mHardPaused = false;
	static boolean mStarted = false;
	/**
	 * Selects which phase Play runs: false means a new request, true means the surface is ready
	 * and the player should be built.
	 */
	static boolean mRequested = false;
	static String mFileName = "";
	
	private JavaVideoManager()
	{
	}
	
	public static JavaVideoManager getInstance()
	{
		return sInstance;
	}
	
	static void Play(String aName)
	{
		MediaPlayer mp = null;
		
		try 
		{	
			Log.v(TAG, "######## JavaVideoManager.Play called " + mRequested);
			// First phase: it resets size and readiness so the new player's callbacks start
			// playback afresh.
			if (!mRequested)
			{
				mRequested = true;
				
				Log.v(TAG, "######## JavaVideoManager.Play : " + aName);
				doCleanUp();
    	        
    	        mFileName = aName;
    	        
    	        // ini surface:
    	        VideoPlayerSetup videoSetup = new VideoPlayerSetup(mActivity); 
    			mActivity.runOnUiThread(videoSetup);
			}
			else
			{
				Log.v(TAG, "######## JavaVideoManager: Create a new media player.");
				mp = new MediaPlayer();
				mCurrentMp = mp;
				// The holder comes from SetHolder and must be set before this phase runs.
				mCurrentMp.setDisplay(mHolder);
				AssetFileDescriptor afd = mAssetManager.openFd(mFileName);
				mp.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
				afd.close();
			
				//Prepare player
				mp.prepare();
				
				//set Listeners
		        mp.setOnCompletionListener(JavaVideoManager.getInstance());
		   		mp.setOnPreparedListener(JavaVideoManager.getInstance());
		   		mp.setOnVideoSizeChangedListener(JavaVideoManager.getInstance());
		   		mp.setAudioStreamType(AudioManager.STREAM_MUSIC);
		   		
		   		// Cleared so the next Play call begins a new request.
		   		mRequested = false;
		   		
		   		mActivity.SetPlayingVideo(true);
			}
		} 
		catch (IOException e) 
		{
			e.printStackTrace();
			// A player that could not be prepared goes through the player's own error path.
			getInstance().onError(mp, MediaPlayer.MEDIA_ERROR_UNKNOWN, MediaPlayer.MEDIA_ERROR_IO);
		}
	}
	
	static void Stop()
	{
		// Without a player only the flags are reset, and the GL view setup is not posted.
		if(mCurrentMp != null)
		{
			GLSurfaceViewSetup glSetup = new GLSurfaceViewSetup(mActivity);
        	mActivity.runOnUiThread(glSetup);
        	
			mCurrentMp.release();
			mCurrentMp = null;
			
			mActivity.SetPlayingVideo(false);
			
		}
		else
		{
			Log.w(TAG, "JavaVideoManager.Stop called but mCurrentMp is null.");
		}
		
		mStarted = false;
		mRequested = false;
	}
	
	private void Stop(MediaPlayer aMp)
	{
		GLSurfaceViewSetup glSetup = new GLSurfaceViewSetup(mActivity);
    	mActivity.runOnUiThread(glSetup);
    	
		aMp.release();
		mCurrentMp = null;
		
		mActivity.SetPlayingVideo(false);
		
		mStarted = false;
		mRequested = false;
	}
	
	static void HardStop()
	{
		Log.v(TAG, "HardStopping");
		mHardPaused = true;
		// Requires a live player, since it reads the position and releases the player before
		// clearing the reference.
		mPauseTime = mCurrentMp.getCurrentPosition();
		mCurrentMp.stop();
		mCurrentMp.release();
		mCurrentMp = null;
		
		mStarted = false;
		mRequested = false;
		doCleanUp();
    	mActivity.GetVideoView().setVisibility(View.INVISIBLE);
    	mActivity.GetGLView().setBackgroundColor(Color.argb(0, 0, 0, 0));
    	Log.i(TAG, "gl view invisible");
    	mActivity.GetGLView().onResume();
		Log.v(TAG, "HardStopped");
	}
	
	static void HardResume()
	{
		// After HardStop mRequested is false, so this starts the first phase again, and
		// mHardPaused makes playback resume at the saved position.
		Play(mFileName);
	}
	
	private void startVideoPlayback()
	{
		int orthoW;
		int orthoH;
		
		// Fits the video inside the screen while keeping its aspect ratio. Example: a 1280x720
		// video on an 800x480 screen gives ratios 1.6 and 1.5, so it fits the width at 800x450. A
		// 640x480 video on the same screen gives 0.8 and 1.0, so it fits the height at 640x480.
		if((float)mVideoWidth/mScreenWidth <= (float)mVideoHeight/mScreenHeight) // adapt on height
		{
			orthoW = (int)(((float)mScreenHeight*(float)mVideoWidth/(float)mVideoHeight));
			orthoH = mScreenHeight;
		}
		else // adapt on width
		{
			orthoW = mScreenWidth;
			orthoH = (int)(((float)mScreenWidth*(float)mVideoHeight/(float)mVideoWidth));
		}
		
		Log.v(TAG, "Resizing Display Layout with values orthoW: " + orthoW + " & orthoH: " + orthoH);
		
		ViewGroup.LayoutParams lp = mSurfaceView.getLayoutParams();
		
		// The layout width is one pixel narrower than the buffer size set on the holder below.
		lp.width = orthoW-1;
		lp.height = orthoH;
		mSurfaceView.setLayoutParams(lp);
		
		mHolder.setFixedSize(orthoW, orthoH);
		
		mHolder.setKeepScreenOn(true);
		
		mCurrentMp.setDisplay(mHolder);
		
		try
		{
			if (mHardPaused)
			{
				mCurrentMp.seekTo(mPauseTime);
				mHardPaused = false;
				mPauseTime = 0;
			}
			else
			{
				mCurrentMp.seekTo(0);
			}
			mCurrentMp.start();
		}
		catch (IllegalStateException e)
		{
			e.printStackTrace();
		}
		
		// Marked started even if start threw, which keeps later size or prepare callbacks from
		// starting it again.
		mStarted = true;
	}
	
	static void SetActivity(IceWaveActivity aActivity)
	{
		mActivity = aActivity;
	}
	
	static void SetAssetManager(AssetManager aManager)
	{
		mAssetManager = aManager;
	}
	
	static void SetHolder(SurfaceHolder aHolder)
	{
		mHolder = aHolder;
	}
	
	static void SetSurfaceView(SurfaceView aSurfaceView)
	{
		mSurfaceView = aSurfaceView;
	}
	
	@Override
	public void onCompletion(MediaPlayer aMp)
	{
		Log.v(TAG, "onCompletion called " + aMp);
		mActivity.GetVideoView().setVisibility(View.INVISIBLE);
    	mActivity.GetGLView().setBackgroundColor(Color.argb(0, 0, 0, 0));
    	Log.i(TAG, "gl view invisible");
    	mActivity.GetGLView().onResume();
		Stop(aMp);
		IceWaveActivity.EngineVideoEnded();
	}
	
	@Override
	public void onPrepared(MediaPlayer aMp)
	{
	    mIsVideoReadyToBePlayed = true;
	    // Playback needs both this and a valid size, so whichever callback comes second starts it.
	    if (mIsVideoReadyToBePlayed && mIsVideoSizeKnown && !mStarted)
	    {
	    	startVideoPlayback();
	    }
	}
	
	@Override
	public void onVideoSizeChanged(MediaPlayer aMp, int aWidth, int aHeight)
	{
		Log.v(TAG, "JavaVideoManager.onVideoSizeChanged called " + aWidth + ", " + aHeight);
		
		// A zero size leaves the flags alone, so playback waits for a later nonzero report.
		if (aWidth == 0 || aHeight == 0)
		{
			Log.e(TAG, "invalid video width(" + aWidth + ") or height(" + aHeight + ")");
			return;
		}
		
		mIsVideoSizeKnown = true;
		mVideoWidth = aWidth;
		mVideoHeight = aHeight;
		if (mIsVideoReadyToBePlayed && mIsVideoSizeKnown && !mStarted)
		{
			startVideoPlayback();
		}
	}
	
	static void doCleanUp()
	{
		mVideoWidth = 0;
		mVideoHeight = 0;
		mIsVideoReadyToBePlayed = false;
		mIsVideoSizeKnown = false;
	}
	
	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height)
	{
		
		Log.v(TAG, "JavaVideoManager.surfaceChanged called " + format + ", " + width + ", " + height);
		
		// Screen size is only taken while no video size is known, so resizes after a video's size
		// arrives do not change its bounds until doCleanUp clears the flag.
		if (!mIsVideoSizeKnown)
		{
			mScreenWidth = width;
			mScreenHeight = height;
		}
	}
	
	@Override
	public void surfaceCreated(SurfaceHolder holder)
	{	
		Log.v(TAG, "JavaVideoManager.surfaced called");
		Play(mFileName);
	}
	
	@Override
	public void surfaceDestroyed(SurfaceHolder holder)
	{
		Log.v(TAG, "JavaVideoManager.surfaceDestroyed called");
		Stop();
	}
	
	@Override
	public boolean onError(MediaPlayer aMp, int aWhat, int aExtra)
	{
		Log.e(TAG, "OnError : " + aWhat + ", " + aExtra);
		// Errors end playback the same way a finished video does: the player is released and the
		// engine is notified.
		onCompletion(aMp);
		return false;
	}
	
	/**
	 * Created at class load and returned by getInstance as the listener for every player.
	 */
	private static final JavaVideoManager sInstance = new JavaVideoManager();
}
