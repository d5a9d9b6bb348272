package com.talnerel.base.storage.cache;

import android.content.Context;

import com.talnerel.base.BaseApp;

/**
 * Gives the one CardAmountStore of the app (preferences file "card_amount_store").
 */
public class CardAmountStoreFactory {

    private static CardAmountStore store;

    public static synchronized void init() {
        if (store == null) {
            store = new CardAmountStore(BaseApp.getAppContext()
                    .getSharedPreferences("card_amount_store", Context.MODE_PRIVATE));
        }
    }

    public static synchronized CardAmountStore getInstance() {
        init();
        return store;
    }

    public static CardAmountStore getStore() {
        return getInstance();
    }
}
