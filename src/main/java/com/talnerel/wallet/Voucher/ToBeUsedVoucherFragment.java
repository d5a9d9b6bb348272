/*
 * One page of vouchers for a single status, shown in the pull-to-refresh list that RecycleFragment
 * provides. bindHandler supplies the data: in bill mode, when a list was passed in the arguments,
 * it posts that list at once and turns off load-more; otherwise it queries the server page by page
 * on a new thread. In view mode a tap opens the detail screen, and in choose mode taps toggle
 * selection under stacking rules, tracked in selectedBeans and selectedPositions, which
 * VoucherActivity reads through getSelectedBeans. The host must be a VoucherActivity, because its
 * mode is read through casts.
 */
package com.talnerel.wallet.Voucher;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.OrientationHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.baidu.idl.face.platform.ui.R;
import com.talnerel.base.util.UrlUtils;
import com.talnerel.base.util.UserInfoUtils;
import com.talnerel.http.entity.HttpClientBean;
import com.talnerel.http.request.ServerRequests;
import com.talnerel.wallet.activity.RecycleFragment;
import com.talnerel.wallet.activity.VoucherDetailActivity;
import com.talnerel.wallet.adapter.VoucherAdapter;
import com.talnerel.wallet.bean.VoucherBean;
import com.talnerel.wallet.util.ProcessCheckUtils;
import com.talnerel.wallet.util.WalletUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;

@SuppressLint("ValidFragment")
public class ToBeUsedVoucherFragment extends RecycleFragment<VoucherBean> {

    /**
     * Selected vouchers and their list positions, kept in step because each toggle adds to or
     * removes from both; both are created in createAdapter, so getSelectedBeans returns null
     * before it runs.
     */
    private List<VoucherBean> selectedBeans;
    private ArrayList<VoucherBean> voucherList;
    private ArrayList<Integer> selectedPositions;
    VoucherAdapter adapter;

    public ToBeUsedVoucherFragment() {
        Executors.newSingleThreadExecutor();
    }

    /**
     * status selects the server list (VoucherActivity passes ISSUED, USED or EXPIRED); a non-null
     * voucher list is shown in place of a query when in bill mode.
     */
    public static ToBeUsedVoucherFragment newInstance(String status, String amount, ArrayList<VoucherBean> voucherBeanList) {
        Bundle args = new Bundle();
        args.putString("status", status);
        args.putString("amount", amount);
        args.putSerializable("voucherBeanList", voucherBeanList);
        ToBeUsedVoucherFragment fragment = new ToBeUsedVoucherFragment();
        fragment.setArguments(args);
        return fragment;
    }

