/* Stand-in for UpdateAppUtils' update settings (not served). */
package model;

public class UpdateConfig {
    public boolean force;
    public int notifyImgRes = android.R.drawable.stat_sys_download;

    public void setForce(boolean force) {
        this.force = force;
    }

    public void setNotifyImgRes(int notifyImgRes) {
        this.notifyImgRes = notifyImgRes;
    }
}
