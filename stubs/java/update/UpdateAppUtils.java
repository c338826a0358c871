/*
 * Stand-in for the UpdateAppUtils library (not served): update() opens UpdateAppActivity, the
 * update dialog, which downloads the apk and asks the system to install it.
 */
package update;

import android.app.Application;
import android.content.Intent;

import listener.Md5CheckResultListener;
import listener.UpdateDownloadListener;
import model.UiConfig;
import model.UpdateConfig;

public class UpdateAppUtils {
    private static final UpdateAppUtils instance = new UpdateAppUtils();
    String apkUrl = "";
    String title = "";
    String content = "";
    UiConfig uiConfig = new UiConfig();
    UpdateConfig updateConfig = new UpdateConfig();
    Md5CheckResultListener md5CheckResultListener;
    UpdateDownloadListener downloadListener;

    public static UpdateAppUtils getInstance() {
        return instance;
    }

    public UpdateAppUtils apkUrl(String apkUrl) {
        this.apkUrl = apkUrl;
        return this;
    }

    public UpdateAppUtils updateTitle(String title) {
        this.title = title;
        return this;
    }

    public UpdateAppUtils updateContent(String content) {
        this.content = content;
        return this;
    }

    public UpdateAppUtils uiConfig(UiConfig uiConfig) {
        this.uiConfig = uiConfig;
        return this;
    }

    public UpdateAppUtils updateConfig(UpdateConfig updateConfig) {
        this.updateConfig = updateConfig;
        return this;
    }

    public UpdateAppUtils setMd5CheckResultListener(Md5CheckResultListener listener) {
        this.md5CheckResultListener = listener;
        return this;
    }

    public UpdateAppUtils setUpdateDownloadListener(UpdateDownloadListener listener) {
        this.downloadListener = listener;
        return this;
    }

    /** Safe on any thread: the dialog is an activity of its own, started in a new task. */
    public void update() {
        try {
            Application app = (Application) Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null);
            app.startActivity(new Intent(app, UpdateAppActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
