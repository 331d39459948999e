// Stand-in for spring-social (sign-in services): Facebook's and Twitter's servers cannot be reached,
// so this plain replacement keeps spring-social's names and only the members the app calls.
package org.springframework.social.facebook.connect;

import org.springframework.social.connect.Connection;
import org.springframework.social.facebook.api.Facebook;
import org.springframework.social.oauth2.AccessGrant;

public class FacebookConnectionFactory {

	public FacebookConnectionFactory(String appId, String appSecret) {
	}

	public Connection<Facebook> createConnection(AccessGrant accessGrant) {
		// Ignores the grant, whereas spring-social binds the API to the grant's access token.
		final Facebook api = new Facebook();
		return new Connection<Facebook>() {
			@Override
			public Facebook getApi() {
				return api;
			}
		};
	}
}
