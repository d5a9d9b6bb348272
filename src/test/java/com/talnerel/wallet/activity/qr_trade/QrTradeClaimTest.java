/*
 * Checks the claim part of an insured QR trade in two places: the row built by QrTradeAdapter and
 * the QRTradeDetailActivity screen, which reads its trade from the "qr_trade" extra. Every trade
 * comes from the trade helper, insured ("Y") with a premium of 0.50 and a claim of 100. The trades
 * differ only in status and insurance status.
 */
package com.talnerel.wallet.activity.qr_trade;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.talnerel.wallet.R;
import com.talnerel.wallet.adapter.QrTradeAdapter;
import com.talnerel.wallet.application.App;
import com.talnerel.wallet.bean.QRTradeBean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Collections;

/** The older QR record list and detail: an insured, successful trade shows its claim; a closed one does not. */
@RunWith(RobolectricTestRunner.class)
@Config(application = App.class)
public class QrTradeClaimTest {

    @Test
    public void anInsuredTradeShowsItsClaimInTheRowAndTheDetail() {
        QRTradeBean paid = trade("SUCCESS");
        // With no view to reuse, getView inflates a new row, and the FrameLayout serves as its
        // parent.
        View row = new QrTradeAdapter(RuntimeEnvironment.getApplication(), Collections.singletonList(paid))
                .getView(0, null, new FrameLayout(RuntimeEnvironment.getApplication()));
        View status = row.findViewById(R.id.qr_payment_list_item_layout04);
        assertEquals("交易成功", ((TextView) status.findViewById(R.id.recordTvText)).getText().toString());
        // The row shows its insurance part for this successful, insured trade.
        assertEquals(View.VISIBLE, row.findViewById(R.id.qr_payment_list_item_layout06).getVisibility());

        Intent open = new Intent(RuntimeEnvironment.getApplication(), QRTradeDetailActivity.class).putExtra("qr_trade", paid);
        QRTradeDetailActivity detail = Robolectric.buildActivity(QRTradeDetailActivity.class, open).setup().get();
        assertEquals(View.VISIBLE, detail.findViewById(R.id.ll_claim).getVisibility());
        // The text takes its premium from insuranceAmount (0.50) and its maximum payout from
        // claimsAmount (100).
        assertEquals("已投保资金安全险（保费0.50元），资金预计24小时内到账，逾期最高赔付100元",
                ((TextView) detail.findViewById(R.id.tv_claim_desc)).getText().toString());

        // The same intent is reused with a closed trade, and a new activity is built from it.
        open.putExtra("qr_trade", trade("CLOSE"));
        detail = Robolectric.buildActivity(QRTradeDetailActivity.class, open).setup().get();
        // A closed trade hides the claim part, and the trade-method line shows the closed-order
        // title.
        assertEquals(View.GONE, detail.findViewById(R.id.ll_claim).getVisibility());
        assertEquals("订单已关闭", ((TextView) detail.findViewById(R.id.ll_trade_method).findViewById(R.id.tv_title_right)).getText().toString());
    }

    @Test
    public void theClaimIsLabelledInsuredOnlyForTheInsuranceStatusSuccess() {
        QRTradeBean paid = trade("SUCCESS");
        // With the insurance status FAIL, the claim status stays empty; only SUCCESS gives the
        // insured label.
        paid.setInsuranceStatus("FAIL");
        Intent open = new Intent(RuntimeEnvironment.getApplication(), QRTradeDetailActivity.class).putExtra("qr_trade", paid);
        QRTradeDetailActivity detail = Robolectric.buildActivity(QRTradeDetailActivity.class, open).setup().get();
        assertEquals("", ((TextView) detail.findViewById(R.id.tv_claim_status)).getText().toString());
        paid.setInsuranceStatus("SUCCESS");
        // The extra is put again after the change, so the second screen gets the trade with
        // insurance status SUCCESS.
        detail = Robolectric.buildActivity(QRTradeDetailActivity.class, open.putExtra("qr_trade", paid)).setup().get();
        assertEquals("已投保", ((TextView) detail.findViewById(R.id.tv_claim_status)).getText().toString());
    }

    @Test
    public void theRowLabelsTheTradeInsuredOnlyForTheInsuranceStatusSuccess() {
        QRTradeBean paid = trade("SUCCESS");
        paid.setInsuranceStatus("FAIL");
        View row = new QrTradeAdapter(RuntimeEnvironment.getApplication(), Collections.singletonList(paid))
                .getView(0, null, new FrameLayout(RuntimeEnvironment.getApplication()));
        // An insurance status of FAIL leaves the row's insurance label empty, even though
        // isInsured is "Y".
        assertEquals("", ((TextView) row.findViewById(R.id.qr_payment_list_item_layout06).findViewById(R.id.recordTvText)).getText().toString());
    }

    private static QRTradeBean trade(String status) {
        // Only status varies between calls; the other fields fix the figures that the claim texts
        // show.
        QRTradeBean b = new QRTradeBean();
        b.setOrderNo("Q20261215000001");
        b.setAmount("100.00");
        b.setTransTime("2026-12-15 10:00:00");
        b.setSubTransType("CUPQRC");
        b.setStatus(status);
        b.setSettleType("T0");
        b.setIsInsured("Y");
        b.setInsuranceAmount("0.50");
        b.setClaimsAmount("100");
        return b;
    }
}
