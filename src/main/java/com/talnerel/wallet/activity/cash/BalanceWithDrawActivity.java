/*
 * Withdrawal screen: shows the user's bank card, lets the user pick a cash-out order from
 * BalanceOrderActivity, and submits that order's flow id through the presenter's submitT1.
 * onCreate binds the views, builds a CashPresenterImpl and then asks for customer info and orders;
 * answers come back through the CashInfoView callbacks. Success and error each open
 * PayResultActivity, with result byte 10 or 11, and close this screen.
 */
package com.talnerel.wallet.activity.cash;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.talnerel.base.activity.BaseActivity;
import com.talnerel.base.util.LoadingUtils;
import com.talnerel.base.util.MessageUtils;
import com.talnerel.base.util.UserInfoUtils;
import com.talnerel.http.entity.account.BaseCustomerInfoBean;
import com.talnerel.http.entity.cashout.CashOutOrder1;
import com.talnerel.wallet.R;
import com.talnerel.wallet.activity.result.PayResultActivity;
import com.talnerel.wallet.util.BankUtils;
import com.talnerel.wallet.widget.TipDialog;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class BalanceWithDrawActivity extends BaseActivity implements View.OnClickListener, CashInfoView {

	/**
	 * Set only from the request 1000 result; while it is null, requestWithdraw shows a toast and
	 * does not submit.
	 */
	private CashOutOrder1 selectedOrder;

	/**
	 * Filled by showOrders and sent whole to the order picker; the Serializable cast works because
	 * the field holds an ArrayList.
	 */
	private List<CashOutOrder1> orderList = new ArrayList<>();

	private TextView titleText;

	private TextView bankNameText;

	private TextView accountText;

	private TextView amountText;

	private TextView orderCountText;

	private ImageView bankTipView;

	private ImageView bankIcon;

	/**
	 * Assigned through setPresenter, not directly in onCreate.
	 */
	private CashPresenter presenter;

	private void requestWithdraw(){
		if (selectedOrder == null){
			MessageUtils.showToast(this, "请先选取需要提现的订单");
			return;
		}
		presenter.submitT1(selectedOrder.getFlow_id());
	}


	private void initViews(){
		bankTipView = (ImageView) findViewById(R.id.layout_cash_withdraw_item_bank_tip);
		bankIcon = (ImageView) findViewById(R.id.layout_cash_withdraw_item_bank_icon);
		bankNameText = (TextView) findViewById(R.id.layout_cash_withdraw_item_bankName);
		accountText = (TextView) findViewById(R.id.layout_cash_withdraw_bank_account);

		amountText = (TextView) findViewById(R.id.layout_cash_withdraw_amount);

		findViewById(R.id.title_left_button).setOnClickListener(this::onBackClick);
		titleText = (TextView) findViewById(R.id.title_text);
		titleText.setText(R.string.cash_withdraw_title);
		TextView rightText = (TextView) findViewById(R.id.title_right_button);
		rightText.setText("提现记录");
		rightText.setOnClickListener(this);

		orderCountText = (TextView) findViewById(R.id.layout_cash_withdraw_all_cash_order);
		findViewById(R.id.layout_cash_withdraw_cash_select).setOnClickListener(this);
		findViewById(R.id.layout_cash_withdraw_quota_tip).setOnClickListener(this);

		// Routed to the same onClick as the other views, which dispatches on the view id.
		findViewById(R.id.activity_cash_withdraw_btn_submit).setOnClickListener(this::onClick);

	}

	private void onBackClick(View v){
		finish();
	}

	private void openOrderList(){
		// With no orders loaded, a toast is shown instead of opening the picker.
		if (orderList.size() == 0){
			MessageUtils.showToast(this,"暂无可提现订单");
			return;
		}
		Intent intent = new Intent(this,BalanceOrderActivity.class);
		intent.putExtra("cashOutList", (Serializable) orderList);
		startActivityForResult(intent,1000);
	}

	private void openRecords(){
		Intent intent = new Intent(this,BalanceWithDrawRecordActivity.class);
		startActivity(intent);
	}

	@Override
	public void showPaymentSuccess() {
		Intent intent = new Intent(context, PayResultActivity.class);
		intent.putExtra("result", (byte) 10);
		startActivity(intent);
		finish();
	}

	@Override
	public void showLoading(int msg) {
		LoadingUtils.showLoading(this,"加载中",0,msg);
	}

	@Override
	public void hideLoading(){
		LoadingUtils.dismissLoading();
	}

	@Override
	public void showOrders(List<CashOutOrder1> orders) {
		// A null list keeps the previous orders; otherwise the list is replaced and counted, for
		// example 3 orders shows "(3笔)".
		if (orders == null){
			return;
		}
		orderList.clear();
		orderList.addAll(orders);
		orderCountText.setText("(" + orderList.size() + "笔)");
	}

	@Override
	public void showMessage(String msg) {
		MessageUtils.showToast(this, msg);
	}

	// 请求结果 失败
	@Override
	public void showError(String msg) {
		Intent intent = new Intent(context, PayResultActivity.class);
		intent.putExtra("result", (byte) 11);
		intent.putExtra("msg", msg);
		startActivity(intent);
		finish();
	}

	@Override
	public void showCustomerInfo(BaseCustomerInfoBean baseCustomerInfoBean) {
		// Missing data, an empty account number or an empty bank name leave the card views
		// unchanged.
		if (baseCustomerInfoBean == null){
			return;
		}
		String bankAccountNo = baseCustomerInfoBean.getBankAccountNo();
		String openBankName = baseCustomerInfoBean.getOpenBankName();
		if(TextUtils.isEmpty(bankAccountNo) || TextUtils.isEmpty(openBankName)){
			return;
		}
		bankNameText.setText(BankUtils.getBankName(baseCustomerInfoBean.getBankCode()));
		int iconId = BankUtils.getBankSmallIconRes(baseCustomerInfoBean.getBankCode());
		// The union-pay icon hides the bank tip view, and any other icon shows it.
		if (iconId == R.drawable.ic_ditto_union_pay){
			if (bankTipView != null){
				bankTipView.setVisibility(View.GONE);
			}
		}else{
			if (bankTipView != null){
				bankTipView.setVisibility(View.VISIBLE);
			}
		}
		bankIcon.setImageResource(iconId);
		// Only the last four digits are shown, for example "6222001234567890" becomes "(7890)".
		accountText.setText("(" + bankAccountNo.substring(bankAccountNo.length()-4) + ")");
	}

	@Override
	public void showInfoError() {
		// Falls back to the card number kept by UserInfoUtils when customer info can't be loaded.
		accountText.setText("("+UserInfoUtils.getCardNo(this)+")");
	}

	@Override
	public void setPresenter(CashPresenter presenter) {
		this.presenter = presenter;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode,resultCode,data);
		// Only a RESULT_OK picker result with data counts; a missing order clears selectedOrder
		// but leaves the amounts of any earlier pick on screen.
		if (resultCode == RESULT_OK){
			if (data != null && requestCode == 1000){
				CashOutOrder1 order = (CashOutOrder1) data.getSerializableExtra("ORDER_RESULT");
				this.selectedOrder = order;
				if (selectedOrder == null){
					return;
				}
				amountText.setText(selectedOrder.getAmount());
				TextView routeFundText = (TextView) findViewById(R.id.layout_cash_withdraw_route_fund);
				TextView fundText = (TextView) findViewById(R.id.layout_cash_withdraw_fund);
				// Shows the order's settle fee and remit amount, each followed by "元".
				routeFundText.setText(selectedOrder.getSettle_fee() + "元");
				fundText.setText(selectedOrder.getRemit_amount() + "元");
			}
		}
	}

	@Override
	public void onClick(View v){
		int id = v.getId();
		switch (id){
			case R.id.activity_cash_withdraw_btn_submit:
				requestWithdraw();
				break;
			case R.id.title_right_button:
				openRecords();
				break;
			case R.id.layout_cash_withdraw_cash_select:
				openOrderList();
				break;
			case R.id.layout_cash_withdraw_quota_tip:
				// Shows the quota tip dialog; the case then falls into default, which only breaks.
				TipDialog dialog = TipDialog.newInstance(R.string.cash_amount_tip, 0, 0);
				dialog.show(getSupportFragmentManager(), "");
			default:
				break;
		}
	}

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_balance_withdraw);
		initViews();
		// The new presenter is not stored here; the next two calls use the presenter field, which
		// must have been set through setPresenter by then.
		new CashPresenterImpl(this,this);
		presenter.loadCustomerInfo();
		presenter.loadOrders();
	}




}
