package com.talnerel.http.common.event;

/**
 * The front of an ID card was read on the older authentication screens.
 */
public class IdCardEvent {
    private final String name;
    private final String idCardNo;
    private final String imagePath;

    public IdCardEvent(String name, String idCardNo, String imagePath) {
        this.name = name;
        this.idCardNo = idCardNo;
        this.imagePath = imagePath;
    }

    public String getName() {
        return name;
    }

    public String getIdCardNo() {
        return idCardNo;
    }

    public String getImagePath() {
        return imagePath;
    }
}
