/*
 * Builds one request for each server operation the wallet app uses and hands it to
 * ServiceHttpConnect. The operations cover login and registration, SMS codes, identity and
 * settlement-card authentication, card and device binding, POS, quick-card and scan payments,
 * record queries, coupons and vouchers. Each public static method fills a fresh ordered list of
 * MyNameValue pairs, always starting with requestType and usually adding a flag that picks the
 * action under that type. It then returns the string from a single ServiceHttpConnect send call
 * unchanged and lets any exception propagate. No state is kept here: session values come from
 * parameters or, in some methods, are read from SaveInfoUtil, OApplication and Utils.getBaseUrl at
 * call time. A validate pair is always sent, and it is "true" in exactly the methods that also
 * send a loginKey.
 */
package com.talnerel.wallet.util;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.talnerel.wallet.application.OApplication;
import com.talnerel.http.entity.MyExtra;
import com.talnerel.http.entity.MyNameValue;

import java.util.ArrayList;
import java.util.List;

/**
 * Has only static methods and no fields. Each call builds and sends its own list, so calls made
 * through this class share nothing with one another.
 */
public class ServerInterface {

    /**
     * Requests an SMS when no session exists yet. It sends the sendMessage type with phoneNo and
     * the caller's flag, but no username or loginKey. bindToSendMessage sends the same type for a
     * logged-in user, and findPwdToSendMessage sends it without any flag.
     */
    public static String registerToSendMessage(Context context, String url,
                                               String phoneNo, String flag) throws Exception {
        // 创建一个Http请求参数
        List<MyNameValue> params = new ArrayList<>();
        MyNameValue nVRequestType = new MyNameValue("requestType", "sendMessage");
        params.add(nVRequestType);
        MyNameValue nVPhoneNo = new MyNameValue("phoneNo", phoneNo);
        params.add(nVPhoneNo);
        MyNameValue nVFlag = new MyNameValue("flag", flag);
        params.add(nVFlag);

        // Stays "false" because no username or loginKey is sent. Across the class, validate is
        // "true" only next to a loginKey, so adding session keys here would also mean switching
        // this value.
        MyNameValue nVValidate = new MyNameValue("validate", "false");
        params.add(nVValidate);

        // Most requests go through sendRequestPostByEncrypt with 10000 as the final argument. The
        // upload, payment and quick-card calls further down pass 20000 or 60000 instead.
        String resJson = ServiceHttpConnect.sendRequestPostByEncrypt(context, params, url,
                10000);
        return resJson;
    }


    /**
     * Same sendMessage request as registerToSendMessage, but with a session. userId goes out under
     * the key "username" and loginKey is added, which is why validate becomes "true" here.
     */
    public static String bindToSendMessage(Context context, String url,
                                           String phoneNo, String flag, String userId, String loginKey) throws Exception {
        // 创建一个Http请求参数
        List<MyNameValue> params = new ArrayList<>();
        MyNameValue nVRequestType = new MyNameValue("requestType", "sendMessage");
        params.add(nVRequestType);
        MyNameValue nVUserId = new MyNameValue("username", userId);
        params.add(nVUserId);
        MyNameValue nVLoginKey = new MyNameValue("loginKey", loginKey);
        params.add(nVLoginKey);
        MyNameValue nVPhoneNo = new MyNameValue("phoneNo", phoneNo);
        params.add(nVPhoneNo);
        MyNameValue nVFlag = new MyNameValue("flag", flag);
        params.add(nVFlag);

        MyNameValue nVValidate = new MyNameValue("validate", "true");
        params.add(nVValidate);

        String resJson = ServiceHttpConnect.sendRequestPostByEncrypt(context, params, url,
                10000);
        return resJson;
    }

    /**
     * requestType here is paymentOwnerCardHandle, the type that trade, quickPay and quickTrade
     * also use, so the caller's flag is what separates these requests. The phone number goes under
     * "phone", not "phoneNo". merchantCode becomes payeeId and amount becomes payAmount, the same
     * keys quickPay sends.
     */
    public static String cosumeMsgToSendMessage(Context context, String url,
                                                String phoneNo, String flag, String userId, String loginKey, String merKey,
                                                String
                                                        merchantCode, String amount) throws Exception {
        // 创建一个Http请求参数
        List<MyNameValue> params = new ArrayList<>();
        MyNameValue nVRequestType = new MyNameValue("requestType", "paymentOwnerCardHandle");
        params.add(nVRequestType);
        MyNameValue nVUserId = new MyNameValue("username", userId);
        params.add(nVUserId);
        MyNameValue nVLoginKey = new MyNameValue("loginKey", loginKey);
        params.add(nVLoginKey);
        MyNameValue nVPhoneNo = new MyNameValue("phone", phoneNo);
        params.add(nVPhoneNo);
        MyNameValue nVFlag = new MyNameValue("flag", flag);
        params.add(nVFlag);

        MyNameValue nVValidate = new MyNameValue("validate", "true");
        params.add(nVValidate);

        // merchantCode is sent as payeeId. scanPay fills that key from
        // SaveInfoUtil.getMerchantCode instead of taking a parameter.
        MyNameValue nvPayeeID = new MyNameValue("payeeId", merchantCode);
        params.add(nvPayeeID);
        MyNameValue nvMerkey = new MyNameValue("merKey", merKey);
        params.add(nvMerkey);
        MyNameValue nvPayAmount = new MyNameValue("payAmount", amount);
        params.add(nvPayAmount);

        String resJson = ServiceHttpConnect.sendRequestPostByEncrypt(context, params, url,
                10000);
        return resJson;
    }

    /**
     * Registers an owner account that uses the phone number itself as username. flag is fixed to
     * registerCustomer, so callers cannot change it. No session exists yet, hence validate
     * "false".
     */
    public static String registerSkip(Context context, String url,
                                      String phoneNo, String pwd, MyExtra myExtra) throws Exception {
        // 创建一个Http请求参数
        List<MyNameValue> params = new ArrayList<>();
        MyNameValue nVRequestType = new MyNameValue("requestType", "registerOwner");
        params.add(nVRequestType);
        MyNameValue nVName = new MyNameValue("username", phoneNo);
        params.add(nVName);
        MyNameValue nVPassWord = new MyNameValue("password", pwd);
        params.add(nVPassWord);
        MyNameValue nVFlag = new MyNameValue("flag", "registerCustomer");
        params.add(nVFlag);

        MyNameValue nVValidate = new MyNameValue("validate", "false");
        params.add(nVValidate);

        // The four location pairs depend only on myExtra being non-null. Their getters are not
        // checked one by one, so a null latitude inside a non-null MyExtra is still added as a
        // pair. trade uses a stricter version of this block.
        if (myExtra != null) {
            params.add(new MyNameValue("latitude", myExtra.getLatitude()));
            params.add(new MyNameValue("longitude", myExtra.getLongitude()));
            params.add(new MyNameValue("cityCode", myExtra.getCityCode()));
            params.add(new MyNameValue("ip", myExtra.getIp()));
        }

        String resJson = ServiceHttpConnect.sendRequestPostByEncrypt(context, params, url,
                10000);
        return resJson;
    }

    /**
     * 认证信息
     *
     * @param context
     * @param url
     * @param phoneNo
     * @param loginKey
     * @param personalName
     * @param identityNo
     * @param identityPic
     * @param bankAccountNo
     * @param bankCode
     * @param provinceCode
     * @param cityCode
     * @param branchBank
     * @param branchBankCode
     * @return
     * @throws Exception
     */
    public static String authenticate(Context context, String url,
                                      String phoneNo,
                                      String loginKey,
                                      String personalName,
                                      String identityNo,
                                      String identityPic,
                                      String bankAccountNo,
                                      String bankCode,
                                      String provinceCode, String cityCode,
                                      String branchBank, String branchBankCode)
            throws Exception {
        // 创建一个Http请求参数
        List<MyNameValue> params = new ArrayList<>();
        // Sends the whole owner authentication in one request: person, identity number, identity
        // picture and settlement bank details. This variant sends no flag;
        // authenticateBaseCustomerInfo sends the same ownerAuthHandle type with flag fourFactors.
        // The phone number serves as username, and personalName goes out as legalPerson.
        MyNameValue nVRequestType = new MyNameValue("requestType", "ownerAuthHandle");
        params.add(nVRequestType);
        MyNameValue nVPhoneNo = new MyNameValue("username", phoneNo);
        params.add(nVPhoneNo);
        MyNameValue nVLoginKey = new MyNameValue("loginKey", loginKey);
        params.add(nVLoginKey);
        MyNameValue nVPersonalName = new MyNameValue("legalPerson", personalName);
        params.add(nVPersonalName);
        MyNameValue nVIdentityNo = new MyNameValue("identityNo", identityNo);
        params.add(nVIdentityNo);
        MyNameValue nVIdentityPic = new MyNameValue("identityPic", identityPic);
        params.add(nVIdentityPic);
        MyNameValue nVBankAccountNo = new MyNameValue("bankAccountNo", bankAccountNo);
        params.add(nVBankAccountNo);
        MyNameValue nVBankCode = new MyNameValue("bankCode", bankCode);
        params.add(nVBankCode);
        // Key names differ from the parameter names. provinceCode and cityCode go out as province
        // and city, branchBank as openBankName and branchBankCode as alliedBankCode.
        // authenticateSettleaccount and updateBalanceAccount use the same key set.
        MyNameValue nVProvinceCode = new MyNameValue("province", provinceCode);
        params.add(nVProvinceCode);
        MyNameValue nVCityCode = new MyNameValue("city", cityCode);
        params.add(nVCityCode);
        MyNameValue nVBranchBank = new MyNameValue("openBankName", branchBank);
        params.add(nVBranchBank);
        MyNameValue nVBranchBankCode = new MyNameValue("alliedBankCode", branchBankCode);
        params.add(nVBranchBankCode);

        MyNameValue nVValidate = new MyNameValue("validate", "true");
        params.add(nVValidate);

        // Passes 60000 rather than the default 10000. identityPic goes through plain
        // sendRequestPostByEncrypt with no noEncryptKey entry, unlike the settlement-card pictures
        // sent below.
        String resJson = ServiceHttpConnect.sendRequestPostByEncrypt(context, params, url,
                60000);
        return resJson;
    }

    public static String authenticateIdentityInfo(Context context, String url,
                                                  String phoneNo,
                                                  String loginKey,
                                                  String perosonalName,
                                                  String customerName,
                                                  String identityNo)
            throws Exception {
        // 创建一个Http请求参数
        List<MyNameValue> params = new ArrayList<>();
        // Adds base identity details through additionalAnyInfoHandle with flag addBaseInfo.
        // addCompletionBluthId uses the same type with flag addPosInfo. perosonalName is sent as
        // legalPerson, customerName keeps its own key, and the phone number serves as username.
        MyNameValue nVRequestType = new MyNameValue("requestType", "additionalAnyInfoHandle");
        params.add(nVRequestType);
        MyNameValue nVFlag = new MyNameValue("flag", "addBaseInfo");
        params.add(nVFlag);
        MyNameValue nVCustomerName = new MyNameValue("legalPerson", perosonalName);
        params.add(nVCustomerName);
        MyNameValue nVCustomerHeadImg = new MyNameValue("customerName", customerName);
        params.add(nVCustomerHeadImg);
        MyNameValue nVIdentityNo = new MyNameValue("identityNo", identityNo);
        params.add(nVIdentityNo);
        MyNameValue nVPhoneNo = new MyNameValue("username", phoneNo);
        params.add(nVPhoneNo);
        MyNameValue nVLoginKey = new MyNameValue("loginKey", loginKey);
        params.add(nVLoginKey);

        MyNameValue nVValidate = new MyNameValue("validate", "true");
        params.add(nVValidate);

        String resJson = ServiceHttpConnect.sendRequestPostByEncrypt(context, params, url,
                60000);
        return resJson;
    }


    public static String authenticateSettleaccount(Context context, String url,
                                                   String phoneNo,
                                                   String loginKey,
                                                   String settleAccountPic,
                                                   String bankAccountNo,
                                                   String bankCode,
                                                   String provinceCode, String cityCode,
                                                   String branchBank, String branchBankCode)
            throws Exception {
        // 创建一个Http请求参数
        List<MyNameValue> params = new ArrayList<>();
        // Sends settlement-card details plus a picture through ownerAuthHandle with no flag. It is
        // one of two methods that use sendRequestPostByEncryptBalanceAccount; updateBalanceAccount
        // is the other.
        MyNameValue nVRequestType = new MyNameValue("requestType", "ownerAuthHandle");
        params.add(nVRequestType);
        MyNameValue nVPhoneNo = new MyNameValue("username", phoneNo);
        params.add(nVPhoneNo);
        MyNameValue nVLoginKey = new MyNameValue("loginKey", loginKey);
        params.add(nVLoginKey);
        MyNameValue nVSettleAccount = new MyNameValue("settleCardPic", settleAccountPic);
        params.add(nVSettleAccount);
        MyNameValue nVBankAccountNo = new MyNameValue("bankAccountNo", bankAccountNo);
        params.add(nVBankAccountNo);
        MyNameValue nVBankCode = new MyNameValue("bankCode", bankCode);
        params.add(nVBankCode);
        MyNameValue nVProvinceCode = new MyNameValue("province", provinceCode);
        params.add(nVProvinceCode);
        MyNameValue nVCityCode = new MyNameValue("city", cityCode);
        params.add(nVCityCode);
        MyNameValue nVBranchBank = new MyNameValue("openBankName", branchBank);
        params.add(nVBranchBank);
        MyNameValue nVBranchBankCode = new MyNameValue("alliedBankCode", branchBankCode);
        params.add(nVBranchBankCode);

        // The noEncryptKey value is the name of another key in this same list, "settleCardPic". If
        // the picture key above is renamed, this string must change with it. The same pairing
        // appears in updateBalanceAccount, authenticateBaseCustomerInfo, setSettleCard, bindCard
        // and uploadPersonCreditCardHandPic.
        MyNameValue nVIsEncryptkey = new MyNameValue("noEncryptKey", "settleCardPic");
        params.add(nVIsEncryptkey);

        MyNameValue nVValidate = new MyNameValue("validate", "true");
        params.add(nVValidate);

        // Goes through the BalanceAccount sender instead of sendRequestPostByEncrypt. It also
        // passes 60000, like the other picture uploads.
        String resJson = ServiceHttpConnect.sendRequestPostByEncryptBalanceAccount(context,
                params, url,
                60000);
        return resJson;
    }

    public static String updateBalanceAccount(Context context, String url, String phoneNo,
                                              String loginKey, String settleAccountPic,
                                              String bankAccountNo, String bankCode,
                                              String provinceCode, String cityCode,
                                              String branchBank, String branchBankCode,
                                              String accountName, String identityNo)
            throws
            Exception {
        // 创建一个Http请求参数
        List<MyNameValue> params = new ArrayList<>();
        // Changes the settlement account through settleAccountModify. It sends the same card
        // fields and settleCardPic/noEncryptKey pair as authenticateSettleaccount, plus
        // accountName and identityNo. setSettleCard uses the same type but adds flag fourFactors
        // and phoneNo, and builds the picture pair with the three-argument constructor.
        MyNameValue nVRequestType = new MyNameValue("requestType", "settleAccountModify");
        params.add(nVRequestType);
        MyNameValue nVPhoneNo = new MyNameValue("username", phoneNo);
        params.add(nVPhoneNo);
        MyNameValue nVLoginKey = new MyNameValue("loginKey", loginKey);
        params.add(nVLoginKey);
        MyNameValue nVSettleAccount = new MyNameValue("settleCardPic", settleAccountPic);
        params.add(nVSettleAccount);
        MyNameValue nVBankAccountNo = new MyNameValue("bankAccountNo", bankAccountNo);
        params.add(nVBankAccountNo);
        MyNameValue nVBankCode = new MyNameValue("bankCode", bankCode);
        params.add(nVBankCode);
        MyNameValue nVProvinceCode = new MyNameValue("province", provinceCode);
        params.add(nVProvinceCode);
        MyNameValue nVCityCode = new MyNameValue("city", cityCode);
        params.add(nVCityCode);
        MyNameValue nVBranchBank = new MyNameValue("openBankName", branchBank);
        params.add(nVBranchBank);
        MyNameValue nVBranchBankCode = new MyNameValue("alliedBankCode", branchBankCode);
        params.add(nVBranchBankCode);
        // Names the settleCardPic key added above, so the two strings must stay identical.
        MyNameValue nVIsEncryptkey = new MyNameValue("noEncryptKey", "settleCardPic");
        params.add(nVIsEncryptkey);

        // accountName and identityNo are the only keys this request adds beyond
        // authenticateSettleaccount's set; requestType differs as well.
        MyNameValue nVAccountName = new MyNameValue("accountName", accountName);
        params.add(nVAccountName);
        MyNameValue nvIdentityNo = new MyNameValue("identityNo", identityNo);
        params.add(nvIdentityNo);


        MyNameValue nVValidate = new MyNameValue("validate", "true");
        params.add(nVValidate);

        // Uses the BalanceAccount sender, as authenticateSettleaccount does. setSettleCard targets
        // the same settleAccountModify type but goes through plain sendRequestPostByEncrypt with
        // 10000.
        String resJson = ServiceHttpConnect.sendRequestPostByEncryptBalanceAccount(context,
                params, url,
                60000);
        return resJson;
    }

