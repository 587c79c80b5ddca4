/*
 * Tests ExternalInterface's device helpers: saving and loading a private file, opening a URL
 * through the package manager, the online check and the emulator check. Each test launches the
 * activity before it calls these static helpers.
 */
package com.solderel;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.provider.Settings;

import org.junit.Test;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;

public class DeviceTest extends GameTestBase
{
	@Test
	public void privateFileIsWrittenThenReadBackAndMissingGivesNull() throws Exception
	{
		launch();
		// The third argument is a length: only the first 3 of the 4 bytes are written, so the read
		// gives {1, 2, 3}; a file that was never written reads as null.
		assertTrue(ExternalInterface.WritePrivateFile("save.dat", new byte[] { 1, 2, 3, 4 }, 3));
		assertArrayEquals(new byte[] { 1, 2, 3 }, ExternalInterface.ReadPrivateFile("save.dat"));
		assertNull(ExternalInterface.ReadPrivateFile("none.dat"));

		// Storage that is full: the write fails, and so does the save.
		Files.createSymbolicLink(new File(activity.getFilesDir(), "full.dat").toPath(), Paths.get("/dev/full"));
		// The symbolic link routes the write to /dev/full, where every write fails for lack of
		// space; WritePrivateFile must return false rather than throw.
		assertFalse(ExternalInterface.WritePrivateFile("full.dat", new byte[] { 1, 2, 3, 4 }, 3));
	}

	@Test
	public void urlOpensWhenAnAppHandlesIt()
	{
		launch();
		String url = "http://example.com/nuns";
		// No activity is registered for ACTION_VIEW on this URL yet, so CanOpenURL is false;
		// registering a resolve info for that exact intent makes it true.
		assertFalse(ExternalInterface.CanOpenURL(url));

		ResolveInfo browser = new ResolveInfo();
		browser.activityInfo = new ActivityInfo();
		browser.activityInfo.packageName = "browser";
		browser.activityInfo.name = "Browser";
		shadowOf(activity.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(url)), browser);
		assertTrue(ExternalInterface.CanOpenURL(url));

		// OpenURL starts an ACTION_VIEW intent that carries the URL as its data.
		ExternalInterface.OpenURL(url);
		Intent started = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, started.getAction());
		assertEquals(url, started.getDataString());
	}

	@Test
	public void onlineNeedsANetworkAndNoAirplaneMode()
	{
		launch();
		// Without any setup Robolectric reports an active network, so the device counts as online
		// until airplane mode is set or the network is removed.
		assertTrue(ExternalInterface.IsDeviceOnline());

		Settings.System.putInt(activity.getContentResolver(), Settings.System.AIRPLANE_MODE_ON, 1);
		assertFalse(ExternalInterface.IsDeviceOnline());

		// Airplane mode is switched off again so that the last check fails only because there is
		// no active network.
		Settings.System.putInt(activity.getContentResolver(), Settings.System.AIRPLANE_MODE_ON, 0);
		shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		assertFalse(ExternalInterface.IsDeviceOnline());
	}

	@Test
	public void emulatorIsADeviceWithoutAndroidId()
	{
		launch();
		// An empty ANDROID_ID counts as an emulator, and a non-empty one does not.
		Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, "");
		assertTrue(ExternalInterface.IsRunningOnEmulator());
		Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, "9774d56d682e549c");
		assertFalse(ExternalInterface.IsRunningOnEmulator());
	}
}
