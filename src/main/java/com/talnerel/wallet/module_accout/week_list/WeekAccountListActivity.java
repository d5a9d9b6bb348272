/*
 * Lists the days of one week, passed in through the weekPeriod and accountList intent extras, in
 * an expandable adapter. Selecting or editing an entry opens AccountEditActivity and closes this
 * screen, while deleting goes through WeekAccountPresenterImpl. After a successful delete,
 * onDeleteSuccess posts an EventBus event with code 3, which makes the month list reload, and then
 * finishes.
 */
package com.talnerel.wallet.module_accout.week_list;

import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;

import com.talnerel.base.activity.BaseTitleActivity;
import com.talnerel.base.util.LoadingUtils;
import com.talnerel.base.util.MessageUtils;
import com.talnerel.http.entity.account.AccountItem;
import com.talnerel.http.entity.account.DayAccountItem;
import com.talnerel.wallet.R;
import com.talnerel.wallet.adapter.ExpandableAccountAdapter;
import com.talnerel.wallet.bean.Event;
import com.talnerel.wallet.module_accout.account_edit.AccountEditActivity;
import com.talnerel.wallet.widget.RecycleViewDivider;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class WeekAccountListActivity extends BaseTitleActivity implements WeekAccountView {

    @BindView(R.id.rv_week_list)
    RecyclerView mRvWeekList;

    private String weekPeriod;
    ExpandableAccountAdapter adapter;
    /**
     * Starts as an empty list but is replaced by the accountList extra in initViews.
     */
    List<DayAccountItem> dayAccounts = new ArrayList<>();
    private WeekAccountPresenter presenter;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_week_account_list;
    }

    @Override
    protected void bindListeners() {
        getBackView().setOnClickListener(this::onBackClick);

        // adapter is used here, so initViews must already have created it.
        adapter.setListener(new ExpandableAccountAdapter.OnAccountActionListener() {
            @Override
            public void onAccountSelected(AccountItem accountItem) {

                Intent intent = new Intent(mContext, AccountEditActivity.class);
                // Selection passes action 1 and editing passes action 2; both hand over the chosen
                // item and then finish this screen.
                intent.putExtra("action", 1);
                intent.putExtra("accountItem", accountItem);
                startActivity(intent);
                finish();
            }

            @Override
            public void onAccountDeleted(AccountItem accountItem) {
                // presenter is set in initViews; the result comes back through onDeleteSuccess or
                // showToast.
                presenter.deleteAccount(accountItem.getId());
            }

            @Override
            public void onAccountEdited(AccountItem accountItem) {
                Intent intent = new Intent(mContext, AccountEditActivity.class);
                intent.putExtra("action", 2);
                intent.putExtra("accountItem", accountItem);
                startActivity(intent);
                finish();
            }
        });
    }


    @Override
    protected void initViews(View v) {
        setLeftTitle("");
        // The unchecked cast relies on the month list putting the week's day list under
        // accountList.
        dayAccounts = (List<DayAccountItem>) getIntent().getSerializableExtra("accountList");
        weekPeriod = getIntent().getStringExtra("weekPeriod");
        setTitleText(weekPeriod);
        adapter = new ExpandableAccountAdapter(this, dayAccounts);
        mRvWeekList.setLayoutManager(new LinearLayoutManager(this));
        mRvWeekList.addItemDecoration(new RecycleViewDivider(this, 1));
        mRvWeekList.setAdapter(adapter);
        // Set last, because only the delete callback needs it and nothing calls it during setup.
        setPresenter(new WeekAccountPresenterImpl(this));
    }

    private void onBackClick(View view) {
        finish();
    }

    @Override
    protected void onDestroy() {
        // Nothing needs unregistering here, since this activity only posts to EventBus and never
        // registers.
        super.onDestroy();
    }

    @Override
    public void onDeleteSuccess() {
        // Code 3 is the value MonthAccountListActivity listens for before fetching the current
        // month again.
        EventBus.getDefault().post(new Event<>(3));
        finish();
    }

    public void setPresenter(WeekAccountPresenter presenter) {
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
    public void showToast(String toast) {
        MessageUtils.showToast(this, toast);
    }
}
