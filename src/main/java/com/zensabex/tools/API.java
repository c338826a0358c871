package com.zensabex.tools;

import android.os.Handler;

/**
 * 当前页面的消息处理器：what 为 1、obj 为 APIMessage 的消息交给 JSAPI.call
 */
public class API {
    public static Handler handler;
}
