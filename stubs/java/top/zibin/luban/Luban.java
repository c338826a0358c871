/*
 * Stand-in for the Luban compressor (not served): the picture is decoded at a size near 1280 px on
 * its shorter side and saved as a JPEG in the cache; the listener hears of it on the main thread.
 */
package top.zibin.luban;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class Luban {
    private final Context context;
    private File file;
    private OnCompressListener listener;

    private Luban(Context context) {
        this.context = context;
    }

    public static Luban with(Context context) {
        return new Luban(context);
    }

    public Luban load(File file) {
        this.file = file;
        return this;
    }

    public Luban setCompressListener(OnCompressListener listener) {
        this.listener = listener;
        return this;
    }

    public void launch() {
        Handler main = new Handler(Looper.getMainLooper());
        listener.onStart();
        new Thread(() -> {
            try {
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inJustDecodeBounds = true;
                BitmapFactory.decodeFile(file.getPath(), options);
                options.inSampleSize = Math.max(1, Math.min(options.outWidth, options.outHeight) / 1280);
                options.inJustDecodeBounds = false;
                Bitmap bitmap = BitmapFactory.decodeFile(file.getPath(), options);
                if (bitmap == null) {
                    throw new IOException("无法读取图片 " + file);
                }
                File out = new File(context.getCacheDir(), "luban_" + System.currentTimeMillis() + ".jpg");
                try (FileOutputStream stream = new FileOutputStream(out)) {
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 60, stream);
                }
                main.post(() -> listener.onSuccess(out));
            } catch (IOException e) {
                main.post(() -> listener.onError(e));
            }
        }).start();
    }
}
