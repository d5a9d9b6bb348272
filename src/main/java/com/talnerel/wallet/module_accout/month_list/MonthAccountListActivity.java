/*
 * Shows one month of account totals and its weekly breakdown, and opens a week's detail when a row
 * is tapped. The month comes either ready-made in the "monthAccount" intent extra or from
 * MonthAccountPresenterImpl, which fetches the current yyyy-MM month and calls back into
 * showMonthAccount through the MonthAccountView interface. showMonthAccount stores the item in
 * monthAccount, fills the header labels and hands its week list to weekAdapter. onWeekItemClick
 * later reads that same stored item by position. The activity is registered on EventBus from
 * initViews until onDestroy, and reloads the current month when an event with code 3 arrives,
 * which WeekAccountListActivity posts after a delete.
 */
package com.talnerel.wallet.module_accout.month_list;

import android.content.Intent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;

import com.talnerel.base.activity.BaseTitleActivity;
import com.talnerel.base.adapter.BaseRecyclerAdapter;
import com.talnerel.base.adapter.SmartViewHolder;
import com.talnerel.base.util.LoadingUtils;
import com.talnerel.base.utils.DateUtils2;
import com.talnerel.http.entity.account.MonthAccountItem;
import com.talnerel.http.entity.account.WeekAccountItem;
import com.talnerel.wallet.R;
import com.talnerel.wallet.bean.Event;
import com.talnerel.wallet.module_accout.account_edit.AccountEditActivity;
import com.talnerel.wallet.module_accout.account_filter.AccountFilterActivity;
import com.talnerel.wallet.module_accout.week_list.WeekAccountListActivity;
import com.talnerel.wallet.util.AmountFormatter;
import com.talnerel.wallet.widget.RecycleViewDivider;

import java.io.Serializable;
import java.text.SimpleDateFormat;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 月账单
 */

public class MonthAccountListActivity extends BaseTitleActivity implements MonthAccountView {

    @BindView(R.id.tv_total_amout)
    TextView mTvTotalAmout;
    @BindView(R.id.tv_account_expand_income)
    TextView mTvAccountExpandIncome;
    @BindView(R.id.rv_month_account_list)
    RecyclerView mRvMonthAccountList;

