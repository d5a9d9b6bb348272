/*
 * Four service categories, with ALL_SERVICE as a constant of its own beside the other three.
 */
package com.talnerel.http.entity.service;

public enum ServiceType {
    ALL_SERVICE, LOAN, CARD, BANK
}
