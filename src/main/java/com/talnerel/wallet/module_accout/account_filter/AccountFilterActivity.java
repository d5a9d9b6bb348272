/*
 * Shows the user's records for a chosen date range as a paged, swipeable list with pull-to-refresh
 * and load-more. Dates start as today, and a range confirmed in the time filter dialog replaces
 * them; the month, today and week choices open separate list screens instead. Each load goes
 * through AccountFilterPresenter, which calls showAccountPage back. loadMode and pageNumber then
 * decide whether that page replaces or extends both the adapter and accountItems, the copy that
 * swipe menu actions read by position. A code 3 Event or a successful delete calls refreshList to
 * reload from page 1.
 */
package com.talnerel.wallet.module_accout.account_filter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;

import butterknife.BindView;
import butterknife.OnClick;

import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;
import com.talnerel.base.activity.BaseTitleActivity;
import com.talnerel.base.adapter.BaseRecyclerAdapter;
import com.talnerel.base.adapter.SmartViewHolder;
import com.talnerel.base.util.LoadingUtils;
import com.talnerel.base.util.MessageUtils;
import com.talnerel.base.utils.DateUtils2;
import com.talnerel.http.entity.account.AccountItem;
import com.talnerel.http.entity.account.PageAccountData;
import com.talnerel.wallet.R;
import com.talnerel.wallet.bean.Event;
import com.talnerel.wallet.imageload.ImageLoader;
import com.talnerel.wallet.module_accout.account_edit.AccountEditActivity;
import com.talnerel.wallet.module_accout.day_list.DayAccountListActivity;
import com.talnerel.wallet.module_accout.filter_week_list.ThisWeekAccoutListActivity;
import com.talnerel.wallet.module_accout.keeping_account.KeepAccountActivity;
import com.talnerel.wallet.module_accout.month_list.MonthAccountListActivity;
import com.talnerel.wallet.util.AmountFormatter;
import com.talnerel.wallet.widget.RecycleViewDivider;
import com.talnerel.wallet.widget.dialogs.AccountTimeFilterDialog;
import com.yanzhenjie.recyclerview.SwipeMenu;
import com.yanzhenjie.recyclerview.SwipeMenuBridge;
import com.yanzhenjie.recyclerview.SwipeMenuCreator;
import com.yanzhenjie.recyclerview.SwipeMenuItem;
import com.yanzhenjie.recyclerview.SwipeRecyclerView;

