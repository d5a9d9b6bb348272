/*
 * Shows a list of coupon categories and opens the coupon search screen for the one tapped. On
 * create it uses the category list in CouponCache if that list has entries. Otherwise a background
 * thread asks the server for it, parses the reply, stores it in CouponCache and posts message 600
 * to the main-thread handler. The handler splits the list into parallel name and number lists and
 * binds the adapter. A RESULT_OK coming back from the search screen is passed up to the caller,
 * and this screen then closes.
 */
package com.talnerel.wallet.main.coupon;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.talnerel.base.activity.BaseActivity;
import com.talnerel.base.util.LogUtils;
import com.talnerel.base.util.MessageUtils;
import com.talnerel.base.util.UrlUtils;
import com.talnerel.base.util.UserInfoUtils;
import com.talnerel.http.request.ServerRequests;
import com.talnerel.http.common.utils.ErrorCodeUtil;
import com.talnerel.http.entity.HttpClientBean;
import com.talnerel.wallet.R;
import com.talnerel.wallet.bean.LmNoBean;
import com.talnerel.wallet.main.coupon.coupon_search.CouponSearchCustomerActivity;
import com.talnerel.wallet.util.HandlerUtils;
import com.talnerel.wallet.util.WalletUtils;

import java.util.ArrayList;
import java.util.List;

public class AllKindsActivity extends BaseActivity {

    private TextView titleText;
    private ImageView backButton;
    private ListView categoryListView;
    private List<String> categoryNames; // 类目名称列表
    private List<String> categoryNos; // 类目号码列表

    // 地区号
    private String cityCode;

