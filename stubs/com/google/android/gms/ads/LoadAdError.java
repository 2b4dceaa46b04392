// Stand-in for the ad SDK's LoadAdError (an ad service, not rebuilt here): no caller reads its members.
package com.google.android.gms.ads;

public class LoadAdError {
}
