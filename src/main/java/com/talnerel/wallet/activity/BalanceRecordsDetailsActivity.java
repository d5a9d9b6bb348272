/*
 * Shows one remittance record passed in by the records list under the "srbean" extra. The account
 * holder's name and number are masked through Utils before display. onCreate binds the views in
 * initView before initData fills them, and the back arrow simply finishes the screen.
 */
package com.talnerel.wallet.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.talnerel.wallet.R;
import com.talnerel.wallet.bean.RemitRecorderBean;
import com.talnerel.base.util.ActivityStack;
import com.talnerel.wallet.util.Utils;

public class BalanceRecordsDetailsActivity extends Activity implements View.OnClickListener{

	private TextView tv_title = null;
	private ImageView iv_back = null;
	private TextView tv_account_name = null;
	private TextView tv_settle_account = null;
	private TextView tv_trade_type = null;
	private TextView tv_trade_amount = null;
	private TextView tv_create_time = null;
	private TextView tv_trade_status = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.balance_record_details);
		initView();
		initListener();
		initData();
	}
	
	private void initView() {
		ActivityStack.addActivity(this);
		iv_back = (ImageView)findViewById(R.id.title_left);
		tv_title = (TextView)findViewById(R.id.title_mid);
		tv_account_name = (TextView)findViewById(R.id.account_name);
		tv_settle_account = (TextView)findViewById(R.id.settle_account);
		tv_trade_type = (TextView)findViewById(R.id.trade_type);
		tv_trade_amount = (TextView)findViewById(R.id.trade_amount);
		tv_create_time = (TextView)findViewById(R.id.create_time);
		tv_trade_status = (TextView)findViewById(R.id.trade_status);
		tv_title.setText(R.string.settle_record_detail);
	}
	
	private void initListener() {
		iv_back.setOnClickListener(BalanceRecordsDetailsActivity.this);
	}
	
	private void initData() {
		// This is the RemitRecorderBean that BalanceRecordsActivity.onItemClick serialises under
		// this key when a row is tapped.
		RemitRecorderBean item = (RemitRecorderBean)(getIntent().getSerializableExtra("srbean"));
		// Name and account number pass through Utils.hideName and Utils.hideCardNo, so only their
		// masked forms reach the screen.
		tv_account_name.setText(Utils.hideName(item.getBank_account_name()));
		tv_settle_account.setText(Utils.hideCardNo(item.getBank_account_no()));
		tv_trade_type.setText(item.getRemit_type());
		tv_trade_amount.setText(Utils.formatRegualAmount(item.getRemit_amount()));
		tv_create_time.setText(item.getCreate_time());
		String status = item.getStatus();
		// Only the exact status "SUCCESS" shows the remitted label; any other value, null
		// included, shows the remitting label.
		if("SUCCESS".equals(status)) {
			status = getString(R.string.remitted);
		} else {
			status = getString(R.string.remitting);
		}
		tv_trade_status.setText(status);
	}
	
	@Override
	public void onClick(View v) {
		switch(v.getId()) {
		case R.id.title_left:
			finish();
			break;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Removes this screen from ActivityStack, pairing with the addActivity call in initView.
		ActivityStack.removeActivity(this);
	}
}
