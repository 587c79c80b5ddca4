/*
 * Hosts a native game engine inside an Android activity. onCreate builds a GLSurfaceView driven by
 * an IcewaveRenderer, places it in the inflated layout and stores the instance in the static
 * mActivity; the lifecycle, focus, key and touch callbacks then forward events to static native
 * Engine* methods. Most static helpers reach the app through mActivity, so they only work after
 * onCreate has stored it. Settings, promo codes and one-time flags persist in the private
 * "NunAttack" shared preferences. Purchases and app exit go through the Yodo14 SDK, and the static
 * isInShop flag, held while those screens are up, makes onPause leave the GL view and audio
 * running.
 */
package com.solderel;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.opengl.GLSurfaceView;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.VideoView;

import com.yodo1tier1.cmcc.nunattack.R;
import com.yodo1.sdk.game.Yodo14GameBasic;
import com.yodo1.sdk.game.Yodo14GameSmsPay;
import com.yodo1.sdk.game.Yodo14GameSmsPayListener;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashSet;
import java.util.Set;
import java.util.Timer;

import org.fmod.FMODAudioDevice;

@SuppressLint("NewApi") public class IceWaveActivity extends Activity
{
	/**
	 * Keys in the "NunAttack" preferences file; the video keys are chosen by profile number in
	 * isVideoEnabled and setVideoEnabled.
	 */
	private static final String PREF_VAL_ADS_CURRENCY				= "AdsCurrency";
	private static final String PREF_VAL_ADS_ENABLED				= "AdsEnabled";
	private static final String PREF_VAL_ADS_FOURTH_LEVEL_FINISED	= "AdsFourthLevelFinised";
	private static final String PREF_VAL_ADS_OFFERWALL_PROFILE		= "AdsOfferwallProfile";
	private static final String PREF_VAL_GENERAL_VIDEO				= "GeneralVideo";
	private static final String PREF_VAL_GOTY_DEFAULT_DATE			= "GotyDefaultDate";
	private static final String PREF_VAL_GOTY_POPUP_SHOWN			= "GotyPopupShown";
	private static final String PREF_VAL_PROFILE1_VIDEO				= "Profile1Video";
	private static final String PREF_VAL_PROFILE2_VIDEO				= "Profile2Video";
	private static final String PREF_VAL_PROFILE3_VIDEO				= "Profile3Video";

	private static final String TAG						= "libicewave-java";
	private static final String TAG_BILLING				= "libicewave-java-billing";
	private static final String TAG_FACEBOOK			= "libicewave-facebok";
	private static final String TAG_LIFETIME			= "libicewave-lifetime";
	
	/**
	 * Process-wide state shared by the static helpers that the engine calls; it is kept static so
	 * those helpers need no activity reference beyond mActivity.
	 */
	private static boolean 	mBillingSupported;
	private static boolean 	mCanPauseExceptions;
	private static boolean 	mConsumePurchases;
	private static boolean	mEngineInitialized;
	private static boolean 	mSupportOpenSL;
	/**
	 * Selects the BuyProduct path: true sends the purchase to the SMS pay SDK, false shows a local
	 * confirmation dialog that charges nothing.
	 */
	private	static boolean	reallyPay			= true;
	/**
	 * True while an SDK purchase or exit screen is in front; onPause reads it to keep the GL view
	 * and FMOD device running, and the SDK callbacks clear it.
	 */
	private static boolean	isInShop			= false;

	private static int 		mCurrentApiVersion;
	/**
	 * Set in onCreate and null before then; every static helper that touches preferences, dialogs
	 * or the UI thread dereferences it.
	 */
	private static IceWaveActivity mActivity	= null;
	public static FrameLayout mLayout;
	/**
	 * Banner position, already scaled down by 1.6 in EnableBannerAd.
	 */
	private static int		mBannerOffsetX;
	private static int		mBannerOffsetY;

	public static boolean USE_APK_EXPANSION = false;

	static
	{
		// Loads the FMOD native library when the class is first used, so its code is in place
		// before the mFMODAudioDevice field is created for an instance.
		System.loadLibrary("fmodex");
	}
	
	public static boolean isSupportingOpenSL()
	{
		return mSupportOpenSL;
	}
	public static IceWaveActivity getActivity() {
		return mActivity;
	}
	public static Context GetContext() {
		return mActivity;
	}
	  
	protected String[] getFacebookPermissions()
	{
		// Permission names handed out by this method; being protected, a subclass can override the
		// list.
		String[] aPermissions = { "publish_stream", "offline_access", "read_stream", "user_events", "friends_events", "friends_status", "user_status", "friends_photos", "user_photos", "friends_about_me", "friends_website", "email", "friends_birthday", "friends_location" };
		return	aPermissions;
	}

	/**
	 * Default catalog is empty, so GetProductCount returns 0 unless a subclass overrides this to
	 * return its products.
	 */
	protected CatalogEntry[] getCatalogEntry() {
		return new CatalogEntry[0];
	}
	

	public enum Managed { MANAGED, UNMANAGED }
	/**
	 * One purchasable product: SKU, display title, price and whether it is managed; the
	 * GetProduct* accessors read these fields by index.
	 */
	public static class CatalogEntry
	{
		public String 	mSku;
		public String	mTitle;
		public float	mPrice;
		public Managed 	mManaged;
		
		public CatalogEntry(String aSku, String aTitle, float aPrice, Managed aManaged)
		{
			mSku = aSku;
			mTitle = aTitle;
			mPrice = aPrice;
			mManaged = aManaged;
		}
	}
	
	private static CatalogEntry[] mCatalog = null;
	/**
	 * SKUs checked by IsProductPurchased; nothing in this class adds to it, so it stays empty
	 * here.
	 */
	private static Set<String> mOwnedItems = new HashSet<String>();


