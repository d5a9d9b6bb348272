package com.talnerel.wallet.qa;

import java.util.List;

/** What the Q&A presenter tells the screen. */
public interface QaView {
    void showLoading();

    void hideLoading();

    void showToast(String msg);

    /** The questions and answers, one text each. */
    void showQuestions(List<String> list);

    void showEmpty();
}
