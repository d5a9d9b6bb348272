// Stand-in for the Baidu map SDK entry (com.baidu.mapapi.SDKInitializer): no map service can be
// reached here. It records that the map SDK was set up; the search classes work from the place
// setting (com.baidu.location.PlaceSetting).
package com.baidu.mapapi;

import android.content.Context;

public class SDKInitializer {
    private static Context appContext;

    public static void initialize(Context context) {
        appContext = context.getApplicationContext();
    }
}
