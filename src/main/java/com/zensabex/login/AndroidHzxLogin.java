/*
 * Gives the web page a JavaScript-callable method that opens LoginActivity from the owning
 * MainActivity and then finishes MainActivity, so the login screen replaces it.
 */
package com.zensabex.login;

import android.content.Intent;
import android.webkit.JavascriptInterface;

import com.zensabex.hjactivity.LoginActivity;
import com.zensabex.hjactivity.MainActivity;

public class AndroidHzxLogin {

    private MainActivity mContext;

    public AndroidHzxLogin(MainActivity context){
        this.mContext = context;
    }

    /**
     * 账号切换
     */
    @JavascriptInterface
    public void systemLogin() {
        //直接跳转登录页面并关闭当前页面
        mContext.startActivity(new Intent(mContext.getApplicationContext(), LoginActivity.class));
        // Finishing after the start means back navigation from the login screen does not return to
        // this MainActivity instance.
        mContext.finish();
    }
}
