/*
 * Shows one remittance record, passed from RecordListActivity as the Serializable "srbean" extra.
 * onCreate finds the views, wires the back button and then fills them. The account name and card
 * number go through MaskUtils and the amount through WalletUtils.formatAmount. The status is
 * reduced to one of two labels.
 */
package com.talnerel.wallet.activity.trade_record;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.talnerel.base.util.ActivityStack;
import com.talnerel.base.util.MaskUtils;
import com.talnerel.wallet.R;
import com.talnerel.wallet.bean.RemitRecorderBean;
import com.talnerel.wallet.util.WalletUtils;

public class RecordDetailActivity extends Activity implements View.OnClickListener{
	
	private ImageView backButton;	 	//返回按钮
	private TextView titleText; 	 	//标题
	private TextView accountNameText; 	//账户名称
	private TextView settleAccountText; //结算账号
	private TextView tradeTypeText; 	//请求类型
	private TextView tradeAmountText; 	//交易金额
	private TextView createTimeText; 	//提现日期
	private TextView tradeStatusText; 	//提现状态

	//初始化所有控件的值
	private void initViews(){
		ActivityStack.addActivity(this);
		backButton = (ImageView) findViewById(R.id.title_left);
		titleText = (TextView) findViewById(R.id.title_mid);
		accountNameText = (TextView) findViewById(R.id.account_name);
		settleAccountText = (TextView) findViewById(R.id.settle_account);
		tradeTypeText = (TextView) findViewById(R.id.trade_type);
		tradeAmountText = (TextView) findViewById(R.id.trade_amount);
		createTimeText = (TextView) findViewById(R.id.create_time);
		tradeStatusText = (TextView) findViewById(R.id.trade_status);
		titleText.setText(R.string.settle_record_detail);
	}
	
	private void bindListeners(){
		backButton.setOnClickListener(this);
	}
	
	private void fillData() {
		// The extra is the RemitRecorderBean that RecordListActivity.onItemClick put under
		// "srbean".
		RemitRecorderBean srbean = (RemitRecorderBean)getIntent().getSerializableExtra("srbean");
		// The name and account number are displayed only in their masked form, never raw.
		accountNameText.setText(MaskUtils.maskName(srbean.getBank_account_name()));
		settleAccountText.setText(MaskUtils.maskCardNo(srbean.getBank_account_no()));
		tradeTypeText.setText(srbean.getRemit_type());
		tradeAmountText.setText(WalletUtils.formatAmount(srbean.getRemit_amount()));
		createTimeText.setText(srbean.getCreate_time());
		String tradeStatus = null;
		// Only the exact status "SUCCESS" shows as remitted; any other value, including null,
		// shows as remitting.
		if("SUCCESS".equals(srbean.getStatus())){
			tradeStatus = getString(R.string.remitted);
		}else{
			tradeStatus = getString(R.string.remitting);
		}
		tradeStatusText.setText(tradeStatus);
	}

	//设置点击事件的监听器
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_left:
			this.finish();
			break;
		default:
			break;
		}
	}
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.balance_record_details);
		initViews();
		bindListeners();
		// fillData runs last because it writes into the text views that initViews looks up.
		fillData();
	}
	
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		ActivityStack.removeActivity(this);
	}
}
