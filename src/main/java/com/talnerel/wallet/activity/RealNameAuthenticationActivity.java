/*
 * Loads the merchant's profile and identity-verification status and shows them. Every onResume
 * calls getPersonalInfo, which fetches personal info on a worker thread, parses it in handleResult
 * and posts GET_INFO_SUCCESS to the handler. That branch fills the profile and settlement-account
 * fields, then starts another thread that waits about half a second and calls toGetCustomerStatus.
 * That status response is parsed by handleResultStatus into customerStatusBean, and the
 * GET_SUCCESS branch shows verification state, the daily limit and today's amount, and persists
 * level, picStatus and settle card through SaveInfoUtil. The beans and picStatus are written on
 * worker threads before the matching message is posted, and are read by the handler; picStatus
 * also decides whether tapping the verification row opens the ID-card flow.
 */
package com.talnerel.wallet.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import androidx.core.content.ContextCompat;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talnerel.wallet.R;
import com.talnerel.wallet.application.OApplication;
import com.talnerel.http.entity.account.BaseCustomerInfoBean;
import com.talnerel.wallet.bean.CustomerStatusBean;
import com.talnerel.http.entity.HttpClientBean;
import com.talnerel.base.util.ActivityStack;
import com.talnerel.wallet.util.SaveInfoUtil;
import com.talnerel.wallet.util.ServerInterface;
import com.talnerel.wallet.util.UIHelper;
import com.talnerel.wallet.util.Utils;

/**
 * 我的资料
 *
 */
