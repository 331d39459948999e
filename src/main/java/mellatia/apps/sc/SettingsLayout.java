/*
 * A settings panel that is inflated from XML and takes its views, click listeners and the saved
 * sort label in onFinishInflate. One onClick handles every row, matching the clicked view by
 * reference. It flips the stored "sortOrder" preference and asks the activity's releases layout to
 * reload. It also opens external pages and sends email. Facebook and Twitter sharing first need a
 * stored primary connection from the application's ConnectionRepository. When one exists, a worker
 * thread copies the bundled icon to the files directory, posts it with a fixed text, and reports
 * back on the UI thread through the shared mProgressDialog.
 */
package mellatia.apps.sc;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.text.Html;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

import org.springframework.core.io.FileSystemResource;
import org.springframework.social.connect.Connection;
import org.springframework.social.connect.ConnectionRepository;
import org.springframework.social.facebook.api.Facebook;
import org.springframework.social.facebook.connect.FacebookConnectionFactory;
import org.springframework.social.twitter.api.Twitter;

/**
 * The class is its own click listener, so every row shares one onClick that tells the rows apart
 * by reference equality.
 */
public class SettingsLayout extends LinearLayout implements View.OnClickListener {
	
	/**
	 * Taken from the static MainActivity.instance during inflation, not from the constructor's
	 * context. It is used to read preferences, start activities and post work back to the UI
	 * thread.
	 */
	private MainActivity mActivity;
	
	private View mRemoveAds;
	private View mRestorePurchase;
	private View mTwitter;
	private View mInstagram;
	private View mTellAFriend;
	private View mSendFeedback;
	private View mFreeApp;
	private TextView mSortOrderValue;
	
	/**
	 * Shared by all three share paths. Each new share replaces it, and a worker thread dismisses
	 * whatever dialog the field holds when that thread finishes.
	 */
	private ProgressDialog mProgressDialog;
	/**
	 * Both come from MainApplication. postToFacebook and postToTwitter query the repository for a
	 * primary connection to choose between starting OAuth and posting.
	 */
	private ConnectionRepository connectionRepository;
	private FacebookConnectionFactory connectionFactory; 
	
	public SettingsLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		
		// Every handler goes through mActivity. If MainActivity.instance is still null here, the
		// preferences read below throws.
		mActivity = MainActivity.instance;
		
		mSortOrderValue = (TextView) findViewById(R.id.sortOrder_Value);
		mRemoveAds = findViewById(R.id.upgrade_layout);
		mRestorePurchase = findViewById(R.id.restore_layout);
		mTwitter = findViewById(R.id.twitter_layout);
		// The facebook_layout row is kept as mInstagram, and onClick matches this row's clicks
		// through that field.
		mInstagram = findViewById(R.id.facebook_layout);
		mTellAFriend = findViewById(R.id.tellafriend_layout);
		mSendFeedback = findViewById(R.id.feedback_layout);
		mFreeApp = findViewById(R.id.moreapps_layout);
		
		mSortOrderValue.setOnClickListener(this);
		mRemoveAds.setOnClickListener(this);
		mRestorePurchase.setOnClickListener(this);
		mTwitter.setOnClickListener(this);
		mInstagram.setOnClickListener(this);
		mTellAFriend.setOnClickListener(this);
		mSendFeedback.setOnClickListener(this);
		mFreeApp.setOnClickListener(this);
		mSortOrderValue.setClickable(true);
		mRemoveAds.setClickable(true);
		mRestorePurchase.setClickable(true);
		mTwitter.setClickable(true);
		mInstagram.setClickable(true);
		mTellAFriend.setClickable(true);
		mSendFeedback.setClickable(true);
		mFreeApp.setClickable(true);
		
		SharedPreferences prefs = mActivity.getSharedPreferences("MellaTia_Prefs", Context.MODE_PRIVATE);
		// Any stored value other than exactly "descending" shows the ascending label, including a
		// missing key, which defaults to "ascending". onClick uses the same test, so the label and
		// the toggle stay in step.
		String sortOrder = prefs.getString("sortOrder", "ascending");
		if(sortOrder.equals("descending")) 
			mSortOrderValue.setText("DATE, DESCENDING");
		else
			mSortOrderValue.setText("DATE, ASCENDING");
		connectionRepository = ((MainApplication) getContext().getApplicationContext()).getConnectionRepository();
        connectionFactory = ((MainApplication) getContext().getApplicationContext()).getFacebookConnectionFactory();
        
