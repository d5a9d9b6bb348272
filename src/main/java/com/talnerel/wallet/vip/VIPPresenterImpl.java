/*
 * start shows a loading indicator and sends the package request and the merchant rate request
 * together; the package answer hides the indicator, fills the list and marks the current
 * membership. loadComboRates records the selected package and shows its rates only if it is still
 * selected when they arrive, and createOrder sends that recorded package with the chosen rule and
 * sale method. The order number is held from a successful createOrder until onPaymentFinished.
 * Every callback uses view, so attachView must come before start.
 */
package com.talnerel.wallet.vip;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.reflect.TypeToken;
import com.talnerel.base.BasePresenterImpl;
import com.talnerel.base.BaseView;
import com.talnerel.base.util.LoadingUtils;
import com.talnerel.base.util.LogUtils;
import com.talnerel.http.callback.BaseCallbackObserver;
import com.talnerel.http.core.api.HttpApiManager;
import com.talnerel.http.entity.ResponseBean;
import com.talnerel.http.entity.rate.RateParam;
import com.talnerel.http.entity.rate.TotalRateBean;
import com.talnerel.http.entity.rate.VipRateParam;
import com.talnerel.http.entity.vip.ComBoBean;
import com.talnerel.http.entity.vip.CreateVipOrderNoParam;
import com.talnerel.http.entity.vip.GetMemberComBoInfoParam;
import com.talnerel.http.entity.vip.VipOrderResultBean;
import com.talnerel.wallet.R;

import java.util.ArrayList;
import java.util.List;

import io.reactivex.disposables.Disposable;

/**
 * Packages come from walletApp/customer/getMemberComBoInfo (a list of packages; the one flagged
 * isCurrentComBoMember "Y" is the merchant's current membership), the rates of the merchant from
 * allFeeQuery and those of a package from getVIPFee, and the order from comBoCreateOrder, whose
 * number then travels with the card read.
 */
public class VIPPresenterImpl extends BasePresenterImpl implements VIPPresenter {

    private static final String TAG = "VIPPresenterImpl";

    private final Context context;
    private VIPView view;
    /** The package whose rates were asked for last, i.e. the one the user selected. */
    private String selectedPckCode;
    private String orderNo;

    public VIPPresenterImpl(Context context) {
        this.context = context;
    }

    @Override
    public void attachView(BaseView view) {
        // The cast throws ClassCastException for a view that is not a VIPView.
        this.view = (VIPView) view;
    }

    @Override
    public void start() {
        LoadingUtils.showLoading(context, null, 0, 30);
        refreshCombos();
        loadNonVipRates();
    }

    @Override
    public void refreshCombos() {
        HttpApiManager.getInstance().getMemberComboInfo(new GetMemberComBoInfoParam(),
                new BaseCallbackObserver<ResponseBean>(context) {
                    @Override
                    public void onSubscribe(Disposable d) {
                        addDisposable(d);
                    }

                    @Override
                    public void onNext(ResponseBean response) {
                        view.hideLoading();
                        // Both 12000 and 00 count as success; any other code shows the server
                        // message and passes null to showPackages.
                        if (!"12000".equals(response.getCode()) && !"00".equals(response.getCode())) {
                            view.showMessage(response.getMsg());
                            view.showPackages(null);
                            return;
                        }
                        List<ComBoBean> combos = toCombos(response.getMobileData());
                        view.showPackages(combos);
                        // Each package flagged Y, in any letter case, goes to showVipInfo in list
                        // order; with none flagged showVipInfo is not called.
                        for (ComBoBean combo : combos) {
                            if ("Y".equalsIgnoreCase(combo.getIsCurrentComBoMember())) {
                                view.showVipInfo(combo);
                            }
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        // The base observer handles the error first; the indicator is then hidden
                        // so a failed package request does not leave it showing.
                        super.onError(e);
                        view.hideLoading();
                        view.showMessage(context.getString(R.string.err_network_connect));
                        view.showPackages(null);
                    }
                });
    }

    /**
     * mobileData arrives as an untyped object, so it is turned into a JSON tree and read back as a
     * typed list. A null becomes JsonNull and a single object is not an array, so both yield an
     * empty list rather than null; an array of two package objects yields two ComBoBeans.
     */
    static List<ComBoBean> toCombos(Object mobileData) {
        Gson gson = new Gson();
        JsonElement json = gson.toJsonTree(mobileData);
        if (json == null || !json.isJsonArray()) {
            return new ArrayList<>();
        }
        return gson.fromJson(json, new TypeToken<List<ComBoBean>>() {
        }.getType());
    }

    /**
     * With no onError override, a failure goes only to the base observer and the non-VIP rates
     * stay unshown; hiding the loading indicator is left to the package request.
     */
    private void loadNonVipRates() {
        HttpApiManager.getInstance().getRateInfo(new RateParam(), new BaseCallbackObserver<TotalRateBean>(context) {
            @Override
            public void onSubscribe(Disposable d) {
                addDisposable(d);
            }

            @Override
            public void onNext(TotalRateBean totalRateBean) {
                view.showNonVipRates(totalRateBean);
            }
        });
    }

    @Override
    public void loadComboRates(String pckCode) {
        // Recorded before the request so a later selection overrides it: select A, then B before
        // A's rates return, and A's answer is discarded when it arrives.
        selectedPckCode = pckCode;
        VipRateParam param = new VipRateParam();
        param.setPckCode(pckCode);
        HttpApiManager.getInstance().getVipRate(param, new BaseCallbackObserver<TotalRateBean>(context) {
            @Override
            public void onSubscribe(Disposable d) {
                addDisposable(d);
            }

            @Override
            public void onNext(TotalRateBean totalRateBean) {
                // A late answer for a package the user has left is dropped.
                if (pckCode != null && pckCode.equals(selectedPckCode)) {
                    view.showVipRates(totalRateBean);
                }
            }
        });
    }

    @Override
    public void createOrder(String ruleId, String saleMethod) {
        LogUtils.debug(TAG, "createOrder ruleId=" + ruleId + " saleMethod=" + saleMethod);
        LoadingUtils.showLoading(context, null, 0, 30);
        CreateVipOrderNoParam param = new CreateVipOrderNoParam();
        param.setRuleId(ruleId);
        // The package of the last loadComboRates call; null if no package's rates have been
        // requested yet.
        param.setPckCode(selectedPckCode);
        param.setSaleMethod(saleMethod);
        HttpApiManager.getInstance().createVipOrderNo(param, new BaseCallbackObserver<VipOrderResultBean>(context) {
            @Override
            public void onSubscribe(Disposable d) {
                addDisposable(d);
            }

            @Override
            public void onNext(VipOrderResultBean result) {
                view.hideLoading();
                orderNo = result.getOrderNo();
                // The order number, not a card number, is what showCardPrompt receives.
                view.showCardPrompt(orderNo);
            }

            @Override
            public void onError(Throwable e) {
                super.onError(e);
                view.hideLoading();
                String msg = e.getMessage();
                // The error's own message is preferred; a null or empty one falls back to the
                // get_vip_orderno_fail text.
                view.showErrorDialog(msg == null || msg.isEmpty() ? context.getString(R.string.get_vip_orderno_fail) : msg);
            }
        });
    }

    @Override
    public void onPaymentFinished() {
        LogUtils.debug(TAG, "order paid: " + orderNo);
        // Cleared once logged; the next successful createOrder sets it again.
        orderNo = null;
    }
}
