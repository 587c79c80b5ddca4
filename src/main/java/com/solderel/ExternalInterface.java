/*
 * Static helpers that give callers access to assets, private files, the soft keyboard, URL intents
 * and the online flag, all through the activity and asset manager set by SetActivity and
 * SetAssetManager, which must be set before the other methods run. OpenFileExist reads assets into
 * direct ByteBuffers and keeps them in an access-ordered cache that it trims to half of the app's
 * memory class. CopyFileCache copies assets under "arch/" into the cache directory and returns a
 * file path.
 */
package com.solderel;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.net.Uri;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

class ExternalInterface {

    /**
     * Set by SetActivity, and dereferenced by every method that reaches settings, files, the
     * keyboard or intents.
     */
    static IceWaveActivity mActivity;
    static AssetManager mAssetManager; 
    
	private static final String TAG = "libicewave-java";
	private static final String TAG_BILLING = "libicewave-java-billing";

	
    /**
     * Access-ordered map (third constructor argument true): each get or put moves its entry to the
     * end, so iteration starts at the least recently used file, which the eviction loop drops
     * first.
     */
    private static LinkedHashMap<String, ByteBuffer> mFiles = new LinkedHashMap<String, ByteBuffer>(16, 0.75f, true);
    /**
     * Sum of the capacities of the cached buffers, in bytes, updated on each put and removal in
     * OpenFileExist.
     */
    private static int mCacheSize = 0;
    
    private static ActivityManager mActivityManager = null;
    
    private static final float CACHE_RATIO = 0.5f;
    
    
    private static final int READ_BUFFER_SIZE = 8192;
    /**
     * Shared read buffer; OpenFileExist is static synchronized, so only one caller at a time fills
     * it.
     */
    private static byte[] mReadBuffer = new byte[READ_BUFFER_SIZE];
    
    
    /**
     * A null or empty ANDROID_ID is taken as the sign of an emulator.
     */
    static boolean IsRunningOnEmulator() {
    	
    	String android_id = Settings.Secure.getString(mActivity.getContentResolver(), Settings.Secure.ANDROID_ID); 
    	return TextUtils.isEmpty(android_id);
    }
    
