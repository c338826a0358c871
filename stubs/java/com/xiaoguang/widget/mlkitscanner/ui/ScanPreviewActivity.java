/*
 * Plain stand-in for the ML Kit scanner's camera screen (a camera device is not rebuilt). It reads
 * no code: leaving it answers resultCode 2, cancelled. The real scanner answers 0 with the string
 * list INTENT_KEY_RESULT_SUCCESS, or 1 with INTENT_KEY_RESULT_ERROR.
 */
package com.xiaoguang.widget.mlkitscanner.ui;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

public class ScanPreviewActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView text = new TextView(this);
        text.setText("扫码相机（替身）");
        setContentView(text);
        setResult(2);
    }
}
