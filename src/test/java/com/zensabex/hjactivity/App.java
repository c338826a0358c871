package com.zensabex.hjactivity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.HandlerThread;
import android.os.Looper;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.CompletableFuture;

import org.junit.After;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

import portal.PortalServer;

/** Runs the app as its user and pages do: the stand-in portal, sign-in, bridge calls. */
public abstract class App {
    static {
        try {
            PortalServer.start();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** The activity that the last one started, created and shown. */
    static <T extends Activity> T next(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    private static android.os.Handler bridgeThread;

    /**
     * Frees a bridge call that a failed test left waiting, so that Robolectric can reset the
     * loopers; and forgets FileProvider's roots, which Robolectric moves to a new folder each test.
     */
    @After
    public void releaseBridgeThread() throws Exception {
        if (bridgeThread != null) {
            bridgeThread.getLooper().getThread().interrupt();
            bridgeThread.getLooper().quit();
            bridgeThread = null;
        }
        Field cache = FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
    }

    /** Signs in on the login screen and returns the main screen that opens. */
    static MainActivity signIn(String company, String user, String password) throws Exception {
        HandlerThread thread = new HandlerThread("JavaBridge");
        thread.start();
        bridgeThread = new android.os.Handler(thread.getLooper());
        LoginActivity login = next(Robolectric.buildActivity(MainActivity.class).setup().get(), LoginActivity.class);
        ((TextView) login.findViewById(R.id.company_id)).setText(company);
        ((TextView) login.findViewById(R.id.user_id)).setText(user);
        ((TextView) login.findViewById(R.id.password)).setText(password);
        login.findViewById(R.id.agree_check).performClick();
        login.findViewById(R.id.user_login_tv).performClick();
        until(() -> shadowOf(login).peekNextStartedActivity() != null);
        return next(login, MainActivity.class);
    }

    static MainActivity signIn() throws Exception {
        return signIn("demo", "admin", "123456");
    }

    /**
     * Calls a bridge the way a page does: on the page's bridge thread, which has its own Looper; a
     * dialog that a bridge opens lives on that thread, and so do the taps on it.
     */
    static <T> CompletableFuture<T> bridge(Callable<T> call) {
        CompletableFuture<T> result = new CompletableFuture<>();
        bridgeThread.post(() -> {
            try {
                result.complete(call.call());
            } catch (Throwable e) {
                result.completeExceptionally(e);
            }
        });
        return result;
    }

    interface PageCall {
        void run() throws Exception;
    }

    /** Runs a page's bridge call on the bridge thread, waits for it, then lets the main looper run. */
    static void page(PageCall call) throws Exception {
        bridge(() -> {
            call.run();
            return null;
        }).get(10, java.util.concurrent.TimeUnit.SECONDS);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits for the activity that the app starts for a result, as the device starts it. */
    static Intent startedForResult(Activity activity) throws Exception {
        return startedForResult(activity, false);
    }

    /** Waits for an activity started for a result, or for the system's permission request. */
    static Intent startedForResult(Activity activity, boolean permissionRequest) throws Exception {
        Intent[] found = new Intent[1];
        until(() -> {
            ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
            if (started != null && started.requestCode >= 0 && permissionRequest == PackageManager.ACTION_REQUEST_PERMISSIONS.equals(started.intent.getAction())) {
                found[0] = started.intent;
            }
            return found[0] != null;
        });
        return found[0];
    }

    /** Answers the app's permission request as the user and the system do. */
    static void answerPermissions(Activity activity, boolean grant) throws Exception {
        Intent request = startedForResult(activity, true);
        String[] names = request.getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES);
        int[] results = new int[names.length];
        for (int i = 0; i < names.length; i++) {
            results[i] = grant ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED;
            if (grant) {
                shadowOf(activity.getApplication()).grantPermissions(names[i]);
            } else {
                shadowOf(activity.getApplication()).denyPermissions(names[i]);
            }
        }
        shadowOf(activity).receiveResult(request, Activity.RESULT_OK, new Intent().putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, names)
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, results));
    }

    /** Lets the main looper run until the condition holds. */
    static void until(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
    }
}
