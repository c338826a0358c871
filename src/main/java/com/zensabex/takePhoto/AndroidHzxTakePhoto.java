/*
 * Lets JavaScript take a photo with the system camera and blocks until MainActivity's shared
 * photoResult field is filled, then returns it as JSON. After the same agreement and camera
 * permission steps as the other bridges, it creates a temporary JPEG in the app's external
 * pictures directory and passes its URI to the camera as the output target. photoResult is set to
 * null before launching and back to empty only once the camera is actually started, so the wait
 * loop ends at once when no camera app resolves or the file cannot be created. The output URI is
 * also stored on MainActivity.
 */
package com.zensabex.takePhoto;

import android.Manifest;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.webkit.JavascriptInterface;

import androidx.core.content.FileProvider;

import com.zensabex.hjactivity.MainActivity;
import com.zensabex.hjactivity.R;
import com.zensabex.qrcode.PermissionUtils;
import com.zensabex.qrcode.RomUtils;
import com.zensabex.utils.PrefUtils;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

import pub.devrel.easypermissions.EasyPermissions;

public class AndroidHzxTakePhoto {

    private MainActivity mContext;
    private Uri mImageUri;
    /**
     * Must match the authority of a FileProvider declared for the app, or getUriForFile throws
     * IllegalArgumentException.
     */
    private static final String FILE_PROVIDER_AUTHORITY = "com.zensabex.hjactivity.fileprovider";

    public AndroidHzxTakePhoto(MainActivity context){
        this.mContext = context;
    }

    /**
     * 打开系统相机进行拍照
     */
    @JavascriptInterface
    public String takePhoto() throws InterruptedException {
        // The empty string arms the wait loop; null or any non-empty value ends it.
        mContext.photoResult = "";
        mContext.isAgree = PrefUtils.getBoolean(mContext, "isAgree", false);
        mContext.isReject = false;
        if(mContext.isAgree){
            //打开系统相机需要的权限校验
            String[] perms = {Manifest.permission.CAMERA};
            if(!PermissionUtils.hasCameraPermissions(mContext)){
                //检查oppo或者vivo手机，阻止权限请求
                if(RomUtils.isOppo() || RomUtils.isVivo()){
                    // When either RomUtils vendor check is true, the permission request is skipped
                    // and a failure JSON comes back at once.
                    return "{\"result\":false,\"content\":\"请允许相机权限\"}";
                }
                //未授权，弹窗申请权限
                EasyPermissions.requestPermissions(mContext, mContext.getString(R.string.scan_permission), mContext.OPEN_CAMERA, perms);
                //等待授权结果，用户拒绝则返回提示信息
                do{ Thread.sleep(100); } while (mContext.cameraPermission == "");
                // After the wait above, "false" means denied; any other value counts as granted,
                // and both branches reset cameraPermission.
                if(mContext.cameraPermission == "false"){
                    mContext.cameraPermission = "";
                    return "{\"result\":false,\"content\":\"请允许相机权限\"}";
                }else{
                    mContext.cameraPermission = "";
                }
            }
            //打开相机
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            // With null here, a missing camera app or file leaves the loop below to exit
            // immediately with result false.
            mContext.photoResult = null; //相机未能打开时不再等待结果
            // resolveActivity returns null when no installed app handles ACTION_IMAGE_CAPTURE.
            if(intent.resolveActivity(mContext.getPackageManager()) != null){
                File photoFile = createImageFile();
                if (photoFile != null) {
                    // From API 24 a content URI from FileProvider is used, because a file URI
                    // shared with another app is refused there; older versions pass the file URI
                    // directly.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        mImageUri = FileProvider.getUriForFile(mContext, FILE_PROVIDER_AUTHORITY, photoFile);
                    } else {
                        mImageUri = Uri.fromFile(photoFile);
                    }
                    intent.putExtra(MediaStore.EXTRA_OUTPUT, mImageUri); //指定拍照输出文件
                    // The same URI is kept on MainActivity, so it remains available outside this
                    // bridge object.
                    mContext.mCameraUri = mImageUri;
                    // Re-arming the wait only now ensures the method blocks only when a camera
                    // activity was really started with request code 3.
                    mContext.photoResult = "";
                    mContext.startActivityForResult(intent, 3);
                }
            }
        }else{
            if(!mContext.isReject){
                // Without agreement, the dialog's return value goes back to JavaScript and no
                // camera is opened.
                return mContext.showToastDialog("takePhoto");
            }else{
                mContext.isReject = false;
            }
        }
        //等待拍照结果
        do{ Thread.sleep(100); } while (mContext.photoResult == "");
        //返回结果
        String utf8Result;
        // A null result becomes result false with null content; a string is inserted between
        // quotes as content, and the field is cleared afterwards.
        if(mContext.photoResult == null) utf8Result =  "{\"result\":false,\"content\":null}";
        else utf8Result = "{\"result\":true,\"content\":\"" + mContext.photoResult + "\"}";
        //清空结果
        mContext.photoResult = "";
        //返回Js
        return utf8Result;
    }

    /**
     * Returns null when createTempFile throws IOException, which takePhoto treats as a failure to
     * open the camera.
     */
    private File createImageFile() {
        //时间戳：yyyyMMdd_HHmmss 转字符串，创建一个文件名
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        // The prefix is JPEG_ followed by the yyyyMMdd_HHmmss stamp and an underscore;
        // createTempFile then appends a generated unique part and .jpg.
        String imageFileName = "JPEG_" + timeStamp + "_";
        //数据目录的名称。Environment.DIRECTORY_PICTURES 预设目录名称
        File storageDir = mContext.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        File imageFile = null;
        try {
            //创建一个临时图片文件
            imageFile = File.createTempFile(imageFileName, ".jpg", storageDir);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return imageFile;
    }
}
