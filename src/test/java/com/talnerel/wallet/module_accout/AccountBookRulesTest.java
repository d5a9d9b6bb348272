/*
 * Seeds seven entries around September 2024 through AccountBook.save, then calls the month and
 * week list APIs directly through HttpApiManager and checks their sums and week boundaries. Times
 * are parsed in the default time zone, so every boundary is local midnight. Each callback writes
 * its item into a one-element array that the test waits on. The last test shows that both the form
 * and the server refuse an empty amount.
 */
package com.talnerel.wallet.module_accout;

import static com.talnerel.wallet.testsupport.MerchantSession.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import com.talnerel.base.BaseApp;
import com.talnerel.http.callback.BaseCallbackObserver;
import com.talnerel.http.core.api.HttpApiManager;
import com.talnerel.http.entity.account.GetAccountListByTime;
import com.talnerel.http.entity.account.GetMonthAccountListParam;
import com.talnerel.http.entity.account.MonthAccountItem;
import com.talnerel.http.entity.account.WeekAccountItem;
import com.talnerel.wallet.R;
import com.talnerel.wallet.module_accout.keeping_account.KeepAccountActivity;
import com.talnerel.wallet.testsupport.MerchantSession;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * The server's sums by month and week, where weeks begin and end (Monday to Sunday, cut at the
 * month's ends; September 2024 begins on a Sunday), and the refusal of an empty amount.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = BaseApp.class)
public class AccountBookRulesTest {

    private final BaseApp app = (BaseApp) RuntimeEnvironment.getApplication();

