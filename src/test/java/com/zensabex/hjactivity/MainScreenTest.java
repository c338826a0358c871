/*
 * Robolectric tests of the main screen after sign-in. It has five tab WebViews that load portal
 * menu pages, plus an overlay WebView for single pages. The tests cover tab loading and switching,
 * the overlay's title, new-link button, pull-to-refresh and close, and back-key handling. They
 * also cover scanner input, the file chooser, the loading dialog and geolocation prompts. Each
 * test starts from the MainActivity returned by App.signIn, with the six WebViews looked up once
 * in openMainScreen.
 */
package com.zensabex.hjactivity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.scwang.smart.refresh.layout.SmartRefreshLayout;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest extends App {
    /**
     * The order matches both the tabs array and the children of the tab indicator bar, so page(2)
     * gives the message page ending in message.jsp?source=app.
     */
    static final String[] PAGES = {"index", "menu", "message", "linkman", "setup"};
    MainActivity main;
    WebView[] tabs;
    WebView overlay;

    @Before
    public void openMainScreen() throws Exception {
        main = App.signIn();
        tabs = new WebView[]{main.findViewById(R.id.WV_Id), main.findViewById(R.id.WV_Id1), main.findViewById(R.id.WV_Id2),
                main.findViewById(R.id.WV_Id3), main.findViewById(R.id.WV_Id4)};
        overlay = main.findViewById(R.id.fullWV_Id);
    }

    static String page(int tab) {
        return "https://app.portal.example/menu/" + PAGES[tab] + ".jsp?source=app";
    }

    /**
     * Returns the first shown dialog that is still showing and whose tip text is the loading text,
     * or null when there is none, so assertNull means the loading indicator is hidden.
     */
    static Dialog loadingDialog() {
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing() && "加载中...".equals(((TextView) dialog.findViewById(R.id.tipTextView)).getText().toString())) {
                return dialog;
            }
        }
        return null;
    }

    /**
     * The 600 ms pause keeps this press apart from the previous one; the last test shows that a
     * second press straight after back() finishes the activity.
     */
    void back() throws InterruptedException {
        Thread.sleep(600);
        assertTrue(main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
    }

    @Test
    public void tabsLoadAfterTheFirstPageAndShowOneAtATime() {
        WebViewClient client = shadowOf(tabs[0]).getWebViewClient();
        assertEquals(page(0), shadowOf(tabs[0]).getLastLoadedUrl());
        // Before the first tab's page has finished, only tab 0 has loaded a URL, and the other
        // four still report null.
        for (int tab = 0; tab < 5; tab++) {
            assertEquals(tab == 0 ? page(0) : null, shadowOf(tabs[tab]).getLastLoadedUrl());
        }
        // Finishing tab 0's page makes tabs 1 to 4 load their pages. For each of them the loading
        // dialog shows on page start and is gone after the last finish.
        client.onPageStarted(tabs[0], page(0), null);
        client.onPageFinished(tabs[0], page(0));
        for (int tab = 1; tab < 5; tab++) {
            assertEquals(page(tab), shadowOf(tabs[tab]).getLastLoadedUrl());
            client.onPageStarted(tabs[tab], page(tab), null);
            assertTrue(loadingDialog() != null);
            client.onPageFinished(tabs[tab], page(tab));
        }
        assertNull(loadingDialog());
        ViewGroup bar = main.findViewById(R.id.alphaIndicator);
        // Clicking from tab 4 down to tab 0 checks that every click shows exactly one tab and
        // calls onHzxAppTabChange with that tab's index in its page.
        for (int tab = 4; tab >= 0; tab--) {
            bar.getChildAt(tab).performClick();
            for (int other = 0; other < 5; other++) {
                assertEquals("tab " + tab + " shows " + other, other == tab, tabs[other].getVisibility() == View.VISIBLE);
            }
            assertEquals("javascript:onHzxAppTabChange(" + tab + ");", shadowOf(tabs[tab]).getLastEvaluatedJavascript());
        }
    }

    @Test
    public void overlayShowsPageTitleNewLinkAndReloadsOnPull() throws Exception {
        // A URL outside the portal domain never shows the overlay; it is handed to an ACTION_VIEW
        // intent carrying that URL instead.
        showOverlay("https://other.example/a.html");
        assertEquals(View.GONE, main.findViewById(R.id.fullWVParent).getVisibility());
        Intent browser = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("https://other.example/a.html", browser.getDataString());
        // A portal URL shows the overlay and its top bar, and loads the URL there.
        showOverlay("https://app.portal.example/doc/a.jsp");
        assertEquals(View.VISIBLE, main.findViewById(R.id.fullWVParent).getVisibility());
        assertEquals(View.VISIBLE, main.findViewById(R.id.llTop).getVisibility());
        assertEquals("https://app.portal.example/doc/a.jsp", shadowOf(overlay).getLastLoadedUrl());
        // The chrome client copies the page title into titleTV.
        shadowOf(overlay).getWebChromeClient().onReceivedTitle(overlay, "单据");
        assertEquals("单据", ((TextView) main.findViewById(R.id.titleTV)).getText().toString());
        // createNewUrl only reveals newUrlTV, and the URL is loaded in the overlay when that view
        // is clicked.
        App.page(() -> main.createNewUrl("https://app.portal.example/doc/b.jsp"));
        assertEquals(View.VISIBLE, main.findViewById(R.id.newUrlTV).getVisibility());
        main.findViewById(R.id.newUrlTV).performClick();
        assertEquals("https://app.portal.example/doc/b.jsp", shadowOf(overlay).getLastLoadedUrl());
        shadowOf(overlay).pushEntryToHistory("https://app.portal.example/doc/c.jsp");
        ((SmartRefreshLayout) main.findViewById(R.id.smartLayout)).autoRefresh();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals("https://app.portal.example/doc/c.jsp", shadowOf(overlay).getLastLoadedUrl());
        // Closing hides the overlay and loads about:blank, so the overlay keeps nothing from the
        // closed page.
        main.findViewById(R.id.closeTV).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, main.findViewById(R.id.fullWVParent).getVisibility());
        assertEquals("about:blank", shadowOf(overlay).getLastLoadedUrl());
        // testShowFullWebview opens the setup page, the same URL as page(4), in the overlay.
        App.page(() -> main.testShowFullWebview());
        assertEquals(page(4), shadowOf(overlay).getLastLoadedUrl());
    }

    void showOverlay(String url) throws Exception {
        App.page(() -> main.showFullWebview(url));
    }

    @Test
    public void backKeyCallsThePageGoesBackInOverlayAndTwiceLeaves() throws Exception {
        ViewGroup bar = main.findViewById(R.id.alphaIndicator);
        // On a tab the back key does not navigate; each press runs onHzxAppButtonBack() in the tab
        // that is showing.
        for (int tab : new int[]{1, 4, 0}) {
            bar.getChildAt(tab).performClick();
            back();
            assertEquals("javascript:onHzxAppButtonBack();", shadowOf(tabs[tab]).getLastEvaluatedJavascript());
        }
        showOverlay("https://app.portal.example/doc/a.jsp");
        // With two history entries the first back goes back once and keeps the overlay. The next
        // back closes it and shows tab 0 again, and the activity stays open.
        shadowOf(overlay).pushEntryToHistory("https://app.portal.example/doc/a.jsp");
        shadowOf(overlay).pushEntryToHistory("https://app.portal.example/doc/b.jsp");
        back();
        assertEquals(1, shadowOf(overlay).getGoBackInvocations());
        assertEquals(View.VISIBLE, main.findViewById(R.id.fullWVParent).getVisibility());
        back();
        assertEquals(View.GONE, main.findViewById(R.id.fullWVParent).getVisibility());
        assertEquals(View.VISIBLE, tabs[0].getVisibility());
        assertFalse(main.isFinishing());
        // This press follows back() with no pause, so it counts as the second of a quick pair and
        // the activity finishes.
        assertTrue(main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertTrue(main.isFinishing());
    }

    @Test
    public void pdaScanGoesToThePageThatShows() {
        // The scan broadcast arrives between two ENTER key-ups, and the looper idle lets its
        // receiver run before the second one. The code then appears in scanTv and is passed to tab
        // 0 as onScan("code").
        KeyEvent keyUp = new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER);
        main.dispatchKeyEvent(keyUp);
        main.sendBroadcast(new Intent("com.android.server.scannerservice.broadcast").putExtra("scannerdata", "6901234567892"));
        shadowOf(Looper.getMainLooper()).idle();
        main.dispatchKeyEvent(keyUp);
        assertEquals("6901234567892", ((TextView) main.findViewById(R.id.scanTv)).getText().toString());
        assertEquals("javascript:onScan(\"6901234567892\")", shadowOf(tabs[0]).getLastLoadedUrl());
    }

    @Test
    public void fileInputGetsPickedOrCameraPictureOrNull() {
        WebChromeClient chrome = shadowOf(tabs[0]).getWebChromeClient();
        Uri picked = Uri.parse("content://media/external/images/media/7");
        // got[0] is reset to an empty array each round; no expected value is an empty array, so a
        // callback that never fires fails the check.
        Uri[][] got = new Uri[1][];
        // Answer 0 returns the picked Uri from the album, and answer 1 returns OK with no data, so
        // the camera's EXTRA_OUTPUT Uri is expected. Answer 2 cancels, and the callback receives
        // null.
        for (int answer = 0; answer < 3; answer++) {
            got[0] = new Uri[0];
            assertTrue(chrome.onShowFileChooser(tabs[0], uris -> got[0] = uris, null));
            // The chooser wraps the ACTION_PICK intent as EXTRA_INTENT and offers the camera
            // intent as its first initial intent.
            Intent chooser = shadowOf(main).getNextStartedActivityForResult().intent;
            assertEquals(Intent.ACTION_PICK, ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());
            Intent camera = (Intent) chooser.getParcelableArrayExtra(Intent.EXTRA_INITIAL_INTENTS)[0];
            assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
            shadowOf(main).receiveResult(chooser, answer < 2 ? Activity.RESULT_OK : Activity.RESULT_CANCELED, answer == 0 ? new Intent().setData(picked) : null);
            Uri[] expected = answer == 0 ? new Uri[]{picked} : answer == 1 ? new Uri[]{camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)} : null;
            assertArrayEquals(expected, got[0]);
        }
    }

    @Test
    public void pageStartShowsLoadingFinishHidesItAndGeolocationIsGranted() throws Exception {
        showOverlay("https://app.portal.example/doc/a.jsp");
        WebViewClient client = shadowOf(overlay).getWebViewClient();
        client.onPageStarted(overlay, "https://app.portal.example/doc/a.jsp", null);
        assertTrue(loadingDialog() != null);
        client.onPageFinished(overlay, "https://app.portal.example/doc/a.jsp");
        assertNull(loadingDialog());
        boolean[] granted = new boolean[1];
        // The portal origin is granted with retain set, while another origin gets allow false.
        shadowOf(overlay).getWebChromeClient().onGeolocationPermissionsShowPrompt("https://app.portal.example", (origin, allow, retain) -> granted[0] = allow && retain);
        assertTrue(granted[0]);
        shadowOf(overlay).getWebChromeClient().onGeolocationPermissionsShowPrompt("https://other.example", (origin, allow, retain) -> granted[0] = allow);
        assertFalse(granted[0]);
    }
}
