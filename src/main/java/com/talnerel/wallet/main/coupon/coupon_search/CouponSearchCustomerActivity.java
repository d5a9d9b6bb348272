/*
 * Searches coupon merchants by city, category and the typed search text, pages through the
 * results, and opens a detail screen for a tapped merchant. Each load runs a CouponLoadTask whose
 * reply is parsed into the coupons list. A Handler message then copies coupons into the adapter
 * and toggles the empty view. Pull-down and the search button restart from page 1, and pull-up
 * asks for the next page. These paths share page, isLastPage, coupons and loadTask on the main
 * thread. A detail screen that returns RESULT_OK is passed straight back to this screen's caller.
 */
package com.talnerel.wallet.main.coupon.coupon_search;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.format.DateUtils;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.talnerel.base.util.ActivityStack;
import com.talnerel.base.util.LoadingUtils;
import com.talnerel.base.util.MessageUtils;
import com.talnerel.base.util.UrlUtils;
import com.talnerel.base.util.UserInfoUtils;
import com.talnerel.http.common.utils.ErrorCodeUtil;
import com.talnerel.http.entity.CouponCustomerBean;
import com.talnerel.http.entity.HttpClientBean;
import com.talnerel.http.request.ServerRequests;
import com.talnerel.wallet.R;
import com.talnerel.wallet.activity.coupon.CouponDetailActivity;
import com.talnerel.wallet.adapter.CouponCustomerAdapter;
import com.talnerel.wallet.main.MainActivity;
import com.talnerel.wallet.main.coupon.CouponCache;
import com.talnerel.wallet.util.WalletUtils;
import com.talnerel.wallet.widget.ptr.PullToRefreshBase;
import com.talnerel.wallet.widget.ptr.PullToRefreshListView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @desc :选择商户
 */
public class CouponSearchCustomerActivity extends Activity implements View.OnClickListener, AdapterView.OnItemClickListener {

    /**
     * 标题
     */
    private TextView titleView;
    private ImageView backButton;
    /**
     * 布局
     */
    private LinearLayout searchLayout;
    private EditText searchEdit;
    private Button searchButton;
    /**
     * 无数据View
     */
    private TextView emptyView;
    /**
     * 控制ListView
     */
    private PullToRefreshListView listView;
    /**
     * listView适配器
     */
    private CouponCustomerAdapter adapter;

    /**
     * 服务器返回数据
     */
    private HttpClientBean response;

    /**
     * 上下文
     */
    private Context context;

    /**
     * Both values go into every search request alongside the typed text and the page number.
     */
    private String categoryNo;
    private String cityCode;
    /**
     * Holds the launch extras, or a new Bundle when there were none. The back button and
     * openDetail add keys to it before forwarding it.
     */
    private Bundle extras;

    /**
     * Holds the "flag" extra. When it equals "SWIPE", the back button just finishes instead of
     * also opening MainActivity.
     */
    private String flag;
    /**
     * 数据
     */
    private List<CouponCustomerBean> coupons = new ArrayList<>();
    /**
     * 页数
     */
    private int page = 1;
    /**
     * 是否是最后一页 true 是 false 不是
     */
    private boolean isLastPage = false;
    /**
     * The load started last. A search or a pull-down reload cancels it before clearing coupons, so
     * its late reply does not land in the new list.
     */
    private CouponLoadTask loadTask;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 100 is the request code that openDetail and onItemClick use for the detail screen. An OK
        // result from it is relayed to this screen's caller, and this screen closes.
        if (requestCode == 100 && resultCode == Activity.RESULT_OK) {
            setResult(resultCode, data);
            finish();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // 搜索
            case R.id.scan_select_customer_query_btn:
                // Results are cleared before the load so handleResponse's addAll starts from an
                // empty list, and the search starts again from page 1, not yet at the last page.
                coupons.clear();
                page = 1;
                isLastPage = false;

                // Per AsyncTask, cancelling sends the old task to onCancelled instead of
                // onPostExecute. Passing false lets an in-flight request run to completion rather
                // than interrupting it.
                loadTask.cancel(false);
                loadTask = new CouponLoadTask();
                loadTask.execute(true);
                adapter.notifyDataSetChanged();
                break;
            case R.id.scan_select_customer_back_btn:
                // equals is called on the constant, so a missing flag takes the MainActivity
                // branch, with "CFID" set to 1 in the forwarded extras.
                if (!"SWIPE".equals(flag)) {
                    Intent intent = new Intent(this, MainActivity.class);
                    extras.putInt("CFID", 1);
                    intent.putExtras(extras);
                    startActivity(intent);
                }
                finish();

                break;
            case R.id.scan_select_customer_rl:
                // Tapping the search area hides the soft keyboard for the currently focused view's
                // window.
                InputMethodManager imm = (InputMethodManager) getSystemService(this.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                break;
            default:
                break;
        }

    }