		// Showing the version is best effort: any exception from the package lookup or the view
		// cast is swallowed, and the label keeps its inflated text.
		try {
			((TextView)findViewById(R.id.version_label)).setText(mActivity.getPackageManager().getPackageInfo(mActivity.getPackageName(),0).versionName);
		} catch(Exception e) { }
	}
	
	/**
	 * Must run after onFinishInflate, because it uses mSortOrderValue. It applies whatever
	 * MainActivity.sol_heavy and manteka hold at call time.
	 */
	public void init() {
		((TextView)findViewById(R.id.settings_title)).setTypeface(MainActivity.sol_heavy);
		((TextView)findViewById(R.id.releaseDates_label)).setTypeface(MainActivity.manteka);
		((TextView)findViewById(R.id.sortOrder_label)).setTypeface(MainActivity.manteka);
		((TextView)findViewById(R.id.social_label)).setTypeface(MainActivity.manteka);
		((TextView)findViewById(R.id.twitter_label)).setTypeface(MainActivity.manteka);
		((TextView)findViewById(R.id.facebook_label)).setTypeface(MainActivity.manteka);
		((TextView)findViewById(R.id.upgrade_label)).setTypeface(MainActivity.manteka);
		((TextView)findViewById(R.id.restore_label)).setTypeface(MainActivity.manteka);
		((TextView)findViewById(R.id.moreapps_label)).setTypeface(MainActivity.manteka);
		((TextView)findViewById(R.id.tellafriend_label)).setTypeface(MainActivity.manteka);
		((TextView)findViewById(R.id.feedback_label)).setTypeface(MainActivity.manteka);
		((TextView)findViewById(R.id.version_label)).setTypeface(MainActivity.manteka);
		mSortOrderValue.setTypeface(MainActivity.manteka);
	}
	
	/**
	 * GONE also removes the row's space from the layout, not just its drawing.
	 */
	public void hideFreeApp() {
		mFreeApp.setVisibility(View.GONE);
	}

	@Override
	public void onClick(View v) {
		if(v == mSortOrderValue) {
			// Toggle the release date sort order and reload the releases list
			SharedPreferences prefs = mActivity.getSharedPreferences("MellaTia_Prefs", Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = prefs.edit();
			String sortOrder = prefs.getString("sortOrder", "ascending");
			// Example: a stored "descending" becomes "ascending" with the label DATE, ASCENDING,
			// and anything else becomes "descending". commit writes before returning, so the new
			// value is stored before getReleaseItems is called.
			if(sortOrder.equals("descending")) {
				mSortOrderValue.setText("DATE, ASCENDING");
				editor.putString("sortOrder", "ascending");
				editor.commit();
			} else {
				mSortOrderValue.setText("DATE, DESCENDING");
				editor.putString("sortOrder", "descending");
				editor.commit();
			}
			((ReleasesLayout)mActivity.mReleasesLayout).getReleaseItems();
		} else if(v == mSendFeedback) {
			// Opens an email chooser prefilled with the support address and a subject, with no
			// body or attachment.
			Intent sendIntent = new Intent(android.content.Intent.ACTION_SEND);
			sendIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[] { AppConfig.SUPPORT_EMAIL });
			sendIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "Sneaker Crush Support" );
			sendIntent.setType("text/plain");
			mActivity.startActivity(Intent.createChooser(sendIntent, "Email"));
		} else if(v == mTellAFriend) {
			// The tapped item's index picks the target: 0 is Facebook, 1 is Twitter, and any other
			// index is email.
			AlertDialog dialog = new AlertDialog.Builder(mActivity)
			.setTitle("Share with")
			.setItems(new String[] {"Facebook", "Twitter", "Email"}, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					if(which == 0) {
						postToFacebook();
					} else if(which == 1) {
						postToTwitter();
					} else {
						email();
					}
				}
			}).create();
			dialog.show();
		} else if(v == mRemoveAds) {
			// Only a confirmation: Yes opens the market listing for the pro package, and No just
			// closes the dialog with no callback.
			AlertDialog dialog = new AlertDialog.Builder(mActivity)
			.setTitle(null)
			.setMessage("Would you like to Upgrade to an Ad Free Pro version for 0.99?")
			.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=example.apps.sneakercrushpro"));
			        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
			        mActivity.startActivity(intent);
				}
			}).setNegativeButton("No", null).create();
			dialog.show();
		} else if(v == mRestorePurchase) {
			// Restoring a purchase is handed entirely to the activity's upgradeApp.
			mActivity.upgradeApp();
		} else if(v == mFreeApp) {
			// cb may be null, and then the tap does nothing.
			if(mActivity.cb != null) mActivity.cb.showMoreApps();
		} else if(v == mTwitter) {
			// Opens the profile in whatever app handles the view intent. CLEAR_WHEN_TASK_RESET
			// drops that activity when the task is reset from the launcher.
			Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://twitter.com/sampledevstudio"));
	        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
	        mActivity.startActivity(intent);
		} else if(v == mInstagram) {
			// Same pattern as the Twitter row, triggered by the row inflated from facebook_layout.
			Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://instagram.com/sampledevstudio"));
	        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
	        mActivity.startActivity(intent);
		}
	}
	
	/**
	 * Returns a fixed prefix joined with AppConfig.ONE_LINK, which becomes the Facebook photo
	 * caption and the tweet text. If an exception occurs, the empty string is returned.
	 */
	private String getSocialShareText() {
		String message = "";
		try {
			message = "Download Sneaker Crush! " + AppConfig.ONE_LINK;
		} catch(Exception e) {
			e.printStackTrace();
		}
		return message;
	}
	
	/**
	 * Builds the HTML body for the email share: one line of text plus an anchor whose href is
	 * AppConfig.ONE_LINK. email() turns it into styled text with Html.fromHtml.
	 */
	private String getEmailShareText() {
		String message = "";
		try {
			message = "Download Sneaker Crush to keep up with the latest sneaker releases!<br/><a href=\"" + AppConfig.ONE_LINK + "\">Download</a>";
		} catch(Exception e) {
			e.printStackTrace();
		}
		return message;
	}
	
	/**
	 * With no stored Facebook connection, it only starts the OAuth activity, passing the return
	 * class name, the settingsLayout flag and the provider; nothing is posted in that call.
	 */
	public void postToFacebook() { 
        Connection<Facebook> connection = connectionRepository.findPrimaryConnection(Facebook.class);
         
        if (connection == null){
        	Intent intent = new Intent();
	        intent.setClass(mActivity, FacebookWebOAuthActivity.class);
	        intent.putExtra("returnClassName", mActivity.getClass().getName());
	        intent.putExtra("settingsLayout", true);
	        intent.putExtra("provider", "facebook");
	        mActivity.startActivity(intent);
    				
        } else { 
          	// The dialog is shown on the UI thread before the worker starts. Both the success and
          	// the failure branch of the worker dismiss it through runOnUiThread.
          	mProgressDialog = new ProgressDialog(getContext());
       		mProgressDialog.setMessage("Posting...");
       		mProgressDialog.show();
       		// The copy and the network post run off the UI thread, since Android forbids network
       		// calls on the main thread.
       		new Thread() {
       			public void run() {
       				try {
       					// This copies the bundled icon into the app's files directory as
       					// mellatia.jpg, 512 bytes per read, until read returns -1. All three
       					// share paths write to this same file name.
       					try (InputStream in = getResources().openRawResource(R.drawable.icon_512);
       							FileOutputStream fos = mActivity.openFileOutput("mellatia.jpg", Context.MODE_WORLD_READABLE)) {
       						byte[] buf = new byte[512];
       						int len;
       						while((len = in.read(buf)) != -1){
       					    	fos.write(buf, 0, len);
       						}
       						fos.flush();
       					}
       					// Points at the file just written, because getFilesDir is the directory
       					// that openFileOutput writes into.
       					FileSystemResource resource = new FileSystemResource(new File(mActivity.getFilesDir(), "mellatia.jpg"));
       					// Looks the connection up again rather than reusing the local one. Any
       					// failure here or during the copy reaches the catch below, which logs it
       					// and shows an error toast.
       					connectionRepository.findPrimaryConnection(Facebook.class).getApi().mediaOperations().postPhoto(resource, getSocialShareText());
       					mActivity.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								mProgressDialog.dismiss();
								Toast.makeText(mActivity, "Release posted to Facebook", Toast.LENGTH_LONG).show();
							}
       					});
       				} catch(Exception e) {
       					Log.e("DEBUG", "ERROR OCCURRED! " + e.getLocalizedMessage(), e);
       					mActivity.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								mProgressDialog.dismiss();
								Toast.makeText(mActivity, "Error posting to Facebook", Toast.LENGTH_LONG).show();
							}
       					});
       				}
       			}
       		}.start();
        }
    }
	
	/**
	 * Mirrors postToFacebook, but uses TwitterWebOAuthActivity and a status update that carries
	 * the same text with the icon attached.
	 */
	public void postToTwitter() { 
        Connection<Twitter> connection = connectionRepository.findPrimaryConnection(Twitter.class);
         
        if (connection == null){
        	Intent intent = new Intent();
	        intent.setClass(mActivity, TwitterWebOAuthActivity.class);
	        intent.putExtra("returnClassName", mActivity.getClass().getName());
	        intent.putExtra("settingsLayout", true);
	        intent.putExtra("provider", "twitter");
	        mActivity.startActivity(intent);
    				
        } else { 
          	mProgressDialog = new ProgressDialog(getContext());
       		mProgressDialog.setMessage("Posting...");
       		mProgressDialog.show();
       		new Thread() {
       			public void run() {
       				try {
       					try (InputStream in = getResources().openRawResource(R.drawable.icon_512);
       							FileOutputStream fos = mActivity.openFileOutput("mellatia.jpg", Context.MODE_WORLD_READABLE)) {
       						byte[] buf = new byte[512];
       						int len;
       						while((len = in.read(buf)) != -1){
       					    	fos.write(buf, 0, len);
       						}
       						fos.flush();
       					}
       					FileSystemResource resource = new FileSystemResource(new File(mActivity.getFilesDir(), "mellatia.jpg"));
       					// updateStatus takes the text first and the image resource second, the
       					// reverse of the Facebook postPhoto call.
       					connectionRepository.findPrimaryConnection(Twitter.class).getApi().timelineOperations().updateStatus(getSocialShareText(), resource);
       					mActivity.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								mProgressDialog.dismiss();
								Toast.makeText(mActivity, "Release Tweeted", Toast.LENGTH_LONG).show();
							}
       					});
       				} catch(Exception e) {
       					Log.e("DEBUG", "ERROR OCCURRED! " + e.getLocalizedMessage(), e);
       					mActivity.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								mProgressDialog.dismiss();
								Toast.makeText(mActivity, "Error posting to Twitter", Toast.LENGTH_LONG).show();
							}
       					});
       				}
       			}
       		}.start();
        }
    }
	
	/**
	 * Needs no connection. It copies the icon off the UI thread, then on the UI thread builds a
	 * text/html send intent with the HTML body and the file as EXTRA_STREAM. Unlike the other two
	 * paths, its progress dialog has no message.
	 */
	public void email() {
      	mProgressDialog = new ProgressDialog(getContext());
   		mProgressDialog.show();
   		new Thread() {
   			public void run() {
   				try {
   					try (InputStream in = getResources().openRawResource(R.drawable.icon_512);
   							FileOutputStream fos = mActivity.openFileOutput("mellatia.jpg", Context.MODE_WORLD_READABLE)) {
   						byte[] buf = new byte[512];
   						int len;
   						while((len = in.read(buf)) != -1){
   					    	fos.write(buf, 0, len);
   						}
   						fos.flush();
   					}
   					mActivity.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							mProgressDialog.dismiss();
							Intent sendIntent = new Intent(android.content.Intent.ACTION_SEND);
							// Failures while adding extras are ignored, so the chooser still
							// opens, possibly without the text or the attachment.
							try {
								sendIntent.putExtra(android.content.Intent.EXTRA_TEXT, Html.fromHtml(getEmailShareText()));
								sendIntent.putExtra(android.content.Intent.EXTRA_STREAM, Uri.fromFile(new File(mActivity.getFilesDir(), "mellatia.jpg")));
							} catch(Exception e) {
								
							}
							sendIntent.setType("text/html");
                            mActivity.startActivity(Intent.createChooser(sendIntent, "Email"));
						}
   					});
   				} catch(Exception e) {
   					Log.e("DEBUG", "ERROR OCCURRED! " + e.getLocalizedMessage(), e);
   					// If the copy fails, the dialog is dismissed and no chooser opens; the user
   					// sees no message.
   					mActivity.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							mProgressDialog.dismiss();
						}
   					});
   				}
   			}
   		}.start();
    }
}
