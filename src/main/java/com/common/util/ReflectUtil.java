/*
 * Chooses a public constructor or method by checking the runtime types of the arguments with
 * accepts, then invokes it. An exception thrown by the invoked code is rethrown in a
 * RuntimeException with that exception as the cause, and finding no match also ends in a
 * RuntimeException.
 */
package com.common.util;

import java.lang.invoke.MethodType;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * 反射工具类：按参数类型选择构造方法和方法
 * 
 */
public class ReflectUtil {

	public static Object newInstance(String className, Object... args) throws ClassNotFoundException {
		Class cls = Class.forName(className);
		try {
			Constructor[] constructors = cls.getConstructors();
			for (int i = 0; i < constructors.length; i++) {
				// The first constructor that accepts the arguments is used; getConstructors
				// returns them in no particular order, so when two match, which one is picked is
				// not fixed.
				if (accepts(constructors[i].getParameterTypes(), args)) {
					return constructors[i].newInstance(args);
				}
			}
		} catch (InvocationTargetException e) {
			// The constructor's own exception becomes the cause, not the reflection wrapper.
			throw new RuntimeException(e.getCause());
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
		throw new RuntimeException("no constructor of " + className + " takes these arguments");
	}

	public static <T> T newInstance(Class<T> cls) {
		try {
			// Checked reflection exceptions are rethrown unchecked.
			return cls.newInstance();
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * 调用target上名为name且参数能接受args的public方法；target为Class时调用其静态方法
	 */
	public static Object func(Object target, String name, Object... args) {
		Class cls = target instanceof Class ? (Class) target : target.getClass();
		// getMethods lists only public methods, inherited ones included.
		Method[] methods = cls.getMethods();
		try {
			for (int i = 0; i < methods.length; i++) {
				if (methods[i].getName().equals(name) && accepts(methods[i].getParameterTypes(), args)) {
					// For a static method invoke ignores its target, so passing a Class works.
					return methods[i].invoke(target, args);
				}
			}
		} catch (InvocationTargetException e) {
			throw new RuntimeException(e.getCause());
		} catch (IllegalAccessException e) {
			throw new RuntimeException(e);
		}
		throw new RuntimeException("no method " + cls.getName() + "." + name + " takes these arguments");
	}

	private static boolean accepts(Class[] types, Object[] args) {
		// The counts must match; there is no varargs expansion.
		if (types.length != args.length) {
			return false;
		}
		for (int i = 0; i < types.length; i++) {
			// 基本类型按其包装类比较，null可传给任何非基本类型
			Class type = MethodType.methodType(types[i]).wrap().returnType();
			// Example: an int parameter accepts Integer 5 but not Long 5, since there is no
			// widening; a null argument is rejected only for a primitive parameter.
			if (args[i] == null ? types[i].isPrimitive() : !type.isInstance(args[i])) {
				return false;
			}
		}
		return true;
	}
}
