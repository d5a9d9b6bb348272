package com.talnerel.payment.core.manager;

import com.talnerel.base.entity.DevInfo;

/**
 * One card reader as the payment flows drive it. Every step reports through the DeviceCallback the
 * controller was configured with.
 */
public interface DeviceController {

    void init();

    void connect(DevInfo devInfo);

    boolean isConnect();

    void disconnect();

    void cancel();

    void getSn();

    void clearPubKey();

    void addPubKey();

    void addAid();

    void loadMasterKey(String masterKey);

    void loadMainKey(String mainKey);

    void loadPinKey(String pinKey, String checkValue);

    void loadMacKey(String macKey, String checkValue);

    void loadPinAndMacKey(String pinAndMacKey);

    void readBatchNoAndSerailNo();

    void writeBatchNoAndSerailNo(String batchNo, String serialNo);

    void readCard(String amount);

    void getPin();

    void encryptPin(String pin);

    String generateMac(String macData);
}
