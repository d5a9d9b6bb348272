/*
 * Shows an insurance switch with its premium (service charge) and an arrival/claims info line. The
 * view is driven by an amount EditText and a tips TextView that the caller wires in through
 * bindInsuranceInput. Each amount change is matched against a rule list by InsuranceRuleUtil. A
 * match goes to applyRule, which shows the normal views, stores the rule's premium and amount,
 * posts an InsuranceEvent on EventBus and checks the switch on first entry. No match goes to
 * showUnavailable, which shows the error view and unchecks and disables the switch. The state
 * field gates both paths and the two getters.
 */
package com.talnerel.wallet.widget;

import android.content.Context;
import android.graphics.Color;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import com.talnerel.http.common.event.InsuranceEvent;
import com.talnerel.http.entity.insurance.InsuranceBean;
import com.talnerel.wallet.R;
import com.talnerel.wallet.util.InsuranceRuleUtil;

import java.util.List;
import java.util.Objects;

import org.greenrobot.eventbus.EventBus;

public class ScInsuranceView extends RelativeLayout {

    /**
     * Both start as "0" and are replaced by rule values in applyRule; onSwitchChanged redisplays
     * them when the switch turns back on.
     */
    private String singlePremium = "0"; //单次保费
    private String afterRulesAmount = "0";  //保额
    private RelativeLayout contentView;
    private RelativeLayout errorView;
    private TextView titleView;
    private Switch insuranceSwitch;
    private TextView serviceChargeView;

    private TextView infoView;

    private EditText amountEdit;

    /**
     * showUnavailable returns early when state is already 1; applyRule sets 2 and forces the
     * switch on only when entering 2 from another state.
     */
    private int state; //0 初始 1 不可用 2 规则可用

    private Context context;

    private ImageView helpIcon;
    /**
     * Set to "24h" when the tip text contains "T+0" and to "48h" otherwise.
     */
    private String arrivalTime = "0";
    private int textColor = Color.BLACK;

    public ScInsuranceView(Context context) {
        super(context);
        init(context);
    }

    public ScInsuranceView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public ScInsuranceView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void bindListeners() {
        // A CompoundButton keeps a single change listener, so calling setScListener replaces this
        // one and onSwitchChanged stops running.
        insuranceSwitch.setOnCheckedChangeListener(this::onSwitchChanged);
    }


    private void init(Context context) {
        this.context = context;
        // Inflating with attachToRoot true adds the layout's views as children of this view, which
        // is what lets the findViewById calls below find them.
        LayoutInflater.from(context).inflate(R.layout.insurance_item_merchant, this, true);
        contentView = (RelativeLayout) findViewById(R.id.content_rl);
        titleView = (TextView) findViewById(R.id.index_sc_title);
        serviceChargeView = findViewById(R.id.index_service_charge);
        infoView = (TextView) findViewById(R.id.index_sc_info);
        helpIcon = findViewById(R.id.help_icon);
        insuranceSwitch = (Switch) findViewById(R.id.index_sw_receipt);
        errorView = (RelativeLayout) findViewById(R.id.error_rl);
        titleView.setTextColor(textColor);
        bindListeners();
    }

    private void onSwitchChanged(CompoundButton buttonView, boolean isChecked) {
        if (!isChecked) {
            // Unchecking shows zeros but keeps singlePremium, afterRulesAmount and arrivalTime, so
            // checking again restores the stored values.
            serviceChargeView.setText(context.getString(R.string.insurance_int_service_charge, "0"));
            infoView.setText(context.getString(R.string.insurance_estimated_arrival_and_claims, "0", "0"));
        } else {
            setInsuranceServiceCharge(singlePremium);
            updateInfoText(arrivalTime, afterRulesAmount);
        }
    }

