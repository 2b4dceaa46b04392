/*
 * Dialog with no title bar whose content is set from a single View.
 */
package org.garvivo.android.mochipananalogclock.util;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;

/**
 * タイトルなしのダイアログです。
 */
public class CustomDialog extends Dialog {

    public CustomDialog(Context context) {
        super(context);
        // The no-title feature must be requested before any content is set, and doing it in the
        // constructor ensures that order.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
    }

    /**
     * ダイアログに表示するViewを設定します。
     *
     * @param view View
     */
    public void setDialogView(View view) {
        setContentView(view);
    }
}
