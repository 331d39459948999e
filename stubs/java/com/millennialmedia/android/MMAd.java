// Stand-in for the Millennial Media ad SDK, which is not served as a jar: an ad a listener is told about.
package com.millennialmedia.android;

public interface MMAd {
}
