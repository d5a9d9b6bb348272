/*
 * Lists the coupons the current merchant has collected, with a count line, pull-to-refresh and a
 * tap that opens coupon details. Loading goes through CouponCollectPresenterImpl, which calls back
 * showLoading, showCoupons or onLoadFailed. The count is read straight from CouponStore. Each
 * showCoupons posts a CouponCollectionsChangedEvent on EventBus, which this screen also receives
 * in order to recount. A RESULT_OK from a screen started here is handed to the caller, and this
 * screen then closes.
 */
package com.talnerel.wallet.main.coupon.coupon_collect;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.BindView;

import com.talnerel.base.activity.BaseTitleActivity;
import com.talnerel.base.common.widget.recycleview.BaseRecycleView;
import com.talnerel.http.common.event.CouponCollectionsChangedEvent;
import com.talnerel.http.entity.CouponCustomerBean;
import com.talnerel.wallet.R;
import com.talnerel.wallet.activity.coupon.CouponDetailActivity;
import com.talnerel.wallet.adapter.CouponCollectAdapter;
import com.talnerel.wallet.main.coupon.CouponStore;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 已领券Activity
 */
public class CouponCollectActivity extends BaseTitleActivity implements CouponCollectView {
    //数据
    @BindView(R.id.collect_tv_data)
    TextView mTv;
    //empty
    @BindView(R.id.collect_iv_empty)
    ImageView mIvEmpty;
    //刷新
    @BindView(R.id.collect_srl_refresh)
    SwipeRefreshLayout mRefreshLayout;

    //列表
    @BindView(R.id.collect_list_main_module)
    BaseRecycleView mRvData;

    //适配器
    private CouponCollectAdapter adapter;
    //集合
    private List<CouponCustomerBean> coupons;
    private CouponCollectPresenter presenter;
    private CouponStore couponStore;

    /**
     * Copied from the REQUESTED_KEY extra in initViews and passed to the detail screen under the
     * same key; false when the extra is missing.
     */
    private boolean fromDetail = false;

    /**
     * The context must be an Activity, since it is cast to one and receives the result for request
     * code 100.
     */
    public static void start(Context cxt, Bundle bundle) {
        Intent intent = new Intent(cxt, CouponCollectActivity.class);
        intent.putExtras(bundle);
        ((Activity) cxt).startActivityForResult(intent, 100);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_coupon_collect;
    }

    /**
     * 列表点击 进入优惠券详情
     */
    private void openCouponDetail(CouponCustomerBean bean) {
        Intent intent = new Intent(mContext, CouponDetailActivity.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable("coupon", bean);
        bundle.putBoolean(CouponDetailActivity.REQUESTED_KEY, fromDetail);
        intent.putExtras(bundle);
        startActivityForResult(intent, 100);
    }

    @Override
    protected void bindListeners() {
        //刷新事件 重新请求加载
        mRefreshLayout.setOnRefreshListener(() -> refreshCoupons());
    }

    /**
     * 刷新优惠券
     */
    private void refreshCoupons() {
        // Pull-to-refresh runs the same load as the first display, including the remote check.
        presenter.loadCollectedCoupons(mContext);
    }

    /**
     * 更新已领优惠券数量
     */
    private void updateCountText() {
        // Counts rows in the local database, so the number reflects the last stored list rather
        // than the adapter contents.
        int count = 0;
        if (couponStore.loadAllCoupons() != null) {
            count = couponStore.loadAllCoupons().size();
        }
        mTv.setText(getString(R.string.alreadyReceivedStr, count));
    }

    @Override
    protected void initViews(View contentView) {
        setTitleText(R.string.alreadyReceived);
        couponStore = new CouponStore(mContext);
        //数据统计
        updateCountText();
        //优惠券领券View和数据的关联
        setPresenter(new CouponCollectPresenterImpl(mContext));
        // setPresenter must come before attachView and start. start creates the verifier that
        // loadCollectedCoupons needs when coupons are stored, so the three calls stay in this
        // order.
        presenter.attachView(this);
        presenter.start();
        presenter.loadCollectedCoupons(mContext);
        // Read after the first load has started; only openCouponDetail uses it, when an item is
        // tapped.
        if (getIntent() != null && getIntent().getExtras() != null && getIntent().getExtras().containsKey(CouponDetailActivity.REQUESTED_KEY)) {
            fromDetail = getIntent().getExtras().getBoolean(CouponDetailActivity.REQUESTED_KEY);
        }
    }

    public void setPresenter(CouponCollectPresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void showLoading(boolean visible) {
        if (mRefreshLayout != null) {
            mRefreshLayout.setRefreshing(visible);
        }
    }

    /**
     * 展示加载到的集合
     */
    @Override
    public void showCoupons(List<CouponCustomerBean> couponCustomers) {
        // Results that arrive after the screen has begun finishing are dropped.
        if (isFinishing()) return;
        if (couponCustomers == null) {
            couponCustomers = new ArrayList<>();
        }
        this.coupons = couponCustomers;
        // A new adapter is built on every call, so a refresh replaces the list contents instead of
        // merging them.
        adapter = new CouponCollectAdapter(mContext, R.layout.item_logo_txt1_txt2, couponCustomers);
        // 设置recycleView
        BaseRecycleView mList = mRvData;
        mList.setLayoutManager(new LinearLayoutManager(this));
        mList.setHasFixedSize(true);
        mList.setupDefaults();
        //view的绑定
        mList.setEmptyView(mIvEmpty);
        mRvData.setAdapter(adapter);
        //点击监听
        adapter.setClickListener(coupon -> openCouponDetail(coupon));
        // EventBus发出状态改变的通知
        EventBus.getDefault().post(new CouponCollectionsChangedEvent());
    }

    @Override
    public void onLoadFailed() {
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Passes a successful result from the detail screen on to this screen's caller and closes,
        // so the result travels back through both screens.
        if (resultCode == Activity.RESULT_OK) {
            setResult(resultCode, data);
            finish();
        }
    }

    /**
     * 接收到Event事件后的接收通知
     * @param event 优惠券集合变化事件
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCouponCollectionsChange(CouponCollectionsChangedEvent event) {
        //更新已领优惠券
        updateCountText();
        // adapter.update() runs only when the event asks for a refresh; otherwise only the count
        // text changes.
        if (event.isNeedRefresh()) {
            //adapter更新数据
            adapter.update();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered here and unregistered in onDestroy, so the subscription lasts for the
        // activity's lifetime only.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // unregister
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }
}
