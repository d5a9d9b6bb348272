/*
 * Builds a postal address by hand from three cascading pickers (province, city, district) plus a
 * free-text street field, and hands it back to the caller as the activity result. Tapping a level
 * shows a loading dialog and asks WalletUtils for that level's list, passing messageHandler. The
 * handler fills the matching name and code lists and opens a picker. A level can be fetched only
 * after the level above it has a code, and picking a higher level clears everything below it and
 * disables Save. Save is enabled only while all three picker labels and the street text are
 * non-empty, and it returns the joined text together with the district code.
 */
package com.talnerel.wallet.activity.auth;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.bigkoo.pickerview.builder.OptionsPickerBuilder;
import com.bigkoo.pickerview.listener.OnOptionsSelectListener;
import com.bigkoo.pickerview.view.OptionsPickerView;
import com.talnerel.base.activity.BaseActivity;
import com.talnerel.base.util.LoadingUtils;
import com.talnerel.base.util.MessageUtils;
import com.talnerel.wallet.R;
import com.talnerel.wallet.bean.BankInfoBean;
import com.talnerel.wallet.util.WalletUtils;

import java.util.ArrayList;
import java.util.List;

public class LocationFailActivity extends BaseActivity implements View.OnClickListener, TextWatcher{
    @BindView(R.id.titleLeft)
    ImageView titleLeft;//返回
    @BindView(R.id.titleMid)
    TextView titleMid;
    @BindView(R.id.titleRight)
    TextView titleRight;
    private TextView titleView;

    @BindView(R.id.tvProvince)
    TextView tvProvince;//省
    @BindView(R.id.llProvince)
    LinearLayout llProvince;
    @BindView(R.id.tvCity)
    TextView tvCity;//市
    @BindView(R.id.llCity)
    LinearLayout llCity;
    @BindView(R.id.tvDistrict)
    TextView tvDistrict;//区
    @BindView(R.id.llDistrict)
    LinearLayout llDistrict;
    @BindView(R.id.et_address)
    EditText etAddress;
    @BindView(R.id.iv_cancel)
    ImageView ivCancel;//清空输入框
    @BindView(R.id.btn_save_address)
    Button btnSaveAddress;//保存信息

