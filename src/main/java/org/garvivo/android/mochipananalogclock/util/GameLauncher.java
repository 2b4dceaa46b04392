/*
 * Opens URLs kept in string resources with a view Intent, and shows a Toast when no installed app
 * can handle the link; launch is the game-link case.
 */
package org.garvivo.android.mochipananalogclock.util;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import org.garvivo.android.mochipananalogclock.R;

/**
 * ゲームを起動するクラスです。
 */
public class GameLauncher {

    /**
     * ゲームのリンクを開きます。
     */
    public static void launch(Activity activity) {
        openLink(activity, R.string.game_url);
    }

    /**
     * 文字列リソースのURLを開きます。開けるアプリがなければToastを表示します。
     */
    public static void openLink(Activity activity, int urlResId) {
        try {
            // startActivity throws ActivityNotFoundException when nothing can handle the URI, and
            // the catch below handles that.
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(activity.getString(urlResId))));
        }
        catch(ActivityNotFoundException e) {
            Toast.makeText(activity, R.string.no_link_app, Toast.LENGTH_SHORT).show();
        }
    }
}
