package com.zensabex.tools;

import android.webkit.WebView;

import org.json.JSONObject;

public class JSAPI {
    public static WebView webView;

    /**
     * 在 webView 的页面中执行 fun(result)，result 作为字符串传入
     */
    public static void call(String fun, String result) {
        webView.loadUrl("javascript:" + fun + "(" + JSONObject.quote(result) + ")");
    }
}
