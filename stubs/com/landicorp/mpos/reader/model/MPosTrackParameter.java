// Stand-in for the Landi reader SDK model class com.landicorp.mpos.reader.model.MPosTrackParameter
package com.landicorp.mpos.reader.model;

public class MPosTrackParameter {
    private byte manufacturerCode;
    private byte panCache;
    private byte timeout;
    private byte trackKeyIndex;

    public byte getManufacturerCode() {
        return manufacturerCode;
    }

    public void setManufacturerCode(byte manufacturerCode) {
        this.manufacturerCode = manufacturerCode;
    }

    public byte getPanCache() {
        return panCache;
    }

    public void setPanCache(byte panCache) {
        this.panCache = panCache;
    }

    public byte getTimeout() {
        return timeout;
    }

    public void setTimeout(byte timeout) {
        this.timeout = timeout;
    }

    public byte getTrackKeyIndex() {
        return trackKeyIndex;
    }

    public void setTrackKeyIndex(byte trackKeyIndex) {
        this.trackKeyIndex = trackKeyIndex;
    }
}
