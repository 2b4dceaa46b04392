/*
 * Dress-up picker that builds one thumbnail per catalogue row. Unlocked items get their image, a
 * new mark when flagged, and a tap that saves the choice, redraws all widgets and closes the
 * screen; locked items show a lock and ignore taps. Four protected hooks decide which table and
 * flags are used, and WallpaperKisekaeActivity overrides all of them.
 */
package org.garvivo.android.mochipananalogclock.activity;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import org.garvivo.android.mochipananalogclock.AppWidgetRefresher;
import org.garvivo.android.mochipananalogclock.R;
import org.garvivo.android.mochipananalogclock.StampData;
import org.garvivo.android.mochipananalogclock.util.ClockPrefs;

/**
 * 時計キセカエ画面です。WallpaperKisekaeActivity も同じレイアウトと一覧の作り方を使います。
 */
public class ClockKisekaeActivity extends BaseClockActivity {

    // 選んだ時計を保存するウィジェットID (メイン画面は0)
    protected int appWidgetId = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_kisekae);
        // A missing extra gives 0, which the clock type keys treat as the main screen.
        appWidgetId = getIntent().getIntExtra("extra_key_appwidgetid", 0);

        // サムネイルの一覧
        ViewGroup list = findViewById(R.id.LayoutKisekaeList);
        // The loop count comes from clockLayoutIds even in the wallpaper subclass, so
        // wallpaperResIds needs at least as many rows.
        for(int i = 0; i < StampData.clockLayoutIds.length; i++) {
            // The listener can only capture a variable that does not change, so each row takes its
            // own final copy of i.
            final int index = i;
            ImageView item = (ImageView) getLayoutInflater().inflate(R.layout.item_kisekae, list, false);
            if(isUnlocked(i)) {
                item.setImageResource(getThumbResId(i));
                if(isNew(i)) {
                    // 新着は印を付ける
                    item.setBackgroundResource(R.drawable.badge_new);
                }
                item.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        playClickSound();
                        select(index);
                        // Widgets are redrawn after select so that they pick up the value just
                        // saved.
                        AppWidgetRefresher.updateAll(getApplicationContext());
                        finish();
                    }
                });
            }
            else {
                // 未解放は鍵を表示して選べない
                item.setImageResource(R.drawable.lock);
            }
            list.addView(item);
        }
    }

    protected int getThumbResId(int index) {
        return StampData.clockResIds[index][3];
    }

    protected boolean isUnlocked(int index) {
        return StampData.getInstance().isClockUnlocked(index);
    }

    protected boolean isNew(int index) {
        return StampData.getInstance().isClockNew(index);
    }

    /**
     * 選んだ時計を保存し、新着の印を消します。
     */
    protected void select(int index) {
        ClockPrefs.getInstance().setClockType(appWidgetId, index);
        StampData.getInstance().setClockNew(index, false);
    }
}
