/*
 * Lets page JavaScript start an image pick or a camera capture and then blocks the calling bridge
 * thread until MainActivity's shared result field changes. uploadImage copies the request
 * parameters into MainActivity, reads a stored consent flag, and routes by type to the camera
 * permission check, the EasyPhotos album or a bottom dialog. It then polls mContext.result every
 * 100 ms and builds the JSON reply from fields on the activity. photo() picks an output URI by API
 * level and starts the capture for the activity's result handling to pick up.
 */
package com.zensabex.image;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.huantansheng.easyphotos.EasyPhotos;
import com.zensabex.hjactivity.MainActivity;
import com.zensabex.hjactivity.R;
import com.zensabex.utils.GlideEngine;
import com.zensabex.utils.PrefUtils;

import java.io.File;

import org.json.JSONObject;

/**
 * Bridge exposed to the WebView's JavaScript. Request state lives in fields on MainActivity. Each
 * new instance replaces the one returned by getInstance().
 */
public class AndroidHzxImage{

    String data;
    private MainActivity mContext;
    private Handler handler;
    private Uri mImageUri;
    private static AndroidHzxImage mInstance;
    private boolean isreturn = false;
    private String modeType;


    private final String filePath = Environment.getExternalStorageDirectory() + File.separator + "output_image.jpg";
    //定义 FileProvider 的 authority
    private static final String FILE_PROVIDER_AUTHORITY = "com.zensabex.hjactivity.fileprovider";

    /**
     * The handler is bound to the main looper so that work posted from the JavaScript bridge
     * thread, such as opening the album, runs on the UI thread.
     */
    public AndroidHzxImage(MainActivity activity) {
        handler = new Handler(Looper.getMainLooper());
        this.mContext = activity;
        mInstance = this;
    }

    public static AndroidHzxImage getInstance() {
        return mInstance;
    }

