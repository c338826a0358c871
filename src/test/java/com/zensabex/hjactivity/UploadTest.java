/*
 * Robolectric tests of image upload through the AndroidHzxImage bridge on the first tab. upload
 * calls uploadImage with the flow type ("shoot", "photo" or "photoandshoot"). The result comes
 * back as a Future that answer waits on. pick and picture supply album and camera pictures, and
 * uploaded counts the files the portal received. The tests cover consent, fetching the upload
 * token again, multi-picture progress, server and network failures, and cancelling.
 */
package com.zensabex.hjactivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.widget.TextView;

import com.zensabex.image.AndroidHzxImage;
import com.zensabex.utils.PrefUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

@RunWith(RobolectricTestRunner.class)
public class UploadTest extends App {
    static final String PAGE = "https://app.portal.example/doc/upload.jsp?docno=A001";
    MainActivity main;
    AndroidHzxImage image;

    @Before
    public void openMainScreen() throws Exception {
        main = App.signIn();
        // The bridge is taken from the first tab's WebView, so uploads run against the
        // MainActivity from sign-in.
        image = (AndroidHzxImage) shadowOf((WebView) main.findViewById(R.id.WV_Id)).getJavascriptInterface("AndroidHzxImage");
        // Robolectric's cookie store does not match a .portal.example cookie to its hosts, as the WebView does.
        CookieManager.getInstance().setCookie("https://app.portal.example/", CookieManager.getInstance().getCookie(".portal.example"));
        // The camera and storage permissions are granted and legacy external storage is set before
        // any flow starts.
        shadowOf(main.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ShadowEnvironment.setIsExternalStorageLegacy(true);
    }

    Future<String> upload(String type) {
        // Every upload uses the same link type "order", document A001 and PAGE; only the type
        // argument differs.
        return App.bridge(() -> image.uploadImage("T1", "order", "A001", type, PAGE));
    }

    /**
     * Writes a 64 by 48 JPEG at quality 90, creating the parent folders first, and returns the
     * same file for chaining.
     */
    static File picture(File file) throws Exception {
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return file;
    }

    static int uploaded() {
        // A missing uploads folder counts as 0, so before + n compares the folder before and after
        // one test.
        String[] files = new File("target/portal/uploads").list();
        return files == null ? 0 : files.length;
    }

    /** Picks the pictures in the album that the app opened. */
    void pick(File... pictures) throws Exception {
        // The album intent must allow multiple choice. The first picture seeds the ClipData and
        // the rest are added as items, so at least one picture is required.
        Intent album = App.startedForResult(main);
        assertTrue(album.getBooleanExtra(Intent.EXTRA_ALLOW_MULTIPLE, false));
        ClipData clip = ClipData.newRawUri("", Uri.fromFile(pictures[0]));
        for (int i = 1; i < pictures.length; i++) {
            clip.addItem(new ClipData.Item(Uri.fromFile(pictures[i])));
        }
        Intent picked = new Intent();
        picked.setClipData(clip);
        shadowOf(main).receiveResult(album, Activity.RESULT_OK, picked);
    }

    static String answer(Future<String> result) throws Exception {
        // App.until waits until the future is done, so get() returns without blocking.
        App.until(result::isDone);
        return result.get();
    }

    @Test
    public void shootAfterConsentFetchesTheTokenAndUploads() throws Exception {
        int before = uploaded();
        // Without stored consent, a shoot returns "" at once and shows the consent dialog, and
        // tv_sure accepts it. The camera output Uri's last segment names the file written under
        // the app's Pictures folder. The final JSON is read through main.getResult.
        assertEquals("", upload("shoot").get(5, TimeUnit.SECONDS));
        BridgeTest.tap(R.id.tv_sure);
        Intent camera = App.startedForResult(main);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        Uri output = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        picture(new File(main.getExternalFilesDir("Pictures"), output.getLastPathSegment()));
        shadowOf(main).receiveResult(camera, Activity.RESULT_OK, null);
        assertEquals("{\"content\":\"图片上传成功\"}", answer(App.bridge(main::getResult)));
        assertTrue(PrefUtils.getBoolean(main, "isUploadImgAgree", false));
        assertTrue(PrefUtils.getString(main, "uploadToken", "").length() > 0);
        assertEquals(before + 1, uploaded());
    }

    @Test
    public void photosGoOneByOneAndAnExpiredTokenIsFetchedAgain() throws Exception {
        // Consent is already stored and the "old" token expired in 2000, so the upload fetches a
        // new token before sending. The two pictures go one at a time, the last progress text
        // reads 2/2 at 100%, and imagenum is 2.
        PrefUtils.setBoolean(main, "isUploadImgAgree", true);
        PrefUtils.setString(main, "uploadToken", "old");
        PrefUtils.setString(main, "tokenValidity", "2000-01-01 00:00:00");
        int before = uploaded();
        Future<String> result = upload("photo");
        pick(picture(new File(main.getCacheDir(), "a.jpg")), picture(new File(main.getCacheDir(), "b.jpg")));
        assertEquals("{\"result\":true,\"content\":\"图片上传成功\",\"linktype\":\"order\",\"linkno\":\"A001\",\"imagenum\":2}", answer(result));
        assertEquals(before + 2, uploaded());
        assertNotEquals("old", PrefUtils.getString(main, "uploadToken", "old"));
        assertEquals("正在上传...2/2: 100%", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tipTextView)).getText().toString());
    }

    @Test
    public void serverErrorAndCancelComeBackAsFalse() throws Exception {
        // The token is valid until 2099 but was never issued, so no new one is fetched and the
        // server's rejection comes back with result false and imagenum 0.
        PrefUtils.setBoolean(main, "isUploadImgAgree", true);
        PrefUtils.setString(main, "uploadToken", "not-issued");
        PrefUtils.setString(main, "tokenValidity", "2099-01-01 00:00:00");
        PrefUtils.setString(main, "uploadUrl", "https://image.portal.example/image/upload.jsp?token=not-issued");
        Future<String> result = upload("photo");
        pick(picture(new File(main.getCacheDir(), "c.jpg")));
        assertEquals("{\"result\":false,\"content\":\"图片上传失败，原因是上传令牌无效\",\"linktype\":\"order\",\"linkno\":\"A001\",\"imagenum\":0}", answer(result));

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // An empty token forces a fetch. The private tokenUrl is set by reflection to an address
        // on port 1, so the fetch fails and the answer starts with the failure prefix.
        PrefUtils.setString(main, "uploadToken", "");
        Field tokenUrl = MainActivity.class.getDeclaredField("tokenUrl");
        tokenUrl.setAccessible(true);
        tokenUrl.set(main, "https://image.portal.example:1/image/get_token.jsp");
        result = upload("photo");
        pick(picture(new File(main.getCacheDir(), "d.jpg")));
        assertTrue(answer(result).startsWith("{\"result\":false,\"content\":\"图片上传失败，原因是"));

        // photoandshoot first shows a dialog offering camera or album; cancelling it returns
        // result false with the no-picture content.
        result = upload("photoandshoot");
        App.until(() -> ShadowDialog.getLatestDialog().findViewById(R.id.tv_take_pic) != null);
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_cancel).performClick();
        assertEquals("{\"result\":false,\"content\":\"未上传图片\"}", answer(result));
    }
}
