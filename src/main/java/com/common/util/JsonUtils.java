/*
 * Loads the json-lib classes by reflection, so this class compiles without that library and calls
 * it only through ReflectUtil. The static block builds one shared JsonConfig. It registers a date
 * morpher for "yyyy-MM-dd HH:mm:ss" and a JsonDateValueProcessor for util, sql and Timestamp
 * dates. If a class is not found, the remaining setup is skipped and any field not yet set stays
 * null. fromObject chooses array or object parsing. toBean and toList go straight to a Map type,
 * or else parse into HashMap and hand the result to ReflectBeans.convert.
 */
package com.common.util;

import java.sql.Timestamp;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Json加载工具类
 * 
 */
public class JsonUtils {

	private static Object jsonConfig = null;
	private static Class jsonArray = null;
	private static Class jsonObject = null;

	static {
		try {
			jsonConfig = ReflectUtil.newInstance("net.sf.json.JsonConfig");
			jsonArray = Class.forName("net.sf.json.JSONArray");
			jsonObject = Class.forName("net.sf.json.JSONObject");
			Class JSONUtils = Class.forName("net.sf.json.util.JSONUtils");

			Object morpherRegistry = ReflectUtil.func(JSONUtils, "getMorpherRegistry");
			Object dateMorpher = ReflectUtil.newInstance("net.sf.ezmorph.object.DateMorpher", new Object[] { new String[] { "yyyy-MM-dd HH:mm:ss" } });

			ReflectUtil.func(morpherRegistry, "registerMorpher", dateMorpher);

			ReflectUtil.func(jsonConfig, "registerJsonValueProcessor", Date.class, new JsonDateValueProcessor());
			ReflectUtil.func(jsonConfig, "registerJsonValueProcessor", Timestamp.class, new JsonDateValueProcessor());
			ReflectUtil.func(jsonConfig, "registerJsonValueProcessor", java.sql.Date.class, new JsonDateValueProcessor());

		} catch (ClassNotFoundException e) {
		}
	}

	public static <T> T fromObject(Object object) {
		// The string test trims first, so " [1,2]" is parsed as an array while "{...}" and any
		// other object go to JSONObject.
		if (object instanceof Collection || (object instanceof String && ((String) object).trim().startsWith("["))) {
			return (T) ReflectUtil.func(jsonArray, "fromObject", object, jsonConfig);
		} else {
			return (T) ReflectUtil.func(jsonObject, "fromObject", object, jsonConfig);
		}
	}

	/**
	 * json串转换为bean对象
	 * 
	 * @param <T>
	 * 
	 * @param str
	 * @param cls
	 * @return
	 */
	@SuppressWarnings("rawtypes")
	public static <T> T toBean(String str, @SuppressWarnings("unchecked") Class<T> cls) {

		// A string that Common.isCheckNull rejects yields null before any parsing.
		if (Common.isCheckNull(str)) {
			return null;
		}

		/*直接转型*/
		if (cls.getName().matches("^java\\.util\\..+Map$")) {
			// The regex accepts any class name under java.util ending in Map, such as
			// java.util.HashMap or java.util.concurrent.ConcurrentHashMap, but not com.x.MyMap.
			return (T) ReflectUtil.func(jsonObject, "toBean", fromObject(str), cls);
		} else {
			/*反射转型*/
			Map map = (Map) ReflectUtil.func(jsonObject, "toBean", fromObject(str), HashMap.class);
			T javaBean = ReflectBeans.convert(cls, map);
			return javaBean;
		}
	}

	/**
	 * json串转为List
	 * 
	 * @param <T>
	 * 
	 * @param str
	 * @param cls
	 * @return
	 */
	@SuppressWarnings({ "rawtypes", "unchecked" })
	public static <T> List toList(String str, @SuppressWarnings("unchecked") Class<T> cls) {

		if (Common.isCheckNull(str)) {
			return null;
		}

		/*直接转型*/
		if (cls.getName().matches("^java\\.util\\..+Map$")) {
			// A new instance of cls is created here and passed to JSONArray.toList as its target,
			// together with the shared config.
			List l = (List) ReflectUtil.func(jsonArray, "toList", fromObject(str), ReflectUtil.newInstance(cls), jsonConfig);
			return l;
		} else {
			/*反射转型*/
			List l = (List) ReflectUtil.func(jsonArray, "toList", fromObject(str), ReflectUtil.newInstance(HashMap.class), jsonConfig);
			// Each element was first built as a HashMap, and ReflectBeans.convert maps the list of
			// maps onto cls.
			List javaBeans = ReflectBeans.convert(cls, l);
			return javaBeans;
		}
	}

}
