/*
 * JNI entry points into the native AudioDecode library, which is loaded when the class
 * initializes. A decoder is set up by an init call and then fed 16-bit samples; callers read the
 * decoded byte count from writeLen[0] after each proc call.
 */
package com.mf.audio.decode;

public class NativeAudioDecode {
	static {
        System.loadLibrary("AudioDecode");
    }
	private static boolean init = false;
	
	private static String LOG_TAG = "nativa.class.pub";

	public static native void lib_ver(byte pv[]);
	public static native void lib_init();
	
    public static native void decode_mode_init(int mode, int m_bpsBase);
    public static native int decode_mode_proc(int mode, short[] readBuffer, int readLen, byte[] writeBuffer, int []writeLen);
    
	public static native void decode_mode1_init(int m_bpsBase);
	public static native void decode_mode1_proc(short[] readBuffer, int readLen, byte[] writeBuffer, int []writeLen);
	public static native void decode_mode2_init(int m_bpsBase);
	public static native void decode_mode2_proc(short[] readBuffer, int readLen, byte[] writeBuffer, int []writeLen);

}
