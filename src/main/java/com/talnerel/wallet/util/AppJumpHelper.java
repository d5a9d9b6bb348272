package com.talnerel.wallet.util;

import android.content.Context;

/**
 * Opens the app page a menu item names (its page type), with the item's data.
 */
public class AppJumpHelper {

    public static void openLocalPage(Context context, String pageType, String data) {
        PageRouter.openModule(context, pageType, data);
    }
}
