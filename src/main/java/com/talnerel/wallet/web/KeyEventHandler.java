package com.talnerel.wallet.web;

import android.view.KeyEvent;

/**
 * A page that may consume a key first (a web page goes back in its own history).
 */
public interface KeyEventHandler {

    /**
     * @return true when the key was consumed
     */
    boolean handleKeyEvent(int keyCode, KeyEvent keyEvent);
}
