/*
 * Shows one coupon offer passed in through the launching intent and lets the user pick a quantity
 * and buy it. The quantity field is driven by the minus and plus buttons and by a text watcher
 * that keeps it within 1 to 999, and the total label is the quantity written with two decimals.
 * Buying runs the server call on a worker thread, whose reply is parsed there and turned into a
 * message for the main-thread handler. The handler either opens the offline pay screen and closes
 * this one, or shows a failure toast.
 */
package com.talnerel.wallet.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.talnerel.wallet.R;
import com.talnerel.http.entity.HttpClientBean;
import com.talnerel.wallet.util.SaveInfoUtil;
import com.talnerel.wallet.util.ServerInterface;
import com.talnerel.wallet.util.Utils;

import java.text.DecimalFormat;

public class CouponDetailActivity extends Activity implements View.OnClickListener{
	private EditText et_number;
	private String saleCount;
	private String customer_name;
	private TextView total_amount;

	private Button btn_payonline;
	private ImageView minus;
	private ImageView plus;
	private ImageView img_back;
	private TextView tv_coupon_customer_name;
	private TextView tv_buyCount;
	
	private String bank_CustomerNo;
	private String recommendCusNo;
	
	private static final int BUY_COUPON_SUCC = 100;
	private static final int BUY_COUPON_FAIL = 200;

	private String customer_no;
	private TextView tv_title;

