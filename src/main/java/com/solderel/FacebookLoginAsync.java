/*
 * A Runnable whose run method is empty and does no work.
 */
package com.solderel;

class FacebookLoginAsync implements Runnable {

	@Override
	public void run() {
		
	}
}
