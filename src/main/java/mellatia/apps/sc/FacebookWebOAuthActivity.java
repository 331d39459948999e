/*
 * Supplies the Facebook sign-in page and turns its redirect into a connection. The token arrives
 * in the fragment, which Uri does not parse as a query. So the fragment is appended to the
 * callback address after "?" and read back with getQueryParameter. A missing fragment or a
 * fragment without access_token yields null, which WebOAuthActivity treats as a failed sign-in.
 */
package mellatia.apps.sc;

import android.net.Uri;

import org.springframework.social.connect.Connection;
import org.springframework.social.oauth2.AccessGrant;

/**
 * Facebook sign-in (OAuth 2 implicit flow): the access token comes back in the callback's fragment.
 */
public class FacebookWebOAuthActivity extends WebOAuthActivity {
	
	@Override
	protected String getAuthorizeUrl() {
		return "https://www.facebook.com/dialog/oauth?client_id=" + AppConfig.FACEBOOK_APP_ID
				+ "&redirect_uri=" + Uri.encode(AppConfig.OAUTH_CALLBACK_URL) + "&response_type=token&scope=publish_actions";
	}
	
	@Override
	protected Connection<?> createConnection(Uri callback) {
		if (callback.getFragment() == null) return null;
		String accessToken = Uri.parse(AppConfig.OAUTH_CALLBACK_URL + "?" + callback.getFragment()).getQueryParameter("access_token");
		if (accessToken == null) return null;
		return getMainApplication().getFacebookConnectionFactory().createConnection(new AccessGrant(accessToken));
	}
}
