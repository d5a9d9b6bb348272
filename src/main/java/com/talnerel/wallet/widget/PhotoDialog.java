/*
 * An AlertDialog subclass whose only constructor passes the context to AlertDialog.
 */
package com.talnerel.wallet.widget;

import android.app.AlertDialog;
import android.content.Context;

public class PhotoDialog extends AlertDialog{


	public PhotoDialog(Context context) {
		super(context);
	}

}
