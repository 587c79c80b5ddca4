/*
 * Performs one HTTP request on its own thread and keeps the outcome in fields that HttpThread
 * later hands to native code. The constructor parses the URL. run sends a form-encoded POST body
 * or issues a GET, then buffers the whole response into responseData. returnCode stays 0 on
 * success and becomes 1 on any failure.
 */
package com.solderel;

import android.util.Log;

import java.io.BufferedInputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.nio.ByteBuffer;

/**
 * One thread per request. This object is always queued with HttpThread when the request ends,
 * failures included.
 */
public class HttpRequest extends Thread {

	static {
		// Loads the native library that nativeAlloc and nativeDealloc bind to.
		System.loadLibrary("NunAttack");
	}

	/**
	 * Body for POST; its length fixes the streamed content length, so it must not be null for
	 * POST.
	 */
	byte[] requestData;
	int id;
	String requestMethod;

	/**
	 * 1 marks a failed connection, an exception or an empty response body; responseData then stays
	 * null and responseDataLength 0.
	 */
	int returnCode;
	byte[] responseData;
	int responseDataLength;
	URL url;

	public HttpRequest(String url, byte[] requestData, int id,
			String requestMethod) {
		this.requestData = requestData;
		this.id = id;
		this.requestMethod = requestMethod;

		returnCode = 0;
		responseDataLength = 0;
		try {
			// A malformed URL is only printed; url stays null, so openConnection throws in run and
			// returnCode becomes 1.
			this.url = new URL(url);
			System.out.println("HttpRequest::HttpRequest() id -> " + id
					+ " url -> " + url);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void run() {
		System.out.println("HttpRequest.run()");

		URLConnection con;
		try {
			con = url.openConnection();
		} catch (Exception e) {
			e.printStackTrace();
			returnCode = 1;
			HttpThread.addResponse(this);
			return;
		}

		try {
			// The comparison is case-sensitive; a method other than "POST" or "GET" leaves the
			// connection's default, GET.
			if (requestMethod.equals("POST")) {
				((HttpURLConnection) con).setRequestMethod("POST");
				((HttpURLConnection) con).setRequestProperty("Content-Type",
						"application/x-www-form-urlencoded");
				((HttpURLConnection) con).setDoOutput(true);
				((HttpURLConnection) con)
						.setFixedLengthStreamingMode(requestData.length);

				System.out.println("HttpRequest requestData.capacity() -> "
						+ requestData.length);

				OutputStream out = ((HttpURLConnection) con).getOutputStream();
				StringBuffer strbuf = new StringBuffer();
				// Builds a debug line listing each body byte as a signed decimal value.
				for (int i = 0; i < requestData.length; i++) {
					strbuf.append(requestData[i] + ", ");
				}
				System.out.println("HttpRequest sent -> " + strbuf.toString());
				out.write(requestData);
				out.flush();
				out.close();
			} else if (requestMethod.equals("GET")) {
				((HttpURLConnection) con).setRequestMethod("GET");
			}

			BufferedInputStream in = new BufferedInputStream(
					((HttpURLConnection) con).getInputStream());

			// Count the response bytes, then rewind to read them
			int size = 0;
			// The mark limit lets BufferedInputStream keep the whole body, so reset can return to
			// its start after the bytes are counted one by one. A 300-byte body gives size 300,
			// then a 300-byte array filled from the start.
			in.mark(Integer.MAX_VALUE);

			while ((in.read()) != -1) {
				size++;
			}

			System.out.println("HttpRequest read buffer -> " + size + " bytes.");

			// An empty body counts as a failure.
			if (size > 0) {
				in.reset();
				Log.v("libicewave-java", "HttpRequest successful");
				responseData = new byte[size];
				responseDataLength = size;
				in.read(responseData);
			} else {
				Log.v("libicewave-java", "HttpRequest failed");
				returnCode = 1;
			}

			in.close();
		} catch (Exception e) {
			Log.v("libicewave-java", "HttpRequest catching exception");
			e.printStackTrace();
			returnCode = 1;
		} finally {
			Log.v("libicewave-java", "HttpRequest finally");
			// Queues the request before disconnecting, and this also happens after an exception.
			HttpThread.addResponse(this);
			((HttpURLConnection) con).disconnect();
		}
	}

	public static native ByteBuffer nativeAlloc(int size);

	public static native void nativeDealloc(Object buff);

}
