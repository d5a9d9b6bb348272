// Stand-in for the Landi reader SDK model class com.landicorp.mpos.reader.model.MPosKeyBoardData
package com.landicorp.mpos.reader.model;

public class MPosKeyBoardData {
    private String inputData;
    private boolean inputConfirm;
    private boolean inputCancle;
    private boolean timeOut;

    public String getInputData() {
        return inputData;
    }

    public void setInputData(String inputData) {
        this.inputData = inputData;
    }

    public boolean isInputConfirm() {
        return inputConfirm;
    }

    public void setInputConfirm(boolean inputConfirm) {
        this.inputConfirm = inputConfirm;
    }

    public boolean isInputCancle() {
        return inputCancle;
    }

    public void setInputCancle(boolean inputCancle) {
        this.inputCancle = inputCancle;
    }

    public boolean isTimeOut() {
        return timeOut;
    }

    public void setTimeOut(boolean timeOut) {
        this.timeOut = timeOut;
    }
}