    public static String authenticateIdentityPic(Context context, String url,
                                                 String phoneNo,
                                                 String loginKey,
                                                 String handPic,
                                                 String frontPic,
                                                 String backPic)
            throws Exception {
        // 创建一个Http请求参数
        List<MyNameValue> params = new ArrayList<>();
        // Uploads three identity pictures under weChartAuthHandle with the literal authType
        // idendityPic. There is no noEncryptKey entry, and the list goes through sendRequestPost
        // rather than an encrypting sender.
        MyNameValue nVRequestType = new MyNameValue("requestType", "weChartAuthHandle");
        params.add(nVRequestType);
        MyNameValue nVAuthType = new MyNameValue("authType", "idendityPic");
        params.add(nVAuthType);
        // The mapping is handPic to pic_04, frontPic to pic_05 and backPic to pic_06, whatever the
        // local names say. authenticateIdCardPic and reAuthIdCardPic put frontPic in pic_04,
        // backPic in pic_05 and handPic in pic_06. Callers must pass pictures in the order of the
        // method they actually call.
        MyNameValue nVFrontPic = new MyNameValue("pic_04", handPic);
        params.add(nVFrontPic);
        MyNameValue nVBackPic = new MyNameValue("pic_05", frontPic);
        params.add(nVBackPic);
        MyNameValue nVCarFrontPic = new MyNameValue("pic_06", backPic);
        params.add(nVCarFrontPic);
        MyNameValue nVPhoneNo = new MyNameValue("username", phoneNo);
        params.add(nVPhoneNo);
        MyNameValue nVLoginKey = new MyNameValue("loginKey", loginKey);
        params.add(nVLoginKey);

        MyNameValue nVValidate = new MyNameValue("validate", "true");
        params.add(nVValidate);

        Log.i("", "拍照，authenticateIdentityPic，pic_04=" + handPic);
        Log.i("", "拍照，authenticateIdentityPic，pic_05=" + frontPic);
        Log.i("", "拍照，authenticateIdentityPic，pic_06=" + backPic);

        // Plain sendRequestPost with 60000. authenticateBusslicPic, authenticateIdentityInfoPic
        // and getPersonalInfo are the other methods that use this sender.
        String resJson = ServiceHttpConnect.sendRequestPost(context, params, url,
                60000);
        return resJson;
    }

    public static String authenticateBusslicPic(Context context, String url,
                                                String phoneNo,
                                                String loginKey,
                                                String busslicPic,
                                                String inPic,
                                                String outPic)
            throws Exception {
        // 创建一个Http请求参数
        List<MyNameValue> params = new ArrayList<>();
        // Business-licence photos share requestType weChartAuthHandle with the ID-photo uploads,
        // and authType bussLicPic tells them apart. busslicPic fills pic_01, inPic (when given)
        // fills pic_02 and outPic fills pic_03.
        MyNameValue nVRequestType = new MyNameValue("requestType", "weChartAuthHandle");
        params.add(nVRequestType);
        MyNameValue nVAuthType = new MyNameValue("authType", "bussLicPic");
        params.add(nVAuthType);
        MyNameValue nVFrontPic = new MyNameValue("pic_01", busslicPic);
        params.add(nVFrontPic);
        // Only pic_02 is optional. A null inPic leaves that key out entirely, but an empty string
        // is not null and is still sent. A null busslicPic or outPic is still wrapped and added
        // under its key.
        if (inPic != null) {
            MyNameValue nVInPic = new MyNameValue("pic_02", inPic);
            params.add(nVInPic);
        }
        MyNameValue nVCarFrontPic = new MyNameValue("pic_03", outPic);
        params.add(nVCarFrontPic);
        MyNameValue nVPhoneNo = new MyNameValue("username", phoneNo);
        params.add(nVPhoneNo);
        MyNameValue nVLoginKey = new MyNameValue("loginKey", loginKey);
        params.add(nVLoginKey);

        MyNameValue nVValidate = new MyNameValue("validate", "true");
        params.add(nVValidate);

        // Uses the same unencrypted sender and 60000 as authenticateIdentityPic, which shares the
        // weChartAuthHandle type.
        String resJson = ServiceHttpConnect.sendRequestPost(context, params, url,
                60000);
        return resJson;
    }

    /**
     * 开通POS业务
     *
     * @param context
     * @param url
     * @param phoneNo
     * @param loginKey
     * @param address
     * @return
     * @throws Exception
     */
    public static String openPosPay(Context context, String url,
                                    String phoneNo,
                                    String loginKey,
                                    String address)
            throws Exception {
        // 创建一个Http请求参数
        List<MyNameValue> params = new ArrayList<>();
        // Opens a business through openBusinessHandle. bussType is fixed to "POS", so the only
        // per-call value besides the session credentials is address.
        MyNameValue nVRequestType = new MyNameValue("requestType", "openBusinessHandle");
        params.add(nVRequestType);
        MyNameValue nVPhoneNo = new MyNameValue("username", phoneNo);
        params.add(nVPhoneNo);
        MyNameValue nVLoginKey = new MyNameValue("loginKey", loginKey);
        params.add(nVLoginKey);
        MyNameValue nVAddress = new MyNameValue("address", address);
        params.add(nVAddress);
        MyNameValue nVBussType = new MyNameValue("bussType", "POS");
        params.add(nVBussType);

        MyNameValue nvValidate = new MyNameValue("validate", "true");
        params.add(nvValidate);

        String resJson = ServiceHttpConnect.sendRequestPostByEncrypt(context, params, url,
                10000);
        return resJson;
    }

    /**
     * One of twelve refreshInfoHandle queries in this class. They differ mainly in flag and a few
     * extra keys. This one sends flag weiXinInfo, and it returns the server's reply unparsed for
     * the caller to interpret.
     */
    public static String getAuthenticationStatus(Context context, String url,
                                                 String phoneNo,
                                                 String loginKey) throws Exception {
        List<MyNameValue> params = new ArrayList<>();
        // 创建一个Http请求参数
        MyNameValue nVRequestType = new MyNameValue("requestType", "refreshInfoHandle");
        params.add(nVRequestType);
        MyNameValue nVPhoneNo = new MyNameValue("username", phoneNo);
        params.add(nVPhoneNo);
        MyNameValue nvLoginKey = new MyNameValue("loginKey", loginKey);
        params.add(nvLoginKey);
        MyNameValue nVFlag = new MyNameValue("flag", "weiXinInfo");
        params.add(nVFlag);

        MyNameValue nVValidate = new MyNameValue("validate", "true");
        params.add(nVValidate);

        String resJson = ServiceHttpConnect.sendRequestPostByEncrypt(context, params, url,
                10000);
        return resJson;
    }


    /**
     * 刷新个人信息
     *
     * @param context
     * @param url
     * @param phoneNo
     * @param loginKey
     * @return
     * @throws Exception
     */
    public static String getCustomer(Context context, String url,
                                     String phoneNo,
                                     String loginKey) throws Exception {
        List<MyNameValue> params = new ArrayList<MyNameValue>();
        // 创建一个Http请求参数
        MyNameValue nVRequestType = new MyNameValue("requestType", "refreshInfoHandle");
        params.add(nVRequestType);
        MyNameValue nVPhoneNo = new MyNameValue("username", phoneNo);
        params.add(nVPhoneNo);
        MyNameValue nvLoginKey = new MyNameValue("loginKey", loginKey);
        params.add(nvLoginKey);
        // flag getPersonInfo. getCustomerInfo and getPersonalInfo ask the same request type for
        // getCustomerBasiInfo instead.
        MyNameValue nVFlag = new MyNameValue("flag", "getPersonInfo");
        params.add(nVFlag);

        MyNameValue nVValidate = new MyNameValue("validate", "true");
        params.add(nVValidate);

        String resJson = ServiceHttpConnect.sendRequestPostByEncrypt(context, params, url,
                10000);
        return resJson;
    }

    /**
     * 原来的登录
     *
     * @param context
     * @param url
     * @param userid
     * @param pwd
     * @return
     * @throws Exception
     */
    public static String loginOld(Context context, String url, String userid, String pwd) throws
            Exception {

        // 创建一个Http请求参数
        List<MyNameValue> params = new ArrayList<MyNameValue>();
        // Sends the same type, keys and validate "false" as login; login also appends customerNo.
        // Neither method sends a loginKey, since one is only held after a successful login.
        MyNameValue nVRequestType = new MyNameValue("requestType", "weiXinOrCusLoginHandle");
        params.add(nVRequestType);
        MyNameValue nVUSERID = new MyNameValue("username", userid);
        params.add(nVUSERID);
        MyNameValue nVPwd = new MyNameValue("password", pwd);
        params.add(nVPwd);

        MyNameValue nVValidate = new MyNameValue("validate", "false");
        params.add(nVValidate);

        String resJson = ServiceHttpConnect.sendRequestPostByEncrypt(context, params, url,
                10000);
        return resJson;
    }


    /**
     * 验证用户名密码
     *
     * @param context
     * @param url
     * @param userid
     * @param pwd
     * @return
     * @throws Exception
     */
    public static String validateUser(Context context, String url, String userid, String pwd)
            throws
            Exception {
        // 创建一个Http请求参数
        List<MyNameValue> params = new ArrayList<MyNameValue>();
        // Checks credentials through userOperateHandle with flag validateUser and no session.
        // switchCustomer uses the same type with flag changeCustomer, and that method does send
        // loginKey and validate "true".
        MyNameValue nVRequestType = new MyNameValue("requestType", "userOperateHandle");
        params.add(nVRequestType);
        MyNameValue nVUSERID = new MyNameValue("username", userid);
        params.add(nVUSERID);
        MyNameValue nVPwd = new MyNameValue("password", pwd);
        params.add(nVPwd);
        MyNameValue nFalg = new MyNameValue("flag", "validateUser");
        params.add(nFalg);

        MyNameValue nVValidate = new MyNameValue("validate", "false");
        params.add(nVValidate);

        String resJson = ServiceHttpConnect.sendRequestPostByEncrypt(context, params, url,
                10000);
        return resJson;
    }

    /**
     * 现在的登录
     *
     * @param context
     * @param url
     * @param userid
     * @param pwd
     * @return
     * @throws Exception
     */
    public static String login(Context context, String url, String userid, String pwd, String
            customerNo) throws Exception {
        // 创建一个Http请求参数
        List<MyNameValue> params = new ArrayList<MyNameValue>();
        // Same as loginOld plus customerNo, which is added last, after validate. The value is
        // passed through as given; nothing here checks it for null or empty.
        MyNameValue nVRequestType = new MyNameValue("requestType", "weiXinOrCusLoginHandle");
        params.add(nVRequestType);
        MyNameValue nVUSERID = new MyNameValue("username", userid);
        params.add(nVUSERID);
        MyNameValue nVPwd = new MyNameValue("password", pwd);
        params.add(nVPwd);

        MyNameValue nVValidate = new MyNameValue("validate", "false");
        params.add(nVValidate);

        MyNameValue nVcustomerNo = new MyNameValue("customerNo", customerNo);
        params.add(nVcustomerNo);

        String resJson = ServiceHttpConnect.sendRequestPostByEncrypt(context, params, url,
                10000);
        return resJson;
    }

    /**
     * 绑定新设备，并修改客户名称
     *
     * @param context
     * @param url
     * @param userid
     * @param loginKey
     * @param customerName
     * @param posSn
     * @return
     * @throws Exception
     */
    public static String bindDeviceAndNewCustomer(Context context, String url, String userid,
                                                  String loginKey, String customerName,
                                                  String posSn, String longitude,
                                                  String latitude,
                                                  String cityCode,
                                                  String ip) throws Exception {
        // 创建一个Http请求参数
        List<MyNameValue> params = new ArrayList<MyNameValue>();
        // Binds a POS serial number through posBindHandle with flag bindAndCreateCus and also
        // sends the new customerName. Here longitude, latitude, cityCode and ip are separate
        // string parameters and are always added. bindDevice uses the same type with flag bind and
        // takes location from an optional MyExtra.
        MyNameValue nVRequestType = new MyNameValue("requestType", "posBindHandle");
        params.add(nVRequestType);
        MyNameValue nVUSERID = new MyNameValue("username", userid);
        params.add(nVUSERID);
        MyNameValue nVLoginKey = new MyNameValue("loginKey", loginKey);
        params.add(nVLoginKey);
        MyNameValue nvFlag = new MyNameValue("flag", "bindAndCreateCus");
        params.add(nvFlag);

        MyNameValue nVValidate = new MyNameValue("validate", "true");
        params.add(nVValidate);
        MyNameValue nvCustomerName = new MyNameValue("customerName", customerName);
        params.add(nvCustomerName);
        MyNameValue nvPosSn = new MyNameValue("posSn", posSn);
        params.add(nvPosSn);
        MyNameValue nvLong = new MyNameValue("longitude", longitude);
        params.add(nvLong);
        MyNameValue nvLat = new MyNameValue("latitude", latitude);
        params.add(nvLat);
        MyNameValue nvCity = new MyNameValue("cityCode", cityCode);
        params.add(nvCity);
        MyNameValue nvIp = new MyNameValue("ip", ip);
        params.add(nvIp);

        String resJson = ServiceHttpConnect.sendRequestPostByEncrypt(context, params, url,
                10000);
        return resJson;
    }

    /**
     * 获取客户列表
     *
     * @param context
     * @param url
     * @param userid
     * @param loginKey
     * @return
     * @throws Exception
     */
    public static String getCustomerList(Context context, String url, String userid,
                                         String loginKey) throws Exception {
        // 创建一个Http请求参数
        List<MyNameValue> params = new ArrayList<MyNameValue>();
        // flag getCustomerList. The response is returned as a raw string; nothing here keeps the
        // list. The customerNo that switchCustomer and login send comes from their own parameters.
        MyNameValue nVRequestType = new MyNameValue("requestType", "refreshInfoHandle");
        params.add(nVRequestType);
        MyNameValue nVUSERID = new MyNameValue("username", userid);
        params.add(nVUSERID);
        MyNameValue nVLoginKey = new MyNameValue("loginKey", loginKey);
        params.add(nVLoginKey);
        MyNameValue nVFlag = new MyNameValue("flag", "getCustomerList");
        params.add(nVFlag);

        MyNameValue nVValidate = new MyNameValue("validate", "true");
        params.add(nVValidate);


        String resJson = ServiceHttpConnect.sendRequestPostByEncrypt(context, params, url,
                10000);
        return resJson;
    }

    /**
     * 切换客户
     *
     * @param context
     * @param url
     * @param userid
     * @param loginKey
     * @param customerNo
     * @return
     * @throws Exception
     */
    public static String switchCustomer(Context context, String url, String userid,
                                        String loginKey, String customerNo) throws
            Exception {
        // 创建一个Http请求参数
        List<MyNameValue> params = new ArrayList<MyNameValue>();
        // Switches the active customer through userOperateHandle with flag changeCustomer. It
        // needs both the session and the target customerNo.
        MyNameValue nVRequestType = new MyNameValue("requestType", "userOperateHandle");
        params.add(nVRequestType);
        MyNameValue nVUSERID = new MyNameValue("username", userid);
        params.add(nVUSERID);
        MyNameValue nVLoginKey = new MyNameValue("loginKey", loginKey);
        params.add(nVLoginKey);
        MyNameValue nVFlag = new MyNameValue("flag", "changeCustomer");
        params.add(nVFlag);
        MyNameValue nVCustomerNo = new MyNameValue("customerNo", customerNo);
        params.add(nVCustomerNo);

        MyNameValue nVValidate = new MyNameValue("validate", "true");
        params.add(nVValidate);


        String resJson = ServiceHttpConnect.sendRequestPostByEncrypt(context, params, url,
                10000);
        return resJson;
    }



    /**
     * 账户查询
     *
     * @param context
     * @param url
     * @param username
     * @param loginKey
     * @return
     * @throws Exception
     */

    public static String accountQuery(Context context, String url, String username, String loginKey)
            throws Exception {
        List<MyNameValue> params = new ArrayList<MyNameValue>();
        // Queries the account with no flag. It passes 20000, between the 10000 of most simple
        // queries and the 60000 of uploads and payments.
        MyNameValue nVrequestType = new MyNameValue("requestType", "accountQuery");
        params.add(nVrequestType);
        MyNameValue nVloginKey = new MyNameValue("loginKey", loginKey);
        params.add(nVloginKey);
        MyNameValue nVusername = new MyNameValue("username", username);
        params.add(nVusername);
        MyNameValue validate = new MyNameValue("validate", "true");
        params.add(validate);
        String resJson = ServiceHttpConnect.sendRequestPostByEncrypt(context, params, url,
                20000);
        return resJson;
    }


    public static String getProvince(Context context, String url, String username, String loginKey,
                                     boolean isLogin)
            throws Exception {
        // 获取省的列表
        List<MyNameValue> params = new ArrayList<MyNameValue>();
        // When isLogin is false, the username and loginKey arguments are ignored and validate is
        // "false", so no session is needed. With isLogin=true the list is requestType, flag,
        // username, loginKey, validate "true" (five pairs). With isLogin=false it is requestType,
        // flag, validate "false" (three pairs).
        MyNameValue nVrequestType = new MyNameValue("requestType", "organizationHandle");
        params.add(nVrequestType);
        MyNameValue nVflag = new MyNameValue("flag", "province");
        params.add(nVflag);
        if (isLogin) {
            MyNameValue nVdusername = new MyNameValue("username", username);
            params.add(nVdusername);
            MyNameValue nVloginKey = new MyNameValue("loginKey", loginKey);
            params.add(nVloginKey);

            MyNameValue validate = new MyNameValue("validate", "true");
            params.add(validate);
        } else {
            MyNameValue validate = new MyNameValue("validate", "false");
            params.add(validate);
        }

        // getProvince passes 20000, while getCity, which has the same structure, passes 10000.
        String resJson = ServiceHttpConnect.sendRequestPostByEncrypt(context, params, url,
                20000);
        return resJson;
    }


    public static String getCity(Context context, String url, String code, String username,
                                 String loginKey, boolean isLogin)
            throws Exception {
        // 获取市列表
        List<MyNameValue> params = new ArrayList<MyNameValue>();
        MyNameValue nVrequestType = new MyNameValue("requestType", "organizationHandle");
        params.add(nVrequestType);
        MyNameValue nVflag = new MyNameValue("flag", "city");
        params.add(nVflag);
        // code is added before the isLogin branch, so it is sent in both cases. Only the session
        // keys and the validate value depend on isLogin, exactly as in getProvince.
        MyNameValue nVuserName = new MyNameValue("code", code);
        params.add(nVuserName);
        if (isLogin) {
            MyNameValue nVdusername = new MyNameValue("username", username);
            params.add(nVdusername);
            MyNameValue nVloginKey = new MyNameValue("loginKey", loginKey);
            params.add(nVloginKey);


            MyNameValue validate = new MyNameValue("validate", "true");
            params.add(validate);
        } else {
            MyNameValue validate = new MyNameValue("validate", "false");
            params.add(validate);
        }

        String resJson = ServiceHttpConnect.sendRequestPostByEncrypt(context, params, url,
                10000);
        return resJson;
    }


