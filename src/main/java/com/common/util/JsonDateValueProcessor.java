/*
 * Plugs into json-lib so that Date values, in arrays or in object fields, are written as text in
 * yyyy-MM-dd HH:mm:ss form; every other value passes through unchanged.
 */
package com.common.util;

import java.text.SimpleDateFormat;
import java.util.Date;

import net.sf.json.JsonConfig;
import net.sf.json.processors.JsonValueProcessor;

/**
 * json-lib日期输出格式：yyyy-MM-dd HH:mm:ss
 * 
 */
public class JsonDateValueProcessor implements JsonValueProcessor {

	public Object processArrayValue(Object value, JsonConfig jsonConfig) {
		return format(value);
	}

	public Object processObjectValue(String key, Object value, JsonConfig jsonConfig) {
		return format(value);
	}

	private Object format(Object value) {
		if (value instanceof Date) {
			// A new formatter is made per call because SimpleDateFormat instances are not
			// thread-safe; subclasses of Date are formatted too, without their milliseconds.
			return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format((Date) value);
		}
		return value;
	}
}
