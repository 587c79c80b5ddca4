/*
 * Tracks a push-notification registration state and relays completion callbacks to native code.
 * The static query and request methods only log; GetIsRegistered and GetIsRegisteredOnServer
 * return false, and GetRegistrationId returns "". onRegistered and onUnregistered update shared
 * preferences through SharedPreferenceBridge, notify native code and reset mGCMTransState to
 * GCM_NULL. onError reports a failure only while a registration or unregistration is pending.
 */
package com.solderel;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

public class GalGCMessaging {
 
	
	public static final String JUPITERTAG = "libicewave-java-GCM";
	
	public enum GCMTransState {

		GCM_NULL,
		GCM_REGISTERING,
		GCM_UNREGISTERING
	}
	
	/**
	 * Selects which native failure callback onError calls. onError in a pending state,
	 * onRegistered and onUnregistered each set it back to GCM_NULL.
	 */
	public static GCMTransState mGCMTransState =  GCMTransState.GCM_NULL;
	
	/**
	 * The sender id is ignored.
	 */
	public GalGCMessaging(String aSenderId) {}
	
	
	public static void CheckIsGoogleSynched() {
		
		Log.v(JUPITERTAG, "Entering GalGCMessaging::GetIsRegisteredOnServer");
	}
	
	public static boolean GetIsRegistered() {
		
		Log.v(JUPITERTAG, "Entering GalGCMessaging::GetIsRegisteredOnServer");
		return false;
	}

	public static boolean GetIsRegisteredOnServer() {
		
		Log.v(JUPITERTAG, "Entering GalGCMessaging::GetIsRegisteredOnServer");
		return false;
	}
	
	public static String GetRegistrationId() {
		
		Log.v(JUPITERTAG, "Entering GalGCMessaging::GetRegistrationId");
	    return "";
	}
	
	public static void Register(String aSenderId) {
    
		Log.v(JUPITERTAG, "Entering GalGCMessaging::Register");
	}
	
	public static void Unregister() {
    
		Log.v(JUPITERTAG, "Entering GalGCMessaging::Unregister");
	}
    
    protected void MessageReceived(Context context, Bundle aMessage) {
    
    	Log.v(JUPITERTAG, "Entering GalGCMessaging::MessageReceived");
    }
    
	/**
	 * Method called on receiving a new message.
	 * 
	 */
	protected void onMessage(Context context, Intent intent) {
		
		Log.v(JUPITERTAG, "Entering GalGCMessaging::onMessage");

        // getExtras returns null when the intent carries no extras, so MessageReceived can receive
        // null.
        MessageReceived(context, intent.getExtras());
	}

	/**
	 * Method called on registration error.
	 * 
	 * @param context
	 *            application's context.
	 * @param errorId
	 *            error id returned by the GCM service.
	 */
	protected void onError(Context context, String errorId) {
		
		Log.v(JUPITERTAG, "Entering GalGCMessaging::onError");
		
		// In GCM_NULL an error is logged only; nothing is reported and the state stays unchanged.
		switch (mGCMTransState) {
			
			case GCM_REGISTERING:
				
				RegistrationFailed(errorId);	
				mGCMTransState = GCMTransState.GCM_NULL;
				break;
				
			case GCM_UNREGISTERING:
							
				UnregistrationFailed(errorId);	
				mGCMTransState = GCMTransState.GCM_NULL;
				break;
				
			default:break;
		}
		
	}

	/**
	 * Method called on device registered
	 * @param context
	 *            application's context.
	 * @param registrationId
	 *            The device's registration ID.
	 */
	protected void onRegistered(Context context, String registrationId) {
		
		Log.v(JUPITERTAG, "Entering GalGCMessaging::onRegistered");
		// Stores the new id and marks the device as synchronised before native code hears of the
		// success.
		SharedPreferenceBridge.SetSharedPrefString("archived_registration_id", registrationId);
		SharedPreferenceBridge.SetSharedPrefBool("notification_google_synched", true);
		
		RegistrationSucceeded(registrationId);	
		mGCMTransState = GCMTransState.GCM_NULL;
	}

	/**
	 * Method called on device un registered.
	 * @param context
	 *            application's context.
	 * @param registrationId
	 *            The device's old registration ID.
	 */
	protected void onUnregistered(Context context, String registrationId) {
		
		Log.v(JUPITERTAG, "Entering GalGCMessaging::onUnregistered");
		// Clears the stored id, yet still sets notification_google_synched to true.
		SharedPreferenceBridge.SetSharedPrefString("archived_registration_id", "");
		SharedPreferenceBridge.SetSharedPrefBool("notification_google_synched", true);
		
		UnregistrationSucceeded();
		mGCMTransState = GCMTransState.GCM_NULL;
	}

	/**
	 * Implemented in native code; the state resets after these calls, so the native side sees the
	 * state of the request that finished.
	 */
	private static native void RegistrationFailed(String errorId);
	private static native void UnregistrationFailed(String errorId);
	
	private static native void RegistrationSucceeded(String registrationId);
	private static native void UnregistrationSucceeded();
}
