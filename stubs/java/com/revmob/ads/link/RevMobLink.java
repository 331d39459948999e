// Stand-in for the RevMob ad SDK, which is not served as a jar. The app only declares a field of it.
package com.revmob.ads.link;

public class RevMobLink {
}
