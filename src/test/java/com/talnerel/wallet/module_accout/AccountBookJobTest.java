/*
 * Each test registers its own merchant, stores entries either through the keep-account form or
 * directly with AccountBook.save, and opens the screen under test. It then clicks through that
 * screen's views and dialogs and checks both the server's stored entries and the totals on screen.
 * record goes through the form's type, category and time dialogs, idling the main looper between
 * clicks. The tests wait wherever a screen loads from the server.
 */
package com.talnerel.wallet.module_accout;

import static com.talnerel.wallet.testsupport.MerchantSession.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.talnerel.base.BaseApp;
import com.talnerel.http.entity.account.AccountItem;
import com.talnerel.wallet.R;
import com.talnerel.wallet.module_accout.account_edit.AccountEditActivity;
import com.talnerel.wallet.module_accout.account_filter.AccountFilterActivity;
import com.talnerel.wallet.module_accout.day_list.DayAccountListActivity;
import com.talnerel.wallet.module_accout.filter_week_list.ThisWeekAccoutListActivity;
import com.talnerel.wallet.module_accout.keeping_account.KeepAccountActivity;
import com.talnerel.wallet.module_accout.month_list.MonthAccountListActivity;
import com.talnerel.wallet.module_accout.week_list.WeekAccountListActivity;
import com.talnerel.wallet.widget.dialogs.AccountCategoryDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;

import standin.server.AccountBookEndpoints;

/** The account book's jobs, each from its screen, against the stand-in server's book. */
@RunWith(RobolectricTestRunner.class)
@Config(application = BaseApp.class)
public class AccountBookJobTest {

    private final BaseApp app = (BaseApp) RuntimeEnvironment.getApplication();

