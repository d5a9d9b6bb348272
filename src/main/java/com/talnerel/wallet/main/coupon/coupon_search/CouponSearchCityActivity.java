/*
 * Lets the user pick a city for the coupon search and hands the choice back over EventBus as a
 * CitySelectedEvent. onCreate binds the views, reads the current city name and code from the
 * intent, then asks the presenter to load. showCities stores the result in the shared
 * CouponCache.cityList, and onChildClick later indexes that same list by group and child position.
 * Tapping a city, or the confirm area, posts the selection and finishes the screen.
 */
package com.talnerel.wallet.main.coupon.coupon_search;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.talnerel.base.activity.BaseActivity;
import com.talnerel.base.util.LoadingUtils;
import com.talnerel.base.util.MessageUtils;
import com.talnerel.http.common.event.CitySelectedEvent;
import com.talnerel.wallet.R;
import com.talnerel.wallet.adapter.CityExpandableAdapter;
import com.talnerel.wallet.bean.CityListBean;
import com.talnerel.wallet.main.coupon.CouponCache;

import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class CouponSearchCityActivity extends BaseActivity implements View.OnClickListener, CityListView, ExpandableListView.OnChildClickListener {

    private TextView titleView;
    private LinearLayout confirmLayout;
    private ImageView backButton;
    private TextView cityNameView;
    private ExpandableListView cityListView;

    private CityExpandableAdapter adapter;
    private CityListPresenter presenter;

    /**
     * These start as the intent's values and are replaced when a city is tapped. The confirm area
     * posts whatever they hold, which is null if the launcher passed no extra.
     */
    private String cityName;
    private String cityCode;

    private void loadCityList() {
        presenter.loadCities();
    }

    private void initData() {
        presenter = new CityListPresenterImpl(context, this);
        cityName = getIntent().getStringExtra("cityName");
        cityCode = getIntent().getStringExtra("cityCode");
        cityNameView.setText(cityName);
        adapter = new CityExpandableAdapter(this);
        cityListView.setAdapter(adapter);
    }

    private void initViews() {
        titleView = findViewById(R.id.comm_title_tv);
        backButton = findViewById(R.id.comm_title_back_iv);
        confirmLayout = findViewById(R.id.title_right_ll);
        cityNameView = findViewById(R.id.coupon_search_city_name);
        cityListView = findViewById(R.id.coupon_search_city_listview);

        titleView.setText(getString(R.string.app_mch_credit_reward_page));
        backButton.setOnClickListener(this);
        confirmLayout.setOnClickListener(this);
        cityListView.setGroupIndicator(null);
        cityListView.setOnChildClickListener(this);
    }

    /**
     * The extra keys here must match the ones initData reads back from the intent.
     */
    public static void launch(Context context, String cityName, String cityCode) {

        Intent intent = new Intent(context, CouponSearchCityActivity.class);
        intent.putExtra("cityName", cityName);
        intent.putExtra("cityCode", cityCode);
        context.startActivity(intent);
    }

    @Override
    public void showError(String message) {
        // Clears the shared city list before refreshing, so a failed load leaves no earlier cities
        // behind in CouponCache.cityList.
        CouponCache.cityList.clear();
        adapter.notifyDataSetChanged();
        MessageUtils.showToast(context, message);
    }

    @Override
    public void showCities(List<CityListBean> cities) {
        // Replaces the shared list reference rather than copying into it. It then expands each
        // group so every city is visible without tapping a header.
        CouponCache.cityList = cities;
        adapter.notifyDataSetChanged();
        for (int i = 0; i < adapter.getGroupCount(); i++) {
            cityListView.expandGroup(i);
        }
    }

    @Override
    public void hideProgress() {
        LoadingUtils.dismissLoading();
    }

    @Override
    public void showProgress(int total) {
        LoadingUtils.showLoading(context, "", 0, total);
    }

    @Override
    public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {

        // Looks up the tapped city in CouponCache.cityList by group index, then by child index, so
        // that list must match the rows the adapter shows.
        cityName = CouponCache.cityList.get(groupPosition).getCitys().get(childPosition).getName();
        cityCode = CouponCache.cityList.get(groupPosition).getCitys().get(childPosition).getCityCode();
        // Clears the cached customer number before announcing the new city.
        // CouponSearchCustomerActivity uses cachedCustomerNo as its default city code.
        CouponCache.cachedUsername = "";
        CouponCache.cachedCustomerNo = "";
        EventBus.getDefault().post(new CitySelectedEvent(cityName, cityCode));
        finish();
        // Returning true marks the child click as handled.
        return true;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.comm_title_back_iv:
                finish();
                break;
            case R.id.title_right_ll:
                // If no city was tapped, confirm posts the name and code that came in the intent,
                // unchanged.
                EventBus.getDefault().post(new CitySelectedEvent(cityName, cityCode));
                finish();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_coupon_search_city);
        // initViews must run before initData, which writes to cityNameView and cityListView.
        // Loading starts last, so the adapter is set before results arrive.
        initViews();
        initData();
        loadCityList();
    }

}
