// Stand-in for AdMob's banner view (Google Mobile Ads), which is not served as a jar: a plain view
// that a layout can hold. No ad is fetched or shown; loadAd only logs the request.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

/**
 * A plain View here, whereas the SDK's AdView is a ViewGroup.
 */
public class AdView extends View {

	public AdView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void loadAd(AdRequest request) {
		Log.d("AdView", "loadAd: stand-in, no ad is fetched");
	}
}
