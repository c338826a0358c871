/*
 * Robolectric tests of the login screen and the web page it opens. The first test clicks each link
 * and checks the "url" extra of the started intent. It then opens the register page and drives
 * that page's back key, request interception and title callback. The second test checks that the
 * back key asks for confirmation before the login screen finishes.
 */
package com.zensabex.hjactivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.KeyEvent;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;

import java.lang.reflect.Proxy;
import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class LoginScreenTest extends App {
    /**
     * Every method called on the proxy returns the parsed Uri, so it only suits code that reads
     * the request through getUrl().
     */
    static WebResourceRequest request(String url) {
        return (WebResourceRequest) Proxy.newProxyInstance(WebResourceRequest.class.getClassLoader(),
                new Class<?>[]{WebResourceRequest.class}, (proxy, method, args) -> Uri.parse(url));
    }

    @Test
    public void linksOpenTheirPagesAndBackFromLoginPageGoesToApp() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // links and urls are parallel arrays, so index i of one is checked against index i of the
        // other; each pair of agreement links shares one page.
        int[] links = {R.id.user_register, R.id.user_forget_password, R.id.erp_agreement, R.id.agreement_erp, R.id.user_agreement, R.id.agreement_user};
        String[] urls = {"https://regedit.vendor.example/register/register_mobile.jsp",
                "https://security.vendor.example/security/passwordmsg.jsp?stype=firststep",
                "https://app.vendor.example/open/privacy_hj.html", "https://app.vendor.example/open/privacy_hj.html",
                "https://app.vendor.example/open/operprivacy_hj.html", "https://app.vendor.example/open/operprivacy_hj.html"};
        for (int i = 0; i < links.length; i++) {
            login.findViewById(links[i]).performClick();
            // getNextStartedActivity removes the intent it returns, so each click's intent is read
            // once and App.next later sees only the intent from the next click.
            Intent intent = shadowOf(login).getNextStartedActivity();
            assertEquals(urls[i], intent.getStringExtra("url"));
        }
        login.findViewById(R.id.user_register).performClick();
        WebviewActiviry page = App.next(login, WebviewActiviry.class);
        WebView web = page.findViewById(R.id.WV);
        ShadowWebView shadow = shadowOf(web);
        assertEquals(urls[0], shadow.getLastLoadedUrl());
        String loginUrl = page.getString(R.string.login_url);
        // The history ends on a page after the login page, so the WebView can go back, and the
        // back key is expected to call goBack once instead of leaving.
        for (String url : new String[]{urls[0], loginUrl, "https://app.portal.example/next.jsp"}) {
            shadow.pushEntryToHistory(url);
        }
        assertTrue(page.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertEquals(1, shadow.getGoBackInvocations());
        // Before any title has arrived, a request for the login URL is answered by the page
        // itself, with a script that sets location.href to the app URL.
        WebResourceResponse answer = shadow.getWebViewClient().shouldInterceptRequest(web, request(loginUrl));
        assertTrue(new String(answer.getData().readAllBytes(), StandardCharsets.UTF_8).contains("location.href='" + page.getString(R.string.app_url) + "'"));
        shadow.getWebChromeClient().onReceivedTitle(web, "登录");
        // After the chrome client reports that title, the same request is no longer intercepted,
        // and the WebView loads the login URL itself.
        assertNull(shadow.getWebViewClient().shouldInterceptRequest(web, request(loginUrl)));
    }

    @Test
    public void backKeyAsksThenLeaves() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        assertTrue(login.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals("确定", dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getText());
        // The button labelled with this text is the negative button, and clicking it posts work,
        // so the main looper is idled before isFinishing is checked.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(login.isFinishing());
    }
}
