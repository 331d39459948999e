/*
 * Hosts the four tab layouts and switches between them, manages ads and the ad-removal purchase,
 * and routes back presses and incoming share intents. onCreate sets the static instance before
 * inflating so child layouts can reach the activity, and it loads the shared typefaces. It then
 * either applies a remembered unlock or starts IabHelper setup, whose inventory listener either
 * hides the banner or starts the one-minute banner refresh loop. Tab buttons report through
 * onTouch, which hides every layout and shows the touched one. Detail overlays added to
 * mMainContentView are tracked in mReleaseLayout and mHistoryItemLayout, and onBackPressed
 * forwards to them before offering to exit.
 */
package mellatia.apps.sc;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.chartboost.sdk.Chartboost;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.millennialmedia.android.MMAd;
import com.millennialmedia.android.MMInterstitial;
import com.millennialmedia.android.MMRequest;
import com.millennialmedia.android.MMSDK;
import com.millennialmedia.android.RequestListener;
import com.revmob.RevMob;
import com.revmob.ads.link.RevMobLink;

import org.json.JSONObject;

import mellatia.apps.sc.utils.IabHelper;
import mellatia.apps.sc.utils.IabResult;
import mellatia.apps.sc.utils.Inventory;
import mellatia.apps.sc.utils.Purchase;

public class MainActivity extends Activity implements View.OnTouchListener {
			
	/**
	 * While this is non-null, back presses go to this overlay's mBack button instead of the
	 * history overlay or the exit dialog.
	 */
	public ReleaseLayout mReleaseLayout;
	
	
	/**
	 * Static so layouts can read them without an activity reference; they are assigned only after
	 * setContentView, so HistoryLayout reads them later, in init and getView.
	 */
	public static Typeface customFontLight;
	public static Typeface customFontBold;
	public static Typeface manteka;
	public static Typeface graystroke;
	public static Typeface sol_heavy;
	
	public View mReleasesLayout;
	public View mFavoritesLayout;
	public View mSettingsLayout;
	public View mHistoryLayout;
	
	public HistoryItemLayout mHistoryItemLayout;
	
	private Button mReleasesButton;
	private Button mFavoritesButton;
	private Button mHistoryButton;
	private Button mSettingsButton;
	
	private ImageView mReleasesTabLabel;
	private ImageView mFavoritesTabLabel;
	private ImageView mHistoryTabLabel;
	private ImageView mSettingsTabLabel;
	
	public static final String PREFS_NAME = "MellaTia_Prefs";
	
	public static MainActivity instance;
	
	private RevMob revmob;
	public RevMobLink revmobLink;
	
	public Chartboost cb;
	
	static final String TAG = "DEBUG";
	
	public MMInterstitial interstitial;
	
	/**
	 * Set from the stored preference, the inventory query or a completed purchase; once it is
	 * true, refreshAdmob stops reposting itself.
	 */
	public boolean unlocked = false;
	
	IabHelper mHelper;
	IabHelper.QueryInventoryFinishedListener mGotInventoryListener = new IabHelper.QueryInventoryFinishedListener() {
	    public void onQueryInventoryFinished(IabResult result, Inventory inventory) {   
	        Log.d(TAG, "Query inventory finished.");
	        // A failed query shows an error dialog and returns without starting the refresh loop
	        // or hiding the banner.
	        if (result.isFailure()) {
	            complain("Failed to query inventory: " + result);
	            return;
	        }
	 
	        Log.d(TAG, "Query inventory was successful.");
	        Purchase unlockedPurchase = inventory.getPurchase(AppConfig.AD_REMOVAL_ID);
	        // Ownership found here is not written to preferences, so every launch repeats billing
	        // setup and this query.
	        unlocked = (unlockedPurchase != null);
	        Log.d(TAG, "User is " + (unlocked ? "unlocked" : "free"));
	        
	        if (!unlocked)
	        	mHandler.post(refreshAdmob);
	        else {
	        	findViewById(R.id.mainAdView).setVisibility(View.GONE);
	        	((SettingsLayout)mSettingsLayout).hideFreeApp();
	        }
	    }
	};
	
	IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
	    public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
	        Log.d(TAG, "Purchase finished: " + result + ", purchase: " + purchase);
	        if (result.isFailure()) {
	            return;
	        }
	        else {
	            Log.d(TAG, "Purchase successful.");
	            // The toast shows for any successful purchase; only the ad-removal SKU changes
	            // state below.
	            Toast.makeText(MainActivity.this, "Ads Removed!", Toast.LENGTH_LONG).show();
					            
	            if (purchase.getSku().equals(AppConfig.AD_REMOVAL_ID)) {
	                // bought the premium upgrade!
	                
	            	SharedPreferences settings = MainActivity.this.getSharedPreferences("MCNEWS_PREFS", 0);
	    			// Storing the flag lets the next onCreate skip billing setup entirely.
	    			SharedPreferences.Editor editor = settings.edit();
	    			editor.putBoolean("unlocked", true);
	    			editor.commit();
	    			
	                unlocked = true;
	                findViewById(R.id.mainAdView).setVisibility(View.GONE);
	                ((SettingsLayout)mSettingsLayout).hideFreeApp();
	            }
	        }
	        
	    }
	};
	
	private Handler mHandler;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		instance = this;
		
		setContentView(R.layout.main_activity);
		SharedPreferences settings = getSharedPreferences("MCNEWS_PREFS", 0);
		SharedPreferences.Editor editor = settings.edit();
		
		cb = Chartboost.sharedChartboost();
        cb.onCreate(this, AppConfig.CHARTBOOST_ID, AppConfig.CHARTBOOST_SIGNATURE, null);

		// Initialize MMSDK.
		MMSDK.initialize(this);
        
        mHandler = new Handler();
		
		// Container that the release and history detail overlays are added to, on top of the tab
		// content.
		mMainContentView = (RelativeLayout)findViewById(R.id.mainContentView);
       
        customFontLight = Typeface.createFromAsset(getAssets(), "fonts/Nexa_Light.otf");
        customFontBold = Typeface.createFromAsset(getAssets(), "fonts/Nexa_Bold.otf");
        manteka = Typeface.createFromAsset(getAssets(), "fonts/manteka.ttf");
        graystroke = Typeface.createFromAsset(getAssets(), "fonts/graystroke.otf");
        sol_heavy = Typeface.createFromAsset(getAssets(), "fonts/solheavy.ttf");
    
        Log.d("DEBUG", "sol_heavy is " + sol_heavy);
        
        mReleasesLayout = findViewById(R.id.releasesLayout);
        mFavoritesLayout = findViewById(R.id.favoritesLayout);
        mHistoryLayout = findViewById(R.id.historyLayout);
        mSettingsLayout = findViewById(R.id.settingsLayout);
        
        
        // With a remembered unlock, mHelper stays null; upgradeApp and onActivityResult check for
        // that before touching billing.
        if (settings.getBoolean("unlocked", false)) {
        	unlocked = true;
        	findViewById(R.id.mainAdView).setVisibility(View.GONE);
        	((SettingsLayout)mSettingsLayout).hideFreeApp();
        }
        else {
	        String base64EncodedPublicKey = "YOUR_BASE64_ENCODED_PUBLIC_KEY";
	        
	        mHelper = new IabHelper(this, base64EncodedPublicKey);

	        mHelper.enableDebugLogging(true);

			Log.d(TAG, "Starting setup.");
			// Setup completes asynchronously, and only a successful setup leads to the inventory
			// query.
			mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
			    public void onIabSetupFinished(IabResult result) {
			        Log.d(TAG, "Setup finished.");
	
			        if (!result.isSuccess()) {
			            // Oh noes, there was a problem.
			            complain("Problem setting up in-app billing: " + result);
			            return;
			        }
	
			        // IAB is fully set up. Now, let's get an inventory of stuff we own.
			        Log.d(TAG, "Setup successful. Querying inventory.");
			        mHelper.queryInventoryAsync(mGotInventoryListener);
			    }
			});
        }

        
		
		mReleasesButton = (Button)findViewById(R.id.buttonReleases);
		mFavoritesButton = (Button)findViewById(R.id.buttonFavorites);
		mHistoryButton = (Button)findViewById(R.id.buttonHistory);
		mSettingsButton = (Button)findViewById(R.id.buttonSettings);
		// Touch listeners are used instead of click listeners; onTouch acts on the finger-up
		// event.
		mReleasesButton.setOnTouchListener(this);
		mFavoritesButton.setOnTouchListener(this);
		mHistoryButton.setOnTouchListener(this);
		mSettingsButton.setOnTouchListener(this);
		
		mReleasesTabLabel = (ImageView)findViewById(R.id.releases_tab_label);
		mFavoritesTabLabel = (ImageView)findViewById(R.id.favorites_tab_label);
		mHistoryTabLabel = (ImageView)findViewById(R.id.history_tab_label);
		mSettingsTabLabel = (ImageView)findViewById(R.id.settings_tab_label);
				
		// Releases is the starting tab, so it is marked pressed by hand because no touch has
		// happened yet.
		mReleasesButton.setPressed(true);
		mReleasesTabLabel.setImageResource(R.drawable.label_releases_on);
		((ReleasesLayout)mReleasesLayout).getReleaseItems();
		
		// The launch intent goes through the same handling as intents delivered later.
		onNewIntent(getIntent());
		
		// Prefetches an interstitial without displaying it.
		cacheInterstitial(false);
		
	}
	/**
	 * While the banner is visible, loads a new ad and reposts itself every 60000 ms. An unlock
	 * ends the loop because that branch does not repost, and onDestroy removes any pending run.
	 */
	private Runnable refreshAdmob = new Runnable() {
		public void run() {
			if (instance != null) {
				if (unlocked) {
					Log.d("DEBUG", "Unlocked, returning...");
				}
				else {
					AdView ad = ((AdView)instance.findViewById(R.id.mainAdView));
					if (ad.getVisibility() == View.VISIBLE)
						ad.loadAd(new AdRequest.Builder().build());
					mHandler.postDelayed(refreshAdmob, 60000);
				}
			}
		}
	};
	
	/**
	 * Each call replaces interstitial with a new instance and starts a fetch. With show true, the
	 * ad is displayed once cached and a replacement is fetched with show false, so the chain stops
	 * after one display.
	 */
	private void cacheInterstitial(final boolean show) {
		
		interstitial = new MMInterstitial(this);

		// Create a request object.
		MMRequest request = new MMRequest();
		interstitial.setMMRequest(request);
		
		interstitial.setApid("YOUR_MM_APID");
		
		interstitial.setListener(new RequestListener.RequestListenerImpl() {

			// The requestCompleted callback indicates that the ad has been
			// sucessfully downloaded and cached and is ready to be displayed.
			@Override
			public void requestCompleted(MMAd mmAd) {
				Log.d("DEBUG", "interstitial cached");
				if (show) {
					interstitial.display();
					cacheInterstitial(false);
				}
			}
			
		});
		interstitial.fetch();
	}
	
	/**
	 * Displays the cached ad only if one is ready, and always starts fetching a fresh one
	 * afterwards.
	 */
	public void showInterstitial() {
		if (interstitial != null && interstitial.isAdAvailable()) {
			interstitial.display();
		}
			
		cacheInterstitial(false);
	}
	
	/**
	 * Starts the ad-removal purchase; mPurchaseFinishedListener handles its result. With mHelper
	 * null the unlock was remembered and there is nothing to buy.
	 */
	public void upgradeApp() {
		if (mHelper != null)
			mHelper.launchPurchaseFlow(this, AppConfig.AD_REMOVAL_ID, 10001, mPurchaseFinishedListener);
	}
	 
	/**
	 * Request code 10001 from upgradeApp returns here; when mHelper is null, every result goes to
	 * super.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	    // Pass on the activity result to the helper for handling
	    if (mHelper == null || !mHelper.handleActivityResult(requestCode, resultCode, data)) {
	        // not handled, so handle it ourselves (here's where you'd
	        // perform any handling of activity results not related to in-app
	        // billing...
	        super.onActivityResult(requestCode, resultCode, data);
	    }
	    else {
	        Log.d(TAG, "onActivityResult handled by IABUtil.");
	    }

	}
	
	@Override
	protected void onRestart() {
		Log.d("DEBUG", "ONRESTART");
		super.onRestart();
		// While a release overlay is visible, only a prefetch happens; otherwise a ready
		// interstitial is shown, or one is fetched and shown when it arrives.
		if (mReleaseLayout != null && mReleaseLayout.getVisibility() == View.VISIBLE) {
			cacheInterstitial(false);
		}
		else  {
			if (interstitial != null && interstitial.isAdAvailable())
				interstitial.display();
			else
				cacheInterstitial(true);
		}
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		
		// Mirrors the activity lifecycle for Chartboost: onCreate in onCreate, onStart and
		// startSession here, onStop and onDestroy below.
		cb.onStart(this);
		cb.startSession();
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		
		cb.onStop(this);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();

		Log.d(TAG, "Destroying helper.");
		if (mHelper != null) mHelper.dispose();
		// Cleared after disposal so that upgradeApp and onActivityResult stop using the helper.
		mHelper = null;
		
		// Cancels any pending banner refresh so the loop cannot outlive the activity.
		mHandler.removeCallbacks(refreshAdmob);
		
		cb.onDestroy(this);
	}
	
	@Override
	public void onBackPressed() {
		// The order is release overlay, then history overlay, then an exit confirmation; each
		// overlay is closed through the same handler its back button uses.
		if (mReleaseLayout != null) {
			mReleaseLayout.onClick(mReleaseLayout.mBack);
		}
		else if (mHistoryItemLayout != null) {
			mHistoryItemLayout.onClick(mHistoryItemLayout.mBack);
		}
		else {
		
			AlertDialog dialog = new AlertDialog.Builder(this).setTitle(null).setMessage("Exit?")
	                
	                .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
	                    
	                    public void onClick(DialogInterface dialog, int whichButton) {
	                        MainActivity.this.finish();    
	                    }
	                })
	                
	                .setNegativeButton("No", null)
	                .create();
	             
	        dialog.show();
		}
	}
		
	@Override
	protected void onNewIntent(Intent intent) {
		if (intent != null) {
			
			if (intent.getExtras() != null) {
				
				// A releaseDetails extra is parsed as JSON, shown as a release overlay and shared
				// immediately; a provider extra of "facebook" selects Facebook, and any other
				// value selects Twitter.
				String releaseDetails = intent.getExtras().getString("releaseDetails");
				if (releaseDetails != null) {
				
					try {
						JSONObject object = new JSONObject(releaseDetails);
						ReleaseLayout releaseLayout = (ReleaseLayout)LayoutInflater.from(this).inflate(R.layout.release_layout, null);
						releaseLayout.setDetails(object);
						LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
						mMainContentView.addView(releaseLayout, params);
						mReleaseLayout = releaseLayout;
						
						// Bad JSON or a missing provider extra is caught below; with a missing
						// provider, the overlay has already been added but nothing is shared.
						if (intent.getStringExtra("provider").equals("facebook"))
							mReleaseLayout.postToFacebook();
						else
							mReleaseLayout.postToTwitter();
					} catch (Exception e) {
						e.printStackTrace();
					}
					
					
				}
				else if (intent.getExtras().getBoolean("settingsLayout")) {
					// onTouch treats a null event as a completed touch, so this switches to the
					// settings tab before sharing from it.
					onTouch(mSettingsButton, null);
					if (intent.getStringExtra("provider").equals("facebook"))
						((SettingsLayout)mSettingsLayout).postToFacebook();
					else
						((SettingsLayout)mSettingsLayout).postToTwitter();
				}
			}
		}
	}
	
	public RelativeLayout mMainContentView;

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// A null event is accepted so code can switch tabs without a real touch; other actions
		// return false, leaving the button's own touch handling in effect.
		if (event == null || event.getAction() == MotionEvent.ACTION_UP) {
			
			// Every layout, button and label is reset first, and then only the matching tab is
			// turned on; a view that matches no button leaves all four hidden.
			mReleasesLayout.setVisibility(View.GONE);
			mFavoritesLayout.setVisibility(View.GONE);
			mHistoryLayout.setVisibility(View.GONE);
			
			mSettingsLayout.setVisibility(View.GONE);
			
			mReleasesButton.setPressed(false);
			mFavoritesButton.setPressed(false);
			mHistoryButton.setPressed(false);
			
			mSettingsButton.setPressed(false);
			
			mReleasesTabLabel.setImageResource(R.drawable.label_releases);
			mFavoritesTabLabel.setImageResource(R.drawable.label_favorites);
			mHistoryTabLabel.setImageResource(R.drawable.label_history);
			mSettingsTabLabel.setImageResource(R.drawable.label_settings);
			
			// Only the favorites, history and settings layouts get an init call on each selection.
			if (v == mReleasesButton){
				mReleasesLayout.setVisibility(View.VISIBLE);
				mReleasesButton.setPressed(true);
				mReleasesTabLabel.setImageResource(R.drawable.label_releases_on);
			}
			else if (v == mFavoritesButton) {
				((FavoritesLayout)mFavoritesLayout).init();
				mFavoritesLayout.setVisibility(View.VISIBLE);
				mFavoritesButton.setPressed(true);
				mFavoritesTabLabel.setImageResource(R.drawable.label_favorites_on);
			}
			else if (v == mHistoryButton) {
				((HistoryLayout)mHistoryLayout).init();
				mHistoryLayout.setVisibility(View.VISIBLE);
				mHistoryButton.setPressed(true);
				mHistoryTabLabel.setImageResource(R.drawable.label_history_on);
			}
			else if (v == mSettingsButton) {
				((SettingsLayout)mSettingsLayout).init();
				mSettingsLayout.setVisibility(View.VISIBLE);
				mSettingsButton.setPressed(true);
				mSettingsTabLabel.setImageResource(R.drawable.label_settings_on);
			}
			return true;
		}
		else return false;
	}
	
	/**
	 * Logs the message as an error and shows it in a dialog; billing failures report through here.
	 */
	void complain(String message) {
	    Log.e(TAG, "**** MC News Error: " + message);
	    alert("Error: " + message);
	}

	void alert(String message) {
	    AlertDialog.Builder bld = new AlertDialog.Builder(this);
	    bld.setMessage(message);
	    bld.setNeutralButton("OK", null);
	    Log.d(TAG, "Showing alert dialog: " + message);
	    bld.create().show();
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
	    super.onConfigurationChanged(newConfig);
	}
}
