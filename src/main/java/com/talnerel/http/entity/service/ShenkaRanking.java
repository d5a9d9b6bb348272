/*
 * Holds one entry of the card ranking as five plain strings. Nothing validates or parses them, so
 * null or malformed image and link addresses reach whoever reads the bean.
 */
package com.talnerel.http.entity.service;

import java.io.Serializable;

/**
 * A card in the card ranking.
 */
public class ShenkaRanking implements Serializable {
    private String name;
    private String description;
    /**
     * features is a single string, not a list, so any splitting into separate items happens
     * outside this class.
     */
    private String features;
    private String imageUrl;
    private String url;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getFeatures() {
        return features;
    }

    public void setFeatures(String features) {
        this.features = features;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
