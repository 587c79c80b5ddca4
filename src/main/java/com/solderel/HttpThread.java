/*
 * Collects finished HttpRequest objects in a static list and, from its run loop, passes them to
 * native code in batches. sendRequest starts one HttpRequest thread per call, and each request
 * adds itself through addResponse. run polls every 150 ms and, under responseLock, hands a
 * snapshot array to addNativeResponses, then clears the list. destroyDirectByteBuffer reflectively
 * calls cleaner().clean() on a direct buffer to free it at once, printing and ignoring any
 * exception.
 */
package com.solderel;

import android.util.Log;

import java.lang.reflect.Method;
import java.nio.ByteBuffer;
import java.util.ArrayList;

public class HttpThread extends Thread {

	static {
		System.loadLibrary("NunAttack");
	}

	/**
	 * Guarded by responseLock; filled by request threads and emptied by run.
	 */
	private static ArrayList<HttpRequest> responses = new ArrayList<HttpRequest>();
	private static final Object responseLock = new Object();

	
	public static void destroyDirectByteBuffer(ByteBuffer toBeDestroyed)

	{

		Method cleanerMethod = null;

		Object cleaner = null;

		Method cleanMethod = null;

		try {

			cleanerMethod = toBeDestroyed.getClass().getMethod("cleaner");

			cleanerMethod.setAccessible(true);

			cleaner = cleanerMethod.invoke(toBeDestroyed);

			cleanMethod = cleaner.getClass().getMethod("clean");

			cleanMethod.setAccessible(true);

			cleanMethod.invoke(cleaner);

		} catch (Exception e) {
			e.printStackTrace();

		}

	}

	public void run() {
		System.out.println("HttpThread.run()");
		// loop
		while (true) {
			// addNativeResponses and clear run under the same lock as addResponse, so a response
			// arriving between the snapshot and the clear waits and is not lost.
			synchronized (responseLock) {
				if (!responses.isEmpty()) {
					HttpRequest[] respArr = new HttpRequest[responses.size()];
					respArr = responses.toArray(respArr);
					
					Log.v("libicewave-java", "run before addNativeResponses");
					addNativeResponses(respArr);
					Log.v("libicewave-java", "run after addNativeResponses");
					responses.clear();
				}
			}

			try {
				Thread.sleep(150);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Starts this thread, which then runs the polling loop for the life of the process.
	 */
	public void startThread2() {
		super.start();
	}

	public static void sendRequest(String url, String method,
			byte[] requestData, int id) {
		HttpRequest http = new HttpRequest(url, requestData, id, method);
		http.start();
	}

	public static void addResponse(HttpRequest data) {
		synchronized (responseLock) {
			responses.add(data);
		}
	}

	public static native void addNativeResponses(HttpRequest[] datas);

}
