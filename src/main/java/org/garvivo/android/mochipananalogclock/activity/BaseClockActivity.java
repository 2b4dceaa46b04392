/*
 * Base class for the app's screens. It sets up the preferences before anything else and keeps a
 * one-stream SoundPool, which subclasses use through playClickSound and which is released when the
 * screen is destroyed.
 */
package org.garvivo.android.mochipananalogclock.activity;

import android.app.Activity;
import android.media.AudioAttributes;
import android.media.SoundPool;
import android.os.Bundle;
import android.os.VibrationEffect;
import android.os.Vibrator;

import org.garvivo.android.mochipananalogclock.R;
import org.garvivo.android.mochipananalogclock.util.ClockPrefs;

/**
 * 各画面の基底Activityクラスです。
 */
public class BaseClockActivity extends Activity {

    SoundPool soundPool = null;
    private int clickSoundId = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // 設定値はどの画面より先に初期化する
        ClockPrefs.init(this);
        // Subclasses call super.onCreate first, so the preferences are ready before their own code
        // runs.
        super.onCreate(savedInstanceState);

        AudioAttributes attributes = new AudioAttributes.Builder()
                .setUsage(AudioAttributes.USAGE_ASSISTANCE_SONIFICATION).build();
        // With only one stream, a new click stops a click that is still playing.
        soundPool = new SoundPool.Builder().setAudioAttributes(attributes).setMaxStreams(1).build();
        // Loading is asynchronous: the returned ID is usable at once, but the sound plays only
        // after loading completes.
        clickSoundId = soundPool.load(this, R.raw.click, 1);
    }

    @Override
    protected void onDestroy() {
        soundPool.release();
        super.onDestroy();
    }

    /**
     * クリック音を鳴らします。設定によりバイブレーションもします。
     */
    public void playClickSound() {
        if(ClockPrefs.getInstance().isSoundEnabled()) {
            soundPool.play(clickSoundId, 1.0f, 1.0f, 0, 0, 1.0f);
        }
        if(ClockPrefs.getInstance().isVibrationEnabled()) {
            getSystemService(Vibrator.class).vibrate(VibrationEffect.createOneShot(30, VibrationEffect.DEFAULT_AMPLITUDE));
        }
    }
}
