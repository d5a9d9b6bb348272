/*
 * Coupon selection screen: it reads the amount and arrival method from the launching intent, asks
 * a VoucherLoaderImpl for matching vouchers and shows them in a vertical list. Taps toggle
 * selection under stacking rules, and the chosen vouchers are kept in a map keyed by coupon type.
 * The loader answers through onVouchersLoaded, which refills the list the adapter and click
 * handler share. The right button returns the selection map and the amount as the activity result,
 * and the left one just finishes. initViews must run before initData, because initData attaches
 * the adapter to the RecyclerView that initViews looks up.
 */
package com.talnerel.wallet.Voucher;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.talnerel.base.activity.BaseActivity;
import com.talnerel.base.utils.AsyncExecutor;
import com.talnerel.wallet.R;
import com.talnerel.wallet.Voucher.adapter.CouponAdapter;
import com.talnerel.wallet.bean.VoucherBean;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * 优惠券选择界面
 */
public class CouponNewActivity extends BaseActivity implements View.OnClickListener,VoucherListView{

    private TextView confirmBtn;
    private TextView cashTitleView;
    private RecyclerView recyclerView;
    private CouponAdapter adapter;
    private TextView emptyView;

    private String amount;
    private String arrivalMethod;

    VoucherLoader loader;
    /**
     * Selected vouchers keyed by coupon type, so at most one voucher per type is held at a time;
     * the whole map is returned as the result.
     */
    private HashMap<String,VoucherBean> selectedVouchers = new HashMap<>();
    /**
     * Backing list for the rows; indexOf on it finds the row to refresh when another voucher is
     * unselected as a side effect of a tap.
     */
    private List<VoucherBean> vouchers = new ArrayList<>();

    private void initData() {

        loader = new VoucherLoaderImpl(this,this);
        if (getIntent() != null) {
            amount = getIntent().getStringExtra("amount");
            arrivalMethod = getIntent().getStringExtra("arrival_method");
        }
        adapter = new CouponAdapter(this, vouchers);

        adapter.setListener(new CouponAdapter.CouponListener() {
            @Override
            public void onReceive(int position) {

            }

            @Override
            public void onUseDescClick(int position) {

            }

            @Override
            public void onItemClick(int position, VoucherBean voucher) {

                // A voucher with no face value cannot be selected, so the tap is ignored and no
                // row is refreshed.
                if (TextUtils.isEmpty(voucher.getCouponFaceVal())) {
                    return;
                }
                boolean isEnable = false;
                // Tapping a voucher that is already held unselects it and removes its type's
                // entry; isEnable stays false.
                if (selectedVouchers.containsValue(voucher)){
                    selectedVouchers.remove(voucher.getCouponType());
                    voucher.setSelected(false);
                }else {
                    isEnable = true;

                    // Stackable ("Y") voucher: first drop every held voucher that is not
                    // stackable, using the iterator so entries can be removed while walking the
                    // map.
                    if ("Y".equals(voucher.getIsUnionUse())) {

                        Iterator<Map.Entry<String, VoucherBean>> it = selectedVouchers.entrySet().iterator();
                        while (it.hasNext()) {
                            VoucherBean held = it.next().getValue();
                            if (!"Y".equals(held.getIsUnionUse())) {
                                int i = vouchers.indexOf(held);
                                held.setSelected(false);
                                // The row index is taken now, and the redraw runs later through
                                // AsyncExecutor.post.
                                AsyncExecutor.post(() -> refreshItem(i, held));
                                it.remove();
                            }
                        }

                        // 可叠加使用：同类型只保留一张
                        if(selectedVouchers.containsKey(voucher.getCouponType())){
                            // The older voucher of the same type is only unselected here; the put
                            // below overwrites its map entry.
                            VoucherBean voucherBean = selectedVouchers.get(voucher.getCouponType());
                            int i = vouchers.indexOf(voucherBean);
                            voucherBean.setSelected(false);
                            AsyncExecutor.post(() -> refreshItem(i,voucherBean));
                        }
                    }else {
                        // 不可叠加使用：清除其它已选优惠券
                        for (Map.Entry<String, VoucherBean> entry : selectedVouchers.entrySet()) {
                            VoucherBean voucherBean = entry.getValue();
                            int i = vouchers.indexOf(voucherBean);
                            voucherBean.setSelected(false);
                            AsyncExecutor.post(() -> refreshSelection(i,voucherBean));
                        }
                        // The map is cleared after the loop instead of inside it, since a for-each
                        // over entrySet cannot remove entries.
                        selectedVouchers.clear();
                        // The flag is reset here, but the step below sets it to isEnable, which is
                        // true on this path.
                        voucher.setSelected(false);
                    }

                    // Put comes last so it replaces any same-type entry: holding stackable voucher
                    // X of type A and tapping stackable voucher Y of type A unselects X and maps A
                    // to Y.
                    selectedVouchers.put(voucher.getCouponType(),voucher);
                    voucher.setSelected(isEnable);
                }
                // The tapped row is refreshed in every case that gets this far, whether it was
                // selected or unselected.
                AsyncExecutor.post(() -> refreshVoucher(position,voucher));

            }

            // All three helpers redraw one row with the bean as the change payload; they differ
            // only in name.
            private void refreshItem(int index, VoucherBean bean) {
                adapter.notifyItemChanged(index, bean);
            }

            private void refreshSelection(int index, VoucherBean bean) {
                adapter.notifyItemChanged(index, bean);
            }

            private void refreshVoucher(int position, VoucherBean v) {
                adapter.notifyItemChanged(position, v);
            }
        });

        // The adapter is attached before the load starts, so results that come back through
        // onVouchersLoaded land in an adapter already on screen.
        recyclerView.setAdapter(adapter);
        loader.loadVouchers(amount,arrivalMethod);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_left:
                finish();
                break;
            case R.id.btn_right:
                submitSelection();
                break;
                default:
                    break;
        }
    }

    private void submitSelection() {
        Intent intent = new Intent();
        // The whole HashMap goes in as a Serializable extra under "selscted_voucher", so the
        // caller gets the type-to-voucher mapping.
        intent.putExtra("selscted_voucher",selectedVouchers);
        intent.putExtra("amount",amount);
        setResult(Activity.RESULT_OK,intent);
        finish();
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_coupon_new);
        // initViews runs first because initData needs recyclerView to be set.
        initViews();
        initData();
    }

    private void initViews() {
        findViewById(R.id.btn_right).setOnClickListener(this::onClick);
        findViewById(R.id.btn_left).setOnClickListener(this::onClick);
        confirmBtn = findViewById(R.id.tv_right);
        cashTitleView = findViewById(R.id.header_title);
        cashTitleView.setText("现金券");
        confirmBtn.setText("下一步");
        recyclerView = findViewById(R.id.recyclerView);
        emptyView = findViewById(R.id.empty_view);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this,RecyclerView.VERTICAL,false);
        recyclerView.setLayoutManager(linearLayoutManager);
    }

    @Override
    public void onVouchersLoaded(ArrayList<VoucherBean> vouchers) {
        // A null or empty result leaves the current list and the empty view as they were.
        if (vouchers != null && vouchers.size() > 0) {
            emptyView.setVisibility(View.GONE);
            // The list is refilled in place rather than replaced, because the click handler's
            // indexOf lookups work on this same list.
            this.vouchers.clear();
            this.vouchers.addAll(vouchers);
            adapter.updateVouchers(this.vouchers);
        }
    }

}
