/*
 * Picks and stores each day's login bonus in shared preferences. pickBonus advances the day count
 * and saves four shuffled clock indexes, getLastPicks reads them back, and saveBonusDay records
 * the day that was shown, which the next pick counts from.
 */
package org.garvivo.android.mochipananalogclock;

import android.content.SharedPreferences;
import android.text.TextUtils;

import org.garvivo.android.mochipananalogclock.util.ClockPrefs;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * ログインボーナスを管理するクラスです。
 */
public class BonusManager {

    /**
     * 今日のボーナスを選びます。日数は前回表示した日数+1で、4つの異なるIndexを保存します。
     *
     * @return ボーナスの日数
     */
    public static int pickBonus() {
        SharedPreferences prefs = ClockPrefs.getInstance().getPreferences();
        // Counts from the shown day, not from bonus_day_count, so calling pickBonus twice without
        // saveBonusDay returns the same day again.
        int day = prefs.getInt("bonus_shown_day", 0) + 1;
        ClockPrefs.getInstance().setBonusDayCount(day);

        List<Integer> indexes = new ArrayList<>();
        for(int i = 0; i < StampData.clockLayoutIds.length; i++) {
            indexes.add(i);
        }
        Collections.shuffle(indexes);
        // Needs at least four clock layouts or subList throws; the picks are stored as
        // comma-joined text such as "3,0,5,1".
        prefs.edit().putString("bonus_picks", TextUtils.join(",", indexes.subList(0, 4))).apply();
        return day;
    }

    /**
     * 最後に選んだIndexを返します。まだ選んでいなければnullです。
     */
    public static List<Integer> getLastPicks() {
        String picks = ClockPrefs.getInstance().getPreferences().getString("bonus_picks", null);
        if(picks == null) {
            return null;
        }
        List<Integer> list = new ArrayList<>();
        for(String pick : picks.split(",")) {
            list.add(Integer.parseInt(pick));
        }
        return list;
    }

    /**
     * 表示したボーナスの日数を保存します。
     */
    public static void saveBonusDay(int day) {
        ClockPrefs.getInstance().getPreferences().edit().putInt("bonus_shown_day", day).apply();
    }
}
