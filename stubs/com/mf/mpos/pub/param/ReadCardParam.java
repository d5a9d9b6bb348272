// Stand-in for the MoFang (MP60) mPOS SDK class com.mf.mpos.pub.param.ReadCardParam: written from the calls in the in-tree
// com.mf.mpos.pub.Controler and the app's reader code.
package com.mf.mpos.pub.param;

import com.mf.mpos.message.MessageSend;
import com.mf.mpos.pub.CommEnum.TRANSTYPE;

/** What Controler.ReadCard asks the reader for: amount (fen), transaction type, PIN entry, card timeout. */
public class ReadCardParam {
    public interface onStepListener {
        void onStep(byte step);
    }

    private long amount;
    private TRANSTYPE transType = TRANSTYPE.FUNC_SALE;
    private boolean pinInput;
    private int cardTimeout = 60;
    private onStepListener onSteplistener;

    public void setAmount(long amount) {
        this.amount = amount;
    }

    public void setTransType(TRANSTYPE transType) {
        this.transType = transType;
    }

    public void setPinInput(boolean pinInput) {
        this.pinInput = pinInput;
    }

    public void setCardTimeout(int cardTimeout) {
        this.cardTimeout = cardTimeout;
    }

    public int getCardTimeout() {
        return cardTimeout;
    }

    public void setOnSteplistener(onStepListener l) {
        this.onSteplistener = l;
    }

    public onStepListener getOnSteplistener() {
        return onSteplistener;
    }

    /** Writes the request: timeout, PIN entry flag, transaction type, amount (LL text). */
    public void setMessageSend(MessageSend msg) {
        msg.Add((byte) cardTimeout);
        msg.Add((byte) (pinInput ? 1 : 0));
        msg.Add(transType.toByte());
        msg.AddLL(String.valueOf(amount));
    }
}
