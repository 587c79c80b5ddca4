// Stand-in for FMOD's audio output device, which cannot be had here: it plays nothing and only
// reports each call through android.util.Log (tag "fmod").
package org.fmod;

import android.util.Log;

public class FMODAudioDevice
{
	private static final String TAG = "fmod";

	public void start()
	{
		Log.i(TAG, "FMODAudioDevice.start");
	}

	public void stop()
	{
		Log.i(TAG, "FMODAudioDevice.stop");
	}
}
