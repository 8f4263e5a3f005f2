// Stand-in for the Mobile Ads SDK's global settings; ads are not served, so nothing is kept.
package com.google.android.gms.ads;

public class MobileAds {
    public static void setRequestConfiguration(RequestConfiguration configuration) {
    }
}
