package com.zensabex.basic.string;

public class HzxString {
	public static String NullToEmtpy(String s) {
		return s == null ? "" : s;
	}
}
