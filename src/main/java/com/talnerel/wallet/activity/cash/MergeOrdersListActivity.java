/*
 * Loads orders through a CashPresenter and keeps only those with status WITHDRAWAL or
 * AGAIN_WITHDRAWAL. The user can tick orders one by one or through a select-all box. Each order
 * stores its own tick via setSelect, and the item listeners, the select-all listener and the
 * submit handler all read or write the orders list. ignoreCheckEvents stops select-all from
 * rewriting every order while an item change is being reflected on it. Submit passes the ticked
 * orders to MergeOrderCashExtractActivity. When that screen returns OK, select-all is cleared and
 * the orders are reloaded.
 */
package com.talnerel.wallet.activity.cash;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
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
import com.talnerel.base.util.MessageUtils;
import com.talnerel.http.entity.cashout.CashOutOrder1;
import com.talnerel.wallet.R;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class MergeOrdersListActivity extends BaseActivity implements View.OnClickListener, CashOrderView {
    private TextView titleView;
    private TextView filterButton;
    private RecyclerView recordList;
    private BaseRecyclerAdapter<CashOutOrder1> adapter;
    private Button submitButton;
    CheckBox selectAllBox;

    private CashPresenter presenter;
    private List<CashOutOrder1> orders = new ArrayList<>();
    private List<CashOutOrder1> selectedOrders = new ArrayList<>();
    private TextView emptyView;
    private RelativeLayout contentLayout;
    /**
     * Set only while an item checkbox handler updates selectAllBox, so that the select-all
     * listener returns without touching the orders.
     */
    private boolean ignoreCheckEvents = false;

    private void initViews() {
        titleView = (TextView) findViewById(R.id.tv_title);
        filterButton = (TextView) findViewById(R.id.tv_func);
        titleView.setText(R.string.cash_merge_orders);
        filterButton.setText("提现记录");
        filterButton.setOnClickListener(this::onClick);
        ImageView backButton = findViewById(R.id.iv_func);
        backButton.setImageResource(R.mipmap.icon_back);
        backButton.setOnClickListener(this::onBackClick);
        emptyView = findViewById(com.baidu.idl.face.platform.ui.R.id.tv_empty);
        contentLayout = findViewById(R.id.contentLayout);
        recordList = (RecyclerView) findViewById(R.id.recordList);
        selectAllBox = findViewById(R.id.cb_selectAll);
        submitButton = findViewById(R.id.btn_submit);
        submitButton.setOnClickListener(this::onClick);
        DividerItemDecoration itemDecoration = new DividerItemDecoration(this, DividerItemDecoration.VERTICAL);
        itemDecoration.setDrawable(ContextCompat.getDrawable(this, R.drawable.divider));
        recordList.addItemDecoration(itemDecoration);

        recordList.setLayoutManager(new LinearLayoutManager(this));
        presenter = new CashPresenterImpl(this, this);
        adapter = new BaseRecyclerAdapter<CashOutOrder1>(orders, R.layout.item_merge_orders) {

            @Override
            protected void onBindViewHolder(SmartViewHolder holder, CashOutOrder1 recordBean, int position) {
                holder.setText(R.id.tv_account_money, recordBean.getAmount());
                // The item listener is cleared before setChecked below. This way, restoring a
                // recycled row's state does not fire the listener left from the row it showed
                // before.
                holder.setText(R.id.tv_time, recordBean.getBusiness_time());
                ((CheckBox) holder.findView(R.id.cb_selectItem)).setOnCheckedChangeListener(null);
                ((CheckBox) holder.findView(R.id.cb_selectItem)).setChecked(recordBean.isSelect());
                ((CheckBox) holder.findView(R.id.cb_selectItem)).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        // This relies on adapter positions matching indices in orders, which the
                        // refresh with orders in showOrders sets up.
                        orders.get(holder.getAdapterPosition()).setSelect(isChecked);

                        ignoreCheckEvents = true;

                        // Unticking an item while select-all is on unticks select-all only.
                        // Otherwise syncSelectAll checks whether every order is now ticked. For
                        // example, with three orders and two ticked, ticking the third gives 3 of
                        // 3 and checks select-all.
                        if (!isChecked && selectAllBox.isChecked()) {
                            selectAllBox.setChecked(false);
                        } else {
                            syncSelectAll();
                        }

                        ignoreCheckEvents = false;
                    }
                });

            }


        };
        orders = new ArrayList<>();
        recordList.setAdapter(adapter);
        selectAllBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                if (ignoreCheckEvents) {
                    return;
                }

                // Select-all writes the same state into every order, then rebinds all rows so the
                // item checkboxes follow.
                for (int i = 0; i < orders.size(); i++) {
                    orders.get(i).setSelect(isChecked);
                }
                adapter.notifyDataSetChanged();
            }
        });

        // 默认请求一次数据
        presenter.loadOrders();
    }

    /**
     * Counts the ticked orders and checks select-all when that count equals the list size. It
     * never unchecks the box.
     */
    private void syncSelectAll() {
        int selectCount = 0;
        int count = orders.size();
        for (int i = 0; i < count; i++) {
            if (orders.get(i).isSelect()) {
                selectCount++;
            }
        }
        if (selectCount == count) {
            selectAllBox.setChecked(true);
        }
    }

    private void onBackClick(View view) {
        finish();
    }

    private void openRecordList() {
        startActivity(new Intent(this, MergeOrderRecordActivity.class));
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cash_merge_order_list);
        initViews();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The value 1010 matches the request code used when submit opens the extraction screen.
        if (resultCode == RESULT_OK && requestCode == 1010) {
            // 刷新数据
            selectAllBox.setChecked(false);
            presenter.loadOrders();
        }
    }

    @Override
    public void showLoading(int color) {
        LoadingUtils.showLoading(this, "加载中", 0, color);
    }

    @Override
    public void hideLoading() {
        LoadingUtils.dismissLoading();
    }

    @Override
    public void setPresenter(CashPresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void showOrders(List<CashOutOrder1> datas) {
        // The incoming list must be non-null. Only WITHDRAWAL and AGAIN_WITHDRAWAL orders are
        // kept, in their original order.
        orders.clear();
        for (int i = 0; i < datas.size(); i++) {
            if ("WITHDRAWAL".equals(datas.get(i).getStatus()) || "AGAIN_WITHDRAWAL".equals(datas.get(i).getStatus())) {
                orders.add(datas.get(i));
            }
        }
        // When nothing passes the filter, the empty view replaces the content layout.
        if (orders.size() < 1) {
            emptyView.setVisibility(View.VISIBLE);
            contentLayout.setVisibility(View.GONE);
        }
        adapter.refresh(orders);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btn_submit) {
            // The selection is rebuilt from scratch on each submit, so earlier taps leave nothing
            // behind.
            selectedOrders.clear();
            for (int i = 0; i < orders.size(); i++) {
                if (orders.get(i).isSelect()) {
                    selectedOrders.add(orders.get(i));
                }
            }
            if (selectedOrders.isEmpty()) {
                MessageUtils.showToast(this, "请选择合并提现订单");
                return;
            }
            Intent cashExtractIntent = new Intent(context, MergeOrderCashExtractActivity.class);
            // selectedOrders is an ArrayList, so the Serializable cast succeeds. The receiving
            // screen gets a snapshot of the ticked orders.
            cashExtractIntent.putExtra("cashOutList", (Serializable) selectedOrders);
            startActivityForResult(cashExtractIntent, 1010);
        } else if (id == R.id.tv_func) {
            openRecordList();
        }
    }
}
