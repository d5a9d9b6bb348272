/*
 * Lists withdrawable cash-out orders and returns the one whose withdraw button the user taps. The
 * activity is the CashOrderView of a CashPresenterImpl: the presenter drives showLoading and
 * hideLoading and passes the list to showOrders, which fills the adapter. Tapping an enabled
 * button puts the order under "ORDER_RESULT" in a RESULT_OK intent and finishes, which
 * BalanceWithDrawActivity reads for its request 1000.
 */
package com.talnerel.wallet.activity.cash;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.talnerel.base.activity.BaseActivity;
import com.talnerel.base.adapter.BaseRecyclerAdapter;
import com.talnerel.base.adapter.SmartViewHolder;
import com.talnerel.base.util.LoadingUtils;
import com.talnerel.http.entity.cashout.CashOutOrder1;
import com.talnerel.wallet.R;

import java.util.List;

public class BalanceOrderActivity extends BaseActivity implements View.OnClickListener,CashOrderView {

	private TextView titleText;

	private BaseRecyclerAdapter<CashOutOrder1> orderAdapter;

	private RecyclerView recyclerView;

	private CashPresenter presenter;

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_wallet_cash_order_list);
		initViews();
	}

	private void initViews(){
		titleText = (TextView) findViewById(R.id.title_text);
		titleText.setText(R.string.cash_order_list_title);
		ImageView backBtn = (ImageView) findViewById(R.id.title_left_button);
		backBtn.setImageResource(R.drawable.black_bottom_left);
		backBtn.setOnClickListener(this::onBackClick);

		recyclerView = (RecyclerView) findViewById(R.id.activity_cash_order_recyclerView);
		DividerItemDecoration decoration = new DividerItemDecoration(this,DividerItemDecoration.VERTICAL);
		decoration.setDrawable(ContextCompat.getDrawable(this,R.drawable.shape_spice_divider));
		recyclerView.addItemDecoration(decoration);

		LinearLayoutManager layoutManager = new LinearLayoutManager(this);
		recyclerView.setLayoutManager(layoutManager);

		// The presenter gets this activity as both context and view; setPresenter can later
		// replace the reference.
		presenter = new CashPresenterImpl(this,this);
		presenter.loadOrders();

		orderAdapter = new BaseRecyclerAdapter<CashOutOrder1>(R.layout.item_wallet_cash_order_list) {
			private void selectOrder(CashOutOrder1 cashOutOrder1,View view){
				Intent intent = new Intent();
				intent.putExtra("ORDER_RESULT",cashOutOrder1);
				setResult(RESULT_OK,intent);
				finish();
			}
			@Override
			protected void onBindItem(SmartViewHolder holder, CashOutOrder1 model, int position) {
				holder.setText(R.id.item_cash_order_amount_text,model.getAmount());
				holder.setText(R.id.item_cash_order_time_text,model.getBusiness_time());
				String status = model.getStatus();
				if ("WITHDRAWAL".equals(status)){
					holder.setText(R.id.item_btn_cash_withdraw,"提现");
					holder.setAlpha(R.id.item_btn_cash_withdraw,1f);
					holder.setEnabled(R.id.item_btn_cash_withdraw,true);
				}else if ("AGAIN_WITHDRAWAL".equals(status)){
					holder.setText(R.id.item_btn_cash_withdraw,"再次提现");
					holder.setAlpha(R.id.item_btn_cash_withdraw,1f);
					holder.setEnabled(R.id.item_btn_cash_withdraw,true);
				}else if ("PROCESSING".equals(status)){
					holder.setText(R.id.item_btn_cash_withdraw,"提现");
					holder.setAlpha(R.id.item_btn_cash_withdraw,0.3f);
					holder.setEnabled(R.id.item_btn_cash_withdraw,false);
				}
				// The listener is reset on every bind, so a recycled row always returns the model
				// it currently shows.
				holder.findView(R.id.item_btn_cash_withdraw).setOnClickListener(view->selectOrder(model,view));
			}
		};
		recyclerView.setAdapter(orderAdapter);
		// Tapping the row itself does nothing; only the withdraw button selects an order.
		orderAdapter.setOnItemClickListener((parent, view, position, id) -> {
			return;
		});


	}

	private void onBackClick(View v){
		finish();
	}

	private void openFilter(){
		Intent intent = new Intent(this,CashFilterActivity.class);
		// The filter screen's result comes back under request code 1000.
		startActivityForResult(intent,1000);
	}

	@Override
	public void onClick(View v){
		int id = v.getId();
		switch (id){
			case R.id.title_right_button:
				openFilter();
				break;
		}
	}


	@Override
	public void showLoading(int msg) {
		LoadingUtils.showLoading(this,"加载中",0,msg);
	}

	@Override
	public void hideLoading() {
		LoadingUtils.dismissLoading();
	}

	@Override
	public void showOrders(List<CashOutOrder1> orders) {
		// Replaces the adapter's rows with the list passed in by the presenter.
		orderAdapter.setData(orders);
	}

	@Override
	public void setPresenter(CashPresenter presenter) {
		this.presenter = presenter;
	}

}
