/*
 * Pages through single-order withdrawal records for a date range and a status filter. onCreate
 * builds the views, creates CashRecordPresenterImpl with this as its view, sets the range to the
 * last three months and asks for page 1. Pull-to-refresh, load-more and the filter result all go
 * through query, which records the wanted page and then calls presenter, a field only setPresenter
 * assigns. The answer comes back in showLegacyRecords or showError, which use page to decide
 * whether to replace, append or step back. The loading dialog is driven through showLoading and
 * hideLoading.
 */
package com.talnerel.wallet.activity.cash;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnRefreshLoadMoreListener;
import com.talnerel.base.activity.BaseActivity;
import com.talnerel.base.adapter.BaseRecyclerAdapter;
import com.talnerel.base.adapter.SmartViewHolder;
import com.talnerel.base.util.LoadingUtils;
import com.talnerel.base.util.MessageUtils;
import com.talnerel.http.entity.cashout.CashOutRecordBean;
import com.talnerel.http.entity.cashout.CashRecordBean;
import com.talnerel.wallet.R;
import com.yanzhenjie.recyclerview.SwipeRecyclerView;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

/**
 * Withdrawal records of single orders (BalanceWithDrawActivity's "提现记录"), paged, for the last
 * three months or the range and status CashFilterActivity returns. Queries go through
 * CashRecordPresenterImpl and come back in showLegacyRecords.
 */
public class BalanceWithDrawRecordActivity extends BaseActivity implements CashRecordView {

    /**
     * Rows asked for per page; a page shorter than this ends the paging.
     */
    private static final int PAGE_SIZE = 10;

