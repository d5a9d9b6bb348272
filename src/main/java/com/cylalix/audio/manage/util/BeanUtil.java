/*
 * Copies field values from one object to another by reflection, pairing fields declared on each
 * object's own class by name and type name.
 */
package com.cylalix.audio.manage.util;

import java.lang.reflect.AccessibleObject;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

public class BeanUtil {

	/**
	 * Does nothing when either object is null. Reflection failures are swallowed, so a copy can
	 * stop partway with earlier fields already written.
	 */
	public static void copyProperties(Object t, Object f) {
		if (f == null)
			return;
		if (t == null)
			return;
		try {
			copy(t, f);
		} catch (Exception e) {
			String msg = "  error: copy property error: " + e.toString();
		}
	}

	private static void copy(Object t, Object f) throws Exception {

		// Only fields declared directly on each class are seen; inherited fields are never copied.
		Field[] t_fields = t.getClass().getDeclaredFields();
		Field[] f_fields = f.getClass().getDeclaredFields();

		AccessibleObject.setAccessible(t_fields, true);
		AccessibleObject.setAccessible(f_fields, true);

	    for(int i = 0 ; i < f_fields.length; i++){
	    	String f_str = f_fields[i].getName();
	    	String f_type = f_fields[i].getType().getName();
	    	for(int j = 0; j < t_fields.length; j++){
	    		String t_str = t_fields[j].getName();
	    		String t_type = t_fields[j].getType().getName();
	    		int t_mod = t_fields[j].getModifiers();
	    		// Static final target fields are skipped, but other static target fields can still
	    		// be written.
	    		if (Modifier.isStatic(t_mod) && Modifier.isFinal(t_mod)) {
	    			continue;
	    		}
	    		if (f_str.equals(t_str) && f_type.equals(t_type)) {
					Object object = f_fields[i].get(f);
					// Null source values never overwrite the target, and the search stops at the
					// first target field with a matching name and type.
					if(object != null){
						t_fields[j].set(t, object);
					}
	    			break;
				}
	    	}
	    }
	}
}
