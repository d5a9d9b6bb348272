/*
 * Builds and sends the app's server calls, with one static method per operation and no shared
 * state, so the methods can be called in any order. Each method fills a fresh list of MyNameValue
 * pairs. The first pair is always "requestType", a literal in every method except unionPayTrade,
 * and it is usually followed by a "flag" naming the sub-operation, the caller's username and
 * loginKey, and a "validate" marker. The list, the Context, the target link and a timeout written
 * as seconds times 1000 then go to MinePresenter.request, whose String result is returned
 * unchanged. Nothing is caught here, so any exception from building or sending reaches the caller
 * through the throws Exception clause. Picture fields are built with an extra false argument and
 * are named in a comma-separated "noEncryptKey" entry.
 */
package com.talnerel.http.request;

import android.content.Context;
import android.text.TextUtils;

import com.talnerel.base.util.LogUtils;
import com.talnerel.http.entity.MyExtra;
import com.talnerel.http.entity.MyNameValue;
import com.talnerel.http.entity.union_pay.QueryUnionPayStatusParam;
import com.talnerel.http.entity.union_pay.UnionPayTradeParam;
import com.talnerel.http.entity.union_pay.UnionPayWapParam;

import java.util.ArrayList;
import java.util.List;

/**
 * Holder class with no fields. Every method is static and independent and returns whatever String
 * MinePresenter.request gives back, leaving all parsing to the caller.
 */
public class ServerRequests {

    /**
     * 验证支付/登录密码是否正确
     *
     * @param context
     * @return
     * @throws Exception
     */
    public static String validatePassword(Context context, String selfLink, String username,
                                          String loginKey, String password) throws Exception {
        // Uses the same requestType as changePassword. The two lists differ only in the "flag" and
        // "validate" entries here and in the "newPassword" and "verifyMsgCode" entries there, so
        // those keys are what tell the two calls apart.
        List<MyNameValue> httpParams = new ArrayList<>();
        httpParams.add(new MyNameValue("requestType", "updatePassword"));
        httpParams.add(new MyNameValue("username", username));
        httpParams.add(new MyNameValue("loginKey", loginKey));
        httpParams.add(new MyNameValue("password", password));
        httpParams.add(new MyNameValue("flag", "validatePassword"));
        httpParams.add(new MyNameValue("validate", "true"));

        // The timeout argument is 30 * 1000 = 30000. Calls in this class pass 30000, 60000 or
        // 90000.
        return MinePresenter.request(context, httpParams, selfLink, 30 * 1000);
    }

    /**
     * 查询银联钱包支付状态
     *
     * @param context
     * @param selfLink
     * @param queryUnionPayStatusParam
     * @return
     * @throws Exception
     */
    public static String queryUnionPayStatus(Context context, String selfLink, QueryUnionPayStatusParam queryUnionPayStatusParam) throws Exception {
        // Every value after the literals comes from a getter on the parameter object, so a null
        // queryUnionPayStatusParam throws NullPointerException at the first getter, before any
        // request is sent.
        List<MyNameValue> httpParams = new ArrayList<>();
        httpParams.add(new MyNameValue("requestType", "paymentControlHandle"));
        httpParams.add(new MyNameValue("flag", "transQuery"));
        httpParams.add(new MyNameValue("username", queryUnionPayStatusParam.getUsername()));
        httpParams.add(new MyNameValue("loginKey", queryUnionPayStatusParam.getLoginKey()));
        httpParams.add(new MyNameValue("customerNo", queryUnionPayStatusParam.getCustomerNo()));
        httpParams.add(new MyNameValue("validate", "true"));
        httpParams.add(new MyNameValue("transDate", queryUnionPayStatusParam.getTransDate()));
        httpParams.add(new MyNameValue("orderNo", queryUnionPayStatusParam.getOrderNo()));
        // 60 * 1000 = 60000, twice the timeout of the simple session calls.
        return MinePresenter.request(context, httpParams, selfLink, 60 * 1000);
    }

    /**
     * 注销接口
     *
     * @param context
     * @param selfLink
     * @param username
     * @param loginKey
     * @return
     * @throws Exception
     */
    public static String loginOut(Context context, String selfLink, String username,
                                  String loginKey) throws Exception {
        // Sends only the session pair and validate. There is no flag, so requestType alone selects
        // the operation.
        List<MyNameValue> httpParams = new ArrayList<>();
        httpParams.add(new MyNameValue("requestType", "loginOutHandle"));
        httpParams.add(new MyNameValue("username", username));
        httpParams.add(new MyNameValue("loginKey", loginKey));
        httpParams.add(new MyNameValue("validate", "true"));

        return MinePresenter.request(context, httpParams, selfLink, 30 * 1000);
    }

    /**
     * 银联钱包支付
     *
     * @param context
     * @param selfLink
     * @param unionPayTradeParam
     * @return
     * @throws Exception
     */
    public static String unionPayTrade(Context context, String selfLink, UnionPayTradeParam unionPayTradeParam) throws Exception {
        // Unlike the other methods, requestType and serviceType are read from the caller's object
        // rather than written as literals. Which server operation runs therefore depends entirely
        // on how that object was filled, and a null object throws NullPointerException at the
        // first getter.
        List<MyNameValue> httpParams = new ArrayList<>();
        httpParams.add(new MyNameValue("requestType", unionPayTradeParam.getRequestType()));
        httpParams.add(new MyNameValue("serviceType", unionPayTradeParam.getServiceType()));
        httpParams.add(new MyNameValue("payeeId", unionPayTradeParam.getPayeeId()));
        httpParams.add(new MyNameValue("platformCode", unionPayTradeParam.getPlatformCode()));
        httpParams.add(new MyNameValue("merKey", unionPayTradeParam.getMerKey()));
        httpParams.add(new MyNameValue("username", unionPayTradeParam.getUsername()));
        httpParams.add(new MyNameValue("loginKey", unionPayTradeParam.getLoginKey()));
        httpParams.add(new MyNameValue("payAmount", unionPayTradeParam.getPayAmount()));
        httpParams.add(new MyNameValue("validate", "true"));
        httpParams.add(new MyNameValue("scanQRType", unionPayTradeParam.getScanQRType()));
        httpParams.add(new MyNameValue("productName", unionPayTradeParam.getProductName()));
        httpParams.add(new MyNameValue("code", unionPayTradeParam.getCode()));
        httpParams.add(new MyNameValue("bankCustomerNo", unionPayTradeParam.getBankCustomerNo()));
        httpParams.add(new MyNameValue("couponFee", unionPayTradeParam.getCouponFee()));
        httpParams.add(new MyNameValue("settleType", unionPayTradeParam.getSettleType()));
        // The eighteen entries from requestType through cityCode are added even when a getter
        // returns null. latitude and longitude go through as given, without the 4.9E-324
        // replacement that ownerCardPayment applies.
        httpParams.add(new MyNameValue("latitude", unionPayTradeParam.getLatitude()));
        httpParams.add(new MyNameValue("longitude", unionPayTradeParam.getLongitude()));
        httpParams.add(new MyNameValue("cityCode", unionPayTradeParam.getCityCode()));
        // The five insurance fields are optional. Each is added only when its getter is non-null,
        // so an empty string is still sent while null leaves the key out. For example, a trade
        // with insurFee "2.00" and the other four null adds exactly one extra pair.
        if (unionPayTradeParam.getInsurFee() != null) {
            httpParams.add(new MyNameValue("insurFee", unionPayTradeParam.getInsurFee()));
        }
        if (unionPayTradeParam.getClaimsAmount() != null) {
            httpParams.add(new MyNameValue("claimsAmount", unionPayTradeParam.getClaimsAmount()));
        }
        if (unionPayTradeParam.getInsuranceCompanyName() != null) {
            httpParams.add(new MyNameValue("insuranceCompanyName", unionPayTradeParam.getInsuranceCompanyName()));
        }
        if (unionPayTradeParam.getInterestLossRate() != null) {
            httpParams.add(new MyNameValue("interestLossRate", unionPayTradeParam.getInterestLossRate()));
        }
        if (unionPayTradeParam.getCapitalSafetyLimit() != null) {
            httpParams.add(new MyNameValue("capitalSafetyLimit", unionPayTradeParam.getCapitalSafetyLimit()));
        }


        // 60 * 1000 = 60000, the same as the other payment calls here.
        return MinePresenter.request(context, httpParams, selfLink, 60 * 1000);
    }

