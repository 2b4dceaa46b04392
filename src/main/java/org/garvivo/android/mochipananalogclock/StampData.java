/*
 * Holds the dress-up catalogue as parallel resource tables: row i of clockResIds and row i of
 * clockLayoutIds are the same clock, and row i of wallpaperResIds is one wallpaper. It also keeps
 * unlocked and new flags for each item. The flags live in ClockPrefs's preferences under a key
 * prefix plus the index, so ClockPrefs.init must run before any flag call; the singleton itself
 * holds no state. ClockGachaActivity sets the clock flags, and the dress-up screens read them and
 * clear the new flag.
 */
package org.garvivo.android.mochipananalogclock;

import android.content.SharedPreferences;

import org.garvivo.android.mochipananalogclock.util.ClockPrefs;

/**
 * 時計と壁紙のキセカエデータを管理するクラスです。
 * 解放済み / 新着のフラグは ClockPrefs の SharedPreferences に保存します。
 */
public class StampData {

    // 時計のリソースID {文字盤, 時針, 分針, サムネイル}
    public static final int[][] clockResIds = {
            {R.drawable.clock_dial_0, R.drawable.clock_hour_0, R.drawable.clock_minute_0, R.drawable.clock_thumb_0},
            {R.drawable.clock_dial_1, R.drawable.clock_hour_1, R.drawable.clock_minute_1, R.drawable.clock_thumb_1},
            {R.drawable.clock_dial_2, R.drawable.clock_hour_2, R.drawable.clock_minute_2, R.drawable.clock_thumb_2},
            {R.drawable.clock_dial_3, R.drawable.clock_hour_3, R.drawable.clock_minute_3, R.drawable.clock_thumb_3},
            {R.drawable.clock_dial_4, R.drawable.clock_hour_4, R.drawable.clock_minute_4, R.drawable.clock_thumb_4},
            {R.drawable.clock_dial_5, R.drawable.clock_hour_5, R.drawable.clock_minute_5, R.drawable.clock_thumb_5},
    };

    // 時計のレイアウトID (clockResIds の文字盤と針で描くAnalogClock)
    public static final int[] clockLayoutIds = {
            R.layout.clock_0, R.layout.clock_1, R.layout.clock_2, R.layout.clock_3, R.layout.clock_4, R.layout.clock_5,
    };

    // 壁紙のリソースID {Topエリアの背景, ウィジェットの背景, サムネイル}
    public static final int[][] wallpaperResIds = {
            {R.drawable.wallpaper_top_0, R.drawable.wallpaper_widget_0, R.drawable.wallpaper_thumb_0},
            {R.drawable.wallpaper_top_1, R.drawable.wallpaper_widget_1, R.drawable.wallpaper_thumb_1},
            {R.drawable.wallpaper_top_2, R.drawable.wallpaper_widget_2, R.drawable.wallpaper_thumb_2},
            {R.drawable.wallpaper_top_3, R.drawable.wallpaper_widget_3, R.drawable.wallpaper_thumb_3},
            {R.drawable.wallpaper_top_4, R.drawable.wallpaper_widget_4, R.drawable.wallpaper_thumb_4},
            {R.drawable.wallpaper_top_5, R.drawable.wallpaper_widget_5, R.drawable.wallpaper_thumb_5},
    };

    private static final StampData instance = new StampData();

    public static StampData getInstance() {
        return instance;
    }

    /**
     * フラグを読み込みます。各種類の0番は最初から解放済みです。
     */
    private boolean getFlag(String key, int index) {
        // Keys are the prefix plus the index, for example "clock_unlocked_2". A missing key reads
        // true only for index 0 of an unlocked prefix, so clock 0 and wallpaper 0 start unlocked,
        // while "clock_new_0" starts false.
        return ClockPrefs.getInstance().getPreferences().getBoolean(key + index, key.endsWith("unlocked_") && index == 0);
    }

    private void setFlag(String key, int index, boolean value) {
        SharedPreferences prefs = ClockPrefs.getInstance().getPreferences();
        // apply updates memory at once and writes to disk in the background, so a read right after
        // it sees the new value.
        prefs.edit().putBoolean(key + index, value).apply();
    }

    /**
     * Any index is accepted here; only the tables bound it, for example 0 to 5 with six rows.
     */
    public boolean isClockUnlocked(int index) { return getFlag("clock_unlocked_", index); }
    public void setClockUnlocked(int index, boolean unlocked) { setFlag("clock_unlocked_", index, unlocked); }

    public boolean isClockNew(int index) { return getFlag("clock_new_", index); }
    public void setClockNew(int index, boolean isNew) { setFlag("clock_new_", index, isNew); }

    public boolean isWallpaperUnlocked(int index) { return getFlag("wallpaper_unlocked_", index); }
    public void setWallpaperUnlocked(int index, boolean unlocked) { setFlag("wallpaper_unlocked_", index, unlocked); }

    public boolean isWallpaperNew(int index) { return getFlag("wallpaper_new_", index); }
    public void setWallpaperNew(int index, boolean isNew) { setFlag("wallpaper_new_", index, isNew); }
}