    private static long at(String time) throws ParseException {
        // Parsed to minute precision in the local zone. The seeds are placed one minute from
        // midnight to test the edges.
        return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault()).parse(time).getTime();
    }

    private void seedSeptember() throws ParseException {
        // 31 August 23:59 and 1 October 00:00 lie one minute outside September on each side. The
        // month sums leave both out.
        AccountBook.save(app, "SPENDING", "SP_FOOD", "99", at("2024-08-31 23:59"));
        AccountBook.save(app, "SPENDING", "SP_FOOD", "5", at("2024-09-01 10:00"));
        // Monday the 2nd at midnight opens the second week.
        AccountBook.save(app, "INCOME", "IN_SALES", "100", at("2024-09-02 00:00"));
        AccountBook.save(app, "SPENDING", "SP_RENT", "20.5", at("2024-09-02 12:00"));
        // Sunday the 8th at 23:59 is the last minute of that week.
        AccountBook.save(app, "SPENDING", "SP_WAGE", "4.5", at("2024-09-08 23:59"));
        AccountBook.save(app, "INCOME", "IN_OTHER", "1", at("2024-09-30 08:00"));
        AccountBook.save(app, "INCOME", "IN_OTHER", "99", at("2024-10-01 00:00"));
    }

    @Test
    public void theMonthSumsOnlyItsEntriesAndSplitsThemIntoWeeks() throws ParseException {
        AccountBook.merchant(app, "13911110011");
        seedSeptember();
        GetMonthAccountListParam param = new GetMonthAccountListParam();
        param.setLoginKey(com.talnerel.base.util.UserInfoUtils.getLoginKey(app));
        param.setUsername(com.talnerel.base.util.UserInfoUtils.getUserId(app));
        param.setYearMonth("2024-09");
        MonthAccountItem[] month = new MonthAccountItem[1];
        HttpApiManager.getInstance().getMonthAccountList(param, new BaseCallbackObserver<MonthAccountItem>(app) {
            @Override
            public void onNext(MonthAccountItem item) {
                month[0] = item;
            }
        });
        await(() -> month[0] != null);

        // Income 100 + 1 = 101.00, spending 5 + 20.5 + 4.5 = 30.00, balance 101 − 30 = 71.00.
        assertEquals("101.00", month[0].getIncomeSum());
        assertEquals("30.00", month[0].getSpendingSum());
        assertEquals("71.00", month[0].getTotalBalance());
        assertEquals(3, month[0].getWeekData().size()); // weeks with entries, newest first
        WeekAccountItem last = month[0].getWeekData().get(0);
        WeekAccountItem second = month[0].getWeekData().get(1);
        WeekAccountItem first = month[0].getWeekData().get(2);
        // The 30th is a Monday and starts week 6, which the month's end cuts to a single day, with
        // 1.00 income.
        assertEquals("6 09.30-09.30 1.00", last.getWeekOfMonth() + " " + last.getWeekPeriod() + " " + last.getIncomeSum());
        assertEquals("2 09.02-09.08", second.getWeekOfMonth() + " " + second.getWeekPeriod());
        // Income 100, spending 20.5 + 4.5 = 25.00, balance 75.00.
        assertEquals("100.00 25.00 75.00", second.getIncomeSum() + " " + second.getSpendingSum() + " " + second.getTotalBalance());
        assertEquals(2, second.getList().size()); // Sunday the 8th, then Monday the 2nd
        // The newest day comes first, so the 8th leads the week.
        assertEquals("星期日", second.getList().get(0).getWeekDay());
        // Sunday the 1st alone forms week 1, and its only entry, 5 spent, gives -5.00.
        assertEquals("1 09.01-09.01 -5.00", first.getWeekOfMonth() + " " + first.getWeekPeriod() + " " + first.getTotalBalance());
    }

    @Test
    public void aWeekRunsFromMondayUpToTheNextMonday() throws ParseException {
        AccountBook.merchant(app, "13911110012");
        seedSeptember();
        GetAccountListByTime param = new GetAccountListByTime();
        param.setLoginKey(com.talnerel.base.util.UserInfoUtils.getLoginKey(app));
        param.setUsername(com.talnerel.base.util.UserInfoUtils.getUserId(app));
        param.setStartCreateTime(at("2024-09-02 00:00"));
        // The range runs from Monday the 2nd at midnight to the next Monday at midnight, so it
        // takes in the 100 at 00:00 on the 2nd and the 4.5 at 23:59 on the 8th.
        param.setEndCreateTime(at("2024-09-09 00:00"));
        WeekAccountItem[] week = new WeekAccountItem[1];
        HttpApiManager.getInstance().getWeekAccountList(param, new BaseCallbackObserver<WeekAccountItem>(app) {
            @Override
            public void onNext(WeekAccountItem item) {
                week[0] = item;
            }
        });
        await(() -> week[0] != null);

        // Same totals as week 2 of the month: 100.00 income, 25.00 spent, 75.00 balance.
        assertEquals("100.00 25.00 75.00", week[0].getIncomeSum() + " " + week[0].getSpendingSum() + " " + week[0].getTotalBalance());
        assertEquals("2 09.02-09.08", week[0].getWeekOfMonth() + " " + week[0].getWeekPeriod());
        assertEquals(2, week[0].getList().size()); // Monday the 2nd and Sunday the 8th
    }

    @Test
    public void anEmptyAmountIsRefused() {
        String no = AccountBook.merchant(app, "13911110013");
        KeepAccountActivity screen = Robolectric.buildActivity(KeepAccountActivity.class).setup().get();
        ((EditText) screen.findViewById(R.id.et_amount)).setText("");
        screen.findViewById(R.id.btn_save_account).performClick();
        // The check runs with no wait, so the form refuses the empty amount before any request is
        // sent.
        assertEquals("请输入金额", MerchantSession.shownMessage(screen));

        // the server refuses it too, and an amount of nothing
        assertEquals("请输入金额", AccountBook.save(app, "SPENDING", "SP_FOOD", "", System.currentTimeMillis()));
        // Zero is refused with a different message than an empty amount.
        assertEquals("金额格式不正确", AccountBook.save(app, "SPENDING", "SP_FOOD", "0.00", System.currentTimeMillis()));
        // Neither refused request stored an entry.
        assertTrue(AccountBook.entries(app, no).isEmpty());
    }
}
