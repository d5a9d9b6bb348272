/*
 * Covers two things. The settings screen's insurance switch changes both its label and the
 * customer code that CustomerInfoRepository reports. InsuranceRuleUtil.matchInsuranceRule picks a
 * rule by the bounds that an amount satisfies and fills in its compensation. The rules are built
 * in memory by the rule helper, with no server.
 */
package com.talnerel.wallet.activity.insurance;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Intent;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;

import com.talnerel.base.util.StorageUtils;
import com.talnerel.http.entity.insurance.InsuranceBean;
import com.talnerel.wallet.R;
import com.talnerel.wallet.application.App;
import com.talnerel.wallet.util.CustomerInfoRepository;
import com.talnerel.wallet.util.InsuranceRuleUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Arrays;

/** The insurance service switch of the settings, and the rule that picks a payment's insurance. */
@RunWith(RobolectricTestRunner.class)
@Config(application = App.class)
public class InsuranceJobTest {

    @Test
    public void switchingTheServiceOnIsShownAndKeptForTheMerchant() {
        // The merchant code is stored and initCustomerData runs before the screen is built, so the
        // screen has a customer record to read and update.
        StorageUtils.getDefaultStore().encode("merchantCode", "M0009");
        new CustomerInfoRepository().initCustomerData();
        // Opened with is_insurance_open false, so the label starts at "no".
        Intent open = new Intent(RuntimeEnvironment.getApplication(), InsuranceActivity.class).putExtra("is_insurance_open", false);
        InsuranceActivity screen = Robolectric.buildActivity(InsuranceActivity.class, open).setup().get();
        TextView label = screen.findViewById(R.id.tv_insurance);
        assertEquals("是否开通资金安全险：否", label.getText().toString());

        ((SwitchCompat) screen.findViewById(R.id.sc_insurance)).performClick();
        assertEquals("是否开通资金安全险：是", label.getText().toString());
        // A new repository reads the code back, so OPENED shows that the switch's change was
        // stored and not only displayed.
        assertEquals("OPENED", new CustomerInfoRepository().getCustomerCode());   // what the settings read back
    }

    @Test
    public void theFirstRuleWhoseBoundsHoldGivesTheCompensation() {
        InsuranceBean.InsuranceRulesBean low = rule(">=", "<", 100, 500, "5", InsuranceBean.CompensateMode.PERCENTAGE);
        InsuranceBean.InsuranceRulesBean high = rule(">=", null, 500, 0, "20", InsuranceBean.CompensateMode.FIXED);
        // "￥100" still matches low despite the currency sign: 100 >= 100 and 100 < 500.
        assertEquals(low, InsuranceRuleUtil.matchInsuranceRule("￥100", Arrays.asList(low, high)));
        assertEquals("5.0", low.getAfterRulesAmount());        // 5 % of 100
        // 500 fails low's "< 500" and matches high; high's null max comparator leaves its upper
        // value 0 unchecked, since 500 would otherwise fail it.
        assertEquals(high, InsuranceRuleUtil.matchInsuranceRule("500", Arrays.asList(low, high)));
        assertEquals("20", high.getAfterRulesAmount());
        // 99.99 is under both lower bounds, so no rule matches and the result is null.
        assertNull(InsuranceRuleUtil.matchInsuranceRule("99.99", Arrays.asList(low, high)));
    }

    /**
     * min and max are the comparison operators applied to from and to, the lower and upper
     * amounts.
     */
    private static InsuranceBean.InsuranceRulesBean rule(String min, String max, double from, double to,
                                                        String compensate, InsuranceBean.CompensateMode mode) {
        InsuranceBean.InsuranceRulesBean r = new InsuranceBean.InsuranceRulesBean();
        r.setCompareMinValue(min);
        r.setCompareMaxValue(max);
        r.setTransAmountMinValue(from);
        r.setTransAmountMaxValue(to);
        r.setCompensateAmount(compensate);
        r.setCompensateMode(mode);
        return r;
    }
}
