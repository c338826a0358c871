package com.zensabex.basic.http;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;

public class HttpPostParameter {
	private final Map<String, String> params = new LinkedHashMap<>();

	public void put(String key, String value) {
		params.put(key, value);
	}

	/**
	 * URL 编码的表单内容：k1=v1&k2=v2
	 */
	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		try {
			for (Map.Entry<String, String> entry : params.entrySet()) {
				if (sb.length() > 0) {
					sb.append('&');
				}
				sb.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=')
						.append(URLEncoder.encode(entry.getValue() == null ? "" : entry.getValue(), "UTF-8"));
			}
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
		return sb.toString();
	}
}