public class RealNameAuthenticationActivity extends Activity implements View.OnClickListener {
    /**
     * Message codes for the handler: GET_INFO_* belong to the personal-info request, GET_FAILED
     * and GET_SUCCESS to the status request, and CONNECT_SERVER_FAIL to personal-info codes that
     * are neither "00", "01" nor force-quit.
     */
    protected static final int GET_INFO_FAILED = 100;
    protected static final int GET_INFO_SUCCESS = 200;
    protected static final int GET_FAILED = 300;
    private static final int GET_SUCCESS = 400;
    private static final int CONNECT_SERVER_FAIL = 500;
    private TextView tv_current_card_limit;
    private TextView tv_customer_number;
    private TextView tv_customer_name;
    private TextView tv_identity_number;
    private TextView tv_address;
    private LinearLayout ll_card_auth_result_text;
    private ImageView id_img_result_icon;
    private TextView tv_card_auth_result;
    private Button btn_modify_settle_account;
    private TextView tv_account_name;
    private TextView tv_settle_account_openbank;
    private TextView tv_account_openbank_number;
    /**
     * Assigned by handleResultStatus before GET_SUCCESS is posted, and read only in that branch.
     */
    private CustomerStatusBean customerStatusBean;
    /**
     * Stays null until the first GET_SUCCESS, so before that a tap on the verification row does
     * nothing.
     */
    private String picStatus;
    private BaseCustomerInfoBean baseCustomerInfoBean;
    private ImageView title_left;
    private TextView title_mid;
    private String auditDesc;
    private TextView tv_day_SuccessAmount;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.my_authentication_info_old);
        initView();
        // Data loading starts in onResume, not here, so the screen refreshes each time it returns
        // to the foreground.
        initListener();
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        ActivityStack.removeActivity(this);
    }


    private void initView() {
        // Registered here and removed in onDestroy.
        ActivityStack.addActivity(this);

        title_mid = (TextView) findViewById(R.id.title_mid);
        title_left = (ImageView) findViewById(R.id.title_left);
        title_mid.setText(getString(R.string.real_personal_data));

        tv_current_card_limit = (TextView) findViewById(R.id.tv_current_card_limit);
        tv_customer_number = (TextView) findViewById(R.id.tv_customer_number); // 商户编号
        tv_customer_name = (TextView) findViewById(R.id.tv_customer_name);
        tv_identity_number = (TextView) findViewById(R.id.tv_identity_number);
        tv_address = (TextView) findViewById(R.id.tv_address);

        ll_card_auth_result_text = (LinearLayout) findViewById(R.id.ll_card_auth_result_text);
        id_img_result_icon = (ImageView) findViewById(R.id.id_img_result_icon);
        tv_card_auth_result = (TextView) findViewById(R.id.tv_card_auth_result);


        btn_modify_settle_account = (Button) findViewById(R.id.btn_modify_settle_account);
        tv_account_name = (TextView) findViewById(R.id.tv_account_name);
        tv_settle_account_openbank = (TextView) findViewById(R.id.tv_settle_account_openbank);
        tv_account_openbank_number = (TextView) findViewById(R.id.tv_account_openbank_number);
        tv_day_SuccessAmount = (TextView) findViewById(R.id.tv_day_SuccessAmount);
    }

    private void initListener() {
        title_left.setOnClickListener(this);
        ll_card_auth_result_text.setOnClickListener(this);
        btn_modify_settle_account.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_card_auth_result_text: // 去实名认证
                // Only "02" and "03", which GET_SUCCESS labels not submitted and failed, lead to
                // the ID-card upload; "00", "01" and null ignore the tap.
                if ("03".equals(picStatus) || "02".equals(picStatus)) {
                    AuthenticatioIdentityCardPicActivity.toAuthenticatioIdentityCardPicActivityWihtInfo(
                            this, null, null, true
                    );
                    OApplication.JUMP = "REAL_NAME";
                    finish();
                }
                break;
            case R.id.btn_modify_settle_account: // 去修改结算账号
                // This screen does not finish here, so when the user comes back, onResume reloads
                // the account data.
                AuthenticationSettleCardActivity.toAuthenticationSettleCardActivityByUpdate(this);
                break;
            case R.id.title_left:
                finish();
                break;
        }
    }

    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        @SuppressLint("NewApi")
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case GET_INFO_SUCCESS:
                    // The merchant code comes from the locally saved value, not from the
                    // personal-info response.
                    tv_customer_number.setText(SaveInfoUtil.getMerchantCode(RealNameAuthenticationActivity.this));
                    tv_customer_name.setText(baseCustomerInfoBean.getCustomerName());
                    tv_identity_number.setText(Utils.hideIdCard(baseCustomerInfoBean.getIdentityNo()));
                    tv_address.setText(baseCustomerInfoBean.getAddress());

                    /**
                     * 判断结算账号是否为空
                     */
                    if (baseCustomerInfoBean.getBankAccountNo() != null && !"".equals(baseCustomerInfoBean.getBankAccountNo())) {
                        // A non-empty account number sets the button to "revise", shows the masked
                        // card number and caches the number via setCardNo; null or "" only sets
                        // the button to the qualification label and leaves the account fields
                        // unchanged.
                        btn_modify_settle_account.setText(getString(R.string.revise));
                        tv_account_name.setText(baseCustomerInfoBean.getBankAccountName());
                        tv_settle_account_openbank.setText(baseCustomerInfoBean.getOpenBankName());
                        tv_account_openbank_number.setText(Utils.hideCardNo(baseCustomerInfoBean.getBankAccountNo()));
                        SaveInfoUtil.setCardNo(RealNameAuthenticationActivity.this,baseCustomerInfoBean.getBankAccountNo());
                    } else {
                        btn_modify_settle_account.setText(getString(R.string.qualification));
                    }
                    // 延时请求认证状态
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                // Five 100 ms sleeps give about 500 ms of delay before the status
                                // request; the loading bar opened in getPersonalInfo stays up
                                // until a status branch closes it.
                                for (int i = 0; i < 5; i++) {
                                    Thread.sleep(100);
                                }
                                toGetCustomerStatus();
                            } catch (Exception e) {
                                e.printStackTrace();
                                // An interruption during the sleep skips the status request and
                                // reports a status failure instead.
                                Utils.sendMsgToHandler(handler, GET_FAILED);
                            }
                        }
                    }).start();
                    break;
                case GET_INFO_FAILED:
                    // Closes the bar opened in getPersonalInfo; no status request is started on
                    // this path.
                    Utils.closebar();
                    Utils.showToast(RealNameAuthenticationActivity.this, getString(R.string.get_customer_failed));
                    break;
                case GET_FAILED: // 请求失败
                    Utils.closebar();
                    Utils.showToast(RealNameAuthenticationActivity.this, getString(R.string.get_customer_status_faile));
                    break;
                case GET_SUCCESS:
                    Utils.closebar();
                    // A picStatus outside "00"–"03", including null, leaves the icon and result
                    // text as they were.
                    picStatus = customerStatusBean.getPicStatus();

                    if ("00".equals(picStatus)) {
                        // "00" gives the authenticated text with finish_tip, and "01" gives
                        // submitted with pending_tip.
                        tv_card_auth_result.setText(R.string.authenticated);
                        id_img_result_icon.setBackground(ContextCompat.getDrawable(
                                RealNameAuthenticationActivity.this,R.drawable.finish_tip));
                    } else if ("01".equals(picStatus)) {
                        tv_card_auth_result.setText(R.string.submited);
                        id_img_result_icon.setBackground(ContextCompat.getDrawable(
                                RealNameAuthenticationActivity.this,R.drawable.pending_tip));
                    } else if ("02".equals(picStatus)) {
                        id_img_result_icon.setBackground(ContextCompat.getDrawable(
                                RealNameAuthenticationActivity.this,R.drawable.no_finish_tip));
                        tv_card_auth_result.setText(R.string.no_submit);
                    } else if ("03".equals(picStatus)) {
                        tv_card_auth_result.setText(R.string.authenticate_fail);
                        id_img_result_icon.setBackground(ContextCompat.getDrawable(
                                RealNameAuthenticationActivity.this, R.drawable.no_finish_tip));
                    }


                    //商户等级,商户秒到卡编号
                    String customerTypeLevel = customerStatusBean.getCustomerTypeLevel();
                    // These three values are persisted through SaveInfoUtil on every GET_SUCCESS,
                    // whatever they are.
                    String settleCard4ys = customerStatusBean.getSettleCard4ys();
                    //保存商户等级
                    SaveInfoUtil.saveCustomerLevel(RealNameAuthenticationActivity.this, customerTypeLevel);
                    //保存商户认证状态信息
                    SaveInfoUtil.savePicStatus(RealNameAuthenticationActivity.this, picStatus);
                    //保存商户秒到卡编号
                    SaveInfoUtil.saveSettleCard4ys(RealNameAuthenticationActivity.this, settleCard4ys);

                    //当前交易限额
                    String dailyLimit = customerStatusBean.getDailyLimit();
                    // A null or empty limit shows "0.00"; otherwise the server string is
                    // reformatted with Utils.formatRegualAmount. Today's amount below follows the
                    // same rule.
                    if (dailyLimit != null && !"".equals(dailyLimit)) {
                        dailyLimit = Utils.formatRegualAmount(dailyLimit);
                        tv_current_card_limit.setText(dailyLimit);
                    } else {
                        tv_current_card_limit.setText("0.00");
                    }
                    //商户当前交易额
                    String daySuccessAmount = customerStatusBean.getDaySuccessAmount();
                    if(daySuccessAmount!=null&&!"".equals(daySuccessAmount)){
                        daySuccessAmount = Utils.formatRegualAmount(daySuccessAmount);
                        tv_day_SuccessAmount.setText(daySuccessAmount);
                    }else{
                        tv_day_SuccessAmount.setText("0.00");
                    }


                    // Overwritten only by a non-empty description, so an earlier value survives a
                    // later empty one.
                    if (customerStatusBean.getAuditDesc() != null && !"".equals(customerStatusBean.getAuditDesc())) {
                        auditDesc = customerStatusBean.getAuditDesc();
                    }
                    break;
                case CONNECT_SERVER_FAIL:
                    Utils.closebar();
                    Utils.showToast(RealNameAuthenticationActivity.this,
                        getResources().getString(R.string.connect_serve_exception));
                    break;
            }
        }
    };


    //-----------------------------用户的基本信息-----------------------------------//
    private void getPersonalInfo() {
        // Without a network nothing is requested and no loading bar or message is shown. The bar
        // opened here is closed by the GET_SUCCESS, GET_FAILED, GET_INFO_FAILED,
        // CONNECT_SERVER_FAIL and force-offline paths.
        if(Utils.isNetworkConnected(this)){
            Utils.loadingBar(this,null,0,10);
            // The ServerInterface call runs off the main thread, and handleResult runs on this
            // same worker thread.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        String resJson = ServerInterface.getPersonalInfo(RealNameAuthenticationActivity.this,
                            Utils.getBaseUrl(RealNameAuthenticationActivity.this),
                            SaveInfoUtil.getUserId(RealNameAuthenticationActivity.this),
                            SaveInfoUtil.getLoginKey(RealNameAuthenticationActivity.this)
                        );
                        // Any exception thrown by the request itself becomes GET_INFO_FAILED.
                        handleResult(resJson);
                    } catch (Exception e) {
                        e.printStackTrace();
                        Utils.sendMsgToHandler(handler, GET_INFO_FAILED);
                    }
                }
            }).start();
        }
    }


    protected void handleResult(String resJson) {
        try {
            // A null response makes Gson return null, and an unparsable one makes it throw; both
            // end in the catch below and post GET_INFO_FAILED.
            HttpClientBean httpClientBean = Utils.getGson().fromJson(resJson, HttpClientBean.class);
            String code = httpClientBean.getCode();
            if ("00".equals(code)) {
                String mobiledata = httpClientBean.getMobileData();
                // Assigned before the message is sent, so the GET_INFO_SUCCESS branch reads the
                // fresh bean.
                baseCustomerInfoBean = Utils.getGson().fromJson(mobiledata, BaseCustomerInfoBean.class);
                Message message = Message.obtain();
                message.what = GET_INFO_SUCCESS;
                handler.sendMessage(message);
            } else if ("01".equals(code)) {
                // Code "01" gets the same treatment as a parse error.
                UIHelper.sendMsgToHandler(handler, GET_INFO_FAILED);
            } else {
                // For any other code, if Utils.isForceQuit accepts the trimmed code, the bar is
                // closed and the offline dialog shown without posting a message; otherwise
                // CONNECT_SERVER_FAIL is posted.
                if (Utils.isForceQuit(httpClientBean.getCode().trim())) {
                    Utils.closebar();
                    Utils.showForceOfflineDialog(RealNameAuthenticationActivity.this, httpClientBean.getCode().trim());
                    return;
                }else {
                    Utils.sendMsgToHandler(handler, CONNECT_SERVER_FAIL);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            UIHelper.sendMsgToHandler(handler, GET_INFO_FAILED);
        }
    }


    //-----------------------------用户认证状态信息-----------------------------------//

    private void toGetCustomerStatus() {
        // Without a network connection no status request is made and no message is posted.
        if(Utils.isNetworkConnected(this)){
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        String resJson = ServerInterface.getCustomerStatus(RealNameAuthenticationActivity.this,
                                Utils.getBaseUrl(RealNameAuthenticationActivity.this),
                                SaveInfoUtil.getUserId(RealNameAuthenticationActivity.this),
                                SaveInfoUtil.getLoginKey(RealNameAuthenticationActivity.this));
                        // Exceptions from the request or from parsing in handleResultStatus reach
                        // the catch below and become GET_FAILED, and the log line is skipped.
                        handleResultStatus(resJson);
                        Log.i("", "认证状态信息："+resJson);
                    } catch (Exception e) {
                        Utils.sendMsgToHandler(handler, GET_FAILED);
                    }
                }
            }).start();

        }

    }

    protected void handleResultStatus(String resJson) {
        // A null response posts GET_FAILED directly; parse exceptions are not caught here but
        // propagate to toGetCustomerStatus.
        if (resJson == null) {
            Utils.sendMsgToHandler(handler, GET_FAILED);
        } else {
            HttpClientBean httpClientBean = Utils.getGson().fromJson(resJson, HttpClientBean.class);
            // The code is trimmed before comparing, so " 00" also counts as success.
            if (httpClientBean.getCode() != null && "00".equals(httpClientBean.getCode().trim())) {
                customerStatusBean = Utils.getGson().fromJson(httpClientBean.getMobileData(), CustomerStatusBean.class);
                Utils.sendMsgToHandler(handler, GET_SUCCESS);
            } else {
                // Force-quit codes are handled as in handleResult: close the bar, show the dialog
                // and post nothing.
                if (Utils.isForceQuit(httpClientBean.getCode().trim())) {
                    Utils.closebar();
                    Utils.showForceOfflineDialog(RealNameAuthenticationActivity.this, httpClientBean.getCode().trim());
                    return;
                } else {
                    Utils.sendMsgToHandler(handler, GET_FAILED);
                }
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on first start and on every return, repeating both requests in sequence.
        getPersonalInfo();
    }

}
