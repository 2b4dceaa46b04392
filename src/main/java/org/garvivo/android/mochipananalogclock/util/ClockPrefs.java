/*
 * Process-wide settings store over one private preferences file. init creates the single instance,
 * and each getter and setter then reads or writes one key with a fixed default. StampData and
 * BonusManager reach the same file through getPreferences, using their own keys. getInstance
 * returns null until init has run, so the Activity, widget and receiver entry points call init
 * first.
 */
package org.garvivo.android.mochipananalogclock.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * アプリの設定値(SharedPreferences)を管理するクラスです。
 */
public class ClockPrefs {

    /**
     * Set once by init and never replaced afterwards.
     */
    private static ClockPrefs instance = null;

    private final SharedPreferences prefs;

    private ClockPrefs(Context context) {
        prefs = context.getSharedPreferences("clock_prefs", Context.MODE_PRIVATE);
    }

    /**
     * アプリケーションContextで初期化します。
     */
    public static synchronized void init(Context context) {
        // synchronized so that first calls arriving at the same time still create only one
        // instance.
        if(instance == null) {
            // The application context is kept so that the instance does not hold on to whichever
            // Activity happened to call first.
            instance = new ClockPrefs(context.getApplicationContext());
        }
    }

    public static ClockPrefs getInstance() {
        return instance;
    }

    /**
     * StampData, BonusManager が独自のキーで使う SharedPreferences を返します。
     */
    public SharedPreferences getPreferences() {
        return prefs;
    }

    /**
     * Each write uses apply: memory updates at once and the disk write happens in the background
     * without blocking the caller.
     */
    private void putInt(String key, int value) {
        prefs.edit().putInt(key, value).apply();
    }

    private void putLong(String key, long value) {
        prefs.edit().putLong(key, value).apply();
    }

    private void putBoolean(String key, boolean value) {
        prefs.edit().putBoolean(key, value).apply();
    }

    /**
     * A fresh install starts with 5 stars.
     */
    public int getStarCount() { return prefs.getInt("star_count", 5); }
    public void setStarCount(int count) { putInt("star_count", count); }

    public long getLastStarUpdateTime() { return prefs.getLong("last_star_update_time", 0L); }
    public void setLastStarUpdateTime(long time) { putLong("last_star_update_time", time); }

    public long getStarRecoveryRemainder() { return prefs.getLong("star_recovery_remainder", 0L); }
    public void setStarRecoveryRemainder(long remainder) { putLong("star_recovery_remainder", remainder); }

    public long getLastRewardTime() { return prefs.getLong("last_reward_time", 0L); }
    public void setLastRewardTime(long time) { putLong("last_reward_time", time); }

    public boolean isFirstGacha() { return prefs.getBoolean("first_gacha", true); }
    public void setFirstGacha(boolean first) { putBoolean("first_gacha", first); }

    public boolean isSoundEnabled() { return prefs.getBoolean("sound", true); }
    public void setSoundEnabled(boolean enabled) { putBoolean("sound", enabled); }

    public boolean isVibrationEnabled() { return prefs.getBoolean("vibration", true); }
    public void setVibrationEnabled(boolean enabled) { putBoolean("vibration", enabled); }

    public boolean isGachaNotificationEnabled() { return prefs.getBoolean("gacha_notification", true); }
    public void setGachaNotificationEnabled(boolean enabled) { putBoolean("gacha_notification", enabled); }

    // ウィジェットごとの時計の種類 (メイン画面は0)
    public int getClockType(int appWidgetId) { return prefs.getInt("clock_type_" + appWidgetId, 0); }
    /**
     * Keys embed the widget ID, for example "clock_type_12"; an ID with no saved value reads as
     * clock 0.
     */
    public void setClockType(int appWidgetId, int type) { putInt("clock_type_" + appWidgetId, type); }

    public int getWallpaperIndex() { return prefs.getInt("wallpaper_index", 0); }
    public void setWallpaperIndex(int index) { putInt("wallpaper_index", index); }

    public int getBgColorIndex() { return prefs.getInt("bg_color_index", 0); }
    public void setBgColorIndex(int index) { putInt("bg_color_index", index); }

    public boolean hasClockBadge() { return prefs.getBoolean("clock_badge", false); }
    public void setClockBadge(boolean badge) { putBoolean("clock_badge", badge); }

    public boolean hasWallpaperBadge() { return prefs.getBoolean("wallpaper_badge", false); }
    public void setWallpaperBadge(boolean badge) { putBoolean("wallpaper_badge", badge); }

    /**
     * -1 means that no day has been saved yet, and no day of the year equals it.
     */
    public int getComicBadgeDay() { return prefs.getInt("comic_badge_day", -1); }
    public void setComicBadgeDay(int dayOfYear) { putInt("comic_badge_day", dayOfYear); }

    // 今回のログインボーナスの日数
    public int getBonusDayCount() { return prefs.getInt("bonus_day_count", 0); }
    /**
     * This key is separate from the "bonus_shown_day" key that BonusManager counts from.
     */
    public void setBonusDayCount(int day) { putInt("bonus_day_count", day); }
}
