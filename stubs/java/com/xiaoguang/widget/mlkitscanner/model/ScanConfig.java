/* Stand-in for the ML Kit scanner's settings (not served), handed to the scanner screen as an Intent extra. */
package com.xiaoguang.widget.mlkitscanner.model;

import java.io.Serializable;

public class ScanConfig implements Serializable {
    public boolean showVibrate, showBeep, showPhotoAlbum, showLightController, fullScreenScan;

    public static class Builder {
        private final ScanConfig config = new ScanConfig();

        public Builder isShowVibrate(boolean show) {
            config.showVibrate = show;
            return this;
        }

        public Builder isShowBeep(boolean show) {
            config.showBeep = show;
            return this;
        }

        public Builder isShowPhotoAlbum(boolean show) {
            config.showPhotoAlbum = show;
            return this;
        }

        public Builder isShowLightController(boolean show) {
            config.showLightController = show;
            return this;
        }

        public Builder setFullScreenScan(boolean fullScreen) {
            config.fullScreenScan = fullScreen;
            return this;
        }

        public ScanConfig builder() {
            return config;
        }
    }
}