    /**
     * Returns the asset's bytes in a direct ByteBuffer, or null when the asset cannot be opened or
     * read. With aFileSize 0 a buffer of the asset's length is allocated; otherwise byteArray must
     * be a ByteBuffer with room for the whole file. The returned buffer's position is left after
     * the last byte written, and for cached names the cache keeps a reference to that same buffer.
     */
    static synchronized Object OpenFileExist(String filename, int aFileSize, Object byteArray) {

    	Log.i(TAG, "ExternalInterface.OpenFile : " + filename + " size " + aFileSize);
        ByteBuffer directBuffer = (ByteBuffer)byteArray;
        
        /**
         * First check cache if contain
         */
        if (mFiles.containsKey(filename)) {
            
            ByteBuffer byteBuffer = mFiles.get(filename);
            if (byteBuffer != null) {
            	
            	// A cache hit needs a target: without a size or a buffer, a new direct buffer of
            	// the cached capacity is made.
            	if (aFileSize == 0 || directBuffer == null) {
            		directBuffer = ByteBuffer.allocateDirect(byteBuffer.capacity());
            	}
                
                // Rewinding sets the cached buffer's position to 0, so put copies it from the
                // start to its limit whatever position it was left at.
                byteBuffer.rewind();
                directBuffer.put(byteBuffer);
                return directBuffer;
            }
        }
        
        // Fetched once, on the first call that misses the cache.
        if (mActivityManager == null) {
            mActivityManager = (ActivityManager)mActivity.getSystemService(Context.ACTIVITY_SERVICE);
        }
        
        // Drop the oldest cache entries while the cache exceeds its share of the memory class
        int cacheLimit = (int)(CACHE_RATIO * (mActivityManager.getMemoryClass() * 1024 * 1024));
        // With a memory class of 64 MB the limit is 0.5 * 64 * 1024 * 1024 = 33554432 bytes, so a
        // cache of 40000000 bytes gives clearCache 6445568. Eviction runs before the new file is
        // added, so the cache can exceed the limit after this call.
        int clearCache = mCacheSize - cacheLimit;

        if (clearCache > 0) {
            
        	Iterator<Map.Entry<String, ByteBuffer>> iter = mFiles.entrySet().iterator();
            while (clearCache > 0 && iter.hasNext()) {
                
            	// The last entry removed can free more than clearCache still needed.
            	Map.Entry<String, ByteBuffer> e = iter.next();
                int s = e.getValue().capacity();
                
                mCacheSize -= s;
                clearCache -= s;
                iter.remove();
            }
            
            // Requests a collection after dropping entries, since a direct buffer's native memory
            // is released only once the buffer is collected.
            System.gc();
        }

        try {
        	
            // A missing asset throws IOException here, which the outer catch turns into null.
            InputStream stream = mAssetManager.open(filename);
            
            try {
                // Without a given size, the buffer is allocated from the asset's length
                if (aFileSize == 0) {
                    // openFd works only for assets stored uncompressed. For others it throws, the
                    // catch below logs a warning, and directBuffer stays as it was.
                    AssetFileDescriptor fd = mAssetManager.openFd(filename);
                    int fileSize = (int)fd.getLength();
                    fd.close();
                    directBuffer = ByteBuffer.allocateDirect(fileSize);
                }
                try {
                    // Reads whole 8192-byte chunks while that many are available. A 20000-byte
                    // asset takes two chunks (16384 bytes), and the remaining 3616 bytes are read
                    // next.
                    while(stream.available() >= READ_BUFFER_SIZE) {
                        stream.read(mReadBuffer);
                        directBuffer.put(mReadBuffer);
                    }
                    int bytesLeft = stream.available();
                    stream.read(mReadBuffer,0,bytesLeft);
                    directBuffer.put(mReadBuffer,0,bytesLeft);
                    stream.close();
                } catch (IOException e) {
                    Log.e(TAG, "InputStream.read0 : " + e.getMessage() + " With File : " + filename);
                    return null;
                }
            } catch (Exception e) {
                Log.w(TAG, "InputStream.read1 : " + e.getMessage() + " With File : " + filename);
            }
            
            // Fallback for when no buffer exists yet, such as when openFd failed and the caller
            // passed none; the size comes from stream.available().
            if (directBuffer == null) {
                
                int size = stream.available();
                directBuffer = ByteBuffer.allocateDirect(size);
                try {
                    while(stream.available() >= READ_BUFFER_SIZE) {
                        stream.read(mReadBuffer);
                        directBuffer.put(mReadBuffer);
                    }
                    int bytesLeft = stream.available();
                    stream.read(mReadBuffer,0,bytesLeft);
                    directBuffer.put(mReadBuffer,0,bytesLeft);
                    stream.close();
                } catch (Exception e) {
                    
                    Log.e(TAG, "InputStream.read2 : " + e.getMessage() + " With File : " + filename);
                    return null;
                }
            }

            // Any name containing "ogg" is returned but not cached, so each call reads it again;
            // other results join the cache.
            if (!filename.contains("ogg")) {
                mFiles.put(filename, directBuffer);
                mCacheSize += directBuffer.capacity();
            }

            return directBuffer;

        } catch (IOException e) {
            
            Log.e(TAG, "OpenFileExist Error :" + e.getMessage());
            return null;
        }
    }
    
