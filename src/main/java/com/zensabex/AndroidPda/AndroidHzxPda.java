package com.zensabex.AndroidPda;

import android.webkit.JavascriptInterface;

import com.zensabex.hjactivity.MainActivity;

public class AndroidHzxPda {
	
	private MainActivity mContext;

	public AndroidHzxPda(MainActivity mContext) {
		this.mContext = mContext;
	}

	/**
	 * JavascriptInterface lets script in a WebView page call this method.
	 */
	@JavascriptInterface
	public void onScan(String str) {
	}
}
