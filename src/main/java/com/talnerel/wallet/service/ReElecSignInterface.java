/*
 * Receives serial checks, signing outcomes and device closure from signing services.
 */
package com.talnerel.wallet.service;

public interface ReElecSignInterface {
    void checkSn(boolean flag, String msg);

    void reElecSign(boolean flag, String msg);

    void closeDev();
}
