// Stand-in for the ad SDK's MobileAds (an ad service, not rebuilt here): initialisation is only recorded.
package com.google.android.gms.ads;

import android.content.Context;

public class MobileAds {

    private static Context initializedApp = null;

    public static void initialize(Context context) {
        initializedApp = context.getApplicationContext();
    }

    /** Whether initialize ran in this application (this process). */
    public static boolean isInitialized(Context context) {
        return initializedApp != null && initializedApp == context.getApplicationContext();
    }
}
