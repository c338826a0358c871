/*
 * Robolectric tests of the update check that starts after sign-in. versions writes the version
 * data, with one comma-separated notice list and one force list, and sets the portal.version
 * property to its path. updateDialog waits for the UpdateAppActivity intent and builds that
 * activity to get its dialog. The three tests differ only in which list holds 6.6: in the notice
 * list the update is offered and installed, in the force list it cannot be put off, and in neither
 * no activity starts.
 */
package com.zensabex.hjactivity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Environment;
import android.view.View;

import com.zensabex.updateapp.AndroidHzxUpdateApp;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import update.UpdateAppActivity;

@RunWith(RobolectricTestRunner.class)
public class UpdateTest extends App {
    /** Changes the version data that the stand-in portal serves. */
    static void versions(String notice, String force) throws Exception {
        File file = new File("target/portal/version.json");
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), ("{\"version\":\"6.7\",\"apkurl\":\"https://login.portal.example/app/hjactivity-6.7.apk\",\"updatetitle\":\"发现新版本 6.7\","
                + "\"updatecontent\":\"修复已知问题\",\"ignoreversion\":\"\",\"noticeversion\":\"" + notice + "\",\"forceversion\":\"" + force + "\"}").getBytes(StandardCharsets.UTF_8));
        // The system property carries the file path; servedVersions clears it after every test so
        // later tests see no version data from this class.
        System.setProperty("portal.version", file.getPath());
    }

    @After
    public void servedVersions() throws Exception {
        System.clearProperty("portal.version");
    }

    /** The update dialog that the start opened in the background. */
    static AlertDialog updateDialog() throws Exception {
        App.signIn();
        App.until(() -> {
            // peekNextStartedActivity leaves the intent in place, so the intent matched here is
            // the one consumed on the next line to build UpdateAppActivity.
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
            return next != null && next.getComponent().getClassName().equals(UpdateAppActivity.class.getName());
        });
        Robolectric.buildActivity(UpdateAppActivity.class, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup();
        return (AlertDialog) ShadowAlertDialog.getLatestDialog();
    }

    @Test
    public void noticeVersionOffersTheUpdateAndInstallsTheDownloadedApk() throws Exception {
        versions("6.5,6.6", "6.4");
        AlertDialog dialog = updateDialog();
        assertEquals("发现新版本 6.7", shadowOf(dialog).getTitle().toString());
        // A notice version keeps the negative button visible, so the update can be put off.
        assertEquals(View.VISIBLE, dialog.getButton(AlertDialog.BUTTON_NEGATIVE).getVisibility());
        // Accepting starts the download. The wait ends when an ACTION_VIEW intent is queued, which
        // must carry the package-archive type. The downloaded update.apk must equal the apk file
        // under stubs/portal byte for byte.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        App.until(() -> {
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
            return next != null && Intent.ACTION_VIEW.equals(next.getAction());
        });
        Intent install = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("application/vnd.android.package-archive", install.getType());
        File apk = new File(RuntimeEnvironment.getApplication().getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), "update.apk");
        assertArrayEquals(Files.readAllBytes(new File("stubs/portal/hjactivity-6.7.apk").toPath()), Files.readAllBytes(apk.toPath()));
    }

    @Test
    public void forcedVersionCannotBePutOff() throws Exception {
        versions("6.5", "6.4,6.6");
        AlertDialog dialog = updateDialog();
        // A forced version hides the negative button and makes the dialog not cancelable.
        assertFalse(dialog.getButton(AlertDialog.BUTTON_NEGATIVE).getVisibility() == View.VISIBLE);
        assertFalse(shadowOf(dialog).isCancelable());
    }

    @Test
    public void versionListedNowhereDoesNothing() throws Exception {
        versions("6.5", "6.4");
        MainActivity main = App.signIn();
        AndroidHzxUpdateApp update = new AndroidHzxUpdateApp(main);
        // When 6.6 is in neither list, getUpdateFlag yields 1 and updateHzxApk yields true, yet no
        // activity is started.
        assertEquals(1, (int) App.bridge(update::getUpdateFlag).get(10, TimeUnit.SECONDS));
        assertTrue(App.bridge(update::updateHzxApk).get(10, TimeUnit.SECONDS));
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity());
    }
}
