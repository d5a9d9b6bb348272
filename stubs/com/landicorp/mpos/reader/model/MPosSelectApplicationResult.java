// Stand-in for the Landi reader SDK model class com.landicorp.mpos.reader.model.MPosSelectApplicationResult
package com.landicorp.mpos.reader.model;

public class MPosSelectApplicationResult {
    private SelectApplication result;
    private java.util.List<MPosCandidateAID> aids;

    public SelectApplication getResult() {
        return result;
    }

    public void setResult(SelectApplication result) {
        this.result = result;
    }

    public java.util.List<MPosCandidateAID> getAids() {
        return aids;
    }

    public void setAids(java.util.List<MPosCandidateAID> aids) {
        this.aids = aids;
    }

    public enum SelectApplication {
        SELECT_COMPLETE, SELECT_MANUAL, IC_CARD_FALLBACK
    }
}
