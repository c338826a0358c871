/*
 * Stand-in for the ML Kit scanner library (not served): starts the scanner screen through a
 * headless fragment and hands its result to the ScanCallback.
 */
package com.xiaoguang.widget.mlkitscanner;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;

import com.xiaoguang.widget.mlkitscanner.callback.act.ScanCallback;
import com.xiaoguang.widget.mlkitscanner.model.ScanConfig;
import com.xiaoguang.widget.mlkitscanner.ui.ScanPreviewActivity;

public class ScanManager {

    public static void startScan(Activity activity, ScanConfig config, ScanCallback callback) {
        ScanFragment fragment = new ScanFragment();
        fragment.callback = callback;
        activity.getFragmentManager().beginTransaction().add(fragment, "ScanManager").commitNow();
        Intent intent = new Intent(activity, ScanPreviewActivity.class);
        intent.putExtra("INTENT_KEY_CONFIG_MODEL", config);
        fragment.startActivityForResult(intent, 1);
    }

    public static class ScanFragment extends Fragment {
        ScanCallback callback;

        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent data) {
            getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
            callback.onActivityResult(resultCode, data);
        }
    }
}