    /**
     * 切换客户编号
     *
     * @param context
     * @param selfLink
     * @param username
     * @param loginKey
     * @param customerNo
     * @return
     * @throws Exception
     */
    public static String selectCustomer(Context context, String selfLink, String username,
                                        String loginKey, String customerNo)
            throws Exception {
        // Uses requestType weiXinOrCusLoginHandle with flag selectCustomer. customerNo is the only
        // value beyond the session pair, and it is sent even when null.
        List<MyNameValue> httpParams = new ArrayList<>();
        httpParams.add(new MyNameValue("requestType", "weiXinOrCusLoginHandle"));
        httpParams.add(new MyNameValue("username", username));
        httpParams.add(new MyNameValue("loginKey", loginKey));
        httpParams.add(new MyNameValue("flag", "selectCustomer"));
        httpParams.add(new MyNameValue("customerNo", customerNo));
        httpParams.add(new MyNameValue("validate", "true"));

        return MinePresenter.request(context, httpParams, selfLink, 30 * 1000);
    }

    /**
     * 修改结算卡信息
     *
     * @param context
     * @param selfLink
     * @param username
     * @param loginKey
     * @param phoneNo
     * @param bankAccountNo
     * @param bankCode
     * @param province
     * @param city
     * @param openBankName
     * @param alliedBankCode
     * @param settleCardPic
     * @param isValidateCardNo
     * @return
     * @throws Exception
     */
    public static String modifySettleAccount(Context context, String selfLink, String username, String loginKey,
                                             String phoneNo, String bankAccountNo, String bankCode,
                                             String province, String city, String openBankName,
                                             String alliedBankCode, String settleCardPic, String isValidateCardNo) throws Exception {
        // Carries the same fifteen keys as ownerAuth, in a different order and under requestType
        // settleAccountModify. A field added to one of the two lists has no counterpart in the
        // other unless it is added there too.
        List<MyNameValue> httpParams = new ArrayList<>();
        httpParams.add(new MyNameValue("requestType", "settleAccountModify"));
        httpParams.add(new MyNameValue("validate", "true"));
        httpParams.add(new MyNameValue("flag", "fourFactors")); //录入四要素
        httpParams.add(new MyNameValue("username", username));
        httpParams.add(new MyNameValue("loginKey", loginKey));
        httpParams.add(new MyNameValue("phoneNo", phoneNo));
        httpParams.add(new MyNameValue("bankAccountNo", bankAccountNo));
        httpParams.add(new MyNameValue("bankCode", bankCode));
        httpParams.add(new MyNameValue("province", province));
        httpParams.add(new MyNameValue("city", city));
        httpParams.add(new MyNameValue("openBankName", openBankName));
        httpParams.add(new MyNameValue("alliedBankCode", alliedBankCode));
        // noEncryptKey names settleCardPic, which is the only pair here built with the extra false
        // argument. The picture is added without any check, so a null or empty settleCardPic is
        // still sent.
        httpParams.add(new MyNameValue("noEncryptKey", "settleCardPic"));
        httpParams.add(new MyNameValue("settleCardPic", settleCardPic, false));
        // isValidateCardNo is passed as the caller's text with no conversion, so the caller
        // decides its exact spelling.
        httpParams.add(new MyNameValue("isValidateCardNo", isValidateCardNo));

        return MinePresenter.request(context, httpParams, selfLink, 30 * 1000);
    }

    /**
     * POS服务数据接口
     *
     * @param context
     * @param selfLink
     * @param username
     * @param loginKey
     * @param data
     * @param posSn
     * @return
     * @throws Exception
     */
    public static String posServerData(Context context, String selfLink, String username, String loginKey,
                                        String data, String posSn) throws Exception {
        // Sends the caller's data string unchanged under key "data". ownerCardPayment and
        // signServer use the same key for their card data.
        List<MyNameValue> httpParams = new ArrayList<>();
        httpParams.add(new MyNameValue("requestType", "posServerHandle"));
        httpParams.add(new MyNameValue("loginKey", loginKey));
        httpParams.add(new MyNameValue("username", username));
        httpParams.add(new MyNameValue("data", data));
        httpParams.add(new MyNameValue("validate", "true"));

        // 60000 timeout, matching signServer, which has the same list shape.
        return MinePresenter.request(context, httpParams, selfLink, 60 * 1000);
    }

