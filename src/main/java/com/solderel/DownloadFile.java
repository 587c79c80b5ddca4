/*
 * Downloads a URL's body on an AsyncTask background thread. The part from the first '<' through
 * the last '>' goes to IceWaveActivity.SetXmlData. The task's result is its own URL, and
 * onPostExecute does nothing with it.
 */
package com.solderel;

import android.os.AsyncTask;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

class DownloadFile extends AsyncTask<String, Void, String> {

	private static final String TAG = "libicewave-java";
	
	String mUrl;
	
	@Override
	protected String doInBackground(String... urls) {
		
		// Only the first URL is used, and any others are ignored.
		mUrl = urls[0];
		Download();
		
		return mUrl;
	}

	@Override
	protected void onPostExecute(String result) {
		
	}
	
    public void Download() {
    	
    	try {
    		URL url = new URL(mUrl);
    		URLConnection connection = url.openConnection();
    		connection.connect();
		
    		InputStream input = new BufferedInputStream(url.openStream());
    		byte[] data = new byte[1024];
    		ByteArrayOutputStream document = new ByteArrayOutputStream();
    		int count = 0;
		
    		try {
    			while ((count = input.read(data)) != -1) {
    				document.write(data, 0, count);
    			}
    		} finally {
    			input.close();
    		}
    		String real_xml = document.toString();
    		// For "ok <a>1</a>\n" this keeps "<a>1</a>". Text that has a '<' but no '>' after it
    		// yields an empty string, because lastIndexOf gives -1 and substring(0, 0) follows.
    		real_xml = real_xml.substring(real_xml.indexOf("<"));
    		IceWaveActivity.SetXmlData(real_xml.substring(0,real_xml.lastIndexOf(">")+1));
    	} catch (IOException | StringIndexOutOfBoundsException e) {
    			Log.e(TAG, "IO ERROR : " + e.toString());
    			// On any IOException, or an answer without '<', the activity receives the literal
    			// "ERROR" instead of XML.
    			IceWaveActivity.SetXmlData("ERROR");
    	}
    }
}
