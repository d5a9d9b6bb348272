package com.talnerel.http.common.event;

/**
 * The front of an ID card was read: the name, the ID number and the picture's path.
 */
public class MessageEvent {
    private final String name;
    private final String idNumber;
    private final String imagePath;

    public MessageEvent(String name, String idNumber, String imagePath) {
        this.name = name;
        this.idNumber = idNumber;
        this.imagePath = imagePath;
    }

    public String getName() {
        return name;
    }

    public String getIdNumber() {
        return idNumber;
    }

    public String getIdentityNo() {
        return idNumber;
    }

    public String getImagePath() {
        return imagePath;
    }

    public String getPath() {
        return imagePath;
    }

    public String getFilePath() {
        return imagePath;
    }
}
