/*
 * Customer-service chat screen built on the Sobot chat activity. It takes the "informationBundle"
 * from the launch intent or from restored state, then places a ServiceFragment that carries that
 * bundle as an argument into the sobot_contentFrame container.
 */
package com.talnerel.wallet.main;

import android.os.Bundle;

import com.sobot.chat.conversation.SobotChatActivity;

public class ServiceActivity extends SobotChatActivity{
    private ServiceFragment serviceFragment;
    private Bundle infoBundle;

    @Override
    protected void initBundleData(Bundle savedInstanceState) {
        if (null == savedInstanceState) {
            infoBundle = getIntent().getBundleExtra("informationBundle");
        } else {
            infoBundle = savedInstanceState.getBundle("informationBundle");
        }
    }

    @Override
    protected void initView() {
        serviceFragment = (ServiceFragment) getSupportFragmentManager().findFragmentById(getResId("sobot_contentFrame"));
        // After recreation the fragment manager already holds the fragment, so a new one is
        // created and added only when none is found.
        if(serviceFragment == null){
            serviceFragment = new ServiceFragment();
            // This local shadows the field, and the field is nested under the same key, so the
            // fragment finds the bundle one level down.
            Bundle infoBundle = new Bundle();
            infoBundle.putBundle("informationBundle", this.infoBundle);
            serviceFragment.setArguments(infoBundle);
            addFragmentToActivity(getSupportFragmentManager(), serviceFragment, getResId("sobot_contentFrame"));
        }
    }
}
