/*
 * Lets JavaScript open the system image picker and blocks the calling thread until MainActivity's
 * shared imgResult field is filled, then wraps that value in a JSON string. The stored isAgree
 * preference decides the path: without it, showToastDialog's return value goes straight back to
 * the page. With it, camera permission is checked and, if missing, requested, and the method polls
 * cameraPermission every 100 ms for the answer. The call returns only after imgResult stops being
 * the empty string.
 */
package com.zensabex.openAlbum;

import android.Manifest;
import android.content.Intent;
import android.webkit.JavascriptInterface;

import com.zensabex.hjactivity.MainActivity;
import com.zensabex.hjactivity.R;
import com.zensabex.qrcode.PermissionUtils;
import com.zensabex.qrcode.RomUtils;
import com.zensabex.utils.PrefUtils;

import pub.devrel.easypermissions.EasyPermissions;

public class AndroidHzxOpenAlbum {

    private MainActivity mContext;

    public AndroidHzxOpenAlbum(MainActivity context){
        this.mContext = context;
    }

    /**
     * 打开系统相册
     * @return 结果JSON字符串
     */
    @JavascriptInterface
    public String openAlbum() throws InterruptedException {
        // Resetting to the empty string arms the wait loop below; any other value, including null,
        // ends it.
        mContext.imgResult = "";
        mContext.isAgree = PrefUtils.getBoolean(mContext, "isAgree", false);
        mContext.isReject = false;
        if(mContext.isAgree){
            String[] perms = {Manifest.permission.CAMERA}; //此打开相册操作需要相机权限，而不是存储权限
            if(!PermissionUtils.hasCameraPermissions(mContext)){
                //检查oppo或者vivo手机，阻止权限请求
                if(RomUtils.isOppo() || RomUtils.isVivo()){
                    // When RomUtils.isOppo or isVivo is true, no permission request is made and a
                    // failure JSON with a permission message is returned at once.
                    return "{\"result\":false,\"content\":\"请允许相机权限\"}";
                }
                //未授权，弹窗申请权限
                EasyPermissions.requestPermissions(mContext, mContext.getString(R.string.scan_permission), mContext.OPEN_CAMERA, perms);
                //等待授权结果，用户拒绝则返回提示信息
                do{ Thread.sleep(100); } while (mContext.cameraPermission == "");
                // The loop above ends once cameraPermission is no longer empty; "false" means
                // denied, any other value is treated as granted, and both branches reset it for
                // the next call.
                if(mContext.cameraPermission == "false"){
                    mContext.cameraPermission = "";
                    return "{\"result\":false,\"content\":\"请允许相机权限\"}";
                }else{
                    mContext.cameraPermission = "";
                }
            }
            //打开系统相册
            Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.setType("image/*");
            // Request code 2 separates the picker result from the scanner (1) and camera (3)
            // requests used by the sibling classes.
            mContext.startActivityForResult(intent, 2);
        }else{
            // If isReject is still false, the dialog's string is returned without waiting;
            // otherwise the flag is cleared and control falls through to the wait loop.
            if(!mContext.isReject) return mContext.showToastDialog("openAlbum");
            else{
                mContext.isReject = false;
            }
        }
        //等待获取到结果
        do{ Thread.sleep(100); } while (mContext.imgResult == "");
        //返回结果
        String utf8Result;
        // For example, imgResult abc gives {"result":true,"content":"abc"}, while null gives
        // result false with null content; the field is then cleared.
        if(mContext.imgResult == null) utf8Result =  "{\"result\":false,\"content\":null}";
        else utf8Result = "{\"result\":true,\"content\":\"" + mContext.imgResult + "\"}";
        //清空结果
        mContext.imgResult = "";
        //返回Js
        return utf8Result;
    }
}
