/*
 * Shows one page of cash coupons in a RecyclerView and, when the host VoucherActivity is in select
 * mode, lets the user pick coupons for a payment. newInstance packs a status, an amount and an
 * optional preloaded list into the arguments, and onCreate unpacks them. The base class's
 * initAdapter, loadData and updateUI callbacks then fill the list, either from that preloaded list
 * or from a paged server request on a worker thread. Item clicks either open a detail screen or
 * toggle selection, keeping selectedList and indexList in step. VoucherActivity reads the result
 * through getSelectedList.
 */
package com.talnerel.wallet.collectMoney;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.talnerel.wallet.R;
import com.talnerel.wallet.activity.HomeFragment;
import com.talnerel.wallet.activity.RecycleFragment;
import com.talnerel.wallet.activity.VoucherDetailActivity;
import com.talnerel.wallet.adapter.VoucherAdapter;
import com.talnerel.wallet.bean.ActivationDevBean;
import com.talnerel.http.entity.HttpClientBean;
import com.talnerel.wallet.bean.VoucherBean;
import com.talnerel.wallet.util.ProcessCheckUtils;
import com.talnerel.wallet.util.SaveInfoUtil;
import com.talnerel.wallet.util.ServerInterface;
import com.talnerel.wallet.util.Utils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Instances are built through newInstance, which puts every input into the arguments Bundle. The
 * system rebuilds the fragment through the public no-argument constructor.
 */
@SuppressLint("ValidFragment")
public class ToBeUsedVoucherFragment extends RecycleFragment<VoucherBean> {

    /**
     * Status sent with the server request; VoucherActivity passes ISSUED, USED or EXPIRED.
     */
    private String voucherStatus;
    private String amount;
    /**
     * Coupons handed in by the caller. In select mode a non-null list replaces the server fetch in
     * loadData.
     */
    private ArrayList<VoucherBean> avilableVoucherList;
    VoucherAdapter adapter;
    /**
     * Selected beans and their list positions, kept in matching order by updateSelectList. Both
     * lists are created in initAdapter, so onRefresh and getSelectedList rely on that having run
     * first.
     */
    private List<VoucherBean> selectedList;
    private ArrayList<Integer> indexList;
    private String tip;
    ArrayList<ActivationDevBean> activationDevBeans;
    private ExecutorService singleThreadExecutor = Executors.newSingleThreadExecutor();
    private boolean getTipSucc = false;
    private boolean getDevListSucc = false;

    /**
     * The system uses this constructor when it recreates the fragment; the state then comes back
     * from the restored arguments Bundle.
     */
    public ToBeUsedVoucherFragment() {
    }

    /**
     * Inputs go into the arguments rather than fields so they survive recreation. A null list or
     * amount is still stored under its key, so onCreate reads null back.
     */
    public static ToBeUsedVoucherFragment newInstance(String status, String amount, ArrayList<VoucherBean> voucherBeenList) {
        Bundle args = new Bundle();
        args.putString("status", status);
        args.putString("amount", amount);
        args.putSerializable("voucherBeanList", voucherBeenList);
        ToBeUsedVoucherFragment fragment = new ToBeUsedVoucherFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        // Each key is read only if present, leaving the field null otherwise; with a null Bundle
        // all three fields stay null.
        if (bundle != null && bundle.containsKey("status")) {
            voucherStatus = bundle.getString("status");
        }
        if (bundle != null && bundle.containsKey("amount")) {
            amount = bundle.getString("amount");
        }
        if(bundle!=null&& bundle.containsKey("voucherBeanList")){
            avilableVoucherList =(ArrayList<VoucherBean>)bundle.getSerializable("voucherBeanList");
        }
    }

    @Override
    protected RecyclerView.Adapter initAdapter(RecyclerView recyclerView, List<VoucherBean> dataList) {

        LinearLayoutManager llm = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);

        recyclerView.setLayoutManager(llm);

        recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {

            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                // Every item gets a bottom margin, and only position 0 also gets a top margin.
                // This gives one margin between neighbours while the first item still has space
                // above it.
                outRect.bottom = (int) getResources().getDimension(R.dimen.activity_vertical_margin);
                int pos = parent.getChildLayoutPosition(view);
                if (pos == 0) {
                    outRect.top = (int) getResources().getDimension(R.dimen.activity_vertical_margin);
                }
            }
        });

        recyclerView.setItemAnimator(new DefaultItemAnimator());

        // The cast assumes the host is VoucherActivity. Its current flag tells the adapter which
        // mode to draw.
        adapter = new VoucherAdapter(getActivity(), dataList, ((VoucherActivity) getActivity()).getCurrentFlag());

        recyclerView.setAdapter(adapter);
        selectedList = new ArrayList<>();
        selectedList = new ArrayList<>();
        indexList = new ArrayList<>();
        adapter.setListener(new VoucherAdapter.VoucherClickListener() {
            @Override
            public void onItemClick(int position) {
                // The flag is read on each click. Normal mode opens the detail screen for the
                // tapped bean; any other flag toggles selection.
                if (((VoucherActivity) getActivity()).getCurrentFlag() == VoucherActivity.FLAG_NORMAL) {
                    Intent intent = new Intent(getActivity(), VoucherDetailActivity.class);
                    intent.putExtra("voucher", (Serializable) getDataList().get(position));
                    startActivity(intent);
                } else {
                    VoucherBean bean = getDataList().get(position);
                    // Tapping an already selected coupon deselects it, whatever its combining
                    // rule.
                    if (bean.isSelected()) {
                        updateSelectList(new Integer(position));
                        adapter.notifyItemChanged(position);
                    } else if ("N".equalsIgnoreCase(getDataList().get(position).getIsUnionUse())) {
                        // a voucher that cannot be combined clears the previous selection
                        if (selectedList.size() > 0) {
                            selectedList.clear();

                            // indexList holds the position of every selected bean, so each one is
                            // unflagged and redrawn before both lists are emptied. For example,
                            // with positions 2 and 5 selected, tapping non-combinable position 7
                            // leaves only 7 selected.
                            for (int i = 0; i < indexList.size(); i++) {
                                Integer index = indexList.get(i);
                                getDataList().get(index).setSelected(false);
                                adapter.notifyItemChanged(index);
                            }
                            indexList.clear();
                        }
                        updateSelectList(new Integer(position));
                        adapter.notifyItemChanged(position);
                    } else {
                        // A combinable coupon is toggled on top of whatever is already selected.
                        updateSelectList(new Integer(position));
                        adapter.notifyItemChanged(position);
                    }
                }
            }


            @Override
            public void onUse(int position) {
                // The use button starts the collect-money flow without looking at the position.
                new ProcessCheckUtils(getActivity()).toCollcetMoney();
            }

        });
        return adapter;
    }

    @Override
    public void onRefresh() {
        // Clears the selection along with the base-class refresh, so positions in indexList are
        // not kept across a reload.
        super.onRefresh();
        selectedList.clear();
        indexList.clear();
    }

    /**
     * Flips the bean's selected flag and mirrors the new state in both lists. The parameter is a
     * boxed Integer so that indexList.remove(position) resolves to remove(Object) and drops the
     * matching value. With an int it would remove the element at that index instead.
     */
    private void updateSelectList(Integer position) {
        VoucherBean bean = getDataList().get(position);
        bean.setSelected(!bean.isSelected());

        boolean selected = bean.isSelected();
        if (selected) {
            selectedList.add(bean);
            indexList.add(position);
        } else {
            selectedList.remove(bean);
            indexList.remove(position);
        }
    }


    private void checkAndGo(){
        if(getTipSucc&&getDevListSucc) {
            Utils.closebar();
            Intent intent = new Intent(getActivity(), CollectMoneyPopupWindowActivityNew.class);
            Bundle bundle = new Bundle();
            bundle.putString("title", tip);
            bundle.putSerializable("activationDevList", activationDevBeans);
            intent.putExtras(bundle);
            startActivity(intent);
            getTipSucc = false;
            getDevListSucc = false;
        }
    }
    @Override
    protected void updateUI() {
        // Redraws the whole list after the base class has changed the data list.
        adapter.notifyDataSetChanged();
    }

    /**
     * Returns the live list, not a copy, so callers see later clicks.
     */
    public List<VoucherBean> getSelectedList() {
        return selectedList;
    }


    @Override
    protected void loadData(final Handler handler, final int success, final int fail) {
       // In select mode with a caller-supplied list, that list is posted as the success result at
       // once. Pull-to-refresh is disabled so the page keeps showing the supplied coupons.
       if(((VoucherActivity) getActivity()).getCurrentFlag()==VoucherActivity.FLAG_SELECT&&avilableVoucherList!=null){
           Utils.sendMsgToHandler(handler, success, avilableVoucherList);
           getSuperSwipeRefreshLayour().setEnabled(false);
       }else {
           // Otherwise the request runs on a new thread, and the result goes back through the
           // handler as the success or fail code.
           new Thread(new Runnable() {
               @Override
               public void run() {
                   try {
                       // Requests page getIndex() of CASH_COUPON vouchers for this tab's status.
                       String result = ServerInterface.getVouchers(getActivity(), voucherStatus, String.valueOf(getIndex()), 0, "", "CASH_COUPON");
                       HttpClientBean bean = Utils.getGson().fromJson(result, HttpClientBean.class);
                       // Only code "00" counts as success. Any exception, including a null parsed
                       // response whose getCode throws, reaches the catch and posts fail.
                       if ("00".equals(bean.getCode())) {
                           String mobileData = bean.getMobileData();
                           List<VoucherBean> data = JSONArray.parseArray(mobileData, VoucherBean.class);
                           Utils.sendMsgToHandler(handler, success, data);
                       } else {
                           Utils.sendMsgToHandler(handler, fail, null);
                       }
                   } catch (Exception e) {
                       e.printStackTrace();
                       Utils.sendMsgToHandler(handler, fail, null);
                   }
               }
           }).start();
       }
    }

    private List<VoucherBean> filterData(List<VoucherBean> data) {
        if (data != null && data.size() != 0) {
            final double amount1;
            if (TextUtils.isEmpty(amount)) {
                amount1 = 0;
            } else {
                amount1 = Double.parseDouble(amount);
            }
            for (int i = 0; i < data.size(); i++) {
                VoucherBean voucherBean = data.get(i);
                String value = voucherBean.getConditionValue();
                double value1;
                if (TextUtils.isEmpty(value)) {
                    value1 = 0;
                } else {
                    value1 = Double.parseDouble(value);
                }
                if (amount1 < value1) {
                    data.remove(i);
                    i--;
                }
            }
        }
        return data;
    }

    private void getTips(final HomeFragment.getTipsResult listener){
        singleThreadExecutor.execute(new Runnable() {
            @Override
            public void run() {
                try{
                    String result = ServerInterface.getQaTitle(getActivity(), Utils.getBaseUrl(getActivity()), SaveInfoUtil.getUserId(getActivity()),
                            SaveInfoUtil.getLoginKey(getActivity()), SaveInfoUtil.getMerchantCode(getActivity()));
                    if (result == null) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                listener.getFail();
                            }
                        });
                    } else {
                        HttpClientBean client = Utils.getGson().fromJson(result, HttpClientBean.class);
                        if (client != null) {
                            if ("00".equals(client.getCode())) {
                                JSONObject jsonObject = JSONObject.parseObject(client.getMobileData());
                                final String status = jsonObject.getString("title");
                                if (status != null) {
                                    handler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            listener.getSuccess(status);
                                        }
                                    });
                                } else {
                                    handler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            listener.getFail();
                                        }
                                    });
                                }
                            } else {
                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        listener.getFail();
                                    }
                                });
                            }
                        } else {
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    listener.getFail();
                                }
                            });
                        }
                    }
                } catch (Exception e) {
                    Utils.LogError(TAG, Log.getStackTraceString(e));
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.getFail();
                        }
                    });
                }
            }
        });

    }

    private void getDevList(final HomeFragment.getTipsResult listener){
        singleThreadExecutor.execute(new Runnable() {
            @Override
            public void run() {
                try{
                    String result = ServerInterface.getActivationDevList(getActivity());
                    if (result == null) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                listener.getFail();
                            }
                        });
                    } else {
                        HttpClientBean client = Utils.getGson().fromJson(result, HttpClientBean.class);
                        if (client != null) {
                            if ("00".equals(client.getCode())) {
                                String mobileData = client.getMobileData();
                                JSONObject jsonObject = JSON.parseObject(mobileData);
                                final String list = jsonObject.getString("list");
                                if (list != null) {
                                    handler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            listener.getSuccess(list);
                                        }
                                    });
                                } else {
                                    handler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            listener.getFail();
                                        }
                                    });
                                }
                            } else {
                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        listener.getFail();
                                    }
                                });
                            }
                        } else {
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    listener.getFail();
                                }
                            });
                        }
                    }
                } catch (Exception e) {
                    Utils.LogError(TAG, Log.getStackTraceString(e));
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.getFail();
                        }
                    });
                }
            }
        });
    }
}
