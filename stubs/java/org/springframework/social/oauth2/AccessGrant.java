// Stand-in for spring-social (sign-in services): Facebook's and Twitter's servers cannot be reached,
// so this plain replacement keeps spring-social's names and only the members the app calls.
package org.springframework.social.oauth2;

// Nothing reads the token back: the stand-in factory only needs a grant to make a connection.
public class AccessGrant {

	public AccessGrant(String accessToken) {
	}
}
