/*
 * A themed Dialog with no title whose content is a layout inflated once, at construction, with the
 * list view inside it looked up and kept in a field.
 */
package com.talnerel.wallet.widget;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.ListView;

import com.talnerel.wallet.R;

@SuppressLint("InflateParams")
public class BankCardSelectorDialog extends Dialog {

	private ListView mListView;
	private Context mContext;
	
	/**
	 * Uses the mydialog style resource as the theme.
	 */
	public BankCardSelectorDialog(Context context) {
		this(context ,R.style.mydialog);
	}
	
	public BankCardSelectorDialog(Context context, int theme) {
		super(context, theme);
		this.mContext = context;
		// The title feature must be requested before initView calls setContentView, because
		// Android rejects feature requests once content is added.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		initView();
	}
	
	private void initView() {
		View view = LayoutInflater.from(mContext).inflate(R.layout.bank_card_slectore_ppw, null);
		mListView = (ListView) view.findViewById(R.id.lv_card_selector);
		setContentView(view);
	}

}
