/*
 * Three states that tell a disabled item apart from one that was never used at all.
 */
package com.talnerel.http.entity;

public enum OnOffKeyType {
    OPENED, DISABLED, NEVER_USE
}
