/*
 * Drives a face-payment screen: it looks up the payer's status, gathers a live face image, matches
 * it on the server, then pays with a chosen bound card at the device's location. start subscribes
 * to the event bus and location updates, then loads customer info and settlement options.
 * showPhoneNo sets the mode that decides how a face image from event code 5 is checked. Order
 * number, order time, payer name and card list come from queryBindCards and are reused by
 * submitPayment and later events. dismissDialog clears them between payers, and destroy nulls the
 * view so that most callbacks return early.
 */
package com.talnerel.wallet.module_face_pay;

import android.content.Context;
import android.text.TextUtils;

import com.baidu.location.BDLocation;
import com.talnerel.base.BaseApp;
import com.talnerel.base.core.iso8583.utils.Base64Util;
import com.talnerel.base.util.LoadingUtils;
import com.talnerel.base.util.LogUtils;
import com.talnerel.base.util.UserInfoUtils;
import com.talnerel.http.callback.BaseCallbackObserver;
import com.talnerel.http.core.api.HttpApiManager;
import com.talnerel.http.core.api.RequestParam;
import com.talnerel.http.core.exception.CodeException;
import com.talnerel.http.entity.ResponseBean;
import com.talnerel.http.entity.account.BaseCustomerInfoBean;
import com.talnerel.http.entity.array_method.CustomerArrayMethodBean;
import com.talnerel.http.entity.face_pay.CheckOpenFacePayResult;
import com.talnerel.http.entity.face_pay.FaceBindCardBean;
import com.talnerel.http.entity.face_pay.GetFaceBindCardListResult;
import com.talnerel.http.loc.LocationHelper;
import com.talnerel.liveness.util.LivenessType;
import com.talnerel.wallet.bean.Event;
import com.talnerel.wallet.module_swipecard.callback.AccountTypeCallback;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class FacePayPresenterImpl implements FacePayView, LocationHelper.LocationCallBack {

    /**
     * The screen side this class reports to; destroy sets it to null, after which callbacks that
     * check it do nothing.
     */
    private FacePayPresenter view;
    private FacePayModel faceService;

    /**
     * Decides how a face image is checked in onLiveNessDetectedSuc; it starts at 0, is set by
     * showStatus, and dismissDialog resets it to MODE_SELF_ACCOUNT.
     */
    private int mode = 0;
    private String tag = getClass().getName();
    private List<FaceBindCardBean> cardList;
    private String amount;
    private FaceBindCardBean bindCard;
    private String phoneNo;
    /**
     * When true, queryBindCards posts its card list as event 8 instead of handing it to the view;
     * only event 11 sets it and dismissDialog clears it.
     */
    private boolean fromEvent;
    /**
     * orderNo and orderTime come from the last bind-card query and are sent with the payment.
     */
    private String orderNo;
    private String orderTime;
    /**
     * Filled by onLocationSuc just before submitPayment reads them.
     */
    private String adCode;
    private String latitude;
    private String longitude;
    /**
     * Kept after event 5 so that event 11 can run the bind-card query again with the same image.
     */
    private byte[] faceImage;
    private Context context;
    private String mergeFee;

    private String customerNo;
    private String payerLegalPerson;
    private String idCardNo;


    public FacePayPresenterImpl(Context context, FacePayPresenter view) {
        this.context = context;
        this.view = view;
        this.faceService = new FacePayModel();
    }

    /**
     * Values stored in mode; showPhoneNo picks ID or pay verification, and dismissDialog returns
     * to self account.
     */
    public static int MODE_SELF_ACCOUNT = 1;
    public static int MODE_ID_VERIFY = 2;
    public static int MODE_CARD_VERIFY = 3;
    public static int MODE_PAY_VERIFY = 4;

    @Override
    public void showStatus(int newStatus) {
        mode = newStatus;
    }

    public void setCustomerNo(String customerNo) {
        this.customerNo = customerNo;
    }

    /** The payer's ID number from the ID-card check; the face is then compared for that person. */
    @Override
    public void setIdCardNo(String idCardNo) {
        this.idCardNo = idCardNo;
        LogUtils.debug(tag, "付款人身份证已认证");
    }

    @Override
    public void showEmptyCardList() {
        view.showLoading("获取到账方式");
        // Loading is dismissed before the null check, so a null result still closes it but leaves
        // the tips unchanged.
        faceService.queryT0T1Info(UserInfoUtils.getMerchantCode(context), new AccountTypeCallback() {
            @Override
            public void onSuccess(CustomerArrayMethodBean arrayMethod) {
                LogUtils.debug(tag, "获取到账方式成功");
                if (view != null) {
                    view.dismissLoading();
                }
                if (arrayMethod == null) return;
                // Stored so that compareAccountMethod can pass it on to the view.
                mergeFee = arrayMethod.getMergeFee();
                compareAccountMethod(
                        arrayMethod.getServerDate(),
                        arrayMethod.getT0SettleTime(),
                        arrayMethod.getT0Quick(),
                        arrayMethod.getT1(),
                        arrayMethod.getD1Pos()
                );
            }

            @Override
            public void onError(String e) {
                if (view != null) {
                    view.dismissLoading();
                }
            }
        });
    }

    @Override
    public void showPhoneNo(String phoneNo) {
        this.phoneNo = phoneNo;
        faceService.checkFacePayOpen(phoneNo, new FacePayCallback<CheckOpenFacePayResult>() {
            @Override
            public void onSuccess(CheckOpenFacePayResult result) {
                if (view == null) return;
                // When face pay is already open, the server's face-pay customer number is kept and
                // the next face image goes straight to the bind-card query. If only an ID card is
                // on file, the ID-comparison liveness flow runs instead. Otherwise the view is
                // asked to load an order for this phone number.
                if (!TextUtils.isEmpty(result.getIsOpenFacePay()) && "Y".equals(result.getIsOpenFacePay())) {
                    customerNo = result.getFacePayCustomerNo();
                    showStatus(MODE_PAY_VERIFY);
                    view.selectCard(LivenessType.FACE_PAY);
                } else if (!TextUtils.isEmpty(result.getHasIdCard()) && "Y".equals(result.getHasIdCard())) {
                    customerNo = result.getFacePayCustomerNo();
                    view.selectCard(LivenessType.ID_CARD_COMPARE);
                    showStatus(MODE_ID_VERIFY);
                } else  {
                    view.loadOrderNo(FacePayPresenterImpl.this.phoneNo);
                }
            }

            @Override
            public void onError(String msg) {
                if (view == null) return;
                view.showMessage(msg);
            }

            @Override
            public void onCodeException(CodeException codeException) {

            }
        });
    }

    @Override
    public void facePay(String amount, FaceBindCardBean card) {
        // Payment waits for a location fix: the amount and card are stored here and read back by
        // onLocationSuc or onLocationFail.
        view.showLoading("获取位置信息中");
        this.amount = amount;
        this.bindCard = card;
        // Registered again right before start so that the fix is delivered to this presenter.
        LocationHelper.getInstance().setCallBack(this);
        LocationHelper.getInstance().start();
    }

    public void submitPayment(String amount, FaceBindCardBean card) {
        view.showLoading("支付中");
        // Sends the order number and time from the last bind-card query together with the location
        // fields set by onLocationSuc.
        faceService.payByFace(
                card.getPayeeCusNo(),
                view.getPhoneNo(),
                orderNo,
                orderTime,
                amount,
                card.getSignNo(),
                adCode,
                latitude,
                longitude,
                new FacePayCallback() {
                    @Override
                    public void onSuccess(Object o) {
                        if (view == null) return;
                        view.dismissLoading();
                        view.showMessage("交易成功");
                        // The first setCardInfo argument is a status: 1 here, 8 for code "02", 3
                        // for code "03" and 2 for any other code.
                        view.setCardInfo(1, "交易成功");
                    }

                    @Override
                    public void onError(String msg) {
                        if (view == null) return;
                        view.dismissLoading();
                        view.showMessage(msg);
                    }

                    @Override
                    public void onCodeException(CodeException codeException) {
                        if (view == null) return;
                        view.dismissLoading();
                        switch (codeException.getCode()) {
                            case "02":
                                view.showMessage( "交易处理中");
                                view.setCardInfo(8, codeException.getMessage());
                                break;
                            case "03":
                                view.showMessage( "交易失败");
                                view.setCardInfo(3, codeException.getMessage());
                                break;
                            default:
                                view.showMessage("交易失败");
                                view.setCardInfo(2, codeException.getMessage());
                                break;
                        }
                    }
                }
        );
    }

    @Override
    public void dismissDialog() {
        // Clears per-payer state so the next phone number starts in self-account mode with no
        // order, image or cards.
        faceImage = null;
        if (cardList != null) {
            cardList.clear();
        }
        orderNo = "";
        orderTime = "";
        phoneNo = "";
        customerNo = "";
        payerLegalPerson = "";
        fromEvent = false;
        mode = MODE_SELF_ACCOUNT;
    }

    public void compareAccountMethod(String serverDate, String t0SettleTime, String isT0open, String isT1open, String isT1D0open) {
        LogUtils.debug("","比较到账方式");
        // Each flag is true only for the exact string "Y"; null or "N" gives false.
        boolean T0Quickopen = (isT0open != null && "Y".equals(isT0open));
        boolean T0open = (isT1open != null && "Y".equals(isT1open));
        boolean T1open = (isT1D0open != null && "Y".equals(isT1D0open));
        // The view receives the D1Pos flag first, a fixed true second, the T0Quick flag third and
        // the stored merge fee last.
        view.updateTipsVisibility(T1open,true,T0Quickopen,mergeFee);
    }

    public void loadCustomerInfo() {
        RequestParam param = new RequestParam();
        HttpApiManager.getInstance().getApiService().getBaseCustomerInfo(param.toRequestBodyByJson(true))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseCallbackObserver<ResponseBean<BaseCustomerInfoBean>>(BaseApp.getAppContext()) {
                    @Override
                    public void onNext(ResponseBean<BaseCustomerInfoBean> value) {
                        // Either outcome moves the flow on: success hands the customer info to the
                        // view, while a failed request starts face pay directly.
                        LoadingUtils.dismissLoading();
                        if (view != null) {
                            view.onCustomerInfoLoaded(value.getMobileData());
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        LoadingUtils.dismissLoading();
                        if (view != null) {
                            view.startFacePay();
                        }
                    }
                });
    }

    @Override
    public void destroy() {
        // Once these are nulled, callbacks that check view return early, and the event bus
        // registration made in start is removed.
        this.view = null;
        this.faceService = null;
        this.context = null;
        LocationHelper.getInstance().stop();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void start() {
        // Pairs with the unregister in destroy; EventBus throws if the same object registers twice
        // without unregistering in between.
        EventBus.getDefault().register(this);
        registerLocationCallback();
        loadCustomerInfo();
        showEmptyCardList();
    }

    public void registerLocationCallback() {
        // facePay sets this callback again before each location request.
        LocationHelper.getInstance().setCallBack(this);
    }

    @Override
    public void onLocationSuc(BDLocation bdLocation) {
        if (view == null) return;
        view.dismissLoading();
        // Without an area code the payment is not submitted, and a message asks the user to check
        // location settings.
        if (TextUtils.isEmpty(bdLocation.getAdCode())) {
            view.showMessage("定位失败,请检查定位功能或权限是否开启");
            return;
        }
        LogUtils.debug("", "获取系统citycode："+bdLocation.getAdCode());
        // Keeps the first four characters of the area code, e.g. "440305" becomes "4403"; the code
        // must have at least four characters.
        adCode = bdLocation.getAdCode().substring(0, 4);
        latitude = String.valueOf(bdLocation.getLatitude());
        longitude = String.valueOf(bdLocation.getLongitude());
        submitPayment(amount, bindCard);
    }

    @Override
    public void onLocationFail(String s) {
        LogUtils.debug("", "定位失败：");
        if (view == null) return;
        view.dismissLoading();
        // When the fix fails, the stored amount and card go to bindFaceCard instead of being paid.
        view.bindFaceCard(amount, bindCard);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onLiveNessDetectedSuc(Event eventBean) {
        // Code 5 carries the face image from liveness detection. Code 6 carries an int count for
        // showPayType. Code 7 asks the view to submit with the last customer number and payer
        // name. Code 11 runs the bind-card query again and posts its cards as event 8.
        switch (eventBean.getCode()) {
            case 5:
                view.requestVerifyCode("");
                faceImage = (byte[]) eventBean.getData();
                if (faceImage == null) {
                    view.showMessage("识别失败");
                    break;
                }
                // Self-account mode uses the merchant code as the customer number. ID and card
                // modes first compare face and ID. Pay mode queries cards directly with the number
                // kept by showPhoneNo.
                if (mode == MODE_SELF_ACCOUNT) {
                    customerNo = UserInfoUtils.getMerchantCode(context);
                    queryBindCards(customerNo, faceImage);
                } else if (mode == MODE_ID_VERIFY || mode == MODE_CARD_VERIFY) {
                    verifyFaceMatch(customerNo, phoneNo, faceImage);
                } else if (mode == MODE_PAY_VERIFY) {
                    queryBindCards(customerNo, faceImage);
                }

                break;
            case 6:

                // The data must be an Integer; the cast unboxes it.
                int leftNums = (int) eventBean.getData();
                view.showPayType(leftNums);
                break;
            case 7:
                view.submitPayment(customerNo,payerLegalPerson);
                break;

            case 11:
                fromEvent = true;
                queryBindCards(customerNo, faceImage);
                break;
        }
    }


    private void verifyFaceMatch(String customerNo, String phoneNo, byte[] faceImage) {
        view.showLoading("人证对比中");
        faceService.detectFace(customerNo,phoneNo, Base64Util.encode(faceImage), new FacePayCallback() {
            @Override
            public void onSuccess(Object o) {
                if (view == null) return;
                view.dismissLoading();
                // The detection result is a string: "Y" continues to the bind-card query with the
                // same customer number and image, an empty result shows a detection error, and
                // anything else shows a retry message.
                String result = (String) o;
                if (TextUtils.isEmpty(result)) {
                    view.showMessage("检测异常");
                    return;
                }
                if ("Y".equals(result)) {
                    queryBindCards(customerNo, faceImage);
                } else {
                    view.showMessage("认证失败 请重试");
                }
            }

            @Override
            public void onError(String msg) {
                if (view == null) return;
                view.showMessage(msg);
                view.dismissLoading();
            }

            @Override
            public void onCodeException(CodeException codeException) {
                if (view == null) return;
                view.dismissLoading();
            }
        });
    }

    private void queryBindCards(String customerNo, byte[] faceImage) {
        view.showLoading("照片对比中");
        faceService.getFaceBindCards(customerNo, view.getPhoneNo(),
                Base64Util.encode(faceImage), new FacePayCallback<GetFaceBindCardListResult>() {
                    @Override
                    public void onSuccess(GetFaceBindCardListResult queryCardsResult) {
                        if (view == null) return;
                        view.dismissLoading();
                        if (queryCardsResult == null) {
                            view.showMessage("认证失败");
                            return;
                        }
                        // Stored for submitPayment, event 7 and getBindCards.
                        orderNo = queryCardsResult.getOrderNo();
                        orderTime = queryCardsResult.getOrderTime();
                        payerLegalPerson = queryCardsResult.getPayerLegalPerson();
                        cardList = queryCardsResult.getCardList();
                        if (!fromEvent) {
                            view.onBindCardsLoaded(payerLegalPerson, cardList);
                        } else {
                            EventBus.getDefault().post(new Event(8, cardList));
                        }
                    }

                    @Override
                    public void onError(String msg) {
                        if (view == null) return;
                        view.dismissLoading();
                        view.showMessage(TextUtils.isEmpty(msg) ? "人脸检测异常" : msg);
                    }

                    @Override
                    public void onCodeException(CodeException codeException) {
                        if (view == null) return;
                        view.dismissLoading();
                        // Code "01" makes the view check face-pay status again; for every code,
                        // "01" included, the exception message is then shown.
                        switch (codeException.getCode()) {
                            case "01":
                                view.checkFacePayStatus();
                                break;
                            case "02":
                                break;
                            case "03":

                                break;
                        }
                        view.showMessage(codeException.getMessage());
                    }
                });
    }

    @Override
    public List<FaceBindCardBean> getBindCards() {
        return cardList;
    }
}