    /**
     * 业主卡支付接口
     *
     * @param context
     * @param selfLink
     * @param username
     * @param cardNo            卡号
     * @param amount            金额
     * @param loginKey
     * @param code              刷卡数据
     * @param position          经纬度等附加信息
     * @param payway            购买数量
     * @param merKey            银行客户编号
     * @param recmmontCusNo     业主卡号
     * @param posSn
     * @param vouchersNo        代金券编号
     * @param isPosActivation
     * @param insurFee           :保费金额
     * @param claimsAmount       :最高赔付
     * @param insuranceCompanyName  :保险公司名称
     * @param interestLossRate     :利息损失比例
     * @param capitalSafetyLimit     :资金安全限额
     * @return
     * @throws Exception
     */
    public static String ownerCardPayment(Context context, String selfLink, String username,
                                          String cardNo, String amount, String loginKey,
                                          String code, MyExtra position, String payway,
                                          String merKey, String recmmontCusNo, String posSn,
                                          String vouchersNo, boolean isPosActivation,
                                          String insurFee, String claimsAmount, String insuranceCompanyName,
                                          String interestLossRate, String capitalSafetyLimit) throws Exception {
        // The first eight entries are always sent. Everything added after validate depends on
        // position, the nullable strings or the boolean. The flag is fixed to "POS", and the code
        // parameter travels under key "data", not "code".
        List<MyNameValue> httpParams = new ArrayList<>();
        httpParams.add(new MyNameValue("requestType", "paymentOwnerCardHandle"));
        httpParams.add(new MyNameValue("loginKey", loginKey));
        httpParams.add(new MyNameValue("username", username));
        httpParams.add(new MyNameValue("cardNo", cardNo));
        httpParams.add(new MyNameValue("amount", amount));
        httpParams.add(new MyNameValue("flag", "POS"));
        httpParams.add(new MyNameValue("data", code));
        httpParams.add(new MyNameValue("validate", "true"));
        // Each position field has its own null test on position. A null position therefore drops
        // cityCode, latitude, longitude, posCati, systemTrackingNumber and transDetailAddress all
        // together. cityCode here comes from getAdCode, whereas bindPos uses getCityCode.
        if (position != null) {
            if (position.getAdCode() != null)
                httpParams.add(new MyNameValue("cityCode", position.getAdCode()));
        }
        // 4.9E-324 (Double.MIN_VALUE) marks an unavailable location and is sent as empty
        if (position != null) {
            // Each coordinate has three outcomes. A null value omits the key, either case of the
            // marker sends an empty value, and anything else is sent as given. For example,
            // "31.23" goes through unchanged and "4.9e-324" becomes "". Only these two exact
            // spellings are compared.
            if (position.getLatitude() != null)
                if (!"4.9E-324".equals(position.getLatitude()) && !"4.9e-324".equals(position.getLatitude())) {
                    httpParams.add(new MyNameValue("latitude", position.getLatitude()));
                } else {
                    httpParams.add(new MyNameValue("latitude", ""));
                }
        }
        if (position != null) {
            // Longitude follows the same rule but is checked on its own, so one coordinate can be
            // sent empty while the other carries a value.
            if (position.getLongitude() != null)
                if (!"4.9E-324".equals(position.getLongitude()) && !"4.9e-324".equals(position.getLongitude())) {
                    httpParams.add(new MyNameValue("longitude", position.getLongitude()));
                } else {
                    httpParams.add(new MyNameValue("longitude", ""));
                }
        }
        if (position != null) {
            // posCati, systemTrackingNumber and transDetailAddress are each added only when both
            // position and the field itself are non-null. An empty string still produces a key.
            if (position.getPosCati() != null)
                httpParams.add(new MyNameValue("posCati", position.getPosCati()));
        }

        if (position!=null){
            if (position.getSystemTrackingNumber()!=null){
                httpParams.add(new MyNameValue("systemTrackingNumber", position.getSystemTrackingNumber()));
            }
        }

        if (position!= null){
            if (position.getTransDetailAddress() !=null){
                httpParams.add(new MyNameValue("transDetailAddress",position.getTransDetailAddress()));
            }
        }

        // payway is sent under key buyCount, and merKey under bankCustomerNo. The wire keys do not
        // follow the parameter names, so renaming a parameter leaves the request unchanged, and
        // changing a key string changes what the server receives.
        if (payway != null) {
            httpParams.add(new MyNameValue("buyCount", payway));
        }
        if (merKey != null) {
            httpParams.add(new MyNameValue("bankCustomerNo", merKey));
        }
        if (recmmontCusNo != null) {
            httpParams.add(new MyNameValue("recmmontCusNo", recmmontCusNo));
        }
        // vouchersNo is optional here and is left out when null, whereas checkCashCoupon always
        // sends it.
        if (vouchersNo != null){
            httpParams.add(new MyNameValue("vouchersNo", vouchersNo));
        }
        // isPosActivation is always sent: "Y" for true and "N" for false. It is never omitted,
        // unlike the optional strings around it.
        if (isPosActivation){
            httpParams.add(new MyNameValue("isPosActivation", "Y"));
        }else{
            httpParams.add(new MyNameValue("isPosActivation", "N"));
        }

        // The five insurance fields use the same non-null rule as in unionPayTrade. An empty
        // string is still sent, and null omits the key.
        if (insurFee != null){
            httpParams.add(new MyNameValue("insurFee", insurFee));
        }

        if (claimsAmount != null){
            httpParams.add(new MyNameValue("claimsAmount", claimsAmount));
        }

        if (insuranceCompanyName != null){
            httpParams.add(new MyNameValue("insuranceCompanyName", insuranceCompanyName));
        }

        if (interestLossRate != null){
            httpParams.add(new MyNameValue("interestLossRate",interestLossRate));
        }

        if (capitalSafetyLimit != null){
            httpParams.add(new MyNameValue("capitalSafetyLimit", capitalSafetyLimit));
        }

        // 60000 timeout, matching the other card payment calls.
        return MinePresenter.request(context, httpParams, selfLink, 60 * 1000);
    }

    /**
     * 初始化POS配置
     *
     * @param context
     * @param selfLink
     * @param username
     * @param posSn
     * @param loginKey
     * @return
     * @throws Exception
     */
    public static String initPosTms(Context context, String selfLink, String username, String posSn, String loginKey) throws Exception {
        // Sends posSn with the session pair and no flag. requestType posTmsInitParamHandle alone
        // selects the operation.
        List<MyNameValue> httpParams = new ArrayList<>();
        httpParams.add(new MyNameValue("requestType", "posTmsInitParamHandle"));
        httpParams.add(new MyNameValue("username", username));
        httpParams.add(new MyNameValue("posSn", posSn));
        httpParams.add(new MyNameValue("loginKey", loginKey));
        httpParams.add(new MyNameValue("validate", "true"));

        return MinePresenter.request(context, httpParams, selfLink, 30 * 1000);
    }