    /**
     * This runs the search off the main thread. onPostExecute fills coupons through handleResponse
     * on the main thread, then posts 100 to redraw, whatever the outcome; a cancelled load does
     * neither. The returned array holds the reply, or is null when the request threw.
     */
    private class CouponLoadTask extends AsyncTask<Boolean, Void, String[]> {

        @Override
        protected String[] doInBackground(Boolean... params) {
            try {

                // The text is read each time a task runs, so paging sends whatever is in the field
                // at that moment.
                String termNoOrMno = searchEdit.getText().toString().trim();

                // page goes out as a string. It starts at 1 and is reset to 1 by reload and search.
                String content = ServerRequests.searchLmCustomer(context, UrlUtils.getBaseUrl(context), UserInfoUtils.getUserId(context), UserInfoUtils.getLoginKey(context), UserInfoUtils.getMerchantCode(context), cityCode, categoryNo, termNoOrMno, String.valueOf(page));
                // Wrapping the reply in a one-element array lets null stand for a request that
                // threw. A null reply from the server still arrives as result[0].
                return new String[]{content};
            } catch (InterruptedException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(String[] result) {
            // When the request threw, parsing is skipped, but 100 is still posted. That redraws
            // from the coupons already held and closes the refresh and loading indicators.
            if (result != null) {
                handleResponse(result[0]);
            }
            Message msg = Message.obtain();
            msg.what = 100;
            handler.sendMessage(msg);
        }
    }

    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            String info;
            switch (msg.what) {
                case 100:
                    // The adapter is cleared and refilled from the whole coupons list, so after a
                    // next page its rows hold every page loaded so far.
                    if (null != coupons && coupons.size() > 0) {
                        emptyView.setVisibility(View.GONE);
                        adapter.clear();
                        for (int i = 0; i < coupons.size(); i++) {
                            adapter.addCustomer(coupons.get(i));
                        }
                        adapter.notifyDataSetChanged();
                    } else {
                        emptyView.setVisibility(View.VISIBLE);
                    }
                    // This runs in both branches, stopping the pull indicator and closing the
                    // loading dialog whichever pull started the load.
                    listView.requestLayout();
                    listView.onRefreshComplete();
                    LoadingUtils.dismissLoading();
                    break;
                case 300:
                    // Reached from loadNextPage once isLastPage is set. It does not dismiss the
                    // loading dialog, because loadNextPage shows none on this path.
                    if (null == coupons || coupons.size() <= 0) {
                        emptyView.setVisibility(View.VISIBLE);
                    }
                    MessageUtils.showToast(CouponSearchCustomerActivity.this, getString(R.string.no_more_data));
                    listView.onRefreshComplete();
                    break;
                case 400:
                    reload();
                    break;
                case 500:
                    loadNextPage();
                    break;
                case 600:
                    info = CouponSearchCustomerActivity.this.getResources().getString(R.string.send_failure);
                    MessageUtils.showToast(CouponSearchCustomerActivity.this, info);
                    break;
                case 700:
                    LoadingUtils.dismissLoading();
                    info = CouponSearchCustomerActivity.this.getString(R.string.server_error);
                    MessageUtils.showToast(CouponSearchCustomerActivity.this, info);
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * 处理服务器返回来的数据
     *
     * @param result
     */
    private void handleResponse(String result) {
        // A null reply is reported through message 700 instead of being parsed.
        if (null == result) {
            WalletUtils.sendEmptyMessage(handler, 700);
            return;
        }

        try {

            String info;
            JSONObject json;
            List<CouponCustomerBean> couponShops = new ArrayList<>();

            // The envelope's code chooses the branch. With "00", mobileData holds a JSON array of
            // merchant objects.
            response = WalletUtils.gsonInstance().fromJson(result, HttpClientBean.class);

            String code = response.getCode();
            if ("00".equals(code)) {
                info = response.getMobileData();
                // A "00" reply with empty mobileData adds nothing and leaves isLastPage unchanged.
                if (null != info && !"".equals(info)) {
                    JSONArray jsonArray = new JSONArray(info);
                    for (int i = 0; i < jsonArray.length(); i++) {
                        json = jsonArray.getJSONObject(i);
                        CouponCustomerBean couponShop = WalletUtils.gsonInstance().fromJson(json.toString(), CouponCustomerBean.class);
                        couponShops.add(couponShop);
                    }
                    // Appends rather than replaces: paging accumulates into coupons, and the
                    // search button and reload clear it first.
                    coupons.addAll(couponShops);

                    // Fewer than 10 held coupons marks the last page. After that, until a new
                    // search, loadNextPage posts 300 instead of requesting.
                    if (coupons != null && coupons.size() < 10) {
                        // For example, a first page of 7 results leaves 7 held, which sets this to
                        // true.
                        isLastPage = true;
                    }
                }
                return;
            } else if (ErrorCodeUtil.isHandledErrorCode(response.getCode().trim())) {
                ErrorCodeUtil.handleErrorCode(this, response.getCode().trim());
                return;
            } else if ("01".equals(code)) {
                info = response.getMobileData();
                if (null != info && !"".equals(info)) {
                    info = response.getMobileData();
                } else {
                    return;
                }
            } else {
                info = response.getMsg();
            }
            MessageUtils.showToast(this, info);

        } catch (JSONException e) {
            e.printStackTrace();
            // A malformed array is reported through 700. Elements parsed before the bad one are
            // dropped, because they sit in couponShops until the loop finishes.
            WalletUtils.sendEmptyMessage(handler, 700);
        }
    }

    private void bindListeners() {
        backButton.setOnClickListener(this);
        searchButton.setOnClickListener(this);
        searchLayout.setOnClickListener(this);
        listView.setOnItemClickListener(this);
    }

    @SuppressWarnings("deprecation")
    private void initList() {
        // 允许下拉和上拉
        listView.setMode(PullToRefreshBase.Mode.BOTH);

        listView.getLoadingLayoutProxy(false, true).setPullLabel(getString(R.string.pull_refresh_label));
        listView.getLoadingLayoutProxy(false, true).setRefreshingLabel(getString(R.string.refreshing_label));
        listView.getLoadingLayoutProxy(false, true).setReleaseLabel(getString(R.string.release_refresh_label));

        listView.getLoadingLayoutProxy(true, false).setPullLabel(getString(R.string.pull_loading_label));
        listView.getLoadingLayoutProxy(true, false).setRefreshingLabel(getString(R.string.loading_label));
        listView.getLoadingLayoutProxy(true, false).setReleaseLabel(getString(R.string.release_loading_label));


        // Each pull stamps the current time as the last-updated label and hides the empty view. It
        // then posts 400 or 500 depending on refreshView.isHeaderShown().
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                String label = DateUtils.formatDateTime(getApplicationContext(), System.currentTimeMillis(),
                        DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);

                // Update the LastUpdatedLabel
                refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
                emptyView.setVisibility(View.GONE);
                Message msg;
                // Through the handler, 400 reaches reload and 500 reaches loadNextPage.
                if (refreshView.isHeaderShown()) {
                    msg = Message.obtain();
                    msg.what = 400;
                } else {
                    msg = Message.obtain();
                    msg.what = 500;
                }
                handler.sendMessage(msg);
            }
        });

