package com.talnerel.http.entity.auth;

import java.io.Serializable;

/**
 * The answer of an identity check: the next authentication page.
 */
public class IdAuthResult implements Serializable {
    private String nextPage;

    public String getNextPage() {
        return nextPage;
    }

    public void setNextPage(String nextPage) {
        this.nextPage = nextPage;
    }
}
