/*
 * Lets JavaScript start the ML Kit scan screen and blocks until MainActivity's shared qrcodeResult
 * field is filled, then returns it as JSON. It follows the same agreement check, camera permission
 * request and 100 ms polling of cameraPermission as the album and photo bridges. A null result
 * maps to result false, and a string result is JSON-escaped. Unlike those bridges, qrcodeResult is
 * not cleared after reading; the next call resets it at the start.
 */
package com.zensabex.qrcode;

import android.Manifest;
import android.content.Intent;
import android.webkit.JavascriptInterface;

import com.zensabex.hjactivity.MainActivity;
import com.zensabex.hjactivity.R;
import com.zensabex.utils.PrefUtils;
import com.xiaoguang.widget.mlkitscanner.model.ScanConfig;
import com.xiaoguang.widget.mlkitscanner.ui.ScanPreviewActivity;

import org.json.JSONObject;

import pub.devrel.easypermissions.EasyPermissions;

public class AndroidHzxQrcode {

    private MainActivity mContext;

    public AndroidHzxQrcode(MainActivity context){
        this.mContext = context;
    }

    @JavascriptInterface
    public String scanQRCode() throws InterruptedException {
        //清空结果
        mContext.qrcodeResult = "";
        // isAgree and isReject are written onto MainActivity, so other code reading them sees the
        // values set by this call.
        mContext.isAgree = PrefUtils.getBoolean(mContext, "isAgree", false);
        mContext.isReject = false;
        if(mContext.isAgree){
            //扫一扫需要申请相机动态权限
            String[] perms = {Manifest.permission.CAMERA};
            if(!PermissionUtils.hasCameraPermissions(mContext)){
                //检查oppo或者vivo手机，阻止权限请求
                if(RomUtils.isOppo() || RomUtils.isVivo()){
                    // On devices where either RomUtils vendor check is true, the request is
                    // skipped and a failure JSON is returned immediately.
                    return "{\"result\":false,\"content\":\"请允许相机权限\"}";
                }
                //未授权，弹窗申请权限
                EasyPermissions.requestPermissions(mContext, mContext.getString(R.string.scan_permission), mContext.OPEN_CAMERA, perms);
                //等待授权结果，用户拒绝则返回提示信息
                do{ Thread.sleep(100); } while (mContext.cameraPermission == "");
                // "false" from the permission callback means denied; any other non-empty value is
                // taken as granted, and the flag is cleared either way.
                if(mContext.cameraPermission == "false"){
                    mContext.cameraPermission = "";
                    return "{\"result\":false,\"content\":\"请允许相机权限\"}";
                }else{
                    mContext.cameraPermission = "";
                }
            }
            //打开扫码界面
            Intent intent = new Intent(mContext, ScanPreviewActivity.class);
            // The scan configuration is passed under the key INTENT_KEY_CONFIG_MODEL; it turns on
            // vibration and beep and hides the album and light controls.
            intent.putExtra("INTENT_KEY_CONFIG_MODEL", new ScanConfig.Builder()
                    .isShowVibrate(true) //扫码时是否震动
                    .isShowBeep(true) //扫码时是否发出声音
                    .isShowPhotoAlbum(false) //选择照片识别二维码
                    .isShowLightController(false) //灯光控件
                    .setFullScreenScan(false) //设置全屏识别
                    .builder()
            );
            // Request code 1 marks the scanner result; the method keeps waiting until qrcodeResult
            // is changed from the empty string.
            mContext.startActivityForResult(intent, 1);
        }else{
            // Without agreement, the dialog's return value is handed to JavaScript and no scan is
            // started.
            if(!mContext.isReject) return mContext.showToastDialog("qrcode");
            else mContext.isReject = false;
        }
        //等待扫码结果
        do{ Thread.sleep(100); } while (mContext.qrcodeResult == "");
        //把结果返回给前端
        String utf8Result;
        // JSONObject.quote escapes and wraps the text, so a scan of a"b becomes
        // {"result":true,"content":"a\"b"}.
        if(mContext.qrcodeResult == null) utf8Result = "{\"result\":false,\"content\":null}"; //结果为空则返回null
        else utf8Result = "{\"result\":true,\"content\":" + JSONObject.quote(mContext.qrcodeResult) + "}";
        return utf8Result;
    }

}
