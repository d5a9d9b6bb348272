/*
 * Listener for the result of a flow, plus a completion signal.
 */
package com.talnerel.payment.callback;

public interface FlowCallback {

    public void onFinish();

    public void onFlowResult(boolean success, String msg);

    /**
     * Both defaults forward to onFlowResult, so an implementer needs only that method to receive
     * plain results and init results.
     */
    default void onResult(boolean success, String msg) {
        onFlowResult(success, msg);
    }

    default void onInitResult(boolean success, String msg) {
        onFlowResult(success, msg);
    }

}
