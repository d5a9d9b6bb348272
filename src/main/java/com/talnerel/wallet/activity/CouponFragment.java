/*
 * Runs a coupon recommendation screen with three parts: a city label driven by location lookups,
 * seven merchant category tiles, and a pull-to-refresh list of recommended merchants. onStart
 * finds the views, wires the listeners and builds the list adapter. lazyLoad, called from outside
 * with a permission flag, starts location and fills the tiles. A location fix goes to
 * MyLocationListener, then a reverse geocode, then MyGetGeoCoderResultListener, which writes the
 * city into OApplication and posts UPDATE_CITY_AND_INIT. GetDataTask then fetches merchants for
 * that city code and posts UPDATE_LISTVIEW. Worker threads report only through the handler's
 * message codes, and the shared state lives in static OApplication fields and the static adapter.
 */
package com.talnerel.wallet.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.district.DistrictResult;
import com.baidu.mapapi.search.district.DistrictSearch;
import com.baidu.mapapi.search.district.OnGetDistricSearchResultListener;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.talnerel.wallet.R;
import com.talnerel.wallet.adapter.CouponRecommendAdapter;
import com.talnerel.wallet.application.OApplication;
import com.talnerel.wallet.bean.CouponCustomerBean;
import com.talnerel.http.entity.HttpClientBean;
import com.talnerel.wallet.bean.LmNoBean;
import com.talnerel.wallet.util.SaveInfoUtil;
import com.talnerel.wallet.util.ServerInterface;
import com.talnerel.wallet.util.UIHelper;
import com.talnerel.wallet.util.Utils;
import com.talnerel.wallet.widget.ptr.PullToRefreshBase;
import com.talnerel.wallet.widget.ptr.PullToRefreshListView;
import com.yanzhenjie.permission.AndPermission;
import com.yanzhenjie.permission.PermissionListener;
import com.yanzhenjie.permission.Rationale;
import com.yanzhenjie.permission.RationaleListener;
import com.yanzhenjie.permission.SettingService;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the click listener for the search box, location row, city label and category tiles, as
 * the list's item listener, and as the AndPermission callback that receives location permission
 * results.
 */
