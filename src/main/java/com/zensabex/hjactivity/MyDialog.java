/*
 * A Dialog that shows the dialog_loading layout with a message text and a mostly transparent
 * background; setMessage replaces that text.
 */
package com.zensabex.hjactivity;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

public class MyDialog extends Dialog {
    TextView tvMsg;
    LinearLayout loadBg;
    public MyDialog(Context context) {
        this(context, 0);
    }
    public MyDialog(Context context, int themeResId) {
        super(context, themeResId);
        setContentView(LayoutInflater.from(getContext()).inflate(R.layout.dialog_loading, null));
        tvMsg = (TextView) findViewById(R.id.tipTextView);
        loadBg = (LinearLayout) findViewById(R.id.loadingBg);
        // Alpha runs from 0 to 255, so 60 leaves the background about a quarter opaque.
        loadBg.getBackground().setAlpha(60);
    }
    public void setMessage(CharSequence msg) {
        if (tvMsg == null) return;
        tvMsg.setText(msg);
    }
}
