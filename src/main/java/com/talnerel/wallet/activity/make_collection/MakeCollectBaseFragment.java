/*
 * Shows a paged, date-filtered list for a subclass that supplies the request, the JSON array to
 * extract and the item parser. Pull-down starts a RefreshTask that replaces items with page 1,
 * while the first load, pull-up and a new date range start a LoadMoreTask that appends to items.
 * Both tasks run requestData off the main thread, parse the reply into the shared response field,
 * then call onDataLoaded. The fields page, startTime and endTime are shared with subclasses, and
 * requestData presumably reads them to build each request.
 */
package com.talnerel.wallet.activity.make_collection;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.talnerel.base.fragment.BaseFragment;
import com.talnerel.base.util.LoadingUtils;
import com.talnerel.base.util.MessageUtils;
import com.talnerel.http.common.utils.ErrorCodeUtil;
import com.talnerel.http.entity.HttpClientBean;
import com.talnerel.wallet.R;
import com.talnerel.wallet.util.WalletUtils;
import com.talnerel.wallet.widget.ptr.PullToRefreshBase;
import com.talnerel.wallet.widget.ptr.PullToRefreshListView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public abstract class MakeCollectBaseFragment<T> extends BaseFragment implements PullToRefreshBase.OnRefreshListener2<ListView> {
    /**
     * 日期范围
     */
    protected TextView dateRangeText;
    /**
     * 刷新组件
     */
    protected PullToRefreshListView listView;
    /**
     * Shown by the list whenever its adapter has no rows.
     */
    private TextView emptyView;
    /**
     * 返回的列表数据
     */
    protected List<T> items;
    /**
     * 开始时间
     */
    protected String startTime;
    /**
     * 结束时间
     */
    protected String endTime;
    /**
     * 获取日期
     */
    private Calendar calendar;
    /**
     * 分页的页码
     */
    protected int page = 1;
    /**
     * 返回信息
     */
    protected HttpClientBean response;
    /**
     * Set in onAttach and cleared in onDetach; LoadMoreTask uses it for the loading dialog and the
     * error toast.
     */
    protected Context context;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_quick_record;
    }

    public String getStartTime() {
        return startTime;
    }

    public String getEndTime() {
        return endTime;
    }

    /**
     * Called from initViews after dateRangeText is found, because it writes the label. If either
     * date is null or empty, both are set to today's date and the label is updated. Calendar.MONTH
     * is zero-based, so March (2) gives "3"; the parts are not zero-padded before
     * WalletUtils.formatDate. When both dates are already set, the label is left untouched.
     */
    private void initDefaultDates() {
        calendar = Calendar.getInstance();
        if ("".equals(startTime) || startTime == null || "".equals(endTime) || endTime == null) {
            String date = calendar.get(Calendar.YEAR) + "-" + (calendar.get(Calendar.MONTH) + 1) + "-" + calendar.get(Calendar.DAY_OF_MONTH);
            startTime = endTime = WalletUtils.formatDate(date);
            dateRangeText.setText(new StringBuilder(getString(R.string.in_the_time_range_of)).append(startTime).append(getString(R.string.sep)).append(endTime).toString());
        }
    }

    private void refreshData() {
        new RefreshTask().execute();
    }

    /**
     * 获取数据
     *
     * @return 接口返回的字符串
     */
    protected abstract String requestData();

    /**
     * 对应请求返回的数据，指定需要抽取的Json子数据
     *
     * @param response 返回的mobileData
     * @return 列表数据子项
     */
    protected abstract JSONArray extractArray(String response);

    /**
     * Mode BOTH turns on both pull-down (refresh) and pull-up (load more), and the two
     * loading-layout proxies get separate label sets.
     */
    protected void configureRefresh() {
        listView.setMode(PullToRefreshBase.Mode.BOTH);
        listView.getLoadingLayoutProxy(false, true).setPullLabel(getString(R.string.pull_to_refresh_pull_label));
        listView.getLoadingLayoutProxy(false, true).setRefreshingLabel(getString(R.string.pull_to_refresh_refreshing_label));
        listView.getLoadingLayoutProxy(false, true).setReleaseLabel(getString(R.string.pull_to_refresh_release_label));

        listView.getLoadingLayoutProxy(true, false).setPullLabel(getString(R.string.pull_to_refresh_pull_up_label));
        listView.getLoadingLayoutProxy(true, false).setRefreshingLabel(getString(R.string.pull_to_refresh_loading_more_label));
        listView.getLoadingLayoutProxy(true, false).setReleaseLabel(getString(R.string.pull_to_refresh_release_up_label));
        listView.setEmptyView(emptyView);
    }

    /**
     * Hook called after every reply with code "00", even when nothing was added to items;
     * LoadMoreTask also calls it for error codes it does not hand to ErrorCodeUtil.
     */
    protected void onDataLoaded() {

    }

    /**
     * Starts a LoadMoreTask: it shows the loading dialog and appends the results for the current
     * page to items.
     */
    protected void loadData() {

        new LoadMoreTask().execute();
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
        // The page advances before the request, so requestData sees the next page. LoadMoreTask
        // rolls it back if the request fails.
        page++;
        loadData();
    }

    /**
     * 解析response
     *
     * @param json 列表数据子项
     * @return 列表数据
     */
    public abstract List<T> parseItems(JSONArray json);

    @Override
    protected void bindListeners() {
        listView.setOnRefreshListener(this);
    }

    @Override
    protected void initViews(View v) {
        this.dateRangeText = (TextView) v.findViewById(R.id.date_range);
        this.listView = (PullToRefreshListView) v.findViewById(R.id.transaction_list);
        this.emptyView = (TextView) v.findViewById(R.id.no_data_info);
        configureRefresh();
        initDefaultDates();
    }

    @Override
    protected void initData() {
        // items must exist before any task posts, because both tasks clear it or add to it.
        items = new ArrayList<>();
        loadData();
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
        // A full refresh always starts again from page 1; RefreshTask leaves page alone even when
        // it fails.
        page = 1;
        refreshData();

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 100 is the one MakeCollectionsRecordsActivity uses to open the filter
        // screen; the result code is not checked, and a null data intent changes nothing.
        if (requestCode == 100) {
            if (data != null) {
                this.startTime = data.getStringExtra("startTime");
                this.endTime = data.getStringExtra("endTime");
                dateRangeText.setText(getString(R.string.in_the_time_range_of) + startTime + getString(R.string.sep) + endTime);
                // Clearing items and resetting page makes the appending LoadMoreTask act as a full
                // reload for the new range.
                items.clear();
                this.page = 1;
                loadData();
            }
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        this.context = null;
    }

    protected HttpClientBean parseResponse(String jsonStr) {
        // Maps the whole reply onto HttpClientBean with the shared instance from WalletUtils; the
        // list data stays a string in mobileData until extractArray handles it.
        return WalletUtils.gsonInstance().fromJson(jsonStr, HttpClientBean.class);
    }

    /**
     * Pull-down task: no loading dialog, and on success it replaces items instead of appending.
     */
    private class RefreshTask extends AsyncTask<Boolean, Void, String> {
        @Override
        protected String doInBackground(Boolean... params) {
            return requestData();
        }

        @Override
        protected void onPostExecute(String result) {
            listView.requestLayout();
            // Ends the pull animation before any early return, so the header never stays spinning.
            listView.onRefreshComplete();
            if (TextUtils.isEmpty(result)) {
                return;
            } else {
                // 显示数据结果
                response = parseResponse(result);
                if ("00".equals(response.getCode())) {
                    String json = response.getMobileData();

                    JSONArray array = extractArray(json);
                    if (array != null) {
                        List<T> rts = parseItems(array);
                        // An empty page leaves the current items in place rather than clearing the
                        // list.
                        if (rts != null && rts.size() > 0) {
                            items.clear();
                            items.addAll(rts);
                        }
                    }
                    onDataLoaded();
                } else {
                    // Only codes ErrorCodeUtil accepts are handled; any other non-"00" code is
                    // dropped with no message.
                    if (ErrorCodeUtil.shouldHandle(response.getCode().trim())) {
                        ErrorCodeUtil.handle(getActivity(), response.getCode().trim());
                    }
                }
            }

        }
    }

    private class LoadMoreTask extends AsyncTask<Boolean, Void, String> {
        @Override
        protected String doInBackground(Boolean... params) {
            return requestData();
        }

        @Override
        protected void onPostExecute(String result) {
            // Dismissed on every path, matching showLoading in onPreExecute.
            LoadingUtils.dismissLoading();
            listView.requestLayout();
            listView.onRefreshComplete();
            if (TextUtils.isEmpty(result)) {
                // Undoes the page++ from onPullUpToRefresh, so the same page is asked for again
                // next time; page never drops below 1.
                if (page > 1) { page--; }
                return;
            } else {
                // 显示数据结果
                response = parseResponse(result);
                if ("00".equals(response.getCode())) {
                    String json = response.getMobileData();


                    JSONArray array = extractArray(json);
                    if (array != null) {
                        List<T> rts = parseItems(array);
                        if (rts != null && rts.size() > 0) {
                            items.addAll(rts);
                        }
                    }
                    onDataLoaded();
                } else {
                    // A failed page is rolled back the same way; with page 1 (the first load or a
                    // new range) it stays 1.
                    if (page > 1) { page--; }
                    if (ErrorCodeUtil.shouldHandle(response.getCode().trim())) {
                        ErrorCodeUtil.handle(getActivity(), response.getCode().trim());
                    } else {
                        // Error codes ErrorCodeUtil does not take are shown to the user as the
                        // server's message, after onDataLoaded.
                        onDataLoaded();
                        MessageUtils.showToast(context, response.getMsg());
                        return;
                    }
                }
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            LoadingUtils.showLoading(context, null, 0, 10);
        }
    }

}