    /**
     * Takes no url or credentials. It reads username and loginKey from SaveInfoUtil and sends to
     * Utils.getBaseUrl(context), so it uses whatever session is stored when it is called. flag is
     * findRegulationsArea.
     */
    public static String getAllCitys(Context context) throws Exception {
        // 创建一个Http请求参数
        List<MyNameValue> params = new ArrayList<>();
        MyNameValue nVRequestType = new MyNameValue("requestType", "refreshInfoHandle");
        params.add(nVRequestType);
        MyNameValue nVUserId = new MyNameValue("username", SaveInfoUtil.getUserId(context));
        params.add(nVUserId);
        MyNameValue nVLoginKey = new MyNameValue("loginKey", SaveInfoUtil.getLoginKey(context));
        params.add(nVLoginKey);
        MyNameValue validate = new MyNameValue("validate", "true");
        params.add(validate);
        MyNameValue createDate = new MyNameValue("flag", "findRegulationsArea");
        params.add(createDate);
        // The target comes from Utils.getBaseUrl(context) rather than a parameter.
        // queryRemitRecordList and the quick-card, voucher and permission methods below do the
        // same.
        String resJson = ServiceHttpConnect.sendRequestPostByEncrypt(context, params, Utils
                        .getBaseUrl
                                (context),
                10000);
        return resJson;
    }

    /**
     * 查询支行
     *
     * @param context
     * @param url
     * @return
     * @throws Exception
     */
    public static String getBranchBank(Context context, String url, String bankCode, String
            areaCode, String branchBankInfo, String userName, String loginKey) throws Exception {
        // 获取支行列表
        List<MyNameValue> params = new ArrayList<MyNameValue>();
        // Searches branch banks through organizationHandle with flag sabkName. The local
        // nVloginKey holds that flag, not a login key. Unlike getProvince and getCity, this always
        // sends the session, whatever the caller's state.
        MyNameValue nVrequestType = new MyNameValue("requestType", "organizationHandle");
        params.add(nVrequestType);
        MyNameValue nVloginKey = new MyNameValue("flag", "sabkName");
        params.add(nVloginKey);
        MyNameValue nVBankCode = new MyNameValue("bankCode", bankCode);
        params.add(nVBankCode);
        MyNameValue nVAreaCode = new MyNameValue("areaCode", areaCode);
        params.add(nVAreaCode);
        // branchBankInfo is sent under the key bankName, next to bankCode and areaCode.
        MyNameValue nVBankName = new MyNameValue("bankName", branchBankInfo);
        params.add(nVBankName);

        MyNameValue nVUserName = new MyNameValue("username", userName);
        params.add(nVUserName);
        MyNameValue nVLoginKey = new MyNameValue("loginKey", loginKey);
        params.add(nVLoginKey);

        MyNameValue nvalidate = new MyNameValue("validate", "true");
        params.add(nvalidate);
        String resJson = ServiceHttpConnect.sendRequestPostByEncrypt(context, params, url,
                10000);
        return resJson;
    }

    /**
     * 重置密码
     *
     * @param context
     * @param url
     * @param userId
     * @param password
     * @return
     * @throws Exception
     */
    public static String findPwd(Context context, String url,
                                 String userId, String password) throws Exception {
        // 创建一个Http请求参数
        List<MyNameValue> params = new ArrayList<MyNameValue>();
        // Resets the login password through findPassword with only username and the new password,
        // and validate "false". findPayPwd uses the same type, but with a loginKey, card and
        // holder fields, and flag validateBaseInfo.
        MyNameValue nVRequestType = new MyNameValue("requestType", "findPassword");
        params.add(nVRequestType);
        MyNameValue nVUSERID = new MyNameValue("username", userId);
        params.add(nVUSERID);
        MyNameValue nVPassword = new MyNameValue("password", password);
        params.add(nVPassword);

        MyNameValue nVValidate = new MyNameValue("validate", "false");
        params.add(nVValidate);

        String resJson = ServiceHttpConnect.sendRequestPostByEncrypt(context, params, url,
                10000);
        return resJson;
    }

    /**
     * 找回密码
     *
     * @param context
     * @param url
     * @param phoneNo
     * @return
     * @throws Exception
     */

    public static String findPwdToSendMessage(Context context, String url,

                                              String phoneNo) throws Exception {
        // 创建一个Http请求参数
        List<MyNameValue> params = new ArrayList<MyNameValue>();

        // Sends the sendMessage type with phoneNo and validate only. Unlike registerToSendMessage,
        // no flag is sent at all.
        MyNameValue nVRequestType = new MyNameValue("requestType", "sendMessage");
        params.add(nVRequestType);
        MyNameValue nVPhoneNo = new MyNameValue("phoneNo", phoneNo);
        params.add(nVPhoneNo);
        MyNameValue validate = new MyNameValue("validate", "false");
        params.add(validate);

        String resJson = ServiceHttpConnect.sendRequestPostByEncrypt(context, params, url,
                10000);
        return resJson;
    }


    /**
     * 设置支付密码
     *
     * @param context
     * @param url
     * @param userId
     * @param loginKey
     * @param payPwd
     * @return
     * @throws Exception
     */
    public static String setPayPwd(Context context, String url,

                                   String userId, String loginKey, String payPwd) throws Exception {
        // 创建一个Http请求参数
        List<MyNameValue> params = new ArrayList<MyNameValue>();
        // Sets the payment password through personCreditHandle with flag payPassword. The same
        // type serves nine methods here, told apart by flag: validatePayPassword,
        // updatePayPassword, findCardBankName, bind, findCreditList, unbind and
        // addCreditCardArmPic. getQRUrl sends it with no flag.
        MyNameValue nVRequestType = new MyNameValue("requestType", "personCreditHandle");
        params.add(nVRequestType);
        MyNameValue nVUSERID = new MyNameValue("username", userId);
        params.add(nVUSERID);
        MyNameValue nvLoginKey = new MyNameValue("loginKey", loginKey);
        params.add(nvLoginKey);
        MyNameValue nVPayPwd = new MyNameValue("payPassword", payPwd);
        params.add(nVPayPwd);
        MyNameValue nvFlag = new MyNameValue("flag", "payPassword");
        params.add(nvFlag);

        MyNameValue nVValidate = new MyNameValue("validate", "true");
        params.add(nVValidate);

        String resJson = ServiceHttpConnect.sendRequestPostByEncrypt(context, params, url,
                10000);
        return resJson;
    }

    /**
     * 验证原密码
     *
     * @param context
     * @param url
     * @param userId
     * @param loginKey
     * @param payPwd
     * @return
     * @throws Exception
     */

    public static String inputOldPayPwd(Context context, String url,
                                        String userId, String loginKey, String payPwd) throws
            Exception {
        // 创建一个Http请求参数
        List<MyNameValue> params = new ArrayList<MyNameValue>();
        MyNameValue nVRequestType = new MyNameValue("requestType", "personCreditHandle");
        params.add(nVRequestType);
        MyNameValue nVUSERID = new MyNameValue("username", userId);
        params.add(nVUSERID);
        MyNameValue nvLoginKey = new MyNameValue("loginKey", loginKey);
        params.add(nvLoginKey);
        // The payPwd argument goes out under oldPayPassword, not payPassword, because this request
        // only checks the current payment password.
        MyNameValue nVPayPwd = new MyNameValue("oldPayPassword", payPwd);
        params.add(nVPayPwd);
        MyNameValue nvFlag = new MyNameValue("flag", "validatePayPassword");
        params.add(nvFlag);

        MyNameValue nVValidate = new MyNameValue("validate", "true");
        params.add(nVValidate);

        String resJson = ServiceHttpConnect.sendRequestPostByEncrypt(context, params, url,
                10000);
        return resJson;

    }

    /**
     * 修改支付密码(新密码加旧密码)
     *
     * @param context
     * @param url
     * @param userId
     * @param loginKey
     * @param payPwd
     * @param oldPayPwd
     * @return
     * @throws Exception
     */

    public static String ChangePayPwd(Context context, String url,

                                      String userId, String loginKey, String payPwd, String
                                              oldPayPwd) throws Exception {
        // 创建一个Http请求参数
        List<MyNameValue> params = new ArrayList<MyNameValue>();
        MyNameValue nVRequestType = new MyNameValue("requestType", "personCreditHandle");
        params.add(nVRequestType);
        MyNameValue nVUSERID = new MyNameValue("username", userId);
        params.add(nVUSERID);
        MyNameValue nvLoginKey = new MyNameValue("loginKey", loginKey);
        params.add(nvLoginKey);
        // Sends both payPassword and oldPayPassword in one request. As far as this code goes, it
        // does not depend on an earlier inputOldPayPwd call.
        MyNameValue nVPayPwd = new MyNameValue("payPassword", payPwd);
        params.add(nVPayPwd);
        MyNameValue nvOldPayPwd = new MyNameValue("oldPayPassword", oldPayPwd);
        params.add(nvOldPayPwd);

        MyNameValue nvFlag = new MyNameValue("flag", "updatePayPassword");
        params.add(nvFlag);

        MyNameValue nVValidate = new MyNameValue("validate", "true");
        params.add(nVValidate);
        String resJson = ServiceHttpConnect.sendRequestPostByEncrypt(context, params, url,
                10000);
        return resJson;
    }


    /**
     * 输入旧密码
     *
     * @param context
     * @param url
     * @param userId
     * @param loginKey
     * @param Pwd
     * @return
     * @throws Exception
     */

    public static String inputOldPwd(Context context, String url,

                                     String userId, String loginKey, String Pwd) throws Exception {
        // 创建一个Http请求参数
        List<MyNameValue> params = new ArrayList<MyNameValue>();
        // Checks the login password through updatePassword with flag validatePassword. The
        // parameter named Pwd goes under password; changePwd uses the same type.
        MyNameValue nVRequestType = new MyNameValue("requestType", "updatePassword");
        params.add(nVRequestType);
        MyNameValue nVUSERID = new MyNameValue("username", userId);
        params.add(nVUSERID);
        MyNameValue nvLoginKey = new MyNameValue("loginKey", loginKey);
        params.add(nvLoginKey);
        MyNameValue nVPayPwd = new MyNameValue("password", Pwd);
        params.add(nVPayPwd);
        MyNameValue nvFlag = new MyNameValue("flag", "validatePassword");
        params.add(nvFlag);

        MyNameValue nVValidate = new MyNameValue("validate", "true");
        params.add(nVValidate);

        String resJson = ServiceHttpConnect.sendRequestPostByEncrypt(context, params, url,
                10000);
        return resJson;
    }


    /**
     * 修改登入密码
     *
     * @param context
     * @param url
     * @param userId
     * @param loginKey
     * @param pwd
     * @param newPwd
     * @return
     * @throws Exception
     */

    public static String changePwd(Context context, String url,
                                   String userId, String loginKey, String pwd, String newPwd) throws
            Exception {
        // 创建一个Http请求参数
        List<MyNameValue> params = new ArrayList<MyNameValue>();
        // Uses the same updatePassword type as inputOldPwd, but sends no flag and adds newPassword
        // next to the current password.
        MyNameValue nVRequestType = new MyNameValue("requestType", "updatePassword");
        params.add(nVRequestType);
        MyNameValue nVUSERID = new MyNameValue("username", userId);
        params.add(nVUSERID);
        MyNameValue nVLoginKey = new MyNameValue("loginKey", loginKey);
        params.add(nVLoginKey);
        MyNameValue nVPwd = new MyNameValue("password", pwd);
        params.add(nVPwd);
        MyNameValue nVNewPwd = new MyNameValue("newPassword", newPwd);
        params.add(nVNewPwd);

        MyNameValue nVValidate = new MyNameValue("validate", "true");
        params.add(nVValidate);

        String resJson = ServiceHttpConnect.sendRequestPostByEncrypt(context, params, url,
                10000);
        return resJson;
    }

    /**
     * 查询银行卡所属银行名称
     *
     * @param context
     * @param url
     * @param userId
     * @param loginKey
     * @param cardNo
     * @return
     * @throws Exception
     */

    public static String findCardBankName(Context context, String url,

                                          String userId, String loginKey, String cardNo) throws
            Exception {
        // 创建一个Http请求参数
        List<MyNameValue> params = new ArrayList<MyNameValue>();
        // Looks up the bank of a card number through personCreditHandle with flag
        // findCardBankName. Only cardNo varies beyond the session.
        MyNameValue nVRequestType = new MyNameValue("requestType", "personCreditHandle");
        params.add(nVRequestType);
        MyNameValue nVUSERID = new MyNameValue("username", userId);
        params.add(nVUSERID);
        MyNameValue nvLoginKey = new MyNameValue("loginKey", loginKey);
        params.add(nvLoginKey);
        MyNameValue nVCardNo = new MyNameValue("cardNo", cardNo);
        params.add(nVCardNo);

        MyNameValue nvFlag = new MyNameValue("flag", "findCardBankName");
        params.add(nvFlag);

        MyNameValue nvValidate = new MyNameValue("validate", "true");
        params.add(nvValidate);

        String resJson = ServiceHttpConnect.sendRequestPostByEncrypt(context, params, url,
                10000);
        return resJson;
    }

    /**
     * 绑卡
     *
     * @param context
     * @param url
     * @param userId
     * @param personCreditHandle
     * @param cardNo
     * @param effectTime
     * @param phoneNo
     * @param cardholderName
     * @param identityNo
     * @param cardPicStr
     * @return
     * @throws Exception
     */

    public static String bindCard(Context context, String url,

                                  String userId, String personCreditHandle, String cardNo,
                                  String effectTime, String phoneNo, String cardholderName,
                                  String identityNo, String cardPicStr,
                                  String type) throws Exception {
        // 创建一个Http请求参数
        List<MyNameValue> params = new ArrayList<>();
        // The parameter named personCreditHandle is what goes out as loginKey, so callers pass the
        // login key in that position. Apart from the flag and session keys, the card and holder
        // fields (cardNo, effectTime, phoneNo, cardholderName, identityNo) are the same ones
        // findPayPwd sends.
        MyNameValue nVRequestType = new MyNameValue("requestType", "personCreditHandle");
        params.add(nVRequestType);
        MyNameValue nVUSERID = new MyNameValue("username", userId);
        params.add(nVUSERID);
        MyNameValue nVLoginKey = new MyNameValue("loginKey", personCreditHandle);
        params.add(nVLoginKey);
        MyNameValue nVCardNo = new MyNameValue("cardNo", cardNo);
        params.add(nVCardNo);
        MyNameValue nVEffectTime = new MyNameValue("effectTime", effectTime);
        params.add(nVEffectTime);
        MyNameValue nVPhoneNo = new MyNameValue("phoneNo", phoneNo);
        params.add(nVPhoneNo);
        MyNameValue nVCardHoleName = new MyNameValue("cardholderName", cardholderName);
        params.add(nVCardHoleName);
        MyNameValue nVIdendityNo = new MyNameValue("identityNo", identityNo);
        params.add(nVIdendityNo);
        MyNameValue nVFlag = new MyNameValue("flag", "bind");
        params.add(nVFlag);

        MyNameValue nVValidate = new MyNameValue("validate", "true");
        params.add(nVValidate);

        // Names creditCardPic, the pair built just below with the three-argument constructor and
        // false. If either string changes, the other must match it.
        MyNameValue nVNoEncryptKey = new MyNameValue("noEncryptKey", "creditCardPic");
        params.add(nVNoEncryptKey);

        MyNameValue nVCreditCardPic = new MyNameValue("creditCardPic", cardPicStr, false);
        params.add(nVCreditCardPic);

        MyNameValue nvtype = new MyNameValue("type", type);
        params.add(nvtype);
        // type comes from the caller, while isGotoNewProcess is always "Y"; no parameter controls
        // it.
        MyNameValue nvIsGo = new MyNameValue("isGotoNewProcess", "Y");
        params.add(nvIsGo);

        String resJson = ServiceHttpConnect.sendRequestPostByEncrypt(context, params, url,
                10000);
        return resJson;
    }

    /**
     * 获取绑定设备列表
     *
     * @param context
     * @param url
     * @param userId
     * @param loginKey
     * @return
     * @throws Exception
     */

    public static String getBindDeviceList(Context context, String url,

                                           String userId, String loginKey) throws Exception {
        // 创建一个Http请求参数
        List<MyNameValue> params = new ArrayList<MyNameValue>();
        // Lists the bound devices through refreshInfoHandle with flag getPosBindEntry, using only
        // the session.
        MyNameValue nVRequestType = new MyNameValue("requestType", "refreshInfoHandle");
        params.add(nVRequestType);
        MyNameValue nVUSERID = new MyNameValue("username", userId);
        params.add(nVUSERID);
        MyNameValue nVLoginKey = new MyNameValue("loginKey", loginKey);
        params.add(nVLoginKey);
        MyNameValue nvFlag = new MyNameValue("flag", "getPosBindEntry");
        params.add(nvFlag);

        MyNameValue nVValidate = new MyNameValue("validate", "true");
        params.add(nVValidate);

        String resJson = ServiceHttpConnect.sendRequestPostByEncrypt(context, params, url,
                10000);
        return resJson;
    }

    /**
     * 绑定设备
     *
     * @param context
     * @param url
     * @param userId
     * @param loginKey
     * @param sn
     * @param bluetoothName
     * @param bluetoothAdress
     * @return
     * @throws Exception
     */