    /**
     * Maps a profile number to its preference key: -1 is the general setting and defaults to true,
     * 0 to 2 are the three profiles and default to false, and any other number returns false
     * without reading a key.
     */
    public static boolean isVideoEnabled(int aProfile)
    {
    	boolean tEnabled = false;
    	String 		main_store = "NunAttack";
    	SharedPreferences tPrefs = mActivity.getSharedPreferences(main_store, Context.MODE_PRIVATE);
    	switch( aProfile )
    	{
    	case -1:
    		tEnabled = tPrefs.getBoolean(PREF_VAL_GENERAL_VIDEO, true);
    		break;
    	case 0:
    		tEnabled = tPrefs.getBoolean(PREF_VAL_PROFILE1_VIDEO, false);
    		break;
    	case 1:
    		tEnabled = tPrefs.getBoolean(PREF_VAL_PROFILE2_VIDEO, false);
    		break;
    	case 2:
    		tEnabled = tPrefs.getBoolean(PREF_VAL_PROFILE3_VIDEO, false);
    		break;
    	}
    	
    	return tEnabled;
    }

    /**
     * Uses the same profile mapping as isVideoEnabled; for a profile outside -1 to 2 no key is
     * written, and the commit stores nothing new.
     */
    public static void setVideoEnabled(int aProfile, boolean aValue)
    {
        String 		main_store = "NunAttack";
        SharedPreferences tPrefs = mActivity.getSharedPreferences(main_store, Context.MODE_PRIVATE);
        SharedPreferences.Editor  editor = tPrefs.edit();
        if ( editor != null ) 
        {
        	switch( aProfile )
        	{
        	case -1:
        		editor.putBoolean(PREF_VAL_GENERAL_VIDEO, aValue);
        		break;
        	case 0:
        		editor.putBoolean(PREF_VAL_PROFILE1_VIDEO, aValue);
        		break;
        	case 1:
        		editor.putBoolean(PREF_VAL_PROFILE2_VIDEO, aValue);
        		break;
        	case 2:
        		editor.putBoolean(PREF_VAL_PROFILE3_VIDEO, aValue);
        		break;
        	}
            editor.commit();
        }         
        
    }

    /**
     * Reads the whole saved code set, adds aCode and writes the set back, so adding a code already
     * present leaves the stored set unchanged.
     */
    public static void addPromocodeString(String aCode)
    {
        String 		main_store = "NunAttack";
        SharedPreferences tPrefs = mActivity.getSharedPreferences(main_store, Context.MODE_PRIVATE);
        SharedPreferences.Editor  editor = tPrefs.edit();
        
        // SharedPreferencesHandler wraps the string-set read and write; the empty HashSet is the
        // result when nothing has been saved yet.
        Set<String> SavedCodes = SharedPreferencesHandler.getStringSet(tPrefs, "savedCodesList", new HashSet<String>());
        
        if ( editor != null ) 
        {
        	SavedCodes.add(aCode);
        	SharedPreferencesHandler.putStringSet(editor, "savedCodesList", SavedCodes);
            editor.commit();
        }    	
    }
    
    /**
     * True only if addPromocodeString stored exactly this string earlier; matching is
     * case-sensitive because it uses Set.contains.
     */
    public static boolean IsPromocodeUsed(String aCode)
    {
        String 		main_store = "NunAttack";
        SharedPreferences tPrefs = mActivity.getSharedPreferences(main_store, Context.MODE_PRIVATE);                
        Set<String> SavedCodes = SharedPreferencesHandler.getStringSet(tPrefs, "savedCodesList", new HashSet<String>());
        return SavedCodes.contains(aCode);
    }    
 
    /** Called when the activity is first created. */
    
	@Override 
	public void onCreate(Bundle savedInstanceState)
	{
		Log.v(TAG_LIFETIME, "public void onCreate(Bundle savedInstanceState)");
		
		super.onCreate(savedInstanceState);
		
		// Keeps the screen on and hides the status bar for the whole session; both flags are set
		// before setContentView.
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        // Title removal is requested before setContentView, which Android requires for window
        // features.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        
        
		// Cleared here so IsEngineInitialized reports false until other code sets it once the
		// engine is ready.
		SetEngineInitialized(false);
        
        
        mGLView = new GLSurfaceView(this);
        // The renderer gets the view itself, and setRenderer must run before the view is attached
        // and starts its render thread.
        mRenderer = new IcewaveRenderer(mGLView);
        mGLView.setRenderer(mRenderer);

        mGLView.setFocusable(true);
        mGLView.setFocusableInTouchMode(true);
        
		ExternalInterface.SetActivity(this);
        JavaVideoManager.SetActivity(this);
        // From this point the static helpers can reach the activity; the builder below and later
        // dialogs are created against it.
        mActivity = this;
        adbuilder = new AlertDialog.Builder(mActivity); 
        mConsumePurchases = false;
        // Catalog comes from the overridable getCatalogEntry, so the GetProduct* helpers use
        // whatever the concrete activity supplies.
        mCatalog = getCatalogEntry();
        ExternalInterface.SetAssetManager(getAssets());
        
        JavaVideoManager.SetAssetManager(getAssets());
        
        LinearLayout linear = (LinearLayout)View.inflate(this, R.layout.activity_main, null);
        // The GL view is added into this FrameLayout, and the video view is looked up inside the
        // same layout so it can sit over the game.
        mLayout = (FrameLayout) linear.findViewById(R.menu.main); 
        // On this single device model the layout itself is also made focusable; every other model
        // leaves focus to the GL view.
        if (Build.MODEL.compareTo("GT-N7000") == 0)
        {
        	mLayout.setFocusable(true);
        	mLayout.setFocusableInTouchMode(true);
        }
        mLayout.addView(mGLView);
        mVideoView = (VideoView)mLayout.findViewById(R.id.videoView); 
        // Video stays hidden until playback starts; the GL view is the visible surface.
        mVideoView.setVisibility(View.INVISIBLE);
        mGLView.setVisibility(View.VISIBLE);
        
        
        setContentView(linear);
        // Brings the video view, then its layout, then the root to the front, so the video view is
        // drawn above the GL view added earlier.
        mVideoView.bringToFront();
        mLayout.bringToFront();
        linear.bringToFront();       
        
        
        mBillingSupported = false;
        
        mCurrentApiVersion = android.os.Build.VERSION.SDK_INT;
        // Reset again in onResume and ResumeLocked; DisablePauseExceptions turns it off and
        // GetCanPauseExceptions reads it.
        mCanPauseExceptions = true; // If true, onPause are allowed
        mDeviceLocked = false;
       
        //Promotion & Ads Init
        PromptRateManager.Init(this, "", getAppPackageName());
        // Both helpers get the same "NunAttack" store name used by the preference methods in this
        // class.
        SharedPreferenceBridge.Init(this, "NunAttack");    
        
	}

