/*
 * Lets the user pick an address from nearby places and returns it to the caller as the activity
 * result. The place list starts from the intent extras. It is replaced when LocationHelper reports
 * a new fix, which follows a relocation tap or a grant for request code 300. It is replaced again
 * by a keyword search in the current city on each non-empty edit of the search field. All three
 * paths write into the one poiItems list and then rebuild the adapter over it. Picking a row
 * returns just that row's address, while going back returns the last located address with its
 * adCode.
 */
package com.talnerel.wallet.activity.auth;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.baidu.location.BDLocation;
import com.baidu.location.Poi;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.poi.OnGetPoiSearchResultListener;
import com.baidu.mapapi.search.poi.PoiCitySearchOption;
import com.baidu.mapapi.search.poi.PoiDetailResult;
import com.baidu.mapapi.search.poi.PoiDetailSearchResult;
import com.baidu.mapapi.search.poi.PoiIndoorResult;
import com.baidu.mapapi.search.poi.PoiResult;
import com.baidu.mapapi.search.poi.PoiSearch;
import com.talnerel.base.activity.BaseActivity;
import com.talnerel.base.util.LoadingUtils;
import com.talnerel.base.util.LogUtils;
import com.talnerel.base.utils.AsyncExecutor;
import com.talnerel.http.entity.location.PoiItem;
import com.talnerel.http.loc.LocationHelper;
import com.talnerel.wallet.R;
import com.yanzhenjie.permission.PermissionListener;

import java.util.ArrayList;
import java.util.List;

public class LocationSucActivity extends BaseActivity implements PermissionListener, LocationHelper.LocationCallBack, TextWatcher {
    @BindView(R.id.titleLeft)
    ImageView titleLeft;//返回
    @BindView(R.id.titleMid)
    TextView titleMid;
    @BindView(R.id.titleRight)
    TextView titleRight;
    private TextView titleView;
    @BindView(R.id.et_keyword)
    EditText etKeyword;//输入框（搜索关键字）
    @BindView(R.id.tv_location_place)
    TextView tvLocationPlace;//当前城市
    @BindView(R.id.tv_relocation)
    TextView tvRelocation;//重新定位
    @BindView(R.id.rv_address_list)
    RecyclerView rvAddressList;

