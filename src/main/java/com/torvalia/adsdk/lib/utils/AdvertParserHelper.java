/*
 * Reads object fields by reflection, makes each Field it finds accessible and caches it in a
 * shared static pool keyed by class name, an underscore and the field name. A lookup can start
 * from a class name and class loader, from an object's own class, or from an object's class and
 * then its superclasses; the getAccessibleObject overloads and getAccessibleObject2 chain these
 * lookups along a path of field names. The pool is locked around each get and put but not around
 * the reflective lookup between them, so two threads may both resolve and store the same field.
 * Failures are logged or swallowed and give null or an empty string.
 */
package com.torvalia.adsdk.lib.utils;

import android.text.TextUtils;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;

public class AdvertParserHelper {

    private static final String TAG = AdvertParserHelper.class.getName();
    /**
     * For example class a.B with field c is stored under "a.B_c"; only found fields are stored, so
     * a missing field is looked up again on every call.
     */
    public static final Map<String, Field> sFieldPool = new HashMap<>();

    public static Field getAccessibleField(ClassLoader classLoader, String className, String fieldName) {
        Field accessibleField = null;
        try {
            // A null loader or an empty name returns null before the pool is touched.
            if (null == classLoader || TextUtils.isEmpty(className) || TextUtils.isEmpty(fieldName)) {
                return null;
            }

            // 保存结果，避免反复获取
            String key = className + "_" + fieldName;
            synchronized (sFieldPool) {
                // 池子中取
                accessibleField = sFieldPool.get(key);
            }
            if (accessibleField != null) {
                return accessibleField;
            }

            // 获取对应的类
            Class<?> adClz = classLoader.loadClass(className);
            // 获取对应的变量
            accessibleField = adClz.getDeclaredField(fieldName);
            // 获取到私有变量，实例反射的有效期不受影响
            accessibleField.setAccessible(true);

            // 存储到池
            synchronized (sFieldPool) {
                sFieldPool.put(key, accessibleField);
            }
        } catch (Exception e) {
            Logger.d(TAG, e.getMessage());
            // Returns whatever was found before the failure, which is null when the class or field
            // lookup failed.
            return accessibleField;
        }
        return accessibleField;
    }

    public static Field getAccessibleField(Object refObject, String fieldName) {
        Field accessibleField = null;
        if (null == refObject || TextUtils.isEmpty(fieldName)) {
            return null;
        }
        // The key uses the runtime class, and getDeclaredField below sees only fields declared on
        // that exact class, not inherited ones.
        String className = refObject.getClass().getName();
        // 保存结果，避免反复获取
        String key = className + "_" + fieldName;
        synchronized (sFieldPool) {
            // 池子中取
            accessibleField = sFieldPool.get(key);
        }
        // The pool is shared with the superclass-walking lookups, so an inherited field cached by
        // them under this class's key is returned here even though the lookup below would not find
        // it.
        if (accessibleField != null) {
            return accessibleField;
        }

        try {
            // 获取到类的变量
            accessibleField = refObject.getClass().getDeclaredField(fieldName);
            // 获取到私有变量，实例反射的有效期不受影响
            accessibleField.setAccessible(true);
            // 存储到池
            synchronized (sFieldPool) {
                sFieldPool.put(key, accessibleField);
            }
        } catch (Exception e) {
            Logger.d(TAG, e.getMessage());
        }

        return accessibleField;
    }

    /**
     * 直接得到字符串
     */
    public static String getAccessibleFieldString(Object refObject, String fieldName) {
        // The empty string stands for a missing field, a null value and a non-String value alike,
        // so callers cannot tell these apart.
        String value = "";
        Field field = getAccessibleField(refObject, fieldName);
        if (field == null) {
            return value;
        }

        try {
            Object obj = field.get(refObject);
            if (obj instanceof String) {
                value = (String) obj;
            }
        } catch (Exception e) {
            Logger.d(TAG, e.getMessage());
        }

        return value;
    }

