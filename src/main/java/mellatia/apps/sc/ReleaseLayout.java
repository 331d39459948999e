/*
 * Shows the detail screen for one release, built from a JSON object passed to setDetails after the
 * layout is inflated. onFinishInflate must run first, since it wires the buttons, the shared image
 * loader and the social connection repository that later calls use. setDetails fills the text, the
 * image pager, the calendar and buy buttons, and bumps an interstitial counter. Button taps go
 * through onClick, which toggles a favorites list kept as a JSON array in shared preferences, adds
 * a calendar event, opens buy links, or shares through email, Facebook or Twitter. Each share path
 * downloads the first image to one private file before sending it.
 */
package mellatia.apps.sc;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.fedorvlasov.lazylist.ImageLoader;
import com.viewpagerindicator.CirclePageIndicator;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.GregorianCalendar;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.springframework.core.io.FileSystemResource;
import org.springframework.social.connect.ConnectionRepository;
import org.springframework.social.facebook.api.Facebook;
import org.springframework.social.facebook.connect.FacebookConnectionFactory;
import org.springframework.social.twitter.api.Twitter;

/**
 * Doubles as the click listener for all five of its buttons, so onClick tells them apart by
 * comparing the view reference.
 */
public class ReleaseLayout extends LinearLayout implements View.OnClickListener{
	
	/**
	 * Name of the single private file each share path overwrites with the first image before
	 * handing it to email, Facebook or Twitter.
	 */
	private final String FILE_NAME = "mellatia.jpg";
	
	private MainActivity mActivity;
	private JSONObject mJSONObject;	
	private TextView mTitle;
	public Button mBack;
	private Button mShare, mFavorite, mCalendar;
	private Button mBuyButton;
	private ViewPager mViewPager;
	private CirclePageIndicator mIndicator;
	private ReleasePagerAdapter mPagerAdapter;
	
	//---JSON data
	private ArrayList<String> mImageURLs = new ArrayList<String>();
	/**
	 * Release ids marked as favorite, reloaded from preferences on every setDetails and written
	 * back whole by saveFavorites.
	 */
	public ArrayList<String> mFavorites = new ArrayList<String>();
	public ArrayList<String> mAlarms = new ArrayList<String>();
	public ArrayList<String> mAlarmIds = new ArrayList<String>();
	/**
	 * Used only when the JSON has a single "buyme" link; otherwise the two lists below hold a
	 * choice of shops.
	 */
	private String mBuyLink;
	/**
	 * Parallel to mBuyLinkNames: the URL at index i belongs to the shop name at index i, which
	 * lets the chooser's item index select the link.
	 */
	private ArrayList<String> mBuyLinks = new ArrayList<String>();
	private ArrayList<String> mBuyLinkNames = new ArrayList<String>();
	//---
	
	//---ImageLoader
	protected ImageLoader imageLoader;
	//---
	
	//---Facebook & Social
	private ProgressDialog mProgressDialog;
	private ConnectionRepository connectionRepository;
	private FacebookConnectionFactory connectionFactory;
	//end
	
	private ProgressBar mProgressBar;
	/**
	 * Mirrors whether this release's id is in mFavorites and picks which branch the favorite
	 * button takes.
	 */
	private boolean isFavorite = false;
	
	public ReleaseLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	@Override
	protected void onFinishInflate() {
		// Finds the child views after inflation, so no view field is usable until this has run.
		super.onFinishInflate();
		mActivity = MainActivity.instance;
		
		mTitle = (TextView) findViewById(R.id.release_title);
		mBack = (Button) findViewById(R.id.release_buttonBack);
		mShare = (Button) findViewById(R.id.release_buttonShare);
		mFavorite = (Button) findViewById(R.id.release_buttonFavorite);
		mCalendar = (Button) findViewById(R.id.release_buttonCalendar);
		mBuyButton = (Button) findViewById(R.id.button_buyme);
		mViewPager = (ViewPager) findViewById(R.id.releasePager);
		mIndicator = (CirclePageIndicator)findViewById(R.id.pageIndicator);
		mBack.setOnClickListener(this);
		mShare.setOnClickListener(this);
		mFavorite.setOnClickListener(this);
		mCalendar.setOnClickListener(this);
		mBuyButton.setOnClickListener(this);
		
		// One shared loader obtained from the activity, so the scale-decode flag set here affects
		// every other screen that uses it.
		imageLoader = ImageLoader.getInstance(mActivity);
		
		//---Facebook
		connectionRepository = ((MainApplication) getContext().getApplicationContext()).getConnectionRepository();
		connectionFactory = ((MainApplication) getContext().getApplicationContext()).getFacebookConnectionFactory();
	}
	
