// Stand-in for spring-social (sign-in services): Facebook's and Twitter's servers cannot be reached,
// so this plain replacement keeps spring-social's names and only the members the app calls.
package org.springframework.social.oauth1;

// Nothing reads the token back: the stand-in factory only needs one to make a connection.
public class OAuthToken {

	public OAuthToken(String value, String secret) {
	}
}
