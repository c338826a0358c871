/*
 * Collects company, operator and password, then signs in through two POST requests on a worker
 * thread. The first request trades the credentials, device details and a derived security code for
 * an access token, and the second checks that token with the same details. Only when both succeed
 * are the token, names, device details and security code stored in preferences and MainActivity
 * started; the stored company and operator prefill the form on the next launch. Error replies go
 * through showError, which also closes the shared loading dialog. Agreement and account links open
 * WebviewActiviry with fixed URLs.
 */
package com.zensabex.hjactivity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.StatFs;
import android.os.StrictMode;
import android.text.format.Formatter;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.zensabex.basic.http.Http;
import com.zensabex.basic.http.HttpPostParameter;
import com.zensabex.basic.password.Password;
import com.zensabex.utils.PrefUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends Activity {

    /**
     * Trimmed form values from the latest login tap; the worker thread works on local copies of
     * them.
     */
    private String companyId,userId,password;
    private EditText companyEd,userEd,passwordEd;
    private TextView mLoginTv;
    /**
     * Loading dialog for the login flow: shown on a login tap, closed by showError, by the user
     * since it is cancelable, or in onDestroy.
     */
    private LoadingDialog dialog;
    TextView mRegisterTv,mForgetPasswordTv,erpAgreementTv,userAgreementTv,userAgreement,erpAgreement;
    WebView mWebview;
    boolean isShowWebview = false;
    CheckBox agree;
    @Override
    protected void onDestroy() {
        // The dialog's window belongs to this activity, so it is dismissed before destruction;
        // this also closes it after a successful login calls finish.
        if (dialog != null) {
            dialog.dismiss();
        }
        super.onDestroy();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Builder is an inner class of LoadingDialog, so it has to be created through a
        // LoadingDialog instance; the dialog can be cancelled by back or an outside touch.
        dialog = new LoadingDialog(this)
                .new Builder(this).setMessage("登录中")
                .setCancelable(true).setCancelOutside(true)
                .create();
        // A dim amount of 0 leaves the screen behind the dialog undimmed.
        dialog.getWindow().setDimAmount(0f);
        // StrictMode exists from API 9; on later versions permitAll turns off every check for the
        // main thread, so disk or network access there is neither reported nor blocked.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD) {// 允许在主线程中访问网络
            StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder()
                    .permitAll().build();
            StrictMode.setThreadPolicy(policy);
        }
        setContentView(R.layout.activity_login);


        initView();
    }


    private void initView(){
        mRegisterTv = (TextView)findViewById(R.id.user_register);
        mForgetPasswordTv = (TextView)findViewById(R.id.user_forget_password);

        erpAgreementTv = (TextView)findViewById(R.id.erp_agreement);
        userAgreementTv = (TextView)findViewById(R.id.user_agreement);
        erpAgreement = (TextView)findViewById(R.id.agreement_erp);
        userAgreement = (TextView)findViewById(R.id.agreement_user);
        agree = (CheckBox)findViewById(R.id.agree_check);

        mLoginTv = (TextView) findViewById(R.id.user_login_tv);
        companyEd = (EditText) findViewById(R.id.company_id);
        userEd = (EditText) findViewById(R.id.user_id);
        passwordEd = (EditText) findViewById(R.id.password);
        // These values come from a previous successful login; when nothing is stored the default
        // is returned and the field keeps its layout text.
        String sCompany = PrefUtils.getString(this,"sCompany","");
        String sOperator = PrefUtils.getString(this,"sOperator","");
        if (!sCompany.equals("")){
            companyEd.setText(sCompany);
        }
        if (!sOperator.equals("")){
            userEd.setText(sOperator);
        }

        // The box starts unchecked on every creation, so the user must tick it again before each
        // login.
        agree.setChecked(false);
        // Each link below opens WebviewActiviry with a fixed page in its url extra; the label and
        // the agreement text of each pair open the same page.
        mRegisterTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Intent intent = new Intent(getApplicationContext(), WebviewActiviry.class);
                intent.putExtra("url", "https://regedit.vendor.example/register/register_mobile.jsp");
                startActivity(intent);

            }
        });
        mForgetPasswordTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getApplicationContext(), WebviewActiviry.class);
                intent.putExtra("url", "https://security.vendor.example/security/passwordmsg.jsp?stype=firststep");
                startActivity(intent);

            }
        });
        erpAgreementTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getApplicationContext(), WebviewActiviry.class);
                intent.putExtra("url", "https://app.vendor.example/open/privacy_hj.html");
                startActivity(intent);
            }
        });
        erpAgreement.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getApplicationContext(), WebviewActiviry.class);
                intent.putExtra("url", "https://app.vendor.example/open/privacy_hj.html");
                startActivity(intent);
            }
        });
        userAgreementTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getApplicationContext(), WebviewActiviry.class);
                intent.putExtra("url", "https://app.vendor.example/open/operprivacy_hj.html");
                startActivity(intent);
            }
        });
        userAgreement.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getApplicationContext(), WebviewActiviry.class);
                intent.putExtra("url", "https://app.vendor.example/open/operprivacy_hj.html");
                startActivity(intent);
            }
        });

        mLoginTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Login is refused with a short toast until the agreement box is ticked.
                if (!agree.isChecked()){
                    Toast.makeText(LoginActivity.this, "请先阅读服务协议",  Toast.LENGTH_SHORT).show();
                    return;
                }
                // The guard keeps a repeated tap from showing the dialog a second time.
                if (!dialog.isShowing()) {
                    dialog.show();
                }
                // Fields are trimmed here, so the values sent, saved and folded into the security
                // code carry no outer spaces.
                companyId = companyEd.getText().toString().trim();
                userId = userEd.getText().toString().trim();
                password = passwordEd.getText().toString().trim();

                String sCompany = companyId;//客户名称
                String sOperator = userId;  //用户名
                String sPassword = password; //用户密码

                String sPhonetype = Build.BRAND + " " + Build.MODEL; //手机型号
                String sDevicetype = "Android";//设备类型
                String sOSVsersion = getAppVersionName(getApplicationContext());//终端版本
                // Total RAM read from /proc/meminfo as a formatted size string; see
                // getTotalMemory.
                String sRunMemory = getTotalMemory(getApplicationContext()); //运行内存
                // Whole gigabytes, truncated, plus a G suffix: 57 becomes "57G", and unmounted
                // storage gives "0G".
                String sTotalStorage = getSDCardTotalSize() + "G";//存储空间
                //安全码：[客户名称][用户名][MD5(用户密码)][设备类型][手机型号][终端版本][运行内存][存储空间]_hzx 经 HzxMD5Encrypt 加密
                String sSercurityCode;

                // Names and device fields, but not the password, are written to the error log
                // under the tag smiel.
                Log.e("smiel",sCompany);
                Log.e("smiel",sOperator);
                Log.e("smiel",sDevicetype);
                Log.e("smiel",sPhonetype);
                Log.e("smiel",sOSVsersion);
                Log.e("smiel",sRunMemory);
                Log.e("smiel",sTotalStorage);

                // Built the same way as the string in getToken. The code passed to getTokenCheck
                // therefore matches the one sent with the token request as long as trimming leaves
                // the device values unchanged.
                String sResult = "[" +sCompany+ "][" +sOperator+ "][" +Password.MD5(sPassword)+ "][" +sDevicetype+ "][" +sPhonetype+ "][" +sOSVsersion+ "][" +sRunMemory+ "][" +sTotalStorage+ "]_hzx";
                sSercurityCode = Password.HzxMD5Encrypt(sResult);

                // The captured locals are effectively final, so the thread uses a snapshot taken
                // at tap time; UI work goes back through runOnUiThread.
                new Thread(new Runnable() { //登录请求不在主线程中等待
                    @Override
                    public void run() {
                        // Stays empty when getToken throws, which skips the token check; the error
                        // toast has already been posted.
                        String sAccessToken = "";
                        try {
                            sAccessToken = getToken(sCompany, sOperator, sPassword,sDevicetype,sPhonetype, sOSVsersion, sRunMemory, sTotalStorage);
                        }catch (JSONException e){
                            e.printStackTrace();
                            showError("网络连接失败，请检查网络");
                        }
                        // An empty token also comes from a non-zero errcode reply, for which
                        // getToken has already called showError.
                        if (!sAccessToken.equals("")){
                            boolean tokenValid = false;
                            try {
                                tokenValid = getTokenCheck(sAccessToken, sCompany, sOperator, sDevicetype,sPhonetype, sOSVsersion, sRunMemory, sTotalStorage,sSercurityCode);
                            }catch (JSONException e){
                                e.printStackTrace();
                                showError("网络连接失败，请检查网络");
                            }
                            // Saved through the application context so the values outlive this
                            // activity; initView reads sCompany and sOperator back to prefill the
                            // form.
                            if (tokenValid){
                                PrefUtils.setString(getApplication(), "token",sAccessToken);
                                PrefUtils.setString(getApplication(), "sCompany", sCompany);
                                PrefUtils.setString(getApplication(), "sOperator", sOperator);
                                PrefUtils.setString(getApplication(), "sDeviceType", sDevicetype);
                                PrefUtils.setString(getApplication(), "sPhoneType", sPhonetype);
                                PrefUtils.setString(getApplication(), "sOSVsersion", sOSVsersion);
                                PrefUtils.setString(getApplication(), "sRunMemory", sRunMemory);
                                PrefUtils.setString(getApplication(), "sTotalStorage", sTotalStorage);
                                PrefUtils.setString(getApplication(), "sSercurityCode", sSercurityCode);
                                // Starting MainActivity and finishing must run on the main thread;
                                // finish removes the login screen from the back stack, and
                                // onDestroy then closes the dialog.
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        Intent intent = new Intent();
                                        intent.setClass(LoginActivity.this, MainActivity.class);
                                        startActivity(intent);
                                        finish();
                                    }
                                });
                            }
                        }
                    }
                }).start();
            }
        });
    }

    /** 在主线程中提示 message，并关闭登录中的对话框 */
    private void showError(String message) {
        // Called from the worker thread, so both the toast and the dismiss are posted to the main
        // thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(LoginActivity.this, message,  Toast.LENGTH_LONG).show();
                dialog.dismiss();
            }
        });
    }

    /**
     * Recomputes the hashed password and the security code from trimmed values, posts them with
     * the device details, and returns the accesstoken field of the JSON reply. A non-zero errcode
     * shows errmsg and returns an empty string. If the request throws, the reply stays empty and
     * parsing it throws JSONException to the caller.
     */
    public String getToken(String sCompany, String sOperator, String sPassword,String sDevicetype,String sPhonetype, String sOSVsersion, String sRunMemory, String sTotalStorage) throws JSONException {
        String sAccessToken = "";
        try {
            sCompany = sCompany.trim();
            sOperator = sOperator.trim();
            sPassword = sPassword.trim();
            sDevicetype = sDevicetype.trim();
            sPhonetype = sPhonetype.trim();
            sOSVsersion = sOSVsersion.trim();
            sRunMemory = sRunMemory.trim();
            sTotalStorage = sTotalStorage.trim();

            // Only the Password.MD5 form of the password is sent and placed in the code string.
            sPassword = Password.MD5(sPassword);
            String sResult = "[" +sCompany+ "][" +sOperator+ "][" +sPassword+ "][" +sDevicetype+ "][" +sPhonetype+ "][" +sOSVsersion+ "][" +sRunMemory+ "][" +sTotalStorage+ "]_hzx";
            String sSercurityCode = Password.HzxMD5Encrypt(sResult);
            HttpPostParameter params = new HttpPostParameter();
            params.put("company", sCompany);
            params.put("operator", sOperator);
            params.put("password", sPassword);
            params.put("devicetype", sDevicetype);
            params.put("phonetype", sPhonetype);
            params.put("osversion", sOSVsersion);
            params.put("runmemory", sRunMemory);
            params.put("totalstorage", sTotalStorage);
            params.put("sercurity", sSercurityCode);
            sAccessToken = Http.httpRequest("https://login.vendor.example/servlet/AccessTokenServlet", "POST", params.toString());
        }catch (Exception e){
            e.printStackTrace();
        }
        // Parsing sits outside the try, so an empty or non-JSON reply propagates as JSONException;
        // errcode must be a JSON integer, with 0 meaning success.
        JSONObject token_json = new JSONObject(sAccessToken);
        if ((int) token_json.get("errcode") != 0){
            showError((String)token_json.get("errmsg"));
            return "";
        }else {
            return (String)token_json.get("accesstoken");
        }
    }

    /**
     * Sends the token with the device details and the caller's security code, and returns true
     * only for errcode 0. A non-zero errcode shows errmsg and returns false. A failed request
     * leaves an empty reply whose parsing throws JSONException. The password is not sent in this
     * step.
     */
    public boolean getTokenCheck(String sAccessToken, String sCompany, String sOperator, String sDevicetype,String sPhonetype, String sOSVsersion, String sRunMemory, String sTotalStorage,String sSercurityCode) throws JSONException {
        String sTokenCheck = "";
        try {
            sCompany = sCompany.trim();
            sOperator = sOperator.trim();
            sDevicetype = sDevicetype.trim();
            sPhonetype = sPhonetype.trim();
            sOSVsersion = sOSVsersion.trim();
            sRunMemory = sRunMemory.trim();
            sTotalStorage = sTotalStorage.trim();

            HttpPostParameter params = new HttpPostParameter();
            params.put("token", sAccessToken);
            params.put("company", sCompany);
            params.put("operator", sOperator);
            params.put("devicetype", sDevicetype);
            params.put("phonetype", sPhonetype);
            params.put("osversion", sOSVsersion);
            params.put("runmemory", sRunMemory);
            params.put("totalstorage", sTotalStorage);
            params.put("sercurity", sSercurityCode);
            sTokenCheck = Http.httpRequest("https://login.vendor.example/servlet/AccessTokenCheckServlet", "POST", params.toString());
            Log.e("sAccessToken",sTokenCheck);
        }catch (Exception e){
            e.printStackTrace();
        }
        JSONObject token_json = new JSONObject(sTokenCheck);
        if ((int) token_json.get("errcode") != 0){
            showError((String)token_json.get("errmsg"));
            return false;
        }else {
            return true;
        }
    }

    //获取应用程序版本名称信息
    public static String getAppVersionName(Context context) {
        // Stays empty when the lookup of this app's own package fails; otherwise it holds the
        // versionName declared for the app.
        String versionName = "";
        try {
            // ---get the package info---
            PackageManager pm = context.getApplicationContext()
                    .getPackageManager();
            PackageInfo pi = pm.getPackageInfo(context.getPackageName(), 0);
            versionName = pi.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            Log.e("", e.getMessage());
        }
        return versionName;
    }

    /**
     * 获取手机总内存
     */
    public static String getTotalMemory(Context context) {
        long initial_memory = 0;
        try {
            FileReader fileReader = new FileReader("/proc/meminfo");
            BufferedReader bufferedReader = new BufferedReader(fileReader, 8192);
            //拿到输出第一行出内存信息
            String str = bufferedReader.readLine();

            // The first line has the form label, number, unit, for example "MemTotal:  3951232
            // kB", so columns[1] is the size in kB.
            String[] columns = str.split("\\s+");
            // Each column is logged at info level, with the whole line as the tag.
            for (String num : columns) {
                Log.i(str, num + "\t");
            }

            //KB 换算为字节
            initial_memory = Integer.parseInt(columns[1]) * 1024L;
            bufferedReader.close();
            // For example, 3951232 kB × 1024 gives 4046061568 bytes, which Formatter renders as a
            // size string with a unit.
            return Formatter.formatFileSize(context, initial_memory);
        } catch (IOException e) {
            // If reading fails before parsing, a zero size is formatted; if only close fails, the
            // parsed size is still returned.
            return Formatter.formatFileSize(context, initial_memory);
        }
    }
    /**
     * Total size, not free space, of the primary external storage in whole gigabytes; 0 when it is
     * not mounted.
     */
    private long getSDCardTotalSize() //返回值单位：GB
    {
        long allSize = 0;
        //判断SDCard状态
        if(Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()))
        {
            //取得SDCard
            File sdcardDir = Environment.getExternalStorageDirectory();
            // 获取可以存放的大小
            StatFs sf = new StatFs(sdcardDir.getPath());
            // 每个区块占多少字节
            long bSize = sf.getBlockSize();
            // 总共拥有多少区块
            long bCount = sf.getBlockCount();
            // Long arithmetic, and the division truncates: 4096-byte blocks × 15,000,000 blocks =
            // 61,440,000,000 bytes, which gives 57.
            allSize = bSize * bCount / 1024 / 1024 / 1024;// 总空间, 单位：GB
        }
        return allSize;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
            // Back always asks first. The confirm button sits in the negative slot and finishes;
            // the cancel button does nothing. Returning true consumes the key, so the default back
            // action never runs.
            if (keyCode == KeyEvent.KEYCODE_BACK ) {
                new AlertDialog.Builder(this)
                        .setTitle("退出程序")
                        .setMessage("是否退出示例企业管理软件")
                        .setNegativeButton("确定",
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface arg0, int arg1) {
                                        finish();
                                    }
                                })
                        .setPositiveButton("取消",
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface arg0, int arg1) {
                                    }
                                }).create().show();
                    return true;
            }
        return super.onKeyDown(keyCode, event);
    }

}
