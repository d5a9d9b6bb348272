/*
 * The list of coupon alliances, each an LM number and name with getters only. Nothing initialises
 * the list, so it is null until filled.
 */
package com.talnerel.wallet.bean;

import java.io.Serializable;
import java.util.List;

/**
 * The coupon alliances (LM numbers and names).
 */
public class LmNoBean implements Serializable {

    private List<LmListBean> lmList;

    public List<LmListBean> getLmList() {
        return lmList;
    }

    public static class LmListBean implements Serializable {

        private String lmNo;
        private String lmName;

        public String getLmNo() {
            return lmNo;
        }

        public String getLmName() {
            return lmName;
        }
    }
}
