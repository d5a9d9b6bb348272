// Stand-in for the JiGuang analytics SDK (cn.jiguang.analytics.android.api.JAnalyticsInterface):
// no analytics service can be reached here. It measures how long each page was shown and logs it.
package cn.jiguang.analytics.android.api;

import android.content.Context;
import android.os.SystemClock;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

public class JAnalyticsInterface {
    private static final Map<String, Long> started = new HashMap<>();

    public static synchronized void onPageStart(Context context, String pageName) {
        started.put(pageName, SystemClock.elapsedRealtime());
    }

    public static synchronized void onPageEnd(Context context, String pageName) {
        Long start = started.remove(pageName);
        if (start != null) {
            Log.d("JAnalytics", pageName + " shown " + (SystemClock.elapsedRealtime() - start) + " ms");
        }
    }
}
