package com.zensabex.hjactivity;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.location.Location;
import android.location.LocationListener;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Parcelable;
import android.os.StrictMode;
import android.provider.CallLog;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.GeolocationPermissions;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebBackForwardList;
import android.webkit.WebChromeClient;
import android.webkit.WebHistoryItem;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.alibaba.fastjson.JSONObject;
import com.huantansheng.easyphotos.callback.SelectCallback;
import com.huantansheng.easyphotos.models.album.entity.Photo;
import com.zensabex.AndroidPda.AndroidHzxPda;
import com.zensabex.basic.http.Http;
import com.zensabex.basic.http.HttpPostParameter;
import com.zensabex.callphone.AndroidHzxCallPhone;
import com.zensabex.image.AndroidHzxImage;
import com.zensabex.location.AndroidHzxLocation;
import com.zensabex.login.AndroidHzxLogin;
import com.zensabex.login.AndroidHzxLogout;
import com.zensabex.openAlbum.AndroidHzxOpenAlbum;
import com.zensabex.qrcode.AndroidHzxQrcode;
import com.zensabex.receiver.HzxBroadcastReceiver;
import com.zensabex.sms.AndroidHzxSMS;
import com.zensabex.takePhoto.AndroidHzxTakePhoto;
import com.zensabex.test.AndroidtoJs;
import com.zensabex.tools.API;
import com.zensabex.tools.APIMessage;
import com.zensabex.tools.JSAPI;
import com.zensabex.updateapp.AndroidHzxUpdateApp;
import com.zensabex.url.AndroidHzxUrl;
import com.zensabex.utils.MainUploadMan;
import com.zensabex.utils.OkHttp3Utils;
import com.zensabex.utils.PrefUtils;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;
import com.xiaoguang.widget.mlkitscanner.ScanManager;
import com.xiaoguang.widget.mlkitscanner.callback.act.ScanCallback;
import com.xiaoguang.widget.mlkitscanner.model.ScanConfig;
import com.yinglan.alphatabs.AlphaTabsIndicator;
import com.yinglan.alphatabs.OnTabChangedListner;
import com.zs.easy.imgcompress.EasyImgCompress;
import com.zs.easy.imgcompress.bean.ErrorBean;
import com.zs.easy.imgcompress.listener.OnCompressMultiplePicsListener;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONException;

import pub.devrel.easypermissions.EasyPermissions;

import top.zibin.luban.Luban;
import top.zibin.luban.OnCompressListener;

public class MainActivity extends AppCompatActivity implements EasyPermissions.PermissionCallbacks {
	 View tarBarLine;
	 private TextView scanTv;
	 public static String getRemoveHttpUrl(String url){
		 return url.replace("http://","").replace("https://","");
	 }
	 /** 门户自己的页面（https，access_token 所在的 .portal.example）才能使用原生接口和定位 */
	 public static boolean isPortalUrl(String url){
		 Uri uri = Uri.parse(url);
		 return "https".equals(uri.getScheme()) && uri.getHost() != null && uri.getHost().endsWith(".portal.example");
	 }
	 /** 门户以外的地址交给系统浏览器打开，不带原生接口；是门户页面时返回 false */
	 private boolean openOutsidePortal(String url){
		 if (isPortalUrl(url)) {
			 return false;
		 }
		 startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
		 return true;
	 }
	 public Uri mCameraUri;
	 public int index;
	 public boolean isAgree;
	 public boolean isLocationAgree;
	 public boolean isUploadImgAgree;
	 public boolean isReject;
	 public boolean isLocationReject;
	 public boolean isUploadImgReject;
	 public int wvTabNum;
	 private TextView titleTV;
	 public WebView fullWebview;
	 private LoadingDialog dialog;
	 private LoadingDialog loadingDialog;
	 private Activity activity;
	 public WebView mWVmhtml;
	 public WebView mWVmhtml1;
	 public WebView mWVmhtml2;
	 public WebView mWVmhtml3;
	 public WebView mWVmhtml4;
	 private String sAppUrl;
	 private String sLoginUrl;
	 private String sHomeUrl;
	 public int scrollY = 0;
	 public int oldScrollY = 0;
	 public boolean isShowFullWebview = false;
	 public LinearLayout fullWVParent,llTop;
	 private ImageView backTV,closeTV,newUrlTV;
	 private long time =0;
	 private boolean isGoBack=false;
	 private SmartRefreshLayout smartRefreshLayout;
	 AlphaTabsIndicator mAlphaTabsIndicator;
	 private String token;
	 public String sAccessToken;
	 public AlertDialog toastDialog;
	 public String type;
	 public String qrcodeResult="";
	 public String imgResult="";
	 public String pdsResult = "";
	 public String photoResult="";
	 public String cameraPermission = "";
   	 public String cameraReject = "";
   	 public String locationPermission = "";
	 public String apkUrl = "";
	 public String updateTitle = "";
	 public String updateContent = "";
	 public boolean isForce = false;
	 public String typeno, linktype, linkno;
	 private int totalTabBar = 5;//tabBar的数量
	 private int tabBarFinished = 0;//tabBar加载完成的数量
	 private String  url1="https://app.portal.example/menu/index.jsp?source=app";
	 private String url2="https://app.portal.example/menu/menu.jsp?source=app";
	 private String url3="https://app.portal.example/menu/message.jsp?source=app";
	 private String url4="https://app.portal.example/menu/linkman.jsp?source=app";
	 private String url5="https://app.portal.example/menu/setup.jsp?source=app";
	 public String url;
	 private String newUrl,fullUrl;
	 public int choosed=0;
	 private int picNum = 0;
	 private boolean isFirstLoad=true;
	 private String mBoundary =  "----UploadPhotoAAbbCCaajksdafsdjkafwewrwe";
	 public List<String> mImgUrls = new ArrayList<>();
	 public String session;
	 private String uploadToken, uploadUrl, tokenValidity, localTime;
	 private String system, userno, username, user1no, user1name, power;
	 private Uri imageUri;
	 private int checked = 0;
	 public int back = 0;
	 private int REQUEST_CODE  = 1234;
	 private int REQUEST_CODE_DB_PHONE = 121;
	 String[] permissions = new String[] {
			 Manifest.permission.READ_SMS,
			 Manifest.permission.READ_CONTACTS,
			 Manifest.permission.READ_CALL_LOG};
	 private String TAG = "MainActivity";
	 private MyDialog myDialog;
	 private WebViewClient viewClient;
	 private WebChromeClient chromeClient;
	 private File file;
	 public int SELECT_PIC_BY_TACK_PHOTO = 99;
	 public int OPEN_CAMERA = 101;
	 public String result = "";
	 public int mode;
	 private List<File> files = new ArrayList<>();
	 private List<File> list = new ArrayList<>();
	 private List<File> mFiles = new ArrayList<>();
	 private List<String> mImgs = new ArrayList<>();
	 public int imagenum = 0;
	 public boolean uploadResult = false;
	 private ValueCallback<Uri> mUploadCallbackBelow;
	 private ValueCallback<Uri[]> mUploadCallbackAboveL;
	private int refresh = 0;
	private String tokenUrl = "https://image.portal.example/image/get_token.jsp";
	 public String data = null;

	 private HzxBroadcastReceiver receiver;
	 public String agreeResult = "";
	 public double Latitude;
	  public double Longitude;
	 public LocationListener locationListener;
	 boolean isButtonDismiss = false;
	 //相册选择回调
	 public SelectCallback callback = new SelectCallback() {
		 @Override
		 public void onResult(ArrayList<Photo> photos, ArrayList<String> paths, boolean selectState, int resultCode) {
			 Log.w("w", "" + resultCode);
			 Log.w("www", " typeNo==");
			 if (resultCode == 1) {
				 back = 1;
				 result = null;
				 AndroidHzxImage androidHzxImage = new AndroidHzxImage(MainActivity.this);
				 new Handler().postDelayed(new Runnable() {
					 @Override
					 public void run() {
						 try {
							 androidHzxImage.uploadImage(typeno,linktype,linkno,"-1",url);
						 } catch (InterruptedException e) {
							 e.printStackTrace();
						 }
					 }
				 },500);
			 } else if (resultCode == 2) {
				 if (selectState) {
					 checked = 0;
				 } else {
					 checked = 1;
				 }
				 mImgUrls.clear();
				 list.clear();
				 mFiles.clear();
				 mImgUrls.addAll(paths);
				 uploadPhoto();
			 }
		 }
	 };

