/*
 * Serializable holder for one place's name and address, both plain strings stored and returned by
 * the accessors with no checks, so either may be null.
 */
package com.talnerel.http.entity.location;

import java.io.Serializable;

/**
 * A place near the merchant.
 */
public class PoiItem implements Serializable {
    private String poiName;
    private String poiAddress;

    public String getPoiName() {
        return poiName;
    }

    public void setPoiName(String poiName) {
        this.poiName = poiName;
    }

    public String getPoiAddress() {
        return poiAddress;
    }

    public void setPoiAddress(String poiAddress) {
        this.poiAddress = poiAddress;
    }
}
