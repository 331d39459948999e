// Stand-in for the Millennial Media ad SDK, which is not served as a jar: an ad request carrying nothing.
package com.millennialmedia.android;

public class MMRequest {
}