	 @Override
    protected void onCreate (Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
		isAgree = PrefUtils.getBoolean(getApplication(), "isAgree", false);
		//广播
		receiver = new HzxBroadcastReceiver();
	 	LoadingDialog.Builder loadBuilder = new LoadingDialog(this).new Builder(this)
				.setCancelable(true)
				.setCancelOutside(true);
		loadBuilder.setMessage("加载中...");
		dialog = loadBuilder.create();
		dialog.getWindow().setDimAmount(0);
		myDialog = new MyDialog(this, R.style.MyDialogStyle);
		myDialog.setCancelable(false);
		myDialog.setCanceledOnTouchOutside(false);
		myDialog.getWindow().setDimAmount(0);
		if (android.os.Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD) {
            StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();

            StrictMode.setThreadPolicy(policy);
 }
		//主界面加载loading
		new Handler().postDelayed(() -> {
			if (dialog != null) {
				dialog.dismiss();
			}
			if (myDialog != null) {
				myDialog.dismiss();
			}
		}, 2500);
		//取出登录信息进行登录
		token = PrefUtils.getString(MainActivity.this,"token","");
		String sCompany= PrefUtils.getString(this,"sCompany","");
		String sOperator= PrefUtils.getString(this,"sOperator","");
		String sDeviceType= PrefUtils.getString(this,"sDeviceType","");
		String sPhoneType= PrefUtils.getString(this,"sPhoneType","");
		String sOSVsersion= PrefUtils.getString(this,"sOSVsersion","");
		String sRunMemory= PrefUtils.getString(this,"sRunMemory","");
		String sTotalStorage= PrefUtils.getString(this,"sTotalStorage","");
		String sSercurityCode= PrefUtils.getString(this,"sSercurityCode","");
		Log.e("smiel",sCompany);
		Log.e("smiel",sOperator);
		Log.e("smiel",sDeviceType);
		Log.e("smiel",sPhoneType);
		Log.e("smiel",sOSVsersion);
		Log.e("smiel",sRunMemory);
		Log.e("smiel",sTotalStorage);
		boolean isLogin = false;
		try {
			isLogin = checkTokenValid(token,sCompany, sOperator, sDeviceType, sPhoneType, sOSVsersion, sRunMemory, sTotalStorage, sSercurityCode);
		} catch (JSONException e) {
			e.printStackTrace();
			Toast.makeText(MainActivity.this, "网络连接失败，请检查网络", Toast.LENGTH_LONG).show();
		}
		if (!isLogin) {
			tabBarFinished = 6;
			Intent intent = new Intent(getApplicationContext(), LoginActivity.class);
			startActivity(intent);
			finish();
			return;
		}
		setCookieSync(this, ".portal.example", "access_token=" + token);
		activity = this;
		setContentView(R.layout.activity_main);
		mAlphaTabsIndicator = (AlphaTabsIndicator)findViewById(R.id.alphaIndicator);
		//设置tabbar点击监听
		mAlphaTabsIndicator.setOnTabChangedListner(new OnTabChangedListner() {
			@Override
			public void onTabSelected(int tabNum) {
				Log.e("latitude", "tabNum" + tabNum);
				getCookie("https://app.portal.example/");
				  wvTabNum = tabNum;
				switch (tabNum) {
					case 0:
						mWVmhtml.setVisibility(View.VISIBLE);
						mWVmhtml1.setVisibility(View.GONE);
						mWVmhtml2.setVisibility(View.GONE);
						mWVmhtml3.setVisibility(View.GONE);
						mWVmhtml4.setVisibility(View.GONE);
						mWVmhtml.evaluateJavascript("javascript:onHzxAppTabChange("+tabNum+");", new ValueCallback<String>() {
							@Override
							public void onReceiveValue(String s) {
								Log.e("onReceiveValue","回调");
							}
						});
						break;
					case 1:
						mWVmhtml.setVisibility(View.GONE);
						mWVmhtml3.setVisibility(View.GONE);
						mWVmhtml4.setVisibility(View.GONE);
						mWVmhtml2.setVisibility(View.GONE);
						mWVmhtml1.setVisibility(View.VISIBLE);
						mWVmhtml1.evaluateJavascript("javascript:onHzxAppTabChange("+tabNum+");", new ValueCallback<String>() {
							@Override
							public void onReceiveValue(String s) {
								Log.e("onReceiveValue","回调");
							}
						});
						break;
					case 2:
						mWVmhtml.setVisibility(View.GONE);
						mWVmhtml3.setVisibility(View.GONE);
						mWVmhtml4.setVisibility(View.GONE);
						mWVmhtml1.setVisibility(View.GONE);
						mWVmhtml2.setVisibility(View.VISIBLE);
						mWVmhtml2.evaluateJavascript("javascript:onHzxAppTabChange("+tabNum+");", new ValueCallback<String>() {
							@Override
							public void onReceiveValue(String s) {
								Log.e("onReceiveValue","回调");
							}
						});
						break;
					case 3:
						mWVmhtml.setVisibility(View.GONE);
						mWVmhtml1.setVisibility(View.GONE);
						mWVmhtml2.setVisibility(View.GONE);
						mWVmhtml4.setVisibility(View.GONE);
						mWVmhtml3.setVisibility(View.VISIBLE);
						mWVmhtml3.evaluateJavascript("javascript:onHzxAppTabChange("+tabNum+");", new ValueCallback<String>() {
							@Override
							public void onReceiveValue(String s) {
								Log.e("onReceiveValue","回调");
							}
						});
						break;
					case 4:
						mWVmhtml.setVisibility(View.GONE);
						mWVmhtml3.setVisibility(View.GONE);
						mWVmhtml2.setVisibility(View.GONE);
						mWVmhtml1.setVisibility(View.GONE);
						mWVmhtml4.setVisibility(View.VISIBLE);
						mWVmhtml4.evaluateJavascript("javascript:onHzxAppTabChange("+tabNum+");", new ValueCallback<String>() {
							@Override
							public void onReceiveValue(String s) {
								Log.e("onReceiveValue","回调");
							}
						});
						break;
				}
			}
		});
		//隐藏标题栏
		hide();
		//初始化控件
		fullWVParent = (LinearLayout)findViewById(R.id.fullWVParent);
		backTV = (ImageView)findViewById(R.id.backTV);
		closeTV = (ImageView)findViewById(R.id.closeTV);
		smartRefreshLayout = (SmartRefreshLayout)findViewById(R.id.smartLayout);
		backTV.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Log.e("点击","点击返回");
				onKeyDown(KeyEvent.KEYCODE_BACK,null);
			}
		});
		closeTV.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Log.e("点击","点击关闭");
				closeFullWebview();
			}
		});
		 newUrlTV = (ImageView)findViewById(R.id.newUrlTV);
		 newUrlTV.setOnClickListener(new View.OnClickListener() {
			 @Override
			 public void onClick(View v) {
				if (openOutsidePortal(newUrl)) return;
				fullWebview.loadUrl(newUrl);
				 Log.w("ww","newUrl=="+newUrl);
				 fullUrl = newUrl;
			 }
		 });
		//下拉控件
		smartRefreshLayout.setOnRefreshListener(new OnRefreshListener() {
			@Override
			public void onRefresh(RefreshLayout refreshLayout) {
				fullUrl = fullWebview.getUrl();
				if(!TextUtils.isEmpty(fullUrl)){
					Log.w("ww","fullUrl=="+fullUrl);
					oldScrollY = 0;
					fullWebview.loadUrl(fullUrl);
					smartRefreshLayout.finishRefresh(true);
				}
			}
		});
		scanTv = (TextView)findViewById(R.id.scanTv);
		titleTV = (TextView) findViewById(R.id.titleTV);
		fullWebview = (WebView)findViewById(R.id.fullWV_Id);
		mWVmhtml = (WebView)findViewById(R.id.WV_Id);
		mWVmhtml1 = (WebView)findViewById(R.id.WV_Id1);
		mWVmhtml2 = (WebView)findViewById(R.id.WV_Id2);
		mWVmhtml3 = (WebView)findViewById(R.id.WV_Id3);
		mWVmhtml4 = (WebView)findViewById(R.id.WV_Id4);
		tarBarLine = findViewById(R.id.tarBarLine);
		llTop = (LinearLayout)findViewById(R.id.llTop);
		//下拉控件
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
				fullWebview.setOnScrollChangeListener((view,scrollX,newScrollY,oldScrollX,previousScrollY)->{
					Log.w("ww", "i=" + scrollX + "  i1=" + newScrollY + "  i2=" + oldScrollX + "  i3=" + previousScrollY);
					 scrollY = newScrollY;
					 oldScrollY = previousScrollY;
					smartRefreshLayout.setEnableRefresh(newScrollY <= 0);
				});
		}
		fullWebview.setOnTouchListener((view, motionEvent) -> {
			if(motionEvent.getAction()==MotionEvent.ACTION_DOWN)//在按下时判断
			{
				if(scrollY <= 0){
					fullWebview.scrollTo(0,1);//如果y轴滑动距离为0，滑动到1的位置，留出1的位置用于判断效果
				}
			}
			return false;
		});
		mWVmhtml.getSettings().setJavaScriptEnabled(true);
		mWVmhtml1.getSettings().setJavaScriptEnabled(true);
		mWVmhtml2.getSettings().setJavaScriptEnabled(true);
		mWVmhtml3.getSettings().setJavaScriptEnabled(true);
		mWVmhtml4.getSettings().setJavaScriptEnabled(true);
		{
			WebSettings webSettings = fullWebview.getSettings();
			// 启用JavaScript
			webSettings.setJavaScriptEnabled(true);
			// 设置可以访问文件
			webSettings.setAllowFileAccess(true);
			// 开启DOM storage
			webSettings.setDomStorageEnabled(true);
			// 启用地理定位
			webSettings.setGeolocationEnabled(true);
			webSettings.setPluginState(WebSettings.PluginState.ON);
		}
		sAppUrl = getString(R.string.app_url);
		sLoginUrl = getString(R.string.login_url);
		sHomeUrl = getString(R.string.home_url);
		//默认加载首页
		mWVmhtml.loadUrl(url1);
		//加载客户端
		viewClient = new MyWebViewClient();
		fullWebview.setWebViewClient(viewClient);
		mWVmhtml.setWebViewClient(viewClient);
		mWVmhtml1.setWebViewClient(viewClient);
		mWVmhtml2.setWebViewClient(viewClient);
		mWVmhtml3.setWebViewClient(viewClient);
		mWVmhtml4.setWebViewClient(viewClient);
		chromeClient = new MyWebChromeClient();
		fullWebview.setWebChromeClient(chromeClient);
		mWVmhtml.setWebChromeClient(chromeClient);
		mWVmhtml1.setWebChromeClient(chromeClient);
		mWVmhtml2.setWebChromeClient(chromeClient);
		mWVmhtml3.setWebChromeClient(chromeClient);
		mWVmhtml4.setWebChromeClient(chromeClient);
		Handler mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				if (msg.what == 1) {
					if (msg.obj instanceof APIMessage) {
						APIMessage am = (APIMessage)msg.obj;
						JSAPI.call(am.callbackFunName, am.result);
					}
				}

				super.handleMessage(msg);
			}
		};

		JSAPI.webView = mWVmhtml;
		API.handler = mHandler;
		//注册接口
		mWVmhtml.addJavascriptInterface(new AndroidHzxSMS(),"AndroidHzxSMS");
		mWVmhtml.addJavascriptInterface(new AndroidtoJs(),"test");
		mWVmhtml.addJavascriptInterface(new AndroidHzxQrcode(this),"AndroidHzxQrcode");
		mWVmhtml.addJavascriptInterface(new AndroidHzxOpenAlbum(this),"AndroidHzxOpenAlbum");
		mWVmhtml.addJavascriptInterface(new AndroidHzxTakePhoto(this),"AndroidHzxTakePhoto");
		mWVmhtml.addJavascriptInterface(new AndroidHzxUrl(this),"AndroidHzxUrl");
		mWVmhtml.addJavascriptInterface(new AndroidHzxLogin(this),"AndroidHzxLogin");
		mWVmhtml.addJavascriptInterface(new AndroidHzxLogout(this),"AndroidHzxLogout");
		mWVmhtml.addJavascriptInterface(new AndroidHzxImage(this),"AndroidHzxImage");
		mWVmhtml.addJavascriptInterface(new AndroidHzxCallPhone(this),"AndroidHzxCall");
		mWVmhtml.addJavascriptInterface(new AndroidHzxLocation(this),"AndroidHzxLocation");
		mWVmhtml.addJavascriptInterface(new AndroidHzxUpdateApp(this),"AndroidHzxUpdateApp");
		mWVmhtml.addJavascriptInterface(new AndroidHzxPda(this),"AndroidHzxPda");
		mWVmhtml.addJavascriptInterface(this, "MainActivity");
		mWVmhtml1.addJavascriptInterface(new AndroidHzxSMS(),"AndroidHzxSMS");
		mWVmhtml1.addJavascriptInterface(new AndroidtoJs(),"test");
		mWVmhtml1.addJavascriptInterface(new AndroidHzxQrcode(this),"AndroidHzxQrcode");
		mWVmhtml1.addJavascriptInterface(new AndroidHzxOpenAlbum(this),"AndroidHzxOpenAlbum");
		mWVmhtml1.addJavascriptInterface(new AndroidHzxTakePhoto(this),"AndroidHzxTakePhoto");
		mWVmhtml1.addJavascriptInterface(new AndroidHzxUrl(this),"AndroidHzxUrl");
		mWVmhtml1.addJavascriptInterface(new AndroidHzxLogin(this),"AndroidHzxLogin");
		mWVmhtml1.addJavascriptInterface(new AndroidHzxLogout(this),"AndroidHzxLogout");
		mWVmhtml1.addJavascriptInterface(new AndroidHzxImage(this),"AndroidHzxImage");
		mWVmhtml1.addJavascriptInterface(new AndroidHzxCallPhone(this),"AndroidHzxCall");
		mWVmhtml1.addJavascriptInterface(new AndroidHzxLocation(this),"AndroidHzxLocation");
		mWVmhtml1.addJavascriptInterface(new AndroidHzxUpdateApp(this),"AndroidHzxUpdateApp");
		mWVmhtml1.addJavascriptInterface(new AndroidHzxPda(this),"AndroidHzxPda");
		mWVmhtml1.addJavascriptInterface(this, "MainActivity");
		mWVmhtml2.addJavascriptInterface(new AndroidHzxSMS(),"AndroidHzxSMS");
		mWVmhtml2.addJavascriptInterface(new AndroidtoJs(),"test");
		mWVmhtml2.addJavascriptInterface(new AndroidHzxQrcode(this),"AndroidHzxQrcode");
		mWVmhtml2.addJavascriptInterface(new AndroidHzxOpenAlbum(this),"AndroidHzxOpenAlbum");
		mWVmhtml2.addJavascriptInterface(new AndroidHzxTakePhoto(this),"AndroidHzxTakePhoto");
		mWVmhtml2.addJavascriptInterface(new AndroidHzxUrl(this),"AndroidHzxUrl");
		mWVmhtml2.addJavascriptInterface(new AndroidHzxLogin(this),"AndroidHzxLogin");
		mWVmhtml2.addJavascriptInterface(new AndroidHzxLogout(this),"AndroidHzxLogout");
		mWVmhtml2.addJavascriptInterface(new AndroidHzxImage(this),"AndroidHzxImage");
		mWVmhtml2.addJavascriptInterface(new AndroidHzxCallPhone(this),"AndroidHzxCall");
		mWVmhtml2.addJavascriptInterface(new AndroidHzxLocation(this),"AndroidHzxLocation");
		mWVmhtml2.addJavascriptInterface(new AndroidHzxUpdateApp(this),"AndroidHzxUpdateApp");
		mWVmhtml2.addJavascriptInterface(new AndroidHzxPda(this),"AndroidHzxPda");
		mWVmhtml2.addJavascriptInterface(this, "MainActivity");
		mWVmhtml3.addJavascriptInterface(new AndroidHzxSMS(),"AndroidHzxSMS");
		mWVmhtml3.addJavascriptInterface(new AndroidtoJs(),"test");
		mWVmhtml3.addJavascriptInterface(new AndroidHzxQrcode(this),"AndroidHzxQrcode");
		mWVmhtml3.addJavascriptInterface(new AndroidHzxOpenAlbum(this),"AndroidHzxOpenAlbum");
		mWVmhtml3.addJavascriptInterface(new AndroidHzxTakePhoto(this),"AndroidHzxTakePhoto");
		mWVmhtml3.addJavascriptInterface(new AndroidHzxUrl(this),"AndroidHzxUrl");
		mWVmhtml3.addJavascriptInterface(new AndroidHzxLogin(this),"AndroidHzxLogin");
		mWVmhtml3.addJavascriptInterface(new AndroidHzxLogout(this),"AndroidHzxLogout");
		mWVmhtml3.addJavascriptInterface(new AndroidHzxImage(this),"AndroidHzxImage");
		mWVmhtml3.addJavascriptInterface(new AndroidHzxCallPhone(this),"AndroidHzxCall");
		mWVmhtml3.addJavascriptInterface(new AndroidHzxLocation(this),"AndroidHzxLocation");
		mWVmhtml3.addJavascriptInterface(new AndroidHzxUpdateApp(this),"AndroidHzxUpdateApp");
		mWVmhtml3.addJavascriptInterface(new AndroidHzxPda(this),"AndroidHzxPda");
		mWVmhtml3.addJavascriptInterface(this, "MainActivity");
		mWVmhtml4.addJavascriptInterface(new AndroidHzxSMS(),"AndroidHzxSMS");
		mWVmhtml4.addJavascriptInterface(new AndroidtoJs(),"test");
		mWVmhtml4.addJavascriptInterface(new AndroidHzxQrcode(this),"AndroidHzxQrcode");
		mWVmhtml4.addJavascriptInterface(new AndroidHzxOpenAlbum(this),"AndroidHzxOpenAlbum");
		mWVmhtml4.addJavascriptInterface(new AndroidHzxTakePhoto(this),"AndroidHzxTakePhoto");
		mWVmhtml4.addJavascriptInterface(new AndroidHzxUrl(this),"AndroidHzxUrl");
		mWVmhtml4.addJavascriptInterface(new AndroidHzxLogin(this),"AndroidHzxLogin");
		mWVmhtml4.addJavascriptInterface(new AndroidHzxLogout(this),"AndroidHzxLogout");
		mWVmhtml4.addJavascriptInterface(new AndroidHzxImage(this),"AndroidHzxImage");
		mWVmhtml4.addJavascriptInterface(new AndroidHzxCallPhone(this),"AndroidHzxCall");
		mWVmhtml4.addJavascriptInterface(new AndroidHzxLocation(this),"AndroidHzxLocation");
		mWVmhtml4.addJavascriptInterface(new AndroidHzxUpdateApp(this),"AndroidHzxUpdateApp");
		mWVmhtml4.addJavascriptInterface(new AndroidHzxPda(this),"AndroidHzxPda");
		mWVmhtml4.addJavascriptInterface(this, "MainActivity");
		fullWebview.addJavascriptInterface(new AndroidHzxSMS(),"AndroidHzxSMS");
		fullWebview.addJavascriptInterface(new AndroidtoJs(),"test");
		fullWebview.addJavascriptInterface(new AndroidHzxQrcode(this),"AndroidHzxQrcode");
		fullWebview.addJavascriptInterface(new AndroidHzxOpenAlbum(this),"AndroidHzxOpenAlbum");
		fullWebview.addJavascriptInterface(new AndroidHzxTakePhoto(this),"AndroidHzxTakePhoto");
		fullWebview.addJavascriptInterface(new AndroidHzxUrl(this),"AndroidHzxUrl");
		fullWebview.addJavascriptInterface(new AndroidHzxLogin(this),"AndroidHzxLogin");
		fullWebview.addJavascriptInterface(new AndroidHzxLogout(this),"AndroidHzxLogout");
		fullWebview.addJavascriptInterface(new AndroidHzxImage(this),"AndroidHzxImage");
		fullWebview.addJavascriptInterface(new AndroidHzxCallPhone(this),"AndroidHzxCall");
		fullWebview.addJavascriptInterface(new AndroidHzxLocation(this),"AndroidHzxLocation");
		fullWebview.addJavascriptInterface(new AndroidHzxUpdateApp(this),"AndroidHzxUpdateApp");
		fullWebview.addJavascriptInterface(new AndroidHzxPda(this),"AndroidHzxPda");
		fullWebview.addJavascriptInterface(this, "MainActivity");
		locationListener = new LocationListener() {
			@Override
			public void onLocationChanged(Location location) {
				Latitude = location.getLatitude();
				Longitude = location.getLongitude();
				Log.e("latitude", String.valueOf(location.getLatitude()));
				Log.e("longitude", String.valueOf(location.getLongitude()));
			}
			@Override
			public void onStatusChanged(String provider, int status, Bundle extras) {
				Log.d("Status Changed", String.valueOf(status));
			}

			@Override
			public void onProviderEnabled(String provider) {
				Log.d("Provider Enabled", provider);
			}

			@Override
			public void onProviderDisabled(String provider) {
				Log.d("Provider Disabled", provider);
			}
		};
			new Thread(new Runnable() {
				@Override
				public void run() {
					//后台检查应用更新
					new AndroidHzxUpdateApp(MainActivity.this).updateHzxApk();
				}
			}).start();
	}

	/*检查登录情况*/
	protected boolean checkTokenValid (String token,String sCompany, String sOperator, String sDeviceType, String sPhoneType, String sOSVsersion, String sRunMemory,String sTotalStorage, String sSercurityCode)throws JSONException {
		if(token.equals("")){// token为空
			return false;
		}else{
			return this.getTokenCheck(token,sCompany,sOperator,sDeviceType,sPhoneType,sOSVsersion,sRunMemory,sTotalStorage,sSercurityCode);
		}
	}
		public boolean getTokenCheck (String token,String sCompany, String sOperator, String sDeviceType, String sPhoneType, String sOSVsersion, String sRunMemory,String sTotalStorage, String sSercurityCode) throws JSONException {
			String sReturn = "";
			try{
				String sCompanys = sCompany.trim();
				String sOperators = sOperator.trim();
				String sDeviceTypes = sDeviceType.trim();
				String sPhoneTypes = sPhoneType.trim();
				String sOSVsersions = sOSVsersion.trim();
				String sRunMemorys = sRunMemory.trim();
				String sTotalStorages = sTotalStorage.trim();
				HttpPostParameter hpp = new HttpPostParameter();
				hpp.put("token", token);
				hpp.put("company", sCompanys);
				hpp.put("operator",  sOperators);
				hpp.put("devicetype", sDeviceTypes);
				hpp.put("phonetype", sPhoneTypes);
				hpp.put("osversion", sOSVsersions);
				hpp.put("runmemory", sRunMemorys);
				hpp.put("totalstorage", sTotalStorages);
				hpp.put("sercurity", sSercurityCode);
				sReturn = Http.httpRequest("https://login.portal.example/servlet/AccessTokenCheckServlet","POST",hpp.toString());
			}catch(Exception e){
				e.printStackTrace();
			}
			org.json.JSONObject bjo = new org.json.JSONObject(sReturn);

			if(!((Integer)bjo.get("errcode")).equals(0)){
				Toast.makeText(MainActivity.this,(String)bjo.get("errmsg"),Toast.LENGTH_LONG).show();
				return false;
			}
			this.token = token;
			return true;

		}
	public void setCookieSync(Context context, String url, String value) {
		CookieSyncManager.createInstance(context);// 创建同步实例
		CookieManager cookieManager = CookieManager.getInstance();// 创建CookieManager实例
		cookieManager.setAcceptCookie(true);// 设置启用同步
		cookieManager.setCookie(url, value);// 设置对应网址的cookie
		CookieSyncManager.getInstance().sync();//同步cookie
	}
	public String getCookie(String url) {
		// 读取Cookie信息，根据实际情况进行读取或保存相应的Cookie
		String cookie = CookieManager.getInstance().getCookie(url);
		session = cookie;
		return cookie;
	}
	/**
	 * 显示底部图片选择dialog
	 */
	public void showBottomDialog() {
		new AndroidHzxImage(this);
		final Dialog dialog = new Dialog(this, R.style.DialogTheme);
		View view = View.inflate(this, R.layout.layout_dialog, null);
		dialog.setContentView(view);
		Window window = dialog.getWindow();
		window.setGravity(Gravity.BOTTOM);
		window.setWindowAnimations(R.style.main_menu_animStyle);
		window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		dialog.show();
		isButtonDismiss = false;
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss( DialogInterface dialog) {
				if(isButtonDismiss){
					return;
				}
				result = null;
				back = 1;
				AndroidHzxImage androidHzxImage = new AndroidHzxImage(MainActivity.this);
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						try {
							androidHzxImage.uploadImage(typeno,linktype,linkno,"-1",url);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
				},500);
			}
		});
		view.findViewById(R.id.tv_take_photo).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				isButtonDismiss = true;
				getPermissionCamera(MainActivity.this);
				dialog.dismiss();
			}
		});
		view.findViewById(R.id.tv_take_pic).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				isButtonDismiss = true;
				new AndroidHzxImage(MainActivity.this).choose();
				dialog.dismiss();
			}
		});
		view.findViewById(R.id.tv_cancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				isButtonDismiss = false;
				result = null;
				back = 1;
				AndroidHzxImage androidHzxImage = new AndroidHzxImage(MainActivity.this);
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						try {
							androidHzxImage.uploadImage(typeno,linktype,linkno,"-1",url);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
				},500);
				dialog.dismiss();
			}
		});
	}
	//打开相册、相机拍照
	public void getPermissionCamera(Activity activity){
		AndroidHzxImage androidHzxImage = new AndroidHzxImage(this);
		//读取相机权限
		int hasCameraPermission = ContextCompat.checkSelfPermission(activity, Manifest.permission.CAMERA);
		//读取sdk权限
		int hasReadStoragePermission = ContextCompat.checkSelfPermission(activity, Manifest.permission.READ_EXTERNAL_STORAGE);
		//读取sdk权限
		int hasWriteStoragePermission = ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE);
		if (hasCameraPermission == PackageManager.PERMISSION_GRANTED && hasReadStoragePermission == PackageManager.PERMISSION_GRANTED && hasWriteStoragePermission == PackageManager.PERMISSION_GRANTED) {
			androidHzxImage.photo();
		} else {
			//没有权限，申请权限。
			ActivityCompat.requestPermissions(activity,new String[]{Manifest.permission.CAMERA,Manifest.permission.READ_EXTERNAL_STORAGE,Manifest.permission.WRITE_EXTERNAL_STORAGE}, OPEN_CAMERA);
		}
	}

	/*退出登录，跳转登录页*/
	@JavascriptInterface
	public void toLoginActivity (){
		Intent intent = new Intent(getApplicationContext(), LoginActivity.class);
		startActivity(intent);
		this.finish();
	}
	/*清空token*/
	@JavascriptInterface
	public void clearToken (){
		PrefUtils.setString(getApplication(),"token","");
	}

	/**
	 * 调用相册或相机成功响应函数，图片上传
	 */
	private void uploadPhoto() {
		files.clear();
		Log.i("size",""+ mImgUrls.size());
		if (mImgUrls == null || mImgUrls.size() == 0) {
			Toast.makeText(this,"请选择图片",Toast.LENGTH_LONG).show();
			return;
		}
		if (checked == 1) {
			for (String item : mImgUrls) {
				String imgPath = item;
				if (imgPath.startsWith("content:")) {
					imgPath = getRealFilePath(this, Uri.parse(imgPath));
				}
				File f = new File(imgPath);
				files.add(f);
			}
			try {
				upload(files);
			} catch (UnsupportedEncodingException e) {
				throw new RuntimeException(e);
			}
		} else {
			for (String item : mImgUrls) {
				if (item.startsWith("content:")) {
					item = getRealFilePath(MainActivity.this, Uri.parse(item));
				}
				mImgs.add(item);
			}
			compressImages(mImgs);
		}
	}
	/**
	 * 压缩图片
	 */
	private void compress(List<File> files){
		Activity activity = this;
		for(File item:files) {
			Luban.with(activity)
					.load(item) //传入要压缩的图片
					.setCompressListener(new OnCompressListener() { //设置回调
						@Override
						public void onStart() {
						}

						@Override
						public void onSuccess(File file) {
							MainActivity.this.files.clear();
							MainActivity.this.files.add(file);
							if(MainActivity.this.files.size() == files.size()){
								try {
									upload(MainActivity.this.files);
								} catch (UnsupportedEncodingException e) {
									throw new RuntimeException(e);
								}
							}

						}

						@Override
						public void onError(Throwable e) {
							Log.d(TAG, "onError");
						}
					}).launch();    //启动压缩
		}
	}

	/**
	 * 图片上传服务器
	 */
	private void upload(List<File> files) throws UnsupportedEncodingException {
		Log.e("文件：",""+files.size());
		String sDeviceType= PrefUtils.getString(this,"sDeviceType","");
		String sPhoneType= PrefUtils.getString(this,"sPhoneType","");
		String sOSVsersion= PrefUtils.getString(this,"sOSVsersion","");
		String sRunMemory= PrefUtils.getString(this,"sRunMemory","");
		String sTotalStorage= PrefUtils.getString(this,"sTotalStorage","");
		if(TextUtils.isEmpty(session)){
			session = getCookie("https://app.portal.example/");
		}
		uploadToken = PrefUtils.getString(this,"uploadToken","");
		tokenValidity = PrefUtils.getString(this,"tokenValidity","");
		system = PrefUtils.getString(this,"system","");
		userno = PrefUtils.getString(this,"userno","");
		username = PrefUtils.getString(this,"username","");
		user1no = PrefUtils.getString(this,"user1no","");
		user1name = PrefUtils.getString(this,"user1name","");
		power = PrefUtils.getString(this,"power","");
		uploadUrl = PrefUtils.getString(this,"uploadUrl","");
		//获取本地时间
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		Date curDate = new Date(System.currentTimeMillis());
		localTime = simpleDateFormat.format(curDate);

		/*URL给定传入参数（typeno等）*/
		if (!url.contains("jsp?")) {

			url += "?typeno" + "=" + URLEncoder.encode(typeno, "UTF-8") + "&" + "linktype" + "=" + URLEncoder.encode(linktype, "UTF-8") + "&" + "linkno" + "="
					+ URLEncoder.encode(linkno, "UTF-8");
		}
		if(!TextUtils.isEmpty(uploadUrl)){
			uploadUrl += "&typeno" + "=" + URLEncoder.encode(typeno, "UTF-8") + "&" + "linktype" + "=" + URLEncoder.encode(linktype, "UTF-8") + "&" + "linkno" + "="
					+ URLEncoder.encode(linkno, "UTF-8");
		}
		Log.w("main","url=="+url);
		List<File> filesSingle = new ArrayList<>();
		filesSingle.add(files.get(indexNow));
		if (!myDialog.isShowing()) {
			myDialog.show();
			String percentage = getPercentage(indexNow+1, files.size());
			myDialog.setMessage("正在上传..." + (indexNow+1) + "/" + files.size() + ": " + percentage);
		}
           new Thread(new Runnable() {
			   @Override
			   public void run() {
				   if (TextUtils.isEmpty(uploadToken) || getTimeCompareSize(localTime, tokenValidity) == 1) {
					   getUploadToken(sDeviceType, sPhoneType, sOSVsersion, sRunMemory, sTotalStorage, files);
				   } else {
					   MainUploadMan.Builder builder = new MainUploadMan.Builder()
							   .from(MainActivity.this)
							   .file(filesSingle)
							   .session(session)
							   .token(uploadToken, system, userno, user1name, power, username, userno)
							   .isCompress(checked);
					   builder.callBack(new MainUploadMan.OnUploadListener() {

								@Override
								public void onSuccess(String json) {
									indexNow++;
									if(indexNow<=files.size()-1){
										if(myDialog!=null){
											String percentage1 = getPercentage(indexNow + 1,files.size());
											myDialog.setMessage("正在上传..." + (indexNow + 1) + "/" + files.size() + ": " + percentage1);
										}
										try {
											upload(files);
										} catch (UnsupportedEncodingException e) {
											throw new RuntimeException(e);
										}
									}else{
										if(myDialog!=null){
											myDialog.dismiss();
										}
										JSONObject jsonObject = com.alibaba.fastjson.JSON.parseObject(json);
										int errcode = jsonObject.getIntValue("errcode");
										indexNow =0;
										if (errcode != 0) {
											String errMsg = jsonObject.getString("errmsg");
											Toast.makeText(MainActivity.this,errMsg,Toast.LENGTH_LONG).show();
											result = "图片上传失败，原因是" + errMsg;
											imagenum = 0;
											uploadResult = false;
											AndroidHzxImage androidHzxImage = new AndroidHzxImage(MainActivity.this);
											new Handler().postDelayed(new Runnable() {
												@Override
												public void run() {
													try {
														androidHzxImage.uploadImage(typeno,linktype,linkno,"-1",url);
													} catch (InterruptedException e) {
														e.printStackTrace();
													}
												}
											},500);
										} else {
											indexNow = 0;
											Toast.makeText(MainActivity.this,"图片上传成功",Toast.LENGTH_LONG).show();
											result = "图片上传成功";
											imagenum = files.size();
											uploadResult = true;
											AndroidHzxImage androidHzxImage = new AndroidHzxImage(MainActivity.this);
											new Handler().postDelayed(new Runnable() {
												@Override
												public void run() {
													try {
														androidHzxImage.uploadImage(typeno,linktype,linkno,"-1",url);
													} catch (InterruptedException e) {
														e.printStackTrace();
													}
												}
											},500);
										}
									}
								}


						   @Override
						   public void onFail(String msg) {
							   Log.i("ww","onFail==");
							   if(myDialog.isShowing()){
								   myDialog.dismiss();
							   }
							   indexNow = 0;
							   Toast.makeText(MainActivity.this,msg,Toast.LENGTH_LONG).show();
							   result = "图片上传失败，原因是" + msg;
							   imagenum = 0;
							   uploadResult = false;
							   AndroidHzxImage androidHzxImage = new AndroidHzxImage(MainActivity.this);
							   new Handler().postDelayed(new Runnable() {
								   @Override
								   public void run() {
									   try {
										   androidHzxImage.uploadImage(typeno,linktype,linkno,"-1",url);
									   } catch (InterruptedException e) {
										   e.printStackTrace();
									   }
								   }
							   },500);
								}

								@Override
								public void onProgress(int progress) {}
							});
							builder.post(uploadUrl);
						}
					}
			   }).start();
	}

	/**
	 * 获取上传token
	 */
	private void getUploadToken(String sDeviceType, String sPhoneType,String sOSVsersion,String sRunMemory,String sTotalStorage,List<File> files) {
		if(TextUtils.isEmpty(session)){
			session = getCookie("https://app.portal.example/");
		}
		Map<String, String> params = new HashMap<>();
		params.put("devicetype", sDeviceType);
		params.put("phonetype", sPhoneType);
		params.put("osversion", sOSVsersion);
		params.put("runmemory", sRunMemory);
		params.put("totalstorage", sTotalStorage);
		OkHttp3Utils.doPost(tokenUrl,session, params, new okhttp3.Callback(){

			@Override
			public void onFailure(Call call, IOException e) {
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					@Override
					public void run() {
						if(myDialog.isShowing()){
							myDialog.dismiss();
						}
						indexNow = 0;
						Toast.makeText(MainActivity.this,e.getMessage(), Toast.LENGTH_LONG).show();
						result = "图片上传失败，原因是" + e.getMessage();
						imagenum = 0;
						uploadResult = false;
					}
				});
			}

			@Override
			public void onResponse(Call call, Response response) throws IOException {
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					@Override
					public void run() {
						try {
							final String result = response.body().string().trim();
							JSONObject jsonObject = com.alibaba.fastjson.JSON.parseObject(result);
							if (jsonObject != null) {
								uploadToken = jsonObject.getString("token");
								system = jsonObject.getString("system");
								userno = jsonObject.getString("userno");
								username = jsonObject.getString("username");
								user1no = jsonObject.getString("user1no");
								user1name = jsonObject.getString("user1name");
								power = jsonObject.getString("power");
								uploadUrl = jsonObject.getString("url-upload");
								uploadUrl = uploadUrl + "?system="+ URLEncoder.encode(system, "UTF-8") + "&" + "userno" + "=" +URLEncoder.encode(userno, "UTF-8") + "&" + "username" + "="
										+ URLEncoder.encode(username, "UTF-8") +  "&" + "user1no" + "=" +URLEncoder.encode(user1no, "UTF-8") + "&" + "user1name" + "="
										+ URLEncoder.encode(user1name, "UTF-8") +  "&" + "power" + "=" +URLEncoder.encode(power, "UTF-8") + "&" + "token" + "="
										+ URLEncoder.encode(uploadToken, "UTF-8");
								tokenValidity = jsonObject.getString("token_validity");
								PrefUtils.setString(getApplication(),"uploadToken",uploadToken);
								PrefUtils.setString(getApplication(),"system",system);
								PrefUtils.setString(getApplication(),"userno",userno);
								PrefUtils.setString(getApplication(),"username",username);
								PrefUtils.setString(getApplication(),"user1no",user1no);
								PrefUtils.setString(getApplication(),"user1name",user1name);
								PrefUtils.setString(getApplication(),"power",power);
								PrefUtils.setString(getApplication(),"uploadUrl",uploadUrl);
								PrefUtils.setString(getApplication(),"tokenValidity",tokenValidity);
								upload(files);
							}
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				});

			}
		});
	}

	@Override
    protected void onActivityResult( int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == REQUEST_CODE) {
			if (mUploadCallbackBelow != null) {
				chooseBelow(resultCode, data);
			} else if (mUploadCallbackAboveL != null) {
				chooseAbove(resultCode, data);
			} else {
				Toast.makeText(this, "发生错误", Toast.LENGTH_SHORT).show();
			}
		}
		if (requestCode == 1 && resultCode == RESULT_OK) {
			if (data != null) {
				String content = data.getStringExtra("codedContent");
				Log.e("smile", "解析成功--" + content);
				qrcodeResult = content;

			}
		}else if(requestCode == 1 && resultCode == RESULT_CANCELED){
			List<String> result1 = data.getStringArrayListExtra("INTENT_KEY_RESULT_SUCCESS");
			qrcodeResult = result1.get(0);
		}else{
			Log.e("smile1", "解析失败--");
			qrcodeResult = null;
		}
		if (requestCode == 2) {
			imgResult = resultCode == RESULT_OK && data != null ? getRealFilePath(this, data.getData()) : null;
		} else if (requestCode == 3) {
			photoResult = resultCode == RESULT_OK ? getRealFilePath(this, mCameraUri) : null;
		}
		if (requestCode == SELECT_PIC_BY_TACK_PHOTO) {
			if (mCameraUri != null) {
				checked = 0;
				mImgUrls.clear();
				list.clear();
				mFiles.clear();
				String imgPath = mCameraUri.toString();
				if(imgPath.startsWith("content:")){
					imgPath = getRealFilePath(this, Uri.parse(imgPath));
				}
				File f = new File(imgPath);
				Log.w("ww",""+f.length());
				if(f.length()<=0){
					Toast.makeText(this, "未拍摄照片", Toast.LENGTH_SHORT).show();
					//添加同步数据
					back = 1;
					result = null;
					AndroidHzxImage androidHzxImage = new AndroidHzxImage(this);
					new Handler().postDelayed(new Runnable() {
						@Override
						public void run() {
							try {
								androidHzxImage.uploadImage(typeno,linktype,linkno,"-1",url);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
						}
					},500);
					return;
				}
				mImgUrls.add(imgPath);
				compressImages(mImgUrls);

				Log.i("camera",mCameraUri.toString());
			}else{
				Toast.makeText(this, "未拍摄照片", Toast.LENGTH_SHORT).show();
				//添加同步数据
				back = 1;
				result = null;
				AndroidHzxImage androidHzxImage = new AndroidHzxImage(this);
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						try {
							androidHzxImage.uploadImage(typeno,linktype,linkno,"-1",url);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
				},500);
			}
		}

	}
	@Override
	public void onPermissionsGranted(int requestCode, @NonNull List<String> perms) {
		Log.e("smile","允许权限成功后触发--");
		cameraPermission = "true";
	}
	@Override
	public void onPermissionsDenied(int requestCode, @NonNull List<String> perms) {
		Log.e("smile","禁止权限后触发--");
		EasyPermissions.somePermissionPermanentlyDenied(this,perms);
		cameraPermission = "false";
	}
	// 权限回调
	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		Log.e("smile","权限后触发--");
		AndroidHzxImage androidHzxImage = new AndroidHzxImage(this);
		if (EasyPermissions.hasPermissions(this, Manifest.permission.CAMERA)) {
			cameraPermission = "true";
		}else {
			cameraPermission = "false";
		}
		if (EasyPermissions.hasPermissions(this, Manifest.permission.ACCESS_FINE_LOCATION)) {
			locationPermission = "true";
		}else{
			locationPermission = "false";
		}
		if (requestCode == OPEN_CAMERA) {
			if(grantResults[0] == PackageManager.PERMISSION_GRANTED){
				if(!TextUtils.isEmpty(type)){
					androidHzxImage.photo();
				}
			}else{
				result = null;
				back = 1;
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						try {
							androidHzxImage.uploadImage(typeno,linktype,linkno,"-1",url);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
				},500);
			}
		}
		if(requestCode == REQUEST_CODE_DB_PHONE){
			sendMsg();
		}
	}

	private void takePhoto() {
		String IMAGE_SAVE_PATH = Environment.getExternalStorageDirectory() + File.separator +
				Environment.DIRECTORY_PICTURES + File.separator;
		String fileName = "IMG_" + DateFormat.format("yyyyMMdd_hhmmss", Calendar.getInstance(Locale.CHINA)) + ".jpg";
		imageUri = Uri.fromFile(new File(IMAGE_SAVE_PATH + fileName));
		//调用系统相机指令
		Intent takeIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		takeIntent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
		//调用系统图库指令
		Intent pickIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		Intent intent = Intent.createChooser(pickIntent, "Image Chooser");
		intent.putExtra(Intent.EXTRA_INITIAL_INTENTS, new Parcelable[]{takeIntent});
		startActivityForResult(intent, REQUEST_CODE);
	}

	private void chooseBelow(int resultCode, Intent data) {
		Log.e("FileChooser", "返回调用方法--chooseBelow");
		if (RESULT_OK ==resultCode) {
			updatePhotos();
			if (data != null) {
				Uri result = data.getData();
				if (result != null) {
					Log.e("FileChooser", "系统返回URI：" + result.toString());
					mUploadCallbackBelow.onReceiveValue(result);
				} else {
					mUploadCallbackBelow.onReceiveValue(null);
				}
			} else {
				Log.e("FileChooser", "自定义结果：" + imageUri.toString());
				mUploadCallbackBelow.onReceiveValue(imageUri);
			}
		} else {
			mUploadCallbackBelow.onReceiveValue(null);
		}
		mUploadCallbackBelow = null;
	}

	private void chooseAbove(int resultCode, Intent data) {
		Log.e("FileChooser", "返回调用方法--chooseAbove");
		if (RESULT_OK == resultCode) {
			updatePhotos();
			if (data != null) {
				Uri result = data.getData();
				if (result != null) {
					Uri[] results = new Uri[]{result};
					for (int i = 0; i < results.length; i++) {
						Log.e("FileChooser", "系统返回URI：" + results[i].toString());
					}
					mUploadCallbackAboveL.onReceiveValue(results);
				} else {
					mUploadCallbackAboveL.onReceiveValue(null);
				}
			} else {
				Log.e("FileChooser", "自定义结果：" + imageUri.toString());
				mUploadCallbackAboveL.onReceiveValue(new Uri[]{imageUri});
			}
		} else {
			mUploadCallbackAboveL.onReceiveValue(null);
		}
		mUploadCallbackAboveL = null;
	}

	private void updatePhotos() {
		// 更新相册
		Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
		intent.setData(imageUri);
		sendBroadcast(intent);
	}

	class MyWebViewClient extends WebViewClient {
		@Override
		public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
			WebResourceResponse wreso;
			if(!isGoBack)
				wreso=super.shouldInterceptRequest(view, request);
			else{
				if(request.getUrl().toString().equals(sLoginUrl)||
						request.getUrl().toString().equals(sHomeUrl)){
					String sCtx =
							"<html>\n" +
									"<head>\n" +
									"<script type='text/javascript'>\n" +
									"location.href='"+sAppUrl+"'\n" +
									"</script>\n" +
									"</head>\n" +
									"<html>";
					System.out.println(sCtx);
					wreso = new WebResourceResponse("text/html","utf-8",new ByteArrayInputStream(sCtx.getBytes()));
				}else
					wreso=super.shouldInterceptRequest(view, request);
			}
			return wreso;
		}
		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			if(!isShowFullWebview){
				if(!dialog.isShowing()&&tabBarFinished!=6){
					dialog.show();
				}
			}else{
				newUrlTV.setVisibility(View.GONE);
				newUrl = "";
				dialog.show();
			}
			Log.d("WebView", "开始访问网页: " + url);
			super.onPageStarted(view, url, favicon);
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			Log.d("WebView", "访问网页结束: " + url);
			if(isFirstLoad && url.equals("https://app.portal.example/menu/index.jsp?source=app")){
				Log.e("开始加载","开始加载");
				isFirstLoad=false;
				mWVmhtml1.loadUrl(url2);
				mWVmhtml2.loadUrl(url3);
				mWVmhtml3.loadUrl(url4);
				mWVmhtml4.loadUrl(url5);
			}
			if(!isShowFullWebview){
				if(tabBarFinished!=6){
					tabBarFinished++;
					Log.e("tabBarFinished",""+tabBarFinished);
					if(tabBarFinished==totalTabBar){
						tabBarFinished = 6;
						dialog.dismiss();
					}
				}else {
					dialog.dismiss();
				}
			}else{
				dialog.dismiss();
			}
			super.onPageFinished(view, url);
		}
	}
	class MyWebChromeClient extends WebChromeClient {

		@Override
		public void onProgressChanged(WebView view, int newProgress) {

			super.onProgressChanged(view, newProgress);
		}
		@Override
		public void onReceivedTitle(WebView view, String title) {
			super.onReceivedTitle(view, title);
			isGoBack = false;
			if(isShowFullWebview && title!=null && !getRemoveHttpUrl(title).equals(getRemoveHttpUrl(fullWebview.getUrl()))){
				titleTV.setText(title);
			}
		}

		@Override
		public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback) {
			callback.invoke(origin, isPortalUrl(origin), true);
			super.onGeolocationPermissionsShowPrompt(origin, callback);
		}

		private void openFileChooser(ValueCallback<Uri> uploadMsg) {
			Log.e("FileChooser", "运行方法 openFileChooser-1");
			mUploadCallbackBelow = uploadMsg;
			takePhoto();
		}

		public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType) {
			Log.e("FileChooser", "运行方法 openFileChooser-2 (acceptType: " + acceptType + ")");
			openFileChooser(uploadMsg);
		}

		public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
			Log.e("FileChooser", "运行方法 openFileChooser-3 (acceptType: " + acceptType + "; capture: " + capture + ")");
			openFileChooser(uploadMsg);
		}

		@Override
		public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, WebChromeClient.FileChooserParams fileChooserParams) {
			Log.e("FileChooser", "运行方法 onShowFileChooser");
			mUploadCallbackAboveL = filePathCallback;
			takePhoto();
			return true;
		}
	}
	/**
	 * 显示自定义dailog
	 */
	public void showImgToastDialog() {
		final Dialog dialog = new Dialog(this, R.style.DialogTheme);
		View view = View.inflate(this, R.layout.layout_remark_dialog, null);
		dialog.setContentView(view);
		Window window = dialog.getWindow();// 得到对话框
		DisplayMetrics dm = getResources().getDisplayMetrics();
		int width = dm.widthPixels;
		int height = dm.heightPixels;
		window.setGravity(Gravity.CENTER);
		window.setLayout((int) (width * 0.75), ViewGroup.LayoutParams.WRAP_CONTENT);
		dialog.show();
		TextView contentTv = (TextView)dialog.findViewById(R.id.contentTv);
		contentTv.setText("海客宝需要访问您的相机，允许海客宝访问相机，海客宝可以实现二维码扫描、拍照等功能。你可以随时在隐私设置中更改授权。");
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss( DialogInterface dialog) {
				result = null;
				back = 1;
				isUploadImgReject = true;
				AndroidHzxImage androidHzxImage = new AndroidHzxImage(MainActivity.this);
				new Handler().post(new Runnable() {
					@Override
					public void run() {
						try {
							androidHzxImage.uploadImage(typeno,linktype,linkno,"-1",url);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
				});
			}
		});
		dialog.findViewById(R.id.tv_cancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				result = null;
				back = 1;
				isUploadImgReject = true;
				AndroidHzxImage androidHzxImage = new AndroidHzxImage(MainActivity.this);
				new Handler().post(new Runnable() {
					@Override
					public void run() {
						try {
							androidHzxImage.uploadImage(typeno,linktype,linkno,"-1",url);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
				});
				dialog.dismiss();
			}
		});
		dialog.findViewById(R.id.tv_sure).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				isUploadImgAgree = true;
				result = null;
				PrefUtils.setBoolean(getApplication(), "isUploadImgAgree", isUploadImgAgree);
				AndroidHzxImage androidHzxImage = new AndroidHzxImage(MainActivity.this);
				new Handler().post(new Runnable() {
					@Override
					public void run() {
						try {
							androidHzxImage.uploadImage(typeno,linktype,linkno,type,url);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
				});
			}
		});
	}
	/**
	 * 显示自定义dailog
	 *
	 * @param title 授权类型
	 */
	public String showToastDialog(String title) {
		final String[] result = {""};
		String message = "";
		if (title.equals("qrcode") || title.equals("takePhoto") || title.equals("openAlbum") || title.equals("uploadImage")) {
			message = "海客宝需要访问您的相机，允许海客宝访问相机，海客宝可以实现二维码扫描、拍照等功能。你可以随时在隐私设置中更改授权。";

		} else if (title.equals("location")) {
			message = "海客宝需要访问定位。你可以随时在隐私设置中更改授权。";
		}

		final Dialog dialog = new Dialog(this, R.style.DialogTheme);
		View view = View.inflate(this, R.layout.layout_remark_dialog, null);
		dialog.setContentView(view);

		Window window = dialog.getWindow();// 得到对话框

		DisplayMetrics dm = getResources().getDisplayMetrics();
		int width = dm.widthPixels;
		int height = dm.heightPixels;
		window.setGravity(Gravity.CENTER);
		window.setLayout((int) (width * 0.75), ViewGroup.LayoutParams.WRAP_CONTENT);
		dialog.show();
		TextView contentTv = (TextView)dialog.findViewById(R.id.contentTv);
		if (!TextUtils.isEmpty(message)) {
			contentTv.setText(message);
		}
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss( DialogInterface dialog) {
				if (title.equals("qrcode") || title.equals("takePhoto") || title.equals("openAlbum")) {
					cameraReject = "false";
					isReject = true;
					result[0] = "{\"result\":false,\"content\":\"请允许相机权限\"}";
				} else if (title.equals("location")) {
					isLocationReject = true;
					result[0] = "{\"result\":false,\"content\":\"请检查网络或GPS是否打开\"}";
				} else if(title.equals("uploadImage")){
					isUploadImgReject = true;
					result[0] = "{\"result\":false,\"content\":\"请允许相机权限\"}";
				}
			}
		});
		dialog.findViewById(R.id.tv_cancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (title.equals("qrcode") || title.equals("takePhoto") || title.equals("openAlbum")) {
					cameraReject = "false";
					isReject = true;
					result[0] = "{\"result\":false,\"content\":\"请允许相机权限\"}";
				} else if (title.equals("location")) {
					isLocationReject = true;
					result[0] = "{\"result\":false,\"content\":\"请检查网络或GPS是否打开\"}";
				} else if(title.equals("uploadImage")){
					isUploadImgReject = true;
					result[0] = "{\"result\":false,\"content\":\"请允许相机权限\"}";
				}
				dialog.dismiss();
			}
		});
		dialog.findViewById(R.id.tv_sure).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				if (title.equals("qrcode")) {
					AndroidHzxQrcode qrcode = new AndroidHzxQrcode(MainActivity.this);
					isAgree = true;
					qrcodeResult = null;
					PrefUtils.setBoolean(getApplication(), "isAgree", isAgree);
					try {
						result[0] = qrcode.scanQRCode();
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				} else if (title.equals("takePhoto")) {
					AndroidHzxTakePhoto takePhoto = new AndroidHzxTakePhoto(MainActivity.this);
					isAgree = true;
					photoResult = null;
					PrefUtils.setBoolean(getApplication(), "isAgree", isAgree);
					try {
						result[0] = takePhoto.takePhoto();
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				} else if (title.equals("openAlbum")) {
					AndroidHzxOpenAlbum openAlbum = new AndroidHzxOpenAlbum(MainActivity.this);
					isAgree = true;
					imgResult = null;
					PrefUtils.setBoolean(getApplication(), "isAgree", isAgree);
					try {
						result[0] = openAlbum.openAlbum();
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				} else if(title.equals("uploadImage")){
					AndroidHzxImage androidHzxImage = new AndroidHzxImage(MainActivity.this);
					isUploadImgAgree = true;
					MainActivity.this.result = null;
					PrefUtils.setBoolean(getApplication(), "isUploadImgAgree", isUploadImgAgree);
					new Handler().post(new Runnable() {
						@Override
						public void run() {
							try {
								result[0] = androidHzxImage.uploadImage(typeno,linktype,linkno,type,url);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
						}
					});

				} else if (title.equals("location")) {
					AndroidHzxLocation location = new AndroidHzxLocation(MainActivity.this);
					isLocationAgree = true;
					PrefUtils.setBoolean(getApplication(), "isLocationAgree", isLocationAgree);
					try {
						result[0] = location.getLocation();
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}
		});
		return result[0];
	}
	/**
	 * 开始扫码
	 */
	public void scan() {

		//自定义配置
		ScanConfig config = new ScanConfig.Builder()
				.isShowVibrate(true)
				.isShowBeep(true)
				.isShowPhotoAlbum(false)
				.isShowLightController(false)
				.setFullScreenScan(true)
				.builder();

		ScanManager.startScan(this, config, new ScanCallback() {

			@Override
			public void onActivityResult(int resultCode, Intent data) {
				//处理扫描返回结果
				handlerResult(resultCode, data);

			}
		});
	}

	private void handlerResult(int resultCode, Intent data) {
		if (data == null) {
			qrcodeResult = null;
		}
		switch (resultCode) {
			case 0:
				//扫描成功，拼接所有结果
				List<String> result = data.getStringArrayListExtra("INTENT_KEY_RESULT_SUCCESS");
				StringBuilder sb = new StringBuilder();
				for (int i = 0; i < result.size(); i++) {
					sb.append(result.get(i));
					sb.append("\n");
				}
				qrcodeResult = sb.toString();
				break;

			case 1:
				//扫描失败
				qrcodeResult = data.getStringExtra("INTENT_KEY_RESULT_ERROR");
				break;
			case 2:
				//取消扫描
				qrcodeResult = null;
				break;
			default:
				break;
		}
	}

	/**
	 * 计算百分比（取整数部分）
	 *
	 * @param count 当前数量
	 * @param total 总数
	 * @return 百分比字符串，total为0或出错时返回空串
	 */
	public String getPercentage(int count, int total) {
		if (total != 0) {
			String str = "";
			float u = count * 100.0f / total;
			try {
				DecimalFormat df = new DecimalFormat("0.00");//格式化小数  ，不足的补0
				str = df.format(u);
				int n = str.indexOf(".");
				str = str.substring(0, n);
				str += "%";
			} catch (Exception e) {
				e.printStackTrace();
				str = "";
			}
			return str;
		} else {
			return "";
		}
	}

	/**
	 * 比较两个日期大小
	 *
	 * @param beginTime 　　开始时间
	 * @param endTime 　　结束时间
	 * @return 1：结束时间早于开始时间；2：相等；3：结束时间晚于开始时间；0：解析失败
	 */
	public static int getTimeCompareSize(String beginTime, String endTime) {
		int i = 0;
		SimpleDateFormat dfs = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		try {
			Date begin = dfs.parse(beginTime);
			Date end = dfs.parse(endTime);
			if (end.getTime() < begin.getTime()) {
				i = 1;
			} else if (end.getTime() == begin.getTime()) {
				i = 2;
			} else if (end.getTime() > begin.getTime()) {
				i = 3;
			}
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return i;
	}

	/**根据uri获取文件真实地址
	 * @param context
	 * @param uri
	 * @return 绝对路径
	 */
	public static String getRealFilePath(Context context, Uri uri) {
		if (null == uri) {
			return null;
		}
		String scheme = uri.getScheme();
		String data = null;
		if (scheme == null) {
			data = uri.getPath();
		} else if (ContentResolver.SCHEME_FILE.equals(scheme)) {
			data = uri.getPath();
		} else if (ContentResolver.SCHEME_CONTENT.equals(scheme)) {
			Cursor cursor = context.getContentResolver().query(uri, new String[]{MediaStore.Images.ImageColumns.DATA}, null, null, null);
			if (null != cursor) {
				if (cursor.moveToFirst()) {
					int index = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA);
					if (index > -1) {
						data = cursor.getString(index);
					}
				}
				cursor.close();
			}
		}
		if (TextUtils.isEmpty(data) && uri!=null){
			//无法直接得到路径时，按文件名在图片目录中查找
			String uriStr = uri.toString();
			String fileName = uriStr.substring(uriStr.lastIndexOf("/"));
			File file = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
			File file1 = new File(file, fileName);
			boolean fileExists = file1.exists();
			if(fileExists){
				data = file1.getAbsolutePath();
			}else {
				File fileName2 = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
				File fixedFile = new File(fileName2, fileName);
				data = fixedFile.getAbsolutePath();
			}
		}
		return data;
	}

	private void compressImages(List<String> imgs) {
		EasyImgCompress.withMultiPics(this, imgs)
				.maxPx(1200)
				.maxSize(2000)
				.enableLog(true)
				.setOnCompressMultiplePicsListener(new OnCompressMultiplePicsListener() {
					@Override
					public void onStart() {
					}

					@Override
					public void onSuccess(List<File> files1) {
						MainActivity.this.files.clear();
						MainActivity.this.files.addAll(files1);
						MainActivity.this.mImgs.clear();
						try {
							upload(MainActivity.this.files);
						} catch (UnsupportedEncodingException e) {
							throw new RuntimeException(e);
						}
					}

					@Override
					public void onHasError(List<File> errPicFiles, List<ErrorBean> errs) {
						MainActivity.this.mImgs.clear();
						result = "图片上传失败，原因是图片压缩失败";
						imagenum = 0;
						uploadResult = false;
					}
				}).start();
	}


	private AtomicReference<Boolean> flag = new AtomicReference<>(true);
	private int indexNow = 0;
	@JavascriptInterface
	public void showFullWebview(String url){
		if (openOutsidePortal(url)) return;
		isShowFullWebview = true;
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Log.e("ww","url=="+url);
				fullUrl = url;
				fullWVParent.setVisibility(View.VISIBLE);
				llTop.setVisibility(View.VISIBLE);
				fullWVParent.bringToFront();
				fullWebview.setVisibility(View.VISIBLE);
				fullWebview.loadUrl(url);
				fullWebview.bringToFront();
				if(wvTabNum == 0){
					mWVmhtml.setVisibility(View.GONE);
				}

			}
		});
	}
	@JavascriptInterface
	public void closeFullWebview(){
		isShowFullWebview = false;
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// UI 修改代码写这里
				Log.e("closeFullWebview", "closeFullWebview:" );
				fullWVParent.setVisibility(View.GONE);
				llTop.setVisibility(View.GONE);
				fullWebview.loadUrl("about:blank");
				fullWebview.clearHistory();
				fullWebview.setVisibility(View.GONE);
				if(wvTabNum == 0){
					mWVmhtml.setVisibility(View.VISIBLE);
				}
			}
		});
	}
	@JavascriptInterface
	public void testShowFullWebview(){
		isShowFullWebview = true;
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Log.e("url",url5);
				fullWVParent.setVisibility(View.VISIBLE);
				llTop.setVisibility(View.VISIBLE);
				fullWVParent.bringToFront();
				fullWebview.setVisibility(View.VISIBLE);
				fullWebview.loadUrl(url5);
				fullWebview.bringToFront();
				if(wvTabNum == 0){
					mWVmhtml.setVisibility(View.GONE);
				}

			}
		});
	}
	/**
	 *生成新链接（可点击跳转）
	 */
	@JavascriptInterface
	public void createNewUrl(String url){
		Log.w("ww","newUrl=="+newUrl);
		if(isShowFullWebview){
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					newUrlTV.setVisibility(View.VISIBLE);
					newUrl = url;
					fullUrl = url;
				}
			});
		}
	}
	/**
	 *获取电话通话/短信记录
	 */
	@JavascriptInterface
	public void getPhoneLogMsg (final String statusLog){
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if ("1".equals(statusLog)){//同步电话记录
					getPhoneDBMsg();
				}
			}
		});
	}

	private void getPhoneDBMsg (){
		for (String permission : permissions) {
			if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
				ActivityCompat.requestPermissions(this, permissions, REQUEST_CODE_DB_PHONE);
				return;
			}
		}
		sendMsg();
	}

	/**
	 * 读取通话记录，以 JSON 数组交给页面的 onHzxAppPhoneLog
	 */
	private  void sendMsg(){
		org.json.JSONArray calls = new org.json.JSONArray();
		Cursor cursor = ContextCompat.checkSelfPermission(this, Manifest.permission.READ_CALL_LOG) != PackageManager.PERMISSION_GRANTED ? null
				: getContentResolver().query(CallLog.Calls.CONTENT_URI, null, null, null, CallLog.Calls.DATE + " DESC");
		try {
			while (cursor != null && cursor.moveToNext()) {
				calls.put(new org.json.JSONObject()
						.put("number", cursor.getString(cursor.getColumnIndexOrThrow(CallLog.Calls.NUMBER)))
						.put("name", cursor.getString(cursor.getColumnIndexOrThrow(CallLog.Calls.CACHED_NAME)))
						.put("type", cursor.getInt(cursor.getColumnIndexOrThrow(CallLog.Calls.TYPE)))
						.put("date", cursor.getLong(cursor.getColumnIndexOrThrow(CallLog.Calls.DATE)))
						.put("duration", cursor.getLong(cursor.getColumnIndexOrThrow(CallLog.Calls.DURATION))));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		APIMessage am = new APIMessage();
		am.callbackFunName = "onHzxAppPhoneLog";
		am.result = calls.toString();
		API.handler.obtainMessage(1, am).sendToTarget();
	}
		@Override
	/*监听PDA扫描事件*/
	public boolean dispatchKeyEvent(KeyEvent e) {
		Log.e("ww","e=="+e.getAction());
		Log.e("ww","e1=="+e.getKeyCode());

			if(e.getKeyCode() != KeyEvent.KEYCODE_BACK && e.getAction() == KeyEvent.ACTION_UP){ //非返回键抬起
				if(TextUtils.isEmpty(pdsResult)){
					try {
						registerReceiver(receiver, new IntentFilter("com.android.server.scannerservice.broadcast"));
						pdsResult = receiver.scanContent;
						scanTv.setText(pdsResult);
					}catch (Exception err){
						pdsResult = err.getMessage();
						scanTv.setText(pdsResult);
					}
					Log.e("ww","scan==="+pdsResult);
					if(!TextUtils.isEmpty(pdsResult)){
						sendPdaToJS(pdsResult);
						pdsResult="";
						receiver.setScanContent("");
					}
				}

		}
		return super.dispatchKeyEvent(e);
	}

	public void sendPdaToJS(String scanContent){
		// 转成安全的JS字符串字面量
		String jsArg = org.json.JSONObject.quote(scanContent);
					if(fullWebview.getVisibility()==View.VISIBLE){
			fullWebview.loadUrl("javascript:onScan("+jsArg+")");
		}else if(mWVmhtml.getVisibility()==View.VISIBLE){
			mWVmhtml.loadUrl("javascript:onScan("+jsArg+")");
		}else if(mWVmhtml1.getVisibility()==View.VISIBLE){
			mWVmhtml1.loadUrl("javascript:onScan("+jsArg+")");
		}else if(mWVmhtml2.getVisibility()==View.VISIBLE){
			mWVmhtml2.loadUrl("javascript:onScan("+jsArg+")");
		}else if(mWVmhtml3.getVisibility()==View.VISIBLE){
			mWVmhtml3.loadUrl("javascript:onScan("+jsArg+")");
		}else if(mWVmhtml4.getVisibility()==View.VISIBLE){
			mWVmhtml4.loadUrl("javascript:onScan("+jsArg+")");
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
    public boolean onKeyDown( int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
			if(System.currentTimeMillis() - time > 500) {
				time = System.currentTimeMillis();
				if(fullWebview.getVisibility() == View.GONE){
					Log.e("BackLisener", "" + wvTabNum);
					if(wvTabNum == 0){
						//evaluateJavascript异步方法执行js
						mWVmhtml.evaluateJavascript("javascript:onHzxAppButtonBack();", new ValueCallback<String>() {
							@Override
							public void onReceiveValue(String s) {
								Log.e("onReceiveValue","回调");
							}
						});
					}else if(wvTabNum == 1){
						//evaluateJavascript异步方法执行js
						mWVmhtml1.evaluateJavascript("javascript:onHzxAppButtonBack();", new ValueCallback<String>() {
							@Override
							public void onReceiveValue(String s) {
								Log.e("onReceiveValue","回调");
							}
						});
					} else if(wvTabNum == 4){
						//evaluateJavascript异步方法执行js
						mWVmhtml4.evaluateJavascript("javascript:onHzxAppButtonBack();", new ValueCallback<String>() {
							@Override
							public void onReceiveValue(String s) {
								Log.e("onReceiveValue","回调");
							}
						});
					}
				}
				WebBackForwardList  webBackForwardList = fullWebview.copyBackForwardList();
				int index = webBackForwardList.getCurrentIndex();
				String backUrl = "";
				if (index <= 2 && index >= 1) {
					WebHistoryItem webHistoryItem = webBackForwardList.getItemAtIndex(index - 1);
					backUrl = webHistoryItem.getUrl();
					Log.e("backUrl",""+backUrl);
				}
				if (fullWebview.canGoBack()&& !backUrl.equals("about:blank")){
					fullWebview.goBack();
					isGoBack=true;
				}else {
					isShowFullWebview = false;
					fullWVParent.setVisibility(View.GONE);
					llTop.setVisibility(View.GONE);
					fullWebview.setVisibility(View.GONE);
					if(wvTabNum == 0)
						mWVmhtml.setVisibility(View.VISIBLE);
					fullWebview.stopLoading();
					fullWebview.loadUrl("about:blank");
					fullWebview.clearHistory();
					isShowFullWebview = false;
				}
			}else{
				finish();
			}
            return true;
        }else {
        	return super.onKeyDown(keyCode,event);
		}
    }

    private void hide() {
        final ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.hide();
        }
    }

	@Override
    protected void onDestroy () {
    	Log.e("onDestroy","onDestroy");
		tabBarFinished = 6;
		try {
			unregisterReceiver(receiver);
		} catch (IllegalArgumentException e) {
			// 接收器尚未注册
		}
		if (JSAPI.webView == mWVmhtml) {
			JSAPI.webView = null;
			API.handler = null;
		}
        super.onDestroy();
    }
	/**
	 * 动态获取js中的result
	 * @return
	 */
	@JavascriptInterface
	public String getResult() throws InterruptedException {
		String result;
		do {
			Thread.sleep(100);
			result = this.result;
		} while (result == "");
		if (result == null) {
			return "{\"content\":null}";
		} else {
			return "{\"content\":" + org.json.JSONObject.quote(this.result) + "}";
		}
	}
}
