/*
 * Posts notifications that open MainActivity, and sends the user to the store listing. notify is
 * the upgrade case of post, which ReminderScheduler also uses for the daily bonus with a different
 * ID.
 */
package org.garvivo.android.mochipananalogclock;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

/**
 * アップグレードの通知とストアへの誘導を行うクラスです。
 */
public class UpgradeNotifier {

    /**
     * アップグレードの通知を表示します。タップでメイン画面を action_upgrade_notify で開きます。
     */
    public static void notify(Context context) {
        Intent intent = new Intent(context, MainActivity.class).setAction("action_upgrade_notify");
        // ID 2 keeps this notification apart from the bonus notification's ID 1.
        post(context, 2, R.string.upgrade_notification_text, intent);
    }

    /**
     * 通知を表示します。
     */
    public static void post(Context context, int id, int textResId, Intent intent) {
        // The ID is also the request code, so each ID has its own PendingIntent, and
        // UPDATE_CURRENT replaces only that one's extras.
        Notification notification = new Notification.Builder(context, NotificationPermissionHelper.CHANNEL_ID)
                .setSmallIcon(R.drawable.ic_launcher)
                .setContentTitle(context.getString(R.string.app_name))
                .setContentText(context.getString(textResId))
                .setContentIntent(PendingIntent.getActivity(context, id, intent,
                        PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE))
                .setAutoCancel(true)
                .build();
        // Posting again with the same ID replaces the notification already shown instead of adding
        // another.
        context.getSystemService(NotificationManager.class).notify(id, notification);
    }

    /**
     * ストアのアプリのページを開きます。
     */
    public static void startUpgrade(Activity activity) {
        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + activity.getPackageName())));
    }
}
