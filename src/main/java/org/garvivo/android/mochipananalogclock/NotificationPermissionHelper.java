/*
 * Sets up the notification channel that UpgradeNotifier.post uses, and checks or asks for
 * permission to show notifications. setup creates the channel and asks for POST_NOTIFICATIONS when
 * it is missing. ReminderScheduler checks both hasNotificationPermission and
 * areNotificationsEnabled before posting, because the user can block notifications even after
 * granting the permission.
 */
package org.garvivo.android.mochipananalogclock;

import android.Manifest;
import android.app.Activity;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;

/**
 * 通知チャンネルと通知の許可を扱うクラスです。
 */
public class NotificationPermissionHelper {

    // 通知チャンネルID
    public static final String CHANNEL_ID = "clock_notification";

    /**
     * 通知チャンネルを作成し、Android 13以上で未許可なら許可を求めます。
     */
    public static void setup(Activity activity) {
        // Creating a channel whose ID already exists does not add a second one, so setup can run
        // on every start.
        NotificationChannel channel = new NotificationChannel(CHANNEL_ID,
                activity.getString(R.string.notification_channel), NotificationManager.IMPORTANCE_DEFAULT);
        activity.getSystemService(NotificationManager.class).createNotificationChannel(channel);

        if(!hasNotificationPermission(activity)) {
            // Type 2 is also used as the request code, so the permission result comes back to the
            // Activity with code 2.
            requestNotificationSetting(activity, 2);
        }
    }

    /**
     * 通知の許可を得ているか返します。Android 13未満は常にtrueです。
     */
    public static boolean hasNotificationPermission(Context context) {
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
            return true;
        }
        return context.checkSelfPermission(Manifest.permission.POST_NOTIFICATIONS) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * アプリの通知が有効か返します。
     */
    public static boolean areNotificationsEnabled(Context context) {
        return context.getSystemService(NotificationManager.class).areNotificationsEnabled();
    }

    /**
     * 通知を有効にするよう求めます。
     *
     * @param type 1 ≡ アプリの通知設定画面, 2 ≡ 通知の許可のリクエスト
     */
    public static void requestNotificationSetting(Activity activity, int type) {
        if(type == 1) {
            Intent intent = new Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
            intent.putExtra(Settings.EXTRA_APP_PACKAGE, activity.getPackageName());
            activity.startActivity(intent);
        }
        else if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            // Below Android 13 a type other than 1 does nothing, since hasNotificationPermission
            // already treats those versions as granted.
            activity.requestPermissions(new String[] {Manifest.permission.POST_NOTIFICATIONS}, type);
        }
    }
}
