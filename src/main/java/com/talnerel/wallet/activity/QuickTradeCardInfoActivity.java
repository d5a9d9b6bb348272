/*
 * First step of a quick card payment: shows the amount, the bank name and logo, and the masked
 * card number from the card passed in, and collects the card's validity and CVN2. When both pass
 * checkInfo they are written into the card bean, and the bean and amount go on to
 * QuickSMSActivity. A RESULT_OK coming back from that screen is passed up and this screen
 * finishes.
 */
package com.talnerel.wallet.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.talnerel.wallet.R;
import com.talnerel.wallet.bean.CardBean;
import com.talnerel.wallet.util.BankUtils;
import com.talnerel.wallet.util.WalletUtils;
import com.talnerel.wallet.util.Utils;

import java.text.DecimalFormat;

/**
 * 快捷交易信用卡信息
 */
public class QuickTradeCardInfoActivity extends BaseTitleActivity {

    private Button btn_next;
    private TextView tv_amount;//交易金额
    private TextView tv_bankName;//银行名字
    private ImageView iv_bankLogo;//银行logo
    private TextView tv_CardNum;//信用卡号

    private TextView tv_validity;//信用卡有效期
    private TextView et_cvn2;//信用卡安全码

    private double amount;//金额
    private CardBean cardBean;

    @Override
    protected int containerLayout() {
        return R.layout.activity_quick_trade_card_info;
    }

    @Override
    protected void initView(View containerView) {
        setCenterTitle(R.string.quick_collect_money);

        tv_amount = (TextView) findViewById(R.id.tv_shortcut_amount);
        tv_bankName = (TextView) findViewById(R.id.tv_bank_name);
        iv_bankLogo = (ImageView) findViewById(R.id.iv_card_logo);
        tv_CardNum = (TextView) findViewById(R.id.tv_credit_card_number);

        tv_validity = (TextView) findViewById(R.id.tv_term_of_validity);

        et_cvn2 = (TextView) findViewById(R.id.et_cvn);

        btn_next = (Button) findViewById(R.id.btn_next);

        initData();
    }

    private void initData() {
        Bundle bundle = getIntent().getExtras();
        cardBean = (CardBean) bundle.getSerializable("carBean");
        amount = bundle.getDouble("amount");
        // Same "##.00" formatting as the SMS screen: two decimals, no grouping, and no leading 0
        // for amounts under 1.
        DecimalFormat df = new DecimalFormat("##.00");
        String amount_payment_trade_display = df.format(amount);
        tv_amount.setText("￥" + amount_payment_trade_display);

        String bankName = BankUtils.getBankName(cardBean.getBankCode());
        tv_bankName.setText(bankName);
        tv_CardNum.setText(Utils.formateAndHideCreditCardNo(cardBean.getCreditCard()));
        iv_bankLogo.setImageResource(BankUtils.getBankSmallIconRes(cardBean.getBankCode()));
    }

    @Override
    protected void initListener() {
        btn_next.setOnClickListener(this);

        tv_validity.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.tv_term_of_validity:
                Utils.showWithoutDayDateDialog(this,tv_validity);
                break;

            case R.id.btn_next: // 下一步
                if (checkInfo()) {
                    next();
                }
                break;

        }
    }

    /**
     * 输入信息校验
     */
    private boolean checkInfo() {
        String time = tv_validity.getText().toString();
        // 检查有效期
        boolean result = Utils.checkTime(mContext, time);
        // The validity is stored with its two parts swapped, so text "12/34" is saved as "3412";
        // the split needs a '/' with text on both sides, which this branch relies on checkTime
        // having accepted.
        if (result) {
            String temTime[] = time.split("/");
            StringBuffer stringBuffer = new StringBuffer();
            String vaildTime = stringBuffer.append(temTime[1]).append(temTime[0]).toString();
            // 保存有效期
            cardBean.setValidity(vaildTime);
        } else {
            // An invalid validity returns false at once, so the CVN2 is neither checked nor stored
            // on this tap.
            return result;
        }

        // 校验CVN2
        String cvn2 = et_cvn2.getText().toString().trim();
        result = WalletUtils.validateCvv(this, cvn2);
        // The CVN2 is stored even when its check fails, but the bean only leaves this screen when
        // result is true.
        cardBean.setCvn2(cvn2);

        return result;
    }

    private void next() {
        Intent smsIntent = new Intent(this, QuickSMSActivity.class);
        smsIntent.putExtra("carBean", cardBean);
        smsIntent.putExtra("amount", amount);
        // 203 is also the code checked in onActivityResult below, so a RESULT_OK from
        // QuickSMSActivity finishes this screen as well.
        startActivityForResult(smsIntent, 203);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 203
                && resultCode == Activity.RESULT_OK) {
            // 回到首页
            setResult(resultCode);
            finish();
        }
    }
}
