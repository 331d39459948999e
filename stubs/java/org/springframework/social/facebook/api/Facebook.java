// Stand-in for spring-social (sign-in services): Facebook's and Twitter's servers cannot be reached,
// so this plain replacement keeps spring-social's names and only the members the app calls.
package org.springframework.social.facebook.api;

/**
 * A class here, whereas spring-social's Facebook is an interface.
 */
public class Facebook {

	private final MediaOperations mediaOperations = new MediaOperations();

	public MediaOperations mediaOperations() {
		return mediaOperations;
	}
}
