/*
 * Loads a native library when the class initializes and exposes its BMP-to-JBIG file conversion.
 */
package com.talnerel.mobile.jni;

public class SdjJbigTools {
	static {
		System.loadLibrary("Sdj_jbig_tools" );
	}

	public static native int bmp2jbg(String sourcePath, String jbgPath);

}
