/*
 * A Runnable that hides the activity's video view, shows its GL view and resumes the GL view's
 * rendering.
 */
package com.solderel;

import android.util.Log;
import android.view.View;

class GLSurfaceViewSetup implements Runnable {
	
	private static final String TAG = "libicewave-java";
	IceWaveActivity mActivity;
	
	GLSurfaceViewSetup( IceWaveActivity aActivity ) {
		
		mActivity = aActivity;
	}

	@Override
	public void run() {
		
		mActivity.GetVideoView().setVisibility(View.INVISIBLE);
		mActivity.GetGLView().setVisibility(View.VISIBLE);
		Log.i(TAG, "gl view visible");
		mActivity.GetGLView().onResume();
	}
}
