/*
 * Shows the coupon home screen: it finds the user's city by location or by a picked city, loads
 * that city's coupons and the category tabs through CouponPresenterImpl, and opens the search,
 * category, detail, collection and city-picker screens. The presenter is created in onStart and
 * answers on the main thread through the CouponView callbacks, which also fill the shared
 * CouponCache lists. LocationHelper reports to onLocationSuc or onLocationFail, which set cityCode
 * and turn pull-to-refresh on or off. EventBus events for a picked city, changed collections and
 * refresh requests reload or redraw the list; registration happens in onCreateView and ends in
 * onDestroy.
 */
package com.talnerel.wallet.main.coupon.coupon_home;

import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.baidu.location.BDLocation;
import com.talnerel.base.fragment.BaseWithPermissionFragment;
import com.talnerel.base.common.thread.ThreadManager;
import com.talnerel.base.storage.cache.CardAmountStoreFactory;
import com.talnerel.base.util.LogUtils;
import com.talnerel.base.util.MessageUtils;
import com.talnerel.http.common.event.CitySelectedEvent;
import com.talnerel.http.common.event.CouponCollectionsChangedEvent;
import com.talnerel.http.common.event.CouponRefreshEvent;
import com.talnerel.http.entity.CouponCustomerBean;
import com.talnerel.http.loc.LocationHelper;
import com.talnerel.wallet.R;
import com.talnerel.wallet.activity.coupon.CouponDetailActivity;
import com.talnerel.wallet.adapter.CouponCustomerAdapter;
import com.talnerel.wallet.bean.LmNoBean;
import com.talnerel.wallet.main.coupon.AllKindsActivity;
import com.talnerel.wallet.main.coupon.CouponCache;
import com.talnerel.wallet.main.coupon.CouponStore;
import com.talnerel.wallet.main.coupon.coupon_collect.CouponCollectActivity;
import com.talnerel.wallet.main.coupon.coupon_search.CouponSearchCityActivity;
import com.talnerel.wallet.main.coupon.coupon_search.CouponSearchCustomerActivity;
import com.talnerel.wallet.util.WalletUtils;
import com.talnerel.wallet.widget.ptr.PullToRefreshBase;
import com.talnerel.wallet.widget.ptr.PullToRefreshListView;
import com.yanzhenjie.permission.AndPermission;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class CouponFragment extends BaseWithPermissionFragment implements CouponView, View.OnClickListener, LocationHelper.LocationCallBack{
    private static final String TAG = "CouponFragment";
    private View rootView;
    private LinearLayout allKindsLayout;
    private LinearLayout activityLayout;
    private CouponPresenter presenter;
    private PullToRefreshListView listView;
    private CouponCustomerAdapter adapter;
    private EditText searchEdit;
    private TextView titleView;
    private TextView cityView;
    private ImageView backButton;
    private TextView collectButton;
    /**
     * Holds the seven category labels, indexed 0 to 6, looked up by built ids in initViews.
     */
    private TextView[] lmTextViews;
    private TextView allKindsText;
    /**
     * Holds the seven clickable category containers, indexed 0 to 6 like lmTextViews.
     */
    private LinearLayout[] lmLayouts;

    private boolean cityPickable = true;//选择城市是否可点，去逻辑就是如果定位成功但是省份在排除城市中，就不可以点

    /**
     * Both prefixes are six characters long. openLmSearch strips the text prefix's length from a
     * layout's resource name, so "LL_LM03" leaves "3".
     */
    private String lmTextIdPrefix = "TV_LM0";
    private String lmLayoutIdPrefix = "LL_LM0";

    private List<String> lmNames = new ArrayList<>();//所有类目的名称

    /**
     * Empty until a location succeeds or a city is picked. loadCoupons does nothing while it is
     * empty.
     */
    private String cityCode = "";
    private String cityName = "";
    /**
     * One Bundle is reused for every screen launched from here. Keys such as cityCode, lmNo, flag
     * and coupon are written into it and stay set for later launches.
     */
    private Bundle arguments;

    private View emptyView;

    private boolean locationSucceeded = false;//定位是否成功，默认为未成功

    private CouponStore collectionStore;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The guard avoids a second registration when the view is recreated while the fragment
        // instance is still registered.
        if (!EventBus.getDefault().isRegistered(this)){
            EventBus.getDefault().register(this);
        }
        this.rootView = inflater.inflate(R.layout.v_coupon_main, container, false);
        initDatas();
        initViews(rootView);
        return rootView;
    }

    /**
     * 初始化数据
     */
    private void initDatas(){
        this.arguments = getArguments();
        // Arguments are null when the host intent had no extras. An empty Bundle keeps the later
        // put calls working.
        if (arguments == null){
            arguments = new Bundle();
        }
        CardAmountStoreFactory.init();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops LocationHelper, which holds this fragment as its callback after startLocation.
        LocationHelper.getInstance().stop();
        EventBus.getDefault().unregister(this);
    }

    private void initViews(View rootView) {
        titleView =  rootView.findViewById(R.id.TV_title);
        cityView = rootView.findViewById(R.id.TV_city_name);//设置城市
        LinearLayout headerLayout = rootView.findViewById(R.id.ll_location);
        searchEdit = rootView.findViewById(R.id.ET_search);
        emptyView = rootView.findViewById(R.id.coupon_empty);
        listView = rootView.findViewById(R.id.lv_customers);
        backButton = rootView.findViewById(R.id.IV_back);
        collectButton = rootView.findViewById(R.id.collect_button);

        // The collect button's count is read from this store right away by updateCollectCount.
        collectionStore = new CouponStore(getActivity());

        updateCollectCount();

        collectButton.setOnClickListener(this);
        // The activity header is shown only when the fragment sits inside CouponActivity.
        if (getActivity() instanceof CouponActivity){
            activityLayout = rootView.findViewById(R.id.LL_activity);
            activityLayout.setVisibility(View.VISIBLE);
        }
        titleView.setText(R.string.coupon_title);
        cityView.setText(R.string.coupon_connect_location);
        // Pull-to-refresh stays off until onLocationSuc turns it on, because there is no city to
        // refresh yet.
        listView.setMode(PullToRefreshBase.Mode.DISABLED);
        listView.getLoadingLayoutProxy(true, false).setPullLabel(getString(R.string.coupon_pull_to_refresh_from_start));
        listView.getLoadingLayoutProxy(true, false).setRefreshingLabel(getString(R.string.coupon_pull_to_refresh_refreshing_label));
        listView.getLoadingLayoutProxy(true, false).setReleaseLabel(getString(R.string.coupon_pull_to_refresh_release_label));
        listView.setOnRefreshListener(refreshView -> onPullRefresh(refreshView));
        adapter = new CouponCustomerAdapter(getActivity());
        listView.setAdapter(adapter);
        listView.setEmptyView(emptyView);

        // The position indexes the adapter's current customer list.
        adapter.setItemClickListener(position -> openCouponDetail(position));

        backButton.setOnClickListener(this);

        // Ids are built from the prefixes, e.g. i = 0 gives "TV_LM01" and "LL_LM01". Each built id
        // must resolve to a view in v_coupon_main for the listener calls below.
        int lmLength = 7;//类目的个数
        lmTextViews = new TextView[lmLength];
        for (int i = 0;i < lmLength; i++) {
            String lmIdName = lmTextIdPrefix + (i+1);
            int lm0Id = getResources().getIdentifier(lmIdName,"id",getActivity().getPackageName());
            lmTextViews[i] = rootView.findViewById(lm0Id);
        }
        allKindsText = rootView.findViewById(R.id.TV_all_kinds);
        lmLayouts = new LinearLayout[lmLength];
        for (int i = 0;i < lmLength; i++) {
            String lmIdName = lmLayoutIdPrefix + (i+1);
            int lm0Id = getResources().getIdentifier(lmIdName,"id",getActivity().getPackageName());
            lmLayouts[i] = rootView.findViewById(lm0Id);
            lmLayouts[i].setOnClickListener(this);
        }

        allKindsLayout = rootView.findViewById(R.id.LL_all_kinds);

        allKindsLayout.setOnClickListener(this);
        // The field is not focusable, so a tap reaches onClick and opens the search screen instead
        // of starting text entry.
        searchEdit.setFocusable(false);
        searchEdit.setOnClickListener(this);
        cityView.setOnClickListener(this);
    }

    public static CouponFragment newInstance(Bundle bundle){
        CouponFragment fragment = new CouponFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * 根据当前城市加载优惠券
     */
    private void loadCoupons(){
        // Without a city code there is nothing to query, so a refresh event or a picked city with
        // an empty code is ignored.
        if (TextUtils.isEmpty(cityCode)) return;
        presenter.loadCoupons(cityCode);
        // Records the requested city's name in CouponCache.cachedUsername.
        CouponCache.cachedUsername = cityName;
    }

    /**
     * 定位失败
     */
    private void showLocationFailed() {
        cityView.setText(R.string.coupon_connect_location_failure);
    }

    /**
     * 显示定位的城市
     */
    private void showCityName() {
        cityView.setText(cityName);
    }

    /**
     * 选择类目操作
     * @param viewResName
     */
    private void openLmSearch(String viewResName){
        // Parses the category number from the resource name: "LL_LM05" minus six characters gives
        // 5, which selects CouponCache.lmNoList index 4. On a parse failure the exception is
        // printed and the value stays 0.
        int viewPosition = 0;
        try {
            int length = lmTextIdPrefix.length();
            String lmNumStr = viewResName.substring(length);
            viewPosition = Integer.parseInt(lmNumStr);
        }catch (Exception e){
            e.printStackTrace();
        }
        Intent intent = new Intent(getActivity(), CouponSearchCustomerActivity.class);
        // The lmNo is taken by list order, not by the "01" to "07" match that showLmTabs uses to
        // place the labels.
        arguments.putSerializable("lmNo", CouponCache.lmNoList.get(viewPosition - 1).getLmNo());
        arguments.putString("cityCode", cityCode);
        arguments.putString("flag","SWIPE");
        intent.putExtras(arguments);
        // Request code 100 is used for every launch here. CouponActivity forwards any RESULT_OK
        // whatever the code.
        startActivityForResult(intent,100);
    }

    private void openCouponDetail(int position) {
        Intent intent = new Intent(getActivity(), CouponDetailActivity.class);
        CouponCustomerBean customer = adapter.getCustomers().get(position);
        arguments.putSerializable("coupon", customer);
        intent.putExtras(arguments);
        startActivityForResult(intent,100);
    }

    @Override
    public void onCouponsLoaded(List<CouponCustomerBean> coupons) {
        // Keeps a copy of the latest list in CouponCache.collectedCoupons, which
        // onCouponCollectionsChange shows again.
        CouponCache.collectedCoupons.clear();
        CouponCache.collectedCoupons.addAll(coupons);
        adapter.setCustomers(coupons);
        listView.onRefreshComplete();
    }

    @Override
    public void onCouponsFailed() {
        LogUtils.verbose(TAG,"获取优惠券失败");
        // Clearing the adapter lets the list's empty view show.
        adapter.setCustomers(null);
        listView.onRefreshComplete();
    }

    @Override
    public void onLmFailed() {
    }

    @Override
    public void stopRefreshing() {
        listView.stopRefreshing();
    }

    /**
     * 下滑刷新
     * @param refreshView
     */
    private void onPullRefresh(PullToRefreshBase refreshView) {
        // Unlike loadCoupons, this skips the empty-city check and the cache update. The pull
        // gesture is only enabled in onLocationSuc.
        presenter.loadCoupons(cityCode);
    }

    /**
     * 点击监听事件的回调
     * @param view
     */
    @Override
    public void onClick(final View view) {
        switch (view.getId()){
            case R.id.IV_back:
                getActivity().finish();
                return;
            case R.id.ET_search:
                Intent intent = new Intent(getActivity(), CouponSearchCustomerActivity.class);
                arguments.putString("cityCode",cityCode);
                // Clears any category left in the shared arguments by an earlier category launch,
                // so the search screen receives no category.
                arguments.putString("lmNo",null);
                arguments.putString("flag","SWIPE");
                intent.putExtras(arguments);
                startActivityForResult(intent,100);
                return;
            //所有类目
            case R.id.LL_all_kinds:
                Intent kindsIntent = new Intent(getActivity(), AllKindsActivity.class);
                arguments.putString("cityCode",cityCode);
                kindsIntent.putExtras(arguments);
                startActivityForResult(kindsIntent,100);
                return;
            case R.id.TV_city_name:
                // Until a location has succeeded, the city label works as a retry: it checks the
                // permission and starts locating.
                if (!locationSucceeded){
                    this.checkLocationPermission();
                    return;
                }
                //选择城市
                if (cityPickable){
                    // The picked city comes back through CitySelectedEvent.
                    CouponSearchCityActivity.launch(getActivity(), cityName, cityCode);
                }
                return;
            case R.id.collect_button:
                CouponCollectActivity.start(getActivity(), arguments);
                return;
            case R.id.LL_LM01:
            case R.id.LL_LM02:
            case R.id.LL_LM03:
            case R.id.LL_LM04:
            case R.id.LL_LM05:
            case R.id.LL_LM06:
            case R.id.LL_LM07:
                String viewResName = getResources().getResourceEntryName(view.getId());   //将资源ID变成资源名
                // Categories open only once lmNoList is loaded and its first entry has an lmNo.
                if ((CouponCache.lmNoList != null)
                    && (!CouponCache.lmNoList.isEmpty())
                    && (CouponCache.lmNoList.get(0).getLmNo() != null)){
                    this.openLmSearch(viewResName);
                }
                return;
        }
    }

    /**
     * 更新收藏数量按钮
     */
    private void updateCollectCount(){
        List<CouponCustomerBean> items = collectionStore.loadAllCoupons();
        // A null list counts as 0.
        int count = items == null ? 0 : collectionStore.loadAllCoupons().size();
        String text = String.format(getResources().getString(R.string.coupon_collect_count), count);
        SpannableString spanStr = new SpannableString(text);
        // Colors red from index 4 up to two characters before the end; e.g. a 10-character text
        // gets indices 4 to 7 colored. The span therefore depends on the layout of the
        // coupon_collect_count string.
        spanStr.setSpan(new ForegroundColorSpan(Color.RED),4,text.length() - 2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        collectButton.setText(spanStr);
    }

    @Override
    public void onLmLoaded(List<LmNoBean.LmListBean> lmList) {
        //有可能本地缓存的lmList拿去了数据，把本地的移除，添加拿过来的数据
        CouponCache.lmNoList.clear();
        CouponCache.lmNoList.addAll(lmList);
        // The category tabs are redrawn from the server's list.
        showLmTabs(lmList);
    }

    /**
     * 一开始进来需要获取缓存的类目信息，如果为空再去联网获取
     */
    private void loadCachedLmList() {
        // Uses the cached categories when there are any. Otherwise it asks the presenter, whose
        // reply arrives in onLmLoaded or onLmFailed.
        List<LmNoBean.LmListBean> list = CouponCache.lmNoList;
        if ((list != null) && (list.size() != 0))
            showLmTabs(CouponCache.lmNoList);
        else {
            presenter.loadLmList();
        }
    }

    /**
     * 显示七个类目和所有类目按钮
     * @param lmList
     */
    private void showLmTabs(List<LmNoBean.LmListBean> lmList){
        // The drawable array is indexed like lmTextViews, 0 to 6.
        TypedArray imgs = getResources().obtainTypedArray(R.array.coupon_lm_images);
        lmNames.clear();
        for (LmNoBean.LmListBean lm : lmList){
            String lmNo = lm.getLmNo();
            String lmName = lm.getLmName();
            // lmNames follows the server's list order, not the slot order.
            lmNames.add(lmName);
            // The slot is chosen by the first of "01" to "07" found in lmNo: an lmNo containing
            // "03" goes to slot 2, and one containing none of them falls into slot 0. When two
            // entries map to one slot, the later one's label and icon remain.
            int lmPosition = 0;
            if (lmNo.contains("01")){
                lmPosition = 0;
            }else if (lmNo.contains("02")){
                lmPosition = 1;
            }else if (lmNo.contains("03")){
                lmPosition = 2;
            }else if (lmNo.contains("04")){
                lmPosition = 3;
            }else if (lmNo.contains("05")){
                lmPosition = 4;
            }else if (lmNo.contains("06")){
                lmPosition = 5;
            }else if (lmNo.contains("07")){
                lmPosition = 6;
            }
            final Drawable bd = imgs.getDrawable(lmPosition);    //根据下标获取
            lmTextViews[lmPosition].setText(lmName);
            bd.setBounds(0,0,bd.getMinimumWidth(),bd.getMinimumHeight());
            lmTextViews[lmPosition].setCompoundDrawables(null,bd,null,null);
        }
        // The all-kinds button gets its fixed label and icon after the seven slots are filled.
        final Drawable kindsBd =getResources().getDrawable(R.drawable.coupon_all_kinds);
        allKindsText.setText(getString(R.string.lucky_all_1));
        kindsBd.setBounds(0,0,kindsBd.getMinimumWidth(),kindsBd.getMinimumHeight());
        allKindsText.setCompoundDrawables(null,kindsBd,null,null);
    }

    @Override
    protected void onPermissionDenied(int requestCode, List<String> deniedPermissions) {
        // 301 is the location request code used by checkLocationPermission.
        if (requestCode == 301) {
            MessageUtils.showToast(getActivity(), getActivity().getString(R.string.message_permission_rationale_location));
        }
    }

    @Override
    protected void onPermissionGranted(int requestCode, List<String> grantedPermissions){
        if (requestCode == 301) {
            String brand = Build.BRAND;
            // On these brands WalletUtils runs an extra location check and starts locating through
            // the callback. Other brands start locating at once.
            if (brand.contains("Xiaomi") || brand.contains("Meizu")|| brand.contains("vivo")) {
                //小米、魅族、vivo 机型需额外检查定位权限后再定位
                WalletUtils.checkLocationPermission(getActivity(), brand, () -> startLocationAfterGrant());
            } else {
                startLocation();
            }

        }
    }

    /**
     * 立刻检测定位权限
     */
    private void checkLocationPermission() {
        if (AndPermission.hasPermission(getActivity(), "android.permission.ACCESS_FINE_LOCATION",
                "android.permission.ACCESS_COARSE_LOCATION")) {
            //已有权限时，需要的话先打开 GPS
            if (LocationHelper.greaterThanP() && !LocationHelper.isOPenGPS(getContext())) {
                LocationHelper.openGps(getActivity());
            } else {
                startLocation();
            }
        } else {
            requestPermission(301, "android.permission.ACCESS_COARSE_LOCATION", "android.permission.ACCESS_FINE_LOCATION");
        }
    }

    private boolean isProvinceExcluded(String province) {
        if (TextUtils.isEmpty(province)) {
            return false;
        }
        // getResources needs an attached fragment. While detached, the province counts as not
        // excluded.
        if (!isAdded()){
            return false;
        }

        String[] excludeProvinces = getResources().getStringArray(R.array.province_exclude);
        // The province must match an entry of province_exclude exactly.
        return Arrays.asList(excludeProvinces).contains(province);
    }

    /**
     * 定位权限获取到之后重新定位
     */
    private void startLocationAfterGrant() {
        startLocation();
    }

    /**
     * 定位到最终位置执行的回调
     * @param bdLocation
     */
    @Override
    public void onLocationSuc(BDLocation bdLocation) {
        // Overwrites any city that was picked earlier.
        cityCode = bdLocation.getCityCode();
        cityName = bdLocation.getCity();

        locationSucceeded = true;//定位成功
        cityPickable = !isProvinceExcluded(bdLocation.getProvince());//如果定位的省份在排除的省份列表中，不可选择城市

        // The callback may arrive off the main thread, so the label update is posted to the main
        // executor.
        ThreadManager.getInstance().getMainExecutor().execute(() -> showCityName());

        // Enables pull-to-refresh now that cityCode is set.
        listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        loadCoupons();
    }

    /**
     * 定位失败
     * @param s
     */
    @Override
    public void onLocationFail(String s) {
        LogUtils.debug(TAG,"定位失败：");
        // Keeps the city label as a retry button and turns pull-to-refresh off.
        locationSucceeded = false;
        listView.setMode(PullToRefreshBase.Mode.DISABLED);
        ThreadManager.getInstance().getMainExecutor().execute(() -> showLocationFailed());
    }

    /**
     * 接收选择城市的回调
     * @param e
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(CitySelectedEvent e) {
        LogUtils.debug(TAG, "选择的城市" + e.toString());
        cityName = e.getCityName();
        // A picked city replaces the located one. cityPickable is not recalculated.
        cityCode = e.getCityCode();
        cityView.setText(cityName);
        loadCoupons();
    }

    /**
     * 更新收藏列表
     * @param e
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCouponCollectionsChange(CouponCollectionsChangedEvent e){
        updateCollectCount();
        // Shows the last loaded list from CouponCache again instead of querying the server.
        adapter.setCustomers(CouponCache.collectedCoupons);
    }

    /**
     * 接收刷新优惠券事件
     * @param e
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCouponRefresh(CouponRefreshEvent e){
        loadCoupons();
    }

    /**
     * 城市为空时开始定位，并加载类目
     */
    @Override
    public void onStart() {
        super.onStart();
        LogUtils.debug(TAG,"onStart");
        // A new presenter is made on every start. loadCoupons, onPullRefresh and the category load
        // all use it, so they rely on onStart having run.
        presenter = new CouponPresenterImpl(getActivity(),this);
        // Locating runs only while no city code is known. Later starts keep the current city.
        if (TextUtils.isEmpty(cityCode)) {
            startLocation();
        }
        // 一开始进来需要获取缓存的类目信息，如果为空再去联网获取
        loadCachedLmList();
    }

    private void startLocation() {
        // The callback is set before starting, so results go to onLocationSuc or onLocationFail.
        LocationHelper.getInstance().setCallBack(this);
        LocationHelper.getInstance().start();
    }
}
