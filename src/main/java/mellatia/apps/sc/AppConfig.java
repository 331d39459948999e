/*
 * Holds the app-wide constants: an id for ad removal, keys for the ad and social services, the
 * support address, the share link, the sign-in callback address and the base address of the feeds.
 */
package mellatia.apps.sc;

/**
 * The app's settings. Keys for outside services are placeholders to be filled in before release.
 */
public class AppConfig {
	public static final String AD_REMOVAL_ID = "remove_ads";
	
	public static final String CHARTBOOST_ID = "YOUR_CHARTBOOST_ID";
	public static final String CHARTBOOST_SIGNATURE = "YOUR_CHARTBOOST_SIGNATURE";
	
	public static final String SUPPORT_EMAIL = "support@example.com";
	
	// The app's share link, used in every share text.
	public static final String ONE_LINK = "http://example.com/app";
	
	public static final String FACEBOOK_APP_ID = "YOUR_FACEBOOK_APP_ID";
	public static final String FACEBOOK_APP_SECRET = "YOUR_FACEBOOK_APP_SECRET";
	public static final String TWITTER_CONSUMER_KEY = "YOUR_TWITTER_CONSUMER_KEY";
	public static final String TWITTER_CONSUMER_SECRET = "YOUR_TWITTER_CONSUMER_SECRET";
	// The sign-in screens watch for the provider's redirect to this address.
	public static final String OAUTH_CALLBACK_URL = "http://localhost/oauth_callback";
	
	// Where the releases and history feeds are served: this machine, where the feed stand-in runs.
	public static String FEED_URL = "http://localhost:8642/";
}
