// Stand-in for the Millennial Media interstitial, which is not served as a jar. No network and no
// real ad: fetch() reports the ad as cached at once, and display() logs it and uses it up.
package com.millennialmedia.android;

import android.content.Context;
import android.util.Log;

public class MMInterstitial implements MMAd {

	private RequestListener listener;
	private boolean adAvailable;

	public MMInterstitial(Context context) {
	}

	public void setMMRequest(MMRequest request) {
	}

	public void setApid(String apid) {
	}

	public void setListener(RequestListener listener) {
		this.listener = listener;
	}

	public void fetch() {
		adAvailable = true;
		if (listener != null) listener.requestCompleted(this);
	}

	public boolean isAdAvailable() {
		return adAvailable;
	}

	public boolean display() {
		if (!adAvailable) return false;
		adAvailable = false;
		Log.d("MMInterstitial", "display: stand-in interstitial shown");
		return true;
	}
}
