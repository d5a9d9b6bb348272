/*
 * Shows the credit-card binding form for the card number passed in the launching Intent under
 * "cardNo", with a bank spinner, expiry picker, CV code, phone number and SMS code fields.
 * onCreate fills the bank list, finds the views and attaches listeners, in that order. Picking a
 * bank stores its name in OApplication.bankName and a code in bankCode. The resend button requests
 * an SMS code, and the next button reads the form and opens SubmitCardInfoActivity. next() sends a
 * bind request on a worker thread and reports back through handler, whose result dialog closes the
 * screen on success.
 */
package com.talnerel.wallet.activity;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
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
 * 绑定信用卡
 *
 */
public class AddCreditCardActivity extends Activity implements View.OnClickListener, AdapterView.OnItemSelectedListener {

    private TextView tv_title;
    private ImageView iv_back;
    private Button bt_next, btn_resend;
    private TextView credit_card_num, tv_time, cardholder_name;
    private Spinner bankSpinner;
    /**
     * Set only by getBankCode; stays null until a bank at position 1 or higher is chosen, and
     * keeps its last value if the prompt entry is picked again.
     */
    private String bankCode;
    /**
     * Spinner entries; index 0 is a prompt and indexes 1 to 16 line up with the cases in
     * getBankCode, so inserting or reordering a bank means renumbering both.
     */
    private List<String> bankList = new ArrayList<String>();
    private StringSpinnerAdapter adapter;
    /**
     * Last dialog builder shown, kept so the next result dialog can dismiss it first.
     */
    private MessageDialog.Builder builder;
    /**
     * Message codes posted from the worker thread in next() to handler; they only need to differ
     * from each other within this class.
     */
    private static final int BIND_CARD_SUCC = 3;
    // 绑定银行卡失败
    private static final int BIND_CARD_FAILED = 4;
    //银行卡绑定失败,账号，手机号、户主姓名、证件号码不匹配
    private static final int BIND_CARD_FAILED_01 = 5;

    /**
     * Comes from the Intent extra "cardNo" and is null if the launcher did not supply it.
     */
    private String cardNo; // 信用卡号
    private String time; // 信用卡的到期时间

    private EditText et_mobile_number; // 手机号码
    private String mobile_number;
    private EditText verification_code; // 验证码
    private String verificationCode; // 验证码

    private EditText cv_code_num; // CV校验码
    private String cvCode; // cv 校验码

    private String legalPerson; // 银行卡的持卡人姓名
    private String identityNo; // 身份证号码