    /**
     * 完成附加信息中的身份认证
     *
     * @param context
     * @param selfLink
     * @param username
     * @param loginKey
     * @param merKey
     * @param pic_06
     * @param pic_04
     * @param pic_05
     * @return
     * @throws Exception
     */
    public static String updateCustomerAuth(Context context, String selfLink,
                                            String username, String loginKey,
                                            String merKey, String pic_06,
                                            String pic_04, String pic_05,
                                            String settleCardPic,
                                            String startDate, String endDate, String organ) throws Exception {
        // username, merKey, loginKey and the fixed authType and flag literals are always sent.
        // Every other field below is optional.
        List<MyNameValue> httpParams = new ArrayList<>();
        httpParams.add(new MyNameValue("requestType", "additionalAnyInfoHandle"));
        httpParams.add(new MyNameValue("validate", "true"));
        httpParams.add(new MyNameValue("username", username));
        httpParams.add(new MyNameValue("merKey", merKey));
        httpParams.add(new MyNameValue("loginKey", loginKey));
        httpParams.add(new MyNameValue("authType", "idendityPic"));
        httpParams.add(new MyNameValue("flag", "updateCustomerAuth"));
        // The optional fields use TextUtils.isEmpty, which is true for both null and "". Both
        // therefore leave the key out, unlike the != null checks in ownerCardPayment, where "" is
        // still sent.
        if (!TextUtils.isEmpty(startDate)) {
            httpParams.add(new MyNameValue("startDate", startDate));
        }
        if (!TextUtils.isEmpty(endDate)) {
            httpParams.add(new MyNameValue("endDate", endDate));
        }
        if (!TextUtils.isEmpty(organ)) {
            httpParams.add(new MyNameValue("organ", organ));
        }
        // Pictures are added in the order 04, 05, 06, while the signature takes them as pic_06,
        // pic_04, pic_05. Callers must match arguments by position in the signature, not by the
        // order the keys appear in the request.
        if (!TextUtils.isEmpty(pic_04)){
            httpParams.add(new MyNameValue("pic_04", pic_04, false));
        }
        if (!TextUtils.isEmpty(pic_05)){
            httpParams.add(new MyNameValue("pic_05", pic_05, false));
        }
        if (!TextUtils.isEmpty(pic_06)){
            httpParams.add(new MyNameValue("pic_06", pic_06, false));
        }
        if (!TextUtils.isEmpty(settleCardPic)){
            httpParams.add(new MyNameValue("settleCardPic", settleCardPic, false));
        }
        // noEncryptKey always lists all four picture keys, even when some were skipped above. For
        // example, with only pic_04 set, the list holds pic_04 plus this entry naming
        // pic_04,pic_05,pic_06,settleCardPic.
        httpParams.add(new MyNameValue("noEncryptKey", "pic_04,pic_05,pic_06,settleCardPic"));
        // 90 * 1000 = 90000, the longest timeout in this class, used for the call that can carry
        // up to four pictures.
        return MinePresenter.request(context, httpParams, selfLink, 90 * 1000);
    }

    /**
     * 添加信用卡信息-商家程序
     *
     * @param context
     * @param selfLink
     * @param username
     * @param loginKey
     * @param creditCard04
     * @param cardNo
     * @return
     * @throws Exception
     */
    @Deprecated
    public static String addCreditCardPic(Context context, String selfLink,
                                          String username, String loginKey,
                                          String creditCard04, String cardNo,
                                          String creditCard06) throws Exception {
        // creditCard04 goes to key creditCardArmPic and is added even when null or empty.
        // creditCard06 goes to creditCardPic only when TextUtils.isEmpty is false.
        List<MyNameValue> httpParams = new ArrayList<>();
        httpParams.add(new MyNameValue("requestType", "personCreditHandle"));
        httpParams.add(new MyNameValue("username", username));
        httpParams.add(new MyNameValue("loginKey", loginKey));
        httpParams.add(new MyNameValue("creditCardArmPic", creditCard04, false));
        if (!TextUtils.isEmpty(creditCard06)) {
            httpParams.add(new MyNameValue("creditCardPic", creditCard06, false));
        }
        // cardNo is sent even when null. Its value is not checked here, although findCardBankName
        // can look up the card's bank.
        httpParams.add(new MyNameValue("cardNo", cardNo));
        httpParams.add(new MyNameValue("validate", "true"));
        httpParams.add(new MyNameValue("flag", "addCreditCardArmPic"));
        httpParams.add(new MyNameValue("noEncryptKey", "creditCardArmPic,creditCardPic"));//不进行加密的key,多个以“，”分隔

        // 60000 timeout, matching the other call that uploads card pictures.
        return MinePresenter.request(context, httpParams, selfLink, 60 * 1000);
    }

    /**
     * 添加POS机信息-商家程序
     *
     * @param context
     * @param selfLink
     * @param username
     * @param loginKey
     * @param posSn
     * @param bluetoothName
     * @param bluetoothSn
     * @return
     * @throws Exception
     */
    public static String addPosInfo(Context context, String selfLink, String username,
                                    String loginKey, String posSn, String bluetoothName,
                                    String bluetoothSn) throws Exception {
        // Shares requestType additionalAnyInfoHandle with updateCustomerAuth. The flag addPosInfo
        // is what routes this to a different sub-operation, and there is no location data, unlike
        // bindPos.
        List<MyNameValue> httpParams = new ArrayList<>();
        httpParams.add(new MyNameValue("requestType", "additionalAnyInfoHandle"));
        httpParams.add(new MyNameValue("username", username));
        httpParams.add(new MyNameValue("loginKey", loginKey));
        httpParams.add(new MyNameValue("flag", "addPosInfo"));
        httpParams.add(new MyNameValue("bluetoothName", bluetoothName));
        // bluetoothSn is sent under key bluetoothAdress, the same key bindPos uses, so the server
        // sees one key for both calls.
        httpParams.add(new MyNameValue("bluetoothAdress", bluetoothSn));
        httpParams.add(new MyNameValue("posSn", posSn));
        httpParams.add(new MyNameValue("validate", "true"));

        return MinePresenter.request(context, httpParams, selfLink, 30 * 1000);
    }

    /**
     * 设置结算卡信息
     *
     * @param context
     * @param selfLink
     * @param username
     * @param loginKey
     * @param bankAccountNo
     * @param bankCode
     * @param province
     * @param city
     * @param openBankName
     * @param alliedBankCode
     * @param phoneNo
     * @param settleCardPic
     * @param isValidateCardNo
     * @return
     * @throws Exception
     */
    public static String ownerAuth(Context context, String selfLink, String username,
                                   String loginKey, String bankAccountNo, String bankCode,
                                   String province, String city, String openBankName,
                                   String alliedBankCode, String phoneNo,
                                   String settleCardPic, String isValidateCardNo) throws Exception {
        // Carries the same keys as modifySettleAccount, under requestType ownerAuthHandle. No
        // field is optional: every parameter is sent even when null.
        List<MyNameValue> httpParams = new ArrayList<>();
        httpParams.add(new MyNameValue("requestType", "ownerAuthHandle"));
        httpParams.add(new MyNameValue("validate", "true"));
        httpParams.add(new MyNameValue("username", username));
        httpParams.add(new MyNameValue("loginKey", loginKey));
        httpParams.add(new MyNameValue("flag", "fourFactors"));
        httpParams.add(new MyNameValue("bankAccountNo", bankAccountNo));
        httpParams.add(new MyNameValue("bankCode", bankCode));
        httpParams.add(new MyNameValue("province", province));
        httpParams.add(new MyNameValue("city", city));
        httpParams.add(new MyNameValue("openBankName", openBankName));
        httpParams.add(new MyNameValue("alliedBankCode", alliedBankCode));
        httpParams.add(new MyNameValue("phoneNo", phoneNo));
        // As in modifySettleAccount, noEncryptKey names only settleCardPic, the one pair built
        // with the extra false argument.
        httpParams.add(new MyNameValue("noEncryptKey", "settleCardPic"));
        httpParams.add(new MyNameValue("settleCardPic", settleCardPic, false));
        httpParams.add(new MyNameValue("isValidateCardNo", isValidateCardNo));

        return MinePresenter.request(context, httpParams, selfLink, 30 * 1000);
    }