    public static String bindDevice(Context context, String url,

                                    String userId, String loginKey, String sn, String bluetoothName,
                                    String bluetoothAdress, MyExtra myExtra) throws
            Exception {
        // 创建一个Http请求参数
        List<MyNameValue> params = new ArrayList<>();
        // Binds a device through posBindHandle with flag bind. It sends the Bluetooth name, the
        // address under the key spelled bluetoothAdress, and posSn, then optional location from
        // myExtra.
        MyNameValue nvRequestType = new MyNameValue("requestType", "posBindHandle");
        params.add(nvRequestType);
        MyNameValue nvUserId = new MyNameValue("username", userId);
        params.add(nvUserId);
        MyNameValue nvLoginKey = new MyNameValue("loginKey", loginKey);
        params.add(nvLoginKey);
        MyNameValue nvFlag = new MyNameValue("flag", "bind");
        params.add(nvFlag);
        MyNameValue nvBluetoothName = new MyNameValue("bluetoothName", bluetoothName);
        params.add(nvBluetoothName);
        MyNameValue nvBluetoothAddress = new MyNameValue("bluetoothAdress", bluetoothAdress);
        params.add(nvBluetoothAddress);
        MyNameValue nvPosSn = new MyNameValue("posSn", sn);
        params.add(nvPosSn);
        MyNameValue nVValidate = new MyNameValue("validate", "true");
        params.add(nVValidate);

        // Same all-or-nothing location block as registerSkip: a null myExtra drops all four pairs,
        // and the individual getters are not checked.
        if (myExtra != null) {
            params.add(new MyNameValue("latitude", myExtra.getLatitude()));
            params.add(new MyNameValue("longitude", myExtra.getLongitude()));
            params.add(new MyNameValue("cityCode", myExtra.getCityCode()));
            params.add(new MyNameValue("ip", myExtra.getIp()));
        }

        String resJson = ServiceHttpConnect.sendRequestPostByEncrypt(context, params, url,
                10000);
        return resJson;
    }

    /**
     * 上传未填写的蓝牙id
     *
     * @param context
     * @param url
     * @param userId
     * @param loginKey
     * @param sn
     * @param bluetoothName
     * @param bluetoothAdress
     * @return
     * @throws Exception
     */
    public static String addCompletionBluthId(Context context, String url,
                                              String userId,
                                              String loginKey,
                                              String sn,
                                              String bluetoothName,
                                              String bluetoothAdress) throws
            Exception {
        // 创建一个Http请求参数
        List<MyNameValue> params = new ArrayList<MyNameValue>();
        // Fills in missing Bluetooth details for a POS through additionalAnyInfoHandle. The local
        // nvPosSn holds the flag addPosInfo, and the serial number goes in later under posSn.
        MyNameValue nvRequestType = new MyNameValue("requestType", "additionalAnyInfoHandle");
        params.add(nvRequestType);
        MyNameValue nvUserId = new MyNameValue("username", userId);
        params.add(nvUserId);
        MyNameValue nvLoginKey = new MyNameValue("loginKey", loginKey);
        params.add(nvLoginKey);
        MyNameValue nvPosSn = new MyNameValue("flag", "addPosInfo");
        params.add(nvPosSn);
        MyNameValue nvBluetoothName = new MyNameValue("bluetoothName", bluetoothName);
        params.add(nvBluetoothName);
        MyNameValue nvBluetoothAddress = new MyNameValue("bluetoothAdress", bluetoothAdress);
        params.add(nvBluetoothAddress);

        MyNameValue nvSn = new MyNameValue("posSn", sn);
        params.add(nvSn);

        MyNameValue nVValidate = new MyNameValue("validate", "true");
        params.add(nVValidate);

        String resJson = ServiceHttpConnect.sendRequestPostByEncrypt(context, params, url,
                10000);
        return resJson;
    }


    /**
     * 获取用户绑定的卡信息或者获取用行卡信息
     *
     * @param context
     * @param url
     * @param userId
     * @param loginKey
     * @return
     * @throws Exception
     */
    public static String getCardInfo(Context context, String url,
                                     String userId,
                                     String loginKey, String type) throws
            Exception {
        // 创建一个Http请求参数
        List<MyNameValue> params = new ArrayList<MyNameValue>();
        // Lists cards through personCreditHandle with flag findCreditList. The caller's type is
        // added after validate; bindCard also sends a type key.
        MyNameValue nvRequestType = new MyNameValue("requestType", "personCreditHandle");
        params.add(nvRequestType);
        MyNameValue nvUserId = new MyNameValue("username", userId);
        params.add(nvUserId);
        MyNameValue nvLoginKey = new MyNameValue("loginKey", loginKey);
        params.add(nvLoginKey);
        MyNameValue nvPosSn = new MyNameValue("flag", "findCreditList");
        params.add(nvPosSn);

        MyNameValue nVValidate = new MyNameValue("validate", "true");
        params.add(nVValidate);

        MyNameValue nVType = new MyNameValue("type", type);
        params.add(nVType);

        String resJson = ServiceHttpConnect.sendRequestPostByEncrypt(context, params, url,
                10000);
        return resJson;
    }


    /**
     * 解绑银行卡
     *
     * @param context
     * @param url
     * @param userId
     * @param loginKey
     * @return
     * @throws Exception
     */
    public static String unBindCard(Context context, String url,
                                    String userId,
                                    String loginKey, String cardNo) throws
            Exception {
        // 创建一个Http请求参数
        List<MyNameValue> params = new ArrayList<MyNameValue>();
        // Unbinds a card through personCreditHandle with flag unbind. The local nvPosSn holds that
        // flag, and the card is identified by cardNo.
        MyNameValue nvRequestType = new MyNameValue("requestType", "personCreditHandle");
        params.add(nvRequestType);
        MyNameValue nvUserId = new MyNameValue("username", userId);
        params.add(nvUserId);
        MyNameValue nvLoginKey = new MyNameValue("loginKey", loginKey);
        params.add(nvLoginKey);
        MyNameValue nvCardNo = new MyNameValue("cardNo", cardNo);
        params.add(nvCardNo);
        MyNameValue nvPosSn = new MyNameValue("flag", "unbind");
        params.add(nvPosSn);

        MyNameValue nVValidate = new MyNameValue("validate", "true");
        params.add(nVValidate);

        String resJson = ServiceHttpConnect.sendRequestPostByEncrypt(context, params, url,
                10000);
        return resJson;
    }


    /**
     * 找回支付密码
     *
     * @param context
     * @param url
     * @param userId
     * @param loginKey
     * @param phoneNo
     * @param cardholderName
     * @param identityNo
     * @return
     * @throws Exception
     */
    public static String findPayPwd(Context context, String url,
                                    String userId,
                                    String loginKey, String cardNo, String effectTime, String
                                            phoneNo, String cardholderName, String identityNo)
            throws
            Exception {
        // 创建一个Http请求参数
        List<MyNameValue> params = new ArrayList<>();
        // Uses the findPassword type like findPwd, but with a session, validate "true" and flag
        // validateBaseInfo. It sends the card and holder fields bindCard sends (cardNo,
        // effectTime, phoneNo, cardholderName, identityNo) so the server can compare them.
        MyNameValue nVRequestType = new MyNameValue("requestType", "findPassword");
        params.add(nVRequestType);
        MyNameValue nVUSERID = new MyNameValue("username", userId);
        params.add(nVUSERID);
        MyNameValue nVLoginKey = new MyNameValue("loginKey", loginKey);
        params.add(nVLoginKey);
        MyNameValue nVCardNo = new MyNameValue("cardNo", cardNo);
        params.add(nVCardNo);
        MyNameValue nVEffectTime = new MyNameValue("effectTime", effectTime);
        params.add(nVEffectTime);
        MyNameValue nVPhoneNo = new MyNameValue("phoneNo", phoneNo);
        params.add(nVPhoneNo);
        MyNameValue nVCardHoleName = new MyNameValue("cardholderName", cardholderName);
        params.add(nVCardHoleName);
        MyNameValue nVIdendityNo = new MyNameValue("identityNo", identityNo);
        params.add(nVIdendityNo);
        MyNameValue nVFlag = new MyNameValue("flag", "validateBaseInfo");
        params.add(nVFlag);

        MyNameValue nVValidate = new MyNameValue("validate", "true");
        params.add(nVValidate);

        String resJson = ServiceHttpConnect.sendRequestPostByEncrypt(context, params, url,
                10000);
        return resJson;
    }


    /**
     * 参数更新
     *
     * @param context
     * @param url
     * @param username
     * @param sn
     * @param loginKey
     * @return
     * @throws Exception
     */
    public static String updateArgs(Context context, String url,
                                    String username,
                                    String sn,
                                    String loginKey) throws
            Exception {
        // 创建一个Http请求参数
        List<MyNameValue> params = new ArrayList<>();
        // Sends posTmsInitParamHandle with posSn and the session, and no flag. The local nVUSERID
        // carries the username argument.
        MyNameValue nvRequestType = new MyNameValue("requestType", "posTmsInitParamHandle");
        params.add(nvRequestType);
        MyNameValue nVUSERID = new MyNameValue("username", username);
        params.add(nVUSERID);
        MyNameValue nvSn = new MyNameValue("posSn", sn);
        params.add(nvSn);
        MyNameValue nvLoginKey = new MyNameValue("loginKey", loginKey);
        params.add(nvLoginKey);


        MyNameValue nvValidate = new MyNameValue("validate", "true");
        params.add(nvValidate);

        String resJson = ServiceHttpConnect.sendRequestPostByEncrypt(context, params, url,
                10000);
        return resJson;
    }


    /**
     * 签到和密钥同步
     *
     * @param context
     * @param url
     * @param data
     * @param ranmomId
     * @return
     * @throws Exception
     */
    public static String signin(Context context, String url,
                                String username,
                                String loginKey,
                                String data, String ranmomId) throws
            Exception {
        // 创建一个Http请求参数
        List<MyNameValue> params = new ArrayList<>();
        // Forwards the caller-built data string unchanged under posServerHandle with the session.
        // It passes 60000, as trade does.
        MyNameValue nvRequestType = new MyNameValue("requestType", "posServerHandle");
        params.add(nvRequestType);
        MyNameValue nvLoginKey = new MyNameValue("loginKey", loginKey);
        params.add(nvLoginKey);
        MyNameValue nVUSERID = new MyNameValue("username", username);
        params.add(nVUSERID);

        MyNameValue nvData = new MyNameValue("data", data);
        params.add(nvData);
        MyNameValue nvValidate = new MyNameValue("validate", "true");
        params.add(nvValidate);
        String resJson = ServiceHttpConnect.sendRequestPostByEncrypt(context, params, url,
                60000);
        return resJson;
    }


    /**
     * 交易发送
     *
     * @param context
     * @param userName
     * @param cardNo
     * @param amount
     * @param loginKey
     * @param data
     * @param myExtra
     * @param buyCount       购买数量
     * @param bankCustomerNo 负责人编号
     * @param recmmontCusNo  推荐人编号
     * @param ranmomId
     * @param vouchersNos
     * @return
     * @throws Exception
     */
    public static String trade(Context context, String url,
                               String userName,
                               String cardNo,
                               String amount,
                               String loginKey,
                               String data,
                               MyExtra myExtra,
                               String buyCount,
                               String bankCustomerNo,
                               String recmmontCusNo,
                               String ranmomId,
                               String vouchersNos
    ) throws Exception {
        // Sends a card payment as paymentOwnerCardHandle with flag fixed to "POS". The
        // caller-built data string travels alongside cardNo and amount. quickTrade sends the same
        // type with flag QUICK, and quickPay lets the caller choose the flag.
        List<MyNameValue> params = new ArrayList<>();
        // 创建一个Http请求参数
        MyNameValue nvRequestType = new MyNameValue("requestType", "paymentOwnerCardHandle");
        params.add(nvRequestType);
        MyNameValue nvLoginKey = new MyNameValue("loginKey", loginKey);
        params.add(nvLoginKey);
        MyNameValue nVUSERID = new MyNameValue("username", userName);
        params.add(nVUSERID);
        MyNameValue nvCardNO = new MyNameValue("cardNo", cardNo);
        params.add(nvCardNO);
        MyNameValue nvAmount = new MyNameValue("amount", amount);
        params.add(nvAmount);
        MyNameValue nvFlag = new MyNameValue("flag", "POS");
        params.add(nvFlag);
        MyNameValue nvData = new MyNameValue("data", data);
        params.add(nvData);
        MyNameValue nvValidate = new MyNameValue("validate", "true");
        params.add(nvValidate);


        // Six values are sent together or not at all: latitude, longitude, cityCode, ip, posCati
        // and systemTrackingNumber. A null myExtra, or any one of those six getters returning
        // null, drops all six. For example, a MyExtra with every field set except ip sends none of
        // them.
        if (myExtra != null) {
            if (myExtra.getLatitude() != null && myExtra.getLongitude() != null && myExtra
                    .getCityCode() != null && myExtra.getIp() != null && myExtra.getPosCati() !=
                    null && myExtra.getSystemTrackingNumber() != null) {

                // "4.9E-324" is the text Java produces for Double.MIN_VALUE. When the latitude
                // equals it in either exponent case, an empty latitude is sent instead. For
                // example, "4.9e-324" gives latitude "", while "31.2304" passes unchanged. The
                // comparison is exact, so a form such as "4.90E-324" is forwarded as is.
                if ("4.9E-324".equals(myExtra.getLatitude()) || "4.9e-324".equals(myExtra.getLatitude())) {
                    params.add(new MyNameValue("latitude", ""));

                } else {
                    params.add(new MyNameValue("latitude", myExtra.getLatitude()));
                }


                // Applies the same rule to longitude on its own, so one coordinate can be blanked
                // while the other is sent.
                if ("4.9E-324".equals(myExtra.getLongitude()) || "4.9e-324".equals(myExtra.getLongitude())) {
                    params.add(new MyNameValue("longitude", ""));

                } else {
                    params.add(new MyNameValue("longitude", myExtra.getLongitude()));
                }

                params.add(new MyNameValue("cityCode", myExtra.getCityCode()));
                params.add(new MyNameValue("ip", myExtra.getIp()));
                params.add(new MyNameValue("posCati", myExtra.getPosCati()));
                params.add(new MyNameValue("systemTrackingNumber", myExtra
                        .getSystemTrackingNumber()));
            }
        }
        // Each of the four optional arguments adds its pair only when non-null; an empty string is
        // still sent. vouchersNos goes out under the singular key vouchersNo, the key
        // checkVoucherValid and useVouchers also use.
        if (buyCount != null) {
            MyNameValue myNameValueBuyCount = new MyNameValue("buyCount", buyCount);
            params.add(myNameValueBuyCount);
        }

        if (bankCustomerNo != null) {
            MyNameValue myNameValueBankCustomerNo = new MyNameValue("bankCustomerNo",
                    bankCustomerNo);
            params.add(myNameValueBankCustomerNo);
        }

        if (recmmontCusNo != null) {
            MyNameValue myNameValueRecmmontCusNo = new MyNameValue("recmmontCusNo", recmmontCusNo);
            params.add(myNameValueRecmmontCusNo);
        }

        if (vouchersNos != null) {
            MyNameValue myNameValueVouchersNos = new MyNameValue("vouchersNo", vouchersNos);
            params.add(myNameValueVouchersNos);
        }

        // Reads the static OApplication.isActivate when trade runs, so its value at that moment
        // decides the pair. Exactly one of "Y" or "N" is always sent.
        if (OApplication.isActivate) {
            MyNameValue nvIsPosActivation = new MyNameValue("isPosActivation", "Y");
            params.add(nvIsPosActivation);
        } else {
            MyNameValue nvIsPosActivation = new MyNameValue("isPosActivation", "N");
            params.add(nvIsPosActivation);
        }

        // Passes 60000 instead of the 10000 most queries use.
        String resJson = ServiceHttpConnect.sendRequestPostByEncrypt(context, params, url,
                60000);
        return resJson;
    }

    /**
     * 电签
     *
     * @param context
     * @param url
     * @param data
     * @throws Exception
     */
    public static String elecSign(Context context, String url,
                                  String username,
                                  String loginKey,
                                  String data) throws Exception {
        // Forwards the caller's data string under signServerHandle with the session. It uses the
        // default 10000 rather than the 60000 of trade and signin.
        List<MyNameValue> params = new ArrayList<>();
        // 创建一个Http请求参数
        MyNameValue nvRequestType = new MyNameValue("requestType", "signServerHandle");
        params.add(nvRequestType);
        MyNameValue nvLoginKey = new MyNameValue("loginKey", loginKey);
        params.add(nvLoginKey);
        MyNameValue nVUSERID = new MyNameValue("username", username);
        params.add(nVUSERID);
        MyNameValue nvData = new MyNameValue("data", data);
        params.add(nvData);
        MyNameValue nvValidate = new MyNameValue("validate", "true");
        params.add(nvValidate);
        String resJson = ServiceHttpConnect.sendRequestPostByEncrypt(context, params, url,
                10000);
        return resJson;
    }

    /**
     * 查询mposswiprecord
     **/
    public static String queryMposSwipRecordList(Context context,
                                                 String url,
                                                 String username,
                                                 String loginKey,
                                                 int start,
                                                 int limit,
                                                 String startTime,
                                                 String endTime) throws Exception {
        // 创建一个Http请求参数
        List<MyNameValue> params = new ArrayList<>();
        // Pages through orderQuery records. The int start and limit values are turned into text
        // with String.valueOf, so start=20, limit=10 sends "20" and "10". This variant sends no
        // onlineFlag. The dates are sent under startDate and endDate exactly as the caller
        // formatted them.
        MyNameValue Framework = new MyNameValue("requestType", "orderQuery");
        params.add(Framework);
        MyNameValue LoginKey = new MyNameValue("loginKey", loginKey);
        params.add(LoginKey);
        MyNameValue name = new MyNameValue("username", username);
        params.add(name);
        MyNameValue mState = new MyNameValue("start", String.valueOf(start));
        params.add(mState);
        MyNameValue mDevid = new MyNameValue("limit", String.valueOf(limit));
        params.add(mDevid);
        MyNameValue tm = new MyNameValue("startDate", startTime);
        params.add(tm);
        MyNameValue sign = new MyNameValue("endDate", endTime);
        params.add(sign);

        MyNameValue nVValidate = new MyNameValue("validate", "true");
        params.add(nVValidate);

        String resJson = ServiceHttpConnect.sendRequestPostByEncrypt(context, params, url,
                10000);
        return resJson;
    }


