/*
 * Holds sign-in state for the whole process: one in-memory connection repository, so connections
 * last only as long as the process, plus a Facebook and a Twitter connection factory built from
 * AppConfig's keys. WebOAuthActivity reaches these by casting getApplication(), so this class must
 * be the app's Application class. All three are created in onCreate, before any activity runs.
 */
package mellatia.apps.sc;

import android.app.Application;

import org.springframework.social.connect.ConnectionRepository;
import org.springframework.social.connect.mem.InMemoryConnectionRepository;
import org.springframework.social.facebook.connect.FacebookConnectionFactory;
import org.springframework.social.twitter.connect.TwitterConnectionFactory;

/**
 * Holds the social connections while the app runs, and one connection factory per provider.
 */
public class MainApplication extends Application {
	
	private ConnectionRepository connectionRepository;
	private FacebookConnectionFactory facebookConnectionFactory;
	private TwitterConnectionFactory twitterConnectionFactory;
	
	@Override
	public void onCreate() {
		super.onCreate();
		connectionRepository = new InMemoryConnectionRepository();
		facebookConnectionFactory = new FacebookConnectionFactory(AppConfig.FACEBOOK_APP_ID, AppConfig.FACEBOOK_APP_SECRET);
		twitterConnectionFactory = new TwitterConnectionFactory(AppConfig.TWITTER_CONSUMER_KEY, AppConfig.TWITTER_CONSUMER_SECRET);
	}
	
	public ConnectionRepository getConnectionRepository() {
		return connectionRepository;
	}
	
	public FacebookConnectionFactory getFacebookConnectionFactory() {
		return facebookConnectionFactory;
	}
	
	public TwitterConnectionFactory getTwitterConnectionFactory() {
		return twitterConnectionFactory;
	}
}
