/*
 * Wraps one page of bookkeeping entries as a list of AccountItem. setRecords stores the list as
 * given and getRecords returns that same reference.
 */
package com.talnerel.http.entity.account;

import java.io.Serializable;
import java.util.List;

/**
 * One page of bookkeeping entries.
 */
public class PageAccountData implements Serializable {
    private List<AccountItem> records;

    public List<AccountItem> getRecords() {
        return records;
    }

    public void setRecords(List<AccountItem> records) {
        this.records = records;
    }
}