    /**
     * 绑定/解绑Pos-商家程序
     *
     * @param context
     * @param selfLink
     * @param username
     * @param loginKey
     * @param posSn
     * @param bluetoothName
     * @param bluetoothSn
     * @param myExtra
     * @return
     * @throws Exception
     */
    public static String bindPos(Context context, String selfLink, String username,
                                 String loginKey, String posSn, String bluetoothName,
                                 String bluetoothSn, MyExtra myExtra) throws Exception {
        // flag is fixed to "bind". posSn and both bluetooth values are sent even when null.
        List<MyNameValue> httpParams = new ArrayList<>();
        httpParams.add(new MyNameValue("requestType", "posBindHandle"));
        httpParams.add(new MyNameValue("username", username));
        httpParams.add(new MyNameValue("loginKey", loginKey));
        httpParams.add(new MyNameValue("flag", "bind"));
        httpParams.add(new MyNameValue("bluetoothName", bluetoothName));
        httpParams.add(new MyNameValue("bluetoothAdress", bluetoothSn));
        httpParams.add(new MyNameValue("posSn", posSn));
        httpParams.add(new MyNameValue("validate", "true"));
        // When myExtra is non-null, all four location entries are added without checking each
        // getter, so a null latitude or ip is still sent as a key. When myExtra is null, none of
        // them are sent. No 4.9E-324 replacement is done here.
        if (myExtra != null) {
            httpParams.add(new MyNameValue("latitude", myExtra.getLatitude()));
            httpParams.add(new MyNameValue("longitude", myExtra.getLongitude()));
            httpParams.add(new MyNameValue("cityCode", myExtra.getCityCode()));
            httpParams.add(new MyNameValue("ip", myExtra.getIp()));
        }

        return MinePresenter.request(context, httpParams, selfLink, 30 * 1000);
    }

    /**
     * 绑定POS时无客户编号-商家程序
     *
     * @param context
     * @param selfLink
     * @param username
     * @param loginKey
     * @param customerName 客户名称
     * @param posSn
     * @param longitude
     * @param latitude
     * @param cityCode
     * @param ip
     * @return
     * @throws Exception
     */
    public static String bindAndCreateCustomer(Context context, String selfLink, String username,
                                               String loginKey, String customerName, String posSn,
                                               String longitude, String latitude,
                                               String cityCode, String ip) throws Exception {
        // Shares requestType posBindHandle with bindPos but uses flag bindAndCreateCus. Every
        // entry is unconditional, and the coordinates arrive as separate strings instead of a
        // MyExtra.
        List<MyNameValue> httpParams = new ArrayList<>();
        httpParams.add(new MyNameValue("requestType", "posBindHandle"));
        httpParams.add(new MyNameValue("username", username));
        httpParams.add(new MyNameValue("loginKey", loginKey));
        httpParams.add(new MyNameValue("flag", "bindAndCreateCus"));
        httpParams.add(new MyNameValue("isCopyCustomerAndBind", "Y")); //是否绑定同时创建客户编号
        httpParams.add(new MyNameValue("validate", "true"));
        httpParams.add(new MyNameValue("customerName", customerName));
        httpParams.add(new MyNameValue("posSn", posSn));
        // The signature takes longitude before latitude, so callers passing two bare strings must
        // follow that order or the coordinates are swapped.
        httpParams.add(new MyNameValue("longitude", longitude));
        httpParams.add(new MyNameValue("latitude", latitude));
        httpParams.add(new MyNameValue("cityCode", cityCode));
        httpParams.add(new MyNameValue("ip", ip));

        return MinePresenter.request(context, httpParams, selfLink, 30 * 1000);
    }

    /**
     * 验证代理商是否充值
     *
     * @param context
     * @param selfLink
     * @param username
     * @param loginKey
     * @param customerNo
     * @param partnerNo
     * @return
     * @throws Exception
     */
    public static String validatePartnerCharge(Context context, String selfLink,
                                               String username, String loginKey,
                                               String customerNo, String partnerNo) throws Exception {
        // One of the refreshInfoHandle lookups, selected by flag validatePartnerIsCharge.
        // customerNo and partnerNo are sent as given, even when null.
        List<MyNameValue> httpParams = new ArrayList<>();
        httpParams.add(new MyNameValue("requestType", "refreshInfoHandle"));
        httpParams.add(new MyNameValue("username", username));
        httpParams.add(new MyNameValue("loginKey", loginKey));
        httpParams.add(new MyNameValue("customerNo", customerNo));
        httpParams.add(new MyNameValue("flag", "validatePartnerIsCharge"));
        httpParams.add(new MyNameValue("partnerNo", partnerNo));
        httpParams.add(new MyNameValue("validate", "true"));

        return MinePresenter.request(context, httpParams, selfLink, 60 * 1000);
    }

    /**
     * 修改登录/支付密码
     *
     * @param context
     * @param selfLink
     * @param username
     * @param loginKey
     * @param pwd
     * @param newPwd
     * @return
     */
    public static String changePassword(Context context, String selfLink, String username,
                                        String loginKey, String pwd, String newPwd) throws Exception {
        // The old and new passwords travel in one request. verifyMsgCode is sent as the text
        // "false", so no SMS code field accompanies them.
        List<MyNameValue> httpParams = new ArrayList<>();
        httpParams.add(new MyNameValue("requestType", "updatePassword"));
        httpParams.add(new MyNameValue("username", username));
        httpParams.add(new MyNameValue("loginKey", loginKey));
        httpParams.add(new MyNameValue("password", pwd));  //原密码，即旧密码
        httpParams.add(new MyNameValue("newPassword", newPwd));
        httpParams.add(new MyNameValue("verifyMsgCode", "false"));
        httpParams.add(new MyNameValue("validate", "true"));

        return MinePresenter.request(context, httpParams, selfLink, 30 * 1000);
    }

    /**
     * 校验代金券编号
     *
     * @param context
     * @param selfLink
     * @param username
     * @param loginKey
     * @param customerNo
     * @param vouchersNo
     * @param payAmount
     * @return
     * @throws Exception
     */
    public static String checkCashCoupon(Context context, String selfLink, String username,
                                         String loginKey, String customerNo, String vouchersNo,
                                         String payAmount) throws Exception {
        // payAmount is sent under key transAmount, the same key getCashCouponList uses for price.
        // All eight entries are unconditional, including vouchersNo.
        List<MyNameValue> httpParams = new ArrayList<>();
        httpParams.add(new MyNameValue("requestType", "cashCouponHandle"));
        httpParams.add(new MyNameValue("username", username));
        httpParams.add(new MyNameValue("loginKey", loginKey));
        httpParams.add(new MyNameValue("validate", "true"));
        httpParams.add(new MyNameValue("customerNo", customerNo));
        httpParams.add(new MyNameValue("flag", "checkCashCouponValid"));
        httpParams.add(new MyNameValue("transAmount", payAmount));
        httpParams.add(new MyNameValue("vouchersNo", vouchersNo));

        return MinePresenter.request(context, httpParams, selfLink, 60 * 1000);
    }

