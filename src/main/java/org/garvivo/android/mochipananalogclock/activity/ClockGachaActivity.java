/*
 * Draws one clock at random, marks it unlocked and new, raises the clock badge flag, shows its
 * thumbnail, and closes when the button is pressed.
 */
package org.garvivo.android.mochipananalogclock.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import org.garvivo.android.mochipananalogclock.R;
import org.garvivo.android.mochipananalogclock.StampData;
import org.garvivo.android.mochipananalogclock.util.ClockPrefs;

import java.util.Random;

/**
 * 時計ガチャ画面です。ランダムに1つ時計を解放します。
 */
public class ClockGachaActivity extends BaseClockActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gacha);

        // 時計を1つ引いて解放し、新着にする
        int index = new Random().nextInt(StampData.clockLayoutIds.length);
        StampData.getInstance().setClockUnlocked(index, true);
        StampData.getInstance().setClockNew(index, true);
        // The flag is stored in ClockPrefs, so the badge outlives this screen.
        ClockPrefs.getInstance().setClockBadge(true);

        ((ImageView) findViewById(R.id.ImageStamp01)).setImageResource(StampData.clockResIds[index][3]);
        findViewById(R.id.ButtonClose).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                playClickSound();
                finish();
            }
        });
    }
}
