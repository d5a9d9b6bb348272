package com.talnerel.wallet.testsupport;

import android.content.Context;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import standin.server.MposServer;
import standin.server.ServerState;
import standin.server.StandinEnvironment;

/**
 * Tests of the money after the sale (records, balance, withdrawals, vouchers): a new merchant with
 * a settlement card, logged in, and the sales the server holds for it (as the payment screens
 * leave them).
 */
public final class MoneySupport {

    private MoneySupport() {
    }

    /** Registers the phone with one merchant that has a settlement card, and logs it in. */
    public static ServerState.Merchant merchant(Context app, String phone) {
        MposServer server = StandinEnvironment.start(app);
        ServerState state = server.state();
        ServerState.Merchant m;
        synchronized (state) {
            ServerState.Account a = state.register(phone, "abc12345");
            a.personalName = "王芳";
            m = a.merchants.get(0);
            m.shortName = "王芳小店";
            m.settleCard = true;
            m.bankName = "中国银行";
            m.cardNo = "6217000010009876543";
        }
        MerchantSession.login(app, phone, "abc12345");
        return m;
    }

    /**
     * Opens ButterKnife's click gate: it lets one click through until the main looper runs its
     * re-enable message, and a click of an earlier test whose looper was reset first leaves it shut.
     */
    public static void openClickGate() {
        try {
            java.lang.reflect.Field gate = butterknife.internal.DebouncingOnClickListener.class.getDeclaredField("enabled");
            gate.setAccessible(true);
            gate.setBoolean(null, true);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** A paid sale of the merchant, daysAgo days before now on the server clock. */
    public static ServerState.Payment sale(Context app, ServerState.Merchant m, String kind, String amount, int daysAgo) {
        ServerState state = StandinEnvironment.start(app).state();
        ServerState.Payment p = new ServerState.Payment();
        synchronized (state) {
            long at = state.now() - daysAgo * 24L * 3600 * 1000;
            p.customerNo = m.customerNo;
            p.kind = kind;
            p.orderNo = kind + at + state.payments.size();
            p.amount = amount;
            p.cardNo = "6222020200112233445";
            p.time = new SimpleDateFormat("yyyyMMddHHmmss", Locale.ROOT).format(new Date(at));
            state.payments.add(p);
        }
        return p;
    }
}
