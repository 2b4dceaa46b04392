/*
 * Info screen that shows the installed version, reveals the comic new mark when the caller passed
 * that flag, and closes when the button is pressed.
 */
package org.garvivo.android.mochipananalogclock.activity;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import org.garvivo.android.mochipananalogclock.R;

/**
 * 情報画面です。アプリ名、バージョン、今週の漫画を表示します。
 */
public class InfoActivity extends BaseClockActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_info);

        try {
            // versionName is read from the package manager, so it always matches the installed
            // build.
            String version = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
            ((TextView) findViewById(R.id.TextVersion)).setText(getString(R.string.info_version, version));
        }
        catch(PackageManager.NameNotFoundException e) {
            // 自分自身なので起こらない
        }

        // メイン画面でBadgeが付いていた場合は新着の印
        if(getIntent().getBooleanExtra("extra_comic_badge", false)) {
            // Without the extra, the mark keeps the visibility set in its layout.
            findViewById(R.id.ImageBadgeComic).setVisibility(View.VISIBLE);
        }

        findViewById(R.id.ButtonClose).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                playClickSound();
                finish();
            }
        });
    }
}
