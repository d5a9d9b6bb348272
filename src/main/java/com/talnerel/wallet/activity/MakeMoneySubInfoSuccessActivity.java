/*
 * Shows the result of a collection. The card number and amount arrive as string extras from either
 * card screen and are copied into two text views during view setup. The finish button then opens
 * MainActivity. The screen registers with ActivityStack in initView and unregisters in onDestroy.
 */
package com.talnerel.wallet.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.talnerel.wallet.R;
import com.talnerel.base.util.ActivityStack;
import com.talnerel.wallet.main.MainActivity;

/**
 * 收款结果
 */
public class MakeMoneySubInfoSuccessActivity extends Activity {
	private ImageView bank_icon;
	private TextView card_num;
	private TextView sum;
	private Button btn_finish;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.store_make_collections_success);
		initView();
		initListener();
	}

	private void initView() {
		ActivityStack.addActivity(this);
		bank_icon=(ImageView) findViewById(R.id.iv_bank_icon);
		card_num=(TextView) findViewById(R.id.tv_card_num);
		sum=(TextView) findViewById(R.id.tv_sum);
		btn_finish=(Button) findViewById(R.id.btn_finish);
		// "cardNo" and "money" are the keys that both collection screens put into the intent.
		card_num.setText(getIntent().getStringExtra("cardNo"));
		sum.setText(getIntent().getStringExtra("money"));
	}

	private void initListener() {
		btn_finish.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// No intent flags are set and this screen is not finished here, so it and the
				// earlier collection screens stay on the back stack.
				Intent intent = new Intent(MakeMoneySubInfoSuccessActivity.this,MainActivity.class);
				startActivity(intent);


			}
		});
	}

	@Override
	protected void onDestroy() {
		
		super.onDestroy();
		// Balances the ActivityStack.addActivity call made in initView.
		ActivityStack.removeActivity(this);

	}

	
}