public class CouponFragment extends Fragment implements View.OnClickListener,
        AdapterView.OnItemClickListener,PermissionListener {
    private static final String TAG = "CouponFragment";
    private TextView frag_coupon_title;
    private LinearLayout ll_location;
    private EditText et_search;
    /**
     * Message codes for the handler below. They share one switch with GET_COUPONS_FAILE,
     * GET_LM_FAILE, GET_LM_SUCC, UPDATE_CITY_AND_INIT and CONNECT_SERVER_FAIL, so every value must
     * stay distinct from the others.
     */
    private static final int UPDATE_LISTVIEW = 100;
    private static final int ON_REFRESH_TOP = 400;
    private static final int TO_END_LIST = 300;
    private static final int ON_REFRESH_BOTTOM = 500;
    private PullToRefreshListView couponRecommendListView;// 优惠券推荐列表View
    /**
     * Static, so it outlives any single fragment instance; initPullListView replaces it with a new
     * adapter each time onStart runs.
     */
    private static CouponRecommendAdapter couponRecommendAdapter;// 优惠券推荐列表adapter
    private TextView no_record;
    private HttpClientBean httpClientBean;
    private String bankCustomerNo;
    private String saleCount;
    public static final int GET_COUPONS_FAILE = 30;
    private String recommendCusNo;// 推荐人卡号
    private String cityCode;// 城市code
    private static final int UPDATE_CITY_AND_INIT = 700;
    private static final int GET_LM_FAILE = 40;
    private static final int CONNECT_SERVER_FAIL = 800;
    /**
     * Shared by the search, city picker and category launches, so onActivityResult cannot tell
     * which screen returned and reloads the list for any of them.
     */
    private static final int REQUEST_CODE = 100;
    // 定位相关
    private LocationClient mLocationClient;
    private TextView tv_location_place;
    private static final int GET_LM_SUCC = 600;
    private LinearLayout ll_all_kinds;
    private TextView tv_all_kinds;
    /**
     * Prefixes joined with 1 to 7 in initView to form the ids LL_LM01 to LL_LM07 and TV_LM01 to
     * TV_LM07.
     */
    private String PREFIX_LL = "LL_LM0";
    private String PREFIX_TV = "TV_LM0";
    /**
     * Seven tile containers and their labels. Index i matches tile i + 1, lmList entry i in
     * onClick, and drawable position i in setLmIcon.
     */
    private LinearLayout[] LL_LM;
    private TextView[] TV_LM;
    private String currentCity;
    /**
     * Set in onCreateView; initView searches inside it, so onCreateView must run before onStart.
     */
    private View view = null;
    /**
     * Last city name and code from the reverse geocoder. They are passed to the city picker only
     * while areaAvailable is true.
     */
    private String locationCity;
    private String locationCityCode;
    // 搜索相关
    private DistrictSearch mDistrictSearch;
    private GeoCoder mSearch = null;
    /**
     * Created once so that onDestroy unregisters the same listener instance that initLocation
     * registered.
     */
    private final MyLocationListener myLocationListener = new MyLocationListener();
    public MyGetGeoCoderResultListener myGetGeoCoderResultListener = new MyGetGeoCoderResultListener();
    public MyGetDistricSearchResultListener myGetDistricSearchResultListener = new MyGetDistricSearchResultListener();
    /**
     * After a successful fetch, this field and OApplication.couponRecommendList point at the same
     * list, so clearing one also clears the other.
     */
    private List<CouponCustomerBean> couponCustomerList = new ArrayList<CouponCustomerBean>();// 推荐门店列表>>>缓存list
    private List<String> lmNameList = new ArrayList<String>();// lmName列表

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.i(TAG,"onCreateView");
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        view = inflater.inflate(R.layout.frag_coupon, container, false);
        return view;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.i(TAG,"onCreate");
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.i(TAG,"onResume");
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        Log.i(TAG,"onAttach");
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Log.i(TAG,"onActivityCreated");
    }

    @Override
    public void onStart() {
        super.onStart();
        Log.i(TAG,"onStart");
        // Runs on every start, not once: each time the views are looked up again, listeners are
        // set again and a new adapter is built from couponCustomerList.
        initView();
        initListener();
        initPullListView();
    }

    /**
     * Does nothing when permission is false. When it is true, location starts, and the tiles come
     * from the cached category list if it has entries; otherwise they are fetched from the server.
     */
    public void lazyLoad(boolean permission) {
        if (permission){
            initLocation();
            if (OApplication.lmList != null && OApplication.lmList.size() > 0) {
                setLmIcon(OApplication.lmList);
            } else {
                getLMData();
            }
        }
    }

    private void initView() {
        frag_coupon_title = (TextView) view.findViewById(R.id.frag_coupon_title);
        frag_coupon_title.setText(getString(R.string.coupon));
        ll_location = (LinearLayout) view.findViewById(R.id.ll_location);
        tv_location_place = (TextView) view.findViewById(R.id.tv_location_place);
        et_search = (EditText) view.findViewById(R.id.et_search);
        couponRecommendListView = (PullToRefreshListView) view
                .findViewById(R.id.coupon_recommend_listview);
        no_record = (TextView) view.findViewById(R.id.no_record);
        tv_location_place.setEnabled(false);
        // 如果当前页面已经有定位城市，直接展示定位城市，若为空，获取定位城市
        if (TextUtils.isEmpty(OApplication.currentLocateCity)) {
            tv_location_place.setText(R.string.fix_position_fail);
            tv_location_place.setTextColor(getResources().getColor(R.color.red1));
        } else {
            tv_location_place.setText(OApplication.currentLocateCity);
            tv_location_place.setTextColor(getResources().getColor(R.color.black));
            if (OApplication.couponRecommendList != null && OApplication.couponRecommendList.size() > 0) {
                couponCustomerList = OApplication.couponRecommendList;
                couponRecommendAdapter.clear();
                for (int i = 0; i < OApplication.couponRecommendList.size(); i++) {
                    couponRecommendAdapter.addCouponCustomer(couponCustomerList.get(i));
                }
                couponRecommendListView.setAdapter(couponRecommendAdapter);
                couponRecommendAdapter.notifyDataSetChanged();
            } else {
                new GetDataTask().execute();
            }
        }
        LL_LM = new LinearLayout[7];
        // Resolves ids LL_LM01 to LL_LM07 by name under the package "com.talnerel.wallet" (i = 0 gives
        // "LL_LM01"). The layout must define all seven, or setOnClickListener is called on null.
        for (int i = 0; i < LL_LM.length; i++) {
            String resIdStr = PREFIX_LL + (i + 1);
            int resID = getResources().getIdentifier(resIdStr, "id", "com.talnerel.wallet");
            LL_LM[i] = (LinearLayout) view.findViewById(resID);
            LL_LM[i].setOnClickListener(this);
        }
        ll_all_kinds = (LinearLayout) view.findViewById(R.id.ll_all_kinds);
        ll_all_kinds.setOnClickListener(this);
        // Label lookups use the same name scheme as the containers. setLmIcon writes into these by
        // position, so all seven ids must exist in the layout.
        TV_LM = new TextView[7];
        for (int i = 0; i < TV_LM.length; i++) {
            String resIdStr = PREFIX_TV + (i + 1);
            int resID = getResources().getIdentifier(resIdStr, "id", "com.talnerel.wallet");
            TV_LM[i] = (TextView) view.findViewById(resID);
        }
        tv_all_kinds = (TextView) view.findViewById(R.id.tv_all_kinds);
    }

    /**
     * 初始化监听
     */
    private void initListener() {
        // Because the box cannot take focus, a tap goes to onClick and opens the search screen
        // instead of starting text entry.
        et_search.setFocusable(false);
        et_search.setOnClickListener(this);
        ll_location.setOnClickListener(this);
        tv_location_place.setOnClickListener(this);
        couponRecommendListView.setOnItemClickListener(this);
    }

    /**
     * 初始化优惠券推荐下拉listview
     */
    private void initPullListView() {
        // Only the start (header) pull is enabled. Two label sets are still configured, one for
        // each of the two loading layout proxies.
        couponRecommendListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        couponRecommendListView.getLoadingLayoutProxy(false, true).setPullLabel(
                getString(R.string.pull_to_refresh_pull_label_down));
        couponRecommendListView.getLoadingLayoutProxy(false, true).setRefreshingLabel(
                getString(R.string.pull_to_refresh_refreshing_label_down));
        couponRecommendListView.getLoadingLayoutProxy(false, true).setReleaseLabel(
                getString(R.string.pull_to_refresh_release_label_down));
        couponRecommendListView.getLoadingLayoutProxy(true, false).setPullLabel(
                getString(R.string.pull_to_refresh_pull_label_up));
        couponRecommendListView.getLoadingLayoutProxy(true, false).setRefreshingLabel(
                getString(R.string.pull_to_refresh_refreshing_label_up));
        couponRecommendListView.getLoadingLayoutProxy(true, false).setReleaseLabel(
                getString(R.string.pull_to_refresh_release_label_up));
        couponRecommendListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                // Stamps the header with the current date and time, abbreviated, as the last
                // update label.
                String label = DateUtils.formatDateTime(getActivity(), System.currentTimeMillis(),
                        DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                // Update the LastUpdatedLabel
                refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
                no_record.setVisibility(View.GONE);
                // Pulling the header posts ON_REFRESH_TOP and the other direction posts
                // ON_REFRESH_BOTTOM. Both are routed through the handler rather than called
                // directly.
                if (refreshView.isHeaderShown()) {
                    // 下拉
                    Message msg = Message.obtain();
                    msg.what = ON_REFRESH_TOP;
                    handler.sendMessage(msg);
                } else {
                    // 上拉
                    Message msg = Message.obtain();
                    msg.what = ON_REFRESH_BOTTOM;
                    handler.sendMessage(msg);
                }
            }
        });
        // 为ListView设置adapter
        couponRecommendAdapter = new CouponRecommendAdapter(getActivity());
        ListView actualListView = couponRecommendListView.getRefreshableView();
        registerForContextMenu(actualListView);
        for (int i = 0; i < couponCustomerList.size(); i++) {
            couponRecommendAdapter.addCouponCustomer(couponCustomerList.get(i));
        }
        actualListView.setAdapter(couponRecommendAdapter);
    }

    /**
     * 刷新
     */
    private void toOnrefreshTop() {
        // Clearing this list can also empty OApplication.couponRecommendList when the two are the
        // same object, so the reload starts from an empty cache.
        couponCustomerList.clear();
        couponRecommendAdapter.notifyDataSetChanged();
        // The loading bar opened here is closed by Utils.closebar when UPDATE_LISTVIEW arrives
        // after the task finishes.
        Utils.loadingBar(getActivity(), null, 0, 10);
        new GetDataTask().execute(new Boolean[]{true});
    }

    /**
     * 上拉
     */
    private void toOnrefreshBottom() {
        // An end-of-list pull loads no more pages. It only posts TO_END_LIST, which shows a toast
        // and ends the refresh animation.
        Utils.sendMsgToHandler(handler, TO_END_LIST);
    }

    /**
     * Built when the fragment is constructed, so its messages run on that thread's looper. Worker
     * threads and async tasks use it to get back to the UI thread.
     */
    @SuppressLint("HandlerLeak")
    private final Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case GET_COUPONS_FAILE:
                    Utils.isLogInfo(TAG, getString(R.string.get_coupons_fail), true);
                    break;
                case TO_END_LIST:
                    // If there are no rows at the end of a pull, the list is hidden and the
                    // empty-state text is shown in its place.
                    if (couponCustomerList == null || couponCustomerList.size() <= 0) {
                        couponRecommendListView.setVisibility(View.INVISIBLE);
                        no_record.setVisibility(View.VISIBLE);
                    }
                    Utils.showToast(getActivity(), getString(R.string.to_end_list));
                    couponRecommendListView.onRefreshComplete();
                    break;
                case UPDATE_LISTVIEW:
                    // The fetch may finish after the fragment has left its activity; returning
                    // early avoids touching views or resources without one.
                    if (getActivity() == null || getActivity().isFinishing()) {
                        return;
                    }
                    if (OApplication.couponRecommendList != null
                            && OApplication.couponRecommendList.size() > 0) {
                        couponRecommendListView.setVisibility(View.VISIBLE);
                        no_record.setVisibility(View.GONE);
                        couponRecommendAdapter.clear();
                        // The local field becomes an alias of the global cache; item clicks later
                        // read beans from it by position.
                        couponCustomerList = OApplication.couponRecommendList;
                        for (int i = 0; i < OApplication.couponRecommendList.size(); i++) {
                            couponRecommendAdapter
                                    .addCouponCustomer(OApplication.couponRecommendList.get(i));
                        }
                        couponRecommendListView.setAdapter(couponRecommendAdapter);
                        couponRecommendAdapter.notifyDataSetChanged();
                    } else {
                        couponRecommendListView.setVisibility(View.INVISIBLE);
                        no_record.setVisibility(View.VISIBLE);
                    }
                    // Ends the pull animation and closes the loading bar whether or not the fetch
                    // returned rows.
                    couponRecommendListView.requestLayout();
                    couponRecommendListView.onRefreshComplete();
                    Utils.closebar();
                    break;
                case GET_LM_SUCC:
                    if (getActivity() == null || getActivity().isFinishing()) {
                        return;
                    }
                    setLmIcon(OApplication.lmList);
                    break;
                case GET_LM_FAILE:
                    Utils.isLogInfo(TAG, getString(R.string.get_lm_fail), true);
                    break;
                case ON_REFRESH_TOP:
                    toOnrefreshTop();
                    break;
                case ON_REFRESH_BOTTOM:
                    toOnrefreshBottom();
                    break;
                case UPDATE_CITY_AND_INIT:
                    if (getActivity() == null || getActivity().isFinishing()) {
                        return;
                    }
                    // 更新定位展示。更新明星商户
                    if (OApplication.couponRecommendList == null || OApplication.couponRecommendList.size() <= 0) {
                        new GetDataTask().execute();
                    }
                    break;
            }
        }
    };

    /**
     * 查询商户类目
     */
    private void getLMData() {
        // Runs the category request off the main thread. Looper.prepare lets code in handleResult
        // that needs a Looper, such as showing a toast, run on this worker thread, and Looper.loop
        // then processes that thread's messages.
        new Thread() {
            @Override
            public void run() {
                try {
                    Looper.prepare();
                    String resJsonStr = ServerInterface.getLmNo(getActivity(), Utils.getBaseUrl(getActivity()),
                            SaveInfoUtil.getUserId(getActivity()), SaveInfoUtil.getLoginKey(getActivity()));
                    handleResult(resJsonStr);
                    Looper.loop();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }.start();
        getArguments();
    }

    @Override
    public void onClick(View v) {
        // Dispatches on the clicked view's resource entry name. For example, a tap on LL_LM03
        // gives "LL_LM03", which opens search for lmList entry 2 only if lmList has at least three
        // entries and that entry's number is not null.
        String sourceId = getResources().getResourceEntryName(v.getId());
        if ("et_search".equals(sourceId)) {
            Intent intent = new Intent(getActivity(), CouponSearchCustomerActivity.class);
            intent.putExtra("citysCode", OApplication.currentLocateCityCode);
            startActivityForResult(intent, REQUEST_CODE);
        } else if ("ll_location".equals(sourceId)) {
            // When location permission is already granted, location restarts only if no city is
            // known yet; a known city is kept. Otherwise AndPermission asks for the permission,
            // and the answer comes back through onRequestPermissionsResult to onSucceed or
            // onFailed.
            if (AndPermission.hasPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION)) {
                if (TextUtils.isEmpty(OApplication.currentLocateCity)){
                    // 点击定位按钮，重新定位，最好采用缓存的方式只有定位失败的时候手动触发
                    initLocation();
                }
            }else {
                Utils.AndPermissionRequestPermissionFragment(this,
                        CouponFragment.REQUEST_CODE_PERMISSION_LOCATION, rationaleListener, Manifest.permission.ACCESS_FINE_LOCATION);
            }
        } else if ("tv_location_place".equals(sourceId)) {// 右上角城市列表
            Intent intent = new Intent(getActivity(), SearchCity.class);
            Log.e("cityInfo.startActivity", "locationCity=" + locationCity + ",locationCityCode" + locationCityCode);
            // Passes the geocoded city while areaAvailable is true, and otherwise the city held in
            // OApplication.
            if (areaAvailable) {
                intent.putExtra("locationCity", locationCity);
                intent.putExtra("locationCityCode", locationCityCode);
            } else {
                intent.putExtra("locationCity", OApplication.currentLocateCity);
                intent.putExtra("locationCityCode", OApplication.currentLocateCityCode);
            }
            intent.putExtra("areaAvailable", areaAvailable);
            // Started through the activity, so the picker's result is delivered to the host
            // activity's onActivityResult rather than to this fragment's.
            getActivity().startActivityForResult(intent, REQUEST_CODE);
        } else if ("ll_all_kinds".equals(sourceId)) {
            // 所有类目
            Intent intent = new Intent(getActivity(), AllKindsActivity.class);
            startActivity(intent);
        } else if ("LL_LM01".equals(sourceId)) {
            if (OApplication.lmList != null && !OApplication.lmList.isEmpty()
                    && OApplication.lmList.get(0).getLmNo() != null) {
                Intent intent = new Intent(getActivity(), CouponSearchCustomerActivity.class);
                intent.putExtra("lmNo", OApplication.lmList.get(0).getLmNo());
                intent.putExtra("citysCode", OApplication.currentLocateCityCode);
                startActivityForResult(intent, REQUEST_CODE);
            }
        } else if ("LL_LM02".equals(sourceId)) {
            if (OApplication.lmList != null && OApplication.lmList.size() > 1
                    && OApplication.lmList.get(1).getLmNo() != null) {
                Intent intent = new Intent(getActivity(), CouponSearchCustomerActivity.class);
                intent.putExtra("lmNo", OApplication.lmList.get(1).getLmNo());
                intent.putExtra("citysCode", OApplication.currentLocateCityCode);
                startActivityForResult(intent, REQUEST_CODE);
            }
        } else if ("LL_LM03".equals(sourceId)) {
            if (OApplication.lmList != null && OApplication.lmList.size() > 2
                    && OApplication.lmList.get(2).getLmNo() != null) {
                Intent intent = new Intent(getActivity(), CouponSearchCustomerActivity.class);
                intent.putExtra("lmNo", OApplication.lmList.get(2).getLmNo());
                intent.putExtra("citysCode", OApplication.currentLocateCityCode);
                startActivityForResult(intent, REQUEST_CODE);
            }
        } else if ("LL_LM04".equals(sourceId)) {
            if (OApplication.lmList != null && OApplication.lmList.size() > 3
                    && OApplication.lmList.get(3).getLmNo() != null) {
                Intent intent = new Intent(getActivity(), CouponSearchCustomerActivity.class);
                intent.putExtra("lmNo", OApplication.lmList.get(3).getLmNo());
                intent.putExtra("citysCode", OApplication.currentLocateCityCode);
                startActivityForResult(intent, REQUEST_CODE);
            }
        } else if ("LL_LM05".equals(sourceId)) {
            if (OApplication.lmList != null && OApplication.lmList.size() > 4
                    && OApplication.lmList.get(4).getLmNo() != null) {
                Intent intent = new Intent(getActivity(), CouponSearchCustomerActivity.class);
                intent.putExtra("lmNo", OApplication.lmList.get(4).getLmNo());
                intent.putExtra("citysCode", OApplication.currentLocateCityCode);
                startActivityForResult(intent, REQUEST_CODE);
            }
        } else if ("LL_LM06".equals(sourceId)) {
            if (OApplication.lmList != null && OApplication.lmList.size() > 5
                    && OApplication.lmList.get(5).getLmNo() != null) {
                Intent intent = new Intent(getActivity(), CouponSearchCustomerActivity.class);
                intent.putExtra("lmNo", OApplication.lmList.get(5).getLmNo());
                intent.putExtra("citysCode", OApplication.currentLocateCityCode);
                startActivityForResult(intent, REQUEST_CODE);
            }
        } else if ("LL_LM07".equals(sourceId)) {
            if (OApplication.lmList != null && OApplication.lmList.size() > 6
                    && OApplication.lmList.get(6).getLmNo() != null) {
                Intent intent = new Intent(getActivity(), CouponSearchCustomerActivity.class);
                intent.putExtra("lmNo", OApplication.lmList.get(6).getLmNo());
                intent.putExtra("citysCode", OApplication.currentLocateCityCode);
                startActivityForResult(intent, REQUEST_CODE);
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, final Intent data) {
        // The picker or search screen may have changed OApplication.currentLocateCity, so the
        // label is refreshed from it and the list is fetched again for the current city code.
        if (requestCode == REQUEST_CODE && resultCode == Activity.RESULT_OK) {
            // 定位城市切换后重新拉取数据
            tv_location_place.setText(OApplication.currentLocateCity);
            tv_location_place.setTextColor(getResources().getColor(R.color.black));
            new GetDataTask().execute();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent intent = new Intent(getActivity(), CouponDetailActivity.class);
        TextView tv_customer_no = (TextView) view.findViewById(R.id.customer_no);
        TextView tv_customer_name = (TextView) view.findViewById(R.id.customer_name);
        // Number and name are read from the row's text views. The bank customer number, sale count
        // and recommender come from the bean at the same position.
        String customer_no = tv_customer_no.getText().toString();
        String customer_name = tv_customer_name.getText().toString();
        intent.putExtra("customer_no", customer_no);
        intent.putExtra("customer_name", customer_name);
        if (couponCustomerList != null && couponCustomerList.size() > 0) {
            // Position 1 is the first data row and maps to index 0. A tap on the header, position
            // 0, gives -1 and fails the range check, so no screen opens.
            final int index = position - 1;// 列表含下拉头部，位置需减一
            if (index >= 0 && index < couponCustomerList.size()) {
                CouponCustomerBean bean = couponCustomerList.get(index);
                intent.putExtra("bank_CustomerNo", bean.getBankCustomerNo());
                intent.putExtra("sale_count", bean.getBuyCount());
                intent.putExtra("recommend_cusNo", bean.getRecommendCusNo());
                getActivity().startActivity(intent);
            }
        }
    }

    /**
     * Runs on the getLMData worker thread. A null response posts GET_LM_FAILE. Code "00" parses
     * mobileData into the global category list and posts GET_LM_SUCC. Any other code shows either
     * the force-offline dialog or the server message. Parse errors are only logged.
     */
    protected void handleResult(String resJsonStr) {
        Log.i(TAG,"获取优惠券类目，resJsonStr=" + resJsonStr);
        if (resJsonStr == null) {
            Utils.sendMsgToHandler(handler, GET_LM_FAILE);
        } else {
            try {
                httpClientBean = Utils.getGson().fromJson(resJsonStr, HttpClientBean.class);
                String code = httpClientBean.getCode();
                if ("00".equals(code)) {
                    String mobiledata = httpClientBean.getMobileData();
                    LmNoBean lmNoBean = Utils.getGson().fromJson(mobiledata, LmNoBean.class);
                    OApplication.lmList = lmNoBean.getLmList();
                    UIHelper.sendMsgToHandler(handler, GET_LM_SUCC);
                } else {
                    if (Utils.isForceQuit(httpClientBean.getCode().trim())) {
                        Utils.showForceOfflineDialog(getActivity(), httpClientBean.getCode().trim());
                    } else {
                        Utils.showToast(getActivity(), httpClientBean.getMsg());
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                Log.e(TAG, "请求成功商户类目失败" + e);
            }
        }
    }

    /**
     * 初始化定位
     */
    private void initLocation() {
        // The location client, geocoder and district search come from the application. This
        // fragment attaches its listeners to them, then starts the client so that fixes arrive in
        // MyLocationListener.
        mLocationClient = OApplication.getMyLocationClient();
        mLocationClient.registerLocationListener(myLocationListener);
        mLocationClient.start();
        mSearch = OApplication.getMyGeoCoder();
        mSearch.setOnGetGeoCodeResultListener(myGetGeoCoderResultListener);
        mDistrictSearch = OApplication.getMyDistrictSearch();
        mDistrictSearch.setOnDistrictSearchListener(myGetDistricSearchResultListener);
    }

    /**
     * 获取定位信息
     */
    public class MyLocationListener implements BDLocationListener {
        @Override
        public void onReceiveLocation(BDLocation location) {
            // A null fix is ignored. Otherwise its coordinates go to the reverse geocoder, whose
            // answer arrives in onGetReverseGeoCodeResult.
            if (location != null) {
                double latit = location.getLatitude();
                double longit = location.getLongitude();
                LatLng ptCenter = new LatLng(latit, longit);
                mSearch.reverseGeoCode(new ReverseGeoCodeOption().location(ptCenter));
            }
        }
    }

    /**
     * 根据行政区检索结果获取城市code
     */
    public class MyGetDistricSearchResultListener implements
            OnGetDistricSearchResultListener {
        @Override
        public void onGetDistrictResult(DistrictResult result) {
            // Stores the result's numeric city code as a string in both the field and the global,
            // then posts UPDATE_CITY_AND_INIT the same way the geocoder path does.
            if (result != null) {
                int cityCo = result.getCityCode();
                locationCityCode = String.valueOf(cityCo);
                OApplication.currentLocateCityCode = String.valueOf(locationCityCode);
                Message msg = Message.obtain();
                msg.what = UPDATE_CITY_AND_INIT;
                handler.sendMessage(msg);
            }
        }
    }

    /**
     * 获取城市信息
     */
    public class MyGetGeoCoderResultListener implements OnGetGeoCoderResultListener {
        @Override
        public void onGetGeoCodeResult(GeoCodeResult result) {
        }

        @Override
        public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {
            // If the result, its address detail or its city is null, nothing is updated and no
            // message is posted, so the label keeps its previous text.
            if (result != null) {
                if (result.getAddressDetail() != null) {
                    if (result.getAddressDetail().city != null) {
                        String city = result.getAddressDetail().city;
                        locationCity = String.valueOf(result.getAddressDetail().city);
                        locationCityCode = String.valueOf(result.getCityCode());
                        String province = result.getAddressDetail().province;
                        // 判断该城市是否可用>>>按省份控制
                        areaAvailable = isAreaAvailable(province);
                        areaAvailable = true;
                        // The else branch writes a fixed fallback city name and code into the
                        // globals in place of the geocoded values.
                        if (areaAvailable) {// 每次都重置全局变量
                            OApplication.currentLocateCity = locationCity;
                            OApplication.currentLocateCityCode = String.valueOf(locationCityCode);
                        } else {// 定位到的城市不可用，默认到深圳市
                            OApplication.currentLocateCity = "深圳市";
                            OApplication.currentLocateCityCode = "340";
                        }

                        // The geocoder may answer after the fragment has detached, so the label is
                        // updated only while an activity is attached and not finishing.
                        if (getActivity() != null && !getActivity().isFinishing()) {
                            // 展示定位成功信息
                            if (TextUtils.isEmpty(OApplication.currentLocateCity)) {
                                tv_location_place.setText(R.string.fix_position_fail);
                                tv_location_place.setTextColor(getResources().getColor(R.color.red1));
                            } else {
                                tv_location_place.setText(OApplication.currentLocateCity);
                                tv_location_place.setTextColor(getResources().getColor(R.color.black));
                            }
                        }

                        // Posted after the globals are written, so that UPDATE_CITY_AND_INIT and a
                        // fetch it starts read the new city code.
                        Message msg = Message.obtain();
                        msg.what = UPDATE_CITY_AND_INIT;
                        handler.sendMessage(msg);
                    }
                }
            }
        }
    }

    /**
     * Writes the geocoded city into the globals only while no city is set, so a later call does
     * not overwrite the first one.
     */
    private void onGetCityInfo(String cityName) {
        Log.e("locationCityInfo", "locationCity=" + locationCity + ",locationCityCode=" + locationCityCode);
        // 是否在限制权限管理内，若不在，则获取定位城市，若在，则自主选择
        if (TextUtils.isEmpty(OApplication.currentLocateCity)) {// 只处理首次定位
            OApplication.currentLocateCity = locationCity;
            OApplication.currentLocateCityCode = String.valueOf(locationCityCode);
        }
    }

    // 判断该城市是否可用.
    private boolean areaAvailable = true;

    // 目前按省份控制
    private boolean isAreaAvailable(String province) {
        if (TextUtils.isEmpty(province)) {
            return true;
        }
        return province.startsWith("广东")
                || province.startsWith("广西")
                || province.startsWith("福建")
                || province.startsWith("海南");
    }

    @Override
    public void onFailed(int requestCode, List<String> deniedPermissions) {
        switch (requestCode){
            case REQUEST_CODE_PERMISSION_LOCATION:
                Toast.makeText(getActivity(), R.string.message_loaction_permission_failed, Toast.LENGTH_SHORT).show();
                break;
            default:
                break;
        }
        if (AndPermission.hasAlwaysDeniedPermission(this, deniedPermissions)) {
            SettingService settingHandle = AndPermission.defineSettingDialog(this, REQUEST_CODE_SETTING);
            settingHandle.execute();
            settingHandle.cancel();
        }
    }

    @Override
    public void onSucceed(int requestCode, List<String> grantedPermissions) {
        switch (requestCode){
            case REQUEST_CODE_PERMISSION_LOCATION:
                String system = Build.BRAND;// 厂商名称（华为，小米，魅族）
                if (system.contains(SYS_MIUI) || system.contains(SYS_FLYME) || system.contains(SYS_VIVO)){
                    Utils.PermissionOnSuccessInMI(getActivity(), system, new Utils.MIListener() {
                        @Override
                        public void onElse() {
                            initLocation();
                        }
                    });
                }else {
                    initLocation();

                }

                break;
            default:
                break;
        }
    }

    @SuppressLint("NewApi")
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Hands the system's answer to AndPermission, which calls back into onSucceed or onFailed
        // on this fragment.
        AndPermission.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    private RationaleListener rationaleListener = new RationaleListener() {
        @Override
        public void showRequestPermissionRationale(int requestCode, Rationale rationale) {
            // Explains why location is needed: the positive button resumes the pending request and
            // the negative button cancels it.
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setTitle(R.string.waring_tip)
                    .setMessage(R.string.message_permission_rationale_location);
            builder.setPositiveButton(R.string.btn_dialog_yes_permission, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.cancel();
                    rationale.resume();
                }
            });
            builder.setNegativeButton(R.string.btn_dialog_no_permission, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.cancel();
                    rationale.cancel();

                }
            });
            builder.show();
        }
    };

    /**
     * Kept apart from REQUEST_CODE (100), so permission results and activity results cannot be
     * mistaken for each other.
     */
    private static final int REQUEST_CODE_PERMISSION_LOCATION = 200;
    private static final int REQUEST_CODE_SETTING = 13;
    public static final String SYS_MIUI = "Xiaomi";
    public static final String SYS_FLYME = "Meizu";
    public static final String SYS_VIVO = "vivo";

    /**
     * 下载数据
     */
    private class GetDataTask extends AsyncTask<Boolean, Void, String[]> {
        @Override
        protected String[] doInBackground(Boolean... params) {
            try {
                Log.e("cityInfo", "==" + OApplication.currentLocateCityCode);
                // 按当前城市编码获取推荐列表
                String resJsonStr = ServerInterface.getCouponsRecommendList(getActivity(),
                        Utils.getBaseUrl(getActivity()), SaveInfoUtil.getUserId(getActivity()),
                        SaveInfoUtil.getLoginKey(getActivity()),OApplication.currentLocateCityCode);
                // Resolves to GetDataTask's own handleResult, not the fragment's category handler
                // of the same name.
                handleResult(resJsonStr);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        /**
         * On code "00", both lists are cleared and each element of the mobileData array becomes
         * one bean; for example, a two-object array gives two rows. The global then points at the
         * local list. Empty mobileData leaves both lists empty. Other codes leave the lists
         * unchanged.
         */
        private void handleResult(String resJsonStr) {
            try {
                Utils.LogJson("CouponFragment获取优惠券推荐列表", resJsonStr);
                if (resJsonStr == null) {
                    Utils.sendMsgToHandler(handler, GET_COUPONS_FAILE);
                } else {
                    List<CouponCustomerBean> list = new ArrayList<CouponCustomerBean>();
                    httpClientBean = Utils.getGson().fromJson(resJsonStr,
                            HttpClientBean.class);
                    String code = httpClientBean.getCode();
                    if ("00".equals(code)) {
                        OApplication.couponRecommendList.clear();
                        couponCustomerList.clear();
                        String mobiledata = httpClientBean.getMobileData();
                        if (mobiledata != null && !"".equals(mobiledata)) {
                            JSONArray jsonArray = new JSONArray(mobiledata);
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject recmJson = jsonArray.getJSONObject(i);
                                CouponCustomerBean couponCustomerBean = Utils
                                        .getGson().fromJson(recmJson.toString(),
                                                CouponCustomerBean.class);
                                list.add(couponCustomerBean);
                            }
                            couponCustomerList.addAll(list);
                            OApplication.couponRecommendList = couponCustomerList;
                        }
                    } else {
                        if (Utils.isForceQuit(httpClientBean.getCode().trim())) {
                            Utils.showForceOfflineDialog(getActivity(), httpClientBean
                                    .getCode().trim());
                        } else {
                            Utils.showToast(getActivity(), httpClientBean.getMsg());
                        }
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }

        @Override
        protected void onPostExecute(String[] result) {
            // Runs on the UI thread after doInBackground and hands the refresh to the handler,
            // which reads the updated global list.
            Message msg = Message.obtain();
            msg.what = UPDATE_LISTVIEW;
            handler.sendMessage(msg);
        }
    }

    /**
     * Chooses each tile's slot from the first of "01" to "07" found in the category number, and
     * uses slot 0 when none matches. For example, "LM03" puts the name and drawable 2 on TV_LM[2].
     * coupon_lm_images must therefore hold at least seven images.
     */
    private void setLmIcon(List<LmNoBean.LmListBean> lmList) {
        TypedArray ar = getResources().obtainTypedArray(R.array.coupon_lm_images);
        for (LmNoBean.LmListBean lmListBean : lmList) {
            String lmNo = lmListBean.getLmNo();
            String lmName = lmListBean.getLmName();
            lmNameList.add(lmName);
            int position = 0;
            if (lmNo.contains("01")){
                position = 0;
            }else if (lmNo.contains("02")){
                position = 1;
            }else if (lmNo.contains("03")){
                position = 2;
            }else if (lmNo.contains("04")){
                position = 3;
            }else if (lmNo.contains("05")){
                position = 4;
            }else if (lmNo.contains("06")){
                position = 5;
            }else if (lmNo.contains("07")){
                position = 6;
            }
            Drawable img = ar.getDrawable(position);
            TV_LM[position].setText(lmName);
            img.setBounds(0, 0, img.getMinimumWidth(), img.getMinimumHeight());
            TV_LM[position].setCompoundDrawables(null, img, null, null);
        }

        // The all-kinds tile always gets the same fixed label and icon, whatever the category list
        // holds.
        Drawable img = getResources().getDrawable(R.drawable.coupon_all_kinds);
        tv_all_kinds.setText(getString(R.string.all_kinds));
        img.setBounds(0, 0, img.getMinimumWidth(), img.getMinimumHeight());
        tv_all_kinds.setCompoundDrawables(null, img, null, null);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Detaches this fragment's location listener from the application-wide client, so no later
        // fix calls into a destroyed fragment.
        if (mLocationClient != null){
            mLocationClient.unRegisterLocationListener(myLocationListener);
        }
    }
}
