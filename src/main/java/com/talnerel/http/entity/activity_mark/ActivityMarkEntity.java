package com.talnerel.http.entity.activity_mark;

import java.io.Serializable;

/**
 * The activity marks of the home page.
 */
public class ActivityMarkEntity implements Serializable {
    private String mark;

    public String getMark() {
        return mark;
    }

    public void setMark(String mark) {
        this.mark = mark;
    }
}