    private String status;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        // Each argument is read only when its key is present; a missing status stays null and is
        // passed to the server query unchanged.
        if (bundle != null && bundle.containsKey("status")) {
            status = bundle.getString("status");
        }
        if (bundle != null && bundle.containsKey("amount")) {
            bundle.getString("amount");
        }
        if (bundle != null && bundle.containsKey("voucherBeanList")) {
            voucherList = (ArrayList<VoucherBean>) bundle.getSerializable("voucherBeanList");
        }
    }

    @Override
    protected RecyclerView.Adapter createAdapter(RecyclerView recyclerView, List<VoucherBean> dataList) {
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), OrientationHelper.VERTICAL, false));
        recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {

                // Every item gets a bottom margin and only the first also gets a top one, so the
                // gaps between items are not doubled.
                outRect.bottom = (int) ToBeUsedVoucherFragment.this.getResources().getDimension(R.dimen.activity_vertical_margin);
                int itemPosition = parent.getChildLayoutPosition(view);
                if (itemPosition == 0) {
                    outRect.top = (int) ToBeUsedVoucherFragment.this.getResources().getDimension(R.dimen.activity_vertical_margin);
                }
            }
        });
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        // The adapter gets the activity's mode once, at creation.
        adapter = new VoucherAdapter(getActivity(), dataList, ((VoucherActivity) getActivity()).getMode());
        recyclerView.setAdapter(adapter);
        selectedBeans = new ArrayList<>();
        selectedPositions = new ArrayList<>();
        adapter.setListener(new VoucherAdapter.ItemClickListener() {
            @Override
            public void onItemClick(int position) {
                if (((VoucherActivity) getActivity()).getMode() == (VoucherActivity.FLAG_VIEW_VOUCHERS)) {
                    Intent intent = new Intent(getActivity(), VoucherDetailActivity.class);
                    intent.putExtra("voucher", (Serializable) getDataList().get(position));
                    startActivity(intent);
                } else {
                    // determine whether the voucher is selected or not
                    if (!getDataList().get(position).isSelected()) {
                        //the voucher is not union-use
                        if ("N".equalsIgnoreCase(getDataList().get(position).getIsUnionUse())) {

                            // Non-stackable voucher: clear every earlier selection and redraw
                            // those rows, so it ends up as the only one selected.
                            if (selectedBeans.size() > 0) {
                                selectedBeans.clear();

                                for (int i = 0; i < selectedPositions.size(); i++) {
                                    Integer pos = selectedPositions.get(i);
                                    getDataList().get(pos).setSelected(false);
                                    adapter.notifyItemChanged(pos);
                                }
                                selectedPositions.clear();
                            }
                            toggleSelection(position);
                        } else {
                            //union-use
                            if (selectedPositions != null && selectedPositions.size() > 0) {
                                // Only the first recorded position is checked: a non-stackable
                                // voucher can only be held alone, so if one is held it sits at
                                // index 0.
                                Integer integer = selectedPositions.get(0);
                                if ("N".equalsIgnoreCase(getDataList().get(integer).getIsUnionUse())) {
                                    // toggleSelection on a held voucher unselects it and drops it
                                    // from both tracking lists.
                                    toggleSelection(integer);
                                    adapter.notifyItemChanged(integer);
                                }
                            }

                            toggleSelection(position);
                        }
                    } else {
                        // Tapping a voucher that is already selected just unselects it.
                        toggleSelection(position);
                    }
                    adapter.notifyItemChanged(position);
                }
            }

            /**
             * toggle the voucher according to selected status
             * @param position
             */
            private void toggleSelection(Integer position) {
                VoucherBean bean = getDataList().get(position);
                bean.setSelected(!bean.isSelected());
                if (bean.isSelected()) {
                    //set-up
                    selectedBeans.add(bean);
                    selectedPositions.add(position);
                } else {
                    //unchecked
                    selectedBeans.remove(bean);
                    // position is an Integer, so this calls remove(Object) and drops the matching
                    // value: with positions [5, 2], unselecting 2 removes the value 2, not the
                    // element at index 2.
                    selectedPositions.remove(position);
                }
            }


            @Override
            public void onDetailClick(int position) {
                Intent intent = new Intent(getActivity(), VoucherDetailActivity.class);
                intent.putExtra("voucher", (Serializable) getDataList().get(position));
                // The detail screen opened here gets available=false; the tap in view mode sends
                // no such extra.
                intent.putExtra("available", false);
                startActivity(intent);
            }

            @Override
            public void onUseClick(int position) {
                // Starts the swipe-card flow through ProcessCheckUtils.
                new ProcessCheckUtils(getActivity()).startWithMode(ProcessCheckUtils.LaunchMode.SwipeCARD);
            }
        });
        return adapter;
    }

    @Override
    protected void bindHandler(final Handler handler, final int successWhat, final int failWhat) {
        // Bill-choosing mode with a list passed in skips the network: the list is sent as success
        // and load-more is disabled.
        if (((VoucherActivity) getActivity()).getMode() == VoucherActivity.FLAG_CHOOSE_BILL_VOUCHERS) {
            if (voucherList != null) {
                WalletUtils.sendMessageWithObj(handler, successWhat, voucherList);
                //无需加载更多
                getRefreshLayout().setEnableLoadMore(false);
                return;
            }
        }
        // The request runs on a new thread and reports only through the handler, using successWhat
        // or failWhat.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    String result = ServerRequests.getCashCouponList(
                            getActivity(),
                            UrlUtils.getBaseUrl(getActivity()),
                            UserInfoUtils.getUserId(getActivity()),
                            UserInfoUtils.getLoginKey(getActivity()), UserInfoUtils.getMerchantCode(getActivity()),
                            status,
                            String.valueOf(getPageIndex()), 0, "", "ALL");
                    HttpClientBean httpClientBean = WalletUtils.gsonInstance().fromJson(result, HttpClientBean.class);
                    Object obj;
                    int type;
                    // Code "00" means success, and mobileData is parsed as an array of
                    // VoucherBean.
                    if ("00".equals(httpClientBean.getCode())) {
                        type = successWhat;
                        // The value given to setLoadMore below is false only for a non-empty page
                        // whose size is a multiple of 10 (for example 10 or 20), and true for 0
                        // or, say, 7 items.
                        obj = JSON.parseArray(httpClientBean.getMobileData(), VoucherBean.class);
                        //根据返回条数是否满一页(10条)设置加载更多状态
                        setLoadMore(!(obj != null && ((List<VoucherBean>) obj).size() != 0 && ((List<VoucherBean>) obj).size() % 10 == 0));
                    } else {
                        type = failWhat;
                        // On a non-"00" code the server's message is sent as the failure object.
                        obj = httpClientBean.getMsg();
                    }

                    WalletUtils.sendMessageWithObj(handler, type, obj);
                } catch (Exception e) {
                    e.printStackTrace();
                    // Any exception, including a parse failure, is reported as a failure with the
                    // generic other_exception text.
                    WalletUtils.sendMessageWithObj(handler, failWhat, getString(com.talnerel.wallet.R.string.other_exception));
                }
            }
        }).start();
    }

    public List<VoucherBean> getSelectedBeans() {
        return selectedBeans;
    }

    @Override
    protected void loadData(boolean isFinish) {
        // isFinish decides whether the adapter shows its footer, and then the whole list is
        // redrawn.
        adapter.setShowFooter(isFinish);
        adapter.notifyDataSetChanged();
    }
}
