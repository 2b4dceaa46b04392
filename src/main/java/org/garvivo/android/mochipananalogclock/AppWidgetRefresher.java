/*
 * Redraws every placed clock widget of both sizes. It finds their IDs and runs the shared
 * rendering code directly, without sending an update broadcast.
 */
package org.garvivo.android.mochipananalogclock;

import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;

/**
 * 配置されている全てのウィジェットを再描画するクラスです。
 */
public class AppWidgetRefresher {

    public static void updateAll(Context context) {
        AppWidgetManager manager = AppWidgetManager.getInstance(context);
        Class<?>[] providers = {PesoSmallWidgetProvider.class, PesoBigWidgetProvider.class};
        for(Class<?> provider : providers) {
            int[] ids = manager.getAppWidgetIds(new ComponentName(context, provider));
            // Each size's IDs go through one PesoWidgetProvider render, and an empty ID array
            // renders nothing.
            new PesoWidgetProvider().onUpdate(context, manager, ids);
        }
    }
}
