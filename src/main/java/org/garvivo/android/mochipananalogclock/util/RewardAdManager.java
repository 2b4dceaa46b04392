/*
 * Single holder of one rewarded ad and one reward flag. loadAd stores the loaded ad and reports to
 * the callback, and showAd plays it at most once. Callers set, read and clear the flag separately
 * from loading and showing.
 */
package org.garvivo.android.mochipananalogclock.util;

import android.app.Activity;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.OnUserEarnedRewardListener;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;

/**
 * リワード広告を管理するクラスです。
 */
public class RewardAdManager {

    // リワード広告のユニットID (SDKのテスト用ID)
    private static final String AD_UNIT_ID = "ca-app-pub-3940256099942544/5224354917";

    private static final RewardAdManager instance = new RewardAdManager();

    /**
     * Null until a load succeeds, and null again after a failed load or after a show.
     */
    private RewardedAd rewardedAd = null;
    /**
     * Kept in memory only, so it resets when the process ends.
     */
    private boolean rewarded = false;

    // 広告読み込みの結果を受け取るコールバック
    public interface RewardAdCallback {
        void onAdLoadFailed();
        void onAdLoaded();
    }

    public static RewardAdManager getInstance() {
        return instance;
    }

    // リワード広告を読み込む
    public void loadAd(Activity activity, final RewardAdCallback callback) {
        RewardedAd.load(activity, AD_UNIT_ID, new AdRequest.Builder().build(), new RewardedAdLoadCallback() {
            @Override
            public void onAdLoaded(RewardedAd ad) {
                // Loading again replaces any ad that has not been shown yet.
                rewardedAd = ad;
                callback.onAdLoaded();
            }

            @Override
            public void onAdFailedToLoad(LoadAdError error) {
                rewardedAd = null;
                callback.onAdLoadFailed();
            }
        });
    }

    // 読み込み済みのリワード広告を表示する (一度だけ)
    public void showAd(Activity activity, OnUserEarnedRewardListener listener) {
        if(rewardedAd != null) {
            // The field is cleared before showing, so a second call does nothing until loadAd
            // succeeds again.
            RewardedAd ad = rewardedAd;
            rewardedAd = null;
            ad.show(activity, listener);
        }
    }

    public void markRewarded() {
        rewarded = true;
    }

    public boolean isRewarded() {
        return rewarded;
    }

    public void clearRewarded() {
        rewarded = false;
    }
}