    /**
     * 发送验证码
     *
     * @param context
     * @param selfLink
     * @param key       手机号
     * @param therapy   短信用途
     * @param visitType 短信模板编号
     * @return
     * @throws Exception
     */
    public static String sendSms(Context context, String selfLink, String key, String therapy,
                                 String visitType) throws Exception {
        // The only method in this class that adds no validate entry and no session credentials at
        // all. key goes to phoneNo, and visitType goes to templateId.
        List<MyNameValue> httpParams = new ArrayList<>();
        httpParams.add(new MyNameValue("requestType", "sendSmsHandle"));
        httpParams.add(new MyNameValue("flag", "commonSendSms"));
        httpParams.add(new MyNameValue("phoneNo", key));
        httpParams.add(new MyNameValue("businessType", therapy));//短信用途
        httpParams.add(new MyNameValue("templateId", visitType));

        return MinePresenter.request(context, httpParams, selfLink, 30 * 1000);
    }

    /**
     * 刷卡签到
     *
     * @param context
     * @param selfLink
     * @param username
     * @param loginKey
     * @param code     签到数据
     * @return
     * @throws Exception
     */
    public static String signServer(Context context, String selfLink, String username,
                                    String loginKey, String code) throws Exception {
        // Same list shape as posServerData but with requestType signServerHandle. The code
        // parameter travels under key "data".
        List<MyNameValue> httpParams = new ArrayList<>();
        httpParams.add(new MyNameValue("requestType", "signServerHandle"));
        httpParams.add(new MyNameValue("loginKey", loginKey));
        httpParams.add(new MyNameValue("username", username));
        httpParams.add(new MyNameValue("data", code));
        httpParams.add(new MyNameValue("validate", "true"));

        return MinePresenter.request(context, httpParams, selfLink, 60 * 1000);
    }

    /**
     * 查询卡所属银行信息
     *
     * @param context
     * @param selfLink  连接接口
     * @param username  用户名
     * @param loginKey  登录key
     * @param cardNo    银行卡号
     * @return
     * @throws Exception
     */
    public static String findCardBankName(Context context, String selfLink, String username,
                                          String loginKey, String cardNo) throws Exception {
        // Shares requestType personCreditHandle with addCreditCardPic. Flag findCardBankName
        // selects the lookup, and cardNo is the only payload.
        List<MyNameValue> httpParams = new ArrayList<>();
        httpParams.add(new MyNameValue("requestType", "personCreditHandle"));
        httpParams.add(new MyNameValue("username", username));
        httpParams.add(new MyNameValue("loginKey", loginKey));
        httpParams.add(new MyNameValue("cardNo", cardNo));
        httpParams.add(new MyNameValue("flag", "findCardBankName"));
        httpParams.add(new MyNameValue("validate", "true"));

        return MinePresenter.request(context, httpParams, selfLink, 30 * 1000);
    }

    /**
     * 忘记密码下一步
     *
     * @param context
     * @param selfLink
     * @param username
     * @param pwd
     * @param smsCode
     * @return
     * @throws Exception
     */
    public static String findPassword(Context context, String selfLink, String username,
                                      String pwd, String smsCode) throws Exception {
        // validate is "false" and no loginKey is sent. The user is identified by username alone,
        // with smsCode and password carried together in one request.
        List<MyNameValue> httpParams = new ArrayList<>();
        httpParams.add(new MyNameValue("requestType", "findPassword"));
        httpParams.add(new MyNameValue("flag", "findPwd"));
        httpParams.add(new MyNameValue("username", username));
        httpParams.add(new MyNameValue("smsCode", smsCode));
        httpParams.add(new MyNameValue("password", pwd));
        httpParams.add(new MyNameValue("validate", "false"));

        return MinePresenter.request(context, httpParams, selfLink, 30 * 1000);
    }

    /**
     * 发送忘记密码时的验证码
     *
     * @param context
     * @param selfLink
     * @param username
     * @return
     * @throws Exception
     */
    @Deprecated
    public static String sendFindPasswordSms(Context context, String selfLink,
                                             String username) throws Exception {
        // Uses sendSmsHandle like sendSms, but identifies the user by username with flag findPwd
        // instead of passing a phone number, purpose and template.
        List<MyNameValue> httpParams = new ArrayList<>();
        httpParams.add(new MyNameValue("requestType", "sendSmsHandle"));
        httpParams.add(new MyNameValue("username", username));
        httpParams.add(new MyNameValue("flag", "findPwd"));
        httpParams.add(new MyNameValue("validate", "false"));

        return MinePresenter.request(context, httpParams, selfLink, 30 * 1000);
    }

    /**
     * Logs a user in with either a password or an SMS code, chosen by loginType. "pwd" sends value
     * as password, and "sms" sends value as smsCode together with isLogin. Any other loginType
     * adds neither, so only requestType, username, flag, validate and the optional deviceInfo are
     * sent. validate is "false" and no loginKey is sent.
     */
    public static String loginUser(Context context, String selfLink, String username,
                                   String value, String loginType, String deviceInfo,
                                   Boolean isLogin) throws Exception {
        List<MyNameValue> httpParams = new ArrayList<>();
        httpParams.add(new MyNameValue("requestType", "userOperateHandle"));//用户操作接口
        httpParams.add(new MyNameValue("username", username));
        httpParams.add(new MyNameValue("flag", "loginUser"));
        httpParams.add(new MyNameValue("validate", "false"));
        // deviceInfo is added only when non-empty, and it uses the extra false argument as the
        // picture fields do. No noEncryptKey entry is added in this method.
        if (!TextUtils.isEmpty(deviceInfo)) {
            httpParams.add(new MyNameValue("deviceInfo", deviceInfo, false));
        }
        if ("pwd".equals(loginType)) {
            httpParams.add(new MyNameValue("password", value));
        } else if ("sms".equals(loginType)) {
            // isLogin must be non-null when loginType is "sms", because isLogin.toString() on null
            // throws NullPointerException before the request is sent. Boolean.TRUE becomes the
            // text "true".
            httpParams.add(new MyNameValue("isLogin", isLogin.toString()));
            httpParams.add(new MyNameValue("smsCode", value));
        }

        return MinePresenter.request(context, httpParams, selfLink, 30 * 1000);
    }

    /**
     * 查询POS机金额及激活信息
     *
     * @param context
     * @param selfLink
     * @param username
     * @param loginKey
     * @param custNo
     * @return
     * @throws Exception
     */
    @Deprecated
    public static String getOpenFeePos(Context context, String selfLink, String username,
                                       String loginKey, String custNo) throws Exception {
        // actType is fixed to OPENFEE and flag to getOpenFeePosByCustNo. The customer number goes
        // under key custNo, not customerNo as in the other calls.
        List<MyNameValue> httpParams = new ArrayList<>();
        httpParams.add(new MyNameValue("requestType", "posAcivityHandle"));
        httpParams.add(new MyNameValue("username", username));
        httpParams.add(new MyNameValue("loginKey", loginKey));
        httpParams.add(new MyNameValue("validate", "true"));
        httpParams.add(new MyNameValue("custNo", custNo));
        httpParams.add(new MyNameValue("flag", "getOpenFeePosByCustNo"));
        httpParams.add(new MyNameValue("actType", "OPENFEE"));

        return MinePresenter.request(context, httpParams, selfLink, 60 * 1000);
    }

