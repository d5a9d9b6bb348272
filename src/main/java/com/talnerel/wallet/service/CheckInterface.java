/*
 * Callback contract for device check results and device close notices.
 */
package com.talnerel.wallet.service;

public interface CheckInterface {
	void check(boolean checkResult,String errorMessage);
	void closeDev();
}
