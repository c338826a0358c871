/*
 * Gives the web page a JavaScript-callable method that overwrites the stored token, uploadToken
 * and uploadUrl preferences with empty strings; it opens no screen and returns nothing to the
 * page.
 */
package com.zensabex.login;

import android.webkit.JavascriptInterface;

import com.zensabex.hjactivity.MainActivity;
import com.zensabex.utils.PrefUtils;

public class AndroidHzxLogout {

    private MainActivity mContext;

    public AndroidHzxLogout(MainActivity context){
        this.mContext = context;
    }

    @JavascriptInterface
    public void systemExit() {
        //清空本地缓存
        PrefUtils.setString(mContext.getApplication(), "token", "");
        PrefUtils.setString(mContext.getApplication(), "uploadToken", "");
        PrefUtils.setString(mContext.getApplication(), "uploadUrl", "");
    }
}
