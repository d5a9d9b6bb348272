package com.talnerel.payment.callback;

/**
 * onFlowResult carries the outcome, and onFinish marks the end of the flow.
 */
public interface FlowCallback {

    public void onFinish();

    public void onFlowResult(boolean success, String msg);

}
