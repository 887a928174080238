/*
 * Static helpers for blank checks, number parsing, name=value argument parsing and settings from
 * config.properties; getByKey loads the Properties on its first call and reuses them afterwards.
 */
package com.common.util;

import java.io.InputStream;
import java.math.BigDecimal;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

/**
 * 通用工具类：空值处理、参数解析、配置读取
 * 
 */
public class Common {

	private static Properties config = null;

	public static String checkNull(Object obj) {
		return checkNull(obj, "");
	}

	public static String checkNull(Object obj, String defaultValue) {
		// A non-blank value is returned untrimmed; only the blank test trims.
		return isCheckNull(obj) ? defaultValue : obj.toString();
	}

	public static boolean isCheckNull(Object obj) {
		return obj == null || obj.toString().trim().length() == 0;
	}

	public static int checkInt(Object obj) {
		if (obj instanceof Number) {
			// Numbers are truncated, e.g. 3.9 gives 3.
			return ((Number) obj).intValue();
		}
		try {
			// Text goes through BigDecimal, so '12.7' gives 12; blank or non-numeric text throws
			// NumberFormatException and gives 0.
			return new BigDecimal(checkNull(obj).trim()).intValue();
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	public static <T> T fromObject(Object object) {
		return JsonUtils.fromObject(object);
	}

	/**
	 * name=value 形式的参数转为Map，只在第一个'='处分开
	 */
	public static Map<String, String> getArgs(String[] args) {
		Map<String, String> map = new HashMap<String, String>();
		for (int i = 0; args != null && i < args.length; i++) {
			int at = args[i].indexOf('=');
			// at > 0 skips arguments that have no '=' and those that start with one, such as '=x';
			// a repeated name keeps its last value.
			if (at > 0) {
				map.put(args[i].substring(0, at), args[i].substring(at + 1));
			}
		}
		return map;
	}

	/**
	 * 读取classpath下config.properties中的配置，没有时取默认值
	 */
	public static synchronized String getByKey(String key, String defaultValue) {
		if (config == null) {
			config = new Properties();
			InputStream in = Common.class.getClassLoader().getResourceAsStream("config.properties");
			// Without the file the Properties stay empty, so every key returns its default; a load
			// error is printed and not thrown.
			if (in != null) {
				try {
					config.load(in);
					in.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		return config.getProperty(key, defaultValue);
	}
}
