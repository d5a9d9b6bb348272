/*
 * Pages through the detail entries of one record, received as the "recordBean" extra. The first
 * request runs from initViews. A pull-to-refresh resets to page 1 and replaces the list, while
 * load-more advances the page and appends. requestRecords sends page, pageSize and the record's
 * requestNo and createTime on an IO thread. The result comes back on the main thread, to
 * onRecordsLoaded or to the error branch. The shared loadMode field tells those callbacks which
 * finish call to make. loadRecordBean must run before initViews, because that first request reads
 * recordBean.
 */
package com.talnerel.wallet.activity.cash;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnRefreshLoadMoreListener;
import com.talnerel.base.activity.BaseActivity;
import com.talnerel.base.adapter.BaseRecyclerAdapter;
import com.talnerel.base.adapter.SmartViewHolder;
import com.talnerel.base.util.LoadingUtils;
import com.talnerel.base.util.LogUtils;
import com.talnerel.base.util.MessageUtils;
import com.talnerel.http.callback.BaseCallbackObserver;
import com.talnerel.http.callback.ResponseMapper;
import com.talnerel.http.core.api.HttpApiManager;
import com.talnerel.http.entity.cashout.CashRecordBean;
import com.talnerel.http.entity.cashout.CashRecordDetailsBean;
import com.talnerel.http.entity.cashout.CashRecordDetailsParam;
import com.talnerel.wallet.R;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.List;

public class MergeOrderDetailsRecordListActivity extends BaseActivity {
    private TextView titleView;
    private SmartRefreshLayout refreshLayout;
    /**
     * These are compared against loadMode to route each response to the refresh or the load-more
     * handling.
     */
    private static int REFRESH_MODE = 0;
    private static int LOAD_MORE_MODE = 1;

    private RecyclerView recordList;
    private BaseRecyclerAdapter<CashRecordDetailsBean> adapter;
    /**
     * This starts at 0, which equals REFRESH_MODE, so the automatic first request is handled as a
     * refresh and replaces the adapter contents.
     */
    private int loadMode;
    /**
     * The page is 1-based and is sent as the request's start value.
     */
    private int page = 1;
    private int pageSize = 10;
    private CashRecordBean recordBean;

    private void loadRecordBean() {
        recordBean = (CashRecordBean) getIntent().getSerializableExtra("recordBean");
    }

    private void initViews() {
        titleView = (TextView) findViewById(R.id.tv_title);
        titleView.setText(R.string.cash_record_details);
        ImageView backButton = findViewById(R.id.iv_func);
        backButton.setImageResource(R.mipmap.icon_back);
        backButton.setOnClickListener(this::onBackClick);
        refreshLayout = (SmartRefreshLayout) findViewById(R.id.refreshLayout);
        refreshLayout.setOnRefreshLoadMoreListener(new OnRefreshLoadMoreListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                // A refresh always restarts from page 1, whatever page load-more had reached.
                loadMode = REFRESH_MODE;
                page = 1;
                requestRecords();
            }

            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
                loadMode = LOAD_MORE_MODE;
                // page is advanced before the request. An error rolls it back; an empty response
                // does not, so the next load-more asks for the page after it.
                page++;
                requestRecords();
            }
        });
        recordList = findViewById(R.id.recordList);
        DividerItemDecoration itemDecoration = new DividerItemDecoration(this, DividerItemDecoration.VERTICAL);
        itemDecoration.setDrawable(ContextCompat.getDrawable(this, R.drawable.divider));
        recordList.addItemDecoration(itemDecoration);

        recordList.setLayoutManager(new LinearLayoutManager(this));
        adapter = new BaseRecyclerAdapter<CashRecordDetailsBean>(R.layout.item_cash_record1) {
            @Override
            protected void onBindViewHolder(SmartViewHolder holder, CashRecordDetailsBean recordBean, int position) {
                holder.setText(R.id.tv_account_money, recordBean.getAmountTxt());
                holder.setText(R.id.tv_time, recordBean.getCreateTime());
            }
        };
        recordList.setAdapter(adapter);

        // 默认请求一次数据
        requestRecords();
    }

    /**
     * Builds the query from the current page and the parent record, then subscribes. Each call
     * shows the loading dialog, and both callbacks hide it.
     */
    private void requestRecords() {
        CashRecordDetailsParam param = new CashRecordDetailsParam();
        // The page number, not a row offset, goes into start. For example, page 3 with pageSize 10
        // sends start "3" and limit "10".
        param.setStart(String.valueOf(page));
        param.setLimit(String.valueOf(pageSize));
        // The parent record's requestNo and createTime select which record's details are returned.
        param.setRequestNo(recordBean.getRequestNo());
        param.setCreateDate(recordBean.getCreateTime());
        LogUtils.warn("123456", param.toString());
        showLoading(15);
        // The chain subscribes on an IO thread and observes on the main thread, so onNext and
        // onError may touch views directly.
        HttpApiManager.getInstance().getApiService().queryCashRecordDetails(param.toRequestBody())
                .map(new ResponseMapper<>())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseCallbackObserver<List<CashRecordDetailsBean>>(context) {
                    @Override
                    public void onNext(List<CashRecordDetailsBean> cashRecordDetailsBeans) {
                        hideLoading();
                        onRecordsLoaded(cashRecordDetailsBeans);
                    }

                    @Override
                    public void onError(Throwable e) {
                        hideLoading();
                        // A failed refresh just ends the spinner as failed. A failed load-more
                        // also steps page back, so the next load-more retries the same page.
                        if (loadMode == REFRESH_MODE) {
                            refreshLayout.finishRefresh(false);
                        } else if (loadMode == LOAD_MORE_MODE) {
                            page--;
                            refreshLayout.finishLoadMore(false);
                        }
                        // The throwable's message is shown to the user as a toast.
                        MessageUtils.showToast(MergeOrderDetailsRecordListActivity.this, e.getMessage());
                    }
                });
    }

    /**
     * In refresh mode the adapter contents are replaced; in load-more mode the new items are
     * appended. An empty list still goes through these calls.
     */
    public void onRecordsLoaded(List<CashRecordDetailsBean> datas) {
        if (loadMode == REFRESH_MODE) {
            refreshLayout.finishRefresh();
            adapter.refresh(datas);
        } else if (loadMode == LOAD_MORE_MODE) {
            adapter.loadMore(datas);
            refreshLayout.finishLoadMore();
        }
    }


    private void onBackClick(View view) {
        finish();
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cash_record_item_list);
        loadRecordBean();
        initViews();

    }

    public void showLoading(int color) {
        // The dialog always shows the fixed 加载中 text; only the color comes from the caller.
        LoadingUtils.showLoading(this, "加载中", 0, color);
    }

    public void hideLoading() {
        LoadingUtils.dismissLoading();
    }
}
