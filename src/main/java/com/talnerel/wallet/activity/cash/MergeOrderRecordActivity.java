/*
 * Lists records in pages through a CashRecordQuery presenter, filtered by date range and status.
 * The presenter reports back through showRecords, showError and the loading methods. initViews
 * builds the list and constructs NewCashRecordPresenterImpl with this view. loadInitialData then
 * fills a default three-month range and asks for the first page. A pull-to-refresh or a filter
 * result goes through requestFirstPage, and a manual pull-up asks for the next page. The shared
 * page and loadMode fields tell the callbacks whether to replace or append, and where to step page
 * back.
 */
package com.talnerel.wallet.activity.cash;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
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
import com.talnerel.base.util.common.DensityUtils;
import com.talnerel.base.util.LoadingUtils;
import com.talnerel.base.util.LogUtils;
import com.talnerel.base.util.MessageUtils;
import com.talnerel.base.util.NetworkUtils;
import com.talnerel.http.entity.cashout.CashOutRecordBean;
import com.talnerel.http.entity.cashout.CashRecordBean;
import com.talnerel.wallet.R;
import com.talnerel.wallet.util.WalletUtils;
import com.yanzhenjie.recyclerview.SwipeRecyclerView;

import java.util.Calendar;
import java.util.List;

public class MergeOrderRecordActivity extends BaseActivity implements View.OnClickListener, CashRecordView {
    private TextView titleView;
    private TextView filterButton;
    private SmartRefreshLayout refreshLayout;
    private static int REFRESH_MODE = 0;
    private static int LOAD_MORE_MODE = 1;

    private SwipeRecyclerView recordList;
    private BaseRecyclerAdapter<CashRecordBean> adapter;
    /**
     * This field is assigned only in setPresenter; the constructor result in initViews is
     * discarded. It must therefore be set through setPresenter before loadInitialData queries.
     */
    CashRecordQuery presenter;
    private String startDate;
    private String endDate;
    private Calendar calendar;
    private int loadMode;
    TextView emptyView;
    private int page = 1;
    private int pageSize = 10;
    /**
     * The status stays empty until the filter screen returns one, and it is sent to the presenter
     * as is.
     */
    private String status = "";

    /**
     * Builds a centered hint text view with 55 dp padding at the sides and 30 dp at the top and
     * bottom. The -1 and -2 layout values are MATCH_PARENT and WAIT_CONTENT.
     */
    private View buildEmptyView() {
        TextView textView = new TextView(this);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(-1, -2);
        textView.setText("仅展示近三个月的记录，更多记录可通过选择时间查询。");
        textView.setPadding(
                DensityUtils.dpToPx(context, 55.0F),
                DensityUtils.dpToPx(context, 30.0F),
                DensityUtils.dpToPx(context, 55.0F),
                DensityUtils.dpToPx(context, 30.0F)
        );
        textView.setLayoutParams(layoutParams);
        textView.setGravity(Gravity.CENTER);
        return textView;
    }

