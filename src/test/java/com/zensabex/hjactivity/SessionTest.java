/*
 * Robolectric tests of the session kept in preferences. A start with an accepted token opens the
 * main screen. A refused or empty token finishes MainActivity and opens the login screen. Sign-in
 * needs the agreement box, the right password and a working network. The logout bridge and
 * clearToken both send the next start back to login. loginScreen is the shared check that a start
 * ends on LoginActivity.
 */
package com.zensabex.hjactivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.CookieManager;
import android.webkit.WebView;
import android.widget.TextView;

import com.zensabex.login.AndroidHzxLogout;
import com.zensabex.utils.PrefUtils;


import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SessionTest extends App {
    /**
     * All of these names must be registered as JavaScript interfaces on each of the six WebViews,
     * the five tabs and the overlay.
     */
    static final String[] BRIDGES = {"AndroidHzxSMS", "test", "AndroidHzxQrcode", "AndroidHzxOpenAlbum", "AndroidHzxTakePhoto", "AndroidHzxUrl",
            "AndroidHzxLogin", "AndroidHzxLogout", "AndroidHzxImage", "AndroidHzxCall", "AndroidHzxLocation", "AndroidHzxUpdateApp", "AndroidHzxPda", "MainActivity"};

    /**
     * Without an accepted token, MainActivity finishes during setup and starts LoginActivity,
     * which this helper builds and returns.
     */
    static LoginActivity loginScreen() {
        MainActivity start = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertTrue(start.isFinishing());
        return App.next(start, LoginActivity.class);
    }

    @Test
    public void startWithAnAcceptedTokenOpensTheMainScreen() throws Exception {
        App.signIn();
        // After sign-in, a fresh MainActivity stays open, loads the index page in the first tab
        // and sets an access_token cookie for .portal.example from the stored "token".
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertFalse(main.isFinishing());
        int[] webViews = {R.id.WV_Id, R.id.WV_Id1, R.id.WV_Id2, R.id.WV_Id3, R.id.WV_Id4, R.id.fullWV_Id};
        for (int id : webViews) {
            for (String name : BRIDGES) {
                assertNotNull(name, shadowOf((WebView) main.findViewById(id)).getJavascriptInterface(name));
            }
        }
        assertEquals("https://app.portal.example/menu/index.jsp?source=app", shadowOf((WebView) main.findViewById(R.id.WV_Id)).getLastLoadedUrl());
        assertEquals("access_token=" + PrefUtils.getString(main, "token", ""), CookieManager.getInstance().getCookie(".portal.example"));
    }

    @Test
    public void refusedTokenShowsTheReasonAndOpensLogin() {
        // A token value the server refuses leads to a toast with the reason before the login
        // screen opens.
        PrefUtils.setString(RuntimeEnvironment.getApplication(), "token", "not-issued");
        loginScreen();
        assertEquals("登录已失效，请重新登录", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void signInNeedsTheAgreementAndTheRightPassword() throws Exception {
        // Signing in stores the company code and user name, and emptying the token alone forces
        // the login screen, which shows both filled in.
        App.signIn("demo", "zhangsan", "abc123");
        PrefUtils.setString(RuntimeEnvironment.getApplication(), "token", "");
        LoginActivity login = loginScreen();
        assertEquals("demo", ((TextView) login.findViewById(R.id.company_id)).getText().toString());
        assertEquals("zhangsan", ((TextView) login.findViewById(R.id.user_id)).getText().toString());
        ((TextView) login.findViewById(R.id.password)).setText("wrong");
        // With the agreement box unchecked, the login click only shows a toast and starts nothing.
        login.findViewById(R.id.user_login_tv).performClick();
        assertEquals("请先阅读服务协议", ShadowToast.getTextOfLatestToast());
        login.findViewById(R.id.agree_check).performClick();
        login.findViewById(R.id.user_login_tv).performClick();
        // After the box is checked, the click shows a progress dialog, and App.until waits for it
        // to close. Only then is the wrong-password toast there, with the screen still open and no
        // activity started.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        App.until(() -> !ShadowDialog.getLatestDialog().isShowing());
        assertEquals("企业代码、用户名或密码错误", ShadowToast.getTextOfLatestToast());
        assertFalse(login.isFinishing());
        assertEquals(null, shadowOf(login).getNextStartedActivity());

        SSLSocketFactory factory = HttpsURLConnection.getDefaultSSLSocketFactory();
        // A TLS context with no trust managers stops the HTTPS sign-in from completing its
        // handshake, so the screen reports the network failure. The finally block restores the
        // default factory for the tests that follow.
        SSLContext trustsNothing = SSLContext.getInstance("TLS");
        trustsNothing.init(null, new TrustManager[0], null);
        HttpsURLConnection.setDefaultSSLSocketFactory(trustsNothing.getSocketFactory());
        try {
            ((TextView) login.findViewById(R.id.password)).setText("abc123");
            login.findViewById(R.id.user_login_tv).performClick();
            App.until(() -> !ShadowDialog.getLatestDialog().isShowing());
        } finally {
            HttpsURLConnection.setDefaultSSLSocketFactory(factory);
        }
        assertEquals("网络连接失败，请检查网络", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void signOutClearsTheSessionAndTheNextStartLogsIn() throws Exception {
        MainActivity main = App.signIn();
        PrefUtils.setString(main, "uploadToken", "u");
        PrefUtils.setString(main, "uploadUrl", "https://image.portal.example/image/upload.jsp");
        AndroidHzxLogout logout = (AndroidHzxLogout) shadowOf((WebView) main.findViewById(R.id.WV_Id)).getJavascriptInterface("AndroidHzxLogout");
        App.page(() -> logout.systemExit());
        for (String key : new String[]{"token", "uploadToken", "uploadUrl"}) {
            // The default "unset" tells a removed key from an emptied one: after systemExit each
            // key reads "", so the keys are set to empty strings.
            assertEquals("", PrefUtils.getString(main, key, "unset"));
        }
        loginScreen();
        main = App.signIn();
        // clearToken on a signed-in screen also makes the next start open the login screen.
        main.clearToken();
        loginScreen();
    }
}
