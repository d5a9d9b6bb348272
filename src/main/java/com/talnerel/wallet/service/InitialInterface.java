/*
 * Reports the setup outcome with a message, and the device close.
 */
package com.talnerel.wallet.service;

public interface InitialInterface {
	void initial(boolean result,String msg);
	void closeDev();
}
