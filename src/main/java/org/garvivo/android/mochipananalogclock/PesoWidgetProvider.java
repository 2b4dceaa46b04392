/*
 * Renders the home-screen clock widget. For each widget ID it builds a view with the chosen
 * wallpaper's widget background, the clock layout saved for that ID, and a tap that opens the main
 * screen. AppWidgetRefresher also calls onUpdate directly after a choice is made in the dress-up
 * screens.
 */
package org.garvivo.android.mochipananalogclock;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.RemoteViews;

import org.garvivo.android.mochipananalogclock.util.ClockPrefs;

/**
 * 時計ウィジェットのProviderです。
 */
public class PesoWidgetProvider extends AppWidgetProvider {

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        // The widget can update when no Activity has run, so the preferences must be set up here
        // before getInstance is used.
        ClockPrefs.init(context);
        String packageName = context.getPackageName();
        int wallpaper = ClockPrefs.getInstance().getWallpaperIndex();

        for(int appWidgetId : appWidgetIds) {
            RemoteViews views = new RemoteViews(packageName, R.layout.widget_clock);
            // 壁紙のウィジェット用背景
            views.setInt(R.id.LayoutWidget, "setBackgroundResource", StampData.wallpaperResIds[wallpaper][1]);

            // このウィジェットの時計
            int clockType = ClockPrefs.getInstance().getClockType(appWidgetId);
            views.removeAllViews(R.id.LayoutWidgetClock);
            // The saved clock type indexes clockLayoutIds, so it must be below that table's
            // length.
            views.addView(R.id.LayoutWidgetClock, new RemoteViews(packageName, StampData.clockLayoutIds[clockType]));

            // タップでメイン画面を開く (ウィジェットIDはURIの最後のセグメント)
            Intent intent = new Intent(context, MainActivity.class);
            // Data is part of an intent's identity, so with widget 7 ending the URI in "/7", each
            // widget gets its own PendingIntent even though every one uses request code 0.
            intent.setData(ContentUris.withAppendedId(Uri.parse("widget://" + packageName), appWidgetId));
            PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_IMMUTABLE);
            views.setOnClickPendingIntent(R.id.LayoutWidget, pendingIntent);

            appWidgetManager.updateAppWidget(appWidgetId, views);
        }
    }
}
