/*
 * Base activity that routes permission handling to PermissionHelper: the static
 * runOnPermissionGranted forwards its arguments unchanged, and onRequestPermissionsResult passes
 * every result on after the superclass handles it, so subclasses receive the helper's callbacks
 * without their own override.
 */
package com.zensabex.tools;

import android.app.Activity;

import androidx.appcompat.app.AppCompatActivity;

public class PermissionActivity extends AppCompatActivity {
    public static void runOnPermissionGranted(Activity activity, Runnable runOnGranted,
                                              Runnable runOnDeclined, String... permissions) {
        PermissionHelper.runOnPermissionGranted(activity, runOnGranted, runOnDeclined, permissions);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        PermissionHelper.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
}
