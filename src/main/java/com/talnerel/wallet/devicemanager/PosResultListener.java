/*
 * Callbacks through which a device manager reports each operation's outcome, mostly as a
 * success/fail pair per operation. Success callbacks carry the values read or written, such as the
 * serial number or the batch and trace numbers.
 */
package com.talnerel.wallet.devicemanager;

/**
 * 设备操作结果回调
 */
public interface PosResultListener {
	 void connectResuleSuccess();
	 void connectResultFail();
	 void disConnectSuccess();

	 /**
	  * DongLianManager calls this only with a non-null, non-empty serial taken from the device
	  * info.
	  */
	 void getSnSuccess(String sn);
	 void getSnFail();

	 void readBatchNoAndSerailNoSuccess(String batchNo, String systemTrackingNumber);
	 void readBatchNoAndSerailNoFail();
	 void writeBatchNoAndSerailNoSuccess(String batchNo, String systemTrackingNumber);
	 void writeBatchNoAndSerailNoFail();
	 void toLoadPinKey();

	 void loadMainKeySuccess();
	 void loadMainKeyFail();
	 void loadPinKeySuccess();

	 void loadPinKeyFail();
	 void loadMacKeySuccess();
	 void loadMacKeyFail();
	 void catchException(String tag, String exceptionChars);

	 void loadPinAndMacKeySuccess();
	 void loadPinAndMacKeyFail();

	 void addAIDsSuccess();
	 void addAIDsFail();
	 void clearAIDsSuccess();
	 void clearAIDsFail();
	 void addPublicKeySuccess();
	 void addPublicKeyFail();
	 void clearPublicKeySuccess();
	 void clearPublicKeyFail();
}