    /**
     * Returns JSON to the script, or the consent dialog's return value when upload consent is
     * missing; "shoot", "photo" and "photoandshoot" are the only type values that start a picker.
     */
    @JavascriptInterface
    public String uploadImage(String typeno, String linktype, String linkno, String type,String url) throws InterruptedException {
        Log.w("wwwww","upload==");
        Log.w("ww","typeno=="+typeno+"---linkType=="+linktype+"---linkNo=="+linkno+"---type=="+type);
        mContext.typeno = typeno;
        mContext.linktype = linktype;
        mContext.linkno = linkno;
        mContext.type = type;
        mContext.url = url;
        Log.w("ww","url=="+url);
        // The preference defaults to false, so until it has been stored as true every call goes
        // through the consent branch below.
        mContext.isUploadImgAgree = PrefUtils.getBoolean(mContext, "isUploadImgAgree", false);
        mContext.isUploadImgReject = false;
        if (mContext.isUploadImgAgree) {
            // Result is cleared to "" so that the wait loop below blocks for a fresh answer
            // instead of returning the previous one; type "-1" keeps the old value.
            if (!type.equals("-1"))
                mContext.result = "";
            if (type.equals("shoot")) {
                mContext.getPermissionCamera(mContext);
            } else if (type.equals("photo")) {
                choose();
            } else if (type.equals("photoandshoot")) {
                mContext.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mContext.showBottomDialog();
                    }
                });
            }
        } else {
            // Without consent, the call returns the dialog's value right away unless isReject is
            // set; in that case the flag is reset and the call falls through to the wait loop.
            if (!mContext.isReject) {
                return mContext.showToastDialog("uploadImage");
            } else {
                mContext.isReject = false;
            }
        }
        // 等待选图/拍照结果
        do {
            // Sleeps in 100 ms steps on the bridge thread and stops only when result no longer
            // refers to the "" literal, so null or any newly built string ends the wait.
            Thread.sleep(100);
        } while (mContext.result == "");
        String json = null;
        // A null result yields the not-uploaded reply only when back is 1 (set by the dialog's
        // cancel button), and back is reset; otherwise json stays null and null is returned.
        if (mContext.result == null) {
            if (mContext.back == 1) {
                mContext.back = 0;
                json = "{\"result\":false,\"content\":\"未上传图片\"}";
            }
        } else {
            // Only content is escaped with JSONObject.quote; linktype and linkno go in raw, and
            // uploadResult and imagenum are unquoted, so result "a.jpg", uploadResult true,
            // linktype "x", linkno "7", imagenum 1 gives
            // {"result":true,"content":"a.jpg","linktype":"x","linkno":"7","imagenum":1}.
            json = "{\"result\":" + mContext.uploadResult + ",\"content\":" + JSONObject.quote(mContext.result) + ",\"linktype\":\"" + mContext.linktype
                    + "\",\"linkno\":\"" + mContext.linkno + "\",\"imagenum\":" + mContext.imagenum + "}";
        }
        return json;
    }

    /**
     * Handles request code 1 only and checks just the first grant; a denial shows a toast and puts
     * result back to "", which keeps uploadImage waiting.
     */
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {//requestCode即所声明的权限获取码
            case 1:
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    photo();
                } else {
                    Toast.makeText(mContext, "你拒绝了权限申请，可能无法打开相机扫码哟！", Toast.LENGTH_SHORT).show();
                    mContext.result = "";
                }
                break;

        }
    }

    /**
     * Returns true only when camera, read-storage and write-storage are all granted; otherwise it
     * asks for all three with request code 0 and returns false at once, so the user's answer
     * arrives later through the activity's permission callback.
     */
    public static boolean getPermissionCamera(Activity mContext) {
        int requestCode = 0;
        // 检查是否已授予权限
        int hasCameraPermission = ContextCompat.checkSelfPermission(mContext,
                Manifest.permission.CAMERA);
        int hasReadStoragePermission = ContextCompat.checkSelfPermission(mContext,
                Manifest.permission.READ_EXTERNAL_STORAGE);
        int hasWriteStoragePermission = ContextCompat.checkSelfPermission(mContext,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        if (hasCameraPermission == PackageManager.PERMISSION_GRANTED
                && hasReadStoragePermission == PackageManager.PERMISSION_GRANTED
                && hasWriteStoragePermission == PackageManager.PERMISSION_GRANTED) {
            return true;
        } else {
            //请求权限(系统调用)
            ActivityCompat.requestPermissions(mContext, new String[]{Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, requestCode);
        }
        return false;
    }

    private void showBottomDialog() throws InterruptedException {
        mContext.type = "-1";
        if (!mContext.type.equals("-1"))
            mContext.result = "";
        // Builds a full-width dialog pinned to the bottom of the window with its own enter/exit
        // animation and three actions.
        final Dialog dialog = new Dialog(mContext, R.style.DialogTheme);
        View view = View.inflate(mContext, R.layout.layout_dialog, null);
        dialog.setContentView(view);

        Window window = dialog.getWindow();
        window.setGravity(Gravity.BOTTOM);
        window.setWindowAnimations(R.style.main_menu_animStyle);
        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);

        dialog.show();
        // photo() runs straight after the permission request, whatever the returned boolean is,
        // and the dialog is dismissed after the camera intent is sent.
        dialog.findViewById(R.id.tv_take_photo).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //拍照,调用系统相机
                getPermissionCamera(mContext);
                photo();
                dialog.dismiss();
            }
        });
        dialog.findViewById(R.id.tv_take_pic).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                photo();
                dialog.dismiss();
            }
        });
        dialog.findViewById(R.id.tv_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // Setting back to 1 is what makes uploadImage answer with the not-uploaded JSON
                // once result becomes null.
                mContext.back = 1;
                mContext.type = "-1";
            }
        });
    }


    /**
     * Opens the EasyPhotos album on the main thread with up to 9 images, the original-image option
     * shown and the puzzle menu off; the selection goes to mContext.callback.
     */
    public void choose() {
        class MyThread implements Runnable {
            @Override
            public void run() {
                EasyPhotos.createAlbum(mContext, false, GlideEngine.getInstance())
                        .setCount(9)
                        .setOriginalMenu(true, true, null)
                        .setPuzzleMenu(false)
                        .start(mContext.callback);
            }
        }
        handler.post(new MyThread());
    }

    public void photo() {
        // Cleared first so that a URI from an earlier capture is never reused if URI creation
        // below fails.
        mContext.mCameraUri = null;
        Intent captureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && !Environment.isExternalStorageLegacy()) {
            mContext.mCameraUri = createImageUri(mContext);
            captureIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            File photoFile = new File(mContext.getExternalFilesDir(Environment.DIRECTORY_PICTURES), System.currentTimeMillis() + ".jpg");
            mContext.mCameraUri = FileProvider.getUriForFile(mContext, FILE_PROVIDER_AUTHORITY, photoFile);
            captureIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        } else {
            File photoFile = new File(mContext.getExternalFilesDir(Environment.DIRECTORY_PICTURES), System.currentTimeMillis() + ".jpg");
            mContext.mCameraUri = Uri.fromFile(photoFile);
        }
        // EXTRA_OUTPUT makes the camera write the full-size image to mCameraUri, and the request
        // code lets the activity tell this capture apart in onActivityResult.
        captureIntent.putExtra(MediaStore.EXTRA_OUTPUT, mContext.mCameraUri);
        mContext.startActivityForResult(captureIntent, mContext.SELECT_PIC_BY_TACK_PHOTO);
    }

    /**
     * Inserts an image row under Pictures/albumCameraImg and returns its content URI, or null if
     * the insert fails; RELATIVE_PATH needs Q, which matches the only caller's branch.
     */
    private final Uri createImageUri(Activity activity) {
        ContentValues contentValues = new ContentValues();
        contentValues.put(MediaStore.Images.Media.DESCRIPTION, "This is an image");
        // Display name and title each call currentTimeMillis, so the two names can differ by a
        // millisecond.
        contentValues.put(MediaStore.Images.Media.DISPLAY_NAME, System.currentTimeMillis() + ".jpg");
        contentValues.put(MediaStore.Images.Media.TITLE, System.currentTimeMillis() + ".jpg");
        contentValues.put(MediaStore.Images.Media.RELATIVE_PATH, Environment.DIRECTORY_PICTURES + "/" + "albumCameraImg");
        return activity.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues);
    }

}
