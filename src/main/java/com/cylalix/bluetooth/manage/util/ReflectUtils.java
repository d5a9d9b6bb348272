/*
 * Reflection helpers. callMethod resolves a Class from a Class object, a fully qualified class
 * name or an instance. It then finds a method declared on that class by name and exact parameter
 * types, makes it accessible and invokes it. It returns null on any reflective failure.
 * getTargetClass loads and initializes a class from another installed package's APK through a new
 * PathClassLoader.
 */
package com.cylalix.bluetooth.manage.util;

import android.content.pm.PackageManager;

import dalvik.system.PathClassLoader;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * 进行反射的工具类
 * 
 */
public class ReflectUtils {
	private static String TAG = "ReflectUtils";
	
	/**
	 * 
	 * 利用反射机制调用指定对象的指定方法，可以使用非静态私有方法
	 * 
	 * @param methodName
	 *            方法名
	 * @param obj
	 *            数据类型可以是Class、String、根据对象的类型（Class、String、未知）采取不同的获取对象方式
	 * @param arg
	 *            正常参数列表
	 * @param paramTypes
	 *            参数定义列表 对应参数列表 普通类型：int.class、byte.class、boolean.class 封装类型：Byte.TYPE、Boolean.TYPE、Integer.TYPE 特殊类型：null
	 * @return 方法的返回值
	 */
	public static Object callMethod(String methodName, Object obj, Object[] arg, Class<?>... paramTypes) {
		// A null target, or a null or empty method name, returns null without any reflection.
		if (obj == null || methodName == null || methodName.equals("")) {
			return null;
		} else {
			Class<?> cls = null;
			try {
				//如果obj是class类型则直接转型
				if(obj instanceof Class){
					cls = (Class<?>) obj;
				}else if(obj instanceof String){
					//如果obj是string类型则认为是完整类名
					cls = Class.forName((String) obj);
				}else{
					//表示obj是一个具体的对象，直接获取class
					cls = obj.getClass();
				}
				// getDeclaredMethod sees only methods declared on cls itself, not inherited ones,
				// and the types must match exactly: int.class will not match Integer.class.
				Method method = cls.getDeclaredMethod(methodName, paramTypes);
				method.setAccessible(true);
				if (null != method) {
					// A void method also yields null, so callers cannot tell it apart from a
					// failure.
					return method.invoke(obj, arg);
				}
			} catch (NoSuchMethodException nsme) {
				String string = "class " + cls.getName() + " has no method <" + methodName + ">(" + paramTypes + ")";
				nsme.printStackTrace();
			} catch (IllegalAccessException iae) {
				String string = "class " + cls.getName() + " call method <" + methodName + ">(" + paramTypes
						+ ") cause IllegalAccessException";
				iae.printStackTrace();
			} catch (IllegalArgumentException iare) {
				String string = "class " + cls.getName() + " call method <" + methodName + ">(" + paramTypes
						+ ") cause IllegalArgumentException";
				iare.printStackTrace();
			} catch (InvocationTargetException ite) {
				String string = "class " + cls.getName() + " call method <" + methodName + ">(" + paramTypes
						+ ") cause InvocationTargetException";
				ite.printStackTrace();
			} catch (ClassNotFoundException cnfe) {
				String string = "class " + obj + " not found!";
				cnfe.printStackTrace();
			}
		}
		return null;
	}

	/**
	 * 
	 * 加载该包名下的该类的对象实例
	 * 
	 * @param pm
	 * @param packageName
	 * @param clsName
	 * @return 所加载的类对象
	 * @throws PackageManager.NameNotFoundException
	 * @throws ClassNotFoundException
	 */
	public static Class<?> getTargetClass(PackageManager pm, String packageName,
			String clsName) throws PackageManager.NameNotFoundException,
			ClassNotFoundException {
		// sourceDir is the package's APK path; a package that is not installed throws
		// NameNotFoundException. The system class loader is the parent, so classes from this app's
		// own loader are not visible. forName with true runs static initializers.
		String sourceDir = pm.getApplicationInfo(packageName, 0).sourceDir;
		ClassLoader parent = ClassLoader.getSystemClassLoader();
		PathClassLoader pathClassLoader = new PathClassLoader(sourceDir, parent);
		return Class.forName(clsName, true, pathClassLoader);
	}

}
