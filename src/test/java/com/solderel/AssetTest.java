/*
 * Tests asset reads through ExternalInterface.OpenFileExist and CopyFileCache: reads into direct
 * ByteBuffers, a static cache keyed by path that drops least recently used entries past a limit
 * set by the memory class, files kept out of that cache, and copies into the cache directory. Each
 * test launches the activity, and setUp then empties the cache and resets its size and
 * activity-manager fields by reflection, so no cached state carries over from an earlier test.
 */
package com.solderel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.Context;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Map;

public class AssetTest extends GameTestBase
{
	/**
	 * An asset path used by several tests; its content is "level one: 3 nuns\n".
	 */
	private static final String LEVEL = "data/level.txt";

	@Before
	public void setUp()
	{
		launch();
		// The cache is static: each test starts with an empty one, measured by this activity.
		cache().clear();
		// mCacheSize is zeroed along with the map so that the byte count and the entries agree.
		ReflectionHelpers.setStaticField(ExternalInterface.class, "mCacheSize", 0);
		ReflectionHelpers.setStaticField(ExternalInterface.class, "mActivityManager", null);
	}

	private static Map<String, ByteBuffer> cache()
	{
		return ReflectionHelpers.getStaticField(ExternalInterface.class, "mFiles");
	}

	/**
	 * Reads the written part of a buffer as UTF-8 without moving the original's position:
	 * duplicate() shares the content but has its own position and limit, and flip() makes the
	 * limit the written position, so this relies on the position marking the end of the data.
	 */
	private static String text(Object aBuffer)
	{
		ByteBuffer buffer = ((ByteBuffer) aBuffer).duplicate();
		buffer.flip();
		byte[] bytes = new byte[buffer.remaining()];
		buffer.get(bytes);
		return new String(bytes, StandardCharsets.UTF_8);
	}

	@Test
	public void assetIsReadIntoADirectBufferThenServedFromTheCache()
	{
		// With a size of 0 and no buffer, OpenFileExist allocates the buffer itself; the result
		// must be direct and cached under its path.
		Object first = ExternalInterface.OpenFileExist(LEVEL, 0, null);
		assertTrue(((ByteBuffer) first).isDirect());
		assertEquals("level one: 3 nuns\n", text(first));
		assertTrue(cache().containsKey(LEVEL));

		// With the asset manager cleared, the second read can only come from the cache; finally
		// restores the manager so later reads in other tests still reach the assets.
		ExternalInterface.SetAssetManager(null);
		try
		{
			assertEquals("level one: 3 nuns\n", text(ExternalInterface.OpenFileExist(LEVEL, 0, null)));
		}
		finally
		{
			ExternalInterface.SetAssetManager(activity.getAssets());
		}
	}

	@Test
	public void oggIsNotCachedAndMissingAssetGivesNull()
	{
		// This .ogg file is returned but not cached, and a missing asset gives null rather than
		// throwing.
		assertEquals("OggS stand-in sound\n", text(ExternalInterface.OpenFileExist("sound/theme.ogg", 0, null)));
		assertFalse(cache().containsKey("sound/theme.ogg"));
		assertNull(ExternalInterface.OpenFileExist("data/missing.txt", 0, null));
	}

	@Test
	public void leastRecentlyUsedEntriesAreDroppedPastHalfTheMemoryClass()
	{
		// Memory class 1 MB: the cache may hold 512 KB. The engine hands in its own buffers.
		shadowOf((ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE)).setMemoryClass(1);
		// Worked example: two 300000-byte entries come to 600000 bytes, past 524288. Reading LEVEL
		// again makes levels.dat the least recently used, so adding bundle.xml drops it, and the
		// key set lists LEVEL before bundle.xml.
		ExternalInterface.OpenFileExist(LEVEL, 300000, ByteBuffer.allocateDirect(300000));
		ExternalInterface.OpenFileExist("arch/pack/levels.dat", 300000, ByteBuffer.allocateDirect(300000));
		ExternalInterface.OpenFileExist(LEVEL, 0, null);

		ExternalInterface.OpenFileExist("common/xml/bundle.xml", 0, null);
		assertEquals("[" + LEVEL + ", common/xml/bundle.xml]", cache().keySet().toString());

		// A dropped entry is read from the assets again and cached anew.
		Object again = ExternalInterface.OpenFileExist("arch/pack/levels.dat", 0, null);
		assertEquals("packed levels\n", text(again));
		assertTrue(cache().containsKey("arch/pack/levels.dat"));
	}

	@Test
	public void archAssetIsCopiedOnceToTheCacheDir() throws Exception
	{
		// The copy lands under getCacheDir() at the same relative path and holds the same bytes as
		// the arch/pack/levels.dat asset read above; its path is returned.
		String path = ExternalInterface.CopyFileCache("pack/levels.dat");
		File copy = new File(activity.getCacheDir(), "pack/levels.dat");
		assertEquals(copy.getPath(), path);
		assertEquals("packed levels\n", new String(Files.readAllBytes(copy.toPath()), StandardCharsets.UTF_8));

		// Overwriting the copy and asking again shows that an existing copy is kept and not copied
		// over.
		try (FileOutputStream out = new FileOutputStream(copy))
		{
			out.write("kept".getBytes(StandardCharsets.UTF_8));
		}
		assertEquals(path, ExternalInterface.CopyFileCache("pack/levels.dat"));
		assertEquals("kept", new String(Files.readAllBytes(copy.toPath()), StandardCharsets.UTF_8));

		// For an asset that does not exist, the relative path comes back unchanged.
		assertEquals("pack/none.dat", ExternalInterface.CopyFileCache("pack/none.dat"));
	}
}
