/*
 * Resolves the path to a full address and opens an HTTP or HTTPS connection with a 5-second
 * connect timeout. It rejects any status other than 200, then copies the body in 8 KB chunks into
 * fileName under the download folder, and the optional dialog's progress follows the running byte
 * count. The connection is closed whether the copy succeeds or throws, and the written file is
 * returned.
 */
package com.talnerel.wallet.versionup;

import android.app.ProgressDialog;

import com.talnerel.base.util.UrlUtils;
import com.talnerel.http.storage.StoragePaths;
import com.talnerel.wallet.util.ServiceHttpConnect;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;

/**
 * Downloads the update apk into the app's download folder, moving the progress dialog along.
 * A path without a scheme is taken from the app server, as the version check (version.xml) is.
 */
public class DownLoadManager {

	public static File getFileFromServer(String path, ProgressDialog pd, String fileName) throws Exception {
		if (!path.startsWith("http://") && !path.startsWith("https://")) {
			path = UrlUtils.getAppServerUrl() + path;
		}
		URL url = new URL(path);
		HttpURLConnection conn;
		if (url.getProtocol().toLowerCase().equals("https")) {
			HttpsURLConnection https = (HttpsURLConnection) url.openConnection();
			https.setSSLSocketFactory(SSLContext.getDefault().getSocketFactory());
			conn = https;
		} else {
			conn = (HttpURLConnection) url.openConnection();
		}
		conn.setConnectTimeout(5000);
		// Any status but 200, such as 404, throws before the folder or file is touched; a failure
		// during the copy itself can leave a partly written file behind.
		if (conn.getResponseCode() != 200) {
			throw new IOException("download " + path + ": HTTP " + conn.getResponseCode());
		}
		// This is -1 when the server sends no length; the dialog's max is then left as it was
		// while progress still climbs.
		int length = conn.getContentLength();
		if (pd != null && length > 0) {
			pd.setMax(length);
		}
		File dir = new File(StoragePaths.externalRootPath + StoragePaths.downloadPath);
		if (!dir.exists() && !dir.mkdirs()) {
			throw new IOException("cannot create " + dir);
		}
		File file = new File(dir, fileName);
		try (InputStream is = conn.getInputStream(); FileOutputStream fos = new FileOutputStream(file)) {
			byte[] buffer = new byte[8192];
			int total = 0;
			int len;
			while ((len = is.read(buffer)) != -1) {
				fos.write(buffer, 0, len);
				total += len;
				if (pd != null) {
					pd.setProgress(total);
				}
			}
		} finally {
			conn.disconnect();
		}
		return file;
	}
}
