// Stand-in for spring-social (sign-in services): Facebook's and Twitter's servers cannot be reached,
// so this plain replacement keeps spring-social's names and only the members the app calls.
// A post is logged with its text and picture file and sent nowhere.
package org.springframework.social.facebook.api;

import android.util.Log;

import java.io.IOException;

import org.springframework.core.io.Resource;

public class MediaOperations {

	/**
	 * Returns nothing here, whereas spring-social's postPhoto returns the new photo's id.
	 */
	public void postPhoto(Resource photo, String caption) throws IOException {
		Log.i("Facebook", "postPhoto " + photo.getFile() + " (" + photo.contentLength() + " bytes): " + caption);
	}
}
