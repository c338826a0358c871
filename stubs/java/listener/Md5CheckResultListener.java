/* Stand-in for UpdateAppUtils' MD5 check listener (not served); no MD5 is given, so none is checked. */
package listener;

public interface Md5CheckResultListener {
    void onResult(boolean result);
}
