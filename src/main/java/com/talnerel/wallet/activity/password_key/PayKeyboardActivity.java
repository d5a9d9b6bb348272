/*
 * Shows a six-digit pay-password keypad whose digit keys get a fresh random order of 0 to 9 each
 * time the screen is created, and runs one step of a multi-screen password flow picked by the
 * keyboardType intent extra. Key taps become NumberAction codes for handleAction, which grows,
 * trims or submits the digits list; on confirm it either opens a new instance of this activity for
 * the next step, passing entered digits as extras, or starts a server request. send runs requests
 * on a worker thread and returns to the main thread through handler: success runs a callback,
 * failure posts a message code that shows a toast.
 */
package com.talnerel.wallet.activity.password_key;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talnerel.base.util.ActivityStack;
import com.talnerel.base.util.LoadingUtils;
import com.talnerel.base.util.MessageUtils;
import com.talnerel.base.util.NetworkUtils;
import com.talnerel.wallet.R;
import com.talnerel.wallet.bean.NumberAction;
import com.talnerel.http.entity.HttpClientBean;
import com.talnerel.wallet.util.SaveInfoUtil;
import com.talnerel.wallet.util.ServerInterface;
import com.talnerel.wallet.util.Utils;

import java.util.ArrayList;
import java.util.Random;

public class PayKeyboardActivity extends Activity implements View.OnClickListener, View.OnLongClickListener {

    /**
     * Digits entered so far, as key label strings in entry order; handleAction keeps the size
     * between 0 and 6.
     */
    private ArrayList<String> digits;

    private TextView titleView;
    private ImageView backView;
    private TextView tipView;

    /**
     * Six display slots; refreshPwdDisplay fills slot k with the k-th entered digit and blanks the
     * rest.
     */
    private TextView pwdDigit1;
    private TextView pwdDigit2;
    private TextView pwdDigit3;
    private TextView pwdDigit4;
    private TextView pwdDigit5;
    private TextView pwdDigit6;

    /**
     * Ten keys whose labels are reassigned from a shuffled order, so a key's id says nothing about
     * the digit it enters.
     */
    private Button key0;
    private Button key1;
    private Button key2;
    private Button key3;
    private Button key4;
    private Button key5;
    private Button key6;
    private Button key7;
    private Button key8;
    private Button key9;
    private RelativeLayout deleteLayout;

    private Button confirmButton;

    /**
     * One NumberAction reused for every tap: onClick overwrites its action code and number before
     * each handleAction call.
     */
    private NumberAction action;
    /**
     * Rebuilt from digits on every confirm.
     */
    private String inputPwd;
    /**
     * Copied from the keyboardType extra by initTitle; stays 0 for a missing or unknown type, and
     * then confirm does nothing.
     */
    private int keyboardType;


    /**
     * Created in the constructor, which the framework runs on the main thread, so it delivers to
     * the main looper; worker threads started by send use it to get back to the UI.
     */
    private Handler handler;

