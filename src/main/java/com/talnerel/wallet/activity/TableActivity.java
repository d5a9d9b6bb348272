/*
 * Shows the transaction rules screen, made of three tables of TextViews that are bound in initView
 * under a fixed title, with a back button that finishes the activity. onCreate calls getData after
 * the views and listeners are set up. Messages to the handler close the loading bar, and the
 * success code also calls setData to fill the views.
 */
package com.talnerel.wallet.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.talnerel.wallet.R;
import com.talnerel.wallet.util.Utils;

/**
 * @desc 交易规则界面
 *
 */

public class TableActivity extends BaseActivity {
	
	/**
	 * Cells of the three tables in activity_table. Table one has debit and credit pairs, table two
	 * has common card cells, and table three has mc and ic pairs, each in three rows.
	 */
	private TextView tb1_debit_card_1,tb1_credit_card_1;
	private TextView tb1_debit_card_2,tb1_credit_card_2;
	private TextView tb1_debit_card_3,tb1_credit_card_3;
	private TextView tb2_common_card_1,tb2_common_card_2,tb2_common_card_3;
	private TextView tb3_mc_1,tb3_ic_1;
	private TextView tb3_mc_2,tb3_ic_2;
	private TextView tb3_mc_3,tb3_ic_3;
	private ImageView title_left;
	private TextView title_mid;
	
	/**
	 * Message codes the handler switches on; an unknown code does nothing.
	 */
	private static final int GET_DATA_SUCCESS = 1;
	private static final int GET_DATA_FAIL = 2;
	private static final int CONNECT_FIAL = 3;

	/**
	 * 请求
	 */
	private static final String BASE_CUSTOMER = "BASE_CUSTOMER";
	private static final String INIT_CUSTOMER = "INIT_CUSTOMER";
	private static final String AUTH_CUSTOMER = "AUTH_CUSTOMER";
	private static final String TAUTH_CUSTOMER = "TAUTH_CUSTOMER";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_table);
		initView();
		initListeners();
		getData();
	}
	
	/**
	 * @desc 初始化view
	 */
	private void initView() {
		tb1_debit_card_1 = (TextView) findViewById(R.id.tb1_debit_card_1);
		tb1_credit_card_1 = (TextView) findViewById(R.id.tb1_credit_card_1);
		tb1_debit_card_2 = (TextView) findViewById(R.id.tb1_debit_card_2);
		tb1_credit_card_2 = (TextView) findViewById(R.id.tb1_credit_card_2);
		tb1_debit_card_3 = (TextView) findViewById(R.id.tb1_debit_card_3);
		tb1_credit_card_3 = (TextView) findViewById(R.id.tb1_credit_card_3);
		
		tb2_common_card_1 = (TextView) findViewById(R.id.tb2_common_card_1);
		tb2_common_card_2 = (TextView) findViewById(R.id.tb2_common_card_2);
		tb2_common_card_3 = (TextView) findViewById(R.id.tb2_common_card_3);
		
		tb3_mc_1 = (TextView) findViewById(R.id.tb3_mc_1);
		tb3_ic_1 = (TextView) findViewById(R.id.tb3_ic_1);
		tb3_mc_2 = (TextView) findViewById(R.id.tb3_mc_2);
		tb3_ic_2 = (TextView) findViewById(R.id.tb3_ic_2);
		tb3_mc_3 = (TextView) findViewById(R.id.tb3_mc_3);
		tb3_ic_3 = (TextView) findViewById(R.id.tb3_ic_3);
		
		title_left = (ImageView) findViewById(R.id.title_left);
		title_mid = (TextView) findViewById(R.id.title_mid);
		title_mid.setText(getString(R.string.transaction_rule));
		
	}
	

	/**
	 * @desc 控件监听
	 */
	private void initListeners() {
		title_left.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
	
	/**
	 * Created on the main thread with the activity, so handleMessage runs on the UI thread.
	 */
	@SuppressLint("HandlerLeak")
	private final Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			// Every branch closes the loading bar only while the activity is not finishing. The
			// success branch also calls setData, even when the activity is finishing.
			switch (msg.what) {
			case GET_DATA_FAIL:
				// 判断是否需要关闭Loading
				if (TableActivity.this != null
						&& !TableActivity.this.isFinishing()) {
					Utils.closebar();
				}
				break;

			case GET_DATA_SUCCESS:
				if (TableActivity.this != null
						&& !TableActivity.this.isFinishing()) {
					Utils.closebar();
				}
				setData();
				break;
			case CONNECT_FIAL:
				
				if (TableActivity.this != null
						&& !TableActivity.this.isFinishing()) {
					Utils.closebar();
				}
				break;
			}

		}

	};
	
	
	
	/**
	 * @desc 填充view数据
	 */
	private void setData() {

	
	}
	
	private void getData() {
		
	
	}
	
}
