/*
 * Asks the launcher to place the small clock widget on the home screen, and shows a Toast instead
 * when the launcher cannot pin widgets.
 */
package org.garvivo.android.mochipananalogclock.util;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.widget.Toast;

import org.garvivo.android.mochipananalogclock.PesoSmallWidgetProvider;
import org.garvivo.android.mochipananalogclock.R;

/**
 * ホーム画面へのウィジェット追加を扱うクラスです。
 */
public class ArtsPinAppWidgetUtils {

    /**
     * 小さいウィジェットの追加をランチャーに要求します。未対応ならToastを表示します。
     */
    public static void requestPinAppWidget(Activity activity) {
        AppWidgetManager manager = AppWidgetManager.getInstance(activity);
        if(manager.isRequestPinAppWidgetSupported()) {
            // With null extras and a null callback, no result comes back to the app; the launcher
            // shows its own confirmation.
            manager.requestPinAppWidget(new ComponentName(activity, PesoSmallWidgetProvider.class), null, null);
        }
        else {
            Toast.makeText(activity, R.string.pin_not_supported, Toast.LENGTH_SHORT).show();
        }
    }
}