    private void initViews() {
        filterButton = (TextView) findViewById(R.id.tv_func);
        filterButton.setText(R.string.cash_orderSelect);
        filterButton.setOnClickListener(this::onClick);
        titleView = (TextView) findViewById(R.id.tv_title);
        // This layout view is the one showRecords shows when a refresh comes back empty. It is
        // separate from the footer that buildEmptyView creates below.
        emptyView = findViewById(com.baidu.idl.face.platform.ui.R.id.tv_empty);
        titleView.setText(R.string.cash_order);
        refreshLayout = (SmartRefreshLayout) findViewById(R.id.refreshLayout);
        // With auto load-more off, the next page is only requested when the user pulls up.
        refreshLayout.setEnableAutoLoadMore(false);
        refreshLayout.setOnRefreshLoadMoreListener(new OnRefreshLoadMoreListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                requestFirstPage();
            }

            @Override
            public void onLoadMore(RefreshLayout refreshLayout) {
                loadMode = LOAD_MORE_MODE;
                // The page is advanced before the query. showRecords steps it back on an empty
                // result, and showError does so on failure.
                page++;
                presenter.queryRecords(startDate, endDate, String.valueOf(page), pageSize + "", status);
            }
        });
        findViewById(R.id.iv_func).setOnClickListener(this::onBackClick);
        recordList = (SwipeRecyclerView) findViewById(R.id.swipeRecyclerView);
        recordList.setLayoutManager(new LinearLayoutManager(this));
        // This local variable shadows the emptyView field. The footer is added once and stays
        // below the list rows.
        View emptyView = buildEmptyView();
        recordList.addFooterView(emptyView);

        calendar = Calendar.getInstance();
        adapter = new BaseRecyclerAdapter<CashRecordBean>(R.layout.item_cash_record_order) {
            @Override
            protected void onBindViewHolder(SmartViewHolder holder, CashRecordBean recordBean, int position) {
                holder.setText(R.id.tv_cashtime, recordBean.getCreateTime());
                holder.setText(R.id.tv_orderId, "订单号：" + recordBean.getRequestNo());
                holder.setText(R.id.tv_account_money, recordBean.getSettleAmountTxt());
                // Each known status sets its own color and label and then returns. For example,
                // FAIL shows 失败 in the alipay1 color.
                if (recordBean.getStatus().equals("PROCESSING")) {
                    holder.setTextColorRes(R.id.tv_cash_state, R.color.colorPrimary);
                    holder.setText(R.id.tv_cash_state, "处理中");
                    return;
                }
                if (recordBean.getStatus().equals("WAIT")) {
                    holder.setTextColorRes(R.id.tv_cash_state, R.color.colorPrimary);
                    holder.setText(R.id.tv_cash_state, "待处理");
                    return;
                }
                if (recordBean.getStatus().equals("FAIL")) {
                    holder.setTextColorRes(R.id.tv_cash_state, R.color.alipay1);
                    holder.setText(R.id.tv_cash_state, "失败");
                    return;
                }
                if (recordBean.getStatus().equals("SUCCESS")) {
                    holder.setTextColorRes(R.id.tv_cash_state, R.color.green);
                    holder.setText(R.id.tv_cash_state, "成功");
                    return;
                }


            }
        };
        recordList.setAdapter(adapter);
        // Tapping a row opens the detail screen, passing that row's record under "recordBean".
        adapter.setOnItemClickListener((p, v, pos, id) -> onItemClick(p, v, pos, id));
        // The constructor receives this activity both as context and as the view.
        new NewCashRecordPresenterImpl(this, this);
    }

    private void onBackClick(View view) {
        finish();
    }

    private void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent intent = new Intent(this, MergeOrderDetailRecordActivity.class);
        intent.putExtra("recordBean", adapter.getItem(position));
        startActivity(intent);
    }


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cash_record);
        initViews();
        loadInitialData();

    }


    /**
     * Runs only when no range is set yet. It defaults to a range ending today. For example, with
     * Calendar month index 5, the end is year-6-day and the start is year-3-day (three months
     * earlier, across the year end in January to March). Both strings then go through
     * WalletUtils.formatDate.
     */
    private void loadInitialData() {
        if (TextUtils.isEmpty(startDate) || TextUtils.isEmpty(endDate)) {
            int year = calendar.get(Calendar.YEAR);
            int month = calendar.get(Calendar.MONTH);
            int day = calendar.get(Calendar.DAY_OF_MONTH);
            // The month index is zero-based, so one is added when building the string.
            endDate = year + "-" + (month + 1) + "-" + day;
            Calendar start = (Calendar) calendar.clone();
            // Calendar.add rolls the year back as needed. For example, February 2 of one year
            // gives November 2 of the previous year.
            start.add(Calendar.MONTH, -3);
            startDate = start.get(Calendar.YEAR) + "-" + (start.get(Calendar.MONTH) + 1) + "-" + start.get(Calendar.DAY_OF_MONTH);
            endDate=WalletUtils.formatDate(endDate);
            startDate=WalletUtils.formatDate(startDate);
            // The dates are already stored by this point. A later pull-to-refresh therefore still
            // queries this range, even if no request was sent now.
            if (!NetworkUtils.isNetworkAvailable(context)) {
                LoadingUtils.dismissLoading();
                MessageUtils.showToast(context, getString(R.string.exception_nonetwork));
                return;
            }

            requestFirstPage();
        }

    }

    /**
     * Always restarts from page 1 in refresh mode, so showRecords replaces the list instead of
     * appending.
     */
    public void requestFirstPage() {
        page = 1;
        loadMode = REFRESH_MODE;
        presenter.queryRecords(startDate, endDate, "" + page, pageSize + "", status);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tv_func) {
            openFilter();
        }
    }

    private void openFilter() {
        // Request code 100 is the value onActivityResult checks for to accept the filter result.
        startActivityForResult(new Intent(this, CashFilterActivity.class), 100);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (data != null) {
            // Only an OK result with data replaces the range and status. A missing extra becomes
            // null and is passed to the presenter as such.
            if (resultCode == RESULT_OK && requestCode == 100) {
                startDate = data.getStringExtra("startTime");
                endDate = data.getStringExtra("endTime");
                status = data.getStringExtra("selectStatus");
                requestFirstPage();
            }
        }
    }

    @Override
    public void setPresenter(CashRecordQuery presenter) {
        this.presenter = presenter;
    }

    @Override
    public void showLegacyRecords(List<CashOutRecordBean> datas) {

    }

    @Override
    public void showRecords(List<CashRecordBean> datas) {
        // An empty refresh hides the whole refresh layout and shows the empty view. Data restores
        // both and replaces the adapter contents.
        if (loadMode == REFRESH_MODE) {
            refreshLayout.finishRefresh();
            if (datas == null || datas.isEmpty()) {
                emptyView.setVisibility(View.VISIBLE);
                refreshLayout.setVisibility(View.GONE);
                recordList.removeFooterView(buildEmptyView());
            } else {
                adapter.refresh(datas);
                emptyView.setVisibility(View.GONE);
                refreshLayout.setVisibility(View.VISIBLE);
            }
        } else if (loadMode == LOAD_MORE_MODE) {
            refreshLayout.finishLoadMore();
            if (datas == null || datas.isEmpty()) { // 已经没有数据
                page--; // 重置分页
                // For example, if page reached 3 and that page comes back empty, page drops to 2.
                // Because 2 > 1, the no-more-data state is set. If page 2 is empty, page drops to
                // 1 and the state is not set.
                if (page > 1) { // 当前页已经不是第一页,提示已经全部加载完毕
                    refreshLayout.finishLoadMoreWithNoMoreData();
                }
            } else {
                adapter.loadMore(datas);
            }
        }
    }

    /**
     * Errors are only logged; the user sees no message. A failed load-more steps page back.
     */
    @Override
    public void showError(String msg) {
        LogUtils.debug("CashRecordActivity", "findCashOutRecordFail" + msg);
        if (loadMode == REFRESH_MODE) {
            refreshLayout.finishRefresh(false);
        } else if (loadMode == LOAD_MORE_MODE) {
            page--;
            refreshLayout.finishLoadMore(false);
        }

    }

    @Override
    public void hideLoading() {
        LoadingUtils.dismissLoading();
    }

    @Override
    public void showLoading(int color) {
        // The loading dialog is shown with empty text, using the color the presenter passes in.
        LoadingUtils.showLoading(context, "", 0, color);
    }
}
