/*
 * Shows the debit-card binding form for the card number passed in the launching Intent under
 * "cardNo", with a bank spinner, phone number and SMS code fields. onCreate builds the bank list,
 * then the views, then the listeners. Choosing a bank updates OApplication.bankName and bankCode;
 * the resend button requests an SMS code and the next button captures the phone and code and opens
 * SubmitCardInfoActivity. next() sends the bind request on a worker thread using the stored holder
 * name and ID number, and handler turns the outcome into a dialog that closes the screen on
 * success.
 */
package com.talnerel.wallet.activity;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.talnerel.wallet.R;
import com.talnerel.wallet.adapter.StringSpinnerAdapter;
import com.talnerel.wallet.application.OApplication;
import com.talnerel.http.entity.HttpClientBean;
import com.talnerel.base.util.ActivityStack;
import com.talnerel.wallet.util.SaveInfoUtil;
import com.talnerel.wallet.util.ServerInterface;
import com.talnerel.wallet.util.Utils;
import com.talnerel.wallet.widget.MessageDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * 绑定借记卡
 *
 */
public class AddDebitCardActivity extends Activity implements View.OnClickListener, AdapterView.OnItemSelectedListener {

    private ImageView iv_back;
    private EditText et_mobile_number, verification_code;//银行卡预留的手机号码 和验证码
    private TextView cardholder_name, debit_card_num;//持卡人姓名 和借记卡号
    private Button bt_next, btn_resend;
    private TextView tv_title;
    private Spinner bankSpinner;
    /**
     * Written only by getBankCode; null until a bank at position 1 or above is picked, and
     * unchanged if the prompt is reselected.
     */
    private String bankCode;
    /**
     * Spinner entries; index 0 is a prompt and indexes 1 to 16 must match the cases in
     * getBankCode.
     */
    private List<String> bankList = new ArrayList<String>();
    private StringSpinnerAdapter adapter;
    /**
     * Holds the last result dialog builder so the next one can dismiss it first.
     */
    private MessageDialog.Builder builder;
    /**
     * What values of handler messages from next(); only their distinctness within this class
     * matters.
     */
    private static final int BIND_CARD_SUCC = 3;
    // 绑定银行卡失败
    private static final int BIND_CARD_FAILED = 4;
    //银行卡绑定失败,账号，手机号、户主姓名、证件号码不匹配
    private static final int BIND_CARD_FAILED_01 = 5;
    private static final int GET_CUSTOMER_SUCC = 6;
    private static final int GET_CUSTOMER_FAIL = 7;
    /**
     * Read from the Intent extra "cardNo" in initView; null when the extra is absent.
     */
    private String cardNo;
    private String mobile_number;// 手机号码
    private String verificationCode;//验证码
    /**
     * legalPerson and identityNo are not read by next(), which takes the name and ID from
     * SaveInfoUtil instead.
     */
    private String legalPerson;//持卡人姓名
    private String identityNo;//身份证号码