        adapter = new CouponCustomerAdapter(this);
        ListView couponListView = listView.getRefreshableView();
        registerForContextMenu(couponListView);
        for (int i = 0; i < coupons.size(); i++) {
            adapter.addCustomer(coupons.get(i));
        }
        // Clicks reported by the adapter index adapter.getCustomers() directly, unlike
        // onItemClick, which shifts the position by one.
        adapter.setItemClickListener(position -> openDetail(position));
        couponListView.setAdapter(adapter);
    }

    private void initViews() {
        // Registers in ActivityStack here; onDestroy removes it.
        ActivityStack.addActivity(this);


        titleView = findViewById(R.id.scan_select_customer_title_tv);
        titleView.setText(getString(R.string.coupon));

        backButton = findViewById(R.id.scan_select_customer_back_btn);

        searchButton = findViewById(R.id.scan_select_customer_query_btn);
        searchLayout = findViewById(R.id.scan_select_customer_rl);

        emptyView = findViewById(R.id.selected_customer_empty_tv);

        listView = findViewById(R.id.selected_customer_lv);
        searchEdit = findViewById(R.id.scan_select_customer_et);

        // cachedCustomerNo is the default city code. CouponSearchCityActivity clears it whenever a
        // city is tapped there.
        cityCode = CouponCache.cachedCustomerNo;

        // The single & evaluates both sides, so the empty-string test also runs when the extra is
        // null. "".equals(null) is false, so the result is still false.
        if (null != getIntent() && null != getIntent().getStringExtra("lmNo") & !"".equals(getIntent().getStringExtra("lmNo"))) {
            categoryNo = getIntent().getStringExtra("lmNo");
        }
        if (null != getIntent() && null != getIntent().getStringExtra("flag")) {
            flag = getIntent().getStringExtra("flag");
        }
        // A "cityCode" extra overrides the cached value; without one, the cached value stays.
        if (null != getIntent() && null != getIntent().getStringExtra("cityCode")) {
            cityCode = getIntent().getStringExtra("cityCode");
        }
    }

