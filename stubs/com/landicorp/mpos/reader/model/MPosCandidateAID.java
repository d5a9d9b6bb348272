// Stand-in for the Landi reader SDK model class com.landicorp.mpos.reader.model.MPosCandidateAID
package com.landicorp.mpos.reader.model;

public class MPosCandidateAID {
    private byte[] aid;
    private String label;

    public byte[] getAid() {
        return aid;
    }

    public void setAid(byte[] aid) {
        this.aid = aid;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }
}
