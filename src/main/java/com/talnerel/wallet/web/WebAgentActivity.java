/*
 * Hosts an AgentWebFragment built from the launching intent's extras in R.id.container. Key
 * presses go to the fragment's handleKeyEvent first, and the activity falls back to its default
 * handling when the fragment does not consume them.
 */
package com.talnerel.wallet.web;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;

import androidx.annotation.Nullable;

import com.talnerel.wallet.R;
import com.talnerel.base.activity.BaseActivity;
import com.talnerel.wallet.main.service.AgentWebFragment;

public class WebAgentActivity extends BaseActivity {
    AgentWebFragment agentWebFragment;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_web);
        final Intent startIntent = getIntent();
        agentWebFragment = AgentWebFragment.newInstance(startIntent.getExtras());
        getSupportFragmentManager().beginTransaction().replace(R.id.container, agentWebFragment)
                .show
        (agentWebFragment).commit();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The null check covers key events that arrive before onCreate has created the fragment.
        // Both fallback paths use the default handling.
        if (agentWebFragment != null) {
            if (agentWebFragment.handleKeyEvent(keyCode, event)) {
                return true;
            } else {
                return super.onKeyDown(keyCode, event);
            }
        }
        return super.onKeyDown(keyCode, event);
    }
}
