package com.talnerel.wallet.util;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import com.talnerel.base.util.LogUtils;

/**
 * The transport under ServiceHttpConnect: one blocking POST of a ready-made body, the answer text
 * back (null when the server answers with an HTTP error).
 */
public class ServiceHttpConnect2 {
	private static final String TAG = "Http.ServiceHttpConnect2";

	public static String httpPost(Context context, String baseUrl, String requestData, int timeout) throws Exception {
		return post(baseUrl, requestData, "application/x-www-form-urlencoded;charset=UTF-8", timeout);
	}

	public static String httpPostJson(Context context, String baseUrl, String requestJson, int timeout) throws Exception {
		return post(baseUrl, requestJson, "application/json;charset=UTF-8", timeout);
	}

	private static String post(String baseUrl, String body, String contentType, int timeout) throws Exception {
		HttpURLConnection conn = (HttpURLConnection) new URL(baseUrl).openConnection();
		try {
			conn.setRequestMethod("POST");
			conn.setConnectTimeout(timeout);
			conn.setReadTimeout(timeout);
			conn.setDoOutput(true);
			conn.setUseCaches(false);
			conn.setRequestProperty("Content-Type", contentType);
			byte[] bytes = (body == null ? "" : body).getBytes(StandardCharsets.UTF_8);
			conn.setFixedLengthStreamingMode(bytes.length);
			try (OutputStream out = conn.getOutputStream()) {
				out.write(bytes);
			}
			int status = conn.getResponseCode();
			if (status != HttpURLConnection.HTTP_OK) {
				LogUtils.error(TAG, baseUrl + " HTTP " + status);
				return null;
			}
			try (InputStream in = conn.getInputStream()) {
				ByteArrayOutputStream text = new ByteArrayOutputStream();
				byte[] buf = new byte[4096];
				int n;
				while ((n = in.read(buf)) > 0) {
					text.write(buf, 0, n);
				}
				return text.toString("UTF-8");
			}
		} finally {
			conn.disconnect();
		}
	}
}
