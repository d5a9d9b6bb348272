// Stand-in for the MoFang (MP60) mPOS SDK class com.mf.mpos.pub.CommTestHelper: written from the calls in the in-tree
// com.mf.mpos.pub.Controler and the app's reader code.
package com.mf.mpos.pub;

import android.content.Context;
import android.util.Log;

import com.mf.mpos.pub.result.CommTestResult;

/** Sends the params text to the reader and checks that it comes back unchanged. */
public class CommTestHelper {
    public static void test(Context context, String params) {
        byte[] data = params == null ? new byte[0] : params.getBytes();
        CommTestResult r = Controler.CommTest(data, data.length, 3000);
        boolean same = r.testdata != null && java.util.Arrays.equals(r.testdata, data);
        Log.i("CommTestHelper", "comm test " + r.commResult + (same ? " echo ok" : " echo mismatch"));
    }
}
