package com.zensabex.basic.http;

public class HttpSnyc extends Thread{
    private String requestUrl;
    private String requestMethod;
    private String outputStr;

	public HttpSnyc(String sReqUrl,String sReqMethod, String sParameter) 
	{
		this.requestUrl = sReqUrl;
		this.requestMethod = sReqMethod;
		this.outputStr = sParameter;
	}
	/**
	 * Use start() to run off the caller's thread; the request's result is not kept.
	 */
	public void run()
    {
    	Http.httpRequest(requestUrl, requestMethod, outputStr);
	}
}