import com.talnerel.base.util.common.DensityUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class AccountFilterActivity extends BaseTitleActivity implements AccountFilterView {
    @BindView(R.id.rv_mAccount_list)
    SwipeRecyclerView mRvAccountList;
    @BindView(R.id.tv_modeify_time)
    TextView mTvModeifyTime;
    @BindView(R.id.tv_time)
    TextView mTvTime;
    BaseRecyclerAdapter<AccountItem> accountAdapter;
    @BindView(R.id.qfControllerSwipeRefreshLayout)
    SmartRefreshLayout swipeRefreshLayout;
    /**
     * Range bounds as yyyy-MM-dd strings, passed unchanged to the presenter on each load; both
     * begin as today.
     */
    private String startDate;
    private String endDate;
    /**
     * Last page merged into the list; load-more asks for pageNumber + 1 and advances this only
     * once that page arrives.
     */
    private int pageNumber = 1;
    /**
     * Whether the page being loaded replaces the list (MODE_REFRESH) or is added to it.
     */
    private static final int MODE_REFRESH = 0;
    private static final int MODE_LOAD_MORE = 1;
    /**
     * Set just before each request and read by showAccountPage, so a response is handled in the
     * mode of the latest request.
     */
    private int loadMode = MODE_REFRESH;
    /**
     * Mirrors the adapter's rows so swipe actions can map an adapter position to its AccountItem.
     */
    private List<AccountItem> accountItems = new ArrayList<>();


    AccountFilterPresenter presenter;

    @Override
    public Context getContext() {
        return this;
    }

    private void initDates() {
        startDate = DateUtils2.formatCurrentTime("yyyy-MM-dd");
        endDate = DateUtils2.formatCurrentTime("yyyy-MM-dd");
    }


    @Override
    protected int getLayoutId() {
        return R.layout.account_activity_filter;
    }

    private void initSwipeMenu() {
        // Every row gets the same right-hand menu, and menu clicks go to onMenuItemClick.
        SwipeMenuCreator mSwipeMenuCreator = this::createSwipeMenu;
        mRvAccountList.setSwipeMenuCreator(mSwipeMenuCreator);
        mRvAccountList.setOnItemMenuClickListener(this::onMenuItemClick);
    }

    private void onBackClicked(View v) {
       finish();
    }

    private void createSwipeMenu(SwipeMenu leftMenu, SwipeMenu rightMenu, int viewType) {
        //动态设置item 宽
        // Create a menu item
        int width = DensityUtils.dp2px(context, 54.0F);
        // The three buttons share one 54dp width converted to pixels; the order they are added
        // below sets the positions 0, 1 and 2 that onMenuItemClick dispatches on.
        SwipeMenuItem hd1Item = new SwipeMenuItem(context);
        hd1Item.setBackgroundColor(Color.parseColor("#0BA194"));
        hd1Item.setImage(R.drawable.btn_detail);
        hd1Item.setWidth(width);
        hd1Item.setTextColor(Color.WHITE);
        SwipeMenuItem hd2Item = new SwipeMenuItem(context);
        hd2Item.setBackgroundColor(Color.parseColor("#E8A010"));
        hd2Item.setImage(R.drawable.btn_change);
        hd2Item.setWidth(width);
        hd2Item.setTextColor(Color.WHITE);

        SwipeMenuItem hd3Item = new SwipeMenuItem(context);
        hd3Item.setBackgroundColor(Color.parseColor("#E8541E"));
        hd3Item.setImage(R.drawable.btn_delete);
        hd3Item.setWidth(width);
        hd3Item.setTextColor(Color.WHITE);

        rightMenu.addMenuItem(hd1Item);
        rightMenu.addMenuItem(hd2Item);
        rightMenu.addMenuItem(hd3Item);
    }

    /**
     * Closes the menu first, then acts only for direction -1, because createSwipeMenu builds only
     * the right menu.
     */
    private void onMenuItemClick(SwipeMenuBridge closeable, int adapterPosition) {
        closeable.closeMenu();// 关闭被点击的菜单。
        int direction = closeable.getDirection(); // 左侧还是右侧菜单。
        int menuPosition = closeable.getPosition(); // 菜单在RecyclerView的Item中的Position。
        if (direction == -1) {
            // Positions 0 and 1 both open the edit screen with different action extras; position 2
            // deletes the row's record by id through the presenter.
            if (menuPosition == 0 || menuPosition == 1) {
                openEditPage(adapterPosition, menuPosition);
            } else if (menuPosition == 2) {
                // adapterPosition indexes accountItems, which lines up with the adapter only
                // because showAccountPage updates both together.
                int actionId = accountItems.get(adapterPosition).getId();
                presenter.deleteAccount(actionId);
            }
        }
    }

    @Override
    @OnClick(R.id.tv_modeify_time)
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_modeify_time:
                showTimeFilterDialog();
                break;
            default:
                break;
        }
    }

    private void onAddClicked(View v) {
        // Opens the screen for adding a record and closes this one.
        startActivity(new Intent(this, KeepAccountActivity.class));
        finish();
    }

    @Override
    protected void initViews(View view) {
        // The presenter must exist before the dialog or the listeners can trigger a load.
        setPresenter(new AccountFilterPresenterImpl(this));
        setRightText("");
        setTitleText("自定义筛选");
        initDates();

        getResources();
        getPackageName();
        initSwipeMenu();
        accountAdapter = new BaseRecyclerAdapter<AccountItem>(R.layout.account_item_account_day) {

            @Override
            protected void onBindItem(SmartViewHolder holder, AccountItem item, int position) {
                // The icon is loaded only when the item has an image path.
                if (!TextUtils.isEmpty(item.getImagePath())) {
                    ImageLoader.loadImage(AccountFilterActivity.this.context, item.getImagePath(), (ImageView) holder.findView(R.id.iv_icon));
                }
                holder.setText(R.id.tv_category, item.getDictName());
                // createTime is epoch millis, shown to the minute.
                holder.setText(R.id.tv_date, DateUtils2.formatMillis(item.getCreateTime(),new SimpleDateFormat("yyyy-MM-dd HH:mm")));
                // Spending rows get a leading minus; every other type shows the formatted amount
                // as is.
                holder.setText(R.id.tv_price, "SPENDING".equals(item.getSpendingType()) ? "-" + AmountFormatter.formatAmount(String.valueOf(item.getAmount())) : AmountFormatter.formatAmount(String.valueOf(item.getAmount())));
            }
        };
        mRvAccountList.setLayoutManager(new LinearLayoutManager(this));
        mRvAccountList.addItemDecoration(new RecycleViewDivider(this, 1));
        mRvAccountList.setAdapter(accountAdapter);
        // The label starts as today to today, matching initDates.
        mTvTime.setText(getString(R.string.multi_time,DateUtils2.formatCurrentTime("yyyy-MM-dd"),DateUtils2.formatCurrentTime("yyyy-MM-dd")));
        showTimeFilterDialog();
        // Subscribes onReciveEvent; onDestroy undoes this.
        EventBus.getDefault().register(this);
    }

    /**
     * Builds a new dialog on each call. Its choices either open a separate list screen or, for a
     * confirmed range, store the range, update the label and reload from page 1.
     */
    private void showTimeFilterDialog() {
        AccountTimeFilterDialog.TimeFilterBuilder timeFilterBuilder = new AccountTimeFilterDialog.TimeFilterBuilder(this);
        timeFilterBuilder.setListener(new AccountTimeFilterDialog.TimeFilterListener() {
            @Override
            public void onMonthSelected() {
                Intent intent = new Intent(AccountFilterActivity.this, MonthAccountListActivity.class);
                startActivity(intent);
            }

            @Override
            public void onTodaySelected() {
                Intent intent = new Intent(AccountFilterActivity.this, DayAccountListActivity.class);
                startActivity(intent);
            }

            @Override
            public void onWeekSelected() {
                Intent intent = new Intent(AccountFilterActivity.this, ThisWeekAccoutListActivity.class);
                startActivity(intent);
            }

            @Override
            public void onRangeConfirmed(String startTime, String endTime) {
                // Both bounds are stored before refreshList so the request uses the new range.
                startDate = startTime;
                endDate = endTime;
                mTvTime.setText(getString(R.string.multi_time,startTime,endTime));
                refreshList();
            }
        });
        timeFilterBuilder.showDialog();
    }

    @Override
    protected void bindListeners() {
        getBackView().setOnClickListener(v -> onBackClicked(v));
        //下拉刷新
        swipeRefreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                // Pull-to-refresh always restarts at page 1 through refreshList.
                refreshList();
            }

        });
        swipeRefreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshLayout) {
                // The mode is set before the request so showAccountPage appends. For example, with
                // pageNumber 3 this asks for page 4, and pageNumber becomes 4 only when that page
                // comes back.
                loadMode = MODE_LOAD_MORE;
                presenter.loadAccountPage(startDate, endDate, pageNumber + 1);
            }

        });
    }

    @Override
    public void showToast(String tips) {
        MessageUtils.showToast(this, tips);
    }

    @Override
    public void showLoading(String tips) {
        LoadingUtils.showLoading(this, tips, 0, 30);
    }

    @Override
    public void hideLoading() {
        LoadingUtils.dismissLoading();
    }

    public void setPresenter(AccountFilterPresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void showAccountPage(PageAccountData pageData) {
        if (loadMode == MODE_REFRESH && (pageData == null
                || pageData.getRecords() == null || pageData.getRecords().isEmpty())) {
            swipeRefreshLayout.finishRefresh();
            showEmptyView(R.layout.common_empty_view);
            // Both the adapter and accountItems are emptied, so swipe positions stay aligned with
            // the rows shown.
            accountAdapter.setItems(new ArrayList<>());
            accountItems.clear();
            return;
        }
        if (loadMode == MODE_LOAD_MORE && (pageData == null || pageData.getRecords() == null)) {
            swipeRefreshLayout.finishLoadMore();
            return;
        }
        if (loadMode == MODE_REFRESH) {
            swipeRefreshLayout.finishRefresh();
            hideEmptyView();
            accountAdapter.setItems(pageData.getRecords());
            // Cleared here and refilled below with the same records, keeping it aligned with the
            // adapter.
            accountItems.clear();
        } else {
            pageNumber = pageNumber + 1;
            swipeRefreshLayout.finishLoadMore();
            accountAdapter.addItems(pageData.getRecords());
        }
        accountItems.addAll(pageData.getRecords());
    }

    @Override
    protected void onDestroy() {
        presenter.destroy();
        super.onDestroy();
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onReciveEvent(Event event) {
        if (event.getCode() == 3) {
            refreshList();
        }
    }

    @Override
    public void refreshList() {
        pageNumber = 1;
        loadMode = MODE_REFRESH;
        presenter.loadAccountPage(startDate, endDate, 1);
    }

    /**
     * 设置空视图的点击监听
     *
     * @param emptyView
     */
    @Override
    public void setEmptyViewClickListener(View emptyView) {
        // Wires the empty view's add link to onAddClicked.
        TextView tvAdd = emptyView.findViewById(R.id.tv_add);
        tvAdd.setOnClickListener((v) -> {
            onAddClicked(v);
        });
    }

    /**
     * Looks the row up in accountItems, not the adapter. Menu position 0 sends action 1 and
     * position 1 sends action 2; any other position would send no action extra. The whole item is
     * passed under accountItem to the edit screen.
     */
    private void openEditPage(int adapterPosition, int menuPosition) {
        AccountItem item = accountItems.get(adapterPosition);
        Intent intent = new Intent(context, AccountEditActivity.class);
        if (menuPosition == 0) {
            intent.putExtra("action", 1);
        } else if (menuPosition == 1) {
            intent.putExtra("action", 2);
        }
        intent.putExtra("accountItem", item);
        startActivity(intent);
    }
}
