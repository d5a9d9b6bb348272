/*
 * Shared base for the two card list fragments: it inflates the list layout, wires the empty view
 * to peformBindCard and loads cards from the server. loadCardList fetches either the "OTHERS" or
 * the "PERSON" list on a worker thread, refills creditCardList in place and posts a message.
 * handler then calls one of the three abstract notify hooks on the main thread, where subclasses
 * show the list or the empty state. onActivityResult is an empty hook that the hosting activity
 * calls for the request codes it forwards.
 */
package com.talnerel.wallet.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.talnerel.wallet.R;
import com.talnerel.wallet.adapter.CreditCardAdapter;
import com.talnerel.wallet.bean.CreditCardBean;
import com.talnerel.http.entity.HttpClientBean;
import com.talnerel.wallet.util.SaveInfoUtil;
import com.talnerel.wallet.util.ServerInterface;
import com.talnerel.wallet.util.Utils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public abstract class CreditCardManagerBaseFrgment extends BaseFragment {

    private static final int GET_CREDIT_CARD_INFO_SUCCESS = 0X01;
    private static final int GET_CREDIT_CARD_INFO_FAILED = 0X02;
    private static final int NO_CREDIT_CARD_BIND = 0X03;
    private static final int GET_STATUS_SUCC = 0X04;
    private static final int GET_STATUS_FAIL = 0X05;

    /**
     * One list instance for the fragment's whole life: the worker thread clears and refills it,
     * and subclasses read it once notifyGetCardInfoSuc runs.
     */
    protected List<CreditCardBean> creditCardList = new ArrayList<>();
    protected CreditCardAdapter creditCardAdapter;
    protected ListView mListView;
    protected LinearLayout ll_not_bind_card;

    @Override
    protected void initView(View mView) {
        // Both views come from credit_card_list, the layout returned by onInflateLayout.
        ll_not_bind_card = (LinearLayout) mView.findViewById(R.id.ll_not_bind_card);
        mListView = (ListView) mView.findViewById(R.id.credit_card_listView);
    }

    @Override
    protected void initListener() {
        // This uses ll_not_bind_card, so initView must have run first or this throws a
        // NullPointerException.
        ll_not_bind_card.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                peformBindCard();
            }
        });
    }


    @Override
    protected int onInflateLayout() {
        // Both subclasses use the same layout; only their hooks differ.
        return R.layout.credit_card_list;
    }

    @Override
    protected void initData() {

    }
 
    /**
     * Created on the thread that constructs the fragment, it only passes on the outcome and never
     * reads msg.obj. It does not close the loading bar itself; in this class closebar is called
     * only in loadCardList's force-quit and server-error branches.
     */
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case GET_CREDIT_CARD_INFO_SUCCESS:
                    notifyGetCardInfoSuc();
                    break;
                case NO_CREDIT_CARD_BIND:
                    notifyNoCreditCardBind();
                    break;
                case GET_CREDIT_CARD_INFO_FAILED:
                    notifyGetCardInfoFail();
                    break;
            }
        }
    };

    protected void loadCardList(final int flag) {

        // When offline, no request is made and no hook is called, so the current list stays.
        if (Utils.isNetworkConnected(getActivity())) {
            Utils.loadingBar(getActivity(), null, 0, 10);
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        String type;
                        // The activity passes its page index: 1 (FLAG_OTHERCARD) asks for other
                        // people's cards, and any other value asks for the user's own.
                        if (flag == 1) {
                            type = "OTHERS";
                        } else {
                            type = "PERSON";
                        }

                        String resJson = ServerInterface.getCardInfo(getActivity(),
                                Utils.getBaseUrl(getActivity()),
                                SaveInfoUtil.getUserId(getActivity()),
                                SaveInfoUtil.getLoginKey(getActivity()), type);
                        Utils.LogInfo(TAG, "绑定信用卡列表：" + type + " getMyCER:" + resJson);
                        HttpClientBean httpClientBean = Utils.getGson().fromJson(resJson, HttpClientBean.class);
                        // Code "00" carries the cards as a JSON array string under "cardNos"
                        // inside mobileData.
                        if (httpClientBean.getCode() != null && "00".equals(httpClientBean.getCode().trim())) {
                            String mobileData = httpClientBean.getMobileData();
                            JSONObject jobj = new JSONObject(mobileData);
                            String cardNoInfo = jobj.getString("cardNos");
                            JSONArray jArray = new JSONArray(cardNoInfo);
                            // Cleared before parsing, so a reload replaces the entries rather than
                            // appending to them.
                            creditCardList.clear();
                            for (int i = 0; i < jArray.length(); i++) {
                                CreditCardBean creditCardBean = new CreditCardBean();
                                JSONObject object = jArray.getJSONObject(i);
                                // "cardNo", "bankName" and "phoneNo" are required: a missing one
                                // makes getString throw and the whole load ends in
                                // notifyGetCardInfoFail. The other fields are copied only when
                                // present.
                                creditCardBean.setCardNo(object.getString("cardNo"));
                                creditCardBean.setBankName(object.getString("bankName"));
                                creditCardBean.setPhoneNo(object.getString("phoneNo"));
                                if (object.has("creditStatus")) {
                                    creditCardBean.setCardStaus(object.getString("creditStatus"));
                                }

                                if (object.has("creditCard3ys")) {
                                    creditCardBean.setCreditCard3ys(object.getString("creditCard3ys"));
                                }

                                if (object.has("creditCard4ys")) {
                                    creditCardBean.setCreditCard4ys(object.getString("creditCard4ys"));
                                }

                                if (object.has("rejectReason")) {
                                    creditCardBean.setRejectReason(object.getString("rejectReason"));
                                }

                                if (object.has("billStatus")) {
                                    creditCardBean.setBillStatus(object.getString("billStatus"));
                                }
                                // Only entries with "bankCode" are kept: of four entries where one
                                // lacks it, three reach the list.
                                if (object.has("bankCode")) {
                                    creditCardBean.setBankCode(object.getString("bankCode"));
                                    creditCardList.add(creditCardBean);
                                }
                            }
                            if (creditCardList != null) {
                                Utils.sendMsgToHandler(handler, GET_CREDIT_CARD_INFO_SUCCESS);
                            } else {
                                Utils.sendMsgToHandler(handler, GET_CREDIT_CARD_INFO_FAILED);
                            }
                        } else if ("01".equals(httpClientBean.getCode().trim())) {
                            Utils.sendMsgToHandler(handler, NO_CREDIT_CARD_BIND);
                        } else if (Utils.isForceQuit(httpClientBean.getCode().trim())) {
                            Utils.closebar();
                            Utils.showForceOfflineDialog(getActivity(), httpClientBean.getCode().trim());
                        } else {
                            Utils.closebar();
                            Utils.showToast(getActivity(), httpClientBean.getMsg());
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        Utils.sendMsgToHandler(handler, GET_CREDIT_CARD_INFO_FAILED);
                    }
                }
            }).start();
        }
    }

    /**
     * Called on the main thread after creditCardList has been refilled.
     */
    protected abstract void notifyGetCardInfoSuc();

    /**
     * Called when the server answers "01".
     */
    protected abstract void notifyNoCreditCardBind();

    /**
     * Called when the load throws.
     */
    protected abstract void notifyGetCardInfoFail();


    /**
     * Called when the empty view is clicked.
     */
    protected abstract void peformBindCard();

    /**
     * 刷新fragment
     *
     * @param requestCode
     * @param resultCode
     * @param data
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

    }

}