	//处理异步消息
	private final Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch(msg.what){
			
			// A successful purchase replaces this screen with the offline pay screen, and finish
			// removes this one from the back stack.
			case BUY_COUPON_SUCC:
				Intent intent = new Intent(CouponDetailActivity.this,OffLinePayActivity.class);
				startActivity(intent);
				finish();
				break;
				
			case BUY_COUPON_FAIL:
				Utils.showToast(CouponDetailActivity.this, getResources().getString(R.string.purchase_fail));
				break;
			}
		}
	};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.coupon_detail);
		
		// initView must run first: it fills the views and sets the starting quantity "1" before
		// initListener attaches the watcher, so that first text does not pass through the watcher.
		initView();
		
		initListener();
	}


	private void initView() {
		tv_coupon_customer_name = (TextView) findViewById(R.id.tv_coupon_customer_name);
		et_number = (EditText) findViewById(R.id.et_number);
		tv_buyCount=(TextView) findViewById(R.id.tv_buyCount);
		total_amount = (TextView) findViewById(R.id.total_amount);
		total_amount.setText("总价：¥1.00");
		et_number.setText("1");
		
		minus = (ImageView) findViewById(R.id.minus);
		plus = (ImageView) findViewById(R.id.plus);
		
		img_back = (ImageView) findViewById(R.id.img_back_coupon_detail);
		tv_title = (TextView) findViewById(R.id.tv_title_coupon_detail);
		tv_title.setText(R.string.coupon_detail);
		
		// The values come only from the intent extras; the search screen in this document supplies
		// all of them except customer_no.
		customer_no = getIntent().getStringExtra("customer_no");
		bank_CustomerNo = getIntent().getStringExtra("bank_CustomerNo");
		customer_name = getIntent().getStringExtra("customer_name");
		saleCount = getIntent().getStringExtra("sale_count");
		recommendCusNo = getIntent().getStringExtra("recommend_cusNo");
		tv_buyCount.setText("已售"+saleCount);
		tv_coupon_customer_name.setText(customer_name);
		btn_payonline = (Button) findViewById(R.id.btn_payonline);
	}
    @Override
    protected void onResume() {
    	super.onResume();
    	
    }
    
    @Override
    protected void onDestroy() {
    	super.onDestroy();
    	
    }
	//初始化监听器
	private void initListener() {
		minus.setOnClickListener(this);
		plus.setOnClickListener(this);
		img_back.setOnClickListener(this);
		btn_payonline.setOnClickListener(this);
		et_number.addTextChangedListener(textWatcher);
		et_number.setInputType(InputType.TYPE_CLASS_NUMBER);//设置软键盘弹出的数字键盘
	}
	
	 public void onClick(View v) {
			switch (v.getId()) {
			case R.id.img_back_coupon_detail://返回
				finish();
				break;
			case R.id.minus: {//减一份
				String number_str = et_number.getText().toString();
				// An empty field is reset to 1 instead of being parsed, since Integer.parseInt
				// throws on "". Setting the text re-enters the watcher, which updates the total.
				if(number_str==null || "".equals(number_str)){
					et_number.setText("1");
					break;
				}
				int number = Integer.parseInt(number_str);
				// The quantity never goes below 1 here, so at 1 the press does nothing. For
				// example, 3 becomes 2 and the total reads 2.00.
				if(number>1){
					int number_target = (number-1);
					String number_target_str = String.valueOf(number_target);
					et_number.setText(number_target_str);
					String total_amount_format = formatNumber(number_target_str);
					total_amount.setText(getString(R.string.total_amount,total_amount_format));
				}
				break;
			}
			case R.id.plus: {//加一份
				String number_st = et_number.getText().toString();
				// From an empty field, plus jumps straight to 2 and treats the blank as the hint
				// value 1.
				if(number_st==null || "".equals(number_st)){
					et_number.setText("2");
					total_amount.setText(getString(R.string.total_amount,"2"));
					break;
				}
				int number_int = Integer.parseInt(number_st);
				// There is no upper check here; a result above 999 is pulled back to 999 in the
				// field by the watcher when setText fires it.
				int number_target = (number_int+1);
				String number_target_str = String.valueOf(number_target);
				et_number.setText(number_target_str);
				String total_amount_format = formatNumber(number_target_str);
				total_amount.setText(getString(R.string.total_amount,total_amount_format));
				break;
			}
			case R.id.btn_payonline://在线支付
				toPayOnline();
				break;
		default:
			break;	
			}
	 }
	
	//在线支付,调用购买接口
	private void toPayOnline() {
		// The server call blocks, so it runs on a new thread. An empty quantity is sent as 1,
		// matching the hint. If the request or the parsing throws, the exception is only printed
		// and no message reaches the handler, so the screen stays as it was.
		new Thread(new Runnable(){
			@Override
			public void run() {
				try {
					String buyCount = et_number.getText().toString().trim();//购买数量
					if(buyCount==null || "".equals(buyCount)){
						buyCount = "1";
					}
					Log.e("buyCount..",buyCount);
					Log.e("customer_name..",customer_name);
					Log.e("bank_CustomerNo..",bank_CustomerNo);
					Log.e("recommendCusNo..",recommendCusNo);
					String resJsonStr = ServerInterface.commitCoupons(CouponDetailActivity.this, Utils.getBaseUrl(CouponDetailActivity.this), SaveInfoUtil.getUserId(CouponDetailActivity.this), SaveInfoUtil.getLoginKey(CouponDetailActivity.this), customer_name, bank_CustomerNo, buyCount, recommendCusNo);
					handleResult(resJsonStr);
					Log.e("购买优惠卷返回参数..", resJsonStr);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}).start();
		
	}
	
	/**
	 * Called on the worker thread, so it only posts a message. Code "00" means success, and any
	 * other code, including a null one, counts as failure.
	 */
	protected void handleResult(String resJsonStr) {
		HttpClientBean httpClientBean = Utils.getGson().fromJson(resJsonStr, HttpClientBean.class);
		String code = httpClientBean.getCode();
		if("00".equals(code)){
			Message msg = Message.obtain();
			msg.what = BUY_COUPON_SUCC;
			handler.sendMessage(msg);
			
		}else{
			Message msg = Message.obtain();
			msg.what = BUY_COUPON_FAIL;
			handler.sendMessage(msg);
		}
	}

	//线下支付
	private void toPayOffline() {
		
	}

	//获取输入框中的内容,添加监听
	private TextWatcher textWatcher = new TextWatcher() {
		boolean aa=false;
		// Runs on every edit, including the setText calls made here and by the buttons, so each
		// branch that rewrites the field re-enters this method before continuing. Leading zeros
		// parse away, so "007" gives a total of 7.00.
		public void onTextChanged(CharSequence s, int start, int before,int count) {
			String number_st = et_number.getText().toString();
			et_number.setSelection(number_st.length());//光标放在文字最后
			if (number_st != null && !"".equals(number_st)) {
				int number = Integer.parseInt(number_st);
				if(number>=1 && number<=999){
					String total_amount_format = formatNumber(number_st);
					total_amount.setText(getString(R.string.total_amount,total_amount_format));
				}else if(number>999 && number_st.length()>3){
					//最大限制为999
					et_number.setText("999");
					// Typing a fourth digit, for example 1234, replaces the text with 999. That
					// setText re-enters the watcher, which writes 999.00, and this line then
					// overwrites the label with 999.
					total_amount.setText(getString(R.string.total_amount,"999"));
				}else{
					// Reached only for zero ("0", "00" or "000"). The field is cleared and the
					// hint 1 is shown, and the clearing re-enters the watcher through the empty
					// branch below.
					Log.i("", "number="+number);
					et_number.setText("");
					et_number.setHint("1");
					et_number.setHintTextColor(getResources().getColor(R.color.color_text));
					total_amount.setText(getString(R.string.total_amount,"1"));
				}
				
			}else{
				// Empty text is treated as quantity 1: the hint shows 1 and the total uses 1.
				et_number.setHint("1");
				et_number.setHintTextColor(getResources().getColor(R.color.color_text));
				total_amount.setText(getString(R.string.total_amount,"1"));
			}
		}

		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		public void afterTextChanged(Editable s) {		
			Log.i("", "afterTextChanged， s="+s.toString());
		}
	};
		//格式化总价
		private String formatNumber(String source) {
			// Turns a quantity string into a price with two decimals, so "12" becomes "12.00". A
			// non-numeric string throws NumberFormatException.
			Double target = Double.parseDouble(source);
			DecimalFormat df = new DecimalFormat("0.00");
			String Target = df.format(target);
			return Target;
		}
}
