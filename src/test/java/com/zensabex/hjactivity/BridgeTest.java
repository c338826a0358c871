package com.zensabex.hjactivity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.CallLog;
import android.provider.MediaStore;
import android.webkit.WebView;

import com.zensabex.location.AndroidHzxLocation;
import com.zensabex.openAlbum.AndroidHzxOpenAlbum;
import com.zensabex.takePhoto.AndroidHzxTakePhoto;
import com.zensabex.login.AndroidHzxLogin;
import com.zensabex.qrcode.AndroidHzxQrcode;
import com.zensabex.utils.PrefUtils;
import com.xiaoguang.widget.mlkitscanner.ui.ScanPreviewActivity;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class BridgeTest extends App {
    MainActivity main;
    WebView page;

    @Before
    public void openMainScreen() throws Exception {
        main = App.signIn();
        page = main.findViewById(R.id.WV_Id);
    }

    <T> T bridge(String name) {
        return (T) shadowOf(page).getJavascriptInterface(name);
    }

    /** Taps a view of the dialog that a bridge opened, on the bridge thread that owns it. */
    static Future<Boolean> tap(int id) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return App.bridge(() -> dialog.findViewById(id).performClick());
    }

    @Test
    public void scanAsksConsentThenPermissionAndAnswersTheCode() throws Exception {
        AndroidHzxQrcode qrcode = bridge("AndroidHzxQrcode");
        assertEquals("", App.bridge(qrcode::scanQRCode).get(5, TimeUnit.SECONDS));
        Future<Boolean> sure = tap(R.id.tv_sure);
        App.answerPermissions(main, true);
        Intent scanner = App.startedForResult(main);
        assertEquals(ScanPreviewActivity.class.getName(), scanner.getComponent().getClassName());
        assertTrue(PrefUtils.getBoolean(main, "isAgree", false));
        shadowOf(main).receiveResult(scanner, 2, null);
        sure.get(5, TimeUnit.SECONDS);

        Future<String> scan = App.bridge(qrcode::scanQRCode);
        scanner = App.startedForResult(main);
        shadowOf(main).receiveResult(scanner, 0, new Intent().putStringArrayListExtra("INTENT_KEY_RESULT_SUCCESS", new ArrayList<>(Arrays.asList("6901234567892"))));
        assertEquals("{\"result\":true,\"content\":\"6901234567892\"}", scan.get(5, TimeUnit.SECONDS));
        scan = App.bridge(qrcode::scanQRCode);
        shadowOf(main).receiveResult(App.startedForResult(main), 0, new Intent().putStringArrayListExtra("INTENT_KEY_RESULT_SUCCESS", new ArrayList<>(Arrays.asList("{\"no\":\"A1\"}"))));
        assertEquals("{\"no\":\"A1\"}", new JSONObject(scan.get(5, TimeUnit.SECONDS)).getString("content"));

        scan = App.bridge(qrcode::scanQRCode);
        shadowOf(main).receiveResult(App.startedForResult(main), 2, null);
        assertEquals("{\"result\":false,\"content\":null}", scan.get(5, TimeUnit.SECONDS));

        shadowOf(main.getApplication()).denyPermissions(Manifest.permission.CAMERA);
        scan = App.bridge(qrcode::scanQRCode);
        App.answerPermissions(main, false);
        assertEquals("{\"result\":false,\"content\":\"请允许相机权限\"}", scan.get(5, TimeUnit.SECONDS));
    }

    @Test
    public void scanFromTheAppReadsTheScannerResult() throws Exception {
        main.scan();
        Intent scanner = shadowOf(main).getNextStartedActivityForResult().intent;
        shadowOf(main).receiveResult(scanner, 0, new Intent().putStringArrayListExtra("INTENT_KEY_RESULT_SUCCESS", new ArrayList<>(Arrays.asList("A1", "B2"))));
        assertEquals("A1\nB2\n", main.qrcodeResult);
    }

    @Test
    public void locationAsksConsentAndPermissionThenAnswersTheFixOrNone() throws Exception {
        AndroidHzxLocation location = bridge("AndroidHzxLocation");
        assertEquals("", App.bridge(location::getLocation).get(5, TimeUnit.SECONDS));
        tap(R.id.tv_cancel).get(5, TimeUnit.SECONDS);
        assertTrue(App.bridge(() -> main.isLocationReject).get(5, TimeUnit.SECONDS));
        assertFalse(PrefUtils.getBoolean(main, "isLocationAgree", false));

        assertEquals("", App.bridge(location::getLocation).get(5, TimeUnit.SECONDS));
        Future<Boolean> sure = tap(R.id.tv_sure);
        App.answerPermissions(main, true);
        sure.get(5, TimeUnit.SECONDS);
        assertTrue(PrefUtils.getBoolean(main, "isLocationAgree", false));
        assertEquals("{\"result\":false,\"content\":\"请检查网络或GPS是否打开\"}", App.bridge(location::getLocation).get(5, TimeUnit.SECONDS));
        assertEquals("{\"result\":false,\"content\":\"请检查网络或GPS是否打开\"}", App.bridge(location::getLocation1).get(5, TimeUnit.SECONDS));

        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(31.23);
        fix.setLongitude(121.47);
        shadowOf((LocationManager) main.getSystemService(android.content.Context.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
        String answer = "{\"result\":true,\"latitude\":\"31.23\",\"longitude\":\"121.47\"}";
        assertEquals(answer, App.bridge(location::getLocation).get(5, TimeUnit.SECONDS));
        assertEquals(answer, App.bridge(location::getLocation1).get(5, TimeUnit.SECONDS));
    }

    @Test
    public void switchAccountOpensLoginAndClosesMain() throws Exception {
        AndroidHzxLogin login = bridge("AndroidHzxLogin");
        App.page(() -> login.systemLogin());
        assertTrue(main.isFinishing());
        assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        MainActivity again = Robolectric.buildActivity(MainActivity.class).setup().get();
        App.page(() -> again.toLoginActivity());
        assertTrue(again.isFinishing());
        assertEquals(LoginActivity.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void getResultWaitsForTheResult() throws Exception {
        Future<String> result = App.bridge(main::getResult);
        Thread.sleep(300);
        assertFalse(result.isDone());
        main.result = "已完成";
        assertEquals("{\"content\":\"已完成\"}", result.get(5, TimeUnit.SECONDS));
        main.result = "";
        result = App.bridge(main::getResult);
        main.result = null;
        assertEquals("{\"content\":null}", result.get(5, TimeUnit.SECONDS));
    }

    /** Consent stored, camera granted, and a camera app on the device. */
    void cameraReady() {
        PrefUtils.setBoolean(main, "isAgree", true);
        shadowOf(main.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        ResolveInfo camera = new ResolveInfo();
        camera.activityInfo = new ActivityInfo();
        camera.activityInfo.packageName = "com.android.camera";
        camera.activityInfo.name = "Camera";
        shadowOf(main.getPackageManager()).addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), camera);
    }

    @Test
    public void takePhotoHandsBackThePhotoOrNull() throws Exception {
        cameraReady();
        AndroidHzxTakePhoto photo = bridge("AndroidHzxTakePhoto");
        Future<String> result = App.bridge(photo::takePhoto);
        Intent camera = App.startedForResult(main);
        Uri output = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertEquals("com.zensabex.hjactivity.fileprovider", output.getAuthority());
        File file = new File(main.getExternalFilesDir(Environment.DIRECTORY_PICTURES), output.getLastPathSegment());
        Files.write(file.toPath(), new byte[]{1, 2, 3});
        shadowOf(main).receiveResult(camera, Activity.RESULT_OK, null);
        assertEquals("{\"result\":true,\"content\":\"" + file.getPath() + "\"}", result.get(5, TimeUnit.SECONDS));

        result = App.bridge(photo::takePhoto);
        shadowOf(main).receiveResult(App.startedForResult(main), Activity.RESULT_CANCELED, null);
        assertEquals("{\"result\":false,\"content\":null}", result.get(5, TimeUnit.SECONDS));
        shadowOf(main.getPackageManager()).removeResolveInfosForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), "com.android.camera");
        assertEquals("{\"result\":false,\"content\":null}", App.bridge(photo::takePhoto).get(5, TimeUnit.SECONDS));
    }

    @Test
    public void openAlbumHandsBackThePickedPictureOrNull() throws Exception {
        cameraReady();
        AndroidHzxOpenAlbum album = bridge("AndroidHzxOpenAlbum");
        Future<String> result = App.bridge(album::openAlbum);
        Intent picker = App.startedForResult(main);
        assertEquals(Intent.ACTION_GET_CONTENT, picker.getAction());
        shadowOf(main).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.parse("file:///sdcard/DCIM/a.jpg")));
        assertEquals("{\"result\":true,\"content\":\"/sdcard/DCIM/a.jpg\"}", result.get(5, TimeUnit.SECONDS));

        result = App.bridge(album::openAlbum);
        shadowOf(main).receiveResult(App.startedForResult(main), Activity.RESULT_CANCELED, null);
        assertEquals("{\"result\":false,\"content\":null}", result.get(5, TimeUnit.SECONDS));
    }

    @Test
    public void phoneLogAsksPermissionsThenHandsTheCallLogToThePage() throws Exception {
        MatrixCursor calls = new MatrixCursor(new String[]{CallLog.Calls.NUMBER, CallLog.Calls.CACHED_NAME, CallLog.Calls.TYPE, CallLog.Calls.DATE, CallLog.Calls.DURATION});
        calls.addRow(new Object[]{"13800000000", "张三", CallLog.Calls.INCOMING_TYPE, 1700000000000L, 65});
        ShadowContentResolver.registerProviderInternal(CallLog.AUTHORITY, new ContentProvider() {
            public boolean onCreate() {
                return true;
            }

            public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
                return calls;
            }

            public String getType(Uri uri) {
                return null;
            }

            public Uri insert(Uri uri, ContentValues values) {
                return null;
            }

            public int delete(Uri uri, String selection, String[] args) {
                return 0;
            }

            public int update(Uri uri, ContentValues values, String selection, String[] args) {
                return 0;
            }
        });
        String[] permissions = {Manifest.permission.READ_SMS, Manifest.permission.READ_CONTACTS, Manifest.permission.READ_CALL_LOG};
        App.page(() -> main.getPhoneLogMsg("1"));
        assertArrayEquals(permissions, shadowOf(main).getLastRequestedPermission().requestedPermissions);
        assertEquals(121, shadowOf(main).getLastRequestedPermission().requestCode);
        App.answerPermissions(main, false);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("javascript:onHzxAppPhoneLog(\"[]\")", shadowOf(page).getLastLoadedUrl());

        shadowOf(main.getApplication()).grantPermissions(permissions);
        App.page(() -> main.getPhoneLogMsg("1"));
        assertEquals("javascript:onHzxAppPhoneLog(" + JSONObject.quote("[{\"number\":\"13800000000\",\"name\":\"张三\",\"type\":1,\"date\":1700000000000,\"duration\":65}]") + ")",
                shadowOf(page).getLastLoadedUrl());
    }
}
