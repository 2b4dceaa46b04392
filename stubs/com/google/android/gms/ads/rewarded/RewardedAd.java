// Stand-in for the ad SDK's RewardedAd (an ad service, not rebuilt here): a load fails until MobileAds is
// initialised and succeeds after, reported on the main thread; showing reports the reward at once.
package com.google.android.gms.ads.rewarded;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.OnUserEarnedRewardListener;

public class RewardedAd {

    public static void load(Context context, String adUnitId, AdRequest request, final RewardedAdLoadCallback callback) {
        final boolean initialized = MobileAds.isInitialized(context);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if(initialized) {
                    callback.onAdLoaded(new RewardedAd());
                }
                else {
                    callback.onAdFailedToLoad(new LoadAdError());
                }
            }
        });
    }

    /**
     * No ad is displayed, unlike the real SDK's full-screen ad.
     */
    public void show(Activity activity, OnUserEarnedRewardListener listener) {
        listener.onUserEarnedReward(new RewardItem() {
        });
    }
}
