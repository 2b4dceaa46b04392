/*
 * Checks for a newer release off the main thread. It reads a version code from a URL held in
 * string resources, compares it with the installed one, and posts the upgrade notification when
 * the remote code is larger.
 */
package org.garvivo.android.mochipananalogclock.util;

import android.app.Activity;
import android.content.Context;

import org.garvivo.android.mochipananalogclock.R;
import org.garvivo.android.mochipananalogclock.UpgradeNotifier;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 起動時に最新バージョンを確認するクラスです。
 */
public class StartupChecker {

    /**
     * 別スレッドで最新のversionCodeを読み込み、インストール済みより新しければ通知します。
     */
    public void check(Activity activity) {
        // The application context keeps the background thread from holding on to the Activity.
        final Context context = activity.getApplicationContext();
        // Android refuses network access on the main thread, so the check runs on a separate
        // thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    HttpURLConnection connection = (HttpURLConnection) new URL(context.getString(R.string.version_check_url)).openConnection();
                    connection.setConnectTimeout(5000);
                    connection.setReadTimeout(5000);
                    int latest;
                    try(BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream()))) {
                        // Only the first line counts, so " 42 " parses as 42; a missing line or a
                        // non-number throws, and the check then ends with no notification.
                        latest = Integer.parseInt(reader.readLine().trim());
                    }
                    long installed = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).getLongVersionCode();
                    if(latest > installed) {
                        UpgradeNotifier.notify(context);
                    }
                }
                catch(Exception e) {
                    // 失敗時は何もしない
                }
            }
        }).start();
    }
}
