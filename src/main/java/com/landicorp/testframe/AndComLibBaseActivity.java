package com.landicorp.testframe;

import android.app.Activity;
import android.os.Bundle;

import com.landicorp.service.ServiceConfig;

/**
 * Base of the test screens that reach the terminal's AndComLib service (GPS switch): binds it
 * while the screen exists.
 */
public class AndComLibBaseActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ServiceConfig.bind(this);
    }

    @Override
    protected void onDestroy() {
        ServiceConfig.unbind();
        super.onDestroy();
    }
}