    /**
     * 打开详情页面
     *
     * @param position
     */
    private void openDetail(int position) {
        Intent intent = new Intent(this, CouponDetailActivity.class);
        // Reuses the shared extras Bundle, so each tap overwrites the "coupon" key left by an
        // earlier one.
        CouponCustomerBean customer = adapter.getCustomers().get(position);
        extras.putSerializable("coupon", customer);
        intent.putExtras(extras);
        startActivityForResult(intent, 100);
    }

    /**
     * 加载下一页
     */
    private void loadNextPage() {
        // The page is advanced before the check. CouponLoadTask reads page when it runs, so after
        // page 1 a pull-up requests page 2.
        page++;
        if (isLastPage) {
            Message msg = Message.obtain();
            msg.what = 300;
            handler.sendMessage(msg);

        } else {

            // Shown here and dismissed when message 100 arrives after the task finishes.
            LoadingUtils.showLoading(this, null, 0, 10);

            loadTask = new CouponLoadTask();
            loadTask.execute(true);
        }
    }

    /**
     * 重新加载
     */
    private void reload() {

        // Cancels the earlier load before clearing coupons, so its late reply cannot land in the
        // reloaded list.
        loadTask.cancel(false);
        coupons.clear();
        adapter.notifyDataSetChanged();
        page = 1;


        LoadingUtils.showLoading(this, null, 0, 10);
        loadTask = new CouponLoadTask();
        loadTask.execute(true);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_coupon_select_customer);
        // Keeps the keyboard hidden when the screen opens, even though it has a text field.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        // context is set before initViews and the first load, because CouponLoadTask passes it to
        // the request and to UserInfoUtils.
        context = this;
        initViews();

        // extras must exist before any click or detail launch uses it, so a missing Bundle is
        // replaced by an empty one.
        extras = getIntent().getExtras();
        if (null == extras) {
            extras = new Bundle();
        }
        bindListeners();
        initList();
        // The first load shows no loading dialog. The list and the empty view update when message
        // 100 arrives.
        loadTask = new CouponLoadTask();
        loadTask.execute(true);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ActivityStack.removeActivity(this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (null != coupons && coupons.size() > 0) {
            // Position 0 is treated as a row above the data, so position 1 maps to coupons[0].
            // Positions outside 0 to size-1 after the shift are ignored.
            int resultIndex = position - 1;
            if (resultIndex >= 0 && resultIndex < coupons.size()) {
                CouponCustomerBean customer = coupons.get(resultIndex);
                Intent intent = new Intent(this, CouponDetailActivity.class);
                // Replaces extras with the intent's extras before adding the tapped coupon. The
                // detail result comes back to onActivityResult under request code 100.
                extras = getIntent().getExtras();
                extras.putSerializable("coupon", customer);
                intent.putExtras(extras);
                startActivityForResult(intent, 100);
            }
        }

    }
}