	static final int RC_REQUEST = 10001; 

	protected GLSurfaceView mGLView = null;
	IcewaveRenderer mRenderer = null;
	Timer mVideoTimer = null;
	VideoView mVideoView = null;
	private boolean mPlayingVideo;
	private static AlertDialog.Builder adbuilder;
	/**
	 * Created once per activity instance; onStart and ResumeLocked start it, and onStop and
	 * onPause stop it.
	 */
	private FMODAudioDevice mFMODAudioDevice = new FMODAudioDevice();

	private Handler mHandler;
	String displayText = "";

	final Runnable mUpdateResults = new Runnable() {
	    public void run() {
	    	updateResultsInUi();
	    }
	};
	
	private void updateResultsInUi() {
	}
	
	private static boolean	mDeviceLocked = false;
	private static boolean 	mHasFocus = false;
	private static boolean	mCanPauseForActivity = false;
	/**
	 * One-shot buffer filled by LoadXml through SetXmlData and emptied by GetXmlData.
	 */
	private static String	mXmlData = "";

	
	private void EnableComScore()
	{
	}
	
	private void EnableTapJoy()
	{
	}
	
	/**
	 * Scales offsets down by 1.6 before storing them, e.g. 160 and 80 become 100 and 50. Offsets
	 * change only when enabling, and nothing happens at all below Honeycomb.
	 */
	public static void EnableBannerAd(boolean aEnable, int aOffsetX, int aOffsetY)
	{
		if( mCurrentApiVersion >= Build.VERSION_CODES.HONEYCOMB )
		{
			if( aEnable )
			{
    		    mBannerOffsetX = (int) (aOffsetX/1.6f);
    		    mBannerOffsetY = (int) (aOffsetY/1.6f);
		    }
			mActivity.RefreshAdBanner();
		}
	}
	
	public static void EnableFullScreenAd()
	{
	}
	
	public void getDisplayAdResponse(View view)
	{
	}
	
	public void getDisplayAdResponseFailed(String error)
	{
		Log.i("EASY_APP", "getDisplayAd error: " + error);
		// Stored for display elsewhere, prefixed so the source of the message is visible.
		displayText = "Banner Ads: " + error;
	}
	
	public void RefreshAdBanner()
	{
	}
	
	public void getFullScreenAdResponse()
	{
		Log.i("EASY_APP", "Displaying Full Screen Ad..");
	}
					  
	public void getFullScreenAdResponseFailed(int error)
	{
		Log.i("EASY_APP", "No Full Screen Ad to display: " + error);
	}

	public static void ShowOfferWall(int aProfile)
	{
	}

	public static boolean GetEnableAds()
	{
		return false;
	}

	public static void SetEnableAds(boolean aEnable)
	{
	}

	/**
	 * Reads a flag that defaults to false until SetFourthLevelCompleted stores a value.
	 */
	public static boolean GetFourthLevelCompleted()
	{
	    return mActivity.getSharedPreferences("NunAttack", Context.MODE_PRIVATE).getBoolean(PREF_VAL_ADS_FOURTH_LEVEL_FINISED, false);
	}

	public static void SetFourthLevelCompleted(boolean aEnable)
	{
		SharedPreferences prefs = mActivity.getSharedPreferences("NunAttack", Context.MODE_PRIVATE);
    	SharedPreferences.Editor edit = prefs.edit();
    	edit.putBoolean(PREF_VAL_ADS_FOURTH_LEVEL_FINISED, aEnable);
    	edit.commit();
	}

	/**
	 * Returns the stored value and then marks it shown, so the first call on a fresh install
	 * returns false and every later call returns true.
	 */
	public static boolean IsGOTYPopupShown()
	{
		boolean	tEnabled = mActivity.getSharedPreferences("NunAttack", Context.MODE_PRIVATE).getBoolean(PREF_VAL_GOTY_POPUP_SHOWN, false);
		if( !tEnabled )
		{
			SharedPreferences tPrefs = mActivity.getSharedPreferences("NunAttack", Context.MODE_PRIVATE);
	    	SharedPreferences.Editor  tEditor = tPrefs.edit();
	    	tEditor.putBoolean(PREF_VAL_GOTY_POPUP_SHOWN, true);
            tEditor.commit();
		}
		return tEnabled;
	}
	
	/**
	 * On first use stores aDate and returns it; after that returns the stored date and ignores
	 * aDate.
	 */
	public static String GetDefaultGotyDate(String aDate)
	{
		String	tDate = mActivity.getSharedPreferences("NunAttack", Context.MODE_PRIVATE).getString(PREF_VAL_GOTY_DEFAULT_DATE, "");
		if( tDate == "")
		{
			SharedPreferences tPrefs = mActivity.getSharedPreferences("NunAttack", Context.MODE_PRIVATE);
	    	SharedPreferences.Editor  tEditor = tPrefs.edit();
	    	tEditor.putString(PREF_VAL_GOTY_DEFAULT_DATE, aDate);
            tEditor.commit();
            tDate = aDate; 
		}
		return tDate;
	}
	
	public static void GetCurrency()
	{
	}
	
	public void getUpdatePoints(String currencyName, int pointTotal) {
	}
	