    public PayKeyboardActivity() {
        handler = new Handler() {

            // Codes that send posts on failure; each handled case dismisses the loading dialog and
            // shows its own toast. send is called with 102, 104 and 106.
            private static final int CARD_PWD_WRONG = 101;
            private static final int NEW_PAY_PWD_FAILED = 102;
            private static final int RESET_PAY_PWD_FAILED = 104;
            private static final int PAY_PWD_VERIFY_FAILED = 106;

            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case PAY_PWD_VERIFY_FAILED:
                        LoadingUtils.dismissLoading();
                        MessageUtils.showToast(PayKeyboardActivity.this, getString(R.string.pay_pwd_verify_failed));
                        break;
                    case NEW_PAY_PWD_FAILED:
                        LoadingUtils.dismissLoading();
                        MessageUtils.showToast(PayKeyboardActivity.this, getString(R.string.new_pay_pwd_faild));
                        break;
                    case CARD_PWD_WRONG:
                        LoadingUtils.dismissLoading();
                        MessageUtils.showToast(PayKeyboardActivity.this, getString(R.string.card_pwd_wrong));
                        break;
                    case RESET_PAY_PWD_FAILED:
                        LoadingUtils.dismissLoading();
                        MessageUtils.showToast(PayKeyboardActivity.this, getString(R.string.reset_pay_pwd_failed));
                        break;
                    default:
                            break;
                }
            }
        };
    }

    /**
     * Step 9 after a matching confirmation: sends the new password together with the old one
     * verified in step 7; failure posts 104, success ends in payPwdSaved.
     */
    private void resetPayPwd(final String payPwd, String oldPayPwd) {

        // Checked before showLoading, so an offline tap never leaves a spinner waiting on a thread
        // that was not started.
        if (!NetworkUtils.isNetworkAvailable(this)) {
            LoadingUtils.dismissLoading();
            MessageUtils.showToast(PayKeyboardActivity.this, getString(R.string.network));
            return;
        }
        // This dialog is closed either by send's success runnable on the main thread or by the
        // handler's failure case.
        LoadingUtils.showLoading(this, null, 0, 10);
        send(104, (userId, loginKey, url) -> ServerInterface.ChangePayPwd(this, url, userId, loginKey, payPwd, oldPayPwd),
                this::payPwdSaved);
    }

    /**
     * Step 3: submits the entered digits directly as the new pay password through setPayPwd;
     * failure posts 102.
     */
    private void setNewPayPwd(String pwd) {
        if (!NetworkUtils.isNetworkAvailable(this)) {
            LoadingUtils.dismissLoading();
            MessageUtils.showToast(PayKeyboardActivity.this, getString(R.string.network));
            return;
        }

        LoadingUtils.showLoading(this, null, 0, 10);
        send(102, (userId, loginKey, url) -> ServerInterface.setPayPwd(this, url, userId, loginKey, pwd), this::payPwdSaved);
    }

    private void verifyCardPwd(String pwd) {
        if (!NetworkUtils.isNetworkAvailable(this)) {
            LoadingUtils.dismissLoading();
            MessageUtils.showToast(PayKeyboardActivity.this, getString(R.string.network));
            return;
        }

        LoadingUtils.showLoading(this, null, 0, 10);

    }

    /**
     * Step 6: sends the confirmed digits through setPayPwd; failure posts 102, success ends in
     * payPwdSaved.
     */
    private void changePayPwd(final String payPwd) {

        if (!NetworkUtils.isNetworkAvailable(this)) {
            LoadingUtils.dismissLoading();
            MessageUtils.showToast(PayKeyboardActivity.this, getString(R.string.network));
            return;
        }

        LoadingUtils.showLoading(this, null, 0, 10);
        send(102, (userId, loginKey, url) -> ServerInterface.setPayPwd(this, url, userId, loginKey, payPwd), this::payPwdSaved);
    }

    /**
     * Returns a random permutation of 0 to 9 by drawing until each slot gets a digit not yet
     * placed. Because new int[10] starts as all zeros, the repeat scan always finds 0, so a drawn
     * 0 is never stored directly; instead the first 0 drawn ends the while loop with its slot left
     * at the default 0, and every later 0 is drawn again. Example: arr[0] gets 7; at i=1 a 0 is
     * drawn, zeroShuffled flips and arr[1] stays 0; any later 7 or 0 is rejected.
     */
    private int[] generateShuffledDigits() {
        //判断0是否已经生成过
        boolean zeroShuffled = true;
        Random random = new Random();
        int[] arr = new int[10];

        for (int i = 0; i < 10; i++) {
            // Goes false only when the first 0 is drawn; every other slot leaves the loop through
            // the break after storing a number.
            boolean outFor = true;

            while (outFor) {
                int number = random.nextInt(10);
                // Stays true only when number is absent from arr, which is the condition for
                // storing it.
                boolean isRepeated = true;

                //是否生成过0
                if (number == 0 && zeroShuffled) {
                    zeroShuffled = false;
                    outFor = false;
                }

                //判断本轮是否已经生成过该数
                for(int j = 0; j < 10; j++) {
                    if (number == arr[j]) {
                        isRepeated = false;
                        break;
                    }
                }

                if (isRepeated) {
                    arr[i] = number;
                    break;
                }
            }
        }

        return arr;
    }

    /**
     * Digit keys, confirm, delete and back all route through onClick; delete also gets a
     * long-click listener that clears every digit.
     */
    private void setClickListeners() {
        backView.setOnClickListener(this);
        key0.setOnClickListener(this);
        key1.setOnClickListener(this);
        key2.setOnClickListener(this);
        key3.setOnClickListener(this);
        key4.setOnClickListener(this);
        key5.setOnClickListener(this);
        key6.setOnClickListener(this);
        key7.setOnClickListener(this);
        key8.setOnClickListener(this);
        key9.setOnClickListener(this);
        confirmButton.setOnClickListener(this);
        deleteLayout.setOnClickListener(this);
        deleteLayout.setOnLongClickListener(this);
    }

    /**
     * Must run before setClickListeners and initTitle, which use the views bound here; the
     * ActivityStack entry added here is removed in onDestroy.
     */
    private void initViews() {
        ActivityStack.addActivity(this);
        titleView = (TextView) findViewById(R.id.txt_title_act_common);
        backView = (ImageView) findViewById(R.id.iv_back_act_common);

        tipView = (TextView) findViewById(R.id.txt_content_act_pay_keyboard);

        pwdDigit1 = (TextView) findViewById(R.id.txt_digit_1_act_pay_keyboard);
        pwdDigit2 = (TextView) findViewById(R.id.txt_digit_2_act_pay_keyboard);
        pwdDigit3 = (TextView) findViewById(R.id.txt_digit_3_act_pay_keyboard);
        pwdDigit4 = (TextView) findViewById(R.id.txt_digit_4_act_pay_keyboard);
        pwdDigit5 = (TextView) findViewById(R.id.txt_digit_5_act_pay_keyboard);
        pwdDigit6 = (TextView) findViewById(R.id.txt_digit_6_act_pay_keyboard);

        key0 = (Button) findViewById(R.id.btn_key_0_act_pay_keyboard);
        key1 = (Button) findViewById(R.id.btn_key_1_act_pay_keyboard);
        key2 = (Button) findViewById(R.id.btn_key_2_act_pay_keyboard);
        key3 = (Button) findViewById(R.id.btn_key_3_act_pay_keyboard);
        key4 = (Button) findViewById(R.id.btn_key_4_act_pay_keyboard);
        key5 = (Button) findViewById(R.id.btn_key_5_act_pay_keyboard);
        key6 = (Button) findViewById(R.id.btn_key_6_act_pay_keyboard);
        key7 = (Button) findViewById(R.id.btn_key_7_act_pay_keyboard);
        key8 = (Button) findViewById(R.id.btn_key_8_act_pay_keyboard);
        key9 = (Button) findViewById(R.id.btn_key_9_act_pay_keyboard);

        deleteLayout = (RelativeLayout) findViewById(R.id.ll_btn_delete);
        confirmButton = (Button) findViewById(R.id.btn_confirm_act_number_keyboard);

        digits = new ArrayList<>();
        action = new NumberAction();
    }

    /**
     * Step 7: checks the entered digits as the current pay password through inputOldPayPwd. On
     * success it opens step 8 carrying them as oldPayPwd and closes this screen; on failure it
     * posts 106.
     */
    private void forgetPayPwd(String pwd) {

        if (!NetworkUtils.isNetworkAvailable(this)) {
            LoadingUtils.dismissLoading();
            MessageUtils.showToast(PayKeyboardActivity.this, getString(R.string.network));
            return;
        }

        LoadingUtils.showLoading(this, null, 0, 10);
        send(106, (userId, loginKey, url) -> ServerInterface.inputOldPayPwd(this, url, userId, loginKey, pwd), () -> {
            Intent intent = new Intent(PayKeyboardActivity.this, PayKeyboardActivity.class);
            intent.putExtra("keyboardType", 8);
            intent.putExtra("oldPayPwd", pwd);
            startActivity(intent);
            finish();
        });
    }

    /**
     * Applies one action code: 1 appends a digit, 2 removes the last one, 3 submits, 4 clears. The
     * codes are the string literals that onClick assigns.
     */
    private void handleAction(NumberAction action, Context context) {
        if (action.getAction() == "1") {
            // A seventh digit is ignored, so the password is capped at six.
            if (digits.size() >= 6) {
                return;
            }
            digits.add(action.getNumber());
            refreshPwdDisplay();

            // Confirm is enabled, and recolored green, only on reaching exactly six digits.
            if (digits.size() == 6) {
                confirmButton.setEnabled(true);
                ColorStateList colorStateList = getResources().getColorStateList(R.color.green);
                confirmButton.setTextColor(colorStateList);
            }
            return;
        }

        if (action.getAction() == "2") {
            if (digits.size() <= 0) {
                return;
            } else {
                digits.remove(digits.size() - 1);
                refreshPwdDisplay();

                // Going from six to five is the only point where confirm is switched back off,
                // since smaller counts were already below six.
                if (digits.size() == 5) {
                    confirmButton.setEnabled(false);
                    ColorStateList colorStateList = getResources().getColorStateList(com.just.agentweb.filechooser.R.color.black);
                    confirmButton.setTextColor(colorStateList);
                }
                return;
            }
        }

        if (action.getAction() == "3") {
            // Joins the digits in entry order: digits 3, 0, 8, 1, 5, 2 give 308152.
            inputPwd = "";
            for (int i = 0; i < digits.size(); i++) {
                inputPwd += digits.get(i);
            }
            Intent intent = null;
            // Cases 1, 5 and 8 open the next step and break to the finish below, replacing this
            // screen. The other cases return and keep it open; steps 2, 3, 6 and 9 close it from
            // payPwdSaved, and step 7 from its own success callback.
            switch (keyboardType) {
                /**
                 *  从重置支付密码页面点击下一步进入确认密码
                 */
                case 1:
                    intent = new Intent(PayKeyboardActivity.this, PayKeyboardActivity.class);
                    intent.putExtra("keyboardType", 2);
                    intent.putExtra("payPwd", inputPwd);
                    startActivity(intent);

                    break;

                /**
                 * 从设置新密码进入
                 */
                case 2:
                    // Expects the payPwd extra put by step 1; a match saves the password, and a
                    // mismatch keeps this screen open with a toast.
                    String inputPwdConfirm = getIntent().getStringExtra("payPwd");
                    if (inputPwdConfirm.equals(inputPwd)) {
                        verifyPayPwd(inputPwdConfirm);
                        return;
                    } else {
                        MessageUtils.showToast(PayKeyboardActivity.this, getString(R.string.pay_pwd_inconsistent));
                        return;
                    }

                case 3:
                    setNewPayPwd(inputPwd);
                    return;
                case 4:
                    // 银行卡密码
                    verifyCardPwd(inputPwd);
                    return;

                /**
                 *  修改支付密码页面点击下一步进入输入新密码
                 */
                case 5:
                    intent = new Intent(PayKeyboardActivity.this, PayKeyboardActivity.class);
                    intent.putExtra("keyboardType", 6);
                    intent.putExtra("oldPayPwd", inputPwd);
                    startActivity(intent);

                    break;

                /**
                 * 修改支付密码
                 */
                case 6:

                    // Compares with the oldPayPwd extra put by step 5.
                    String oldInputPwd = getIntent().getStringExtra("oldPayPwd");
                    if (oldInputPwd.equals(inputPwd)) {
                        changePayPwd(inputPwd);
                        return;
                    } else {
                        MessageUtils.showToast(PayKeyboardActivity.this, getString(R.string.pay_pwd_inconsistent));
                        return;
                    }

                /**
                 * 忘记支付密码
                 */
                case 7:
                    forgetPayPwd(inputPwd);
                    return;
                /**
                 * 重置支付密码页面点击下一步进入确认密码
                 */
                case 8:
                    // Carries the old password from step 7 forward, so step 9 can send both.
                    String oldPayPwd = getIntent().getStringExtra("oldPayPwd");
                     intent = new Intent(PayKeyboardActivity.this, PayKeyboardActivity.class);
                    intent.putExtra("keyboardType", 9);
                    intent.putExtra("payPwd", inputPwd);
                    intent.putExtra("oldPayPwd", oldPayPwd);
                    startActivity(intent);

                    break;

                /**
                 * 重置支付密码
                 */
                case 9:
                    // Both extras come from step 8: payPwd is the first entry of the new password,
                    // and oldPayPwd is the password verified in step 7.
                    String inputPwdConfirm1 = getIntent().getStringExtra("payPwd");
                    String oldPayPwd4reset = getIntent().getStringExtra("oldPayPwd");
                    if (inputPwdConfirm1.equals(inputPwd)) {
                        resetPayPwd(inputPwdConfirm1, oldPayPwd4reset);
                        return;
                    } else {
                        MessageUtils.showToast(PayKeyboardActivity.this, getString(R.string.pay_pwd_inconsistent));
                        return;
                    }
                default:
                    return;
            }

            finish();
            return;
        }

        // Clears all digits and the display.
        if (action.getAction() == "4") {
            digits.clear();
            refreshPwdDisplay();
            return;
        }
    }

    /**
     * Step 2 after a matching confirmation: saves the password through setPayPwd; failure posts
     * 102.
     */
    private void verifyPayPwd(String pwd) {

        if (!NetworkUtils.isNetworkAvailable(this)) {
            LoadingUtils.dismissLoading();
            MessageUtils.showToast(PayKeyboardActivity.this, getString(R.string.network));
            return;
        }
        LoadingUtils.showLoading(this, null, 0, 10);
        send(102, (userId, loginKey, url) -> ServerInterface.setPayPwd(this, url, userId, loginKey, pwd), this::payPwdSaved);
    }

    /** The pay password is set or changed: the stored status follows, and the keyboard closes. */
    private void payPwdSaved() {
        SaveInfoUtil.setPayPasswordStatus(this, "00");
        MessageUtils.showToast(this, getString(R.string.pay_pwd_set));
        finish();
    }

    /**
     * One server call, given the user id, login key and base URL that send reads; it returns the
     * response JSON.
     */
    private interface PayPwdRequest {
        String send(String userId, String loginKey, String url) throws Exception;
    }

    /** Sends one pay-password request off the main thread; "00" runs onSuccess, anything else posts failWhat. */
    private void send(final int failWhat, final PayPwdRequest request, final Runnable onSuccess) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Credentials and the base URL are read on the worker thread when send runs,
                    // not when the request lambda is built.
                    String resJson = request.send(SaveInfoUtil.getUserId(PayKeyboardActivity.this),
                            SaveInfoUtil.getLoginKey(PayKeyboardActivity.this), Utils.getBaseUrl(PayKeyboardActivity.this));
                    HttpClientBean bean = Utils.getGson().fromJson(resJson, HttpClientBean.class);
                    // Success needs a parsed body with a code equal to 00 once trimmed; a null
                    // body, a null code, any other code or any exception falls through to the
                    // failure message.
                    if (bean != null && bean.getCode() != null && "00".equals(bean.getCode().trim())) {
                        // The dialog dismissal and onSuccess go through handler, so they run on
                        // the main thread.
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                LoadingUtils.dismissLoading();
                                onSuccess.run();
                            }
                        });
                        // Returning here keeps the failure message below from also being sent.
                        return;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                handler.sendEmptyMessage(failWhat);
            }
        }).start();
    }

    /**
     * Sets the title and tip text for the step named by the keyboardType extra and copies that
     * step into keyboardType; a missing extra reads as 0, hits default and leaves the texts and
     * the step unset.
     */
    private void initTitle() {
        Intent intent = getIntent();
        int type = intent.getIntExtra("keyboardType", 0);

        switch (type) {
            case 1:
                titleView.setText(getString(R.string.reset_pay_pwd));
                tipView.setText(getString(R.string.pay_pwd_set));
                keyboardType = 1;
                break;
            case 2:
                //忘记密码--》确认密码
                titleView.setText(getString(R.string.reset_pay_pwd));
                tipView.setText(getString(R.string.input_pay_pwd_confirm));
                keyboardType = 2;
                break;
            case 3:
                titleView.setText(getString(R.string.wallet_set_new_pay_pwd));
                tipView.setText(getString(R.string.input_new_pay_pwd));
                keyboardType = 3;
                break;
            case 4:
                //快捷支付页面的忘记密码，输入银行卡密码
                titleView.setText(getString(R.string.wallet_input_card_pwd));
                tipView.setText(getString(R.string.input_new_pay_pwd));

                String cardNo = getIntent().getStringExtra("cardNo");

                keyboardType = 4;
                break;
            case 5:
                titleView.setText(getString(R.string.modify_pay_pwd));
                //修改支付密码--》输入当前密码
                tipView.setText(getString(R.string.input_pay_pwd_current));
                keyboardType = 5;
                break;
            case 6:
                //修改支付密码--》确认新密码
                titleView.setText(getString(R.string.modify_pay_pwd));
                tipView.setText(getString(R.string.reset_pay_pwd_again));
                keyboardType = 6;
                break;
            case 7:
                //实名认证－－》确认密码
                titleView.setText(getString(R.string.authenticate));
                tipView.setText(getString(R.string.input_old_pay_pwd));
                keyboardType = 7;
                break;
            case 8:
                //重置支付密码--》输入当前密码
                titleView.setText(getString(R.string.authenticate));
                tipView.setText(getString(R.string.input_pay_pwd_new));
                keyboardType = 8;
                break;
            case 9:
                //重置支付密码--》设置新密码
                titleView.setText(getString(R.string.authenticate));
                tipView.setText(getString(R.string.input_pay_pwd_new_confirm));
                keyboardType = 9;
                break;
            default:
                return;
        }

    }

    /**
     * Label i of the shuffled array goes on key i, so the layout differs each time the screen is
     * created.
     */
    private void refreshKeyNumbers() {
        int[] shuffledDigits = generateShuffledDigits();
        key0.setText(shuffledDigits[0] + "");
        key1.setText(shuffledDigits[1] + "");
        key2.setText(shuffledDigits[2] + "");
        key3.setText(shuffledDigits[3] + "");
        key4.setText(shuffledDigits[4] + "");
        key5.setText(shuffledDigits[5] + "");
        key6.setText(shuffledDigits[6] + "");
        key7.setText(shuffledDigits[7] + "");
        key8.setText(shuffledDigits[8] + "");
        key9.setText(shuffledDigits[9] + "");
    }

    /**
     * Each branch fills the first n slots from digits and blanks the rest; a size outside 0 to 6
     * changes nothing.
     */
    private void refreshPwdDisplay() {
        if (digits.size() == 0) {
            pwdDigit1.setText("");
            pwdDigit2.setText("");
            pwdDigit3.setText("");
            pwdDigit4.setText("");
            pwdDigit5.setText("");
            pwdDigit6.setText("");
        } else if (digits.size() == 1) {
            pwdDigit1.setText(digits.get(0));
            pwdDigit2.setText("");
            pwdDigit3.setText("");
            pwdDigit4.setText("");
            pwdDigit5.setText("");
            pwdDigit6.setText("");
        } else if (digits.size() == 2) {
            pwdDigit1.setText(digits.get(0));
            pwdDigit2.setText(digits.get(1));
            pwdDigit3.setText("");
            pwdDigit4.setText("");
            pwdDigit5.setText("");
            pwdDigit6.setText("");
        } else if (digits.size() == 3) {
            pwdDigit1.setText(digits.get(0));
            pwdDigit2.setText(digits.get(1));
            pwdDigit3.setText(digits.get(2));
            pwdDigit4.setText("");
            pwdDigit5.setText("");
            pwdDigit6.setText("");
        } else if (digits.size() == 4) {
            pwdDigit1.setText(digits.get(0));
            pwdDigit2.setText(digits.get(1));
            pwdDigit3.setText(digits.get(2));
            pwdDigit4.setText(digits.get(3));
            pwdDigit5.setText("");
            pwdDigit6.setText("");
        } else if (digits.size() == 5) {
            pwdDigit1.setText(digits.get(0));
            pwdDigit2.setText(digits.get(1));
            pwdDigit3.setText(digits.get(2));
            pwdDigit4.setText(digits.get(3));
            pwdDigit5.setText(digits.get(4));
            pwdDigit6.setText("");
        } else if (digits.size() == 6) {
            pwdDigit1.setText(digits.get(0));
            pwdDigit2.setText(digits.get(1));
            pwdDigit3.setText(digits.get(2));
            pwdDigit4.setText(digits.get(3));
            pwdDigit5.setText(digits.get(4));
            pwdDigit6.setText(digits.get(5));
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_key_0_act_pay_keyboard:
                action.setAction("1");
                action.setNumber(key0.getText().toString());
                handleAction(action,PayKeyboardActivity.this);
                break;
            case R.id.btn_key_1_act_pay_keyboard:
                action.setAction("1");
                action.setNumber(key1.getText().toString());
                handleAction(action,PayKeyboardActivity.this);
                break;
            case R.id.btn_key_2_act_pay_keyboard:
                action.setAction("1");
                action.setNumber(key2.getText().toString());
                handleAction(action,PayKeyboardActivity.this);
                break;
            case R.id.btn_key_3_act_pay_keyboard:
                action.setAction("1");
                action.setNumber(key3.getText().toString());
                handleAction(action,PayKeyboardActivity.this);
                break;
            case R.id.btn_key_4_act_pay_keyboard:
                action.setAction("1");
                action.setNumber(key4.getText().toString());
                handleAction(action,PayKeyboardActivity.this);
                break;
            case R.id.btn_key_5_act_pay_keyboard:
                action.setAction("1");
                action.setNumber(key5.getText().toString());
                handleAction(action,PayKeyboardActivity.this);
                break;
            case R.id.btn_key_6_act_pay_keyboard:
                action.setAction("1");
                action.setNumber(key6.getText().toString());
                handleAction(action,PayKeyboardActivity.this);
                break;
            case R.id.btn_key_7_act_pay_keyboard:
                action.setAction("1");
                action.setNumber(key7.getText().toString());
                handleAction(action,PayKeyboardActivity.this);
                break;
            case R.id.btn_key_8_act_pay_keyboard:
                action.setAction("1");
                action.setNumber(key8.getText().toString());
                handleAction(action,PayKeyboardActivity.this);
                break;
            case R.id.btn_key_9_act_pay_keyboard:
                action.setAction("1");
                action.setNumber(key9.getText().toString());
                handleAction(action,PayKeyboardActivity.this);
                break;
            case R.id.btn_confirm_act_number_keyboard:
                action.setAction("3");
                handleAction(action,PayKeyboardActivity.this);
                break;
            case R.id.ll_btn_delete:
                action.setAction("2");
                //删除按钮点击监听
                handleAction(action,PayKeyboardActivity.this);
                break;
            case R.id.iv_back_act_common:
                // Backing out of step 6 reopens step 5, so the current password is asked for
                // again; every other step just closes.
                if(keyboardType == 6){
                    Intent intent = null;
                    intent = new Intent(PayKeyboardActivity.this, PayKeyboardActivity.class);
                    intent.putExtra("keyboardType", 5);
                    startActivity(intent);
                }
                finish();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_pay_keyboard);

        initViews();
        setClickListeners();
        initTitle();
        refreshKeyNumbers();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        ActivityStack.removeActivity(this);
    }

    @Override
    public boolean onLongClick(View v) {
        switch (v.getId()) {
            case R.id.ll_btn_delete:
                digits.clear();
                refreshPwdDisplay();
                confirmButton.setEnabled(false);
                ColorStateList colorStateList = getResources().getColorStateList(com.just.agentweb.filechooser.R.color.black);
                confirmButton.setTextColor(colorStateList);
                break;
        }

        return false;
    }
}
