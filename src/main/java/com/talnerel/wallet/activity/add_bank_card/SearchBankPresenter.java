/*
 * Contract for searching supported banks by a partial name.
 */
package com.talnerel.wallet.activity.add_bank_card;

import android.content.Context;

import com.talnerel.base.BasePresenter2;

public interface SearchBankPresenter extends BasePresenter2 {
    void searchBank(Context context, String newText);
}
