/*
 * Voucher home screen with two modes taken from the "flag" extra: view mode, the default, shows
 * ISSUED, USED and EXPIRED tabs, while choose mode shows one ISSUED page without tabs, adds a menu
 * and carries payment data from the intent. When an options item is selected, the serial numbers
 * chosen on the first page are collected, the payment device is opened through a DeviceOpener, and
 * on success card reading starts with a payment intent whose field46 has those serials added.
 * Device results come back to the activity's thread as VoucherHandler messages 600 and 601, and
 * card-read results lead to the payment finish screens.
 */
package com.talnerel.wallet.Voucher;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.talnerel.base.activity.BaseTitleActivity;
import com.talnerel.base.entity.DevInfo;
import com.talnerel.base.util.LoadingUtils;
import com.talnerel.base.util.LogUtils;
import com.talnerel.base.util.MessageUtils;
import com.talnerel.http.entity.MyExtra;
import com.talnerel.payment.CardReadListener;
import com.talnerel.payment.CardReadManager;
import com.talnerel.wallet.R;
import com.talnerel.wallet.activity.RecycleFragment;
import com.talnerel.wallet.activity.result.PayFinishActivity;
import com.talnerel.wallet.bean.VoucherBean;
import com.talnerel.wallet.module_hongbao.PayFinishWithHongBaoActivity;
import com.talnerel.wallet.util.CouponPayloadBuilder;
import com.talnerel.wallet.util.HandlerUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * VoucherActivity - 优惠券主界面，支持查看优惠券和选择优惠券两种模式
 */
public class VoucherActivity extends BaseTitleActivity implements CardReadListener{

    private TabLayout tabLayout;
    private ViewPager viewPager;
    private List<RecycleFragment<VoucherBean>> fragments;
    private MyExtra myExtra;

    /** 模式标志：查看优惠券 */
    public static final int FLAG_VIEW_VOUCHERS = 0x10;
    /** 模式标志：选择优惠券（支付场景） */
    public static final int FLAG_CHOOSE_BILL_VOUCHERS = 0x1;

    /**
     * Starts as view mode and is replaced by the "flag" extra when present; the fragments read it
     * through getMode.
     */
    private int mode;

    private int vipFlag;
    private String customerNo;
    private String bankCustomerNo;
    private String recommendCusNo;
    private String buyCount;
    private String identifier;
    private String deviceName;
    /**
     * Built anew on each options item selection, with a comma after every serial: serials S1 and
     * S2 give "S1,S2,", and no selection gives an empty string.
     */
    private StringBuilder selectedSerials;

    public int getMode() {
        return mode;
    }

    private String amount;

    /**
     * In choose mode this comes from the "field46" extra, defaulting to an empty string when
     * absent.
     */
    private String field46Data;
    private DeviceOpener paymentModel;

    /**
     * Created with the activity and holds it only weakly, so a pending message does not keep a
     * finished activity alive.
     */
    private final VoucherHandler handler = new VoucherHandler(this);

    @Override
    protected int getLayoutId() {
        return R.layout.activity_vouchers;
    }

    @Override
    protected void bindListeners() {

    }

    @Override
    public void onCardRead(Intent intent) {
        if(intent == null){
            return;
        }
        // The incoming intent is reused and only retargeted to PayFinishActivity.
        intent.setClass(context, PayFinishActivity.class);
        startActivity(intent);
        finish();
    }

    private void onOpenFailed() {
        LoadingUtils.dismissLoading();
        MessageUtils.showToast(context, getString(R.string.choose_terminal_can_not_use_cash_coupon_payment));
    }

    private void onOpenSucceeded() {
        LoadingUtils.dismissLoading();
        LogUtils.debug("VoucherActivity", "使用的现金券：" + selectedSerials.toString());
        startPayment(selectedSerials.toString());
    }

    private void openDevice() {
        // The loading indicator shown here is dismissed by onOpenSucceeded or onOpenFailed,
        // whichever result arrives.
        LoadingUtils.showLoading(context, "", 0,60);
        // DevInfo is built from the identifier and curDeviceName extras read in initViews.
        DevInfo device = new DevInfo();
        device.setId(identifier);
        device.setName(deviceName);
        paymentModel.openDevice(deviceName, device, new DeviceOpenCallback() {
            @Override
            public void onFailure(String result) {
                // The open result is turned into message 601 or 600, which must match the cases in
                // VoucherHandler.handleMessage.
                HandlerUtils.sendMessage(handler, 601, result);
            }

            @Override
            public void onSuccess(String result) {
                HandlerUtils.sendMessage(handler, 600, result);
            }
        });

    }

    private void startPayment(final String selectedSerial) {

        // The selected serials go on a copy, so a second confirm starts again from the field46Data
        // this screen was given.
        String field46 = CouponPayloadBuilder.appendTagD1(field46Data, selectedSerial);


        // Payment data for card reading: vouchersNos holds the raw serial string and field46 the
        // extended copy.
        Intent intent = new Intent();

        intent.putExtra("amount", amount);

        intent.putExtra("vipFlag", vipFlag);

        intent.putExtra("identifier", identifier);

        intent.putExtra("buyCount", buyCount);

        intent.putExtra("bankCustomerNo", bankCustomerNo);

        intent.putExtra("customerNo", customerNo);

        intent.putExtra("recommendCusNo", recommendCusNo);
        intent.putExtra("vouchersNos", selectedSerial);
        intent.putExtra("field46", field46);
        intent.putExtra("myExtra", myExtra);

        // This activity is passed as the listener, so results return through onCardRead or
        // onCardReadResult.
        CardReadManager.getInstance().startReadCard(context,intent, this);
    }

