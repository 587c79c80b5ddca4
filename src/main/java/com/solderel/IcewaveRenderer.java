/*
 * Drives a native engine from the GL render thread. It picks the OpenGL ES client version at
 * construction and initializes the engine on the first surface creation. On later surface
 * creations it asks the engine to reset its graphics, and it forwards every surface resize along
 * with the display density. On each frame it runs the engine update, then sleeps to cap the frame
 * rate. mContextReset carries a recreation seen in onSurfaceCreated to the next onDrawFrame, while
 * mPrevFrame and mMinFrameTimeNs carry frame timing between onDrawFrame calls.
 */
package com.solderel;

import android.opengl.GLSurfaceView;
import android.os.Build;
import android.util.DisplayMetrics;
import android.util.Log;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

class IcewaveRenderer implements GLSurfaceView.Renderer {
	
	private static final String TAG = "libicewave-java";
	private static final boolean CHECK_GL_ERROR = false;
	
	// -----------------------------------------------------------------------------------------------------
	// Public members
	// -----------------------------------------------------------------------------------------------------
	public boolean mGotAlphaInFb = true;
	
	// -----------------------------------------------------------------------------------------------------
	// Private members
	// -----------------------------------------------------------------------------------------------------
    private boolean mContextReset = false;
    /**
     * Zero means no frame has finished yet, and onDrawFrame then uses a fixed first delta.
     */
    private long 	mPrevFrame = 0;
    /**
     * Stays 0 until the first engine init, and a minimum of 0 never triggers a wait.
     */
    private long 	mMinFrameTimeNs = 0;
    
	IcewaveRenderer(GLSurfaceView aView) {

		Log.i(TAG, "alpha on frame buffer have been deactivated (not supported), your blend masks will fail");
		mGotAlphaInFb = false;
		
		// setEGLContextClientVersion needs API level 8, so older devices keep the view's default
		// context version.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO){
			aView.setEGLContextClientVersion(IceWaveActivity.EngineGetAndroidOpenglesVer());
		}
	}
	
	// -----------------------------------------------------------------------------------------------------
	// onSurfaceCreated
	// -----------------------------------------------------------------------------------------------------
	@Override
	public void onSurfaceCreated(GL10 gl, EGLConfig config) {
		Log.i(TAG, "SimpleRenderer.onSurfaceCreated");
		// A surface created while the engine is already up means the GL context was recreated, so
		// GPU resources must be rebuilt rather than the engine initialized again.
		if (IceWaveActivity.IsEngineInitialized()) {
			mContextReset = true;
	        Log.i(TAG, "    onSurfaceCreated will trigger a context reset.");
	        IceWaveActivity.EngineGraphicContextReset();
		}
		else {
			
			boolean ret = IceWaveActivity.EngineInit(mGotAlphaInFb);
			
			if(ret) { 
				Log.i(TAG, ">>>>>> INIT ENGINE");
				IceWaveActivity.SetEngineInitialized(true);
			} else {
				Log.i(TAG, "engine said false");
			}
			
			// Computed even when EngineInit returns false. Example: 60 fps gives a minimum of
			// about 16,666,666 ns.
			float fmaxfps = IceWaveActivity.EngineGetMaxFrameRate();
			
			// minimum frame duration in nanoseconds
			mMinFrameTimeNs = (long)( 1000000000.f / fmaxfps );
			
			Log.i(TAG, "mMinFrameTimeNs = "+mMinFrameTimeNs);
		}
	}

	// -----------------------------------------------------------------------------------------------------
	// onSurfaceChanged
	// -----------------------------------------------------------------------------------------------------
	@Override
	public void onSurfaceChanged(GL10 gl, int w, int h) {
		
		DisplayMetrics metrics = new DisplayMetrics();
		
		
		// Density comes from the activity's default display, not from the surface, and is sent
		// with the surface size on every change.
		IceWaveActivity.getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
		
		Log.i(TAG, "SimpleRenderer.onSurfaceChanged w : " + w + ", h : " + h + ", dpi :"+metrics.densityDpi );
		

		IceWaveActivity.EngineResizeScreen(w, h, metrics.densityDpi);
	}
	
	// -----------------------------------------------------------------------------------------------------
	// onDrawFrame
	// -----------------------------------------------------------------------------------------------------
	@Override
	public void onDrawFrame(GL10 gl) {
		
		if (mContextReset) {
			Log.e(TAG, "All textures need to be reloaded... onDrawFrame CONTEXT RESET.");
			
			// Clears the color buffer once, on the first frame after a recreation and before the
			// engine draws.
			gl.glClear(GL10.GL_COLOR_BUFFER_BIT);
	        
			mContextReset = false;
	    }
		
		
		boolean shouldContinue = IceWaveActivity.EngineUpdate();
		
		// The frame still finishes its timing and delta updates after the close request.
		if(!shouldContinue) {
			Log.e(TAG, "Kill Application");
			IceWaveActivity.CloseApplication();
		}
		
		long now = System.nanoTime();
		
		// Measured from the end of the previous frame's wait, so it covers any idle time of the GL
		// thread and this frame's update, but not the previous sleep.
		long elapsed = now - mPrevFrame;
		
		if(mPrevFrame == 0) { // first step
			elapsed = 16666666; // about 16 ms for the first dt
		}

		long timeToWaitNs = 0;
		long timeToWaitMs = 0;
		// Example: a 33,333,333 ns minimum and elapsed 20,000,000 give a 13,333,333 ns wait, a 13 ms
		// sleep and a delta of about 0.0333 s. The sleep truncates to whole milliseconds, so a
		// wait under 1 ms is not slept.
		if (elapsed < mMinFrameTimeNs) {
			
			
			timeToWaitNs = mMinFrameTimeNs - elapsed;
			
			timeToWaitMs = timeToWaitNs/1000000;
			
            if(timeToWaitMs > 0) {
            	try {
            		Thread.sleep(timeToWaitMs);
            	}
				catch (InterruptedException e) {
				}
            }
		}
		
		// Taken after the sleep, so the next frame's elapsed time excludes this sleep.
		mPrevFrame = System.nanoTime();
		
		// The delta is the planned frame length, elapsed plus the computed wait, not the measured
		// sleep; with no wait it is just elapsed.
		IceWaveActivity.EngineSetCurrentDeltaTime(((float)(elapsed+timeToWaitNs)) * 0.000000001f );
		IceWaveActivity.EngineSetSleepTime((float)(timeToWaitMs) * 0.001f);
	}
}