    /**
     * Shows one row per WeekAccountItem of the displayed month; showMonthAccount replaces its
     * contents.
     */
    private BaseRecyclerAdapter<WeekAccountItem> weekAdapter;
    private MonthAccountPresenter presenter;
    /**
     * The last item passed to showMonthAccount or read from the intent, possibly null; week clicks
     * index into its week data.
     */
    private MonthAccountItem monthAccount;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_month_account_list;
    }

    @Override
    protected void bindListeners() {
        getBackView().setOnClickListener(this::onBackClick);
    }

    @Override
    protected void initViews(View v) {
        setLeftTitle("");
        // Reads the extra first, because the branch further down decides from it whether to fetch.
        readMonthAccountExtra();
        // 当前月份
        String currentMonth = DateUtils2.formatCurrentTime(DateUtils2.formatNow(new SimpleDateFormat("yyyy年MM月")));
        // The title is taken from the current date even when the intent carries a month item.
        setTitleText(currentMonth);
        // The presenter has to be set here, before start and loadMonthAccounts are called further
        // down.
        setPresenter(new MonthAccountPresenterImpl(this));
        mRvMonthAccountList.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));
        mRvMonthAccountList.addItemDecoration(new RecycleViewDivider(this, 1));
        // Each row shows the week number, the week's period text, its balance, and its spending
        // and income formatted by AmountFormatter.
        weekAdapter = new BaseRecyclerAdapter<WeekAccountItem>(R.layout.item_week_account) {
            @Override
            protected void bindItem(SmartViewHolder holder, WeekAccountItem model, int position) {
                holder.setText(R.id.tv_month_wald, "第" + model.getWeekOfMonth() + "周");
                holder.setText(R.id.tv_month_wafs, model.getWeekPeriod());
                holder.setText(R.id.tv_account_balance, "结余 " + model.getTotalBalance());
                holder.setText(R.id.tv_account_sum, "支出:" + AmountFormatter.formatAmount(model.getSpendingSum()));
                holder.setText(R.id.tv_account_refund_sum, "收入:" + AmountFormatter.formatAmount(model.getIncomeSum()));
            }
        };
        mRvMonthAccountList.setAdapter(weekAdapter);
        // Positions from this listener index monthAccount's week data, which is the same list
        // handed to the adapter in showMonthAccount.
        weekAdapter.setOnItemClickListener((parent, view, position, id) -> onWeekItemClick(parent, view, position, id));
        presenter.start();

        // A passed-in month is shown without a network request; otherwise the current month is
        // fetched with a yyyy-MM key, which the presenter sends as the year-month parameter.
        if (monthAccount != null) {
            showMonthAccount(monthAccount);
        } else {
            presenter.loadMonthAccounts(DateUtils2.formatNow(new SimpleDateFormat("yyyy-MM")));
        }

        // Registered here and unregistered in onDestroy, so onReciveEvent receives events only
        // while this activity exists.
        EventBus.getDefault().register(this);
    }


    private void readMonthAccountExtra() {
        monthAccount = (MonthAccountItem) getIntent().getSerializableExtra("monthAccount");
    }

    private void onBackClick(View view) {
        finish();
    }

    private void onWeekItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent intent = new Intent(this, WeekAccountListActivity.class);
        // The keys weekPeriod and accountList must match what WeekAccountListActivity reads; the
        // cast selects the Serializable overload of putExtra, so the list object must be
        // Serializable at runtime.
        intent.putExtra("weekPeriod", monthAccount.getWeekData().get(position).getWeekPeriod());
        intent.putExtra("accountList", (Serializable) monthAccount.getWeekData().get(position).getList());
        startActivity(intent);
    }

    private void onFilterClick(View view) {
        Intent intent = new Intent(this, AccountFilterActivity.class);
        startActivity(intent);
        // Because this activity finishes, leaving the filter screen does not come back to this
        // list.
        finish();
    }


    private void onAddAccountClick(View view) {
        Intent intent = new Intent(this, AccountEditActivity.class);
        // Action 2 is the same value the week list passes from its edit callback.
        intent.putExtra("action", 2);
        startActivity(intent);
    }

    @Override
    public void showMonthAccount(MonthAccountItem monthAccountItem) {
        // The item is stored before the null check, so a null result also clears the item that
        // week clicks read.
        this.monthAccount = monthAccountItem;
        // A null item shows the empty layout and leaves the header labels as they were.
        if (monthAccountItem == null) {
            showEmptyView(R.layout.empty_view_account);
            return;
        }
        mTvTotalAmout.setText(monthAccountItem.getTotalBalance());
        // The header string resource takes spending first and then income, both formatted.
        mTvAccountExpandIncome.setText(getString(R.string.txt_day_account_day,
                AmountFormatter.formatAmount(monthAccountItem.getSpendingSum()),
                AmountFormatter.formatAmount(monthAccountItem.getIncomeSum())));
        // With no weeks the header is still filled, but the list area shows the empty layout.
        if (monthAccountItem.getWeekData() == null || monthAccountItem.getWeekData().isEmpty()) {
            showEmptyView(R.layout.empty_view_account);
            return;
        }
        hideEmptyView();
        weekAdapter.refresh(monthAccountItem.getWeekData());
    }

    public void setPresenter(MonthAccountPresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void showLoading(String message) {
        LoadingUtils.showLoading(this, message, 0, 30);
    }

    @Override
    public void hideLoading() {
        LoadingUtils.dismissLoading();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_add_account, menu);
        MenuItem menuItem = menu.findItem(R.id.iv_filter);
        View actionView = menuItem.getActionView();
        // Only an action view gets the filter click listener; this method sets no handler on the
        // menu item itself.
        if (actionView != null) {
            actionView.setOnClickListener(this::onFilterClick);
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void setEmptyViewClickListener(View emptyView) {
        TextView addAccountBtn;
        addAccountBtn = emptyView.findViewById(R.id.tv_add);
        addAccountBtn.setOnClickListener(v -> onAddAccountClick(v));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Events are delivered on the main thread, so the loading dialog and views can be touched
     * directly.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onReciveEvent(Event event) {
        // WeekAccountListActivity posts code 3 after a successful delete; the reload fetches the
        // current month, not a month passed in through the intent.
        if (event.getCode() == 3) {
            presenter.loadMonthAccounts(DateUtils2.formatNow(new SimpleDateFormat("yyyy-MM")));
        }
    }
}
