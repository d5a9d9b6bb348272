package com.talnerel.wallet.qa;

/** Loads the questions and answers for QaView. */
public interface QaPresenter {
    void loadData();
}
