/*
 * Shows the page named by the url extra in a JavaScript-enabled WebView, with a loading dialog
 * open from each page start to its finish. On creation it publishes its WebView to JSAPI.webView
 * and a handler to API.handler. A message with what 1 carrying an APIMessage is then passed to
 * JSAPI.call with its callback name and result. The back key walks the page history and sets
 * isGoBack; while it is set, a request for the login or home URL is answered with a small page
 * that redirects to the app URL. The next page title clears the flag.
 */
package com.zensabex.hjactivity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.zensabex.tools.API;
import com.zensabex.tools.APIMessage;
import com.zensabex.tools.JSAPI;

import java.io.ByteArrayInputStream;

public class WebviewActiviry extends Activity {

    WebView mWebview;
    private String sAppUrl;
    private String sLoginUrl,sHomeUrl;
    private WebViewClient viewClient;
    private WebChromeClient chromeClient;
    private LoadingDialog dialog;
    /**
     * Set when back steps through the page history and cleared by onReceivedTitle;
     * shouldInterceptRequest reads it.
     */
    private boolean isGoBack = false;
    private long time = 0;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        dialog = new LoadingDialog(this)
                .new Builder(this).setMessage("加载中...")
                .setCancelable(true).setCancelOutside(true)
                .create();
        dialog.getWindow().setDimAmount(0f);
        Intent intent = getIntent();
        String sUrl = intent.getStringExtra("url");
        setContentView(R.layout.activity_webview);
        mWebview = (WebView) findViewById(R.id.WV);
        WebSettings webSettings = mWebview.getSettings();
        webSettings.setJavaScriptEnabled(true);
        viewClient = new MyWebViewClient();
        mWebview.setWebViewClient(viewClient);
        chromeClient = new MyWebChromeClient();
        mWebview.setWebChromeClient(chromeClient);
        JSAPI.webView = mWebview;
        sAppUrl = getString(R.string.app_url);
        sLoginUrl = getString(R.string.login_url);
        sHomeUrl = getString(R.string.home_url);
        // Created in onCreate, so the handler is bound to the main thread's looper and JSAPI.call
        // runs there; other message codes or payloads are ignored.
        API.handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                if (msg.what == 1) {
                    if (msg.obj instanceof APIMessage) {
                        APIMessage apiMessage = (APIMessage) msg.obj;
                        JSAPI.call(apiMessage.callbackFunName, apiMessage.result);
                    }
                }
            }
        };
        mWebview.loadUrl(sUrl);
    }

    class MyWebChromeClient extends WebChromeClient{
        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            super.onProgressChanged(view, newProgress);
        }

        @Override
        public void onReceivedTitle(WebView view, String title) {
            super.onReceivedTitle(view, title);
            // A new title means a page has loaded after going back, so later requests for the
            // login or home URL load normally again.
            isGoBack = false;
        }
    }

    class MyWebViewClient extends WebViewClient {
        @Override
        public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
            WebResourceResponse response = null;
             // Only exact matches of the full URL string are replaced. The stub sets
             // location.href, so the WebView moves on to the app URL instead of showing the login
             // or home page it returned to.
             if (isGoBack && (request.getUrl().toString().equals(sLoginUrl)
                    || request.getUrl().toString().equals(sHomeUrl))) {
                String data = "<html>\n" +
                        "<head>\n" +
                        "<script type='text/javascript'>\n" +
                        "location.href='" + sAppUrl + "'\n" +
                        "</script>\n" +
                        "</head>\n" +
                        "<html>";
                 System.out.println(data);
                response = new WebResourceResponse("text/html", "utf-8", new ByteArrayInputStream(data.getBytes()));
            } else {
                response = super.shouldInterceptRequest(view, request);
            }
            return response;
        }
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            Log.d("WebView", "开始访问网页: " + url);
            if (!dialog.isShowing()) {
                dialog.show();
            }
        }
        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            Log.d("WebView", "访问网页结束: " + url);
            dialog.dismiss();
        }
    }

    @Override
    protected void onDestroy() {
        // The static references are cleared only if this instance still owns them, so a
        // WebviewActiviry created later keeps its WebView and handler.
        if (JSAPI.webView == mWebview) {
            JSAPI.webView = null;
            API.handler = null;
        }
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back first steps through the page history; only when there is none does the default
        // action close the activity.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && mWebview.canGoBack()) {
            mWebview.goBack();
            isGoBack = true;
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