    /**
     * @param context
     * @param selfLink
     * @param username
     * @param loginKey
     * @return 责任省和责任市
     * @throws Exception
     */
    public static String findRegulationsArea(Context context, String selfLink, String username,
                                             String loginKey) throws Exception {
        // Selected by flag findRegulationsArea. There is no payload beyond the session pair and
        // validate.
        List<MyNameValue> httpParams = new ArrayList<>();
        httpParams.add(new MyNameValue("requestType", "refreshInfoHandle"));
        httpParams.add(new MyNameValue("username", username));
        httpParams.add(new MyNameValue("loginKey", loginKey));
        httpParams.add(new MyNameValue("validate", "true"));
        httpParams.add(new MyNameValue("flag", "findRegulationsArea"));

        return MinePresenter.request(context, httpParams, selfLink, 30 * 1000);
    }

    /**
     * 查询Mpos机型列表
     *
     * @param context
     * @param selfLink
     * @param username
     * @param loginKey
     * @param customerNo
     * @return
     * @throws Exception
     */
    public static String findMposMobileModelList(Context context, String selfLink,
                                                 String username, String loginKey, String customerNo) throws Exception {
        // The customer number is sent under key merKey, while getT0T1Info sends the same kind of
        // value under customerNo. The key comes from the literal, not from the parameter.
        List<MyNameValue> httpParams = new ArrayList<>();
        httpParams.add(new MyNameValue("requestType", "refreshInfoHandle"));
        httpParams.add(new MyNameValue("username", username));
        httpParams.add(new MyNameValue("loginKey", loginKey));
        httpParams.add(new MyNameValue("validate", "true"));
        httpParams.add(new MyNameValue("flag", "findMposMobileModelList"));
        httpParams.add(new MyNameValue("merKey", customerNo)); //客户编号

        // 60000 timeout, like the other refreshInfoHandle calls that take a customer number.
        return MinePresenter.request(context, httpParams, selfLink, 60 * 1000);
    }

    /**
     * 根据省份编码获取城市编码
     *
     * @param context
     * @param selfLink
     * @param code
     * @param username
     * @param loginKey
     * @return
     * @throws Exception
     */
    public static String findCity(Context context, String selfLink, String code,
                                  String username, String loginKey, boolean isLogin) throws Exception {
        // When isLogin is true, the session pair is sent with validate "true". When it is false,
        // both credentials are left out and validate is "false", so username and loginKey may be
        // null in that case. code is sent in both cases.
        List<MyNameValue> httpParams = new ArrayList<>();
        httpParams.add(new MyNameValue("requestType", "organizationHandle"));
        httpParams.add(new MyNameValue("flag", "city"));
        httpParams.add(new MyNameValue("code", code));
        if (isLogin) {
            httpParams.add(new MyNameValue("username", username));
            httpParams.add(new MyNameValue("loginKey", loginKey));
            httpParams.add(new MyNameValue("validate", "true"));
        } else {
            httpParams.add(new MyNameValue("validate", "false"));
        }

        return MinePresenter.request(context, httpParams, selfLink, 30 * 1000);
    }

    /**
     * 按区域查询联盟商户
     *
     * @param context
     * @param selfLink
     * @param username
     * @param loginKey
     * @param customerNo   客户编码
     * @param cityCode     区域
     * @param lmNo         联盟组织编号
     * @param customerName 客户名称
     * @param pageStart    开始页
     * @return
     * @throws Exception
     */
    public static String searchLmCustomer(Context context, String selfLink,
                                          String username, String loginKey,
                                          String customerNo, String cityCode,
                                          String lmNo, String customerName,
                                          String pageStart) throws Exception {
        // lmNo and customerName are checked with != null, so an empty string is still sent with an
        // empty value while null omits the key. cityCode and pageStart are always sent, even when
        // null.
        List<MyNameValue> httpParams = new ArrayList<>();
        httpParams.add(new MyNameValue("requestType", "customerRecommendHandle")); //联盟接口
        httpParams.add(new MyNameValue("username", username));
        httpParams.add(new MyNameValue("loginKey", loginKey));
        httpParams.add(new MyNameValue("customerNo", customerNo));
        httpParams.add(new MyNameValue("validate", "true"));
        httpParams.add(new MyNameValue("flag", "searchLmCustomer"));
        httpParams.add(new MyNameValue("cityCode", cityCode));
        if (lmNo != null) {
            httpParams.add(new MyNameValue("lmNo", lmNo));
        }
        if (customerName != null) {
            httpParams.add(new MyNameValue("customerName", customerName));
        }
        // pageStart is passed through as the caller's text with no conversion or range check.
        httpParams.add(new MyNameValue("pageStart", pageStart));

        return MinePresenter.request(context, httpParams, selfLink, 30 * 1000);
    }

    /**
     * 联盟分享获取客户列表
     *
     * @param context
     * @param selfLink
     * @param username
     * @param loginKey
     * @param customerNo
     * @param cityCode
     * @return
     * @throws Exception
     */
    public static String getCustomerWithLmRecommend(Context context, String selfLink,
                                                    String username, String loginKey,
                                                    String customerNo, String cityCode) throws Exception {
        // Shares requestType customerRecommendHandle with searchLmCustomer and getCustomerLm. Here
        // only cityCode narrows the result, and there is no paging entry.
        List<MyNameValue> httpParams = new ArrayList<>();
        httpParams.add(new MyNameValue("requestType", "customerRecommendHandle"));
        httpParams.add(new MyNameValue("username", username));
        httpParams.add(new MyNameValue("loginKey", loginKey));
        httpParams.add(new MyNameValue("customerNo", customerNo));
        httpParams.add(new MyNameValue("validate", "true"));
        httpParams.add(new MyNameValue("cityCode", cityCode));
        httpParams.add(new MyNameValue("flag", "getCustomerWithLmRecommend"));

        return MinePresenter.request(context, httpParams, selfLink, 30 * 1000);
    }

    /**
     * 查询用户信息
     *
     * @param context
     * @param selfLink
     * @param username
     * @param loginKey
     * @return
     * @throws Exception
     */
    public static String getPersonInfo(Context context, String selfLink, String username,
                                       String loginKey) throws Exception {
        // One of six refreshInfoHandle calls in this class; the flag alone picks which lookup
        // runs. Only the session pair and validate accompany it.
        List<MyNameValue> httpParams = new ArrayList<>();
        httpParams.add(new MyNameValue("requestType", "refreshInfoHandle"));
        httpParams.add(new MyNameValue("username", username));
        httpParams.add(new MyNameValue("loginKey", loginKey));
        httpParams.add(new MyNameValue("flag", "getPersonInfo"));
        httpParams.add(new MyNameValue("validate", "true"));

        return MinePresenter.request(context, httpParams, selfLink, 30 * 1000);
    }

