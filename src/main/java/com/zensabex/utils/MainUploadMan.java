package com.zensabex.utils;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.zensabex.basic.http.Http;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 图片上传：multipart/form-data，带 session Cookie 与上传 token 字段。post 在工作线程调用，回调在主线程。
 */
public class MainUploadMan {
    private static final String BOUNDARY = "----UploadPhotoAAbbCCaajksdafsdjkafwewrwe";

    public interface OnUploadListener {
        void onSuccess(String json);

        void onFail(String msg);

        void onProgress(int progress);
    }

    public static class Builder {
        private final Map<String, String> fields = new LinkedHashMap<>();
        private List<File> files = new ArrayList<>();
        private String session;
        private OnUploadListener listener;
        private final Handler main = new Handler(Looper.getMainLooper());

        public Builder from(Activity activity) {
            return this;
        }

        public Builder file(List<File> files) {
            this.files = files;
            return this;
        }

        public Builder session(String session) {
            this.session = session;
            return this;
        }

        public Builder token(String token, String system, String userno, String user1name, String power, String username, String user1no) {
            fields.put("token", token);
            fields.put("system", system);
            fields.put("userno", userno);
            fields.put("user1name", user1name);
            fields.put("power", power);
            fields.put("username", username);
            fields.put("user1no", user1no);
            return this;
        }

        public Builder isCompress(int checked) {
            fields.put("iscompress", String.valueOf(checked));
            return this;
        }

        public Builder callBack(OnUploadListener listener) {
            this.listener = listener;
            return this;
        }

        public void post(String url) {
            try {
                HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
                conn.setDoOutput(true);
                conn.setChunkedStreamingMode(0);
                conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + BOUNDARY);
                if (session != null) {
                    conn.setRequestProperty("Cookie", session);
                }
                long total = 0, sent = 0;
                for (File file : files) {
                    total += file.length();
                }
                try (OutputStream out = conn.getOutputStream()) {
                    for (Map.Entry<String, String> field : fields.entrySet()) {
                        write(out, "--" + BOUNDARY + "\r\nContent-Disposition: form-data; name=\"" + field.getKey() + "\"\r\n\r\n"
                                + (field.getValue() == null ? "" : field.getValue()) + "\r\n");
                    }
                    byte[] buffer = new byte[8192];
                    for (File file : files) {
                        write(out, "--" + BOUNDARY + "\r\nContent-Disposition: form-data; name=\"file\"; filename=\"" + file.getName()
                                + "\"\r\nContent-Type: image/jpeg\r\n\r\n");
                        try (InputStream in = new FileInputStream(file)) {
                            for (int n; (n = in.read(buffer)) > 0; ) {
                                out.write(buffer, 0, n);
                                sent += n;
                                int progress = (int) (sent * 100 / Math.max(total, 1));
                                main.post(() -> listener.onProgress(progress));
                            }
                        }
                        write(out, "\r\n");
                    }
                    write(out, "--" + BOUNDARY + "--\r\n");
                }
                int code = conn.getResponseCode();
                String body = Http.readText(code < 400 ? conn.getInputStream() : conn.getErrorStream());
                main.post(() -> {
                    if (code == HttpURLConnection.HTTP_OK) {
                        listener.onSuccess(body);
                    } else {
                        listener.onFail(code + " " + body);
                    }
                });
            } catch (Exception e) {
                main.post(() -> listener.onFail(String.valueOf(e.getMessage())));
            }
        }

        private static void write(OutputStream out, String text) throws java.io.IOException {
            out.write(text.getBytes(StandardCharsets.UTF_8));
        }
    }
}