    /**
     * Copy a file from assets/arch to the application cache
     * @param filename full path
     * */
    static String CopyFileCache(String filename) {
    	
    	Log.i(TAG, "ExternalInterface.CopyFileCache : " + filename);
    	String tFilename = "";
    	
    	try {
    		
    		InputStream tIn = mAssetManager.open("arch/" + filename);
    		
    		File tOut = new File(mActivity.getApplicationContext().getCacheDir(), filename);
    		
    		if (!tOut.exists()) {
    			
    			try {
    				// Either separator counts: for "maps/level1.dat" or "maps\\level1.dat" the
    				// folder "maps" is created under the cache directory. A bare name needs no
    				// folder, and a failure here is ignored.
    				int tLastSeparator = filename.lastIndexOf('/');
    				int tLastBackslash = filename.lastIndexOf('\\');
    				
    				if (tLastBackslash > tLastSeparator) {
    					
    					tLastSeparator = tLastBackslash;
    				}
    				
    				if (tLastSeparator > -1) {
    					
    					String tFolderOut = filename.substring(0, tLastSeparator);
    					File tOutCache = new File(mActivity.getApplicationContext().getCacheDir(), tFolderOut);
    					tOutCache.mkdirs();
    				}
    			} catch (Exception e) {}
				
				FileOutputStream tOutStream =  new FileOutputStream(tOut);
    				
    				byte[] tBuffer = new byte[READ_BUFFER_SIZE];
    				int tReadCount;
    				try {
    					while ((tReadCount = tIn.read(tBuffer)) != -1) {

    						tOutStream.write(tBuffer, 0, tReadCount);
    					}

    					tOutStream.flush();
    					tOutStream.close();
    				} catch (IOException e) {
    					// A partial copy is removed, so that a later call copies the asset again.
    					tIn.close();
    					tOutStream.close();
    					tOut.delete();
    					// Rethrown so the outer catch returns the given filename.
    					throw e;
    				}
    		}
    		tIn.close();
    		
    		tFilename = tOut.getPath();
    		Log.i(TAG, "ExternalInterface.CopyFileCache Ended succesfully : " + tFilename);
    		
    	} catch (IOException e) {
    		
    		Log.e(TAG, "CopyFileCache Error : " + e.getMessage());
    		tFilename = filename;
    	} 
    	
		return tFilename;
	}
    
    
	/**
	 * The work is posted to the UI thread, so true is returned at once, whether or not the
	 * keyboard then shows.
	 */
	static boolean OpenKeyboard() {
		
		mActivity.runOnUiThread(new Runnable() {
			
			public void run() {
				
				// Try to lock focus on the glview
				Log.i(TAG, "current focus is " + mActivity.getCurrentFocus());
				if (mActivity.getCurrentFocus() != null) {
					mActivity.getCurrentFocus().setFocusable(true);
					mActivity.getCurrentFocus().setFocusableInTouchMode(true);
				}
				// Focus goes to the GL view before showSoftInput, which then targets the current
				// focus.
				mActivity.GetGLView().requestFocus();

				InputMethodManager imm = (InputMethodManager) mActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
				boolean result = imm.showSoftInput(mActivity.getCurrentFocus(), InputMethodManager.SHOW_FORCED);
				Log.i(TAG, "ExternalInterface.OpenKeyboard = " + result);
				
				// Toggle the visibility of the GL view
				mActivity.GetGLView().setVisibility(View.INVISIBLE);
				mActivity.GetGLView().setVisibility(View.VISIBLE);
			}
		});
		
		return true;
    }
    
    /**
     * Unlike OpenKeyboard, this runs directly on the calling thread.
     */
    static void CloseKeyboard() {
    	
    	InputMethodManager imm = (InputMethodManager) mActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
        // Uses the window token of the GL view, which OpenKeyboard shows the keyboard for; the
        // view with focus may be none.
        imm.hideSoftInputFromWindow(mActivity.GetGLView().getWindowToken(), 0);
    }
    
    /**
     * Sets the asset manager used to read in assets.
     */
    static void SetAssetManager(AssetManager aManager) {
    	
        mAssetManager = aManager;
    }
    
    /**
     * Sets the activity used by this interface.
     */
    static void SetActivity(IceWaveActivity aActivity) {
    	
    	mActivity = aActivity;
    }
    
