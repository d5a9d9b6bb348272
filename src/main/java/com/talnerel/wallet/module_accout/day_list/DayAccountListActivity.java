/*
 * Shows one day's bookkeeping entries: a total balance, a spending/income line and a swipeable
 * list where each row can be edited, copied or deleted. initViews builds the list. It then either
 * renders a DayAccountItem passed in the intent or asks DayAccountPresenterImpl to load today's
 * entries, whose reply comes back through showSummary. The day string in mDate is handed to the
 * presenter, so that a delete or an EventBus event with code 3 reloads the same day. Swipe clicks
 * read rows from mDayAccountItem by adapter position, so it is replaced whenever new rows are sent
 * to the adapter.
 */
package com.talnerel.wallet.module_accout.day_list;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Rect;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;

import com.talnerel.base.activity.BaseTitleActivity;
import com.talnerel.base.adapter.BaseRecyclerAdapter;
import com.talnerel.base.adapter.SmartViewHolder;
import com.talnerel.base.util.LoadingUtils;
import com.talnerel.base.util.MessageUtils;
import com.talnerel.base.utils.DateUtils2;
import com.talnerel.http.entity.account.AccountItem;
import com.talnerel.http.entity.account.DayAccountItem;
import com.talnerel.http.entity.account.DayAccountSumItem;
import com.talnerel.wallet.R;
import com.talnerel.wallet.bean.Event;
import com.talnerel.wallet.imageload.ImageLoader;
import com.talnerel.wallet.module_accout.account_edit.AccountEditActivity;
import com.talnerel.wallet.module_accout.account_filter.AccountFilterActivity;
import com.talnerel.wallet.util.AmountFormatter;
import com.talnerel.wallet.util.WalletUtils;
import com.yanzhenjie.recyclerview.SwipeMenu;
import com.yanzhenjie.recyclerview.SwipeMenuBridge;
import com.yanzhenjie.recyclerview.SwipeMenuCreator;
import com.yanzhenjie.recyclerview.SwipeMenuItem;
import com.yanzhenjie.recyclerview.SwipeRecyclerView;

import com.talnerel.base.util.common.DensityUtils;

import java.text.SimpleDateFormat;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 日统计列表
 */
public class DayAccountListActivity extends BaseTitleActivity implements DayAccountView {

