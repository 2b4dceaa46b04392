/*
 * Reuses the clock picker's list and tap handling, but with wallpaper thumbnails and wallpaper
 * flags. The wallpaper is a single global choice, so the widget ID that the parent reads is not
 * used here.
 */
package org.garvivo.android.mochipananalogclock.activity;

import org.garvivo.android.mochipananalogclock.StampData;
import org.garvivo.android.mochipananalogclock.util.ClockPrefs;

/**
 * 壁紙キセカエ画面です。一覧は ClockKisekaeActivity と共通です。
 */
public class WallpaperKisekaeActivity extends ClockKisekaeActivity {

    @Override
    protected int getThumbResId(int index) {
        // Column 2 of each row is the wallpaper thumbnail.
        return StampData.wallpaperResIds[index][2];
    }

    @Override
    protected boolean isUnlocked(int index) {
        return StampData.getInstance().isWallpaperUnlocked(index);
    }

    @Override
    protected boolean isNew(int index) {
        return StampData.getInstance().isWallpaperNew(index);
    }

    @Override
    protected void select(int index) {
        ClockPrefs.getInstance().setWallpaperIndex(index);
        StampData.getInstance().setWallpaperNew(index, false);
    }
}