    /**
     * 查询QR支付交易记录
     *
     * @param context
     * @param url
     * @param username
     * @param loginKey
     * @param start
     * @param limit
     * @param startTime
     * @param endTime
     * @return
     * @throws Exception
     */
    public static String queryQRTradeRecordList(Context context,
                                                String url,
                                                String username,
                                                String loginKey,
                                                int start,
                                                int limit,
                                                String startTime,
                                                String endTime) throws
            Exception {
        // 创建一个Http请求参数
        List<MyNameValue> params = new ArrayList<>();
        MyNameValue Framework = new MyNameValue("requestType", "orderQuery");
        params.add(Framework);
        MyNameValue LoginKey = new MyNameValue("loginKey", loginKey);
        params.add(LoginKey);
        MyNameValue name = new MyNameValue("username", username);
        params.add(name);
        MyNameValue mState = new MyNameValue("start", String.valueOf(start));
        params.add(mState);
        MyNameValue mDevid = new MyNameValue("limit", String.valueOf(limit));
        params.add(mDevid);
        MyNameValue tm = new MyNameValue("startDate", startTime);
        params.add(tm);
        MyNameValue sign = new MyNameValue("endDate", endTime);
        params.add(sign);
        MyNameValue nVValidate = new MyNameValue("validate", "true");
        params.add(nVValidate);

        // onlineFlag "true" is the only key that separates this request from
        // queryMposSwipRecordList. queryQuickSwipRecordList sends the same keys and values, with
        // onlineFlag placed before validate instead of after.
        MyNameValue nVOnlineFlag = new MyNameValue("onlineFlag", "true");
        params.add(nVOnlineFlag);
        String resJson = ServiceHttpConnect.sendRequestPostByEncrypt(context, params, url,
                10000);
        return resJson;
    }

    /**
     * 查询快捷交易记录
     *
     * @param context
     * @param url
     * @param username
     * @param loginKey
     * @param start
     * @param limit
     * @param startTime
     * @param endTime
     * @return
     * @throws Exception
     */
    public static String queryQuickSwipRecordList(Context context,
                                                  String url,
                                                  String username,
                                                  String loginKey,
                                                  int start,
                                                  int limit,
                                                  String startTime,
                                                  String endTime) throws
            Exception {
        // 创建一个Http请求参数
        List<MyNameValue> params = new ArrayList<>();
        MyNameValue Framework = new MyNameValue("requestType", "orderQuery");
        params.add(Framework);
        MyNameValue LoginKey = new MyNameValue("loginKey", loginKey);
        params.add(LoginKey);
        MyNameValue name = new MyNameValue("username", username);
        params.add(name);
        MyNameValue nvStart = new MyNameValue("start", String.valueOf(start));
        params.add(nvStart);
        MyNameValue nvLimit = new MyNameValue("limit", String.valueOf(limit));
        params.add(nvLimit);
        MyNameValue nvStartDate = new MyNameValue("startDate", startTime);
        params.add(nvStartDate);
        MyNameValue nvendDate = new MyNameValue("endDate", endTime);
        params.add(nvendDate);
        // Same keys and values as queryQRTradeRecordList; only the position of onlineFlag relative
        // to validate differs.
        MyNameValue nvOnlineFlag = new MyNameValue("onlineFlag", "true");
        params.add(nvOnlineFlag);
        MyNameValue nVValidate = new MyNameValue("validate", "true");
        params.add(nVValidate);
        String resJson = ServiceHttpConnect.sendRequestPostByEncrypt(context, params, url,
                10000);
        return resJson;

    }

    /**
     * 查询交易记录统计
     **/
    public static String querySwipRecordTotal(Context context, String url, String username,
                                              String loginKey,
                                              String startTime, String endTime) throws Exception {
        // 创建一个Http请求参数
        List<MyNameValue> params = new ArrayList<>();
        // Totals use orderQueryTotal with the same startDate and endDate keys as the record lists,
        // but with no paging keys.
        MyNameValue Framework = new MyNameValue("requestType", "orderQueryTotal");
        params.add(Framework);
        MyNameValue LoginKey = new MyNameValue("loginKey", loginKey);
        params.add(LoginKey);
        MyNameValue name = new MyNameValue("username", username);
        params.add(name);
        MyNameValue tm = new MyNameValue("startDate", startTime);
        params.add(tm);
        MyNameValue sign = new MyNameValue("endDate", endTime);
        params.add(sign);
        MyNameValue nVValidate = new MyNameValue("validate", "true");
        params.add(nVValidate);
        String resJson = ServiceHttpConnect.sendRequestPostByEncrypt(context, params, url,
                10000);
        return resJson;
    }


    /**
     * 查询结算记录
     *
     * @param context
     * @param url
     * @param username
     * @param loginKey
     * @param start
     * @param limit
     * @param startTime
     * @param endTime
     * @return
     * @throws Exception
     */
    public static String querySettlementRecordList(Context context, String url, String username,
                                                   String loginKey, int start, int limit,
                                                   String startTime, String
                                                           endTime) throws Exception {
        // 创建一个Http请求参数
        List<MyNameValue> params = new ArrayList<>();
        // Settlement records use settleBillQuery. Their dates go under settleDateBegin and
        // settleDateEnd, not the startDate and endDate of the order queries; start and limit are
        // converted as in queryMposSwipRecordList.
        MyNameValue Framework = new MyNameValue("requestType", "settleBillQuery");
        params.add(Framework);
        MyNameValue LoginKey = new MyNameValue("loginKey", loginKey);
        params.add(LoginKey);
        MyNameValue name = new MyNameValue("username", username);
        params.add(name);
        MyNameValue nvStart = new MyNameValue("start", String.valueOf(start));
        params.add(nvStart);
        MyNameValue nvLimit = new MyNameValue("limit", String.valueOf(limit));
        params.add(nvLimit);
        MyNameValue nvDateBegin = new MyNameValue("settleDateBegin", startTime);
        params.add(nvDateBegin);
        MyNameValue nvDateEnd = new MyNameValue("settleDateEnd", endTime);
        params.add(nvDateEnd);
        MyNameValue nvvalidate = new MyNameValue("validate", "true");
        params.add(nvvalidate);
        String resJson = ServiceHttpConnect.sendRequestPostByEncrypt(context, params, url,
                10000);
        return resJson;
    }

    /**
     * 查询提现记录
     *
     * @param context
     * @param start
     * @param limit
     * @param startTime
     * @param endTime
     * @return
     * @throws Exception
     */
    public static String queryRemitRecordList(Context context, int start, int limit,
                                              String startTime,
                                              String endTime) throws
            Exception {
        // 创建一个Http请求参数
        List<MyNameValue> params = new ArrayList<>();
        // Takes no url or credentials. username, loginKey and customerNo (from
        // SaveInfoUtil.getMerchantCode) are read when the method runs, and the target is
        // Utils.getBaseUrl(context). Dates go under paymentDateBegin and paymentDateEnd, and the
        // flag is sent as the literal paymentOrderQeury.
        MyNameValue Framework = new MyNameValue("requestType", "paymentOrderHandle");
        params.add(Framework);
        MyNameValue name = new MyNameValue("username", SaveInfoUtil.getUserId(context));
        params.add(name);
        MyNameValue LoginKey = new MyNameValue("loginKey", SaveInfoUtil.getLoginKey(context));
        params.add(LoginKey);
        MyNameValue nvStart = new MyNameValue("start", String.valueOf(start));
        params.add(nvStart);
        MyNameValue nvLimit = new MyNameValue("limit", String.valueOf(limit));
        params.add(nvLimit);
        MyNameValue nvDateBegin = new MyNameValue("paymentDateBegin", startTime);
        params.add(nvDateBegin);
        MyNameValue nvDateEnd = new MyNameValue("paymentDateEnd", endTime);
        params.add(nvDateEnd);
        MyNameValue nvValidate = new MyNameValue("validate", "true");
        params.add(nvValidate);
        MyNameValue nvFlag = new MyNameValue("flag", "paymentOrderQeury");
        params.add(nvFlag);
        MyNameValue nvCustomerNo = new MyNameValue("customerNo", SaveInfoUtil.getMerchantCode
                (context));
        params.add(nvCustomerNo);

        String resJson = ServiceHttpConnect.sendRequestPostByEncrypt(context, params,
                Utils.getBaseUrl(context),
                10000);
        return resJson;
    }


    /**
     * 查询结算记录统计
     *
     * @param context
     * @param url
     * @param username
     * @param loginKey
     * @param startTime
     * @param endTime
     * @return
     * @throws Exception
     */
    public static String querySettlementRecordTotal(Context context,
                                                    String url,
                                                    String username,
                                                    String loginKey, String
                                                            startTime, String
                                                            endTime) throws Exception {
        // 创建一个Http请求参数
        List<MyNameValue> params = new ArrayList<>();
        // Totals use settleBillQueryTotal with the same date keys as querySettlementRecordList and
        // no paging.
        MyNameValue Framework = new MyNameValue("requestType", "settleBillQueryTotal");
        params.add(Framework);
        MyNameValue LoginKey = new MyNameValue("loginKey", loginKey);
        params.add(LoginKey);
        MyNameValue name = new MyNameValue("username", username);
        params.add(name);
        MyNameValue nvDateBegin = new MyNameValue("settleDateBegin", startTime);
        params.add(nvDateBegin);
        MyNameValue nvDateEnd = new MyNameValue("settleDateEnd", endTime);
        params.add(nvDateEnd);
        MyNameValue nvvalidate = new MyNameValue("validate", "true");
        params.add(nvvalidate);
        String resJson = ServiceHttpConnect.sendRequestPostByEncrypt(context, params, url,
                10000);
        return resJson;
    }


    /**
     * 快捷支付
     *
     * @param context
     * @param url
     * @param phoneNo
     * @param flag
     * @param userId
     * @param loginKey
     * @param merKey
     * @param merchantCode
     * @param amount
     * @param certNo
     * @return
     * @throws Exception
     */

    public static String quickPay(Context context, String url, String phoneNo, String flag,
                                  String userId, String loginKey, String merKey, String
                                          merchantCode, String amount, String certNo,
                                  String payerName, String bankCode, String payerAcc, String
                                          orderNo, String smsCode) throws Exception {
        // 创建一个Http请求参数
        List<MyNameValue> params = new ArrayList<>();
        // Sends paymentOwnerCardHandle with a caller-chosen flag, like cosumeMsgToSendMessage. It
        // adds payer details, orderNo and the SMS code. It keeps the default 10000, while
        // quickTrade, which sends the same type with flag QUICK, uses 60000.
        MyNameValue nVRequestType = new MyNameValue("requestType", "paymentOwnerCardHandle");
        params.add(nVRequestType);
        MyNameValue nVFlag = new MyNameValue("flag", flag);
        params.add(nVFlag);
        MyNameValue nvLoginKey = new MyNameValue("loginKey", loginKey);
        params.add(nvLoginKey);
        MyNameValue nVUserId = new MyNameValue("username", userId);
        params.add(nVUserId);
        MyNameValue nvValidate = new MyNameValue("validate", "true");
        params.add(nvValidate);
        MyNameValue nvPayeeID = new MyNameValue("payeeId", merchantCode);
        params.add(nvPayeeID);
        MyNameValue nvPayAmount = new MyNameValue("payAmount", amount);
        params.add(nvPayAmount);
        MyNameValue nvPhone = new MyNameValue("phone", phoneNo);
        params.add(nvPhone);
        MyNameValue nvCertNo = new MyNameValue("certNo", certNo);
        params.add(nvCertNo);
        MyNameValue nvMerKey = new MyNameValue("merKey", merKey);
        params.add(nvMerKey);
        MyNameValue nvPayeeName = new MyNameValue("payerName", payerName);
        params.add(nvPayeeName);
        MyNameValue nvBankCode = new MyNameValue("bankCode", bankCode);
        params.add(nvBankCode);
        MyNameValue nvPayerCard = new MyNameValue("payerAcc", payerAcc);
        params.add(nvPayerCard);
        MyNameValue nvOrderNo = new MyNameValue("orderNo", orderNo);
        params.add(nvOrderNo);
        MyNameValue nvSmsCode = new MyNameValue("smsCode", smsCode);
        params.add(nvSmsCode);
        String resJson = ServiceHttpConnect.sendRequestPostByEncrypt(context, params, url,
                10000);
        return resJson;
    }


    /**
     * 生成二维码数据
     *
     * @param context
     * @param url
     * @param userId
     * @param loginKey
     * @return
     */
    public static String getQRUrl(Context context, String url, String userId, String loginKey)
            throws Exception {
        List<MyNameValue> params = new ArrayList<>();
        // Sends personCreditHandle with only the session and no flag. It is the one request of
        // that type here without a flag.
        MyNameValue nVRequestType = new MyNameValue("requestType", "personCreditHandle");
        params.add(nVRequestType);
        MyNameValue nVUserId = new MyNameValue("username", userId);
        params.add(nVUserId);
        MyNameValue nVLoginKey = new MyNameValue("loginKey", loginKey);
        params.add(nVLoginKey);

        MyNameValue nvValidate = new MyNameValue("validate", "true");
        params.add(nvValidate);

        String resJson = ServiceHttpConnect.sendRequestPostByEncrypt(context, params, url,
                10000);
        return resJson;
    }


    /**
     * 退出
     *
     * @param context
     * @param url
     * @param userId
     * @param loginKey
     * @return
     */
    public static String quit(Context context, String url, String userId, String loginKey)
            throws Exception {
        List<MyNameValue> params = new ArrayList<>();
        // Only sends loginOutHandle with the session and returns the reply. Nothing here clears
        // SaveInfoUtil or OApplication values.
        MyNameValue nVRequestType = new MyNameValue("requestType", "loginOutHandle");
        params.add(nVRequestType);
        MyNameValue nVUserId = new MyNameValue("username", userId);
        params.add(nVUserId);
        MyNameValue nVLoginKey = new MyNameValue("loginKey", loginKey);
        params.add(nVLoginKey);

        MyNameValue nvValidate = new MyNameValue("validate", "true");
        params.add(nvValidate);

        String resJson = ServiceHttpConnect.sendRequestPostByEncrypt(context, params, url,
                10000);

        return resJson;
    }


    /**
     * 获取优惠券数量
     *
     * @param context
     * @param url
     * @param userId
     * @param loginKey
     * @return
     */
    public static String getLmNo(Context context, String url, String userId, String loginKey) throws
            Exception {
        List<MyNameValue> params = new ArrayList<>();
        // Uses customerRecommendHandle with flag getCustomerLm. The same type also serves
        // getCouponsRecommendList, getCouponsList, commitCoupons and getCoupons, each with its own
        // flag.
        MyNameValue nVRequestType = new MyNameValue("requestType", "customerRecommendHandle");
        params.add(nVRequestType);
        MyNameValue nVUserId = new MyNameValue("username", userId);
        params.add(nVUserId);
        MyNameValue nVLoginKey = new MyNameValue("loginKey", loginKey);
        params.add(nVLoginKey);

        MyNameValue nvValidate = new MyNameValue("validate", "true");
        params.add(nvValidate);

        MyNameValue nvFlag = new MyNameValue("flag", "getCustomerLm");
        params.add(nvFlag);

        String resJson = ServiceHttpConnect.sendRequestPostByEncrypt(context, params, url,
                10000);
        return resJson;
    }

    /**
     * 获取推荐客户列表
     *
     * @param context
     * @param url
     * @param userId
     * @param loginKey
     * @param cityCode
     * @return
     */

    public static String getCouponsRecommendList(Context context, String url, String userId,
                                                 String loginKey,
                                                 String cityCode)
            throws Exception {
        List<MyNameValue> params = new ArrayList<>();
        // Uses flag getCustomerWithLmRecommend. cityCode is always sent, even when null.
        MyNameValue nVRequestType = new MyNameValue("requestType", "customerRecommendHandle");
        params.add(nVRequestType);
        MyNameValue nVUserId = new MyNameValue("username", userId);
        params.add(nVUserId);
        MyNameValue nVLoginKey = new MyNameValue("loginKey", loginKey);
        params.add(nVLoginKey);

        MyNameValue nvValidate = new MyNameValue("validate", "true");
        params.add(nvValidate);

        MyNameValue nvCityCode = new MyNameValue("cityCode", cityCode);
        params.add(nvCityCode);

        MyNameValue nvFlag = new MyNameValue("flag", "getCustomerWithLmRecommend");
        params.add(nvFlag);

        String resJson = ServiceHttpConnect.sendRequestPostByEncrypt(context, params, url,
                10000);
        return resJson;
    }

    /**
     * 搜索lmNo
     *
     * @param context
     * @param url
     * @param userId
     * @param loginKey
     * @param cityCode
     * @param pageStart
     * @return
     * @throws Exception
     */
    public static String getCouponsSearchList(Context context, String url, String userId,
                                              String loginKey,
                                              String cityCode, String pageStart) throws
            Exception {
        List<MyNameValue> params = new ArrayList<>();
        // Sends flag searchLmCustomer under refreshInfoHandle. getCouponsList sends the same flag
        // under customerRecommendHandle. pageStart is passed in as a String and sent unchanged.
        MyNameValue nVRequestType = new MyNameValue("requestType", "refreshInfoHandle");
        params.add(nVRequestType);
        MyNameValue nVUserId = new MyNameValue("username", userId);
        params.add(nVUserId);
        MyNameValue nVLoginKey = new MyNameValue("loginKey", loginKey);
        params.add(nVLoginKey);

        MyNameValue nvValidate = new MyNameValue("validate", "true");
        params.add(nvValidate);

        MyNameValue nvCityCode = new MyNameValue("cityCode", cityCode);
        params.add(nvCityCode);

        MyNameValue nvPageStart = new MyNameValue("pageStart", pageStart);
        params.add(nvPageStart);

        MyNameValue nvFlag = new MyNameValue("flag", "searchLmCustomer");
        params.add(nvFlag);

        String resJson = ServiceHttpConnect.sendRequestPostByEncrypt(context, params, url,
                10000);
        return resJson;
    }