    /**
     * District code returned under the "adCode" extra; null until a district is first picked, and
     * reset to "" whenever a province or city is picked again.
     */
    private String districtCode;
    private String provinceName;
    /**
     * Codes and names for each level are kept as parallel lists. The handler fills both in the
     * same loop, so index i of the names shown in a picker matches index i of the codes read on
     * selection.
     */
    private List<String> provinceCodes = new ArrayList<>();
    private List<String> provinceNames = new ArrayList<>();
    /**
     * Set only by the province picker and never cleared afterwards, so once a province is picked
     * the city tap always passes its guard.
     */
    private String provinceCode;
    private String cityName;
    /**
     * Cleared to "" when a new province is picked, which makes the district tap refuse until a
     * city is chosen again.
     */
    private String cityCode;
    private List<String> cityCodes = new ArrayList<>();
    private List<String> cityNames = new ArrayList<>();
    private String districtName;
    private List<String> districtCodes = new ArrayList<>();
    private List<String> districtNames = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_location_fail);
        ButterKnife.bind(this);
        initView();
    }

    private void initView() {
        // titleView and the bound titleMid refer to the same view, since both are looked up by
        // R.id.titleMid.
        titleView = (TextView) findViewById(R.id.titleMid);
        titleView.setText(getString(R.string.auth_location));
        // Save starts disabled because no level has been picked and the street field is empty.
        btnSaveAddress.setEnabled(false);
        etAddress.addTextChangedListener(this);
    }

    private void submitAddress() {
        // Parts are trimmed and joined with no separator. For example, province "A", city "B",
        // district "C" and street " 12 Road " give "ABC12 Road".
        String address = tvProvince.getText().toString().trim() +
                tvCity.getText().toString().trim()
                + tvDistrict.getText().toString().trim()
                + etAddress.getText().toString().trim();
        Intent intent = new Intent();
        intent.putExtra("detailAddress", address);
        intent.putExtra("adCode", districtCode);
        // RESULT_OK is set before finish() so the caller receives both extras.
        this.setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        // Runs on edits of the street field and after a district is picked, and enables Save only
        // when every part is filled.
        if (!TextUtils.isEmpty(tvProvince.getText().toString().trim()) && !TextUtils.isEmpty(tvCity.getText().toString().trim()) && !TextUtils.isEmpty(tvDistrict.getText().toString().trim())
                && !TextUtils.isEmpty(s)) {
            // s is checked untrimmed, unlike the three labels, so street text made only of
            // whitespace still enables Save.
            btnSaveAddress.setEnabled(true);
        } else {
            btnSaveAddress.setEnabled(false);
        }
    }

    @OnClick({R.id.titleLeft, R.id.iv_cancel, R.id.tvProvince, R.id.tvCity, R.id.tvDistrict, R.id.btn_save_address})
    @Override
    public void onClick(View v) {
        // One handler serves all six views listed in @OnClick; any other id falls through and does
        // nothing.
        switch (v.getId()) {
            case R.id.titleLeft:
                finish();
                break;
            case R.id.iv_cancel:
                // Clearing the text also disables Save here.
                etAddress.setText("");
                btnSaveAddress.setEnabled(false);
                break;
            case R.id.tvProvince:
                // The loading dialog stays up until messageHandler dismisses it in one of its
                // success or failure branches.
                LoadingUtils.showLoading(mContext, null, 0, 20);
                // The handler's 200 branch turns the returned list into the province picker, and
                // its 201 branch reports a failed fetch.
                WalletUtils.fetchBankListAsync(mContext, messageHandler, true);
                break;
            case R.id.tvCity:
                // Cities are fetched by province code, so a province must be picked first;
                // otherwise only a toast is shown.
                if (TextUtils.isEmpty(provinceCode)) {
                    MessageUtils.showToast(mContext, "请选择省份");
                } else {
                    LoadingUtils.showLoading(mContext, null, 0, 20);
                    WalletUtils.fetchBankBranchesAsync(mContext, messageHandler, provinceCode, true);
                }
                break;
            case R.id.tvDistrict:
                // Districts are fetched by cityCode alone. Both codes are still checked because a
                // new province pick resets cityCode to "".
                if (TextUtils.isEmpty(provinceCode) || TextUtils.isEmpty(cityCode)) {
                    MessageUtils.showToast(mContext, "请选择省市");
                } else {
                    LoadingUtils.showLoading(mContext, null, 0, 20);
                    WalletUtils.fetchPendingBankBranches(mContext, messageHandler, cityCode, true);
                }
                break;
            case R.id.btn_save_address:
                submitAddress();
                break;
        }
    }

    /**
     * Bound to the main looper, so the list fields, the loading dialog and the pickers are touched
     * on the UI thread whichever thread sends the message. Codes 200, 202 and 204 carry a list for
     * province, city and district, and 201, 203 and 205 are their failures.
     */
    private Handler messageHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Both province lists are cleared before refilling so entries from an earlier
                // fetch cannot shift indices. msg.obj must be a List of BankInfoBean or the cast
                // fails.
                case 200:
                    provinceNames.clear();
                    provinceCodes.clear();
                    List<BankInfoBean> beans = (List<BankInfoBean>) msg.obj;
                    for (int i = 0; i < beans.size(); i++) {
                        provinceNames.add(beans.get(i).getName());
                        provinceCodes.add(beans.get(i).getCode());
                    }
                    LoadingUtils.dismissLoading();
                    showProvincePicker();
                    break;
                case 201:
                    LoadingUtils.dismissLoading();
                    MessageUtils.showToast(mContext, getString(R.string.wallet_query_bank_fail));
                    break;
                case 202:
                    cityNames.clear();
                    cityCodes.clear();
                    List<BankInfoBean> beans2 = (List<BankInfoBean>) msg.obj;
                    for (int i = 0; i < beans2.size(); i++) {
                        cityNames.add(beans2.get(i).getName());
                        cityCodes.add(beans2.get(i).getCode());
                    }
                    LoadingUtils.dismissLoading();
                    showCityPicker();
                    break;
                case 203:
                    LoadingUtils.dismissLoading();
                    MessageUtils.showToast(mContext, getString(R.string.wallet_query_city_fail));
                    break;
                case 204:
                    districtNames.clear();
                    districtCodes.clear();
                    List<BankInfoBean> beans3 = (List<BankInfoBean>) msg.obj;
                    for (int i = 0; i < beans3.size(); i++) {
                        districtNames.add(beans3.get(i).getName());
                        districtCodes.add(beans3.get(i).getCode());
                    }
                    LoadingUtils.dismissLoading();
                    showDistrictPicker();
                    break;
                case 205:
                    LoadingUtils.dismissLoading();
                    MessageUtils.showToast(mContext, getString(R.string.wallet_query_district_fail));
                    break;
                // Empties the district lists and shows a toast without opening a picker, so the
                // district label keeps whatever it showed before.
                case 206:
                    districtNames.clear();
                    districtCodes.clear();
                    LoadingUtils.dismissLoading();
                    MessageUtils.showToast(mContext,"暂无城市数据，请选择所属市");
                    break;
            }
        }
    };

    private void showProvincePicker() {
        // Selecting a province clears the city and district labels and codes, which belonged to
        // the old province, and disables Save until a new district is picked.
        OptionsPickerView pvOptions = new OptionsPickerBuilder(this, new OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int option2, int options3, View v) {
                tvCity.setText("");
                tvDistrict.setText("");
                btnSaveAddress.setEnabled(false);
                cityName = "";
                cityCode = "";
                districtName = "";
                districtCode = "";
                provinceName = provinceNames.get(options1);
                tvProvince.setText(provinceName);
                provinceCode = provinceCodes.get(options1);
            }
        })
                .setSubmitText(" ")
                .build();
        // Only the first wheel is filled; the nulls leave the other two empty, so only options1 is
        // meaningful in the listener.
        pvOptions.setPicker(provinceNames, null, null);
        pvOptions.show();
    }

    private void showCityPicker() {
        OptionsPickerView pvOptions = new OptionsPickerBuilder(this, new OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int option2, int options3, View v) {
                tvDistrict.setText("");
                // Setting tvDistrict does not fire the watcher on etAddress, so Save is disabled
                // by hand here.
                btnSaveAddress.setEnabled(false);
                districtName = "";
                districtCode = "";
                // options1 indexes the city lists as the last 202 message filled them.
                cityName = cityNames.get(options1);
                tvCity.setText(cityName);
                cityCode = cityCodes.get(options1);
            }
        })
                .setSubmitText(" ")
                .build();
        pvOptions.setPicker(cityNames, null, null);
        pvOptions.show();
    }

    private void showDistrictPicker() {
        OptionsPickerView pvOptions = new OptionsPickerBuilder(this, new OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int option2, int options3, View v) {
                districtName = districtNames.get(options1);
                tvDistrict.setText(districtName);
                districtCode = districtCodes.get(options1);
                // The labels have no watcher, so the Save check is run by hand with the current
                // street text. Save turns on now if the street was already typed.
                afterTextChanged(etAddress.getText());
            }
        })
                .setSubmitText(" ")
                .build();
        pvOptions.setPicker(districtNames, null, null);
        pvOptions.show();
    }
}
