/*
 * Single shared tracker that writes each event to Logcat at info level as "event: value" under the
 * EventTracker tag.
 */
package org.garvivo.android.mochipananalogclock.util;

import android.util.Log;

/**
 * イベントを記録するクラスです。分析サービスはないのでAndroidのログに出力します。
 */
public class EventTracker {

    private static final EventTracker instance = new EventTracker();

    public static EventTracker getInstance() {
        return instance;
    }

    public void logEvent(String event, String value) {
        Log.i("EventTracker", event + ": " + value);
    }
}