    /**
     * Read a local file from the private devices storage
     * 
     * @param aFilename, filename( without path ) to read from
     */
    static byte[] ReadPrivateFile(String aFilename) {
        
    	Log.i(TAG, "ReadPrivateFile : " + aFilename);
        FileInputStream inputStream = null;
        boolean fail = false;
        byte[] data = null;
        try {
        	
    		inputStream = mActivity.openFileInput(aFilename);
    		
    	} catch(FileNotFoundException e) { 
    		
    		fail = true;
    		Log.w(TAG, "ReadPrivateFile.FileNotFoundException : " + e.getMessage() + " With File : " + aFilename);
    	}
        
        if (!fail) {
        	
        	try {
				// available() is taken as the whole file size, and a single read fills the array.
				int size = inputStream.available();
				data = new byte[size];
				inputStream.read(data);
			} catch (IOException e) {
				data = null;
				Log.w(TAG, "ReadPrivateFile.IOException : " + e.getMessage() + " With File : " + aFilename);
			} finally {
				try {
					inputStream.close();
				} catch (IOException e) {
					Log.w(TAG, "ReadPrivateFile.IOException : " + e.getMessage() + " With File : " + aFilename);
				}
			}
        }
        
        return data;
    }
    
    /**
     * Write a local file to the private devices storage
     * 
     * @param aFilename, filename( without path ) to write to
     */
    static boolean WritePrivateFile(String aFilename, byte[] aData, int aSize) {
    	
    	Log.i(TAG, "WritePrivateFile : " + aFilename + ", byteArray size : " + aData.length + ", size to write : " + aSize);
    	FileOutputStream stream = null;
    	boolean fail = false;
    	boolean success = false;
    	
    	try {
    		
    		stream = mActivity.openFileOutput(aFilename, Context.MODE_PRIVATE);
    		
    	} catch (FileNotFoundException e) {
    		
    		fail = true;
    		Log.w(TAG, "WritePrivateFile.FileNotFoundException : " + e.getMessage() + " With File : " + aFilename);
    	}
    	
    	if (!fail) {
    		
    		try {
				stream.write(aData, 0, aSize);
				success = true;
			} catch (IOException e) {
				Log.w(TAG, "WritePrivateFile.IOException : " + e.getMessage() + " With File : " + aFilename);
			} finally { 
				try {
					stream.close();
				} catch (IOException e) {
					Log.w(TAG, "WritePrivateFile.IOException : " + e.getMessage() + " With File : " + aFilename);
				}		
			}
    	}
    	
    	return success;
	}


	/**
	 * True when at least one installed activity resolves an ACTION_VIEW intent for the URI.
	 */
	static boolean CanOpenURL(String aURL) {

		/*
		 * Creating the intent
		 */
		Intent tAppIntent = new Intent( Intent.ACTION_VIEW , Uri.parse( aURL ));
		PackageManager tPackageManager = mActivity.getPackageManager();
		
		/*
		 * Querying to see if there are any apps installed that can open the url
		 */
		List<ResolveInfo> tActivities = tPackageManager.queryIntentActivities(tAppIntent, 0);
		return tActivities.size() > 0;
	}

	/**
	 * With no activity able to handle the URI, startActivity throws ActivityNotFoundException;
	 * CanOpenURL tells whether such an activity exists.
	 */
	static void OpenURL(String aURL) {
		
		/*
		 * Creating the intent
		 */
		/*
		 * This will open the web browser to the included URL And will
		 * switch to the context of the default web browser, either
		 * Android or user specified
		 */
		Intent tBrowserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(aURL));
		mActivity.startActivity(tBrowserIntent);	
	}
	
	/*
	 * Returns if the device has access to the internet
	 */
	static boolean IsDeviceOnline() {
		
		Log.d(TAG_BILLING, "Is Device Online: " + mActivity.GetIsOnline());
		return mActivity.GetIsOnline();
	}
}
