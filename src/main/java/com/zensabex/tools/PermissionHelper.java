package com.zensabex.tools;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.util.SparseArray;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

/**
 * 权限全部已授予时运行 runOnGranted；否则申请，结果回来时全部授予运行 runOnGranted，否则运行 runOnDeclined
 */
public class PermissionHelper {
    private static final SparseArray<Runnable[]> pending = new SparseArray<>();
    private static int nextRequestCode = 0x4000;

    public static void runOnPermissionGranted(Activity activity, Runnable runOnGranted, Runnable runOnDeclined, String... permissions) {
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                int requestCode = nextRequestCode++;
                pending.put(requestCode, new Runnable[]{runOnGranted, runOnDeclined});
                ActivityCompat.requestPermissions(activity, permissions, requestCode);
                return;
            }
        }
        runOnGranted.run();
    }

    public static void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        Runnable[] runnables = pending.get(requestCode);
        if (runnables == null) {
            return;
        }
        pending.remove(requestCode);
        boolean granted = grantResults.length > 0;
        for (int result : grantResults) {
            granted &= result == PackageManager.PERMISSION_GRANTED;
        }
        Runnable runnable = runnables[granted ? 0 : 1];
        if (runnable != null) {
            runnable.run();
        }
    }
}
