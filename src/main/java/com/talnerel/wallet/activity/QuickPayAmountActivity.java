/*
 * Takes a quick-collect amount from a custom amount keyboard and checks it against a minimum and a
 * maximum. An accepted amount is sent as a double, together with every extra this screen received,
 * to QuickTradeCardInfoActivity. onActivityResult passes a RESULT_OK for request 203 back to this
 * screen's caller.
 */
package com.talnerel.wallet.activity;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.talnerel.wallet.R;
import com.talnerel.wallet.util.Utils;
import com.talnerel.wallet.widget.AmountKeyboardView;

public class QuickPayAmountActivity extends BaseTitleActivity implements AmountKeyboardView.OnCollectListener{
    private AmountKeyboardView amountKeyboardView;
    private EditText et_amount;
    private double amount;
    @Override
    protected int containerLayout() {
        return R.layout.activity_quick_pay_amount;
    }

    @Override
    protected void initView(View containerView) {
        setCenterTitle(R.string.quick_collect_money);
        amountKeyboardView=(AmountKeyboardView) findViewById(R.id.amount_keyboard_view);
        et_amount=(EditText) findViewById(R.id.et_amount);
        // The keyboard view is given et_amount to write the typed amount into.
        amountKeyboardView.setamountTV(et_amount);
    }

    @Override
    protected void initListener() {
        amountKeyboardView.setListener(this);
    }

    @Override
    public void OnCollect() {
        // An empty string or a lone point is rejected before parsing, since Double.parseDouble
        // accepts neither.
        String amountStr = et_amount.getText().toString().trim();
        if ("".equals(amountStr)) {
            Utils.showToast(this, getString(R.string.input_amount));
        } else if ("".equals(amountStr)) {
            Utils.showToast(this, getString(R.string.input_amount));
        } else if (".".equals(amountStr)) {
            Utils.showToast(this, getString(R.string.input_amount));
        } else {
            double amountd = Double.parseDouble(amountStr);
            // The accepted range is 3 up to but not including 100000000; for example 2.5 shows the
            // minimum message, while 3 and 99999999.99 pass.
            if (amountd == 0) {
                Utils.showToast(this, getString(R.string.input_amount));
            } else if (amountd < 3) {
                Utils.showToast(this,
                        getString(R.string.input_amount_bigger_3));
            } else if (amountd >= 100000000) {
                Utils.showToast(this,
                        getString(R.string.input_amount_too_large));
            } else {
                amount = Double.valueOf(amountStr);
                Intent intent = new Intent(this, QuickTradeCardInfoActivity.class);
                // Copies all incoming extras so the next step receives them along with the amount.
                intent.putExtras(getIntent().getExtras());
                intent.putExtra("amount", amount);
                // Request code 203 is the one matched in onActivityResult.
                startActivityForResult(intent, 203);
                finish();
            }
        }
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    	super.onActivityResult(requestCode, resultCode, data);
    	if (requestCode == 203 && resultCode == RESULT_OK) {
    		setResult(resultCode);
    		finish();
    	}
    }

}