    /**
     * Bound to the main looper, so list and adapter updates that follow the background fetch run
     * on the UI thread.
     */
    private Handler uiHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // parseCategoryResponse posts 600 only after it has replaced CouponCache.lmNoList,
                // so the lists are rebuilt from the cache rather than from the message.
                case 600:
                    buildCategoryLists(CouponCache.lmNoList);
                    categoryListView.setAdapter(categoryAdapter); // 给listView设置adapter
                    categoryAdapter.notifyDataSetChanged();
                    break;
                case 700:
                    MessageUtils.showToast(AllKindsActivity.this, getResources().getString(R.string.utils_int_error));
                    break;
            }
        }
    };
    /**
     * Reads categoryNames directly; getCount returns 0 until buildCategoryLists has run at least
     * once.
     */
    private BaseAdapter categoryAdapter = new BaseAdapter() {
        @Override
        public int getCount() {
            return categoryNames == null ? 0 : categoryNames.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            CategoryViewHolder holder;
            // A row is inflated only when none is offered for reuse, and its holder is kept in the
            // view tag so a reused row skips findViewById.
            if (convertView == null) {
                holder = new CategoryViewHolder();
                convertView = View.inflate(context, R.layout.item_textview, null);
                holder.nameText = (TextView) convertView.findViewById(R.id.item_tv_text);
                convertView.setTag(holder);
            } else {
                holder = (CategoryViewHolder) convertView.getTag();
            }
            String s = categoryNames.get(position);
            holder.nameText.setText(s);
            return convertView;
        }
    };

    /**
     * Keeps the network request off the main thread; the result reaches the UI only through
     * uiHandler.
     */
    private void loadCategoriesAsync() {
        new Thread(() -> fetchCategories()).start();
    }

    private void setupListeners() {
        backButton.setOnClickListener(v -> onBackClicked(v));
        categoryListView.setOnItemClickListener((parent, view, position, id) -> openCouponSearch(parent, view, position, id));
    }

    private void initViews() {
        categoryListView =  findViewById(R.id.coupon_lv_alltext);
        titleText =  findViewById(R.id.title_tv_titlebar);
        titleText.setText(getString(R.string.allkinds));
        backButton =  findViewById(R.id.title_iv_back);
        if (getIntent() != null && getIntent().getStringExtra("cityCode")!=null) {
            cityCode = getIntent().getStringExtra("cityCode");
        }
    }

    /**
     * Exceptions from the request are printed and dropped, so a failed fetch leaves the list as it
     * was.
     */
    private void fetchCategories() {
        try {
            parseCategoryResponse(ServerRequests.getCustomerLm(context, UrlUtils.getBaseUrl(context), UserInfoUtils.getUserId(context), UserInfoUtils.getLoginKey(context)));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void onBackClicked(View v) {
        finish();
    }

    /**
     * 打开优惠券查询界面
     */
    private void openCouponSearch(AdapterView parent, View view, int position, long id) {
        // The position indexes both lists, which buildCategoryLists fills in the same order. For
        // example, position 2 gives the third name and the third number.
        String nameStr = categoryNames.get(position);
        String noStr = categoryNos.get(position);
        Intent intent = new Intent(context, CouponSearchCustomerActivity.class);
        // Builds on this screen's own launch extras, so they pass through to the search screen,
        // with lmName, lmNo and cityCode added or overwritten.
        Bundle extras = getIntent().getExtras();
        if (extras == null) {
            extras = new Bundle();
        }
        extras.putString("lmName", nameStr);
        extras.putString("lmNo", noStr);
        extras.putString("cityCode", cityCode); // 地区号
        intent.putExtras(extras);
        startActivityForResult(intent, 1);
    }

    /**
     * 创建两个列表，一个存放类目名，一个存放类目代码
     */
    private void buildCategoryLists(List<LmNoBean.LmListBean> list) {
        // Fresh lists replace the old ones on each call, so a rebuild never appends duplicates; a
        // null input leaves both lists empty.
        categoryNames = new ArrayList<>();
        categoryNos = new ArrayList<>();
        if (list == null) {
            return;
        }
        for (LmNoBean.LmListBean bean : list) {
            String name = bean.getLmName();
            String number = bean.getLmNo();
            categoryNames.add(name);
            categoryNos.add(number);
        }
    }

    /**
     * Expects a JSON envelope in which code "00" means success and mobileData is itself JSON
     * holding the category list. Other codes, after trimming, go to ErrorCodeUtil when it
     * recognizes them; otherwise the server's message is shown as a toast.
     */
    protected void parseCategoryResponse(String body) {
        try {
            HttpClientBean httpClientBean = WalletUtils.gsonInstance().fromJson(body, HttpClientBean.class);
            if ("00".equals(httpClientBean.getCode())) {
                String mobileData = httpClientBean.getMobileData();
                LmNoBean lmNoBean = WalletUtils.gsonInstance().fromJson(mobileData, LmNoBean.class);
                CouponCache.lmNoList = lmNoBean.getLmList();
                HandlerUtils.sendEmptyMessage(uiHandler, 600);
            } else {
                if (ErrorCodeUtil.isHandledErrorCode(httpClientBean.getCode().trim())) {
                    ErrorCodeUtil.handleErrorCode(AllKindsActivity.this,httpClientBean.getCode().trim());
                } else {
                    MessageUtils.showToast(AllKindsActivity.this, httpClientBean.getMsg());
                }
            }
        } catch (Exception e) {
            // Parsing failures end here with only a log entry, including a body that cannot be
            // parsed.
            e.printStackTrace();
            LogUtils.info("AllKindsActivity", "获取类目列表失败"+e);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwards a successful result from the search screen to whoever opened this screen, then
        // closes this screen.
        if (resultCode == Activity.RESULT_OK) {
            setResult(resultCode, data);
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_category);
        initViews();
        List<LmNoBean.LmListBean> list = CouponCache.lmNoList;
        // 如果类目列表缓存为空
        if (list == null || list.size() <= 0) {
            loadCategoriesAsync();
        } else {
            buildCategoryLists(CouponCache.lmNoList);
            categoryListView.setAdapter(categoryAdapter);
            categoryAdapter.notifyDataSetChanged();
        }

        setupListeners();
    }

    class CategoryViewHolder {
        TextView nameText;
    }
}
