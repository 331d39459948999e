// Stand-in for the Millennial Media ad SDK, which is not served as a jar.
package com.millennialmedia.android;

import android.content.Context;

public class MMSDK {

	public static void initialize(Context context) {
	}
}
