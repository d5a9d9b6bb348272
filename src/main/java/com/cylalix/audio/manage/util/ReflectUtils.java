/*
 * Reflection helpers. callMethod invokes a declared method by name on a class, a class name or an
 * object, and returns null on any listed failure. getTargetClass loads a class from another
 * installed package's APK.
 */
package com.cylalix.audio.manage.util;

import android.content.pm.PackageManager;

import dalvik.system.PathClassLoader;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class ReflectUtils {

	private static String TAG = "ReflectUtils";
	/**
	 * 反射调用方法
	 * @param method_name 方法名
	 * @param t  方法所在的类, 可以是 Class, String (类的全名), 或者对象实例(此时同时作为调用方法的对象)
	 * @param args 方法参数
	 * @param parameterTypes 方法参数类型
	 * @return 方法返回值, 出错时为 null
	 */
	public static Object callMethod(String method_name, Object t, Object[] args, Class<?>...parameterTypes) {
		if (t == null || method_name == null || method_name.equals("")) {
			return null;
		}
		Class<?> cls = null;
		try {
			// For a Class or a class-name argument, the receiver is the Class object itself, which
			// Method.invoke ignores only for static methods; instance methods need t to be the
			// object.
			Object obj = t;
			if(t instanceof Class<?>){
				cls = (Class<?>) t;
			}else if(t instanceof String){
				cls = Class.forName((String)t);
				obj = cls;
			}else{
				cls = t.getClass();
			}
			
			if(cls == null || obj == null){
				return null;
			}
			
			// getDeclaredMethod finds private methods declared on that class but not inherited
			// ones; setAccessible lets private ones be called.
			Method method = cls.getDeclaredMethod(method_name, parameterTypes);
			if (method != null) {
				method.setAccessible(true);
				return method.invoke(obj, args);
			}
		} catch (NoSuchMethodException e) {
			// Each listed failure prints a stack trace and returns null, so a null result can also
			// mean a void method or a method that returned null.
			String string = "class " + cls.getName() + " has no method <" + method_name
					+ ">(" + parameterTypes.getClass() + ")";
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			String string = "class " + cls.getName()
					+ " call method <" + method_name + ">("
					+ parameterTypes.getClass() + ") cause IllegalAccessException";
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			if(cls != null){
				String string = "class " + cls.getName()
						+ " call method <" + method_name + ">("
						+ parameterTypes.getClass() + ") cause IllegalArgumentException";
			}
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			String string = "class " + cls.getName()
					+ " call method <" + method_name + ">("
					+ parameterTypes.getClass() + ") cause InvocationTargetException";
			e.printStackTrace();
		} catch (ClassNotFoundException e) {
			// Reached when a class name given as t cannot be loaded.
			String string = "class " + t + " not found!";
			e.printStackTrace();
		}
		return null;
	}

	public static Class<?> getTargetClass(PackageManager pm,
			String targetPackage, String targetClass)
			throws PackageManager.NameNotFoundException, ClassNotFoundException {
		// Loads the class through a new PathClassLoader over the target package's APK, parented to
		// the system class loader, and initialises it. NameNotFoundException and
		// ClassNotFoundException propagate to the caller.
		String apkPath = pm.getApplicationInfo(targetPackage, 0).sourceDir;
		ClassLoader loader = ClassLoader.getSystemClassLoader();
		loader = new PathClassLoader(apkPath, loader);
		return Class.forName(targetClass, true, loader);
	}
}
