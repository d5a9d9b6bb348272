/*
 * Holds one HTML page for card binding as a single string, returned unchanged.
 */
package com.talnerel.http.entity.bindcard;

import java.io.Serializable;

/**
 * A page the card binding shows.
 */
public class HtmlContent implements Serializable {
    private String htmlContent;

    public String getHtmlContent() {
        return htmlContent;
    }

    public void setHtmlContent(String htmlContent) {
        this.htmlContent = htmlContent;
    }
}
