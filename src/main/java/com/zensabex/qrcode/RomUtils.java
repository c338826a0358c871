package com.zensabex.qrcode;

import android.os.Build;

/**
 * 按设备厂商判断系统
 */
public class RomUtils {
    public static boolean isOppo() {
        return "oppo".equalsIgnoreCase(Build.MANUFACTURER);
    }

    public static boolean isVivo() {
        return "vivo".equalsIgnoreCase(Build.MANUFACTURER);
    }
}
