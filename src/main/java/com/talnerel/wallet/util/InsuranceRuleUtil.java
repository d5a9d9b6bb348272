/*
 * Picks the first insurance rule whose amount range contains a transaction amount, then sets on it
 * the amount after the rule applies. Each rule's compareMinValue and compareMaxValue hold operator
 * strings (>=, >, <=, <) that apply to its transAmountMinValue and transAmountMaxValue. Rules are
 * tried in list order, so an earlier rule wins where ranges overlap. The chosen bean is the list's
 * own element, changed in place and returned. Null means the amount was empty or no rule matched.
 */
package com.talnerel.wallet.util;

import android.text.TextUtils;

import com.talnerel.http.entity.insurance.InsuranceBean;

import java.util.List;

/**
 * 获取交易金额所适用的保险规则
 */
public class InsuranceRuleUtil {

    public static InsuranceBean.InsuranceRulesBean matchInsuranceRule(String amount,
                                                   List<InsuranceBean.InsuranceRulesBean> rulesBeanList) {
        if (TextUtils.isEmpty(amount)) return null;
        // Only the ￥ sign is stripped. Any other non-numeric text, such as a thousands comma in
        // 1,000.00, makes parseDouble throw NumberFormatException, which is not caught here.
        if(amount.contains("￥"))amount=amount.replace("￥","");
        double doubleAmount = Double.parseDouble(amount);
        // This holds a reference to the matched element of rulesBeanList, so the setter calls
        // below change the caller's list entry.
        InsuranceBean.InsuranceRulesBean cloneInsuranceRulesBean = null;
        //遇到无法识别的比较符时停止匹配
        for (InsuranceBean.InsuranceRulesBean insuranceRulesBean : rulesBeanList) {
            String compareMinValue = insuranceRulesBean.getCompareMinValue();
            String compareMaxValue = insuranceRulesBean.getCompareMaxValue();

            // Two-sided rule. For example, ">=" with "<", min 100 and max 500 matches 100 and
            // 499.99 but not 500. A rule whose two operators are both empty matches none of the
            // branches and is simply skipped, without ending the search.
            if (!TextUtils.isEmpty(compareMinValue) && !TextUtils.isEmpty(compareMaxValue)) {
                if (">=".equals(compareMinValue) && "<=".equals(compareMaxValue)) {
                    if (doubleAmount >= insuranceRulesBean.getTransAmountMinValue()
                            && doubleAmount <= insuranceRulesBean.getTransAmountMaxValue()) {
                        cloneInsuranceRulesBean = insuranceRulesBean;
                        break;
                    }
                } else if (">=".equals(compareMinValue) && "<".equals(compareMaxValue)) {
                    if (doubleAmount >= insuranceRulesBean.getTransAmountMinValue()
                            && doubleAmount < insuranceRulesBean.getTransAmountMaxValue()) {
                        cloneInsuranceRulesBean = insuranceRulesBean;
                        break;
                    }
                } else if (">".equals(compareMinValue) && "<=".equals(compareMaxValue)) {
                    if (doubleAmount > insuranceRulesBean.getTransAmountMinValue()
                            && doubleAmount <= insuranceRulesBean.getTransAmountMaxValue()) {
                        cloneInsuranceRulesBean = insuranceRulesBean;
                        break;
                    }
                } else if (">".equals(compareMinValue) && "<".equals(compareMaxValue)) {
                    if (doubleAmount > insuranceRulesBean.getTransAmountMinValue()
                            && doubleAmount < insuranceRulesBean.getTransAmountMaxValue()) {
                        cloneInsuranceRulesBean = insuranceRulesBean;
                        break;
                    }
                } else {
                    break;
                }
            } else if (!TextUtils.isEmpty(compareMinValue) && TextUtils.isEmpty(compareMaxValue)) {
                if (">=".equals(compareMinValue)) {
                    if (doubleAmount >= insuranceRulesBean.getTransAmountMinValue()) {
                        cloneInsuranceRulesBean = insuranceRulesBean;
                        break;
                    }
                } else if (">".equals(compareMinValue)) {
                    if (doubleAmount > insuranceRulesBean.getTransAmountMinValue()) {
                        cloneInsuranceRulesBean = insuranceRulesBean;
                        break;
                    }
                } else {
                    break;
                }
            } else if (TextUtils.isEmpty(compareMinValue) && !TextUtils.isEmpty(compareMaxValue)) {
                if ("<=".equals(compareMaxValue)) {
                    if (doubleAmount <= insuranceRulesBean.getTransAmountMaxValue()) {
                        cloneInsuranceRulesBean = insuranceRulesBean;
                        break;
                    }
                } else if ("<".equals(compareMaxValue)) {
                    if (doubleAmount < insuranceRulesBean.getTransAmountMaxValue()) {
                        cloneInsuranceRulesBean = insuranceRulesBean;
                        break;
                    }
                } else {
                    break;
                }
            }
        }
        // No match returns null before anything is written, so the rules list stays unchanged in
        // that case.
        if (cloneInsuranceRulesBean == null) return null;
        //计算保后金额
        cloneInsuranceRulesBean.setAfterRulesAmount(cloneInsuranceRulesBean.getCompensateAmount());
        if(cloneInsuranceRulesBean.getCompensateMode()== InsuranceBean.CompensateMode.PERCENTAGE)
            cloneInsuranceRulesBean.setAfterRulesAmount(
                    AmountFormatter.multiplyHalfUp(amount,
                            AmountFormatter.divideAmounts(cloneInsuranceRulesBean.getCompensateAmount(),"100")));
        return cloneInsuranceRulesBean;
    }
}
