package com.talnerel.wallet.web;

import android.content.Context;
import android.content.Intent;

/**
 * A local or remote H5 page in the AgentWeb page host, the page's own title shown.
 */
public class WebH5Activity extends WebAgentActivity {

    public static void start(Context context, String url) {
        Intent intent = new Intent(context, WebH5Activity.class);
        intent.putExtra("web:url", url);
        intent.putExtra("web: closeEnabled", true);
        if (!(context instanceof android.app.Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }
}
