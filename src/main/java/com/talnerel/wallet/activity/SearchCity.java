/*
 * Lets the user pick a city: either the located city passed in through extras, or one from a
 * server-loaded list whose groups carry a province and its cities. The list is fetched on a worker
 * thread and parsed into OApplication.citys. A Handler on the main thread then builds a
 * CityAdapter and expands every group. A choice is written into OApplication.currentLocateCity and
 * currentLocateCityCode, after which the activity returns RESULT_OK and finishes; fetching is
 * skipped when the "areaAvailable" extra is false.
 */
package com.talnerel.wallet.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.talnerel.wallet.R;
import com.talnerel.wallet.adapter.CityAdapter;
import com.talnerel.wallet.application.OApplication;
import com.talnerel.wallet.bean.CityListBean;
import com.talnerel.http.entity.HttpClientBean;
import com.talnerel.wallet.util.SaveInfoUtil;
import com.talnerel.wallet.util.ServerInterface;
import com.talnerel.wallet.util.Utils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import com.talnerel.wallet.main.coupon.coupon_home.CouponFragment;

/**
 * 城市搜索提示
 */
public class SearchCity extends Activity {
	private TextView current_city;
	private ImageView iv_citys_back;
	private LinearLayout ll_location_city;
	private ExpandableListView lv_city;
	private String locationCity;
	private String locationCityCode;
	private List<CityListBean> cityBeanList; // 具体每个城市信息的集合
	private List<String> curcityList;
	private CityAdapter adapter;
	private static Gson gson;
	/**
	 * Handler message codes; they only need to differ from each other.
	 */
	private static final int GET_CITY_SUCCESS = 0xCA;
	private static final int GET_CITY_FAILED = 0xCB;
	private TextView frag_city_title;
	/**
	 * Defaults to true when the caller gives no "areaAvailable" extra.
	 */
	private boolean areaAvailable;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.city_select);
		initView();
		initListener();
		// Without the fetch no adapter is ever set, so only the located-city row can be chosen.
		if (areaAvailable) {
			getCitysInfo();
		}
		
	}

	protected void setLCName(List<CityListBean.CitysBean> citys) {
	}

	private void initView() {
		current_city = (TextView) findViewById(R.id.tv_current_city);
		ll_location_city = (LinearLayout) findViewById(R.id.ll_location_city);
		lv_city = (ExpandableListView) findViewById(R.id.lv_city);
		frag_city_title = (TextView) findViewById(R.id.frag_city_title);
		frag_city_title.setText(getString(R.string.select_city));
		iv_citys_back = (ImageView) findViewById(R.id.iv_citys_back);
		
		Intent intent = getIntent();
		this.locationCity = intent.getStringExtra("locationCity");
		this.locationCityCode = intent.getStringExtra("locationCityCode");
		this.areaAvailable = intent.getBooleanExtra("areaAvailable", true);
		Log.e("cityInfo.","locationCity="+this.locationCity+",locationCityCode"+this.locationCityCode);
		current_city.setText(locationCity);
		cityBeanList = new ArrayList<CityListBean>();
		curcityList = new ArrayList<String>();

		
	}

	private void initListener() {
		iv_citys_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		ll_location_city.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				OApplication.currentLocateCity = locationCity;
				OApplication.currentLocateCityCode = locationCityCode;
				// The city is also saved as "name-code"; for example, name "A" and code "01" are
				// stored as "A-01".
				SaveInfoUtil.saveCustomeCity(SearchCity.this, OApplication.currentLocateCity+"-"+OApplication.currentLocateCityCode);
				// The returned intent carries no extras; the chosen city is left in the
				// OApplication fields.
				Intent intent = new Intent(SearchCity.this, CouponFragment.class);
				OApplication.currentLocateCity = locationCity;
				setResult(Activity.RESULT_OK, intent);
				finish();
			}
		});
		lv_city.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {

			@Override
			public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {

				// The clicked group and child positions index OApplication.citys directly, so that
				// list must not change between display and click.
				OApplication.currentLocateCity = OApplication.citys.get(groupPosition).getCitys().get(childPosition).getName();
				OApplication.currentLocateCityCode = OApplication.citys.get(groupPosition).getCitys().get(childPosition).getCityCode();
				Intent intent = new Intent(SearchCity.this, CouponFragment.class);
				setResult(Activity.RESULT_OK, intent);
				finish();
				// Returning false leaves the click unconsumed, though the activity is already
				// finishing.
				return false;
			}
		});

		// 点击组，子列表不收缩
		lv_city.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {

			@Override
			public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {

				// Returning true consumes group clicks, so groups stay expanded after expandList.
				return true;
			}
		});
	}

	private void getCitysInfo() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					String resJson = ServerInterface.getAllCitys(SearchCity.this);
					// handleResult runs on this worker thread, so UI changes go through the
					// handler.
					handleResult(resJson);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}).start();
	}

	protected void handleResult(String resJson) {
		try {
			HttpClientBean httpClientBean = Utils.getGson().fromJson(resJson, HttpClientBean.class);
			// The shared list is emptied before the code check, so a reply with any other code
			// leaves the list empty and sends no message at all.
			OApplication.citys.clear();
			if (httpClientBean.getCode() != null && "00".equals(httpClientBean.getCode().trim())) {
				String mobileData = httpClientBean.getMobileData();
				JSONArray jsonArray = new JSONArray(mobileData);
				for (int i = 0; i < jsonArray.length(); i++) {
					JSONObject cityJson = jsonArray.getJSONObject(i);
					CityListBean cityBean = Utils.getGson().fromJson(cityJson.toString(), CityListBean.class);
					// Entries whose province contains "北京" are skipped.
					if (!cityBean.getProvince().contains("北京")) {
						OApplication.citys.add(cityBean);
					}
					
				}
				Utils.sendMsgToHandler(handler, GET_CITY_SUCCESS);
			}
		} catch (Exception e) {
			e.printStackTrace();
			// Parse errors, including a null reply or malformed mobileData, end here and trigger
			// the failure toast.
			Utils.sendMsgToHandler(handler, GET_CITY_FAILED);
		}
	}

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case GET_CITY_SUCCESS:
				// Built only after the list is filled and on the main thread; every group is then
				// expanded and the default group arrow removed.
				adapter = new CityAdapter(SearchCity.this);
				lv_city.setAdapter(adapter);
				lv_city.setGroupIndicator(null);
				expandList();
				
				break;
			case GET_CITY_FAILED:
				Utils.showToast(SearchCity.this, getString(R.string.get_city_failed));
				break;
			}
		};
	};

	public static Gson getGson() {
		if (gson == null) {
			gson = new Gson();
		}
		return gson;
	}

	private void expandList() {
		// Uses the adapter's group count, so it must run after setAdapter.
		int count = adapter.getGroupCount();

		for (int i = 0; i < count; i++) {
			lv_city.expandGroup(i);
		}
	}

	class ViewHolder {
		TextView tv_citys;
	}

}