    public static String getCouponslmList(Context context, String url, String userId,
                                          String loginKey,
                                          String cityCode, String lmNo, String pageStart) throws
            Exception {
        List<MyNameValue> params = new ArrayList<>();
        // Same request as getCouponsSearchList plus lmNo. Here lmNo is always added, even when
        // null, while getCouponsList skips a null lmNo.
        MyNameValue nVRequestType = new MyNameValue("requestType", "refreshInfoHandle");
        params.add(nVRequestType);
        MyNameValue nVUserId = new MyNameValue("username", userId);
        params.add(nVUserId);
        MyNameValue nVLoginKey = new MyNameValue("loginKey", loginKey);
        params.add(nVLoginKey);

        MyNameValue nvValidate = new MyNameValue("validate", "true");
        params.add(nvValidate);

        MyNameValue nvCityCode = new MyNameValue("cityCode", cityCode);
        params.add(nvCityCode);

        MyNameValue nvFlag = new MyNameValue("flag", "searchLmCustomer");
        params.add(nvFlag);

        MyNameValue lmNo2 = new MyNameValue("lmNo", lmNo);
        params.add(lmNo2);

        MyNameValue pagestart2 = new MyNameValue("pageStart", pageStart);
        params.add(pagestart2);

        String resJson = ServiceHttpConnect.sendRequestPostByEncrypt(context, params, url,
                10000);
        return resJson;
    }


    /**
     * 搜索优惠券列表
     *
     * @param context
     * @param url
     * @param userId
     * @param loginKey
     * @param cityCode
     * @param lmNo
     * @return
     */
    public static String getCouponsList(Context context,
                                        String url, String userId,
                                        String loginKey, String cityCode, String lmNo,
                                        String customerName, String pageStart) throws
            Exception {
        List<MyNameValue> params = new ArrayList<>();
        MyNameValue nVRequestType = new MyNameValue("requestType", "customerRecommendHandle");
        params.add(nVRequestType);
        MyNameValue nVUserId = new MyNameValue("username", userId);
        params.add(nVUserId);
        MyNameValue nVLoginKey = new MyNameValue("loginKey", loginKey);
        params.add(nVLoginKey);
        MyNameValue nvValidate = new MyNameValue("validate", "true");
        params.add(nvValidate);
        MyNameValue nvFlag = new MyNameValue("flag", "searchLmCustomer");
        params.add(nvFlag);

        MyNameValue nvCity = new MyNameValue("cityCode", cityCode);
        params.add(nvCity);

        // lmNo and customerName are each optional and skipped only when null. A call can therefore
        // filter by either, by both or by neither; cityCode and pageStart are always sent.
        if (lmNo != null) {
            MyNameValue nvLmNo = new MyNameValue("lmNo", lmNo);
            params.add(nvLmNo);
        }

        if (customerName != null) {
            MyNameValue nvCustomerName = new MyNameValue("customerName", customerName);
            params.add(nvCustomerName);
        }

        MyNameValue nvPageStat = new MyNameValue("pageStart", pageStart);
        params.add(nvPageStat);

        String resJson = ServiceHttpConnect.sendRequestPostByEncrypt(context, params, url,
                10000);
        return resJson;
    }


    /**
     * 提交优惠券
     *
     * @param context
     * @param url
     * @param userId
     * @param loginKey
     * @param customerName
     * @param bankCustomerNo
     * @param buyCount
     * @param recommendCusNo
     * @return
     */
    public static String commitCoupons(Context context,
                                       String url,
                                       String userId,
                                       String loginKey,
                                       String customerName,
                                       String bankCustomerNo,
                                       String buyCount,
                                       String recommendCusNo) throws
            Exception {
        List<MyNameValue> params = new ArrayList<>();
        // Buys through customerRecommendHandle with flag buyRecommendCus. The recommender goes
        // under recommendCusNo, while trade sends recmmontCusNo. buyCount is always added here,
        // whereas trade skips a null one.
        MyNameValue nVRequestType = new MyNameValue("requestType", "customerRecommendHandle");
        params.add(nVRequestType);
        MyNameValue nVUserId = new MyNameValue("username", userId);
        params.add(nVUserId);
        MyNameValue nVLoginKey = new MyNameValue("loginKey", loginKey);
        params.add(nVLoginKey);

        MyNameValue nvValidate = new MyNameValue("validate", "true");
        params.add(nvValidate);

        MyNameValue nvFlag = new MyNameValue("flag", "buyRecommendCus");
        params.add(nvFlag);

        MyNameValue nvCustomerName = new MyNameValue("customerName", customerName);
        params.add(nvCustomerName);

        MyNameValue nvBankCustomerNo = new MyNameValue("bankCustomerNo", bankCustomerNo);
        params.add(nvBankCustomerNo);

        MyNameValue nvBuyCount = new MyNameValue("buyCount", buyCount);
        params.add(nvBuyCount);

        MyNameValue nvRecommendCusNo = new MyNameValue("recommendCusNo", recommendCusNo);
        params.add(nvRecommendCusNo);

        String resJson = ServiceHttpConnect.sendRequestPostByEncrypt(context, params, url,
                10000);
        return resJson;
    }


    /**
     * 获取优惠券详情
     *
     * @param context
     * @param url
     * @param userId
     * @param loginKey
     * @return
     */
    public static String getCoupons(Context context, String url, String userId, String loginKey)
            throws Exception {
        List<MyNameValue> params = new ArrayList<>();
        // Uses flag findBuyRecommendCus with only the session.
        MyNameValue nVRequestType = new MyNameValue("requestType", "customerRecommendHandle");
        params.add(nVRequestType);
        MyNameValue nVUserId = new MyNameValue("username", userId);
        params.add(nVUserId);
        MyNameValue nVLoginKey = new MyNameValue("loginKey", loginKey);
        params.add(nVLoginKey);
        MyNameValue nvValidate = new MyNameValue("validate", "true");
        params.add(nvValidate);

        MyNameValue nvFlag = new MyNameValue("flag", "findBuyRecommendCus");
        params.add(nvFlag);

        String resJson = ServiceHttpConnect.sendRequestPostByEncrypt(context, params, url,
                10000);
        return resJson;
    }

    /**
     * 认证基本信息
     *
     * @param context
     * @param username
     * @param loginKey
     * @param bankAccountNo
     * @param bankCode
     * @param province
     * @param city
     * @param openBankName
     * @param alliedBankCode
     * @param phoneNo
     * @param picStr
     * @return
     * @throws Exception
     */
    public static String authenticateBaseCustomerInfo(Context context, String url,
                                                      String username,
                                                      String loginKey,
                                                      String bankAccountNo,
                                                      String bankCode,
                                                      String province,
                                                      String city,
                                                      String openBankName,
                                                      String alliedBankCode,
                                                      String phoneNo,
                                                      String picStr) throws Exception {
        List<MyNameValue> params = new ArrayList<>();
        // Authenticates through ownerAuthHandle with flag fourFactors. It sends the bank fields
        // with the same keys as authenticate, plus phoneNo and the settlement-card picture, and
        // passes 20000.
        MyNameValue nvRequestType = new MyNameValue("requestType", "ownerAuthHandle");
        params.add(nvRequestType);
        MyNameValue nvValidate = new MyNameValue("validate", "true");
        params.add(nvValidate);
        MyNameValue nvUsername = new MyNameValue("username", username);
        params.add(nvUsername);
        MyNameValue nvLoginKey = new MyNameValue("loginKey", loginKey);
        params.add(nvLoginKey);
        MyNameValue nvFalg = new MyNameValue("flag", "fourFactors");
        params.add(nvFalg);
        MyNameValue nvBankAccountNo = new MyNameValue("bankAccountNo", bankAccountNo);
        params.add(nvBankAccountNo);
        MyNameValue nvBankCode = new MyNameValue("bankCode", bankCode);
        params.add(nvBankCode);
        MyNameValue nvProvince = new MyNameValue("province", province);
        params.add(nvProvince);
        MyNameValue nvCity = new MyNameValue("city", city);
        params.add(nvCity);
        MyNameValue nvOpenBankName = new MyNameValue("openBankName", openBankName);
        params.add(nvOpenBankName);
        MyNameValue nvAlliedBankCode = new MyNameValue("alliedBankCode", alliedBankCode);
        params.add(nvAlliedBankCode);
        MyNameValue nvPhoneNo = new MyNameValue("phoneNo", phoneNo);
        params.add(nvPhoneNo);
        MyNameValue nvNoEncryptKey = new MyNameValue("noEncryptKey", "settleCardPic");
        params.add(nvNoEncryptKey);
        // Built with the three-argument constructor and false, like creditCardPic in bindCard. Its
        // key matches the noEncryptKey value just above.
        MyNameValue nvSettleCardPic = new MyNameValue("settleCardPic", picStr, false);
        params.add(nvSettleCardPic);

        String resJson = ServiceHttpConnect.sendRequestPostByEncrypt(context, params, url,
                20000);
        return resJson;
    }


    /**
     * 获取用户信息
     *
     * @param context
     * @param url
     * @param userId
     * @param loginKey
     * @return
     * @throws Exception
     */
    public static String getCustomerInfo(Context context, String url,
                                         String userId,
                                         String loginKey) throws
            Exception {
        List<MyNameValue> params = new ArrayList<>();
        // Uses refreshInfoHandle with flag getCustomerBasiInfo. getPersonalInfo builds the same
        // keys and values in the same order but sends them through sendRequestPost instead of
        // sendRequestPostByEncrypt.
        MyNameValue nvRequestType = new MyNameValue("requestType", "refreshInfoHandle");
        params.add(nvRequestType);

        MyNameValue nvValidate = new MyNameValue("validate", "true");
        params.add(nvValidate);

        MyNameValue nvUserId = new MyNameValue("username", userId);
        params.add(nvUserId);

        MyNameValue nvLoginKey = new MyNameValue("loginKey", loginKey);
        params.add(nvLoginKey);

        MyNameValue nvFlag = new MyNameValue("flag", "getCustomerBasiInfo");
        params.add(nvFlag);

        String resJson = ServiceHttpConnect.sendRequestPostByEncrypt(context, params, url,
                10000);
        return resJson;
    }

    /**
     * 修改结算卡
     *
     * @param context
     * @param url
     * @param userId
     * @param loginKey
     * @param phoneNo
     * @param bankAccountNo
     * @param bankCode
     * @param province
     * @param city
     * @param openBankName
     * @param alliedBankCode
     * @param picStr
     * @return
     * @throws Exception
     */
    public static String setSettleCard(Context context, String url,
                                       String userId,
                                       String loginKey,
                                       String phoneNo,
                                       String bankAccountNo,
                                       String bankCode,
                                       String province,
                                       String city,
                                       String openBankName,
                                       String alliedBankCode,
                                       String picStr) throws
            Exception {

        List<MyNameValue> params = new ArrayList<>();
        // Uses the same settleAccountModify type as updateBalanceAccount, but adds flag
        // fourFactors and phoneNo. It also builds the picture with the three-argument constructor
        // and sends through plain sendRequestPostByEncrypt with 10000.
        MyNameValue nVRequestType = new MyNameValue("requestType", "settleAccountModify");
        params.add(nVRequestType);
        MyNameValue nVValidate = new MyNameValue("validate", "true");
        params.add(nVValidate);
        MyNameValue nvFlag = new MyNameValue("flag", "fourFactors");
        params.add(nvFlag);
        MyNameValue nvUserId = new MyNameValue("username", userId);
        params.add(nvUserId);
        MyNameValue nvLoginKey = new MyNameValue("loginKey", loginKey);
        params.add(nvLoginKey);
        MyNameValue nvPhoneNo = new MyNameValue("phoneNo", phoneNo);
        params.add(nvPhoneNo);
        MyNameValue nvBankAccountNo = new MyNameValue("bankAccountNo", bankAccountNo);
        params.add(nvBankAccountNo);
        MyNameValue nvBankCode = new MyNameValue("bankCode", bankCode);
        params.add(nvBankCode);
        MyNameValue nvProvince = new MyNameValue("province", province);
        params.add(nvProvince);
        MyNameValue nvCity = new MyNameValue("city", city);
        params.add(nvCity);
        MyNameValue nvOpenBankName = new MyNameValue("openBankName", openBankName);
        params.add(nvOpenBankName);
        MyNameValue nvAlliedBankCode = new MyNameValue("alliedBankCode", alliedBankCode);
        params.add(nvAlliedBankCode);
        MyNameValue nvNoEncryptKey = new MyNameValue("noEncryptKey", "settleCardPic");
        params.add(nvNoEncryptKey);

        // Its key matches the noEncryptKey value just above; if one is renamed, the other must be
        // too.
        MyNameValue nvSettleCardPic = new MyNameValue("settleCardPic", picStr, false);
        params.add(nvSettleCardPic);
        String resJson = ServiceHttpConnect.sendRequestPostByEncrypt(context, params, url,
                10000);
        return resJson;
    }


    public static String getCustomerStatus(Context context, String url,
                                           String username,
                                           String loginKey
    ) throws Exception {
        List<MyNameValue> params = new ArrayList<>();
        // Uses refreshInfoHandle with flag getCustomerLevelInfo and only the session.
        MyNameValue nvRequestType = new MyNameValue("requestType", "refreshInfoHandle");
        params.add(nvRequestType);
        MyNameValue nvValidate = new MyNameValue("validate", "true");
        params.add(nvValidate);
        MyNameValue nvUserId = new MyNameValue("username", username);
        params.add(nvUserId);
        MyNameValue nvLoginKey = new MyNameValue("loginKey", loginKey);
        params.add(nvLoginKey);
        MyNameValue nvFlag = new MyNameValue("flag", "getCustomerLevelInfo");
        params.add(nvFlag);
        String resJson = ServiceHttpConnect.sendRequestPostByEncrypt(context, params, url,
                10000);
        return resJson;
    }
    /**
     * Same as authenticateIdentityPic plus settleCardPic, which is built with the two-argument
     * constructor and has no noEncryptKey entry. The whole list goes through sendRequestPost with
     * 60000.
     */
    public static String authenticateIdentityInfoPic(Context context, String url,
                                                     String phoneNo,
                                                     String loginKey,
                                                     String handPic,
                                                     String frontPic,
                                                     String backPic,
                                                     String settleCardPic)
            throws Exception {
        // 创建一个Http请求参数
        List<MyNameValue> params = new ArrayList<>();
        MyNameValue nVRequestType = new MyNameValue("requestType", "weChartAuthHandle");
        params.add(nVRequestType);
        MyNameValue nVAuthType = new MyNameValue("authType", "idendityPic");
        params.add(nVAuthType);
        // Follows authenticateIdentityPic's order: handPic to pic_04, frontPic to pic_05, backPic
        // to pic_06.
        MyNameValue nVFrontPic = new MyNameValue("pic_04", handPic);
        params.add(nVFrontPic);
        MyNameValue nVBackPic = new MyNameValue("pic_05", frontPic);
        params.add(nVBackPic);
        MyNameValue nVCarFrontPic = new MyNameValue("pic_06", backPic);
        params.add(nVCarFrontPic);
        MyNameValue nVSettleCard = new MyNameValue("settleCardPic", settleCardPic);
        params.add(nVSettleCard);
        MyNameValue nVPhoneNo = new MyNameValue("username", phoneNo);
        params.add(nVPhoneNo);
        MyNameValue nVLoginKey = new MyNameValue("loginKey", loginKey);
        params.add(nVLoginKey);

        MyNameValue nVValidate = new MyNameValue("validate", "true");
        params.add(nVValidate);

        Log.i("", "拍照，authenticateIdentityPic，pic_04=" + handPic);
        Log.i("", "拍照，authenticateIdentityPic，pic_05=" + frontPic);
        Log.i("", "拍照，authenticateIdentityPic，pic_06=" + backPic);

        String resJson = ServiceHttpConnect.sendRequestPost(context, params, url,
                60000);
        return resJson;
    }

    /**
     * Sends the same keys and values as getCustomerInfo, but through unencrypted sendRequestPost,
     * with 10000.
     */
    public static String getPersonalInfo(Context context, String url,
                                         String userId,
                                         String loginKey) throws
            Exception {
        // 创建一个Http请求参数
        List<MyNameValue> params = new ArrayList<MyNameValue>();
        MyNameValue myNameValueRequestType = new MyNameValue("requestType", "refreshInfoHandle");
        params.add(myNameValueRequestType);

        MyNameValue myNameValueValidate = new MyNameValue("validate", "true");
        params.add(myNameValueValidate);

        MyNameValue myNameValueUserId = new MyNameValue("username", userId);
        params.add(myNameValueUserId);

        MyNameValue myNameValueLoginKey = new MyNameValue("loginKey", loginKey);
        params.add(myNameValueLoginKey);

        MyNameValue myNameValueFlag = new MyNameValue("flag", "getCustomerBasiInfo");
        params.add(myNameValueFlag);
        String resJson = ServiceHttpConnect.sendRequestPost(context, params, url,
                10000);
        return resJson;
    }