    private void setDefaultView(TextView tipsView) {
        setErrorViewVisiable(View.GONE);
        setNormalViewVisiable(View.VISIBLE);
        setScEnable(true);
        setInsuranceServiceCharge(singlePremium);
        arrivalTime = tipsView.getText().toString().contains("T+0") ? "24h" : "48h";
        // A null amount selects the arrival-only text format in updateInfoText.
        updateInfoText(arrivalTime, null);
    }

    public void bindInsuranceInput(EditText ed, List<InsuranceBean.InsuranceRulesBean> list, TextView tipsView, boolean checked) {
        // An unattached TextView that only holds text: first the original tip for the comparison
        // below, and later the value whose "T+0" check sets applyRule's arrival time.
        TextView oldTipView = new TextView(context);
        oldTipView.setText(tipsView.getText().toString().trim());
        this.amountEdit = Objects.requireNonNull(ed, "editText is null");
        // These three calls run in order. Unless state is already 1, the view ends up unavailable
        // and unchecked whatever `checked` was, until an amount matches a rule.
        setScCheck(checked);
        setDefaultView(tipsView);
        showUnavailable();
        tipsView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (oldTipView.getText().toString().trim().equals(s.toString())) {
                    return;
                }
                oldTipView.setText(s.toString().contains("T+0") ? context.getString(R.string.month_spend) : context.getString(R.string.month_spend_a));
                // Rules are re-matched only when the amount field is non-empty; otherwise the view
                // is left as it is.
                if (ed != null && !TextUtils.isEmpty(ed.getText().toString())) {
                    InsuranceBean.InsuranceRulesBean rulesBean = InsuranceRuleUtil.matchInsuranceRule(ed.getText().toString().trim(), list);
                    if (rulesBean == null) {
                        showUnavailable();
                    } else {
                        applyRule(rulesBean, oldTipView);
                    }
                }
            }
        });

        amountEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // onTextChanged runs on every edit; an empty field is matched as "0", so clearing
                // the amount still re-evaluates the rules.
                String amount = TextUtils.isEmpty(s) ? "0" : s.toString();
                InsuranceBean.InsuranceRulesBean rulesBean = InsuranceRuleUtil.matchInsuranceRule(amount.trim(), list);
                if (rulesBean == null) {
                    showUnavailable();
                } else {
                    applyRule(rulesBean, oldTipView);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    public void showUnavailable() {
        // The guard means repeated unmatched edits do not uncheck and disable the switch again.
        if (state == 1) return;
        this.setErrorViewVisiable(View.VISIBLE);
        this.setNormalViewVisiable(View.INVISIBLE);
        // setScCheck(false) zeroes the shown premium, and setChecked fires whichever switch
        // listener is currently set.
        this.setScCheck(false);
        this.setScEnable(false);
        state = 1;
    }


    //获取保额
    public String getInfoAmount() {
        // Returns null when this view is not VISIBLE, the switch is off or the state is
        // unavailable; an empty stored amount gives "".
        if (this.getVisibility() != VISIBLE) {
            return null;
        }
        boolean checked = insuranceSwitch.isChecked();
        if (!checked) {
            return null;
        }
        if (state == 1) {
            return null;
        } else {
            return TextUtils.isEmpty(afterRulesAmount) ? "" : afterRulesAmount;
        }
    }

    //获取保费
    public String getInsuranceServiceCharge() {
        if (this.getVisibility() != VISIBLE) return null;
        boolean checked = insuranceSwitch.isChecked();
        if (!checked) return null;
        if (state == 1) {
            return null;
        } else {
            // The value is read back from the displayed premium text with "￥" removed, so it
            // follows the format of insurance_int_service_charge.
            return serviceChargeView.getText().toString().trim().replace("￥", "");
        }
    }

    public void updateInfoText(String arriveTime, String reserveAmount) {
        // With an amount but no arrival time, none of the three branches matches and the info text
        // is left unchanged.
        if (TextUtils.isEmpty(reserveAmount) && TextUtils.isEmpty(arriveTime)) {
            infoView.setText("未获取到信息");
        }
        if (TextUtils.isEmpty(reserveAmount) && !TextUtils.isEmpty(arriveTime)) {
            infoView.setText(context.getString(R.string.insurance_estimated_arrival_and_claims_no_div, arriveTime));
        }
        if (!TextUtils.isEmpty(reserveAmount) && !TextUtils.isEmpty(arriveTime)) {
            infoView.setText(context.getString(R.string.insurance_estimated_arrival_and_claims, arriveTime, reserveAmount));
        }
    }

    /**
     * 应用匹配到的规则
     * */
    public void applyRule(InsuranceBean.InsuranceRulesBean rulesBean, TextView tipsView) {
        setErrorViewVisiable(View.GONE);
        setNormalViewVisiable(View.VISIBLE);
        setScEnable(true);
        //发送规则
        EventBus.getDefault().post(new InsuranceEvent(rulesBean));
        if (rulesBean != null) {
            // A null rule keeps the previously stored premium and amount.
            afterRulesAmount = rulesBean.getAfterRulesAmount();
            singlePremium = rulesBean.getSinglePremium();
        }
        setInsuranceServiceCharge(singlePremium);
        arrivalTime = tipsView.getText().toString().contains("T+0") ? "24h" : "48h";
        updateInfoText(arrivalTime, afterRulesAmount);
        //已经应用过规则时，不再修改勾选状态
        if (state != 2) {
            // When coming from state 1, showUnavailable had unchecked the switch, so this turns it
            // back on.
            setScCheck(true);
        }
        state = 2;
    }

    public void setErrorViewVisiable(int visibility) {
        // Only VISIBLE, INVISIBLE and GONE are applied; any other value is ignored without error.
        switch (visibility) {
            case View.VISIBLE:
            case View.INVISIBLE:
            case View.GONE:
                errorView.setVisibility(visibility);
                break;
        }
    }

    public void setImgListener(View.OnClickListener ckListener) {
        helpIcon.setOnClickListener(ckListener);
        titleView.setOnClickListener(ckListener);
    }

    /**
     * 设置保费显示，为空时显示0
     */
    public void setInsuranceServiceCharge(String charge) {
        if (!TextUtils.isEmpty(charge)) {
            // charge is passed as the format argument of insurance_int_service_charge.
            serviceChargeView.setText(context.getString(R.string.insurance_int_service_charge, charge));
        } else {
            serviceChargeView.setText(context.getString(R.string.insurance_int_service_charge, "0"));
        }
    }

    /**
     * 决定title,serviceCharge,infoTxt是否显示
     */
    public void setNormalViewVisiable(int visiable) {
        switch (visiable) {
            case View.VISIBLE:
            case View.INVISIBLE:
            case View.GONE:
                titleView.setVisibility(visiable);
                serviceChargeView.setVisibility(visiable);
                infoView.setVisibility(visiable);
                break;
        }
    }

    /**
     * 设置勾选状态
     */
    public void setScCheck(boolean scCheck) {
        if (!scCheck) {
            // The premium is zeroed before setChecked, because setChecked can fire the listener,
            // which writes the texts again.
            serviceChargeView.setText(context.getString(R.string.insurance_int_service_charge, "0"));
        }
        insuranceSwitch.setChecked(scCheck);
    }

    /**
     * 是否可以改变勾选状态
     */
    public void setScEnable(boolean enable) {
        insuranceSwitch.setEnabled(enable);
    }

    /**
     * Changes only content_rl, not this view's own visibility, so the getters' VISIBLE check is
     * unaffected.
     */
    public void setViewVisiable(int visiable) {
        switch (visiable) {
            case View.VISIBLE:
            case View.INVISIBLE:
            case View.GONE:
                this.contentView.setVisibility(visiable);
                break;
        }
    }

    public void setScListener(CompoundButton.OnCheckedChangeListener changeListener) {
        // Replaces onSwitchChanged as the switch's listener.
        insuranceSwitch.setOnCheckedChangeListener(changeListener);
    }
}
