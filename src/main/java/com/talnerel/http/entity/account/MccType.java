/*
 * Holds one bookkeeping category as three strings: its dictionary id, its name and an image path,
 * each with its own getter and setter. Serializable lets instances go through Java serialization.
 */
package com.talnerel.http.entity.account;

import java.io.Serializable;

/**
 * A bookkeeping category.
 */
public class MccType implements Serializable {
    /**
     * SaveAccountParam declares fields with the same names, dictId and dictName.
     */
    private String dictId;
    private String dictName;
    private String imagePath;

    public String getDictId() {
        return dictId;
    }

    public void setDictId(String dictId) {
        this.dictId = dictId;
    }

    public String getDictName() {
        return dictName;
    }

    public void setDictName(String dictName) {
        this.dictName = dictName;
    }

    public String getImagePath() {
        return imagePath;
    }

    public void setImagePath(String imagePath) {
        this.imagePath = imagePath;
    }
}