    /**
     * Sends identity-card text and three pictures through sendRequestPostByEncryptIdCardInfo, the
     * sender this method shares only with reAuthIdCardPic. signDate goes out as startDate,
     * expiryDate as endDate and issueAuthority as organ.
     */
    public static String authenticateIdCardPic(Context context, String url,
                                               String loginKey,
                                               String username,
                                               String address,
                                               String identityNo,
                                               String legalPerson,
                                               String handPic,
                                               String frontPic,
                                               String backPic,
                                               String signDate,
                                               String expiryDate,
                                               String issueAuthority) throws Exception {

        List<MyNameValue> params = new ArrayList<MyNameValue>();

        MyNameValue myNameValueRequestType = new MyNameValue("requestType", "weChartAuthHandle");
        params.add(myNameValueRequestType);

        MyNameValue myNameValueLoginKey = new MyNameValue("loginKey", loginKey);
        params.add(myNameValueLoginKey);

        MyNameValue myNameValueUSERID = new MyNameValue("username", username);
        params.add(myNameValueUSERID);
        MyNameValue myNameValueValidate = new MyNameValue("validate", "true");
        params.add(myNameValueValidate);

        MyNameValue myNameValueAddress = new MyNameValue("address", address);
        params.add(myNameValueAddress);

        MyNameValue myIdentityNo = new MyNameValue("identityNo", identityNo);
        params.add(myIdentityNo);

        MyNameValue myIdentityName = new MyNameValue("legalPerson", legalPerson);
        params.add(myIdentityName);

        // Lists three keys joined by commas with no spaces. Each must match a pic key added below,
        // and uploadPersonCreditCardHandPic uses the same comma form.
        MyNameValue myNameValueAuthType = new MyNameValue("noEncryptKey", "pic_04,pic_05,pic_06");
        params.add(myNameValueAuthType);

        MyNameValue myNameValueAuthType2 = new MyNameValue("authType", "idendityPic");
        params.add(myNameValueAuthType2);

        // This method maps frontPic to pic_04, backPic to pic_05 and handPic to pic_06. That order
        // differs from authenticateIdentityPic.
        MyNameValue myNameValuePic_04 = new MyNameValue("pic_04", frontPic);
        params.add(myNameValuePic_04);

        MyNameValue myNameValuePic_05 = new MyNameValue("pic_05", backPic);
        params.add(myNameValuePic_05);

        MyNameValue myNameValuePic_06 = new MyNameValue("pic_06", handPic);
        params.add(myNameValuePic_06);

        MyNameValue myStartData = new MyNameValue("startDate", signDate);
        params.add(myStartData);

        MyNameValue myEndDate = new MyNameValue("endDate", expiryDate);
        params.add(myEndDate);

        MyNameValue myOrgan = new MyNameValue("organ", issueAuthority);
        params.add(myOrgan);

        String resJson = ServiceHttpConnect.sendRequestPostByEncryptIdCardInfo(context,
                params, url, 60000);
        return resJson;
    }

    /**
     * Identical to authenticateIdCardPic except for the trailing flag updateCustomerAuth. Any key
     * change in one of the two needs the same change in the other.
     */
    public static String reAuthIdCardPic(Context context, String url,
                                         String loginKey,
                                         String username,
                                         String address,
                                         String identityNo,
                                         String legalPerson,
                                         String handPic,
                                         String frontPic,
                                         String backPic,
                                         String signDate,
                                         String expiryDate,
                                         String issueAuthority) throws Exception {

        List<MyNameValue> params = new ArrayList<MyNameValue>();

        MyNameValue myNameValueRequestType = new MyNameValue("requestType", "weChartAuthHandle");
        params.add(myNameValueRequestType);

        MyNameValue myNameValueLoginKey = new MyNameValue("loginKey", loginKey);
        params.add(myNameValueLoginKey);

        MyNameValue myNameValueUSERID = new MyNameValue("username", username);
        params.add(myNameValueUSERID);
        MyNameValue myNameValueValidate = new MyNameValue("validate", "true");
        params.add(myNameValueValidate);

        MyNameValue myNameValueAddress = new MyNameValue("address", address);
        params.add(myNameValueAddress);

        MyNameValue myIdentityNo = new MyNameValue("identityNo", identityNo);
        params.add(myIdentityNo);

        MyNameValue myIdentityName = new MyNameValue("legalPerson", legalPerson);
        params.add(myIdentityName);

        MyNameValue myNameValueAuthType = new MyNameValue("noEncryptKey", "pic_04,pic_05,pic_06");
        params.add(myNameValueAuthType);

        MyNameValue myNameValueAuthType2 = new MyNameValue("authType", "idendityPic");
        params.add(myNameValueAuthType2);

        MyNameValue myNameValuePic_04 = new MyNameValue("pic_04", frontPic);
        params.add(myNameValuePic_04);

        MyNameValue myNameValuePic_05 = new MyNameValue("pic_05", backPic);
        params.add(myNameValuePic_05);

        MyNameValue myNameValuePic_06 = new MyNameValue("pic_06", handPic);
        params.add(myNameValuePic_06);

        MyNameValue myStartData = new MyNameValue("startDate", signDate);
        params.add(myStartData);

        MyNameValue myEndDate = new MyNameValue("endDate", expiryDate);
        params.add(myEndDate);

        MyNameValue myOrgan = new MyNameValue("organ", issueAuthority);
        params.add(myOrgan);

        // The only pair that separates this request from authenticateIdCardPic. It is added after
        // organ, at the end of the list.
        MyNameValue myNameValueFlag = new MyNameValue("flag", "updateCustomerAuth");
        params.add(myNameValueFlag);

        String resJson = ServiceHttpConnect.sendRequestPostByEncryptIdCardInfo(context,
                params, url, 60000);
        return resJson;
    }

    /**
     * Requests a quick-card authorisation SMS through quickInfoHandle with flag getAuthSmsCode.
     * username, loginKey and merKey are read from SaveInfoUtil when the method runs, platformCuId
     * goes out as customerNo, and the target is Utils.getBaseUrl(context).
     */
    public static String getQuickAuthSmsCode(Context context,
                                             String phone,
                                             String platformCuId,
                                             String creditCard,
                                             String Merkey,
                                             String cvn2,
                                             String validDate) throws
            Exception {
        List<MyNameValue> params = new ArrayList<MyNameValue>();
        MyNameValue myNameValueRequestType = new MyNameValue("requestType", "quickInfoHandle");
        params.add(myNameValueRequestType);

        MyNameValue Flag = new MyNameValue("flag", "getAuthSmsCode");
        params.add(Flag);

        MyNameValue MUserName = new MyNameValue("username", SaveInfoUtil.getUserId(context));
        params.add(MUserName);

        MyNameValue customerNo = new MyNameValue("customerNo", platformCuId);
        params.add(customerNo);

        MyNameValue myNameValueCreaditCard = new MyNameValue("creditCard", creditCard);
        params.add(myNameValueCreaditCard);

        MyNameValue MMerKey = new MyNameValue("merKey", SaveInfoUtil.getMerKey(context));
        params.add(MMerKey);

        MyNameValue MValidate = new MyNameValue("validate", "true");
        params.add(MValidate);

        MyNameValue mPhone = new MyNameValue("phone", phone);
        params.add(mPhone);

        MyNameValue MLoginKey = new MyNameValue("loginKey", SaveInfoUtil.getLoginKey(context));
        params.add(MLoginKey);

        MyNameValue MCVN2 = new MyNameValue("cvn2", cvn2);
        params.add(MCVN2);

        MyNameValue MVaLilData = new MyNameValue("validDate", validDate);
        params.add(MVaLilData);

        String resJson = ServiceHttpConnect.sendRequestPostByEncrypt(context, params,
                Utils.getBaseUrl(context), 60000);
        return resJson;
    }


    /**
     * Binds a quick-pay card through quickInfoHandle with flag quickBind. merKey comes from the
     * static OApplication.merKey, while getQuickAuthSmsCode and quickBindCardQuery read
     * SaveInfoUtil.getMerKey.
     */
    public static String quickBind(Context context,
                                   String bankCode,
                                   String name,
                                   int cardType,
                                   String orderNo,
                                   String phone,
                                   String creditCard,
                                   String validDate,
                                   String cvn2,
                                   String certId,
                                   String smsCode) throws Exception {
        List<MyNameValue> params = new ArrayList<MyNameValue>();
        MyNameValue myNameValueRequestType = new MyNameValue("requestType", "quickInfoHandle");
        params.add(myNameValueRequestType);

        MyNameValue quickBild = new MyNameValue("flag", "quickBind");
        params.add(quickBild);

        // cardType is an int turned into text with String.valueOf, so a cardType of 1 sends "1".
        MyNameValue MCardType = new MyNameValue("cardType", String.valueOf(cardType));
        params.add(MCardType);

        MyNameValue MOrderNo = new MyNameValue("orderNo", orderNo);
        params.add(MOrderNo);

        MyNameValue MNamee = new MyNameValue("name", name);
        params.add(MNamee);

        MyNameValue MBankCode = new MyNameValue("bankCode", bankCode);
        params.add(MBankCode);

        MyNameValue MPhone = new MyNameValue("phone", phone);
        params.add(MPhone);

        MyNameValue MCreditCard = new MyNameValue("creditCard", creditCard);
        params.add(MCreditCard);

        MyNameValue MValidateDate = new MyNameValue("validDate", validDate);
        params.add(MValidateDate);

        MyNameValue MValidate = new MyNameValue("validate", "true");
        params.add(MValidate);

        MyNameValue MCVN2 = new MyNameValue("cvn2", cvn2);
        params.add(MCVN2);

        MyNameValue MUserName = new MyNameValue("username", SaveInfoUtil.getUserId(context));
        params.add(MUserName);

        MyNameValue MCertId = new MyNameValue("certId", certId);
        params.add(MCertId);

        MyNameValue MLoginKey = new MyNameValue("loginKey", SaveInfoUtil.getLoginKey(context));
        params.add(MLoginKey);

        MyNameValue MSmsCode = new MyNameValue("smsCode", smsCode);
        params.add(MSmsCode);

        MyNameValue MMerKey = new MyNameValue("merKey", OApplication.merKey);
        params.add(MMerKey);

        String resJson = ServiceHttpConnect.sendRequestPostByEncrypt(context, params,
                Utils.getBaseUrl(context), 60000);
        return resJson;
    }

    /**
     * Unbinds by orderNo through quickInfoHandle with flag unbindCard. The session comes from
     * SaveInfoUtil, and merKey comes from OApplication.merKey, as in quickBind.
     */
    public static String quickUnbind(Context context,
                                     String orderNo) throws Exception {
        List<MyNameValue> params = new ArrayList<MyNameValue>();
        MyNameValue myNameValueRequestType = new MyNameValue("requestType", "quickInfoHandle");
        params.add(myNameValueRequestType);

        MyNameValue quickBild = new MyNameValue("flag", "unbindCard");
        params.add(quickBild);

        MyNameValue MLoginKey = new MyNameValue("loginKey", SaveInfoUtil.getLoginKey(context));
        params.add(MLoginKey);

        MyNameValue MUserName = new MyNameValue("username", SaveInfoUtil.getUserId(context));
        params.add(MUserName);

        MyNameValue MMerKey = new MyNameValue("merKey", OApplication.merKey);
        params.add(MMerKey);

        MyNameValue MOrderNo = new MyNameValue("orderNo", orderNo);
        params.add(MOrderNo);

        MyNameValue MValidate = new MyNameValue("validate", "true");
        params.add(MValidate);

        String resJson = ServiceHttpConnect.sendRequestPostByEncrypt(context, params,
                Utils.getBaseUrl(context), 60000);
        return resJson;
    }

    /**
     * Lists bound quick-pay cards with the literal flag getAllBindCrad. merKey, username and
     * loginKey all come from SaveInfoUtil.
     */
    public static String quickBindCardQuery(Context context,
                                            String platformCuId) throws Exception {
        List<MyNameValue> params = new ArrayList<MyNameValue>();
        MyNameValue myNameValueRequestType = new MyNameValue("requestType", "quickInfoHandle");
        params.add(myNameValueRequestType);

        MyNameValue quickBild = new MyNameValue("flag", "getAllBindCrad");
        params.add(quickBild);

        MyNameValue MMerKey = new MyNameValue("merKey", SaveInfoUtil.getMerKey(context));
        params.add(MMerKey);

        MyNameValue MValidate = new MyNameValue("validate", "true");
        params.add(MValidate);

        MyNameValue MUserName = new MyNameValue("username", SaveInfoUtil.getUserId(context));
        params.add(MUserName);

        MyNameValue MLoginKey = new MyNameValue("loginKey", SaveInfoUtil.getLoginKey(context));
        params.add(MLoginKey);
        String resJson = ServiceHttpConnect.sendRequestPostByEncrypt(context, params,
                Utils.getBaseUrl(context), 60000);
        return resJson;
    }


    /**
     * Requests the payment SMS through quickInfoHandle with flag getPaymentSmsCode. It sends the
     * card, amount, orderNo and cvn2 with the SaveInfoUtil session and merKey.
     */
    public static String snedQuickPaySmsCode(Context context,
                                             String phone,
                                             String creditCard,
                                             String payAmount,
                                             String orderNo,
                                             String cvn2) throws
            Exception {
        List<MyNameValue> params = new ArrayList<MyNameValue>();

        MyNameValue myNameValueRequestType = new MyNameValue("requestType", "quickInfoHandle");
        params.add(myNameValueRequestType);

        MyNameValue myNameValueUsername = new MyNameValue("username", SaveInfoUtil.getUserId
                (context));
        params.add(myNameValueUsername);

        MyNameValue myNameValueLoginKey = new MyNameValue("loginKey", SaveInfoUtil.getLoginKey
                (context));
        params.add(myNameValueLoginKey);

        MyNameValue myNameValuePhone = new MyNameValue("phone", phone);
        params.add(myNameValuePhone);

        MyNameValue myNameValueCreditCard = new MyNameValue("creditCard", creditCard);
        params.add(myNameValueCreditCard);

        MyNameValue myNameValueFlag = new MyNameValue("flag", "getPaymentSmsCode");
        params.add(myNameValueFlag);

        MyNameValue myNameValueMerKey = new MyNameValue("merKey", SaveInfoUtil.getMerKey(context));
        params.add(myNameValueMerKey);

        MyNameValue myNameValueValidate = new MyNameValue("validate", "true");
        params.add(myNameValueValidate);

        MyNameValue myNameValuePayAmount = new MyNameValue("payAmount", payAmount);
        params.add(myNameValuePayAmount);

        MyNameValue myNameValueOrderNo = new MyNameValue("orderNo", orderNo);
        params.add(myNameValueOrderNo);

        MyNameValue myNameValueCvn2 = new MyNameValue("cvn2", cvn2);
        params.add(myNameValueCvn2);

        String resJson = ServiceHttpConnect.sendRequestPostByEncrypt(context, params, Utils
                        .getBaseUrl
                                (context),
                60000);
        return resJson;
    }


    /**
     * Pays with a quick card as paymentOwnerCardHandle with flag QUICK. This is the same type as
     * trade, which uses flag POS, and the session and merKey come from SaveInfoUtil.
     */
    public static String quickTrade(Context context,
                                    String name,
                                    String phone,
                                    String validDate,
                                    String certId,
                                    String smsCode,
                                    String bankCode,
                                    String creditCard,
                                    String payAmount,
                                    String orderNo,
                                    String cvn2) throws Exception {
        List<MyNameValue> params = new ArrayList<MyNameValue>();
        MyNameValue MRequestType = new MyNameValue("requestType", "paymentOwnerCardHandle");
        params.add(MRequestType);
        MyNameValue MUserName = new MyNameValue("username", SaveInfoUtil.getUserId(context));
        params.add(MUserName);

        MyNameValue MLoginKey = new MyNameValue("loginKey", SaveInfoUtil.getLoginKey(context));
        params.add(MLoginKey);

        MyNameValue MValidate = new MyNameValue("validate", "true");
        params.add(MValidate);

        MyNameValue Flag = new MyNameValue("flag", "QUICK");
        params.add(Flag);

        MyNameValue MMerKey = new MyNameValue("merKey", SaveInfoUtil.getMerKey(context));
        params.add(MMerKey);

        MyNameValue PhoneNo = new MyNameValue("phone", phone);
        params.add(PhoneNo);

        MyNameValue CreaditCard = new MyNameValue("creditCard", creditCard);
        params.add(CreaditCard);

        MyNameValue MValidDate = new MyNameValue("validDate", validDate);
        params.add(MValidDate);

        MyNameValue MCvn2 = new MyNameValue("cvn2", cvn2);
        params.add(MCvn2);

        MyNameValue MName = new MyNameValue("name", name);
        params.add(MName);

        MyNameValue MCertId = new MyNameValue("certId", certId);
        params.add(MCertId);

        MyNameValue MSmsCode = new MyNameValue("smsCode", smsCode);
        params.add(MSmsCode);

        MyNameValue PayAmount = new MyNameValue("payAmount", payAmount);
        params.add(PayAmount);

        MyNameValue OrderNo = new MyNameValue("orderNo", orderNo);
        params.add(OrderNo);

        MyNameValue BankCode = new MyNameValue("bankCode", bankCode);
        params.add(BankCode);

        String resJson = ServiceHttpConnect.sendRequestPostByEncrypt(context, params, Utils
                        .getBaseUrl
                                (context),
                60000);
        return resJson;
    }


    /**
     * Pages quick-card records. page is sent under pagingPage, and the dates go under
     * createTimeStart and createTimeEnd.
     */
    public static String QueryQuickRecord(Context context,
                                          String startTime,
                                          String endTime, String page) throws
            Exception {
        List<MyNameValue> params = new ArrayList<MyNameValue>();

        MyNameValue MRequestType = new MyNameValue("requestType", "quickInfoHandle");
        params.add(MRequestType);

        MyNameValue MUserName = new MyNameValue("username", SaveInfoUtil.getUserId(context));
        params.add(MUserName);

        MyNameValue MLoginKey = new MyNameValue("loginKey", SaveInfoUtil.getLoginKey(context));
        params.add(MLoginKey);

        MyNameValue MValidate = new MyNameValue("validate", "true");
        params.add(MValidate);

        MyNameValue MFlag = new MyNameValue("flag", "getAllTransRecord");
        params.add(MFlag);

        MyNameValue MMerKey = new MyNameValue("merKey", SaveInfoUtil.getMerKey(context));
        params.add(MMerKey);

        MyNameValue MStartTime = new MyNameValue("createTimeStart", startTime);
        params.add(MStartTime);

        MyNameValue MEndTime = new MyNameValue("createTimeEnd", endTime);
        params.add(MEndTime);

        MyNameValue MPage = new MyNameValue("pagingPage", page);
        params.add(MPage);

        String resJson = ServiceHttpConnect.sendRequestPostByEncrypt(context, params, Utils
                        .getBaseUrl
                                (context),
                60000);
        return resJson;
    }


