/* Stand-in for the ML Kit scanner's result callback (not served). */
package com.xiaoguang.widget.mlkitscanner.callback.act;

import android.content.Intent;

public interface ScanCallback {
    void onActivityResult(int resultCode, Intent data);
}
