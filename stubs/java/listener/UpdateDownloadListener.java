/* Stand-in for UpdateAppUtils' download listener (not served), called on the download thread. */
package listener;

public interface UpdateDownloadListener {
    void onStart();

    void onDownload(int progress);

    void onFinish();

    void onError(Throwable e);
}
