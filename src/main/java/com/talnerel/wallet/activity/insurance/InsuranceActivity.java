/*
 * Shows whether an insurance option is on, using a text line and a switch. Both start from the
 * boolean that launch puts in the intent. Flipping the switch rewrites the text and records
 * "OPENED" or "CLOSED" through a CustomerInfoRepository that initView creates.
 */
package com.talnerel.wallet.activity.insurance;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;

import butterknife.BindView;

import com.talnerel.base.activity.BaseTitleActivity;
import com.talnerel.wallet.R;
import com.talnerel.wallet.util.CustomerInfoRepository;

public class InsuranceActivity extends BaseTitleActivity {

    @BindView(R.id.tv_insurance)
    TextView mTvInsurance;
    @BindView(R.id.sc_insurance)
    SwitchCompat mScInsurance;
    private CustomerInfoRepository insuranceTracker;

    /**
     * Keeps the label and the stored state in step. The label takes one of the same two literals
     * that initView uses, and the repository gets the matching state string.
     */
    private void updateInsuranceState(CompoundButton buttonView, boolean isChecked) {
        mTvInsurance.setText(getString(R.string.is_insurance, isChecked ? "是" : "否"));
        String statefulValue = isChecked ? "OPENED" : "CLOSED";
        insuranceTracker.setCustomerCode(statefulValue);
    }

    /**
     * Callers pass the current state. initView reads it back under the same "is_insurance_open"
     * key, with false when the extra is missing.
     */
    public static void launch(Context context, boolean isOpen) {
        Intent intent = new Intent(context, InsuranceActivity.class);
        intent.putExtra("is_insurance_open", isOpen);
        context.startActivity(intent);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_insurance;
    }

    @Override
    protected void initListeners() {
        mScInsurance.setOnCheckedChangeListener((buttonView, isChecked) -> {
            updateInsuranceState(buttonView, isChecked);
        });
    }

    @Override
    protected void initView(View view) {
        setTitleText(getString(R.string.insurance_service));
        // Without an intent the label and switch keep their layout defaults.
        if (getIntent() != null) {
            boolean isOpen = getIntent().getBooleanExtra("is_insurance_open", false);
            mTvInsurance.setText(getString(R.string.is_insurance, isOpen ? "是" : "否"));
            mScInsurance.setChecked(isOpen);
        }
        insuranceTracker = new CustomerInfoRepository();
    }
}
