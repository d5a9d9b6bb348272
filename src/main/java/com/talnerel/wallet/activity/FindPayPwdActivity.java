/*
 * Collects card number, expiry, holder name, ID number and mobile number to recover the payment
 * password. The next button reads the fields and runs Utils.checkBindCardInfo and Utils.isMobile,
 * and only then calls next(). When a network is available, next() shows a loading bar and sends
 * the request on a background thread. A "00" code opens PayKeyboardActivity and finishes this
 * screen, and a force-quit code shows the offline dialog. Other codes and any exception go to the
 * handler, which closes the bar and shows a toast.
 */
package com.talnerel.wallet.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.talnerel.wallet.R;
import com.talnerel.wallet.adapter.StringSpinnerAdapter;
import com.talnerel.http.entity.HttpClientBean;
import com.talnerel.base.util.ActivityStack;
import com.talnerel.wallet.util.SaveInfoUtil;
import com.talnerel.wallet.util.ServerInterface;
import com.talnerel.wallet.util.Utils;
import com.talnerel.wallet.activity.password_key.PayKeyboardActivity;

/**
 * 找回支付密码界面
 */
public class FindPayPwdActivity extends Activity implements View.OnClickListener, AdapterView.OnItemSelectedListener {
    private TextView tv_title,tv_term_of_validity;
    private ImageView iv_back;
    private EditText et_mobile_number,et_cardholder_name,et_id_card,et_credit_card_number;
    private Button btn_next;
    /**
     * Form values are copied into these fields by onClick just before next() starts its thread,
     * and the worker reads them from here rather than from the views.
     */
    private String time,cardHolderName,identityNo,mobilePhone,cardNo,bankCode;
    private StringSpinnerAdapter adapter;

