package com.zensabex.basic.http;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

public class Http {
	/**
	 * 发送请求，POST 时参数作为表单内容；返回应答文本，出错时返回空串
	 */
	public static String httpRequest(String requestUrl, String requestMethod, String outputStr) {
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(requestUrl).openConnection();
			conn.setRequestMethod(requestMethod);
			if (outputStr != null && "POST".equalsIgnoreCase(requestMethod)) {
				conn.setDoOutput(true);
				conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
				try (OutputStream out = conn.getOutputStream()) {
					out.write(outputStr.getBytes(StandardCharsets.UTF_8));
				}
			}
			return readText(conn.getResponseCode() < 400 ? conn.getInputStream() : conn.getErrorStream());
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}
	}

	/**
	 * 读取应答文本（UTF-8），流为空时返回空串
	 */
	public static String readText(InputStream in) throws IOException {
		ByteArrayOutputStream buffer = new ByteArrayOutputStream();
		if (in != null) {
			try (InputStream stream = in) {
				byte[] bytes = new byte[4096];
				for (int n; (n = stream.read(bytes)) > 0; ) {
					buffer.write(bytes, 0, n);
				}
			}
		}
		return buffer.toString("UTF-8");
	}
}
