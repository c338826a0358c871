/*
 * Writes objects to Android's info log, routing each through a type-specific formatter that turns
 * intents and bundles into readable text. The public log methods dispatch on runtime type: intents
 * and bundles expand into their contents, character sequences log as text, and anything else is
 * serialized to JSON with fastjson. Every path ends in Log.i.
 */
package com.zensabex.utils;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.alibaba.fastjson.JSON;

import java.util.HashMap;
import java.util.Map;

public final class LogUtils {

    private LogUtils() {

    }

    private static final String TAG = "LogUtils";

    public static void log(Object msg) {
        log(TAG, msg);
    }

    /**
     * A null msg fails every instanceof test and so reaches the JSON branch rather than the intent
     * formatter's null handling.
     */
    public static void log(String tag, Object msg) {
        if (msg instanceof Intent) {
            log(tag, (Intent) msg);
        } else if (msg instanceof Bundle) {
            log(tag, (Bundle) msg);
        } else if (msg instanceof CharSequence) {
            log(tag, msg.toString());
        } else {
            log(tag, JSON.toJSONString(msg));
        }
    }

    private static void log(String tag, Intent intent) {
        StringBuilder msg = new StringBuilder();
        msg.append("intent = ");
        if (intent == null) {
            msg.append("null").append('\n');
        } else {
            msg.append(intent.toString()).append('\n');
            msg.append("action = ").append(intent.getAction()).append('\n');
            msg.append("data = ").append(intent.getDataString()).append('\n');
            msg.append("extra = ");
            Bundle bundle = intent.getExtras();
            if (bundle == null) {
                msg.append("null").append('\n');
            } else {
                // Extras are copied into a HashMap so toString prints key=value pairs, keeping
                // null values, unlike the bundle formatter.
                Map<String, Object> map = new HashMap<>();
                for (String key : bundle.keySet()) {
                    map.put(key, bundle.get(key));
                }
                msg.append(map.toString());
            }
        }
        realLog(tag, msg.toString());
    }

    private static void log(String tag, Bundle bundle) {
        Map<String, Object> map = new HashMap<>();
        for (String key : bundle.keySet()) {
            Object object = bundle.get(key);
            // Keys whose value is null are dropped, so they do not appear in the logged map.
            if (object != null) {
                map.put(key, object);
            }
        }

        StringBuilder msg = new StringBuilder();
        msg.append("bundle = ").append(map.toString());
        realLog(tag, msg.toString());
    }

    private static void log(String tag, String msg) {
        realLog(tag, msg);
    }

    private static void realLog(String tag, String msg) {
        Log.i(tag, msg);
    }
}