    /**
     * These views are filled by DayAccountListActivity_ViewBinding from the layout ids. They stay
     * null until binding has run and are set to null again by unbind.
     */
    @BindView(R.id.tv_total_amout)
    TextView mTvTotalAmout;
    @BindView(R.id.tv_account_expand_income)
    TextView mTvAccountExpandIncome;
    @BindView(R.id.rvDayAccountList)
    SwipeRecyclerView mRvDayAccountList;
    /**
     * Row adapter built in initViews; refresh replaces all its rows with the given list.
     */
    BaseRecyclerAdapter<AccountItem> mAdapter;
    private DayAccountPresenter mPresenter;
    /**
     * Day currently displayed. onSwipeMenuItemClick looks rows up in its list, so it must hold the
     * same rows, in the same order, as the adapter.
     */
    private DayAccountItem mDayAccountItem;
    /**
     * Day string used for the first load and for every reload of this screen; it is set once in
     * initViews.
     */
    private String mDate;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_day_account_list;
    }

    @Override
    protected void bindListeners() {
        getBackView().setOnClickListener(this::onBackClick);
    }

    @Override
    protected void initViews(View mContentView) {
        setLeftTitle("");

        // The presenter has to exist before the load and setDate calls further down, since both go
        // through mPresenter.
        DayAccountPresenter presenter = new DayAccountPresenterImpl(this);
        setPresenter(presenter);

        mRvDayAccountList.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));
        mRvDayAccountList.setNestedScrollingEnabled(false);
        initSwipeMenu();

        RecyclerView.ItemDecoration itemDecoration = new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                // Adds a 1-pixel gap under every row, which separates adjacent rows.
                outRect.set(0, 0, 0, 1);
            }
        };
        mRvDayAccountList.addItemDecoration(itemDecoration);

        getResources();
        getPackageName();
        // Each row shows the entry's icon (loaded only when it has an image path), its category
        // name, its creation time as yyyy-MM-dd HH:mm and its amount.
        mAdapter = new BaseRecyclerAdapter<AccountItem>(R.layout.account_list_item) {
            @Override
            protected void bindItem(SmartViewHolder holder, AccountItem model, int position) {
                if (!TextUtils.isEmpty(model.getImagePath())) {
                    ImageLoader.loadImage(DayAccountListActivity.this.mContext, model.getImagePath(),
                            (ImageView) holder.findView(R.id.ivAccountIcon));
                }
                holder.setText(R.id.tvAccountType, model.getDictName());
                holder.setText(R.id.tvAccountTime, DateUtils2.formatMillis(model.getCreateTime(), new SimpleDateFormat("yyyy-MM-dd HH:mm")));

                // Income amounts are shown unsigned and spending amounts get a leading minus, so a
                // spending of 12.5 shows as "-" followed by the formatted 12.5. Any other type
                // sets no amount text.
                if ("INCOME".equals(model.getSpendingType())) {
                    holder.setText(R.id.tvMoneyInOut, AmountFormatter.formatAmount(String.valueOf(model.getAmount())));
                } else if ("SPENDING".equals(model.getSpendingType())) {
                    holder.setText(R.id.tvMoneyInOut, "-" + AmountFormatter.formatAmount(String.valueOf(model.getAmount())));
                }
            }
        };
        mRvDayAccountList.setAdapter(mAdapter);

        // A day passed by the caller is rendered directly, with no request. Otherwise today's
        // entries are loaded from the server, and the title shows today's month and day.
        mDayAccountItem = (DayAccountItem) getIntent().getSerializableExtra("dayAccountItem");
        if (mDayAccountItem != null) {
            mDate = WalletUtils.formatDate(mDayAccountItem.getDay());
            setCenterTitle(mDayAccountItem.getDay());
            showDayAccount(mDayAccountItem);
        } else {
            mDate = DateUtils2.formatNow(new SimpleDateFormat("yyyy-MM-dd"));
            setCenterTitle(DateUtils2.formatNow(new SimpleDateFormat("MM月dd日")));
            mPresenter.loadDayAccounts(mDate);
        }
        // Stored so that reloads after a delete or an event use the same day. The first load above
        // receives the date directly, so this order does not affect it.
        mPresenter.setDate(mDate);

        // Registered last; onDestroy unregisters only while the registration is still in place.
        EventBus.getDefault().register(this);
    }

    /**
     * Both the menu creator and the click handler delegate to instance methods. The creator
     * receives each item's view type, which createSwipeMenu ignores.
     */
    private void initSwipeMenu() {
        SwipeMenuCreator menuCreator = (swipeLeftMenu, swipeRightMenu, viewType) -> {
            DayAccountListActivity.this.createSwipeMenu(swipeLeftMenu, swipeRightMenu, viewType);
        };
        mRvDayAccountList.setSwipeMenuCreator(menuCreator);

        mRvDayAccountList.setOnItemMenuClickListener((menuBridge, adapterPosition) -> {
            DayAccountListActivity.this.onSwipeMenuItemClick(menuBridge, adapterPosition);
        });
    }

    private void onBackClick(View view) {
        finish();
    }

    /**
     * Builds the same three right-side buttons for every row, each 54dp wide and the full row
     * height. Their insertion order sets the menu positions that onSwipeMenuItemClick reads: 0 is
     * edit, 1 is copy and 2 is delete.
     */
    private void createSwipeMenu(SwipeMenu swipeLeftMenu, SwipeMenu swipeRightMenu, int viewType) {
        //菜单宽度 54dp
        int width = DensityUtils.dp2px(mContext, 54);

        //第一个菜单
        SwipeMenuItem deleteItem1 = new SwipeMenuItem(mContext);
        deleteItem1.setBackgroundColor(Color.parseColor("#0BA194"));   //设置背景颜色
        deleteItem1.setImage(R.mipmap.swipe_icon_edit);                     //设置图标
        //设置宽度
        deleteItem1.setWidth(width);
        //设置高度
        deleteItem1.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);

        //第二个菜单
        SwipeMenuItem deleteItem2 = new SwipeMenuItem(mContext);
        deleteItem2.setBackgroundColor(Color.parseColor("#E8A010"));   //设置背景颜色
        deleteItem2.setImage(R.mipmap.swipe_icon_copy);                     //设置图标
        //设置宽度
        deleteItem2.setWidth(width);
        //设置高度
        deleteItem2.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);

        //第三个菜单
        SwipeMenuItem deleteItem = new SwipeMenuItem(mContext);
        deleteItem.setBackgroundColor(Color.parseColor("#E8541E"));   //设置背景颜色
        deleteItem.setImage(R.mipmap.swipe_icon_del);                     //设置图标
        //设置宽度
        deleteItem.setWidth(width);
        //设置高度
        deleteItem.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);

        //添加到右侧菜单
        swipeRightMenu.addMenuItem(deleteItem1);
        swipeRightMenu.addMenuItem(deleteItem2);
        swipeRightMenu.addMenuItem(deleteItem);
    }

    /**
     * 通过 menuBridge 可以关闭菜单，并获取菜单方向和菜单位置
     */
    private void onSwipeMenuItemClick(SwipeMenuBridge menuBridge, int adapterPosition) {
        menuBridge.closeMenu();//关闭滑动菜单

        int direction;
        direction = menuBridge.getDirection();    //获取是哪一个方向菜单的点击

        int menuPosition = menuBridge.getPosition();   //菜单在RecyclerView的Item中的Position。

        // The row is looked up in mDayAccountItem's list rather than in the adapter, so the two
        // must stay in step.
        AccountItem accountItem = mDayAccountItem.getList().get(adapterPosition);
        // -1 为右侧菜单
        if (direction == -1) {
            // Position 0 opens the editor with action 1 and the chosen row.
            if (menuPosition == 0) {
                Intent intent = new Intent(mContext, AccountEditActivity.class);
                intent.putExtra("action", 1);
                intent.putExtra("accountItem", accountItem);
                startActivity(intent);
            }
            // Position 1 opens the editor with action 2 and the chosen row. onAddClick uses the
            // same action but passes no row.
            if (menuPosition == 1) {
                Intent intent = new Intent(mContext, AccountEditActivity.class);
                intent.putExtra("action", 2);
                intent.putExtra("accountItem", accountItem);
                startActivity(intent);
            }
            // Deletion goes to the presenter, which reloads mDate when the server reports success.
            if (menuPosition == 2) {
                //删除账单
                int accountId = accountItem.getId();
                mPresenter.deleteAccount(accountId);
            }
        }
    }

    public void setPresenter(DayAccountPresenter presenter) {
        mPresenter = presenter;
    }

    /**
     * Renders a day passed in directly. A null day shows the empty layout without touching the
     * header. A day with a null or empty list sets the header texts but shows the empty layout
     * instead of rows.
     */
    public void showDayAccount(DayAccountItem dayAccount) {
        mDayAccountItem = dayAccount;
        if (dayAccount == null) {
            showEmptyView(R.layout.no_materials_layout_tips);
            return;
        }

        mTvTotalAmout.setText(dayAccount.getTotalBalance());
        // The income_expend string receives the formatted spending sum as its first argument and
        // the income sum as its second.
        mTvAccountExpandIncome.setText(getString(R.string.income_expend, AmountFormatter.formatAmount(dayAccount.getSpendingSum()), AmountFormatter.formatAmount(dayAccount.getIncomeSum())));
        if (dayAccount.getList() == null || dayAccount.getList().isEmpty()) {
            showEmptyView(R.layout.no_materials_layout_tips);
            return;
        }
        mAdapter.refresh(dayAccount.getList());
    }

    @Override
    public void showSummary(DayAccountSumItem accountSumItem) {
        if (accountSumItem == null) {
            showEmptyView(R.layout.no_materials_layout_tips);
            return;
        }
        mTvTotalAmout.setText(accountSumItem.getTotalBalance());
        mTvAccountExpandIncome.setText(getString(R.string.income_expend, AmountFormatter.formatAmount(accountSumItem.getSpendingSum()), AmountFormatter.formatAmount(accountSumItem.getIncomeSum())));
        if (accountSumItem.getList() == null || accountSumItem.getList().isEmpty()) {
            showEmptyView(R.layout.no_materials_layout_tips);
            return;
        }
        hideEmptyView();

        // The first day replaces mDayAccountItem, so swipe clicks index into the rows now
        // displayed.
        DayAccountItem dayAccount = accountSumItem.getList().get(0);
        mDayAccountItem = dayAccount;
        mAdapter.refresh(dayAccount.getList());
    }

    @Override
    public void showLoading(String msg) {
        LoadingUtils.showLoading(this, msg, 0, 30);
    }

    @Override
    public void showToast(String msg) {
        MessageUtils.showToast(this, msg);
    }

    /**
     * Wires the add button inside the empty layout to open the editor for a new entry.
     */
    @Override
    public void setEmptyViewClickListener(View contentView) {
        TextView tvAddAccount = contentView.findViewById(R.id.tvActionAccount);
        tvAddAccount.setOnClickListener(this::onAddClick);
    }

    @Override
    protected void onDestroy() {
        // The presenter is destroyed before the base class tears down. Unregistering is guarded,
        // so it runs only for a subscriber that is registered.
        mPresenter.destroy();
        super.onDestroy();
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    @Override
    public void hideLoading() {
        LoadingUtils.dismissLoading();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_day_account, menu);
        // The filter entry uses an action view, so its click listener goes on that view. If the
        // item has no action view, no filter click is wired.
        MenuItem filterItem = menu.findItem(R.id.action_filter);
        View actionView = filterItem.getActionView();
        if (actionView != null) {
            actionView.setOnClickListener(this::onFilterClick);
        }
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Opens the filter screen and finishes this one, so pressing back from the filter screen does
     * not return here.
     */
    private void onFilterClick(View v) {
        startActivity(new Intent(this, AccountFilterActivity.class));
        finish();
    }

    private void onAddClick(View view) {
        Intent intent = new Intent(this, AccountEditActivity.class);
        intent.putExtra("action", 2);
        startActivity(intent);
    }

    /**
     * Delivered on the main thread. Only code 3 reloads the displayed day; all other codes are
     * ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onReciveEvent(Event event) {
        if (event.getCode() == 3) {
            mPresenter.loadDayAccounts(mDate);
        }
    }

    @Override
    public void onPointerCaptureChanged(boolean hasCapture) {

    }
}