    /**
     * 扫一扫交易
     *
     * @param context
     * @param url
     * @param serviceType
     * @param payAmount
     * @param scanQRType
     * @return
     */
    public static String scanPay(Context context, String url, String serviceType,
                                 String payAmount,
                                 String scanQRType, String code) throws Exception {
        List<MyNameValue> params = new ArrayList<>();
        // Scan payment through scanPayQrUrlHandle. It targets the caller's url, but takes payeeId,
        // platformCode, merKey and the session from SaveInfoUtil. It passes 20000.
        MyNameValue nVRequestType = new MyNameValue("requestType", "scanPayQrUrlHandle");
        params.add(nVRequestType);

        MyNameValue nVServiceType = new MyNameValue("serviceType", serviceType);
        params.add(nVServiceType);

        MyNameValue nVPayeeID = new MyNameValue("payeeId", SaveInfoUtil.getMerchantCode(context));
        params.add(nVPayeeID);

        MyNameValue nvPlatFormCode = new MyNameValue("platformCode", SaveInfoUtil.getPlatFormCode
                (context));
        params.add(nvPlatFormCode);

        MyNameValue nvMerKey = new MyNameValue("merKey", SaveInfoUtil.getMerKey(context));
        params.add(nvMerKey);
        MyNameValue nVUSERID = new MyNameValue("username", SaveInfoUtil.getUserId(context));
        params.add(nVUSERID);

        MyNameValue nvLoginKey = new MyNameValue("loginKey", SaveInfoUtil.getLoginKey(context));
        params.add(nvLoginKey);

        MyNameValue nvPayAmount = new MyNameValue("payAmount", payAmount);
        params.add(nvPayAmount);

        MyNameValue nvValidate = new MyNameValue("validate", "true");
        params.add(nvValidate);

        MyNameValue nvQRType = new MyNameValue("scanQRType", scanQRType);
        params.add(nvQRType);

        // productName carries SaveInfoUtil.getUserId, the same value sent as username.
        MyNameValue nvProductName = new MyNameValue("productName", SaveInfoUtil.getUserId
                (context));
        params.add(nvProductName);

        MyNameValue myNameValueCode = new MyNameValue("code", code);
        params.add(myNameValueCode);

        String resJson = ServiceHttpConnect.sendRequestPostByEncrypt(context, params, url,
                20000);
        return resJson;
    }

    /**
     * 获取蓝牙设备列表
     *
     * @param context
     * @return
     */
    public static String getBLEDeviceList(Context context) throws Exception {
        // Uses refreshInfoHandle with flag findMposMobileModelList. It is the one
        // refreshInfoHandle request here that also sends merKey.
        List<MyNameValue> params = new ArrayList<>();
        MyNameValue nVRequestType = new MyNameValue("requestType", "refreshInfoHandle");
        params.add(nVRequestType);
        MyNameValue nvUsername = new MyNameValue("username", SaveInfoUtil.getUserId(context));
        params.add(nvUsername);
        MyNameValue nvLoginKey = new MyNameValue("loginKey", SaveInfoUtil.getLoginKey(context));
        params.add(nvLoginKey);
        MyNameValue nvValidate = new MyNameValue("validate", "true");
        params.add(nvValidate);
        MyNameValue nvFlag = new MyNameValue("flag", "findMposMobileModelList");
        params.add(nvFlag);
        MyNameValue nvMerkey = new MyNameValue("merKey", SaveInfoUtil.getMerKey(context));
        params.add(nvMerkey);
        String resJson = ServiceHttpConnect.sendRequestPostByEncrypt(context, params,
                Utils.getBaseUrl(context),
                60000);
        return resJson;
    }

    /**
     * 上传手持照片
     *
     * @param context
     * @param url
     * @param userId
     * @param loginKey
     * @param creditCardArmPic
     * @param cardNo
     * @param creditCardPic
     * @return
     * @throws Exception
     */
    public static String uploadPersonCreditCardHandPic(Context context, String url,
                                                       String userId,
                                                       String loginKey,
                                                       String creditCardArmPic,
                                                       String
                                                               cardNo,
                                                       String creditCardPic) throws
            Exception {
        // 创建一个Http请求参数
        List<MyNameValue> params = new ArrayList<MyNameValue>();
        // Uploads card pictures through personCreditHandle with flag addCreditCardArmPic. Both
        // picture pairs are built with the three-argument constructor and false.
        MyNameValue nvRequestType = new MyNameValue("requestType", "personCreditHandle");
        params.add(nvRequestType);

        MyNameValue nvUserId = new MyNameValue("username", userId);
        params.add(nvUserId);

        MyNameValue nvLoginKey = new MyNameValue("loginKey", loginKey);
        params.add(nvLoginKey);

        MyNameValue nvCreditCardArmPic = new MyNameValue("creditCardArmPic", creditCardArmPic,
                false);
        params.add(nvCreditCardArmPic);

        // creditCardPic is skipped when TextUtils.isEmpty reports it as null or "", but
        // creditCardArmPic is always added. The noEncryptKey value below names both keys even when
        // creditCardPic is left out.
        if (!TextUtils.isEmpty(creditCardPic)) {
            MyNameValue nvCreditCardPic = new MyNameValue("creditCardPic", creditCardPic, false);
            params.add(nvCreditCardPic);
        }


        MyNameValue nvCardNo = new MyNameValue("cardNo", cardNo);
        params.add(nvCardNo);

        MyNameValue nvValidate = new MyNameValue("validate", "true");
        params.add(nvValidate);

        MyNameValue nvFlag = new MyNameValue("flag", "addCreditCardArmPic");
        params.add(nvFlag);

        MyNameValue nvNoEncyptKey = new MyNameValue("noEncryptKey", "creditCardArmPic,creditCardPic");
        params.add(nvNoEncyptKey);

        String resJson = ServiceHttpConnect.sendRequestPostByEncrypt(context, params, url,
                60000);
        return resJson;
    }


    /**
     * 获取问题
     *
     * @param context
     * @param url
     * @param userId
     * @param loginKey
     * @param customerNo
     * @return
     * @throws Exception
     */
    public static String getQaDetail(Context context, String url, String userId, String loginKey,
                                     String
                                             customerNo) throws Exception {
        List<MyNameValue> params = new ArrayList<MyNameValue>();

        // Sends questionAndAnswerHandle with flag questionAndAnswer. getQaTitle sends the same
        // keys, with flag title.
        MyNameValue nvRequestType = new MyNameValue("requestType", "questionAndAnswerHandle");
        params.add(nvRequestType);

        MyNameValue username = new MyNameValue("username", userId);
        params.add(username);

        MyNameValue nvLoginKey = new MyNameValue("loginKey", loginKey);
        params.add(nvLoginKey);

        MyNameValue nvCustomerNo = new MyNameValue("customerNo", customerNo);
        params.add(nvCustomerNo);

        MyNameValue nvValidate = new MyNameValue("validate", "true");
        params.add(nvValidate);

        MyNameValue nvFlag = new MyNameValue("flag", "questionAndAnswer");
        params.add(nvFlag);
        String resJson = ServiceHttpConnect.sendRequestPostByEncrypt(context, params, url,
                60000);
        return resJson;
    }

    public static String getQaTitle(Context context, String url, String userId, String loginKey,
                                    String
                                            customerNo) throws Exception {
        List<MyNameValue> params = new ArrayList<MyNameValue>();

        // Differs from getQaDetail only in its flag, title.
        MyNameValue nvRequestType = new MyNameValue("requestType", "questionAndAnswerHandle");
        params.add(nvRequestType);

        MyNameValue username = new MyNameValue("username", userId);
        params.add(username);

        MyNameValue nvLoginKey = new MyNameValue("loginKey", loginKey);
        params.add(nvLoginKey);

        MyNameValue nvCustomerNo = new MyNameValue("customerNo", customerNo);
        params.add(nvCustomerNo);

        MyNameValue nvValidate = new MyNameValue("validate", "true");
        params.add(nvValidate);

        MyNameValue nvFlag = new MyNameValue("flag", "title");
        params.add(nvFlag);
        String resJson = ServiceHttpConnect.sendRequestPostByEncrypt(context, params, url,
                60000);
        return resJson;
    }

    /**
     * 获取权限
     *
     * @param context
     * @return
     * @throws Exception
     */
    public static String getPermisson(Context context) throws Exception {
        List<MyNameValue> params = new ArrayList<MyNameValue>();
        // Uses refreshInfoHandle with flag getAppMenus. The session comes from SaveInfoUtil, and
        // the target is Utils.getBaseUrl(context).
        MyNameValue nvRequest = new MyNameValue("requestType", "refreshInfoHandle");
        params.add(nvRequest);

        MyNameValue nvUsername = new MyNameValue("username", SaveInfoUtil.getUserId(context));
        params.add(nvUsername);

        MyNameValue nvLoginKey = new MyNameValue("loginKey", SaveInfoUtil.getLoginKey(context));
        params.add(nvLoginKey);

        MyNameValue nvValidate = new MyNameValue("validate", "true");
        params.add(nvValidate);

        MyNameValue nvFlag = new MyNameValue("flag", "getAppMenus");
        params.add(nvFlag);

        String resJson = ServiceHttpConnect.sendRequestPostByEncrypt(context, params, Utils
                        .getBaseUrl
                                (context),
                60000);
        return resJson;
    }

    /**
     * 获取未激活的设备列表
     *
     * @param context
     * @return
     * @throws Exception
     */
    public static String getActivationDevList(Context context) throws Exception {

        List<MyNameValue> params = new ArrayList<>();

        // Uses posAcivityHandle with flag getOpenFeePosByCustNo and actType fixed to OPENFEE.
        // custNo is the stored merchant code from SaveInfoUtil.getMerchantCode.
        MyNameValue nvRequest = new MyNameValue("requestType", "posAcivityHandle");
        params.add(nvRequest);

        MyNameValue nvUsername = new MyNameValue("username", SaveInfoUtil.getUserId
                (context));
        params.add(nvUsername);

        MyNameValue nvLoginKey = new MyNameValue("loginKey", SaveInfoUtil.getLoginKey
                (context));
        params.add(nvLoginKey);

        MyNameValue nvValidate = new MyNameValue("validate", "true");
        params.add(nvValidate);

        MyNameValue nvCustNo = new MyNameValue("custNo",
                SaveInfoUtil.getMerchantCode(context));
        params.add(nvCustNo);

        MyNameValue nvFlag = new MyNameValue("flag", "getOpenFeePosByCustNo");
        params.add(nvFlag);

        MyNameValue nvActType = new MyNameValue("actType", "OPENFEE");
        params.add(nvActType);

        String resJson = ServiceHttpConnect.sendRequestPostByEncrypt(context, params, Utils
                        .getBaseUrl
                                (context),
                60000);
        return resJson;
    }

    /**
     * 获取代金券
     *
     * @param context
     * @param vouchersStatus
     * @param currentPage
     * @return
     */
    public static String getVouchers(Context context, String vouchersStatus,
                                     String currentPage, int queryType,
                                     String amount, String couponType) throws Exception {

        // Lists vouchers through cashCouponHandle with flag getCashCouponList. customerNo is the
        // stored merchant code, and amount goes under transAmount.
        List<MyNameValue> params = new ArrayList<>();

        MyNameValue nvRequest = new MyNameValue("requestType", "cashCouponHandle");
        params.add(nvRequest);

        MyNameValue nvUsername = new MyNameValue("username", SaveInfoUtil.getUserId
                (context));
        params.add(nvUsername);

        MyNameValue nvLoginKey = new MyNameValue("loginKey", SaveInfoUtil.getLoginKey
                (context));
        params.add(nvLoginKey);

        MyNameValue nvValidate = new MyNameValue("validate", "true");
        params.add(nvValidate);

        MyNameValue nvCustomerNo = new MyNameValue("customerNo",
                SaveInfoUtil.getMerchantCode(context));
        params.add(nvCustomerNo);

        MyNameValue nvVouchersStatus = new MyNameValue("vouchersStatus", vouchersStatus);
        params.add(nvVouchersStatus);

        MyNameValue nvCurrentPage = new MyNameValue("currentPage", currentPage);
        params.add(nvCurrentPage);

        // pageSize is always "10000", the text of String.valueOf(10000), so currentPage picks
        // among pages of that size. queryType is converted the same way, so 2 sends "2".
        MyNameValue nvPageSize = new MyNameValue("pageSize", String.valueOf(10000));
        params.add(nvPageSize);

        MyNameValue nvFlag = new MyNameValue("flag", "getCashCouponList");
        params.add(nvFlag);

        MyNameValue nvQueryType = new MyNameValue("queryType", String.valueOf(queryType));
        params.add(nvQueryType);

        MyNameValue nvTransAmount = new MyNameValue("transAmount", amount);
        params.add(nvTransAmount);

        MyNameValue nvCouponType = new MyNameValue("couponType", couponType);
        params.add(nvCouponType);

        String resJson = ServiceHttpConnect.sendRequestPostByEncrypt(context, params, Utils
                        .getBaseUrl
                                (context),
                60000);
        return resJson;
    }


    /**
     * 获取代金券总金额
     *
     * @param context
     * @return
     */
    public static String getCouponTotalAmt(Context context) throws Exception {
        List<MyNameValue> params = new ArrayList<>();

        // Asks for the voucher total through cashCouponHandle with flag
        // queryCustomerCouponTotalAmt. It sends the session and the stored merchant code as
        // customerNo.
        MyNameValue nvRequest = new MyNameValue("requestType", "cashCouponHandle");
        params.add(nvRequest);

        MyNameValue nvUsername = new MyNameValue("username", SaveInfoUtil.getUserId
                (context));
        params.add(nvUsername);

        MyNameValue nvLoginKey = new MyNameValue("loginKey", SaveInfoUtil.getLoginKey
                (context));
        params.add(nvLoginKey);

        MyNameValue nvValidate = new MyNameValue("validate", "true");
        params.add(nvValidate);

        MyNameValue nvCustomerNo = new MyNameValue("customerNo",
                SaveInfoUtil.getMerchantCode(context));
        params.add(nvCustomerNo);

        MyNameValue nvFlag = new MyNameValue("flag", "queryCustomerCouponTotalAmt");
        params.add(nvFlag);

        String resJson = ServiceHttpConnect.sendRequestPostByEncrypt(context, params, Utils.getBaseUrl(context),
                60000);
        return resJson;
    }

    /**
     * 使用代金券
     *
     * @param context
     * @return
     */
    public static String useVouchers(Context context, String vouchersNo,
                                     String orderNo) throws Exception {

        List<MyNameValue> params = new ArrayList<>();

        // Redeems a voucher with flag useCashCoupon, sending vouchersNo and orderNo. It is the one
        // cashCouponHandle request here that sends no customerNo.
        MyNameValue nvRequest = new MyNameValue("requestType", "cashCouponHandle");
        params.add(nvRequest);

        MyNameValue nvUsername = new MyNameValue("username", SaveInfoUtil.getUserId
                (context));
        params.add(nvUsername);

        MyNameValue nvLoginKey = new MyNameValue("loginKey", SaveInfoUtil.getLoginKey
                (context));
        params.add(nvLoginKey);

        MyNameValue nvValidate = new MyNameValue("validate", "true");
        params.add(nvValidate);

        MyNameValue nvVouchersNo = new MyNameValue("vouchersNo",
                vouchersNo);
        params.add(nvVouchersNo);

        MyNameValue nvOrderNo = new MyNameValue("orderNo",
                orderNo);
        params.add(nvOrderNo);

        MyNameValue nvFlag = new MyNameValue("flag", "useCashCoupon");
        params.add(nvFlag);

        String resJson = ServiceHttpConnect.sendRequestPostByEncrypt(context, params, Utils.getBaseUrl(context),
                60000);
        return resJson;
    }


    /**
     * 检查代金券
     *
     * @param context
     * @return
     */
    public static String checkVoucherValid(Context context, String voucherList,
                                           String amount) throws Exception {

        List<MyNameValue> params = new ArrayList<>();

        // Checks vouchers with flag checkCashCouponValid. voucherList goes under vouchersNo, the
        // key trade uses for its vouchersNos. amount goes under transAmount, as in getVouchers,
        // and customerNo is the stored merchant code.
        MyNameValue nvRequest = new MyNameValue("requestType", "cashCouponHandle");
        params.add(nvRequest);

        MyNameValue nvUsername = new MyNameValue("username", SaveInfoUtil.getUserId
                (context));
        params.add(nvUsername);

        MyNameValue nvLoginKey = new MyNameValue("loginKey", SaveInfoUtil.getLoginKey
                (context));
        params.add(nvLoginKey);

        MyNameValue nvValidate = new MyNameValue("validate", "true");
        params.add(nvValidate);

        MyNameValue nvVouchersNo = new MyNameValue("vouchersNo",
                voucherList);
        params.add(nvVouchersNo);

        MyNameValue nvCustomerNo = new MyNameValue("customerNo",
                SaveInfoUtil.getMerchantCode(context));
        params.add(nvCustomerNo);

        MyNameValue nvTransAmount = new MyNameValue("transAmount",
                amount);
        params.add(nvTransAmount);

        MyNameValue nvFlag = new MyNameValue("flag", "checkCashCouponValid");
        params.add(nvFlag);

        String resJson = ServiceHttpConnect.sendRequestPostByEncrypt(context, params, Utils.getBaseUrl(context),
                60000);
        return resJson;
    }
}