    /**
     * 根据客户编号查询T0T1套餐信息
     *
     * @param context
     * @param selfLink
     * @param username
     * @param loginKey
     * @param customerNo
     * @return
     * @throws Exception
     */
    public static String getT0T1Info(Context context, String selfLink, String username,
                                     String loginKey, String customerNo) throws Exception {
        // Adds customerNo to the session pair under the refreshInfoHandle request type, with a
        // 60000 timeout.
        List<MyNameValue> httpParams = new ArrayList<>();
        httpParams.add(new MyNameValue("requestType", "refreshInfoHandle"));
        httpParams.add(new MyNameValue("username", username));
        httpParams.add(new MyNameValue("loginKey", loginKey));
        httpParams.add(new MyNameValue("customerNo", customerNo));
        httpParams.add(new MyNameValue("flag", "getT0T1Info"));
        httpParams.add(new MyNameValue("validate", "true"));

        return MinePresenter.request(context, httpParams, selfLink, 60 * 1000);
    }

    /**
     * 查询客户联盟信息
     *
     * @param context
     * @param selfLink
     * @param username
     * @param loginKey
     * @return
     * @throws Exception
     */
    public static String getCustomerLm(Context context, String selfLink, String username,
                                       String loginKey) throws Exception {
        // Selected by flag getCustomerLm. It sends nothing beyond the session pair and validate.
        List<MyNameValue> httpParams = new ArrayList<>();
        httpParams.add(new MyNameValue("requestType", "customerRecommendHandle"));
        httpParams.add(new MyNameValue("username", username));
        httpParams.add(new MyNameValue("loginKey", loginKey));
        httpParams.add(new MyNameValue("validate", "true"));
        httpParams.add(new MyNameValue("flag", "getCustomerLm"));

        return MinePresenter.request(context, httpParams, selfLink, 30 * 1000);
    }

    /**
     * 获取省份编码
     *
     * @param context
     * @param selfLink
     * @param username
     * @param loginKey
     * @param isLogin
     * @return
     * @throws Exception
     */
    public static String findProvince(Context context, String selfLink, String username,
                                      String loginKey, boolean isLogin) throws Exception {

        // Follows the same isLogin rule as findCity but sends no code. When isLogin is false, the
        // request holds only requestType, flag and validate "false".
        List<MyNameValue> httpParams = new ArrayList<>();
        httpParams.add(new MyNameValue("requestType", "organizationHandle"));
        httpParams.add(new MyNameValue("flag", "province"));
        if (isLogin) {
            httpParams.add(new MyNameValue("username", username));
            httpParams.add(new MyNameValue("loginKey", loginKey));
            httpParams.add(new MyNameValue("validate", "true"));
        } else {
            httpParams.add(new MyNameValue("validate", "false"));
        }

        return MinePresenter.request(context, httpParams, selfLink, 30 * 1000);
    }

    /**
     * 查询App跳转页面配置
     *
     * @param context
     * @param selfLink
     * @param username
     * @param loginKey
     * @param code
     * @return
     * @throws Exception
     */
    public static String findAppSkipConfig(Context context, String selfLink, String username,
                                           String loginKey, String code) throws Exception {
        // code is sent unchanged next to flag findAppSkipConfig, even when null.
        List<MyNameValue> httpParams = new ArrayList<>();
        httpParams.add(new MyNameValue("requestType", "refreshInfoHandle"));
        httpParams.add(new MyNameValue("username", username));
        httpParams.add(new MyNameValue("loginKey", loginKey));
        httpParams.add(new MyNameValue("flag", "findAppSkipConfig"));
        httpParams.add(new MyNameValue("code", code));
        httpParams.add(new MyNameValue("validate", "true"));

        return MinePresenter.request(context, httpParams, selfLink, 60 * 1000);
    }

    /**
     * H5支付下单
     *
     * @param context
     * @param selfLink
     * @param unionPayWapParam
     * @return
     * @throws Exception
     */
    public static String payOrder(Context context, String selfLink,
                                  UnionPayWapParam unionPayWapParam) throws Exception {
        // Shares requestType paymentControlHandle with queryUnionPayStatus. The flag "payOrder"
        // rather than "transQuery" picks the operation, and all values come from getters, so a
        // null unionPayWapParam throws NullPointerException here.
        List<MyNameValue> httpParams = new ArrayList<>();
        httpParams.add(new MyNameValue("requestType", "paymentControlHandle"));
        httpParams.add(new MyNameValue("flag", "payOrder"));
        httpParams.add(new MyNameValue("username", unionPayWapParam.getUsername()));
        httpParams.add(new MyNameValue("loginKey", unionPayWapParam.getLoginKey()));
        httpParams.add(new MyNameValue("customerNo", unionPayWapParam.getCustomerNo()));
        httpParams.add(new MyNameValue("amount", unionPayWapParam.getAmount()));
        httpParams.add(new MyNameValue("comment", unionPayWapParam.getComment()));
        httpParams.add(new MyNameValue("channelCode", unionPayWapParam.getChannelCode()));
        httpParams.add(new MyNameValue("validate", "true"));
        // The timeout is written as the literal 60000, equal to the 60 * 1000 used elsewhere.
        return MinePresenter.request(context, httpParams, selfLink, 60000);
    }

    /**
     * 查询代金券信息
     * @param context
     * @param selfLink
     * @param username
     * @param loginKey
     * @param customerNo
     * @param vouchersStatus
     * @param pageNumber
     * @param type 查询类型
     * @param price 所选商品价格
     * @param couponType
     * @return
     * @throws Exception
     */
    public static String getCashCouponList(Context context, String selfLink,String username,
                                           String loginKey,String customerNo,String vouchersStatus,String pageNumber,int type,String price, String couponType) throws Exception {
        List<MyNameValue> httpParams = new ArrayList<>();
        httpParams.add(new MyNameValue("requestType", "cashCouponHandle"));
        httpParams.add(new MyNameValue("username", username));
        httpParams.add(new MyNameValue("loginKey", loginKey));
        httpParams.add(new MyNameValue("validate", "true"));
        httpParams.add(new MyNameValue("customerNo", customerNo));
        httpParams.add(new MyNameValue("vouchersStatus", vouchersStatus));
        // pageNumber is already a String, so String.valueOf returns the same text, except that a
        // null pageNumber becomes the text "null".
        httpParams.add(new MyNameValue("currentPage", String.valueOf(pageNumber)));
        // pageSize is fixed at 10000, so one request asks for up to 10000 coupons in a single page
        // regardless of pageNumber.
        httpParams.add(new MyNameValue("pageSize", String.valueOf(10000)));
        httpParams.add(new MyNameValue("flag", "getCashCouponListByParams"));
        // The int type is sent as text; for example, 2 becomes "2".
        httpParams.add(new MyNameValue("queryType", String.valueOf(type)));
        httpParams.add(new MyNameValue("transAmount", price));
        // Logs the price under tag getVouchers before the request is sent. price is then added
        // under transAmount, the key checkCashCoupon also uses.
        LogUtils.info("getVouchers","获取卡券列表上传的金额："+price);
        httpParams.add(new MyNameValue("couponType", couponType));
        return MinePresenter.request(context, httpParams, selfLink, 60 * 1000);
    }
}
