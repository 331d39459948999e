// Stand-in for spring-social (sign-in services): Facebook's and Twitter's servers cannot be reached,
// so this plain replacement keeps spring-social's names and only the members the app calls.
package org.springframework.social.twitter.connect;

import org.springframework.social.connect.Connection;
import org.springframework.social.oauth1.OAuthToken;
import org.springframework.social.twitter.api.Twitter;

public class TwitterConnectionFactory {

	public TwitterConnectionFactory(String consumerKey, String consumerSecret) {
	}

	public Connection<Twitter> createConnection(OAuthToken accessToken) {
		// Ignores the token, whereas spring-social signs the API's requests with it.
		final Twitter api = new Twitter();
		return new Connection<Twitter>() {
			@Override
			public Twitter getApi() {
				return api;
			}
		};
	}
}
