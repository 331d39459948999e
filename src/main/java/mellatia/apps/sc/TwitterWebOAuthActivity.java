/*
 * Supplies the Twitter sign-in page and turns its callback into a connection. Both oauth_token and
 * oauth_verifier must be present; otherwise null tells WebOAuthActivity the sign-in failed. The
 * two values are passed to the factory as an OAuthToken, with the verifier in the secret position.
 */
package mellatia.apps.sc;

import android.net.Uri;

import org.springframework.social.connect.Connection;
import org.springframework.social.oauth1.OAuthToken;

/**
 * Twitter sign-in (OAuth 1): the callback carries oauth_token and oauth_verifier, or "denied".
 */
public class TwitterWebOAuthActivity extends WebOAuthActivity {
	
	@Override
	protected String getAuthorizeUrl() {
		return "https://api.twitter.com/oauth/authorize?oauth_consumer_key=" + AppConfig.TWITTER_CONSUMER_KEY
				+ "&oauth_callback=" + Uri.encode(AppConfig.OAUTH_CALLBACK_URL);
	}
	
	@Override
	protected Connection<?> createConnection(Uri callback) {
		String token = callback.getQueryParameter("oauth_token");
		String verifier = callback.getQueryParameter("oauth_verifier");
		if (token == null || verifier == null) return null;
		return getMainApplication().getTwitterConnectionFactory().createConnection(new OAuthToken(token, verifier));
	}
}
