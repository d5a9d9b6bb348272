package com.talnerel.speaker.bean;

/**
 * One cloud speaker bound to the merchant: serial number, model and the status text the server
 * gives it.
 */
public class SpeakerInfo {
    private String sn;
    private String model;
    private String status;

    public String getSn() {
        return sn;
    }

    public void setSn(String sn) {
        this.sn = sn;
    }

    public String getModel() {
        return model;
    }

    public void setModel(String model) {
        this.model = model;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }
}
