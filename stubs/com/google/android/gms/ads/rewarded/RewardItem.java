// Stand-in for the ad SDK's RewardItem (an ad service, not rebuilt here): no caller reads its members.
package com.google.android.gms.ads.rewarded;

public interface RewardItem {
}