    /**
     * City for keyword searches; taken from the intent and not changed by relocation.
     */
    private String cityName;//当前用户选择的城市
    /**
     * Shared by the intent data, location results and search results. Location and search clear
     * and refill it in place.
     */
    private List<PoiItem> poiItems = new ArrayList<>();
    /**
     * Returned on back; holds the intent's value until a location succeeds, then the fix's
     * address.
     */
    private String currentAddress;
    /**
     * Set only by onLocationSuc, so going back before any fix returns a null adCode.
     */
    private String adCode;
    private LocationAdapter adapter;
    private PoiSearch poiSearch;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_location_suc);
        ButterKnife.bind(this);
        initData();
        setListeners();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // poiSearch stays null if no keyword search has run.
        if (poiSearch != null) {
            poiSearch.destroy();
        }
    }

    private void setListeners() {
        etKeyword.addTextChangedListener(this);
        tvRelocation.setOnClickListener(this::onRelocateClick);
        titleLeft.setOnClickListener(this::onBackClick);
    }

    private void initData() {
        titleView = (TextView) findViewById(R.id.titleMid);
        titleView.setText(getString(R.string.auth_location));
        if (getIntent() != null) {
            currentAddress = getIntent().getStringExtra("currentLocation");
            cityName = getIntent().getStringExtra("cityName");//当前选择城市
            poiItems = (List<PoiItem>) getIntent().getSerializableExtra("poiItemList");
            showPoiItems(poiItems);
            tvLocationPlace.setText(currentAddress);
        }
        // LocationHelper is shared through getInstance. This registration is what routes
        // onLocationSuc and onLocationFail back to this screen.
        LocationHelper.getInstance().setCallBack(this);//定位地址数据回调
    }

    private void onRelocateClick(View v) {
        startLocating();
    }


    private void onBackClick(View v) {
        Intent intent = new Intent();
        // Going back still reports RESULT_OK, carrying currentAddress and adCode as last known.
        intent.putExtra("detailAddress", currentAddress);
        intent.putExtra("adCode", adCode);
        this.setResult(RESULT_OK, intent);
        finish();
    }

    private void onPoiItemPicked(List<PoiItem> poiItems, int position, final PoiItem poiItem) {
        Intent intent = new Intent();
        // Only the trimmed address is returned; no adCode extra is put on this path.
        intent.putExtra("detailAddress", poiItems.get(position).getPoiAddress().trim());
        this.setResult(RESULT_OK, intent);
        finish();
    }


    private void showPoiItems(List<PoiItem> poiItems) {
         adapter = new LocationAdapter(this, poiItems);
        rvAddressList.setAdapter(adapter);
        rvAddressList.setLayoutManager(new LinearLayoutManager(mContext));
        // The click lambda passes the list the adapter was built with, so a position indexes that
        // same list.
        adapter.setItemClickListener((position, value) -> {
            onPoiItemPicked(poiItems, position, value);
        });
    }

    @Override
    public void onSucceed(int requestCode, List<String> grantedPermissions) {
        switch (requestCode) {
            // Only request code 300 starts locating; other grants are ignored.
            case 300:
                String brand = Build.BRAND;
                startLocating();
                break;
            default:
                break;
        }
    }

    @Override
    public void onFailed(int requestCode, List<String> deniedPermissions) {

    }

    private void startLocating() {
        // The loading dialog is dismissed by onLocationSuc or onLocationFail.
        LoadingUtils.showLoading(mContext, "", 0, 20);
        LocationHelper.getInstance().start();
    }

    /**
     * POI数据搜索
     * @param keyword
     */
    private void searchPoi(String keyword) {
        // A new PoiSearch and listener are made on every call, and the field then points at the
        // newest one.
        poiSearch = PoiSearch.newInstance();
        poiSearch.setOnGetPoiSearchResultListener(new OnGetPoiSearchResultListener() {
                    @Override
                    public void onGetPoiResult(PoiResult result) {
                        // A null result or any error code leaves the current list unchanged.
                        if (result != null) {
                            SearchResult.ERRORNO errorno = result.error;
                            if (errorno == SearchResult.ERRORNO.NO_ERROR) {
                                List<PoiInfo> allPoi = result.getAllPoi();
                                // Cleared and refilled in place, and the adapter is then rebuilt
                                // over the new rows.
                                poiItems.clear();
                                for (PoiInfo poiInfo : allPoi) {
                                    PoiItem item = new PoiItem();
                                    item.setPoiAddress(poiInfo.address);
                                    item.setPoiName(poiInfo.name);
                                    poiItems.add(item);
                                }
                                // The rebuild is handed to AsyncExecutor.post rather than run
                                // inside this callback.
                                AsyncExecutor.post( () -> refreshPoiList());
                            }
                        }
                    }

                    @Override
                    public void onGetPoiDetailResult(PoiDetailResult poiDetailResult) {

                    }

                    @Override
                    public void onGetPoiDetailResult(PoiDetailSearchResult poiDetailSearchResult) {

                    }

                    @Override
                    public void onGetPoiIndoorResult(PoiIndoorResult poiIndoorResult) {

                    }

                    private void refreshPoiList(){
                        showPoiItems(poiItems);
                    }
                }
        );
        // Asks for the first page (pageNum 0) of matches within cityName, at most 5 places per
        // request.
        poiSearch.searchInCity(new PoiCitySearchOption()
                .city(cityName)
                .keyword(keyword)
                .pageNum(0)
                .pageCapacity(5));
    }

    @Override
    public void onLocationSuc(BDLocation bdLocation) {
        // The callback can arrive after this screen is gone, so no views are touched once the
        // activity is destroyed.
        if (isDestroyed()) return;
        poiItems.clear();
        // With no nearby places the list is shown empty rather than keeping the earlier rows.
        if (bdLocation.getPoiList() != null && bdLocation.getPoiList().size() != 0) {
            for (int p = 0; p < bdLocation.getPoiList().size(); p++) {
                Poi poi = bdLocation.getPoiList().get(p);
                PoiItem item = new PoiItem();
                item.setPoiAddress(poi.getAddr());
                item.setPoiName(poi.getName());
                poiItems.add(item);
            }
        }
        showPoiItems(poiItems);
        LoadingUtils.dismissLoading();
        currentAddress = bdLocation.getAddrStr();
        adCode = bdLocation.getAdCode();
        LogUtils.debug(TAG, "定位成功：" + currentAddress);
        tvLocationPlace.setText(currentAddress);
    }

    @Override
    public void onLocationFail(String msg) {
        // Only dismisses the loading dialog; the list and currentAddress keep their earlier
        // values.
        if (isDestroyed()) return;
        LogUtils.debug(TAG, "定位失败：");
        LoadingUtils.dismissLoading();
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Searches on every edit. Clearing the field starts no search, so the last results stay
        // listed.
        String keyword = etKeyword.getText().toString();
        if (!TextUtils.isEmpty(keyword)) {
            searchPoi(keyword);
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void afterTextChanged(Editable s) {

    }
}
