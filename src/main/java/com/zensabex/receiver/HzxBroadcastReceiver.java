package com.zensabex.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * PDA 扫描头广播 com.android.server.scannerservice.broadcast，条码在 scannerdata 中
 */
public class HzxBroadcastReceiver extends BroadcastReceiver {
    public String scanContent = "";

    @Override
    public void onReceive(Context context, Intent intent) {
        String data = intent.getStringExtra("scannerdata");
        if (data != null) {
            scanContent = data.trim();
        }
    }

    public void setScanContent(String scanContent) {
        this.scanContent = scanContent;
    }
}
