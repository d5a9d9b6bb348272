/*
 * Two package levels, named by the Chinese words for gold and diamond.
 */
package com.talnerel.http.entity.vip;

public enum ComBoLevel {
    黄金, 钻石
}
