/*
 * Builds one regular expression per keyword in WORDS when an instance is created, keeps them in
 * keyword order, and exposes them through iterator as entries mapping a keyword to a one-element
 * array.
 */
package com.common.locate;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Pattern;

/**
 * 地址关键字 -> Object[]{Pattern}：replaceAll("$1")取出地址中以该字结尾的一段，
 * 如 广州市番禺区繁华路12号 中 路 -> 繁华路，号 -> 12号
 * 
 */
public class LocatePattern {

	private static final String WORDS = "路街巷村号栋";

	private Map<String, Object[]> patterns = new LinkedHashMap<String, Object[]>();

	public LocatePattern() {
		for (int i = 0; i < WORDS.length(); i++) {
			// Each keyword is a single character; when an address has no match, replaceAll returns
			// it unchanged.
			String word = WORDS.substring(i, i + 1);
			// 该段不含省市区县镇乡及其他关键字
			patterns.put(word, new Object[] { Pattern.compile("^.*?([^省市区县镇乡" + WORDS + "]+" + word + ").*$") });
		}
	}

	public Iterator<Map.Entry<String, Object[]>> iterator() {
		return patterns.entrySet().iterator();
	}
}
