package com.talnerel.wallet.bean;

/**
 * Asks the home page to refresh the marks of its grid (posted sticky on the EventBus).
 */
public class ViewMarkEvent {

    public enum ViewMark {
        ALL,
        LOAN_APPLY
    }

    private final ViewMark flag;

    public ViewMarkEvent(ViewMark flag) {
        this.flag = flag;
    }

    public ViewMark getFlag() {
        return flag;
    }
}
