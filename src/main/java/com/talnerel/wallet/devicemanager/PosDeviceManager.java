/*
 * Declares what a payment terminal driver offers: connecting and disconnecting, reading the
 * serial, batch and trace numbers, loading keys, card and PIN steps, and loading AID and public
 * key lists. Apart from isConnect and generateMac, results come back through callbacks rather than
 * return values.
 */
package com.talnerel.wallet.devicemanager;

import com.talnerel.base.entity.DevInfo;

/**
 * 支付设备接口
 */
public interface PosDeviceManager {
	 void init();
	 boolean isConnect();
	 void disconnect();
	 void cancel();

	 void connect(DevInfo chooseDevice);
	 void getSn();
	 void readBatchNoAndSerailNo();
	 void writeBatchNoAndSerailNo(String batchNo, String systemTrackingNumber);
	 void loadMainKey(String mainKey);
	 void loadPinKey(String pinKey, String wkeyChecksum_pin);
	 void loadMacKey(String macKey, String wkeyChecksum_mac);

	 void loadPinAndMacKey(String wECMainKeyLoaded);
	 void readCard(String amount);
	 void getPin();
	 void encryptPin();
	 String generateMac(String macXORSource);

	 void clearAids();
	 void addAid();
	 void clearPubKey();
	 void addPubKey();
}