	/**
	 * Expects keys "title", "colorway", "date" and "price", with optional "description", "urls",
	 * "buyme" or "buymelinks" and "id".
	 */
	public void setDetails(JSONObject object){
		mTitle.setTypeface(MainActivity.sol_heavy);
		// Scaled decoding is turned off while this screen shows full images; the back button turns
		// it on again.
		imageLoader.setScaleDecode(false);
		// Must be assigned before loadFavorites, which reads the "id" key from it.
		mJSONObject = object;
		
		loadFavorites();
		
		TextView detail_title = (TextView) findViewById(R.id.release_detailsTitle);
		TextView detail_subTitle1 = (TextView) findViewById(R.id.release_detailsSubtitle_1);
		TextView detail_subTitle2 = (TextView) findViewById(R.id.release_detailsSubtitle_2);
		TextView detail_subTitle3 = (TextView) findViewById(R.id.release_detailsSubtitle_3);
		TextView detail_description = (TextView) findViewById(R.id.release_detailsDescription);
		detail_title.setTypeface(MainActivity.manteka);
		detail_subTitle1.setTypeface(MainActivity.manteka);
		detail_subTitle2.setTypeface(MainActivity.manteka);
		detail_subTitle3.setTypeface(MainActivity.manteka);
		detail_description.setTypeface(MainActivity.manteka);
		detail_title.setSelected(true);
		detail_subTitle1.setSelected(true);
		detail_subTitle2.setSelected(true);
		detail_subTitle3.setSelected(true);
		detail_description.setSelected(true);
		
		//-----Buy Button
		mBuyButton.setTypeface(MainActivity.sol_heavy);
		
		// The four required fields share one try, so a missing key stops the fields after it and
		// leaves the description untouched.
		try {
			detail_title.setText(object.getString("title"));
			detail_subTitle1.setText(object.getString("colorway"));
			detail_subTitle2.setText(object.getString("date"));
			detail_subTitle3.setText(object.getString("price"));
			
			if(object.has("description")){
				detail_description.setText(object.getString("description"));
			}
			else{
				detail_description.setVisibility(View.GONE);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		
		
		
		// Copied from the detail title, so the header matches whatever that view ended up showing.
		mTitle.setText(detail_title.getText().toString());
		mTitle.setSelected(true);
		
		//---Setting up image
		try {
			// URLs are appended to mImageURLs in order; the first one is the image every share
			// path downloads.
			JSONArray imgArray = object.getJSONArray("urls");
			for(int i = 0; i<imgArray.length(); i++){
				mImageURLs.add((String) imgArray.get(i));
			}
			mPagerAdapter = new ReleasePagerAdapter();
			mViewPager.setAdapter(mPagerAdapter);
			// Keeping as many offscreen pages as there are images means every page stays inflated,
			// so swiping back never reloads an image.
			mViewPager.setOffscreenPageLimit(mImageURLs.size());
			mIndicator.setViewPager(mViewPager);
		} catch (Exception e) {
			e.printStackTrace();
		}
		//---
		
		//----Make the calendar button only appear if the release date has full date on it,
		//i.e. 06.30.2014 vs 06.2014
		try{
			// Counts dots by cutting the string after each one: "MM.DD.YYYY" gives 2 and keeps the
			// button, while "MM.YYYY" gives 1 and hides it. A missing "date" key throws and leaves
			// the button shown.
			String dateString = mJSONObject.getString("date");
			int i = 0;
			while(dateString.indexOf(".") > -1){
				dateString = dateString.substring(dateString.indexOf(".")+1);
				i++;
			}
			if (i != 2) mCalendar.setVisibility(View.GONE);
		}
		catch(Exception e){
			e.printStackTrace();
		}
		//----End of Calendar button adjustment
		
		//----Setting up the buyme link button
		mBuyLinks.clear();
		mBuyLinkNames.clear();
		// "buyme" wins when both keys exist. With "buymelinks", each key of that object becomes a
		// shop name and its value the URL, in the order names() returns them.
		try {
			if (mJSONObject.has("buyme")){
				mBuyLink = mJSONObject.getString("buyme");
				mBuyButton.setVisibility(View.VISIBLE);
			}
			// This is if we will allow to choose website to buy FROM
			else if (mJSONObject.has("buymelinks")){
				JSONObject buyLinksJSON = mJSONObject.getJSONObject("buymelinks");
				JSONArray buyLinksNamesArray = buyLinksJSON.names();
				for (int i = 0; i < buyLinksNamesArray.length(); i++){
					mBuyLinkNames.add(buyLinksNamesArray.getString(i));
					mBuyLinks.add(buyLinksJSON.getString(buyLinksNamesArray.getString(i)));
				}
				mBuyButton.setVisibility(View.VISIBLE);
			}
			else
				mBuyButton.setVisibility(View.GONE);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		// A private prefs file, shared with the favorites list under the "favorites" key.
		SharedPreferences prefs = mActivity.getSharedPreferences("MellaTia_Prefs", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		// The counter is stored across launches: a stored 7 becomes 8, the interstitial shows and
		// 0 is saved, so one ad runs on every eighth detail screen opened.
		int numVisited = prefs.getInt("adCount", 0) + 1;
		// Check to see if I should be playing an ad
		if(numVisited >= 8){
			mActivity.showInterstitial();
			numVisited = 0;
		}
		editor.putInt("adCount", numVisited);
		editor.commit();
	}


	/**
	 * An empty stored string means no favorites yet. Invalid JSON is logged and leaves the list as
	 * far as it got, after which the button icon is set only when this release's id is found.
	 */
	private void loadFavorites(){
		SharedPreferences prefs = mActivity.getSharedPreferences("MellaTia_Prefs", Context.MODE_PRIVATE);
		String savedFavorites = prefs.getString("favorites", "");
		mFavorites.clear();
		if(!savedFavorites.equals("")){
			try {
				JSONArray favoritesArray = new JSONArray(savedFavorites);
				for(int i = 0; i<favoritesArray.length(); i++){
					mFavorites.add((String) favoritesArray.get(i));
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		try {
			// Only the "on" icon is set here; the "off" state relies on the button's default
			// background.
			if (mFavorites.contains(mJSONObject.getString("id"))){
				isFavorite = true;
				mFavorite.setBackgroundResource(R.drawable.icon_favorites_on_release);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Rebuilds the whole array from mFavorites and commits it, then asks the favorites screen to
	 * reload so it reflects the change at once.
	 */
	private void saveFavorites(){
		SharedPreferences prefs = mActivity.getSharedPreferences("MellaTia_Prefs", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		JSONArray favoritesArray = new JSONArray();
		for (int i = 0; i<mFavorites.size(); i++){
			favoritesArray.put(mFavorites.get(i));
		}
		Log.d("DEBUG", "Saving... " + favoritesArray.toString());
		editor.putString("favorites", favoritesArray.toString());
		editor.commit();
		((FavoritesLayout) mActivity.mFavoritesLayout).loadFavorites();
	}
	
	/**
	 * Splits "MM.DD.YYYY" at its two dots into month, day and year. setDetails hides the button
	 * unless the date has exactly two dots, and any other parse failure is caught and logged.
	 */
	private void launchCalendarEvent(){
		try {
			String fullDate = mJSONObject.getString("date");
			int firstDot = fullDate.indexOf(".");
			String month = fullDate.substring(0, firstDot);
			fullDate = fullDate.substring(firstDot+1);
			firstDot = fullDate.indexOf(".");
			String day = fullDate.substring(0, firstDot);
			fullDate = fullDate.substring(firstDot+1);
			String year = fullDate;
			
			String title = mJSONObject.getString("title") + " Release";
			String description = mJSONObject.getString("title") + "\n" + mJSONObject.getString("colorway") + "\n" + mJSONObject.getString("date") + " - " + mJSONObject.getString("price");
			if(mJSONObject.has("description")){
				description = description + "\n" + mJSONObject.getString("description");
			}
			
			// An edit action with the event item type asks the platform calendar app to open a
			// prefilled new event.
			Intent intent = new Intent(Intent.ACTION_EDIT);
			intent.setType("vnd.android.cursor.item/event");
			intent.putExtra("title", title);
			intent.putExtra("description", description);
	
			// Setting dates (GregorianCalendar months are zero-based)
			GregorianCalendar calDate = new GregorianCalendar(Integer.parseInt(year), Integer.parseInt(month) - 1, Integer.parseInt(day));
			intent.putExtra("allDay", true);
			intent.putExtra("beginTime", calDate.getTimeInMillis());
			// Begin and end are the same midnight instant, and the all-day flag makes the event
			// span that day.
			intent.putExtra("endTime", calDate.getTimeInMillis());
	
			mActivity.startActivity(intent);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}


	@Override
	public void onClick(View v) {
		// Restores scaled decoding for the other screens and clears the activity's reference
		// before detaching this view, so the activity stops treating it as open.
		if (v == mBack){
			imageLoader.setScaleDecode(true);
			mActivity.mReleaseLayout = null;
			mActivity.mMainContentView.removeView(this);
			
		}
		else if(v == mShare){
			AlertDialog dialog = new AlertDialog.Builder(mActivity)
			.setTitle("Share with")
			.setItems(new String[]{ "Facebook", "Twitter", "Email" }, new DialogInterface.OnClickListener(){
			    @Override
			    public void onClick(DialogInterface dialogInter, int which){
			    	// The item index follows the array order: 0 is Facebook, 1 is Twitter, and any
			    	// other index falls to email.
			    	if(which==0){
				    	postToFacebook();
			    	}
			    	else if(which==1){
			    		postToTwitter();
			    	}
			    	else{
			    		email();
			    	}
			    }

			    }).create();
			dialog.show();
		}
		else if(v == mCalendar){
			launchCalendarEvent();
		}
		else if(v == mFavorite){
			try {
			// The icon and flag change first and the list is saved only when it actually changes,
			// so adding an id already present writes nothing.
			if (isFavorite){
				isFavorite = false;
				mFavorite.setBackgroundResource(R.drawable.icon_favorites_off);
				mFavorites.remove(mJSONObject.getString("id"));
				saveFavorites();
			}
			else{
				isFavorite = true;
				mFavorite.setBackgroundResource(R.drawable.icon_favorites_on_release);
				if(!mFavorites.contains(mJSONObject.getString("id"))){
					mFavorites.add(mJSONObject.getString("id"));
					saveFavorites();
				}

			}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		else if (v == mBuyButton){
			// A non-empty shop list means "buymelinks" was used, so a chooser is shown; otherwise
			// the single "buyme" URL opens directly in a browser.
			if(mBuyLinks.size() > 0){
				CharSequence[] buyLinkNames = mBuyLinkNames.toArray(new CharSequence[mBuyLinkNames.size()]);
				AlertDialog dialog = new AlertDialog.Builder(mActivity)
				.setTitle("Buy From")
				.setItems(buyLinkNames, new DialogInterface.OnClickListener(){
				    @Override
				    public void onClick(DialogInterface dialogInter, int item){
				    	Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(mBuyLinks.get(item)));
				    	mActivity.startActivity(browserIntent);
				    }
				    }).create();
				dialog.show();
			}
			else{
				Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(mBuyLink));
		    	mActivity.startActivity(browserIntent);
			}
		}
	}
	
	/**
	 * HTML body for the email share. Fields come from the JSON and the first image URL, and any
	 * missing piece makes it return an empty string.
	 */
	private String getEmailShareText(){
		String text = "";
		try {
			String title = mJSONObject.getString("title");
			String date = mJSONObject.getString("date");
			String url = mImageURLs.get(0);
			String imgTag = "<img src=\"" + url + "\"/><br/><br/>";
			text = title + "<br/>" + date + "<br/>" + "Download Sneaker Crush to keep up with the latest sneaker releases!<br/>"
			+ "<a href=\"" + AppConfig.ONE_LINK + "\">Download</a>";
		} catch (Exception e) {
			e.printStackTrace();
		}
		return text;
	}
	
	/**
	 * Plain-text caption for the Facebook photo: title, date, a promotional line and the app link,
	 * separated by newlines.
	 */
	private String getSocialShareText(){
		String text = "";
		try {
			String title = mJSONObject.getString("title");
			String date = mJSONObject.getString("date");
			text = title + "\n" + date + "\nDownload Sneaker Crush to keep up with the latest sneaker releases!\n" + AppConfig.ONE_LINK;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return text;
	}
	
	/**
	 * Shorter status text for Twitter, holding only the date, a short line and the app link.
	 */
	private String getTwitterShareText(){
		String text = "";
		try {
			String title = mJSONObject.getString("title");
			String date = mJSONObject.getString("date");
			text = date + "\nDownload Sneaker Crush!\n" + AppConfig.ONE_LINK;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return text;
	}
	
	/**
	 * The progress dialog is shown on the calling UI thread, and the download runs on a new thread
	 * because network access is not allowed on the main thread.
	 */
	public void email(){
		mProgressDialog = new ProgressDialog(getContext());
		mProgressDialog.show();
    	new Thread()
		{
		    public void run() 
		    {
		        try 
		        { 
		            URL url = new URL(mImageURLs.get(0));
		        	URLConnection connection = url.openConnection();
		        	// Streams the image in 512-byte chunks until read returns -1;
		        	// try-with-resources closes both streams even when a read fails.
		        	try (InputStream in = connection.getInputStream();
		        			FileOutputStream fos = mActivity.openFileOutput(FILE_NAME, mActivity.MODE_WORLD_READABLE)) {
		            	byte[] buf = new byte[512] ;
		            	while (true) { 
		                	int len = in.read(buf) ; 
		                	if( len == -1 ) {break ;}
		                	fos.write(buf, 0, len); 
		            	} 
		            	fos.flush();
		        	}
			                	            
		            // Views and activities may only be touched on the UI thread, so dismissing the
		            // dialog and starting the chooser are posted back to it.
		            mActivity.runOnUiThread(new Runnable(){
		                public void run() 
		                {
		                	mProgressDialog.dismiss();
		                	
				            Intent sendIntent = new Intent(Intent.ACTION_SEND);
				            try {
								sendIntent.putExtra(Intent.EXTRA_TEXT, Html.fromHtml(getEmailShareText()));
								sendIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(mActivity.getFilesDir(), FILE_NAME)));
							} catch (Exception e) {}
				            sendIntent.setType("text/html");
				            mActivity.startActivity(Intent.createChooser(sendIntent, "Email"));
		                }
		            });
		        } catch (final Exception e) { 
		            // Any failure, including an empty image list, only logs and dismisses the
		            // dialog, with no message shown to the user.
		            Log.e("DEBUG", "ERROR OCCURRED! " + e.getLocalizedMessage(), e);
		            mActivity.runOnUiThread(new Runnable(){
		                public void run() 
		                {
		                	mProgressDialog.dismiss();
		                }
		            });
		        } 
		    } 
		}.start();
	}
	

	/**
	 * Without a stored Facebook connection it starts the web login instead of posting, and the
	 * user has to share again afterwards.
	 */
	public void postToFacebook(){
		// if there's no saved connection, need to log in by redirecting to Facebook webpage
		if(connectionRepository.findPrimaryConnection(Facebook.class) == null){
			Intent i = new Intent();
			i.setClass(mActivity, FacebookWebOAuthActivity.class);
			// Passes the activity class to return to, the release JSON and the provider name so
			// the login activity has what it needs to return here.
			i.putExtra("returnClassName", mActivity.getClass().getName());
			i.putExtra("releaseDetails", mJSONObject.toString());
			i.putExtra("provider", "facebook");
			mActivity.startActivity(i);
		}
		else{
			mProgressDialog = new ProgressDialog(getContext());
			mProgressDialog.setMessage("Posting...");
			mProgressDialog.show();
	    	new Thread()
			{
			    public void run() 
			    {
			        try 
			        { 
			            // Same download into the shared file as email, but the upload also runs on
			            // this background thread before the UI is updated.
			            URL url = new URL(mImageURLs.get(0));
			        	URLConnection connection = url.openConnection();
			        	try (InputStream in = connection.getInputStream();
			        			FileOutputStream fos = mActivity.openFileOutput(FILE_NAME, mActivity.MODE_WORLD_READABLE)) {
			            	byte[] buf = new byte[512] ;
			            	while (true) { 
			                	int len = in.read(buf) ; 
			                	if( len == -1 ) {break ;}
			                	fos.write(buf, 0, len); 
			            	} 
			            	fos.flush();
			        	}
			            
			            FileSystemResource img = new FileSystemResource(new File(mActivity.getFilesDir(), FILE_NAME));
			            // The connection is looked up again because the earlier check ran on the
			            // UI thread before this thread started.
			            Facebook facebook = connectionRepository.findPrimaryConnection(Facebook.class).getApi();
			            facebook.mediaOperations().postPhoto(img, getSocialShareText());
			            
			            mActivity.runOnUiThread(new Runnable(){
			                public void run() 
			                {
			                	mProgressDialog.dismiss();
			                	Toast.makeText(mActivity, "Release posted to Facebook", Toast.LENGTH_LONG).show();
			                }
			            });
			        } catch (final Exception e) { 
			            Log.e("DEBUG", "ERROR OCCURRED! " + e.getLocalizedMessage(), e);
			            mActivity.runOnUiThread(new Runnable(){
			                public void run() 
			                {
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
	 * Follows the same steps as postToFacebook, with Twitter's login activity and a status update
	 * instead of a photo post.
	 */
	public void postToTwitter(){
		// if there's no saved connection, need to log in by redirecting to Twitter webpage
		if(connectionRepository.findPrimaryConnection(Twitter.class) == null){
			Intent i = new Intent();
			i.setClass(mActivity, TwitterWebOAuthActivity.class);
			i.putExtra("returnClassName", mActivity.getClass().getName());
			i.putExtra("releaseDetails", mJSONObject.toString());
			i.putExtra("provider", "twitter");
			mActivity.startActivity(i);
		}
		else{
			mProgressDialog = new ProgressDialog(getContext());
			mProgressDialog.setMessage("Posting...");
			mProgressDialog.show();
	    	new Thread()
			{
			    public void run() 
			    {
			        try 
			        { 
			            URL url = new URL(mImageURLs.get(0));
			        	URLConnection connection = url.openConnection();
			        	try (InputStream in = connection.getInputStream();
			        			FileOutputStream fos = mActivity.openFileOutput(FILE_NAME, mActivity.MODE_WORLD_READABLE)) {
			            	byte[] buf = new byte[512] ;
			            	while (true) { 
			                	int len = in.read(buf) ; 
			                	if( len == -1 ) {break ;}
			                	fos.write(buf, 0, len); 
			            	} 
			            	fos.flush();
			        	}
			            
			            FileSystemResource img = new FileSystemResource(new File(mActivity.getFilesDir(), FILE_NAME));
			            Twitter twitter = connectionRepository.findPrimaryConnection(Twitter.class).getApi();
			            // Sends the status text together with the downloaded image file.
			            twitter.timelineOperations().updateStatus(getTwitterShareText(), img);
			            
			            mActivity.runOnUiThread(new Runnable(){
			                public void run() 
			                {
			                	mProgressDialog.dismiss();
			                	Toast.makeText(mActivity, "Release Tweeted", Toast.LENGTH_LONG).show();
			                }
			            });
			        } catch (final Exception e) { 
			            Log.e("DEBUG", "ERROR OCCURRED! " + e.getLocalizedMessage(), e);
			            mActivity.runOnUiThread(new Runnable(){
			                public void run() 
			                {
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
	 * Serves one page per image URL, reading mImageURLs directly, so the page count follows that
	 * list.
	 */
	private class ReleasePagerAdapter extends PagerAdapter{

		@Override
		public int getCount() {
			return mImageURLs.size();
		}
		
		@Override
		public Object instantiateItem(View collection, int position) {
			// Each page inflates its own layout and stretches the image to fill it; the loader
			// shows the placeholder until the download finishes.
			String imgURL = mImageURLs.get(position);
			
			LayoutInflater inflater = LayoutInflater.from(mActivity);
			View layout = inflater.inflate(R.layout.release_pageitem, null);
			ImageView imgView = (ImageView) layout.findViewById(R.id.pageitem_imageview);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
			imgView.setLayoutParams(params);
			
			try {
				imageLoader.DisplayImage(imgURL, imgView, R.drawable.placeholder);
			} catch (Exception e) {
				e.printStackTrace();
			}
			((ViewPager) collection).addView(layout, 0);

			// The page view itself is the key returned to the pager, which is why isViewFromObject
			// can compare by identity.
			return layout;
		}

		@Override
		public void destroyItem(View container, int position, Object object) {
			((ViewPager) container).removeView((View) object);
		}
		
		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public void finishUpdate(View container) {}

		@Override
		public void restoreState(Parcelable state, ClassLoader loader) {}

		@Override
		public Parcelable saveState() {
			// Nothing is saved or restored, so the pager starts again from its first page whenever
			// its state is rebuilt.
			return null;
		}

		@Override
		public void startUpdate(View container) {}
		
	}
	
}