	public void getUpdatePointsFailed(String error) {
	}

	static native void GetMoreCurrency(int aAmount, int type);
	
	@Override
    public void onStart()
    {
		Log.v(TAG_LIFETIME, "public void onStart()");				
    	super.onStart();
    	// Audio output starts whenever the activity becomes visible; onStop stops it again.
    	mFMODAudioDevice.start();
    }
    
	@Override
	public void onDestroy()
	{
		Log.v(TAG_LIFETIME, "public void onDestroy()");
		super.onDestroy();
		// Engine shutdown runs after the framework teardown, and the SDK is destroyed last.
		EngineShutdown();
        Yodo14GameBasic.getInstance().destroy();
        
	}
	
	@Override
	public void onStop()
	{
		Log.v(TAG_LIFETIME, "public void onStop()");
		mFMODAudioDevice.stop();
		super.onStop();
		
	}
	
	@Override
	public void onPause()
	{
		Log.v(TAG_LIFETIME, "public void onPause()");
		// Video is stopped hard before the engine pauses; ResumeLocked resumes it when focus
		// returns.
		if( mPlayingVideo )
			JavaVideoManager.HardStop();
        
		// Argument 1 is passed here, while losing window focus passes 0; the native side reads
		// this as aKillSound.
		EngineOnPause(1);

		// While an SDK purchase or exit screen is up, the GL view and FMOD device are left
		// running, so the context is not flushed behind that screen.
		if(!isInShop)
		{
			// The flush is posted to the UI thread, so it runs after onPause returns rather than
			// inline.
			getActivity().runOnUiThread(new Runnable()
			{
            public void run()  
            {                       		       	
            	EngineGraphicFlushContext();		            	

            }
			});
			
			
			mGLView.onPause();
			mFMODAudioDevice.stop();
		}
		
		
		Yodo14GameBasic.getInstance().onPause(this);
		
		super.onPause();
	}

    @Override
    public void onResume() {
        Log.v(TAG_LIFETIME, "public void onResume()");
        super.onResume();
        
        mCanPauseExceptions = true; // If true, onPause are allowed
        // The GL view must be resumed here because onPause paused it; when onPause skipped that
        // pause this call is still made.
        mGLView.onResume();
        
        Yodo14GameBasic.getInstance().onResume(this);
    }
	
	@Override public void onWindowFocusChanged (boolean aHasFocus)
	{
		Log.v(TAG_LIFETIME, "public void onWindowFocusChanged (boolean aHasFocus)");
		super.onWindowFocusChanged (aHasFocus);
		boolean prevHasFocus = mHasFocus;
		mHasFocus = aHasFocus;
		
		if(aHasFocus)
		{
			Log.v(TAG_LIFETIME, "public void onWindowFocusChanged (boolean aHasFocus == true)");
			// Gaining focus resumes the engine with 1 and then runs ResumeLocked below; losing it
			// pauses the engine with 0 and marks the device as locked.
			EngineOnResume(1);
		}
		else
		{
			EngineOnPause(0);
		}
		
 		if( mHasFocus )
		{
 			ResumeLocked();
		}
		else // weve lost window focus. this means we must consider a device lock has happened (most unlocks dont result in local focus change)
		{
			mDeviceLocked = true;
		}
		
 		// Only true if the flag was set again between the branch above and here; otherwise
 		// ResumeLocked already cleared it.
 		if(mDeviceLocked && mHasFocus)  
 		{ 
 			ResumeLocked();	
 		} 		
	}
	
	@Override public void onConfigurationChanged(Configuration newConfig)
	{
		Log.v(TAG_LIFETIME, "public void onConfigurationChanged(Configuration newConfig)");
        super.onConfigurationChanged(newConfig);
	}
	
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		Log.v(TAG_LIFETIME, "public void onKeyUp(int keyCode, KeyEvent event)");
		// Engine key codes: DEL maps to 8 (ASCII backspace), the d-pad to 19 to 22, and any other
		// key to its Unicode character; a result of 0 means the engine is not told and the event
		// is reported unhandled.
		int results = 0;
		switch (keyCode) {
			case KeyEvent.KEYCODE_DEL:		  results = 8; break;
			case KeyEvent.KEYCODE_DPAD_LEFT:  results = 21; break;
			case KeyEvent.KEYCODE_DPAD_RIGHT: results = 22; break;
			case KeyEvent.KEYCODE_DPAD_UP:	  results = 19; break;
			case KeyEvent.KEYCODE_DPAD_DOWN:  results = 20; break;
		  default: results = event.getUnicodeChar();
		}
		if (results != 0) {
		  IceWaveActivity.EngineKeyUp(results);
		  return true;
		}
		
