/*
 * Runnable that prepares the video overlay: it makes the GL view's background transparent, hands
 * the SurfaceView and its holder to JavaVideoManager, registers that manager for surface
 * callbacks, then shows the view on top of the activity's window.
 */
package com.solderel;

import android.graphics.Color;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import com.yodo1tier1.cmcc.nunattack.R;

class VideoPlayerSetup implements Runnable
{
	private static final String TAG = "libicewave-java";

	IceWaveActivity mActivity;

	VideoPlayerSetup(IceWaveActivity aActivity)
	{
		mActivity = aActivity;
	}

	@Override
	public void run()
	{
		// Alpha is 0, so the colour is fully transparent despite the blue component.
		mActivity.GetGLView().setBackgroundColor(Color.argb(0, 0, 0, 255));

		SurfaceView view = (SurfaceView) mActivity.findViewById(R.id.videoView);

		JavaVideoManager.SetSurfaceView(view);

		SurfaceHolder holder = view.getHolder();
		holder.addCallback(JavaVideoManager.getInstance());
		holder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);

		JavaVideoManager.SetHolder(holder);

		view.setVisibility(View.VISIBLE);
		view.setZOrderOnTop(true);
		Log.i(TAG, "video view visible");
	}
}
