package com.zensabex.basic.string;

import java.util.ArrayList;
import java.util.List;

public class String2 {
	/**
	 * 按分隔符拆分，保留空段："a,,b" 得到 a、空串、b
	 */
	public static String[] split(String s, char separator) {
		List<String> parts = new ArrayList<>();
		int start = 0;
		for (int i = s.indexOf(separator); i >= 0; i = s.indexOf(separator, start)) {
			parts.add(s.substring(start, i));
			start = i + 1;
		}
		parts.add(s.substring(start));
		return parts.toArray(new String[0]);
	}
}