    /**
     * 直接得到对象
     */
    public static Object getAccessibleObject(Object refObject, String fieldName) {
        // null covers both a field that could not be found or read and a field whose value is
        // null.
        Object value = null;
        try {
            Field field = getAccessibleField(refObject, fieldName);
            if (field != null) {
                value = field.get(refObject);
            }
        } catch (Exception e) {
            Logger.d(TAG, e.getMessage());
        }
        return value;
    }
    /**
     *通过路由方式取值
     */
    public static Object getAccessibleObject(Object refObject, String... args) {
        // Walks a path of fields: with args "a" and "b" it reads refObject.a and then b on that
        // result; once a step gives null the remaining names are skipped, and with no names
        // refObject itself is returned.
        Object value =refObject;
        for (String fieldName:args
        ) {
            if (value !=null) {
                value = getAccessibleObject(value,fieldName);
            }
        }
        return value;
    }
    /**
     *通过路由方式取值
     */
    public static Object getAccessibleObject2(Object refObject, String... args) {
        // Same path walk, but each step also searches superclasses through getDeclaredObjByParent.
        Object value =refObject;
        for (String fieldName:args
        ) {
            if (value !=null) {
                value = getDeclaredObjByParent(value,fieldName);
            }
        }
        return value;
    }

    /**
     * Not cached, and only the given class's own declared fields are searched.
     */
    public static Field getDeclaredField(Class clazz, String fieldName) {
        Field declaredField = null;
        if (clazz != null && !TextUtils.isEmpty(fieldName)) {
            try {
                declaredField = clazz.getDeclaredField(fieldName);
                // 获取到私有变量，实例反射的有效期不受影响
                declaredField.setAccessible(true);
            } catch (NoSuchFieldException e) {
                Logger.d(TAG, e.getMessage());
            }
        }
        return declaredField;
    }

    /**
     * 穿透父对象, 取字段
     */
    public static Field getDeclaredFieldByParent(Object object, String fieldName) {
        Field declaredField = null;
        if (null == object || TextUtils.isEmpty(fieldName)) {
            return null;
        }
        String className = object.getClass().getName();
        // 保存结果，避免反复获取
        String key = className + "_" + fieldName;
        synchronized (sFieldPool) {
            // 池子中取
            declaredField = sFieldPool.get(key);
        }
        if (declaredField != null) {
            return declaredField;
        }

        // The object's own class is searched first and its superclasses only after that fails.
        declaredField = getDeclaredField(object.getClass(), fieldName);
        // 逐级向上获取，直到找到对应字段，或者找不到对应变量，退出循环
        if (null == declaredField) {
            Class clazz = object.getClass();
            // The condition moves clazz up before testing, so the starting class is not searched
            // again and the loop ends after the top of the hierarchy.
            while ((clazz = clazz.getSuperclass()) != null && declaredField == null) {
                declaredField = getDeclaredField(clazz, fieldName);
                if (declaredField == null) {
                    continue;
                }

                // 存储到池
                synchronized (sFieldPool) {
                    // Stored under the subclass's key, so later lookups from the same runtime
                    // class skip the walk.
                    sFieldPool.put(key, declaredField);
                }
                break;
            }
        } else {
            // 存储到池
            synchronized (sFieldPool) {
                sFieldPool.put(key, declaredField);
            }
        }

        // null when no class in the hierarchy declares the field; that miss is not cached.
        return declaredField;
    }

    /**
     * 穿透父对象, 取对象
     */
    public static Object getDeclaredObjByParent(Object object, String fieldName) {
        Field declaredField;
        Object target = null;
        try {
            if (null == object || TextUtils.isEmpty(fieldName)) {
                return null;
            }
            String className = object.getClass().getName();
            // 保存结果，避免反复获取
            String key = className + "_" + fieldName;
            synchronized (sFieldPool) {
                // 池子中取
                declaredField = sFieldPool.get(key);
            }
            // On a pool miss this repeats the same own-class-then-superclass search as
            // getDeclaredFieldByParent and caches the result the same way.
            if (declaredField == null) {
                declaredField = getDeclaredField(object.getClass(), fieldName);
                // 逐级向上获取，直到找到对应字段，或者找不到对应变量，退出循环
                if (null == declaredField) {
                    Class clazz = object.getClass();
                    while ((clazz = clazz.getSuperclass()) != null && declaredField == null) {
                        declaredField = getDeclaredField(clazz, fieldName);
                        if (declaredField == null) {
                            continue;
                        }

                        // 存储到池
                        synchronized (sFieldPool) {
                            sFieldPool.put(key, declaredField);
                        }
                        break;
                    }
                } else {
                    // 存储到池
                    synchronized (sFieldPool) {
                        sFieldPool.put(key, declaredField);
                    }
                }

            }

            if (declaredField != null) {
                // Every exception in this method is swallowed without logging, so a failure and a
                // field holding null both return null.
                target = declaredField.get(object);
            }
        } catch (Exception e) {
        }
        return target;
    }
}
