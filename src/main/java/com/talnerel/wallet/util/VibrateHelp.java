/*
 * Starts one-shot or patterned vibration and keeps the last Vibrator in a shared field so stop()
 * can cancel it; calling stop() before any start does nothing.
 */
package com.talnerel.wallet.util;

import android.content.Context;
import android.os.Vibrator;

public class VibrateHelp {
	private static Vibrator vibrator = null;

	public static void vSimple(Context context, int millisecond) {
		vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
		vibrator.vibrate(millisecond);
	}

	public static void vComplicated(Context context, long[] pattern, int repeate) {
		vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
		// repeate is the pattern index to loop from; -1 plays the pattern once.
		vibrator.vibrate(pattern, repeate);
	}

	public static void stop() {
		if (vibrator != null) {
			vibrator.cancel();

		}
	}

}