		return false;
	}
	
	
	@Override  public void onBackPressed()
	{
			// Back is always routed to the engine, so the system never finishes the activity from
			// this key.
			EngineBackButton();
	}
	
	
	
	@Override public boolean onKeyDown(int keyCode, KeyEvent event) {
		Log.v(TAG_LIFETIME, "public void onKeyDown(int keyCode, KeyEvent event)");
		int results = 0;
		switch (keyCode) {
			case KeyEvent.KEYCODE_DEL:		  results = 8; break;
			case KeyEvent.KEYCODE_DPAD_LEFT:  results = 21; break;
			case KeyEvent.KEYCODE_DPAD_RIGHT: results = 22; break;
			case KeyEvent.KEYCODE_DPAD_UP:	  results = 19; break;
			case KeyEvent.KEYCODE_DPAD_DOWN:  results = 20; break;
			// The volume, Enter, Home and Back cases leave results at 0, so after their action
			// they return false instead of sending EngineKeyDown.
			case KeyEvent.KEYCODE_VOLUME_UP:  {
				AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE); 
				audioManager.adjustVolume(AudioManager.ADJUST_RAISE, 0);
				break;
			}
			case KeyEvent.KEYCODE_VOLUME_DOWN: { 
				AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE); 
				audioManager.adjustVolume(AudioManager.ADJUST_LOWER, 0); 
				break;
			}
			case KeyEvent.KEYCODE_ENTER:
			{
				// Enter closes the soft keyboard rather than being passed to the engine as a
				// character.
				ExternalInterface.CloseKeyboard();
			}
			break;
			case KeyEvent.KEYCODE_HOME:{
				finish();
			}
			break;
			case KeyEvent.KEYCODE_BACK:{
				EngineBackButton();
			}
		    break;
			default: results = event.getUnicodeChar();
		}
		if (results != 0) {
			IceWaveActivity.EngineKeyDown(results);
			return true;
		}
		
		return false;
	}
	
	/**
	 * Maps one pointer sample to the engine's down, up or move call by its plain action; any other
	 * action sends nothing.
	 */
	private void sendEvent(int action, int id, int x, int y) {
		
		// The engine expects a bottom-left origin
		y = mGLView.getHeight()-y;
		
		switch (action) {
			case MotionEvent.ACTION_DOWN:
				// Example of the flip above: on a 720-pixel-high view a touch at y 100 reaches the
				// engine as y 620.
				EngineTouchDown(id, x, y);
				break;
			case MotionEvent.ACTION_UP:
				EngineTouchUp(id, x, y);
				break;
			case MotionEvent.ACTION_MOVE:
				EngineTouchMove(id, x, y);
				break;
			default:
				assert(false);
				break;
		}
	}
	@Override public boolean onTouchEvent(MotionEvent event) {
		Log.v(TAG_LIFETIME, "onTouchEvent(MotionEvent event)");
		// Before Eclair only one pointer is read, so touchCount is forced to 1 there.
		final boolean MULTITOUCH_SUPPORTED = Build.VERSION.SDK_INT >= Build.VERSION_CODES.ECLAIR;
		
		int touchCount = MULTITOUCH_SUPPORTED ? event.getPointerCount() : 1;
		
		boolean handled = false;
		
		// The action is matched masked. A secondary pointer's down or up is sent for that pointer
		// alone. CANCEL matches no case, so nothing is sent and false is returned.
		switch (event.getActionMasked()) {
			case MotionEvent.ACTION_POINTER_DOWN:
			case MotionEvent.ACTION_POINTER_UP:
				// The action index names the pointer that went down or up; the other pointers are
				// not sent for this event.
				final int index = event.getActionIndex();
				sendEvent(event.getActionMasked() == MotionEvent.ACTION_POINTER_DOWN ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_UP,
						event.getPointerId(index), (int)event.getX(index), (int)event.getY(index));
				handled = true;
				break;
			case MotionEvent.ACTION_DOWN:
			case MotionEvent.ACTION_MOVE:
			case MotionEvent.ACTION_UP:
				// The history size already counts samples per pointer.
				final int historyLen = event.getHistorySize();
				// Runs one past the history size so the last pass sends the current position; e.g.
				// 2 history samples and 2 pointers give 3 passes and 6 sendEvent calls.
				for (int i = 0; i <= historyLen; i++) {
					final boolean fromHistory = i < historyLen;
					if (MULTITOUCH_SUPPORTED && touchCount != 1) {
						for (int j = 0; j < touchCount; j++) {
							final int id = event.getPointerId(j);
							final int x = fromHistory ? (int)event.getHistoricalX(j, i) : (int)event.getX(j);
							final int y = fromHistory ? (int)event.getHistoricalY(j, i) : (int)event.getY(j);
							// Every pointer is sent with the event's own action, so on a move each
							// finger gets a move call with its own id.
							sendEvent(event.getAction(), id, x, y);
							handled = true;
						}
					} else {
						final int x = fromHistory ? (int)event.getHistoricalX(i) : (int)event.getX();
						final int y = fromHistory ? (int)event.getHistoricalY(i) : (int)event.getY();
						// Single pointer path always uses id 0, whatever id the system gave the
						// pointer.
						sendEvent(event.getAction(), 0, x, y);
						handled = true;
					}
				}
				break;
		}
		
		return handled;
	}

	static native boolean EngineInit(boolean aUseExpansion);

	/**
	 * Runs when focus comes back: clears the lock flag, resumes video only if it was playing and
	 * the window has focus, and restarts the FMOD device.
	 */
	public void ResumeLocked()
	{
		mDeviceLocked = false;
		if( mPlayingVideo && mHasFocus )
			JavaVideoManager.HardResume();
		mFMODAudioDevice.start();
		mCanPauseExceptions = true; // If true, onPause are allowed
	}
	
	static boolean CanVibrate()
	{ 
		return false;
	}
	
	
	static void Vibrate(long aDurationInMs)
	{
	}
	
	
	/**
	 * Turns pause exceptions off until the next onResume or ResumeLocked sets the flag back to
	 * true.
	 */
	static public void DisablePauseExceptions()
	{
		mCanPauseExceptions = false; // If true, onPause are allowed 
	}
	
	static public boolean GetCanPauseExceptions()
	{
		return mCanPauseExceptions;
	}
	
	
	//------------------------------------------------------------
	static int GetApiVersion()
	{
		// Set once in onCreate from the running SDK level; 0 before that.
		return mCurrentApiVersion;
	}
	@SuppressWarnings("unused")
	public GLSurfaceView GetGLView() {
		return mGLView;
	}
	
	
	@SuppressWarnings("unused")
	public VideoView GetVideoView() {
		return mVideoView;
	}
	
	@SuppressWarnings("unused")
	public void SetPlayingVideo(boolean aPlaying) {
		mPlayingVideo = aPlaying;
	}
	
	@SuppressWarnings("unused")
	public boolean IsPlayingVideo() {
		return mPlayingVideo;
	}
    
    static public boolean IsEngineInitialized()
    {
    	return mEngineInitialized;
    }
    
    static public void SetEngineInitialized(boolean aInit)
    {
    	mEngineInitialized = aInit;
    }
    
    //ICEWAVE-CUSTOMIZE-PACKAGE
    
    public String getAppPackageName() { return "You must define an App Package Name inside the derived Activity class";}
    public String GetStoreUrl() {
    	return "";
    }

    //ICEWAVE-CUSTOMIZE-PUSH_NOTIFICATION
    
    public String GetBackendServerAddress() { return "";}
    public static String GetBackendServerUrl() {
    	// Static entry points below delegate to the instance method on mActivity, so a subclass
    	// that overrides the instance method changes what these return.
    	return mActivity.GetBackendServerAddress();    	
    }
    
    public String GetPushNotification() { return "";}
    static public String  GetPushNotificationMessage() {
    	return mActivity.GetPushNotification();    	
    }
    
    public String GetPushNotificationSecret() { return "";}
    static public String  GetPushNotificationSecretUrl() {
    	return mActivity.GetPushNotificationSecret();    	
    }
    
    public static void SetOrientation(int aOrientation)
    {
    	// Takes an ActivityInfo orientation constant directly.
    	mActivity.setRequestedOrientation(aOrientation);
    }

    public static void CloseApplication()
    {
    	// Marked as in the shop so onPause leaves rendering and audio alone while the SDK exit
    	// prompt covers the game.
    	IceWaveActivity.isInShop = true;
    	     	
    	 Yodo14GameBasic.getInstance().exitGame(mActivity, new Yodo14GameBasic.Yodo14GameExitListener() {
 			    @Override
 			    public void onGameExit(boolean isExit) {
 			    	// Cleared as soon as the SDK answers, whether or not the user chose to exit.
 			    	IceWaveActivity.isInShop = false;
 			    	
 				if (isExit) {
 					// On exit: finish the activity, cancel notification id 0, then kill the
 					// process so nothing keeps running afterwards.
 					mActivity.finish();
 					NotificationManager notificationManager = (NotificationManager) mActivity.getSystemService(Context.NOTIFICATION_SERVICE);
 					notificationManager.cancel(0);
 					android.os.Process.killProcess(android.os.Process.myPid());
 				} 
 				
 			    }
 			});

    }
    
