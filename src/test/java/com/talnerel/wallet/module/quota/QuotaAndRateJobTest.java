/*
 * Gives a merchant set up through AuthSupport a finished identity, face check and settlement card.
 * It then opens NewQuotaActivity and NewRateActivity and compares the figures they display with
 * those the server returns. text reads a TextView nested inside a given parent, because the same
 * child ids appear under several parents.
 */
package com.talnerel.wallet.module.quota;

import static com.talnerel.wallet.testsupport.MerchantSession.await;
import static com.talnerel.wallet.camera.system.AuthSupport.merchant;
import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.TextView;

import com.talnerel.base.BaseApp;
import com.talnerel.wallet.R;
import com.talnerel.wallet.camera.system.AuthSupport;
import com.talnerel.wallet.module.rate.NewRateActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import standin.server.CardRules;

/** My quota and my rates show what the server gives the merchant's level (certified here). */
@RunWith(RobolectricTestRunner.class)
@Config(application = BaseApp.class)
public class QuotaAndRateJobTest {

    @Before
    public void setUp() {
        AuthSupport.loggedIn("13912347040");
        AuthSupport.idDone("孙丽", CardRules.idNumber("44030119920202123"));
        // Marks the remaining certification steps directly on the shared merchant record instead
        // of going through their screens.
        merchant.face = true;
        merchant.settleCard = true;
    }

    /**
     * Looks the child up under its parent first, because ids such as tv_quota_credit_cus_daily
     * occur under both quota_current and quota_next.
     */
    private static String text(android.app.Activity screen, int parent, int id) {
        return ((TextView) screen.findViewById(parent).findViewById(id)).getText().toString();
    }

    @Test
    public void quotaAndRatesComeFromTheServer() {
        NewQuotaActivity quota = Robolectric.buildActivity(NewQuotaActivity.class).setup().get();
        // Waits on the first value, which fills in once the server replies; the other values are
        // then read straight away.
        await(() -> "100000".equals(text(quota, R.id.quota_current, R.id.tv_quota_credit_cus_daily)));
        assertEquals("50000", text(quota, R.id.quota_current, R.id.tv_quota_credit_single));
        assertEquals("300000", text(quota, R.id.quota_next, R.id.tv_quota_credit_cus_daily));

        // The rate screen is started with the rate:union extra set to true, and its ll_pos and
        // cl_union_debit sections are read below.
        Intent union = new Intent(RuntimeEnvironment.getApplication(), NewRateActivity.class).putExtra("rate:union", true);
        NewRateActivity rates = Robolectric.buildActivity(NewRateActivity.class, union).setup().get();
        await(() -> "0.60%".equals(text(rates, R.id.ll_pos, R.id.tv_t0_fee)));
        assertEquals("0.38%", text(rates, R.id.cl_union_debit, R.id.tv_t0_three_fee));
    }
}
