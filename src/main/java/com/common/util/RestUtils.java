/*
 * Turns raw request bodies into Java data. Bytes are read fully from a stream and decoded as
 * UTF-8. Then one of three parsers is chosen by the first character: a JSON object, the first
 * element of a JSON array, or a form-style query string. getByteArry consumes and closes its
 * stream, so mapInputStream and pasePostInputStream can each read a given stream only once.
 */
package com.common.util;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

public class RestUtils {
	/**
	 * 取得Inputstream数据
	 * 
	 * @param ins
	 * @return
	 */
	public static byte[] getByteArry(InputStream ins) {
		byte[] bt = null;
		try {
			List btList = new ArrayList();
			int len = 0;
			int total = 0;

			while (true) {
				// Each chunk is copied into an array of exactly len bytes, because read may fill
				// less than 512. A 1000-byte body read as 512 and 488 gives two chunks and total
				// 1000.
				byte[] b = new byte[512];
				len = ins.read(b);
				if (len == -1) {
					break;
				}

				byte[] bnew = new byte[len];
				System.arraycopy(b, 0, bnew, 0, len);
				btList.add(bnew);
				total = total + len;
			}

			// The second pass joins the chunks in order into one array of the summed length.
			bt = new byte[total];
			int n = 0;
			for (Iterator it = btList.iterator(); it.hasNext();) {
				byte[] b = (byte[]) it.next();
				for (int j = 0; j < b.length; j++) {
					bt[n] = b[j];
					n = n + 1;
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			// The stream is closed whether or not reading succeeded; a failed read returns null.
			if (ins != null) {
				try {
					ins.close();
				} catch (IOException e) {
				}
			}
		}
		return bt;
	}

	public static InputStream getInputStream(byte[] bt) {
		ByteArrayInputStream byteIn = new ByteArrayInputStream(bt);
		return byteIn;
	}

	/**
	 * 取得Inputstream post数据
	 * 
	 * @param istring
	 * @return
	 */
	public static String pasePostInputStream(InputStream istring) {
		String post = null;

		try {
			// If reading failed, getByteArry returns null and the String constructor throws; that
			// is caught here, so the method returns null.
			post = new String(getByteArry(istring), "utf-8");
		} catch (Exception ex) {
			ex.printStackTrace();
		}

		return post;
	}

	/**
	 * 解析post or get数据为Map数据结构
	 * 
	 * @param bytes
	 * @return
	 */
	public static Map mapBytes(byte[] bytes) {
		if (bytes == null) {
			return null;
		}

		Map map = null;

		try {
			for (int i = 0; i < bytes.length; i++) {
				// A single zero byte anywhere makes the whole body yield null, before any
				// decoding.
				if (bytes[i] == (byte) 0) {
					return null;
				}
			}

			String post = new String(bytes, "utf-8");

			post = post.trim();
			// A body that begins with none of '{' or '[' and has no '=' leaves map null.
			if (post.startsWith("{")) { // json数据
				map = JsonUtils.toBean(post, HashMap.class);
			} else if (post.startsWith("[")) { // json数组数据取第一个
				JSONArray array = JsonUtils.fromObject(post);
				// An empty array yields null. An exception from the JSONObject cast is caught
				// below, and null is returned.
				if (array.size() > 0) {
					JSONObject jsonobj = (JSONObject) array.get(0);
					map = (Map) JSONObject.toBean(jsonobj, HashMap.class);
				}
			} else if (post.contains("=")) {
				map = mapQueryString(post);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}

		return map;
	}

	public static Map mapQueryString(String qs) {
		Map map = new HashMap();

		if (Common.isCheckNull(qs)) {
			return map;
		}
		// Empty pieces from "a=1&&b=2" are skipped, and a repeated key keeps its last value.
		// Values are stored as written, without percent-decoding.
		String[] ss = qs.split("&");
		for (int i = 0; i < ss.length; i++) {
			String s = ss[i];
			if (s.length() == 0) {
				continue;
			}
			// Splits at the first '=' only, so "a=b=c" stores "b=c" and "t=YQ==" keeps its padding.
			String[] array = s.split("=", 2);
			String key = array[0];
			// 参数没有值时(如 "a=" 或 "a")取空串
			String val = array.length > 1 ? array[1] : "";

			// A piece such as "=x" has an empty key and is dropped.
			if (key.length() == 0) {
				continue;
			} else {
				map.put(key, val);
			}
		}

		return map;
	}

	public static Map mapInputStream(InputStream ins) {
		byte[] bytes = getByteArry(ins);
		return mapBytes(bytes);
	}
}
