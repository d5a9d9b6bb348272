/*
 * Hosts the coupon pages and, in select mode, turns the chosen coupons into a payment. initView
 * reads the mode flag from the intent. Normal mode shows three ToBeUsedVoucherFragment tabs
 * (ISSUED, USED, EXPIRED); select mode reads the payment extras, shows only the ISSUED page and
 * hides the tabs. Selecting an options item takes the first fragment's selection and checks it
 * with the server on a worker thread. MyHandler then drives the next steps on the main thread:
 * checking through the model that the device is open, then starting ToPayActivity. The model is
 * created in onResume and released in onPause.
 */
package com.talnerel.wallet.collectMoney;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.talnerel.wallet.R;
import com.talnerel.wallet.activity.BaseTitleActivity;
import com.talnerel.wallet.activity.RecycleFragment;
import com.talnerel.wallet.activity.ToPayActivity;
import com.talnerel.base.entity.DevInfo;
import com.talnerel.http.entity.HttpClientBean;
import com.talnerel.wallet.bean.VoucherBean;
import com.talnerel.wallet.util.ServerInterface;
import com.talnerel.wallet.util.UIHelper;
import com.talnerel.wallet.util.Utils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class VoucherActivity extends BaseTitleActivity {

    /**
     * Mode values read from the "flag" extra; FLAG_NORMAL is used when the extra is absent.
     */
    public static final int FLAG_SELECT = 1;
    public static final int FLAG_NORMAL = 16;
    /**
     * Message codes that checkVoucherValid posts to mHandler.
     */
    public static final int CHECK_VALID = 100;
    public static final int CHECK_INVALID = 101;
    public static final int CHECK_FAIL = 102;

    /**
     * Holds the activity only weakly, so pending messages do not keep it alive.
     */
    private final MyHandler mHandler = new MyHandler(this);

    private TabLayout tab_voucher;
    private ViewPager vp_voucher;

    private int currentFlag;
    private List<RecycleFragment<VoucherBean>> fragments;
    /**
     * Payment extras, read only in select mode and forwarded unchanged to ToPayActivity. The
     * amount is also sent with the validity check.
     */
    private String buyCount;
    private String bankCustomerNo;
    private String recommendCusNo;
    private String customerNo;
    private int vipFlag;
    private String amount;
    private String identifier;
    private CollectMoneyModel model;
    private String curDeviceName;
    /**
     * Issue serial numbers of the selected coupons. It is rebuilt on every options selection and
     * later passed to ToPayActivity.
     */
    StringBuilder builder = new StringBuilder();
    private static final String TAG = "VoucherActivity";

    @Override
    protected int containerLayout() {
        return R.layout.activity_voucher;
    }

    @Override
    protected void initView(View container) {
        setCenterTitle(R.string.voucher_bag);
        tab_voucher = (TabLayout) container.findViewById(R.id.tab_voucher);
        vp_voucher = (ViewPager) container.findViewById(R.id.vp_voucher);
        currentFlag = FLAG_NORMAL;
        Bundle bundle = getIntent().getExtras();
        if (bundle != null && bundle.containsKey("flag")) {
            currentFlag = bundle.getInt("flag");

        }
        ArrayList<VoucherBean> avilableVoucherList=null;
        if (currentFlag == FLAG_SELECT) {
            buyCount = getIntent().getStringExtra("buyCount");
            bankCustomerNo = getIntent().getStringExtra("bankCustomerNo");
            recommendCusNo = getIntent().getStringExtra("recommendCusNo");
            customerNo = getIntent().getStringExtra("customerNo");
            vipFlag = getIntent().getIntExtra("vipFlag", 0);
            amount = getIntent().getStringExtra("amount");
            identifier = getIntent().getStringExtra("identifier");
            curDeviceName = getIntent().getStringExtra("curDeviceName");
            // This can be null; the first fragment then fetches its coupons from the server
            // instead.
            avilableVoucherList=(ArrayList<VoucherBean>)getIntent().getSerializableExtra("voucherBeanList");
        }

        fragments = new ArrayList<>();
        // The first page always exists, and its selection is the one used for payment.
        fragments.add(ToBeUsedVoucherFragment.newInstance("ISSUED", amount,avilableVoucherList));

        if (currentFlag == FLAG_NORMAL) {
            fragments.add(ToBeUsedVoucherFragment.newInstance("USED", null,null));
            fragments.add(ToBeUsedVoucherFragment.newInstance("EXPIRED", null,null));
        } else {
            // Select mode has only one page, so the tabs are hidden.
            tab_voucher.setVisibility(View.GONE);
        }

        // Titles are looked up by page position, so the array needs an entry for each page.
        final String[] stringArray = getResources().getStringArray(R.array.voucher_page_title);
        vp_voucher.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                return fragments.get(position);
            }

            @Override
            public int getCount() {
                return fragments.size();
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return stringArray[position];
            }
        });
        tab_voucher.setupWithViewPager(vp_voucher);
    }

    public int getCurrentFlag() {
        return currentFlag;
    }

    @Override
    protected void initListener() {

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The payment menu is inflated only in select mode.
        if (currentFlag == FLAG_SELECT) {
            getMenuInflater().inflate(R.menu.menu_voucher, menu);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // The builder is cleared first so a repeated selection does not append to the old serials.
        // Two selected coupons give, for example, "S1,S2," with a trailing comma.
        builder.setLength(0);
        List<VoucherBean> selectedList = (((ToBeUsedVoucherFragment) fragments.get(0)).getSelectedList());
        if (selectedList.size() == 0) {
            builder.append("");
        } else {
            for (VoucherBean bean : selectedList) {
                builder.append(bean.getIssueSerialno());
                builder.append(",");
            }
        }
        // The device is opened only once the check posts CHECK_VALID.
        checkVoucherValid(selectedList);
        return super.onOptionsItemSelected(item);
    }

    public void checkVoucherValid(final List<VoucherBean> selectedList) {
        // A null or empty selection needs no server check and goes straight to CHECK_VALID.
        if (selectedList == null || selectedList.size() == 0) {
            Utils.sendMsgToHandler(mHandler, CHECK_VALID, null);
            return;
        }
        final StringBuilder sb = new StringBuilder();
        for (VoucherBean voucherBean : selectedList) {
            // Coupon numbers are joined with a trailing comma, so two coupons give "C1,C2,". The
            // check uses getCouponNo, while the builder used for payment uses getIssueSerialno.
            sb.append(voucherBean.getCouponNo() + ",");
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    String result = ServerInterface.checkVoucherValid(VoucherActivity.this, sb.toString(), amount);
                    HttpClientBean bean = Utils.getGson().fromJson(result, HttpClientBean.class);
                    // Code "00" is valid; otherwise the server's message is shown as a toast. Any
                    // exception, including a null parsed response, gives the generic connection
                    // message.
                    if ("00".equals(bean.getCode())) {
                        Utils.sendMsgToHandler(mHandler, CHECK_VALID, null);
                    } else {
                        Utils.sendMsgToHandler(mHandler, CHECK_INVALID, bean.getMsg());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Utils.sendMsgToHandler(mHandler, CHECK_FAIL, null);
                }
            }
        }).start();


    }

    private void toCheckIsOpen() {
        // Shows the loading bar, which noSupportDev, openSuccess or openFail close.
        Utils.loadingBar(this, "", 0, 60);
        DevInfo dInfo = new DevInfo();
        dInfo.setId(identifier);
        dInfo.setName(curDeviceName);
        // model is assigned in onResume, so this call needs the activity to have been resumed.
        model.toCheckIsOpen(curDeviceName, dInfo, new onTopayDevListener() {
            @Override
            public void noSupportDev() {
                Utils.closebar();
              Utils.showToast(VoucherActivity.this,getString(R.string.no_support_device));
            }

            @Override
            public void openSuccess(String curDeviceName) {
                // The callback hands off to the main thread through codes 1200 and 1300, which
                // MyHandler maps to openSuccess and openFail.
                UIHelper.sendMsgToHandler(mHandler, 1200,curDeviceName);

            }

            @Override
            public void toPay() {

            }

            @Override
            public void openFail(String curDeviceName) {
                UIHelper.sendMsgToHandler(mHandler, 1300,curDeviceName);
            }

            @Override
            public void closeDev() {

            }

        });
    }

    static class MyHandler extends Handler {

        private final WeakReference<VoucherActivity> mActivity;

        MyHandler(VoucherActivity activity) {
            mActivity = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            // Messages that arrive after the activity has been collected are dropped.
            VoucherActivity activity = mActivity.get();
            if (activity != null) {
                switch (msg.what) {
                    case CHECK_VALID:
                        activity.toCheckIsOpen();
                        break;
                    case CHECK_INVALID:
                        Utils.showToast(activity, (String) msg.obj);
                        break;
                    case CHECK_FAIL:
                        Utils.showToast(activity, activity.getString(R.string.connect_serve_exception));
                        break;
                    case 1200:
                        activity.openSuccess();
                        break;
                    case 1300:
                        activity.openFail();
                        break;
                    default:
                        break;
                }
            }
        }
    }

    private void openSuccess() {
        Utils.closebar();
        Utils.LogInfo(TAG, "使用的现金券：" + builder.toString());
        // Pays with the serials gathered when the options item was selected.
        toPay(builder.toString());
    }

    private void openFail() {
        Utils.closebar();
        Utils.showToast(this, getString(R.string.open_fail_check));
    }


    /**
     * Forwards the payment extras plus the coupon serials. It then finishes this activity,
     * removing it from the back stack.
     */
    private void toPay(String vouchersNos) {
        Intent intent = new Intent(this, ToPayActivity.class);
        intent.putExtra("amount", amount);
        intent.putExtra("vipFlag", vipFlag);
        intent.putExtra("identifier", identifier);
        intent.putExtra("buyCount", buyCount);
        intent.putExtra("bankCustomerNo", bankCustomerNo);
        intent.putExtra("customerNo", customerNo);
        intent.putExtra("recommendCusNo", recommendCusNo);
        intent.putExtra("vouchersNos", vouchersNos);
        startActivity(intent);
        finish();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A new model is made on every resume, to pair with destory in onPause.
        model = new CollectMoneyModelImpl(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        model.destory();
    }
}
