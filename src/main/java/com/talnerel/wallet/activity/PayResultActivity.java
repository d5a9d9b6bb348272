/*
 * Displays a pay success or failure screen from a byte "result" extra, and closes on either the
 * confirm button or the title back icon.
 */
package com.talnerel.wallet.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.talnerel.wallet.R;

public class PayResultActivity extends BaseActivity implements View.OnClickListener{

	private TextView tv_result,title_mid;
	private Button btn_sure;
	private ImageView iv_result,title_left;
	
	int payResult;//1 - 成功 2 - 失败
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_pay_result);
		initData();
		initView();
		initListener();
	}
	
	private void initData(){
		try {
			// Read as a byte with default 0. A missing extra, or any value other than 1 or 2,
			// leaves the icon and text as the layout defines them.
			payResult = getIntent().getByteExtra("result", (byte) 0);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void initView(){
		title_mid = (TextView)findViewById(R.id.title_mid);
		title_mid.setText(R.string.pay_result_title);
		tv_result = (TextView)findViewById(R.id.tv_result);
		iv_result = (ImageView)findViewById(R.id.iv_result);
		title_left = (ImageView)findViewById(R.id.title_left);
		btn_sure = (Button)findViewById(R.id.btn_sure);
		
		if(payResult == 1){
			iv_result.setImageResource(R.drawable.trade_succ);
			tv_result.setText(R.string.pay_result_succ);
		}else if(payResult == 2){
			iv_result.setImageResource(R.drawable.trade_wrong);
			tv_result.setText(R.string.pay_result_fail);
		}
	}
	
	private void initListener(){
		title_left.setOnClickListener(this);
		btn_sure.setOnClickListener(this);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_sure:
		// Both controls fall through to the same finish call.
		case R.id.title_left:
			finish();
			break;

		default:
			break;
		}
	}

}
