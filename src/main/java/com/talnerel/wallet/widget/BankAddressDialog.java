/*
 * An AlertDialog subclass whose single constructor just passes the context to AlertDialog.
 */
package com.talnerel.wallet.widget;

import android.app.AlertDialog;
import android.content.Context;

/**
 * 选择银行地址的对话框
 */
public class BankAddressDialog extends AlertDialog{


	public BankAddressDialog(Context context) {
		super(context);
	}

}
