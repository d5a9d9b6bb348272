/*
 * Checks two kinds of helpers. PeriodRateComparator must order rate periods so that a non-numeric
 * start amount sorts first and 200.5 before 1000. MoneyUtil.moneyAdd must return a two-decimal sum
 * and accept an empty operand. It also binds EditTextBinder to fields: a 20-digit card number is
 * cut to 19 digits in groups of four, and an ID number is cut to 18 characters with a trailing x
 * upper-cased.
 */
package com.talnerel.wallet.util;

import static org.junit.Assert.assertEquals;

import android.widget.EditText;

import com.talnerel.base.BaseApp;
import com.talnerel.http.entity.rate.PeriodRateBean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = BaseApp.class)
public class WalletUtilRulesTest {

    private static PeriodRateBean period(String start) {
        PeriodRateBean bean = new PeriodRateBean();
        bean.setStartAmount(start);
        return bean;
    }

    @Test
    public void ratePeriodsSortByStartAmountAndMoneyAddsToTheFen() {
        List<PeriodRateBean> periods = new ArrayList<>(Arrays.asList(period("1000"), period("x"), period("200.5")));
        // The non-numeric "x" must come first and 1000 last, so the sort is numeric rather than by
        // text.
        Collections.sort(periods, new PeriodRateComparator());
        assertEquals("x", periods.get(0).getStartAmount());
        assertEquals("200.5", periods.get(1).getStartAmount());

        // 99.9 + 0.21 = 100.11, with the carry into the hundreds kept and two decimals.
        assertEquals("100.11", MoneyUtil.moneyAdd("99.9", "0.21"));
        assertEquals("5.00", MoneyUtil.moneyAdd("", "5"));
    }

    @Test
    public void cardAndIdFieldsKeepTheirForm() {
        EditText card = new EditText(RuntimeEnvironment.getApplication());
        new EditTextBinder("bankCard", card);
        // The text is set after binding, so the binder's rewrite is what the field holds.
        card.setText("62220212345678901234");
        assertEquals("6222 0212 3456 7890 123", card.getText().toString());

        EditText id = new EditText(RuntimeEnvironment.getApplication());
        new EditTextBinder("idCard", id);
        id.setText("11010119900101123x-");
        // The input has 19 characters, and the result drops the dash and turns the final x into X.
        assertEquals("11010119900101123X", id.getText().toString());
    }
}