//ICEWAVE-CUSTOMIZE-INAPP-PURCHASES
    
	public boolean usingIAP() 
	{ 
		// Whether purchases are enabled is decided on the native side.
		return	EnginePurchaseDefined(); 
	}

    public static void ShowModalDialog(final String aCaption, final String aMessage)
    {
    	// Dialogs must be built on the UI thread, and this can be called from the engine thread,
    	// so the work is posted there.
    	mActivity.runOnUiThread(new Runnable() 
    	{
    		@Override
    		public void run() 
    		{
				new AlertDialog.Builder(IceWaveActivity.mActivity)
					.setTitle(aCaption)
					.setMessage(aMessage)
					.setPositiveButton("ok", new DialogInterface.OnClickListener() {
					    public void onClick(DialogInterface dialog, int which) { }
				 	})
					.show();
    		}
        });
    }

    
    
	static String LoadXml(String aUrl, boolean aAsynchronous)
	{  
		Log.d("libicewave-java", "Juha - LoadXml ");
		
        try
        {        
            // Always reads the same bundled asset, whatever URL or mode is passed.
            InputStream tStream = getActivity().getResources().getAssets().open("common/xml/bundle.xml");
   
            // Reads in 1024-byte chunks into a growing buffer until read returns -1 at end of
            // stream.
            byte[] tBuffer = new byte[1024];
            ByteArrayOutputStream tText = new ByteArrayOutputStream();
            int readed; 

            // Each chunk read into tBuffer is appended to tText.
            while ((readed = tStream.read (tBuffer)) != -1 )
            {
                tText.write(tBuffer, 0, readed);
            }
            tStream.close();
           
            // Converted with the platform default charset.
            String tNewText = tText.toString();
           
            // Keep only the text between the first '<' and the last '>'
            int f = tNewText.indexOf("<");
            // Example: "xx<a>1</a>\n" becomes "<a>1</a>". If the text has no '<', indexOf gives -1
            // and substring throws StringIndexOutOfBoundsException, which the IOException handler
            // does not catch.
            tNewText = tNewText.substring (f);
            f = tNewText.lastIndexOf (">");
            tNewText = tNewText.substring (0, f+1);

           
            SetXmlData(tNewText);
        }
        catch (IOException e)
        {
            Log.e("libicewave-java", "IO ERROR : "+e.toString());
            // On read failure the buffer holds "ERROR", which the engine receives as the result
            // instead of XML.
            SetXmlData("ERROR");
        }
        
        // Returns the buffer but leaves it set, so a later GetXmlData still hands it over once.
        Log.v("libicewave-java", "mXmlData"+mXmlData);
		return mXmlData;
	}
	
	/**
	 * Hands over the pending XML and resets the buffer to empty, so a second call returns an empty
	 * string until LoadXml or SetXmlData fills it again.
	 */
	static String GetXmlData()
	{
		String BufferXmlData="";
		
		if(mXmlData!="")
		{		
			BufferXmlData = mXmlData;
			mXmlData="";
		}
		
		return BufferXmlData;
	}

	static void SetXmlData(String aData)
	{
		mXmlData =aData;
	}

    /**
     * Native engine entry points. The static synchronized ones all lock IceWaveActivity.class, so
     * touch calls from the UI thread never overlap each other or a pause or resume call.
     */
    static native void EngineVideoEnded();
    static native void EngineResizeScreen (int aWidth, int aHeight, int aFlags);
    
    static native int EngineGetAndroidOpenglesVer();

    static protected synchronized native void EngineTouchDown (int aId, int aX, int aY);
    static protected synchronized native void EngineTouchUp (int aId, int aX, int aY);
    static protected synchronized native void EngineTouchMove (int aId, int aX, int aY);
    
    static native void EngineKeyDown (int aKeyCode);
    static native void EngineKeyUp (int aKeyCode);

    static native void EngineBackButton();

    static native void EngineGraphicFlushContext();
    static native void EngineGraphicContextReset();

    static synchronized native void EngineOnPause (int aKillSound);
    static synchronized native void EngineOnResume (int aReloadSound);

    static native void EngineSetCurrentDeltaTime (float aDeltaTime);
    static native void EngineSetSleepTime (float aSleepTime);
    static native boolean EngineUpdate();
    static native boolean EnginePurchaseDefined();
    /**
     * Purchase outcome callbacks, called by BuyProduct's SDK listener or its local dialog buttons
     * with the SKU that was requested.
     */
    static native void EnginePurchaseSucceeded(String aSku);
    static native void EnginePurchaseFailed(String aSku);
    static native void EnginePurchasePending(String aSku);
    static native void EnginePurchaseRefund(String aSku);
    static native void EnginePurchaseUserCancelled(String aSku);
    static native void EnginePurchaseAlreadyBought(String aSku);
    static native void EngineShutdown();
    static native int  EngineGetMaxFrameRate();
    static native void EngineEnableStereo();
    static native void EngineLocationAcquired(double aLatitude, double aLongitude, long aTimeAccuracy);
    static native void EngineCloseKeyboard();

    /**
     * Native callbacks for the social login and dialog flow; the Facebook* methods here do not
     * call them.
     */
    static native void EngineFacebookDialogCompleteWithUrl(String aUrl);
    static native void EngineFacebookDialogDidComplete(String aDialog);
    static native void EngineFacebookDialogDidFailWithError(String aError);
    static native void EngineFacebookDialogDidNotComplete(String aDialog);
    static native void EngineFacebookDialogDidNotCompleteWithUrl(String aUrl);
    static native void EngineFacebookDidLogin();
    static native void EngineFacebookDidLogout();
    static native void EngineFacebookDidNotLogin();
    static native void EngineFacebookGotAchievements(String aAchievements);
    static native void EngineFacebookGotFriendsList(String aFriends, int aCount);
    static native void EngineFacebookGotUserInfos(String aUserInfos);
    static native void EngineFacebookSetUsername(String aUsername);

    //ICEWAVE-CUSTOMIZE-SHARED-FACEBOOK
    static public void FacebookInit(String aAppId, String aAppKey)
    {
    }

    static public void FacebookLogin()
    {
    }

    static public void FacebookLogout()
    {
    }

    static public boolean FacebookIsLoggedIn()
    {
    	// Returns the SDK's music-available flag as its result.
    	return Yodo14GameBasic.getInstance().isMusicAvailable();
    }

    static public boolean FacebookPublish(String aName, String aUrl, String aCaption, String aDescription, String aImageUrl)
    {
    	return Yodo14GameBasic.getInstance().isMusicAvailable();
    }
    
    static public void FacebookPublishDialog(String aName, String aUrl, String aCaption, String aDescription, String aImageUrl)
    {
    	Log.d(TAG_FACEBOOK,"public static void FacebookPublishDialog(String aName, String aUrl, String aCaption, String aDescription, String aImageUrl)");
        // Builds the post parameters in a local bundle; nothing is sent from this method.
        Bundle parameters = new Bundle();
        parameters.putString("picture", aImageUrl);
        parameters.putString("caption", aCaption);
        parameters.putString("description", aDescription);
        parameters.putString("name", aName);
        parameters.putString("link", aUrl);
        parameters.putString("to", "");
    }

    static public void FacebookPublishFriends()
    {        
        Bundle parameters = new Bundle();
        parameters.putString("message",
               "UN Test, Ben oui!!");
        parameters.putString("filters", "app_users");
    }
    
    static public void FacebookRequestUsername()
    {
    }    

    static public void FacebookRequestUserInfos()
    {
    } 

    static public void FacebookRequestFriends()
    {
    } 


    static public void FacebookRequestAchievements(String aUserId)
    {
    } 

    static public void FacebookUnlockAchievement(String aAchievementURL, String aUserId)
    {
    } 

    static public void FacebookResetAchievement(String aAchievementURL, String aUserId)
    {
    } 

    /*ICEWAVE-CUSTOMIZE-SHARED-FLURRY*/

    static public void FlurryInit(String aApiKey, boolean aWithLocation)
    {
    	// These methods only write a log line naming the analytics call; no event is sent.
    	Log.v("libicewave-java", "mFlurry = new Flurry(mActivity, aApiKey, aWithLocation);");
    }

	static public void FlurrySendEvent(String aEventName, boolean aTimed)
	{
		Log.v("libicewave-java", "mFlurry.SendEvent(aEventName, aTimed);");
	}

	static public void FlurrySendEvent(String aEventName, String aValue, boolean aTimed)
	{
		Log.v("libicewave-java", "mFlurry.SendEventWithValue(aEventName, aValue, aTimed);\t");
	}

	static public void FlurrySendEvent(String aEventName, String[] aKeys, String[] aValues, boolean aTimed)
	{
		Log.v("libicewave-java", "mFlurry.SendEventWithValues(aEventName, aKeys, aValues, aTimed);");
	}

	static public void FlurryStopTimedEvent(String aEventName)
	{
		Log.v("libicewave-java", "mFlurry.StopTimedEvent(aEventName);\t");
	}

    //ICEWAVE-BILLING

    //----------------------------------------------------------------
    // Purchase Request
    //----------------------------------------------------------------
    static public boolean BuyProduct(final String aSku, String aPayload)
    {
    	Log.d(TAG,"PauseForActivity from BuyProduct");
    	 Log.i("tag1", "购买啊========" + aSku);
		
    	// Set before either path so onPause keeps the game running while the payment screen is up.
    	isInShop = true;
    	if(reallyPay)
    	{
			   // The SDK listener reports exactly one of success, failure or cancel to the engine,
			   // and each also clears isInShop.
			   Yodo14GameSmsPay.getInstance().startPay(IceWaveActivity.getActivity(),aSku, new Yodo14GameSmsPayListener() {
					
					@Override
					public void onSuccess() {
						EnginePurchaseSucceeded(aSku);
						isInShop = false;
					}
					
					@Override
					public void onFailed() {
						EnginePurchaseFailed(aSku);
						isInShop = false;
					}
					
					@Override
					public void onCanceled() {
						EnginePurchaseUserCancelled(aSku);
						isInShop = false;
					}
				});
    	}
    	else
    	{
    		// Test build: confirm the purchase locally without charging
    	 mActivity.runOnUiThread(new Runnable()  
	    	{
	    		  public void run()  
	    		  {	
	    			  
	    			  // The dialog builder is shared and static, so an SKU that matches none of
	    			  // these checks shows the message the builder held from the last call.
	    			  adbuilder.setTitle("提示");				
						if("PRODUCT_ACTIVITYLEVEL".equals(aSku))
						{
							adbuilder.setMessage("直接解锁再也不为金币困扰！测试包不收任何费用！");
						}
						else if ("PRODUCT_COINS1".equals(aSku))
						{
							adbuilder.setMessage("获得5个圣光普照，加送20000金币!测试包不收任何费用！");
						}
						else if("PRODUCT_REVIVELEVEL".equals(aSku))
						{
							adbuilder.setMessage("获得5个复活勋章，直接复活继续拯救世界！测试包不收任何费用！");
						}
						else if("PRODUCT_REDUCESKILLSTIME".equals(aSku))
						{
							adbuilder.setMessage("技能冷却时间减半快速杀敌！测试包不收任何费用！");
						}
						else if("PRODUCT_COINS2".equals(aSku))
						{
							adbuilder.setMessage("获得10个急速冷冻，加送60000金币！测试包不收任何费用！");
						}
						else if("PRODUCT_GOLDCHEST".equals(aSku))
						{
							adbuilder.setMessage("众多宝物等你开启！测试包不收任何费用！");
						}
						else if("PRODUCT_DOUBLECOINS".equals(aSku))
						{
							adbuilder.setMessage("双倍金币让游戏更顺利！测试包不收任何费用！");
						}
						else if("PRODUCT_GAMEACTIVITY".equals(aSku))
						{
							adbuilder.setMessage("激活正版解锁全部关卡！测试包不收任何费用！");
							
						}
						final AlertDialog ad = adbuilder.create();
				
				// Cancel reports a user cancel and OK reports success, in both cases with the SKU
				// captured from the call.
				ad.setButton(DialogInterface.BUTTON_NEGATIVE, "取消", new DialogInterface.OnClickListener() {  
			          
				    public void onClick(DialogInterface dialog, int which) {  
				    	
				    	EnginePurchaseUserCancelled(aSku);
				    	ad.dismiss();				    	
				    }    
				}); 
				ad.setButton(DialogInterface.BUTTON_POSITIVE, "确定", new DialogInterface.OnClickListener() {  
					          
				    public void onClick(DialogInterface dialog, int which) {
				    	
				    	EnginePurchaseSucceeded(aSku);
				    	 ad.dismiss();
		
				    }    
				    
				}); 
				ad.show();
    		  
	    		  
	    		  }         		
             });
    	}
    	
        // Returns true at once; the purchase result reaches the engine later through the Engine*
        // callbacks.
        return true;
	}
    
    
    static public boolean IsProductPurchased(String aProductId)
    {
    	return mOwnedItems.contains(aProductId);
    }
    
    static public short GetProductCount()
    {
    	// Narrowed to short; with the default empty catalog this is 0.
    	return (short)mCatalog.length;
    }

    static public String GetProductID(short aIndex)
    {
    	// Indexes the catalog directly, so an index outside 0 to count minus 1 throws
    	// ArrayIndexOutOfBoundsException.
    	return mCatalog[aIndex].mSku;
    }
    
    static public String GetProductTitle(short aIndex)
    {
    	return mCatalog[aIndex].mTitle;
    }

    static public float GetProductPrice(short aIndex)
    {
    	return mCatalog[aIndex].mPrice;
    }
    
    static boolean IsBillingSupported()
    {
    	// Reports the SDK's music-available flag as the billing support value.
    	return Yodo14GameBasic.getInstance().isMusicAvailable();
    }
    
    public boolean VerifyBillingSupport()
    {
        boolean billingSupported = false;
		return billingSupported;
   	}

    
    static void ForceClose()
    {
    	Log.v(TAG_LIFETIME, "public static class ForceClose()");
    	// Ends the process at once without running the remaining lifecycle callbacks.
    	android.os.Process.killProcess(android.os.Process.myPid());
    }

    static void ConsumePurchases()
    {
        Log.d("libjupiter-java-billing", "ConsumePurchases");
        mActivity.runOnUiThread(new Runnable() {
            public void run()  {        
            }
        });
    }
    
    public  boolean GetIsOnline() {
    	
    	boolean result=false;
    	
        // Airplane mode reports offline without asking the connectivity service.
        if(Settings.System.getInt(getContentResolver(), Settings.System.AIRPLANE_MODE_ON,0)!=0){
             Log.d(TAG,"Airplane Mode is On!");
        }else{     
             ConnectivityManager connectivity;
             NetworkInfo info;
             
             connectivity = (ConnectivityManager) this.getSystemService(Context.CONNECTIVITY_SERVICE);
             try
             {
	             // A null network or one that is not connected counts as offline; only a connected
	             // active network sets the result to true.
	             info = connectivity.getActiveNetworkInfo();
	             if(info == null || !info.isConnected()){
	                 Log.d(TAG,"Device is not Online!");
	            }else{
	                 Log.d(TAG,"Device is Online!");
	                 result=true;
	            }
             }
             catch (SecurityException exc)
             {
            	 Log.w(TAG,"you must enable ACCESS_NETWORK_STATE to see if device is Online!");
             }
        }
        
        return result;
    }
	
}