    /**
     * Handler message codes: FIND_PAY_PWD_FAILED shows a fixed failure string, and
     * FIND_PAY_PWD_FAILED_01 shows the server message carried in msg.obj.
     */
    private static final int FIND_PAY_PWD_FAILED=1;
    private static final int FIND_PAY_PWD_FAILED_01=2;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.find_pay_pwd);

        initView();
        initListener();
        // Runs after initView, so the card-number field is already bound when it is formatted.
        Utils.setCardNoForm(this, et_credit_card_number);

    }

    private void initView() {
        ActivityStack.addActivity(this);

        tv_title = (TextView) findViewById(R.id.title_mid);
        tv_title.setText(getString(R.string.find_pay_pwd));

        iv_back = (ImageView) findViewById(R.id.title_left);
        btn_next = (Button) findViewById(R.id.btn_next_find_pay_pwd);
        et_credit_card_number = (EditText) findViewById(R.id.et_credit_card_number);
        et_cardholder_name = (EditText) findViewById(R.id.et_cardholder_name);
        tv_term_of_validity = (TextView) findViewById(R.id.tv_term_of_validity);
        et_id_card = (EditText) findViewById(R.id.et_id_card1);
        et_mobile_number = (EditText) findViewById(R.id.et_mobile_number);
    }

    private void initListener() {
        iv_back.setOnClickListener(this);
        btn_next.setOnClickListener(this);

        // The edit fields also report clicks, but onClick has no case for their ids, so those
        // clicks fall through the switch and do nothing.
        et_cardholder_name.setOnClickListener(this);
        et_credit_card_number.setOnClickListener(this);
        et_id_card.setOnClickListener(this);
        et_mobile_number.setOnClickListener(this);
        tv_term_of_validity.setOnClickListener(this);
    }

    /**
     * Created as a field on the UI thread, so handleMessage runs there; it is how the worker
     * thread in next() reports failures, and both cases close the loading bar before the toast.
     */
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler(){
        public void handleMessage(Message msg) {
            switch (msg.what){
                case FIND_PAY_PWD_FAILED:
                    Utils.closebar();
                    Utils.showToast(FindPayPwdActivity.this,getString(R.string.find_pay_pwd_failed));
                    break;
                case FIND_PAY_PWD_FAILED_01:
                    Utils.closebar();
                    String str = (String) msg.obj;
                    Utils.showToast(FindPayPwdActivity.this, str);
                    break;
            }
        }
    };

    /**
     * 根据 position  获取bankCode
     * @param position
     */
    private void getBankCode(int position) {
        // Maps list positions 1 to 16 to fixed code strings stored in bankCode, for example
        // position 5 sets "203"; position 0 or any other value leaves bankCode unchanged.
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
        }
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // Selection only reads the parent's id and changes no field.
        parent.getId();
    }


    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }

    private void next(){
        // When Utils.isNetworkConnected returns false, this method does nothing further.
        if(Utils.isNetworkConnected(FindPayPwdActivity.this)){
            // Each outcome below closes this loading bar, either directly or through the handler.
            Utils.loadingBar(FindPayPwdActivity.this,null,0,10);
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        // Blocking call on the worker thread that sends the stored user id and
                        // login key together with the values captured in onClick.
                        String resJson = ServerInterface.findPayPwd(FindPayPwdActivity.this, Utils.getBaseUrl(FindPayPwdActivity.this), SaveInfoUtil.getUserId(FindPayPwdActivity.this),
                                SaveInfoUtil.getLoginKey(FindPayPwdActivity.this),cardNo,time,mobilePhone,cardHolderName,identityNo);

                        HttpClientBean httpClientBean = Utils.getGson().fromJson(resJson,HttpClientBean.class);
                        // The code is trimmed before comparing, so " 00 " also counts as success;
                        // a null code skips this branch.
                        if(httpClientBean.getCode()!=null&&"00".equals(httpClientBean.getCode().trim())){
                            Utils.closebar();
                            Intent toPayKeyboardActivity = new Intent(FindPayPwdActivity.this,PayKeyboardActivity.class);
                            // PayKeyboardActivity receives keyboardType 5 as its only extra.
                            toPayKeyboardActivity.putExtra("keyboardType",5);
                            startActivity(toPayKeyboardActivity);
                            finish();
                        }else if(Utils.isForceQuit(httpClientBean.getCode().trim())){
                            Utils.closebar();
                            Utils.showForceOfflineDialog(FindPayPwdActivity.this, httpClientBean.getCode().trim());
                        }else {
                            // When the server rejects the request, its msg text is passed to the
                            // handler as msg.obj and shown in the toast.
                            Utils.sendMsgToHandler(handler,FIND_PAY_PWD_FAILED_01,httpClientBean.getMsg());
                        }
                    } catch (Exception e){
                        // Any exception, including a failed request or a JSON parse error, ends in
                        // the fixed failure toast.
                        e.printStackTrace();
                        Utils.sendMsgToHandler(handler,FIND_PAY_PWD_FAILED);
                    }

                }
            }).start();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.tv_term_of_validity:
                // The expiry is chosen from a date dialog that writes into tv_term_of_validity,
                // and onClick later reads that text as time.
                Utils.showWithoutDayDateDialog(FindPayPwdActivity.this, tv_term_of_validity);
                break;
            case R.id.btn_next_find_pay_pwd:
                // Spaces are stripped from the card number and the other fields are trimmed. The
                // bind-card check must pass first, then the phone check, and only then does next()
                // run.
                cardNo = et_credit_card_number.getText().toString().replace(" ", "");
                time = tv_term_of_validity.getText().toString().trim();
                mobilePhone = et_mobile_number.getText().toString().trim();
                cardHolderName = et_cardholder_name.getText().toString().trim();
                identityNo = et_id_card.getText().toString().trim();
                if (Utils.checkBindCardInfo(FindPayPwdActivity.this,cardNo,time,cardHolderName,identityNo,mobilePhone)) {
                    if(Utils.isMobile(FindPayPwdActivity.this,mobilePhone)){
                        next();
                    }
                }
                break;
            case R.id.title_left:
                // Back only finishes; onDestroy then removes the activity from ActivityStack.
                finish();
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ActivityStack.removeActivity(this);
    }
}
