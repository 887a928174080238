/*
 * Builds a bean with its no-argument constructor, then for each writable property whose name is a
 * key in the map converts the value with cast and calls the setter; the list form does this for
 * each element. Any failure is rethrown as a RuntimeException.
 */
package com.common.util;

import java.beans.Introspector;
import java.beans.PropertyDescriptor;
import java.lang.invoke.MethodType;
import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Map转为javaBean：按属性名取值，文本按属性类型转换
 * 
 */
public class ReflectBeans {

	public static <T> T convert(Class<T> cls, Map map) {
		if (map == null) {
			return null;
		}
		try {
			T bean = cls.newInstance();
			PropertyDescriptor[] props = Introspector.getBeanInfo(cls).getPropertyDescriptors();
			for (int i = 0; i < props.length; i++) {
				Method setter = props[i].getWriteMethod();
				// Keys must equal property names exactly, case included; keys that match no
				// property are ignored.
				if (setter != null && map.containsKey(props[i].getName())) {
					Object value = cast(map.get(props[i].getName()), props[i].getPropertyType());
					// A null for a primitive property is skipped, leaving the field at its
					// default, since invoking the setter with null would throw.
					if (value != null || !props[i].getPropertyType().isPrimitive()) {
						setter.invoke(bean, value);
					}
				}
			}
			return bean;
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	public static List convert(Class cls, List list) {
		if (list == null) {
			return null;
		}
		List beans = new ArrayList();
		for (Iterator it = list.iterator(); it.hasNext();) {
			beans.add(convert(cls, (Map) it.next()));
		}
		return beans;
	}

	private static Object cast(Object value, Class type) throws Exception {
		// Primitive types map to their wrapper, e.g. int to Integer, so an Integer value already
		// fits an int property.
		Class box = MethodType.methodType(type).wrap().returnType();
		if (value == null || box.isInstance(value)) {
			return value;
		}
		String text = value.toString().trim();
		if (type == String.class) {
			return text;
		}
		// Blank text becomes null for every target type except String.
		if (text.length() == 0) {
			return null;
		}
		if (Date.class.isAssignableFrom(type)) {
			Date date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(text);
			// Subtypes of Date are built from the parsed milliseconds with their long constructor.
			return type == Date.class ? date : type.getConstructor(long.class).newInstance(date.getTime());
		}
		// Character takes the first character; any other type is built by its wrapper's String
		// constructor, e.g. '7' for an int gives Integer 7, and text that does not parse throws.
		if (box == Character.class) {
			return text.charAt(0);
		}
		// Integer、Long、Double、Boolean、BigDecimal等都有String构造方法
		return box.getConstructor(String.class).newInstance(text);
	}
}
