package com.zensabex.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 应用的本地存储（SharedPreferences "config"）
 */
public class PrefUtils {
    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("config", Context.MODE_PRIVATE);
    }

    public static String getString(Context context, String key, String defValue) {
        return prefs(context).getString(key, defValue);
    }

    public static void setString(Context context, String key, String value) {
        prefs(context).edit().putString(key, value).apply();
    }

    public static boolean getBoolean(Context context, String key, boolean defValue) {
        return prefs(context).getBoolean(key, defValue);
    }

    public static void setBoolean(Context context, String key, boolean value) {
        prefs(context).edit().putBoolean(key, value).apply();
    }
}
