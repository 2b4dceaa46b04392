/*
 * Daily reminder loop. schedule sets a one-shot alarm a day ahead that is delivered to this
 * receiver. When bonus notifications are on and allowed, onReceive picks the day's bonus and posts
 * a notification that opens MainActivity with the bonus type; it then schedules the next alarm in
 * either case.
 */
package org.garvivo.android.mochipananalogclock.util;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import org.garvivo.android.mochipananalogclock.BonusManager;
import org.garvivo.android.mochipananalogclock.MainActivity;
import org.garvivo.android.mochipananalogclock.NotificationPermissionHelper;
import org.garvivo.android.mochipananalogclock.R;
import org.garvivo.android.mochipananalogclock.UpgradeNotifier;

/**
 * ログインボーナスのリマインダです。アラームの設定と、その受信を行います。
 */
public class ReminderScheduler extends BroadcastReceiver {

    /**
     * 1日後にアラームを設定します。前回のアラームは置き換えます。
     */
    public static void schedule(Context context) {
        Intent intent = new Intent(context, ReminderScheduler.class);
        // The same intent and request code each time give the same PendingIntent, so setting it
        // again replaces the previous alarm.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        AlarmManager alarmManager = context.getSystemService(AlarmManager.class);
        // RTC does not wake the device; the alarm fires the next time the device is awake after 24
        // hours have passed.
        alarmManager.set(AlarmManager.RTC, System.currentTimeMillis() + AlarmManager.INTERVAL_DAY, pendingIntent);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // A receiver can run without any Activity, so the preferences must be set up here.
        ClockPrefs.init(context);

        if(ClockPrefs.getInstance().isGachaNotificationEnabled()
                && NotificationPermissionHelper.hasNotificationPermission(context)
                && NotificationPermissionHelper.areNotificationsEnabled(context)) {
            // 今日のボーナス (奇数日は時計、偶数日は壁紙。初日は4つ)
            int day = BonusManager.pickBonus();
            Intent bonusIntent = new Intent(context, MainActivity.class).setAction("action_local_push_bouns");
            // Odd days get type 1 and even days type 2, so day 1 gives 1 and day 4 gives 2; only
            // day 1 is not single.
            bonusIntent.putExtra("extra_key_bonus_type", (day % 2 == 1) ? 1 : 2);
            bonusIntent.putExtra("extra_key_is_single", day != 1);
            UpgradeNotifier.post(context, 1, R.string.bonus_notification_text, bonusIntent);
        }

        // 次のアラーム
        schedule(context);
    }
}
