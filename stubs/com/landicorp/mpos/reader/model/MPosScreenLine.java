// Stand-in for the Landi reader SDK model class com.landicorp.mpos.reader.model.MPosScreenLine
package com.landicorp.mpos.reader.model;

public class MPosScreenLine {
    private int line;
    private int row;
    private String text;

    public int getLine() {
        return line;
    }

    public void setLine(int line) {
        this.line = line;
    }

    public int getRow() {
        return row;
    }

    public void setRow(int row) {
        this.row = row;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }
}
