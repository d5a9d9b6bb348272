/*
 * Invokes a method by name through Java reflection, and loads a class from another installed APK.
 * callMethod resolves a class from a Class, a class-name String or any other object. It looks up a
 * declared method by name and parameter types, makes it accessible and invokes it. getTargetClass
 * finds the APK path through PackageManager and loads the class with a PathClassLoader.
 */
package com.cylalix.usb.util;

import android.content.pm.PackageManager;

import dalvik.system.PathClassLoader;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class ReflectUtils {
	private static String TAG = "ReflectUtils";

	/**
	 * Returns null for a null target, a null or empty name, or any lookup or invocation failure,
	 * whose exception is printed. When the target is a Class or String, that object itself is
	 * passed to invoke as the receiver. In that case only static methods can be called, because
	 * invoke ignores the receiver only for static methods.
	 */
	public static Object callMethod(String methodName, Object targetName, Object[] methodParam, Class<?>... objects) {
		Object obj = null;
		if (targetName == null || methodName == null || methodName.equals("")) {
			return obj;
		}
		Method method = null;
		Class<?> cla = null;
		try {
			if (targetName instanceof Class<?>) {
				cla = (Class<?>) targetName;
			} else {
				if (targetName instanceof String) {
					cla = Class.forName((String) targetName);
				} else {
					cla = targetName.getClass();
				}
			}

			// getDeclaredMethod searches only the resolved class itself, so inherited methods are
			// not found.
			method = cla.getDeclaredMethod(methodName, objects);
			method.setAccessible(true);
			if (method != null) {
				obj = method.invoke(targetName, methodParam);
			}

		} catch (NoSuchMethodException e) {
			String msg = "class " + cla.getName() + " has no method "
					+ "<" + methodName + ">" + "(" + objects + ")";
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			String msg = "class " + cla.getName()
					+ " call method " + "<" + methodName + ">" + "("
					+ objects + ") cause IllegalAccessException";
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			String msg = "class " + cla.getName()
					+ " call method " + "<" + methodName + ">" + "("
					+ objects + ") cause IllegalArgumentException";
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			String msg = "class " + cla.getName()
					+ " call method " + "<" + methodName + ">" + "("
					+ objects + ") cause InvocationTargetException";
			e.printStackTrace();
		} catch (ClassNotFoundException e) {
			String msg = "class " + targetName + " not found!";
			e.printStackTrace();
		}

		return obj;
	}

	// 加载apk获取类对象
	public static Class<?> getTargetClass(PackageManager manager, String apkPackageName, String className)
			throws PackageManager.NameNotFoundException, ClassNotFoundException {
		// Throws NameNotFoundException when the package is not installed. The class is initialized
		// on load, and its loader's parent is the system class loader rather than this app's
		// loader.
		String sourceDir = manager.getApplicationInfo(apkPackageName, 0).sourceDir;
		return Class.forName(className, true,
				new PathClassLoader(sourceDir, ClassLoader.getSystemClassLoader()));

	}

}
