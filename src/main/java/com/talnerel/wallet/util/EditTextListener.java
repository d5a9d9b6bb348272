/*
 * Callback for a finished input string or a cancelled payment.
 */
package com.talnerel.wallet.util;

public interface EditTextListener {
	public void onFinish(String result);

	public void onCancelPay();
}