    @Override
    protected void initViews(View rootView) {
        setTitleText(R.string.quan);

        tabLayout = (TabLayout) rootView.findViewById(R.id.tabs);
        viewPager = (ViewPager) rootView.findViewById(R.id.viewPager);
        // Mode defaults to view until the "flag" extra says otherwise.
        mode = FLAG_VIEW_VOUCHERS;
        if (getIntent() == null) {
            return;
        }
        Bundle bundle = getIntent().getExtras();
        ArrayList<VoucherBean> voucherList = null;
        if (bundle != null) {
            if (bundle.containsKey("flag")) {
                mode = bundle.getInt("flag");
            }
        }
        // Payment fields are read only in choose mode; in view mode they stay null or 0 and
        // voucherList stays null, so the first page queries the server.
        if (mode == FLAG_CHOOSE_BILL_VOUCHERS) {
            buyCount = getIntent().getStringExtra("buyCount");
            bankCustomerNo = getIntent().getStringExtra("bankCustomerNo");
            recommendCusNo = getIntent().getStringExtra("recommendCusNo");
            customerNo = getIntent().getStringExtra("customerNo");

            vipFlag = getIntent().getIntExtra("vipFlag", 0);
            amount = getIntent().getStringExtra("amount");
            identifier = getIntent().getStringExtra("identifier");
            deviceName = getIntent().getStringExtra("curDeviceName");
            // bundle is non-null here, since mode can only equal FLAG_CHOOSE_BILL_VOUCHERS after
            // being read from it.
            field46Data = bundle.getString("field46", "");
            if (getIntent().getSerializableExtra("myExtra") != null) {
                myExtra = (MyExtra) getIntent().getSerializableExtra("myExtra");
            }

            voucherList = (ArrayList<VoucherBean>) getIntent().getSerializableExtra("voucherBeanList");
        }
        fragments = new ArrayList<>();
        // The first page is always ISSUED and receives the amount and the preloaded list, both
        // null in view mode.
        fragments.add(ToBeUsedVoucherFragment.newInstance("ISSUED", amount, voucherList));
        if (mode == FLAG_VIEW_VOUCHERS) {
             // An offscreen limit of 3 keeps all three pages alive while swiping between them.
             viewPager.setOffscreenPageLimit(3);
            fragments.add(ToBeUsedVoucherFragment.newInstance("USED", null, null));
            fragments.add(ToBeUsedVoucherFragment.newInstance("EXPIRED", null, null));
        } else {
            // Choose mode has a single page, so the tabs are hidden.
            tabLayout.setVisibility(View.GONE);
        }
        // Titles are indexed by page position, so the array needs at least as many entries as
        // there are pages.
        final String[] titles = getResources().getStringArray(R.array.vouchers_title);
        viewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public int getCount() {
                return fragments.size();
            }

            @Override
            public Fragment getItem(int position) {
                return fragments.get(position);
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return titles[position];
            }
        });
        tabLayout.setupWithViewPager(viewPager);

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The choose menu is added only in choose mode; true is returned either way.
        if (mode == FLAG_CHOOSE_BILL_VOUCHERS) {
            getMenuInflater().inflate(R.menu.choose_cash_coupon, menu);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Every options item reaches this code, with no check of which item it was, before device
        // opening starts.
        selectedSerials = new StringBuilder();
        // Selections are taken only from the first page, the ISSUED one.
        List<VoucherBean> selectedBeans = ((ToBeUsedVoucherFragment) fragments.get(0)).getSelectedBeans();
        if (selectedBeans.size() == 0) {
            selectedSerials.append("");
        } else {
            for (VoucherBean bean : selectedBeans) {
                selectedSerials.append(bean.getIssueSerialno());
                selectedSerials.append(",");
            }
        }
        openDevice();
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // destory is called on each pause, and a new opener is made on each resume; openDevice
        // uses the one from the latest resume.
        paymentModel.destory();
    }

    @Override
    protected void onResume() {
        super.onResume();
        paymentModel = new DeviceOpenerImpl(context);
    }

    @Override
    public void onCardReadResult(final Intent result, boolean isHongbao) {
        if(result == null){
            return;
        }

        if ( isHongbao) {
            // Hongbao results go to PayFinishWithHongBaoActivity with the amount and terminalNo,
            // and this activity stays open; other results go to PayFinishActivity and this one
            // finishes.
            String totAmount = result.getStringExtra("amount");
            String supNo = result.getStringExtra("terminalNo");
            PayFinishWithHongBaoActivity.start(context,totAmount, supNo);
            return;
        }

        result.setClass(context, PayFinishActivity.class);
        startActivity(result);
        finish();
    }

    /**
     * 静态内部Handler，避免内存泄漏：
     * 使用WeakReference持有Activity弱引用
     */
    static class VoucherHandler extends Handler {
        private final WeakReference<VoucherActivity> activityRef;

        VoucherHandler(VoucherActivity activity) {
            this.activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            VoucherActivity activity = activityRef.get();
            // The message is dropped if the activity has already been collected.
            if (activity == null) return;
            switch (msg.what) {
                case 600:
                    activity.onOpenSucceeded();
                    break;
                case 601:
                    activity.onOpenFailed();
                    break;
                default:
                    break;
            }
        }
    }
}