    /**
     * Reads a label's current text, for comparing totals and summaries.
     */
    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /** Fills the keep-account form (amount, type, first category, time now) and saves it. */
    private static void record(KeepAccountActivity screen, boolean income, String amount) {
        ((EditText) screen.findViewById(R.id.et_amount)).setText(amount);
        // Opens the type dialog. The next line clicks income or spending inside that dialog.
        screen.findViewById(R.id.pay_type).performClick();
        ShadowDialog.getLatestDialog().findViewById(income ? R.id.tv_account_income : R.id.tv_account_spending).performClick();
        ShadowLooper.idleMainLooper(); // ButterKnife takes one click per frame
        screen.findViewById(R.id.category).performClick();
        // The wait is needed because the category dialog may not be the latest dialog right after
        // the click.
        await(() -> ShadowDialog.getLatestDialog() instanceof AccountCategoryDialog);
        // Laid out first so the category list has rows. The first row is taken, and the first
        // test's assertions on the stored category depend on which one that is.
        RecyclerView categories = AccountBook.content(ShadowDialog.getLatestDialog()).findViewById(R.id.rv_category);
        categories.getChildAt(0).performClick();
        ShadowLooper.idleMainLooper();
        screen.findViewById(R.id.time).performClick();
        // The time dialog's confirm button is found by its label and keeps the preset time, so the
        // saved entry carries the current time.
        AccountBook.withText(AccountBook.content(ShadowDialog.getLatestDialog()), "确定").performClick();
        ShadowLooper.idleMainLooper();
        screen.findViewById(R.id.btn_save_account).performClick();
        // Idled so the save request and the screen's reload are posted before the caller starts
        // waiting.
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void recordsAnExpenseAndAnIncome() {
        String no = AccountBook.merchant(app, "13911110001");
        KeepAccountActivity screen = Robolectric.buildActivity(KeepAccountActivity.class).setup().get();
        // 12.5 spent shows as -12.50: spending counts negative, with two decimals.
        record(screen, false, "12.5");
        await(() -> "-12.50".equals(text(screen, R.id.tv_total_amout))); // saved, and the month reloaded
        record(screen, true, "100");
        // 100 income minus 12.50 spent gives 87.50.
        await(() -> "87.50".equals(text(screen, R.id.tv_total_amout)));

        List<AccountBookEndpoints.Entry> entries = AccountBook.entries(app, no);
        assertEquals(2, entries.size());
        // The server's order is not relied on; the spending entry is chosen by its type.
        AccountBookEndpoints.Entry spending = entries.get(entries.get(0).spendingType.equals("SPENDING") ? 0 : 1);
        assertEquals("12.50", spending.amount.toPlainString());
        assertEquals("餐饮", spending.dictName);
        // The time picker kept the current time, so the stored time is within two minutes of now.
        assertTrue(Math.abs(System.currentTimeMillis() - spending.createTime) < 120_000);
        assertEquals("支出 12.50 收入 100.00", text(screen, R.id.tv_account_expand_income));
        assertEquals("", text(screen, R.id.et_amount)); // the form is reset after each save
    }

    @Test
    public void editsAnEntry() {
        String no = AccountBook.merchant(app, "13911110002");
        // Stored directly, without the form, one minute in the past.
        AccountBook.save(app, "SPENDING", "SP_RENT", "20", System.currentTimeMillis() - 60_000);
        AccountBookEndpoints.Entry saved = AccountBook.entries(app, no).get(0);
        // Rebuilt from the server's stored entry so the edit screen receives the same id, amount,
        // time and category.
        AccountItem item = new AccountItem();
        item.setId(saved.id);
        item.setAmount(saved.amount.toPlainString());
        item.setCreateTime(saved.createTime);
        item.setDictId(saved.dictId);
        item.setDictName(saved.dictName);
        item.setSpendingType(saved.spendingType);

        // The book screen is opened before the edit, so the last wait shows it refreshing without
        // being rebuilt.
        KeepAccountActivity book = Robolectric.buildActivity(KeepAccountActivity.class).setup().get();
        await(() -> "-20.00".equals(text(book, R.id.tv_total_amout)));
        AccountEditActivity screen = Robolectric.buildActivity(AccountEditActivity.class,
                new Intent().putExtra("accountItem", item).putExtra("action", 1)).setup().get();
        // The edit screen formats the 20 it received as 20.00.
        assertEquals("20.00", text(screen, R.id.et_amount));
        ((EditText) screen.findViewById(R.id.et_amount)).setText("35.5");
        screen.findViewById(R.id.btn_save_account).performClick();
        // The edit screen finishes after saving, so the wait marks the save as done.
        await(screen::isFinishing);

        List<AccountBookEndpoints.Entry> entries = AccountBook.entries(app, no);
        // Still one entry, so the edit replaced the entry and did not add one.
        assertEquals(1, entries.size());
        assertEquals("35.50", entries.get(0).amount.toPlainString());
        // The category was not touched, so it stays the one for SP_RENT.
        assertEquals("房租", entries.get(0).dictName);
        await(() -> "-35.50".equals(text(book, R.id.tv_total_amout))); // the book's month follows the edit
    }

    @Test
    public void deletesAnEntryFromTheWeeksOfTheMonth() {
        String no = AccountBook.merchant(app, "13911110003");
        long now = System.currentTimeMillis();
        // Two entries a second apart. The SP_FOOD one is older.
        AccountBook.save(app, "SPENDING", "SP_FOOD", "10", now - 2000);
        AccountBook.save(app, "SPENDING", "SP_TRAFFIC", "20", now - 1000);

        MonthAccountListActivity month = Robolectric.buildActivity(MonthAccountListActivity.class).setup().get();
        // -30.00 is -(10 + 20).
        await(() -> "-30.00".equals(text(month, R.id.tv_total_amout)));
        RecyclerView weeks = month.findViewById(R.id.rv_month_account_list);
        // Laid out so the weeks list has rows to click.
        AccountBook.layout(month.getWindow().getDecorView());
        weeks.getChildAt(0).performClick();
        // The intent the month screen starts is reused to build the week screen, so the week gets
        // the same data.
        Intent next = shadowOf(month).getNextStartedActivity();

        WeekAccountListActivity week = Robolectric.buildActivity(WeekAccountListActivity.class, next).setup().get();
        RecyclerView days = week.findViewById(R.id.rv_week_list);
        AccountBook.layout(week.getWindow().getDecorView());
        days.getChildAt(0).performClick(); // opens the day
        AccountBook.layout(week.getWindow().getDecorView());
        days.getChildAt(1).findViewById(R.id.btn_delete).performClick(); // its newest entry
        await(week::isFinishing);

        List<AccountBookEndpoints.Entry> entries = AccountBook.entries(app, no);
        assertEquals(1, entries.size());
        // Only the older entry is left, so the newest row deleted was SP_TRAFFIC.
        assertEquals("餐饮", entries.get(0).dictName);
    }

    @Test
    public void theDayAndThisWeekListsShowTheirTotals() {
        AccountBook.merchant(app, "13911110004");
        long now = System.currentTimeMillis();
        AccountBook.save(app, "SPENDING", "SP_STOCK", "10", now - 2000);
        // 50 income minus 10 spent gives the 40.00 shown by both screens below.
        AccountBook.save(app, "INCOME", "IN_SALES", "50", now - 1000);

        DayAccountListActivity day = Robolectric.buildActivity(DayAccountListActivity.class).setup().get();
        await(() -> "40.00".equals(text(day, R.id.tv_total_amout)));
        assertEquals("支出 10.00 收入 50.00", text(day, R.id.tv_account_expand_income));
        // Both entries are in the day list.
        assertEquals(2, ((RecyclerView) day.findViewById(R.id.rvDayAccountList)).getAdapter().getItemCount());

        ThisWeekAccoutListActivity week = Robolectric.buildActivity(ThisWeekAccoutListActivity.class).setup().get();
        await(() -> "40.00".equals(text(week, R.id.tv_total_amout)));
        // The week list shows one row for these two entries.
        assertEquals(1, ((RecyclerView) week.findViewById(R.id.rv_week_account_list)).getAdapter().getItemCount());
    }

    @Test
    public void filtersTheEntriesByADateRange() {
        AccountBook.merchant(app, "13911110005");
        long now = System.currentTimeMillis();
        // One day is 86,400,000 ms.
        long day = 24L * 3600 * 1000;
        AccountBook.save(app, "SPENDING", "SP_FOOD", "1", now - 1000);
        AccountBook.save(app, "SPENDING", "SP_FOOD", "2", now - day);
        // Three days back is outside the range from yesterday to today, so two of the three
        // entries pass the filter.
        AccountBook.save(app, "INCOME", "IN_OTHER", "3", now - 3 * day);
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
        // Formatted as yyyy-MM-dd in the default locale, the same string the screen's range label
        // is checked against.
        String start = format.format(now - day);
        String end = format.format(now);

        AccountFilterActivity screen = Robolectric.buildActivity(AccountFilterActivity.class).setup().get();
        Dialog filter = ShadowDialog.getLatestDialog(); // opens on entry
        ((TextView) filter.findViewById(R.id.tv_start_date)).setText(start);
        ((TextView) filter.findViewById(R.id.tv_end_date)).setText(end);
        filter.findViewById(R.id.tv_account_filter_sure).performClick();

        RecyclerView list = screen.findViewById(R.id.rv_mAccount_list);
        // Only the entries from now and one day ago are in the range.
        await(() -> list.getAdapter().getItemCount() == 2);
        assertEquals(start + " 至 " + end, text(screen, R.id.tv_time));
    }
}
