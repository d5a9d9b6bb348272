// Stand-in for the Landi reader SDK model class com.landicorp.mpos.reader.model.MPosPrintLine
package com.landicorp.mpos.reader.model;

public class MPosPrintLine {
    private String text;
    private int align;
    private int fontSize;

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public int getAlign() {
        return align;
    }

    public void setAlign(int align) {
        this.align = align;
    }

    public int getFontSize() {
        return fontSize;
    }

    public void setFontSize(int fontSize) {
        this.fontSize = fontSize;
    }
}
