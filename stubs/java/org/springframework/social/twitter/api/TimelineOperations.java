// Stand-in for spring-social (sign-in services): Facebook's and Twitter's servers cannot be reached,
// so this plain replacement keeps spring-social's names and only the members the app calls.
// A tweet is logged with its text and picture file and sent nowhere.
package org.springframework.social.twitter.api;

import android.util.Log;

import java.io.IOException;

import org.springframework.core.io.Resource;

public class TimelineOperations {

	/**
	 * Returns nothing here, whereas spring-social's updateStatus returns the posted Tweet.
	 */
	public void updateStatus(String status, Resource media) throws IOException {
		Log.i("Twitter", "updateStatus " + media.getFile() + " (" + media.contentLength() + " bytes): " + status);
	}
}
