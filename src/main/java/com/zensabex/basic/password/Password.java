package com.zensabex.basic.password;

import com.zensabex.basic.encrypt.HzxHex;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Password {
	/**
	 * 文本（UTF-8）的 MD5 摘要，大写十六进制
	 */
	public static String MD5(String s) {
		try {
			return HzxHex.ToHexString(MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8)));
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * 安全码：以 _hzx 结尾的登录信息串经 MD5 摘要
	 */
	public static String HzxMD5Encrypt(String s) {
		return MD5(s);
	}
}
