/*
 * A menu screen whose two rows open MakeCollectionsRecordsActivity and BalanceRecordsActivity,
 * with a back button that finishes it. The activity is added to ActivityStack in initView and
 * removed in onDestroy.
 */
package com.talnerel.wallet.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talnerel.wallet.R;
import com.talnerel.base.util.ActivityStack;
import com.talnerel.wallet.view.trade_record.MakeCollectionsRecordsActivity;

public class TransactionManagementActivity extends Activity implements View.OnClickListener {
	private RelativeLayout rl_balance_records, rl_make_collections_records;
	private ImageView iv_back;
	private TextView tv_title;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.transaciton_management);
		initView();
		initListener();
	}

	private void initView() {
		ActivityStack.addActivity(this);
		rl_balance_records = (RelativeLayout) findViewById(R.id.rl_balance_records);
		rl_make_collections_records = (RelativeLayout) findViewById(R.id.rl_make_collections_records);
		tv_title= (TextView) findViewById(R.id.title_mid);
		tv_title.setText(getString(R.string.transaction_management));
		iv_back = (ImageView) findViewById(R.id.title_left);
	}

	private void initListener() {
		rl_make_collections_records.setOnClickListener(this);
		rl_balance_records.setOnClickListener(this);
		iv_back.setOnClickListener(this);
	}

	/**
	 * One listener serves all three views, dispatched by view id. Opening a records screen leaves
	 * this one on the back stack, so returning from it comes back here.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_left:
			// 返回
			finish();
			break;
		case R.id.rl_make_collections_records:
			Intent intent = new Intent(this, MakeCollectionsRecordsActivity.class);
			startActivity(intent);
			break;

		case R.id.rl_balance_records:
			Intent intent2 = new Intent(this, BalanceRecordsActivity.class);
			startActivity(intent2);
			break;

		}

	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		ActivityStack.removeActivity(this);
	}
}
