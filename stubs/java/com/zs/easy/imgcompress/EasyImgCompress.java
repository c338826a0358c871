/*
 * Stand-in for the EasyImgCompress library (not served): each picture is scaled down to maxPx on
 * its longer side and saved as a JPEG of at most maxSize kB in the cache; the listener hears of it
 * on the main thread.
 */
package com.zs.easy.imgcompress;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.zs.easy.imgcompress.bean.ErrorBean;
import com.zs.easy.imgcompress.listener.OnCompressMultiplePicsListener;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class EasyImgCompress {

    public static MultiPics withMultiPics(Context context, List<String> pics) {
        return new MultiPics(context, pics);
    }

    public static class MultiPics {
        private final Context context;
        private final List<String> pics;
        private int maxPx = 1200;
        private int maxSize = 1000;
        private boolean log;
        private OnCompressMultiplePicsListener listener;

        MultiPics(Context context, List<String> pics) {
            this.context = context;
            this.pics = new ArrayList<>(pics);
        }

        public MultiPics maxPx(int maxPx) {
            this.maxPx = maxPx;
            return this;
        }

        public MultiPics maxSize(int maxSizeKb) {
            this.maxSize = maxSizeKb;
            return this;
        }

        public MultiPics enableLog(boolean log) {
            this.log = log;
            return this;
        }

        public MultiPics setOnCompressMultiplePicsListener(OnCompressMultiplePicsListener listener) {
            this.listener = listener;
            return this;
        }

        public void start() {
            listener.onStart();
            Handler main = new Handler(Looper.getMainLooper());
            new Thread(() -> {
                List<File> files = new ArrayList<>();
                List<ErrorBean> errors = new ArrayList<>();
                for (int i = 0; i < pics.size(); i++) {
                    try {
                        files.add(compress(pics.get(i), new File(context.getCacheDir(), "compress_" + System.currentTimeMillis() + "_" + i + ".jpg")));
                    } catch (IOException e) {
                        errors.add(new ErrorBean(pics.get(i), e.getMessage()));
                    }
                }
                main.post(() -> {
                    if (errors.isEmpty()) {
                        listener.onSuccess(files);
                    } else {
                        listener.onHasError(files, errors);
                    }
                });
            }).start();
        }

        private File compress(String path, File out) throws IOException {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(path, options);
            options.inSampleSize = 1;
            while (Math.max(options.outWidth, options.outHeight) / (options.inSampleSize * 2) >= maxPx) {
                options.inSampleSize *= 2;
            }
            options.inJustDecodeBounds = false;
            Bitmap bitmap = BitmapFactory.decodeFile(path, options);
            if (bitmap == null) {
                throw new IOException("无法读取图片 " + path);
            }
            float scale = Math.min(1f, (float) maxPx / Math.max(bitmap.getWidth(), bitmap.getHeight()));
            if (scale < 1f) {
                bitmap = Bitmap.createScaledBitmap(bitmap, Math.round(bitmap.getWidth() * scale), Math.round(bitmap.getHeight() * scale), true);
            }
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            int quality = 100;
            do {
                bytes.reset();
                bitmap.compress(Bitmap.CompressFormat.JPEG, quality, bytes);
                quality -= 10;
            } while (bytes.size() > maxSize * 1024 && quality > 0);
            try (FileOutputStream stream = new FileOutputStream(out)) {
                bytes.writeTo(stream);
            }
            if (log) {
                Log.d("EasyImgCompress", path + " -> " + out + " " + bytes.size() + " bytes");
            }
            return out;
        }
    }
}