    private SmartRefreshLayout refreshLayout;
    private BaseRecyclerAdapter<CashOutRecordBean> adapter;
    private TextView emptyView;
    private CashRecordQuery presenter;
    private String startDate;
    private String endDate;
    /**
     * Starts empty and is replaced by the filter screen's selectStatus.
     */
    private String status = "";
    /**
     * Number of the page last requested; set before each query and stepped back when a later page
     * fails or comes back empty.
     */
    private int page = 1;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cash_record);
        initViews();
        new CashRecordPresenterImpl(this, this);
        // Locale.ROOT keeps the digits and separators of yyyy-MM-dd the same whatever the device
        // language.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.ROOT);
        Calendar calendar = Calendar.getInstance();
        endDate = format.format(calendar.getTime());
        // Calendar.add moves back three months, clamping the day where the earlier month is
        // shorter.
        calendar.add(Calendar.MONTH, -3);
        startDate = format.format(calendar.getTime());
        query(1);
    }

    private void initViews() {
        findViewById(R.id.iv_func).setOnClickListener(v -> finish());
        ((TextView) findViewById(R.id.tv_title)).setText(R.string.cash_withdraw_record_title);
        TextView filterButton = findViewById(R.id.tv_func);
        filterButton.setText(R.string.cash_orderSelect);
        filterButton.setOnClickListener(v -> openFilter());
        emptyView = findViewById(R.id.tv_empty);
        refreshLayout = findViewById(R.id.refreshLayout);
        refreshLayout.setOnRefreshLoadMoreListener(new OnRefreshLoadMoreListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout layout) {
                query(1);
            }

            @Override
            public void onLoadMore(@NonNull RefreshLayout layout) {
                // page is raised before the reply and lowered again in showLegacyRecords or
                // showError if that page yields nothing.
                query(page + 1);
            }
        });
        SwipeRecyclerView list = findViewById(R.id.swipeRecyclerView);
        list.setLayoutManager(new LinearLayoutManager(this));
        adapter = new BaseRecyclerAdapter<CashOutRecordBean>(R.layout.item_cash_record_order) {
            @Override
            protected void onBindItem(SmartViewHolder holder, CashOutRecordBean record, int position) {
                holder.setText(R.id.tv_orderId, "提现单号：" + record.getRequestNo());
                holder.setText(R.id.tv_cashtime, record.getCreateTime());
                holder.setText(R.id.tv_account_money, record.getAmount());
                // The constants are compared first, so a null status falls to the last branch;
                // anything other than SUCCESS, FAIL and WAIT shows as processing.
                if ("SUCCESS".equals(record.getStatus())) {
                    holder.setTextColorRes(R.id.tv_cash_state, R.color.green);
                    holder.setText(R.id.tv_cash_state, getString(R.string.cash_status_success));
                } else if ("FAIL".equals(record.getStatus())) {
                    holder.setTextColorRes(R.id.tv_cash_state, R.color.alipay1);
                    holder.setText(R.id.tv_cash_state, getString(R.string.cash_status_fail));
                } else if ("WAIT".equals(record.getStatus())) {
                    holder.setTextColorRes(R.id.tv_cash_state, R.color.colorPrimary);
                    holder.setText(R.id.tv_cash_state, getString(R.string.cash_status_wait));
                } else {
                    holder.setTextColorRes(R.id.tv_cash_state, R.color.colorPrimary);
                    holder.setText(R.id.tv_cash_state, getString(R.string.cash_status_processing));
                }
            }
        };
        list.setAdapter(adapter);
    }

    private void query(int wanted) {
        // Set before the request so the answer, which carries no page number, is handled as the
        // page that was asked for.
        page = wanted;
        presenter.queryRecords(startDate, endDate, String.valueOf(page), String.valueOf(PAGE_SIZE), status);
    }

    private void openFilter() {
        Intent intent = new Intent(this, CashFilterActivity.class);
        intent.putExtra("startTime", startDate);
        intent.putExtra("endTime", endDate);
        intent.putExtra("selectStatus", status);
        // Request code 100 is matched in onActivityResult; the current filter is passed so the
        // filter screen can show it.
        startActivityForResult(intent, 100);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled or empty result keeps the current filter and list.
        if (requestCode == 100 && resultCode == RESULT_OK && data != null) {
            startDate = data.getStringExtra("startTime");
            endDate = data.getStringExtra("endTime");
            status = data.getStringExtra("selectStatus");
            // A new filter always restarts from page 1.
            query(1);
        }
    }

    @Override
    public void setPresenter(CashRecordQuery presenter) {
        this.presenter = presenter;
    }

    /**
     * Page 1 replaces the list (an empty one shows the empty text); a later page is appended, and
     * a short or empty one ends the paging.
     */
    @Override
    public void showLegacyRecords(List<CashOutRecordBean> records) {
        if (page == 1) {
            refreshLayout.finishRefresh();
            adapter.refresh(records);
            boolean empty = records == null || records.isEmpty();
            emptyView.setVisibility(empty ? View.VISIBLE : View.GONE);
            refreshLayout.setVisibility(empty ? View.GONE : View.VISIBLE);
            // Re-enabled after a refresh, since an earlier load may have ended paging with
            // finishLoadMoreWithNoMoreData.
            refreshLayout.setEnableLoadMore(true);
        } else if (records == null || records.isEmpty()) {
            // Example: page 3 comes back empty, so page returns to 2 and a later load-more asks
            // for 3 again.
            page--;
            refreshLayout.finishLoadMoreWithNoMoreData();
            return;
        } else {
            adapter.loadMore(records);
            refreshLayout.finishLoadMore();
        }
        // Example: page 1 with 10 records leaves paging on; page 2 with 4 records is appended and
        // then ends it. A null or empty page 1 also ends it.
        if (records == null || records.size() < PAGE_SIZE) {
            refreshLayout.finishLoadMoreWithNoMoreData();
        }
    }

    @Override
    public void showRecords(List<CashRecordBean> checkAccountList) {
    }

    @Override
    public void showError(String message) {
        // Only later pages are stepped back; a failed page 1 keeps page at 1 and the current rows
        // stay.
        if (page > 1) {
            page--;
        }
        // Both finish calls run because nothing here records whether a refresh or a load-more was
        // pending.
        refreshLayout.finishRefresh();
        refreshLayout.finishLoadMore();
        MessageUtils.showToast(this, message);
    }

    @Override
    public void hideLoading() {
        LoadingUtils.dismissLoading();
    }

    @Override
    public void showLoading(int second) {
        LoadingUtils.showLoading(this, "加载中", 0, second);
    }
}
