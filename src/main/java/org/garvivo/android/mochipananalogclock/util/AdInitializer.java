/*
 * Keeps the Activity given at construction and starts the Mobile Ads SDK with it when initialize
 * is called.
 */
package org.garvivo.android.mochipananalogclock.util;

import android.app.Activity;

import com.google.android.gms.ads.MobileAds;

/**
 * 広告SDKを初期化するクラスです。
 */
public class AdInitializer {

    private final Activity activity;

    public AdInitializer(Activity activity) {
        this.activity = activity;
    }

    public void initialize() {
        MobileAds.initialize(activity);
    }
}
