package com.talnerel.http.entity.face_pay;

import java.io.Serializable;

/**
 * The answer of another person's ID card check.
 */
public class OtherIdCardAuthResult implements Serializable {
    private String nextPage;

    public String getNextPage() {
        return nextPage;
    }

    public void setNextPage(String nextPage) {
        this.nextPage = nextPage;
    }
}
