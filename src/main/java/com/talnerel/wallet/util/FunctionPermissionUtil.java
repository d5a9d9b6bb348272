/*
 * Stores feature permissions from a JSON object in the AuthenticationInfo preferences, and answers
 * whether a numeric feature code is open by reading the same file.
 */
package com.talnerel.wallet.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.util.Map;
import java.util.Set;

public class FunctionPermissionUtil {
	
	/**
	 * 保存功能权限到本地
	 */
	public static void saveFunctionPermisson(Context context, String strPermissison) {
		if (!TextUtils.isEmpty(strPermissison)) {
			SharedPreferences sp = context.getSharedPreferences("AuthenticationInfo", Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = sp.edit();
			JSONObject obj = JSON.parseObject(strPermissison);
			Set<Map.Entry<String, Object>> set = obj.entrySet();
			for (Map.Entry<String, Object> entry : set) {
				// Each value must be a JSON string, because a number or nested object fails the
				// cast; keys absent from the new JSON keep their earlier stored values.
				editor.putString(entry.getKey(), (String)entry.getValue());
			}
			editor.commit();
		}
	}
	
	/**
	 * 查询本地是否开通相应功能权限，如果开通返回TRUE
	 * @param code 功能权限码
	 */
	public static boolean checkPermission(Context context, int code) {
		// Codes are zero-padded to two digits, so 5 reads key "05" and 12 reads "12".
		String key = String.format("%02d", code);
		SharedPreferences sp = context.getSharedPreferences("AuthenticationInfo", Context.MODE_PRIVATE);
		// A code that was never saved defaults to "open" and so counts as granted; the comparison
		// ignores case.
		String value = sp.getString(key, "open");
		return "open".equalsIgnoreCase(value);
	}
}
