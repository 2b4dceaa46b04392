/*
 * Fills an in-app banner with a fixed image and text, and opens the banner URL through
 * GameLauncher when either view is tapped.
 */
package org.garvivo.android.mochipananalogclock.util;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import org.garvivo.android.mochipananalogclock.R;

/**
 * アプリ独自のバナー広告です。
 */
public class AdBanner {

    /**
     * バナーの画像と文言を表示し、タップでリンクを開きます。
     */
    public void show(final Activity activity, ImageView imageView, TextView textView) {
        imageView.setImageResource(R.drawable.ad_banner);
        textView.setText(R.string.ad_banner_text);

        // One listener serves both views; openLink shows a Toast instead of failing when no app
        // can open the link.
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                GameLauncher.openLink(activity, R.string.ad_banner_url);
            }
        };
        imageView.setOnClickListener(listener);
        textView.setOnClickListener(listener);
    }
}
