package com.zensabex.utils;

import java.util.Map;

import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;

public class OkHttp3Utils {
    private static final OkHttpClient client = new OkHttpClient();

    /**
     * 表单 POST，session 作为 Cookie 头，结果经 callback 异步返回
     */
    public static void doPost(String url, String session, Map<String, String> params, Callback callback) {
        FormBody.Builder body = new FormBody.Builder();
        for (Map.Entry<String, String> entry : params.entrySet()) {
            body.add(entry.getKey(), entry.getValue() == null ? "" : entry.getValue());
        }
        Request.Builder request = new Request.Builder().url(url).post(body.build());
        if (session != null) {
            request.header("Cookie", session);
        }
        client.newCall(request.build()).enqueue(callback);
    }
}
