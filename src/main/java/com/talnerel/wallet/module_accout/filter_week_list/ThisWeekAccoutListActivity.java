/*
 * Shows the current week's account summary: a header with the total balance and spending/income,
 * and one row per day. initView creates a WeekAccountPresenter, sets up the list and its adapter,
 * then calls presenter.start(), which asks for data from Monday up to now. The presenter answers
 * through showWeekAccount, which stores the WeekAccountItem that the row click handler later
 * indexes into. Tapping a day, the filter menu action or the empty view's link opens another
 * screen and closes this one.
 */
package com.talnerel.wallet.module_accout.filter_week_list;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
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
import com.talnerel.http.entity.account.DayAccountItem;
import com.talnerel.http.entity.account.WeekAccountItem;
import com.talnerel.wallet.R;
import com.talnerel.wallet.module_accout.account_filter.AccountFilterActivity;
import com.talnerel.wallet.module_accout.day_list.DayAccountListActivity;
import com.talnerel.wallet.module_accout.keeping_account.KeepAccountActivity;
import com.talnerel.wallet.util.AmountFormatter;
import com.talnerel.wallet.widget.RecycleViewDivider;

import java.text.SimpleDateFormat;

/**
 * @desc 本周账单列表
 */

public class ThisWeekAccoutListActivity extends BaseTitleActivity implements WeekAccountView {

  @BindView(R.id.rv_week_account_list)
  RecyclerView mRvWeekAccountList;
  @BindView(R.id.tv_total_amout)
  TextView mTvTotalAmout;
  @BindView(R.id.tv_account_expand_income)
  TextView mTvAccountExpandIncome;
  private WeekAccountPresenterContract presenter;
  private BaseRecyclerAdapter<DayAccountItem> adapter;
  /**
   * Set by showWeekAccount, including to null. openDayAccountList reads its list by adapter
   * position, so the adapter rows and this list must hold the same items in the same order.
   */
  private WeekAccountItem weekAccount;

  public void setPresenter(WeekAccountPresenterContract presenter) {
    this.presenter = presenter;
  }

  @Override
  protected int getLayoutId() {
    return R.layout.activity_filter_week_list;
  }

  @Override
  protected void initView(View contentView) {
    // The presenter must exist before presenter.start() runs at the end of this method.
    setPresenter(new WeekAccountPresenter(this));
    // 设置标题
    setTitleText("");
    // The subtitle is a range: Monday's date with a four-digit year, a dash, then today's month
    // and day.
    setSubtitleText(DateUtils2
        .formatThisMonday(new SimpleDateFormat("yyyy.MM.dd")) + "-" + DateUtils2
        .formatNow(new SimpleDateFormat("MM.dd")));
    // 设置列表数据
    mRvWeekAccountList.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
    mRvWeekAccountList.addItemDecoration(new RecycleViewDivider(this, LinearLayoutManager.VERTICAL));

    adapter = new BaseRecyclerAdapter<DayAccountItem>(R.layout.item_account_week_day) {

      @Override
      protected void onBindViewHolder(SmartViewHolder holder, DayAccountItem model, int position) {
        // Keeps the last two characters of getDay() and adds "日", so a day string ending in "07"
        // shows "07日". A day string shorter than two characters makes substring throw.
        holder.text(R.id.tv_week_no, model.getDay().substring(model.getDay().length() - 2) + "日");
        holder.text(R.id.tv_week_date, model.getWeekDay());
        // The balance is shown as returned, while spending and income go through AmountFormatter.
        holder.text(R.id.tv_balance, "结余 " + model.getTotalBalance());
        holder.text(R.id.tv_speend, "支出:" + AmountFormatter.formatAmount(model.getSpendingSum()));
        holder.text(R.id.tv_income, "收入" + AmountFormatter.formatAmount(model.getIncomeSum()));
      }
    };
    mRvWeekAccountList.setAdapter(adapter);
    adapter.setOnItemClickListener((adapterView, view, position, l) -> openDayAccountList(adapterView, view, position, l));
    // Starts the load last, because the response refreshes the adapter set above.
    presenter.start();
  }

  private void openDayAccountList(AdapterView adapterView, View view, int position, long l) {
    Intent intent = new Intent(this, DayAccountListActivity.class);
    // Rows exist only after showWeekAccount refreshed the adapter from weekAccount's list, so
    // weekAccount is non-null here and the position indexes the same list.
    intent.putExtra("dayAccountItem", weekAccount.getList().get(position));
    startActivity(intent);
    // Finishing removes this screen, so back from the day list does not return here.
    finish();
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

  }

  @Override
  public void setEmptyViewClickListener(View emptyView) {
    // The empty layout must contain tv_to_account, otherwise findViewById returns null and
    // setOnClickListener throws.
    TextView tvClickAccount = emptyView.findViewById(R.id.tv_to_account);
    tvClickAccount.setOnClickListener(v -> openKeepAccount(v));
  }

  @Override
  protected void initListener() {
    getBackView().setOnClickListener(v -> onBackClick(v));
  }

  private void onBackClick(View v) {
    this.finish();
  }

  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    getMenuInflater().inflate(R.menu.menu_account_filter, menu);
    MenuItem accountFilterItem = menu.findItem(R.id.menu_filter);
    View menuCustomView = accountFilterItem.getActionView();
    // The filter item may have no action view, in which case no click handler is attached.
    if (menuCustomView != null) {
      menuCustomView.setOnClickListener(v -> openAccountFilter(v));
    }
    return super.onCreateOptionsMenu(menu);
  }

  private void openAccountFilter(View v) {
    Intent intent = new Intent(this, AccountFilterActivity.class);
    startActivity(intent);
    finish();
  }

  private void openKeepAccount(View v) {
    Intent intent = new Intent(this, KeepAccountActivity.class);
    startActivity(intent);
    finish();
  }

  @Override
  public void showLoading(String str) {
    LoadingUtils.showLoading(this, str, 0, 30);
  }

  @Override
  public void hideLoading() {
    LoadingUtils.dismissLoading();

  }

  @Override
  public void showWeekAccount(WeekAccountItem weekAccount) {
    // Stored before the null check, so a null response also clears data kept from an earlier load.
    this.weekAccount = weekAccount;
    // A null result and a null or empty day list both show the same empty layout. The header text
    // is updated only when the result is non-null.
    if (weekAccount == null) {
      showEmptyView(R.layout.layout_week_account_empty);
      return;
    }
    mTvTotalAmout.setText(weekAccount.getTotalBalance());
    mTvAccountExpandIncome.setText(getString(R.string.month_speend_income, AmountFormatter.formatAmount(weekAccount.getSpendingSum()), AmountFormatter.formatAmount(weekAccount
        .getIncomeSum())));
    if (weekAccount.getList() != null && !weekAccount.getList().isEmpty()) {
      adapter.refresh(weekAccount.getList());
    } else {
      showEmptyView(R.layout.layout_week_account_empty);
    }
  }

  @Override
  public Context getViewContext() {
    return mContext;
  }

}