    /**
     * Built on the main thread with the activity, so its cases run there and can show dialogs.
     * Each one closes the loading bar; BIND_CARD_FAILED_01 displays the server text from msg.obj,
     * the others fixed string resources.
     */
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case BIND_CARD_SUCC:
                    Utils.closebar();
                    toShowDialogBindDeviceResult(AddDebitCardActivity.this, getString(R.string.bind_credit_card_succ),
                            true);
                    break;
                case BIND_CARD_FAILED:
                    Utils.closebar();
                    toShowDialogBindDeviceResult(AddDebitCardActivity.this,
                            getString(R.string.bind_credit_card_failed), false);
                    break;
                case BIND_CARD_FAILED_01: //账号，手机号、户主姓名、证件号码不匹配
                    Utils.closebar();
                    String message = (String) msg.obj;
                    toShowDialogBindDeviceResult(AddDebitCardActivity.this, message, false);
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initBankList runs before initView so the adapter wraps a filled list, and initView
        // before initListener so the views are non-null when listeners are attached.
        setContentView(R.layout.bind_credit_jieji_card);
        initBankList();
        initView();
        initListener();
    }

    private void initView() {
        // Balanced by removeActivity in onDestroy.
        ActivityStack.addActivity(this);
        tv_title = (TextView) findViewById(R.id.title_mid);
        // Uses the same title string resource as the credit-card screen.
        tv_title.setText(getString(R.string.add_credit_card));
        iv_back = (ImageView) findViewById(R.id.title_left);
        bt_next = (Button) findViewById(R.id.btn_next_debit_card);

        debit_card_num = (TextView) findViewById(R.id.tv_debit_card_num); //借记卡
        bankSpinner = (Spinner) findViewById(R.id.spinner_bank2);
        cardholder_name = (TextView) findViewById(R.id.tv_cardholder_name4_debit);
        et_mobile_number = (EditText) findViewById(R.id.et_mobile_number4_debit);
        verification_code = (EditText) findViewById(R.id.et_verification_code4_debit);
        btn_resend = (Button) findViewById(R.id.btn_resend_bind_credit_card);

        adapter = new StringSpinnerAdapter(this, bankList);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        bankSpinner.setAdapter(adapter);
        // setText(null) on a missing extra just shows an empty card number.
        cardNo = getIntent().getStringExtra("cardNo");
        debit_card_num.setText(cardNo);//借记卡号
    }

    private void initListener() {
        iv_back.setOnClickListener(this);
        bt_next.setOnClickListener(this);
        btn_resend.setOnClickListener(this);//获取验证码
        bankSpinner.setOnItemSelectedListener(this);
    }

    private void initBankList() {
        // Position 0 is a prompt with no bank code.
        bankList.add("请选择开户银行"); // 0
        bankList.add("中国工商银行");  //1
        bankList.add("中国农业银行");
        bankList.add("中国银行");
        bankList.add("中国建设银行");
        bankList.add("中国农业发展银行");//5
        bankList.add("交通银行");
        bankList.add("中信银行");
        bankList.add("中国光大银行");
        bankList.add("华夏银行");
        bankList.add("中国民生银行"); //10
        bankList.add("广东发展银行");
        bankList.add("深圳发展银行/平安银行");
        bankList.add("招商银行");
        bankList.add("兴业银行");
        bankList.add("上海浦东发展银行"); //15
        bankList.add("中国邮政储蓄银行");

    }

    /**
     * Translates a spinner position into bankCode, e.g. position 5 yields "203". Positions 0 and
     * above 16 hit default and keep the previous value, so the cases must track the order in
     * initBankList.
     */
    private void getBankCode(int position) {
        switch (position) {
            case 1:
                bankCode = "102";
                break;

            case 2:
                bankCode = "103";
                break;
            case 3:
                bankCode = "104";
                break;
            case 4:
                bankCode = "105";
                break;
            case 5:
                bankCode = "203";
                break;
            case 6:
                bankCode = "301";
                break;
            case 7:
                bankCode = "302";
                break;
            case 8:
                bankCode = "303";
                break;
            case 9:
                bankCode = "304";
                break;
            case 10:
                bankCode = "305";
                break;
            case 11:
                bankCode = "306";
                break;
            case 12:
                bankCode = "307";
                break;
            case 13:
                bankCode = "308";
                break;
            case 14:
                bankCode = "309";
                break;
            case 15:
                bankCode = "310";
                break;
            case 16:
                bankCode = "403";
                break;
            default:
                break;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_resend_bind_credit_card: //发送验证码
                // Trimmed first so stray spaces do not fail validation; the SMS request is sent
                // only if Utils.isMobile accepts the number.
                mobile_number = et_mobile_number.getText().toString().trim();
                if (Utils.isMobile(this, mobile_number)) {
                    Utils.sendMessage(null, this, btn_resend, 30, mobile_number, null, "", 13);
                }
                break;
            case R.id.btn_next_debit_card: //下一步
                // Values are stored in fields at click time; the Intent carries no extras, so none
                // reach SubmitCardInfoActivity through it.
                verificationCode = verification_code.getText().toString().trim();// 验证码
                mobile_number = et_mobile_number.getText().toString().trim();//手机号码
                Intent intent = new Intent(AddDebitCardActivity.this, SubmitCardInfoActivity.class);
                startActivity(intent);
                break;
            case R.id.title_left: //返回按钮
                finish();
                break;
            default:
                break;
        }
    }

    /**
     * 展示对话框
     *
     * @param context
     */
    private void toShowDialogBindDeviceResult(Context context, String message, final boolean result) {
        // Dismisses any earlier dialog so at most one result dialog from this screen is showing.
        if (builder != null) {
            builder.dismiss();
            builder = null;
        }
        builder = new MessageDialog.Builder(context);
        builder.setMessage(message);
        builder.setTitle(getString(R.string.waring_tip));
        builder.setPositiveButton(getString(R.string.ensure), new android.content.DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // Confirming a success closes the activity; after a failure the user stays on the
                // form.
                if (result)
                    finish();
            }
        });
        builder.create().show();
    }

    /**
     * 下一步 绑定银行卡
     */
    private void next() {
        // 判断网络是否连接
        if (Utils.isNetworkConnected(this)) {
            // Reached only when Utils.isNetworkConnected is true. After the loading bar appears, a
            // new thread makes the blocking call so the main thread stays free; "10" fills the
            // slot where the credit-card screen sends the expiry, and the holder name and ID
            // number come from SaveInfoUtil rather than the form.
            Utils.loadingBar(this, null, 0, 10);
            // 开启线程发送请求
            new Thread(new Runnable() {

                @Override
                public void run() {
                    try {
                        // 请求后的json数据
                        String resJson = ServerInterface.bindCard(AddDebitCardActivity.this,
                                Utils.getBaseUrl(AddDebitCardActivity.this),
                                SaveInfoUtil.getUserId(AddDebitCardActivity.this),
                                SaveInfoUtil.getLoginKey(AddDebitCardActivity.this), cardNo, "10", mobile_number,//10 借记卡
                                SaveInfoUtil.getPerosonalName(AddDebitCardActivity.this),
                                SaveInfoUtil.getIdentityNo(AddDebitCardActivity.this), "", "PERSON");
                        // 解析json数据
                        HttpClientBean httpClientBean = Utils.getGson().fromJson(resJson, HttpClientBean.class);
                        // 判断请求后的返回 码
                        if (httpClientBean.getCode() != null && "00".equals(httpClientBean.getCode().trim())) {

                            // "00" closes the bar, records card status "00" and posts
                            // BIND_CARD_SUCC; "01" posts the server message, a force-quit code
                            // shows the offline dialog, and anything else posts BIND_CARD_FAILED.
                            Utils.closebar(); // 关闭进度框
                            SaveInfoUtil.setCardStatus(AddDebitCardActivity.this, "00"); // 保存一卡通的状态
                            // 绑定成功
                            Utils.sendMsgToHandler(handler, BIND_CARD_SUCC, httpClientBean.getMsg());
                        } else if ("01".equals(httpClientBean.getCode().trim())) {
                            Utils.sendMsgToHandler(handler, BIND_CARD_FAILED_01, httpClientBean.getMsg());
                        } else if (Utils.isForceQuit(httpClientBean.getCode().trim())) {
                            // Runs on the worker thread itself rather than through handler.
                            Utils.showForceOfflineDialog(AddDebitCardActivity.this, httpClientBean.getCode().trim());

                        } else { // 绑定失败
                            Utils.sendMsgToHandler(handler, BIND_CARD_FAILED);
                        }
                    } catch (Exception e) {
                        // Request or parse errors are printed here and no message reaches handler.
                        e.printStackTrace();
                    }
                }
            }).start();
        }
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // Filters on the spinner id; the initial layout also reports position 0, setting bankName
        // to the prompt text while bankCode stays as it was.
        switch (parent.getId()) {
            case R.id.spinner_bank2:
                // Writes a static field, so the last chosen name outlives this screen.
                OApplication.bankName = (String) bankSpinner.getItemAtPosition(position);
                getBankCode(position);
                break;

            default:
                break;
        }

    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Keeps ActivityStack from holding a destroyed activity.
        ActivityStack.removeActivity(this);
    }
}