    /**
     * Constructed with the activity on the main thread, so handleMessage runs there and may touch
     * dialogs that the worker thread must not. Each case closes the loading bar before showing a
     * result; success and plain failure use fixed string resources, while BIND_CARD_FAILED_01
     * shows the server's own text carried in msg.obj.
     */
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case BIND_CARD_SUCC: // 绑定银行卡成功
                    Utils.closebar();
                    toShowDialogBindDeviceResult(AddCreditCardActivity.this, getString(R.string.bind_credit_card_succ),
                            true);
                    break;
                case BIND_CARD_FAILED: // 绑定银行卡失败
                    Utils.closebar();
                    toShowDialogBindDeviceResult(AddCreditCardActivity.this,
                            getString(R.string.bind_credit_card_failed), false);
                    break;
                case BIND_CARD_FAILED_01: //账号，手机号、户主姓名、证件号码不匹配
                    Utils.closebar();
                    String message = (String)msg.obj;
                	toShowDialogBindDeviceResult(AddCreditCardActivity.this, message,false);
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Order matters: the list is filled before initView wraps it in the adapter, and views are
        // found before initListener uses them, otherwise the listener calls would hit null fields.
        setContentView(R.layout.bind_credit_card_new);
        initBankList();
        initView();
        initListener();
    }

    private void initView() {
        // Registered here and removed in onDestroy, so ActivityStack tracks this screen for its
        // whole life.
        ActivityStack.addActivity(this);
        tv_title = (TextView) findViewById(R.id.title_mid);
        tv_title.setText(getString(R.string.add_credit_card));
        iv_back = (ImageView) findViewById(R.id.title_left);
        bt_next = (Button) findViewById(R.id.btn_next_bind_new);
        credit_card_num = (TextView) findViewById(R.id.tv_credit_card_number); // 信用卡号
        bankSpinner = (Spinner) findViewById(R.id.spinner_bank3);

        tv_time = (TextView) findViewById(R.id.tv_term_of_validity4_credit); // 信用卡有效期

        cv_code_num = (EditText) findViewById(R.id.et_cv_code_number); // 信用卡cv校验码
        cardholder_name = (TextView) findViewById(R.id.tv_cardholder_name4_credit); // 持卡人姓名
        et_mobile_number = (EditText) findViewById(R.id.et_mobile_number4_credit);//手机号
        verification_code = (EditText) findViewById(R.id.et_verification_code4_credit);//验证码
        btn_resend = (Button) findViewById(R.id.btn_resend_bind_credit_card1);
      
        adapter = new StringSpinnerAdapter(this, bankList);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        bankSpinner.setAdapter(adapter);
        // When the extra is absent this is null, and setText(null) leaves the card number field
        // empty.
        cardNo = getIntent().getStringExtra("cardNo");
        credit_card_num.setText(cardNo);// 信用卡号
        Log.i("", "cardNo" + cardNo);
    }

    private void initListener() {
        iv_back.setOnClickListener(this);
        bt_next.setOnClickListener(this);
        tv_time.setOnClickListener(this); // 信用卡有效期
        btn_resend.setOnClickListener(this);//验证码
        bankSpinner.setOnItemSelectedListener(this);//开户银行
    }

    private void initBankList() {
        // Index 0 is prompt text, not a bank; getBankCode has no case for it.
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
     * Maps a spinner position to the code string kept in bankCode, e.g. position 1 gives "102" and
     * position 16 gives "403". Position 0 and anything past 16 fall to default and leave bankCode
     * unchanged, so this switch must follow the order in initBankList.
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
            case R.id.tv_term_of_validity4_credit: // 信用卡有效期
                // The month-and-year picker writes the chosen value straight into tv_time, which
                // the next button later reads as the expiry.
                Utils.showWithoutDayDateDialog(this, tv_time);
                break;
            case R.id.btn_resend_bind_credit_card1: //验证码
                // Trimmed before validation so surrounding spaces do not reject a valid number;
                // the SMS request goes out only when Utils.isMobile accepts it.
                mobile_number = et_mobile_number.getText().toString().trim();
                if (Utils.isMobile(this, mobile_number)) {
                    Utils.sendMessage(null, this, btn_resend, 30, mobile_number, null, "", 13);
                }
                break;
            case R.id.btn_next_bind_new: // 下一步
            	// Copies the current form values into fields at click time; the Intent below
            	// carries no extras, so SubmitCardInfoActivity receives none of them through it.
            	verificationCode = verification_code.getText().toString().trim();
                time = tv_time.getText().toString().trim(); //有效期年/月
                mobile_number = et_mobile_number.getText().toString().trim(); //手机号码
                cvCode = cv_code_num.getText().toString().trim();//CV校验码  
                Log.i("", "bankCode" + bankCode);

                Intent intent = new Intent(AddCreditCardActivity.this, SubmitCardInfoActivity.class);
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
    private void toShowDialogBindDeviceResult(Context context, String message,final boolean result) {
        // Dismisses and drops any earlier builder so a new result does not open a second dialog
        // over the old one.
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
                // Only a successful bind closes the activity on confirm; after a failure the form
                // stays open for correction.
                if (result)
                    finish();
            }
        });
        builder.create().show();
    }

    /**
     * 绑定银行信用卡
     */
	private void next() {
        // 判断网络是否连接
        if (Utils.isNetworkConnected(this)) {
            // Does nothing unless Utils.isNetworkConnected is true. The loading bar is shown
            // first, then the bind request runs on a new thread to keep network work off the main
            // thread, sending cardNo, time in the second card slot, mobile_number, legalPerson,
            // identityNo and the fixed type "PERSON".
            Utils.loadingBar(this, null, 0, 10);
            // 开启线程发送请求
            new Thread(new Runnable() {

                @Override
                public void run() {
                    try {
                        // 请求后的json数据
                        String resJson = ServerInterface.bindCard(AddCreditCardActivity.this,
                                Utils.getBaseUrl(AddCreditCardActivity.this),
                                SaveInfoUtil.getUserId(AddCreditCardActivity.this),
                                SaveInfoUtil.getLoginKey(AddCreditCardActivity.this), cardNo, time, mobile_number,
                                legalPerson, identityNo, "", "PERSON");
                        // 解析json数据
                        HttpClientBean httpClientBean = Utils.getGson().fromJson(resJson, HttpClientBean.class);
                        // 判断请求后的返回 码
                        if (httpClientBean.getCode() != null && "00".equals(httpClientBean.getCode().trim())) {

                            // Code "00" closes the bar, saves card status "00" through
                            // SaveInfoUtil and posts BIND_CARD_SUCC so the dialog is built on the
                            // main thread; "01" posts the server message, a code accepted by
                            // Utils.isForceQuit goes to the forced offline dialog, and any other
                            // code posts BIND_CARD_FAILED.
                            Utils.closebar(); // 关闭进度框
                            SaveInfoUtil.setCardStatus(AddCreditCardActivity.this, "00"); // 保存一卡通的状态
                            // 绑定成功
                            Utils.sendMsgToHandler(handler, BIND_CARD_SUCC, httpClientBean.getMsg());
                        } else if ("01".equals(httpClientBean.getCode().trim())) {
                            Utils.sendMsgToHandler(handler, BIND_CARD_FAILED_01, httpClientBean.getMsg());

                        } else if (Utils.isForceQuit(httpClientBean.getCode().trim())) {
                            // Called directly on the worker thread, unlike the other branches,
                            // which go through handler.
                            Utils.showForceOfflineDialog(AddCreditCardActivity.this, httpClientBean.getCode().trim());

                        } else { // 绑定失败
                            Utils.sendMsgToHandler(handler, BIND_CARD_FAILED);
                        }
                    } catch (Exception e) {
                        // Errors from the request or from Gson parsing end here and are only
                        // printed; nothing is posted to handler.
                        e.printStackTrace();
                    }
                }
            }).start();
        }
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // The id check limits this to the bank spinner; a spinner also reports its initial
        // position 0 when laid out, which stores the prompt text as bankName and leaves bankCode
        // alone.
        switch (parent.getId()) {
            case R.id.spinner_bank3:
                // bankName is a static field on OApplication, so the chosen name stays readable by
                // other screens after this one finishes.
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
        // Pairs with addActivity in initView so the stack does not keep a destroyed activity.
        ActivityStack.removeActivity(this);
    }
}
