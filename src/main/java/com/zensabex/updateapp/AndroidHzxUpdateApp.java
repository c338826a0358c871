/*
 * Checks a remote version list against the app's version and, when the current version is listed,
 * shows an update dialog and downloads the new APK. updateHzxApk calls getUpdateFlag, which calls
 * getApkVersionOnline to fetch and parse JSON from a configured URL. getUpdateFlag copies the APK
 * URL, title and content onto the activity, and updateHzxApk then reads them back from it to
 * configure UpdateAppUtils. Because of this shared state, getUpdateFlag must run before the dialog
 * is built.
 */
package com.zensabex.updateapp;

import android.util.Log;

import com.zensabex.basic.http.Http;
import com.zensabex.basic.string.HzxString;
import com.zensabex.basic.string.String2;
import com.zensabex.hjactivity.MainActivity;
import com.zensabex.hjactivity.R;

import listener.Md5CheckResultListener;
import listener.UpdateDownloadListener;

import model.UiConfig;
import model.UpdateConfig;

import org.json.JSONException;
import org.json.JSONObject;

import update.UpdateAppUtils;

public class AndroidHzxUpdateApp {
    
    /**
     * Holds the downloaded URL, title and content strings between the version check and the
     * dialog, and supplies string resources.
     */
    private MainActivity mContext;
    
    public AndroidHzxUpdateApp(MainActivity context) {
        mContext = context;
    }
    
    /**
     * Returns true in every case, whether an update dialog was started or not.
     */
    public boolean updateHzxApk() {
        // Calling this first also fills mContext.apkUrl, updateTitle and updateContent, which are
        // read below.
        int updateFlag = getUpdateFlag();
        if (updateFlag == 2 || updateFlag == 3) {
            // Flag 3 makes the update forced, and flag 2 leaves it optional.
            boolean bForce = updateFlag == 3;
            UpdateConfig updateConfig = new UpdateConfig();
            updateConfig.setForce(bForce);
            updateConfig.setNotifyImgRes(R.drawable.ic_update_logo);
            UiConfig uiConfig = new UiConfig();
            uiConfig.setUiType("PLENTIFUL");
            UpdateAppUtils.getInstance()
                    .apkUrl(mContext.apkUrl)
                    .updateTitle(mContext.updateTitle)
                    .updateContent(mContext.updateContent)
                    .uiConfig(uiConfig)
                    .updateConfig(updateConfig)
                    .setMd5CheckResultListener(new Md5CheckResultListener() {
                        // The MD5 and download callbacks only log each event and change neither
                        // state nor the result.
                        @Override
                        public void onResult(boolean result) {
                            Log.e("smile", "onResult--");
                        }
                    }).setUpdateDownloadListener(new UpdateDownloadListener() {
                @Override
                public void onStart() {
                    Log.e("smile", "onStart--");
                }

                @Override public void onDownload(int progress) {
                    Log.e("smile", "onDownload--");
                }

                @Override public void onFinish() {
                    Log.e("smile", "onFinish--");
                }

                @Override public void onError(Throwable e) {
                    Log.e("smile", "onError--");
                }
            })
        .update();
        }
        return true;
    }

    // Returns 2 when the current version is listed for a notice update, 3 for a forced update, otherwise 1.
    public int getUpdateFlag() {
        UpdateAppStruct updateAppStruct = getApkVersionOnline();
        mContext.apkUrl = updateAppStruct.sApkUrl;
        mContext.updateTitle = updateAppStruct.sUpdateTitle;
        mContext.updateContent = updateAppStruct.sUpdateContent;
        String sIgnoreVersion = updateAppStruct.sIgnoreVersion;
        String sNoticeVersion = updateAppStruct.sNoticeVersion;
        String sForceVersion = updateAppStruct.sForceVersion;
        String sVersion = getApkVersion();

        // The notice list is checked before the force list, so a version in both gets 2. For
        // example, noticeversion "6.5,6.6" splits into ["6.5","6.6"], "6.6" matches at index 1,
        // and 2 is returned, so the update is not forced even if forceversion also contains "6.6".
        if(!sNoticeVersion.equals("")) {
            String[] sVersions = String2.split(sNoticeVersion, ',');
            for(int i=0; i<sVersions.length; i++) {
                if(sVersions[i].equals(sVersion)) {
                    return 2;
                }
            }
        }
        if(!sForceVersion.equals("")) {
            String[] sVersions = String2.split(sForceVersion, ',');
            for(int i=0; i<sVersions.length; i++) {
                if(sVersions[i].equals(sVersion)) {
                    return 3;
                }
            }
        }
        // Empty lists or no match give 1, which updateHzxApk treats as no update.
        return 1;
    }

    /**
     * Posts an empty body to the version_url resource and parses the reply into a new struct. On a
     * JSONException the stack trace is printed and the struct is returned with only the fields set
     * before the failure.
     */
    private UpdateAppStruct getApkVersionOnline() {
        UpdateAppStruct updateAppStruct = new UpdateAppStruct();
        String sUrl = mContext.getString(R.string.version_url);
        String sResult = null;
        try {
            sResult = Http.httpRequest(sUrl, "POST", "");
            Log.e("sResult", sResult);

            JSONObject json = new JSONObject(sResult);
            // getString throws when a key is missing, so one missing key leaves all later fields
            // unset.
            updateAppStruct.sApkUrl = HzxString.NullToEmtpy(json.getString("apkurl"));
            updateAppStruct.sVersion = HzxString.NullToEmtpy(json.getString("version"));
            updateAppStruct.sUpdateTitle = HzxString.NullToEmtpy(json.getString("updatetitle"));
            updateAppStruct.sUpdateContent = HzxString.NullToEmtpy(json.getString("updatecontent"));
            updateAppStruct.sIgnoreVersion = HzxString.NullToEmtpy(json.getString("ignoreversion"));
            updateAppStruct.sNoticeVersion = HzxString.NullToEmtpy(json.getString("noticeversion"));
            updateAppStruct.sForceVersion = HzxString.NullToEmtpy(json.getString("forceversion"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return updateAppStruct;
    }

    private String getApkVersion() {
        // The version is a fixed string, matched by exact equality against each comma-separated
        // entry.
        return "6.6";
    }

}
