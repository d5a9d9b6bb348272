/*
 * Shows the grid of extra applications and keeps it in step with the server. initViews sets up a
 * four-column grid and starts fetchAppList, whose callback splits the returned apps by their
 * head-menu flag, saves both groups through AppMenuStore, reloads the grid from the saved
 * more-apps group and posts an Event. Tapping a cell opens a web page or a local page depending on
 * the app's click type. The adapter is created in initViews and used in initListeners, so
 * initViews must run first.
 */
package com.talnerel.wallet.activity.more_application;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;

import com.talnerel.base.activity.BaseTitleActivity;
import com.talnerel.base.util.LoadingUtils;
import com.talnerel.base.util.LogUtils;
import com.talnerel.base.util.UserInfoUtils;
import com.talnerel.base.common.widget.recycleview.BaseRecycleView;
import com.talnerel.http.common.utils.ErrorCodeUtil;
import com.talnerel.http.core.api.ApiClient;
import com.talnerel.http.core.callback.HttpCallback;
import com.talnerel.http.core.exception.CodeException;
import com.talnerel.http.entity.AppBean;
import com.talnerel.http.entity.GetAppBeanParam;
import com.talnerel.wallet.R;
import com.talnerel.wallet.adapter.AppListAdapter;
import com.talnerel.wallet.bean.Event;
import com.talnerel.wallet.main.AppMenuStore;
import com.talnerel.wallet.main.MainAppRouter;
import com.talnerel.wallet.util.AppJumpHelper;
import com.talnerel.wallet.util.CityCodeHelper;
import com.talnerel.wallet.web.WebLauncher;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * 更多应用界面
 */

public class MoreApplicationActivity extends BaseTitleActivity {

    /**
     * Refilled in place by reloadExistApps rather than reassigned, so the adapter and the click
     * listener keep working on the same instance.
     */
    private List<AppBean> appList = new LinkedList<>();
    AppListAdapter adapter;

    @BindView(R.id.rcl_exist_list)
    BaseRecycleView mExistAppList;
    @BindView(R.id.tv_darg_tip)
    TextView mTvDragTip;
    @BindView(R.id.tv_exist_no_more)
    TextView mTvExistNoMore;


    /**
     * 重新加载应用数据
     */
    private void reloadExistApps() {
        appList.clear();
        // The grid shows what AppMenuStore holds, not the server reply directly.
        appList.addAll(AppMenuStore.getMoreApps(mContext));
        adapter.notifyDataSetChanged();
    }

    private void onAppClicked(AppBean appBean) {
        if (appBean != null) {
            // Click types compare case-insensitively, so "h5" matches too, and an H5 click is
            // recorded before the page opens. A null bean, an empty type or any other type does
            // nothing.
            if (!TextUtils.isEmpty(appBean.getClick_type()) && "H5".equalsIgnoreCase(appBean.getClick_type())) { // H5
                MainAppRouter.recordClick(this, appBean.getIdStrValue(), false);
                WebLauncher.openWeb(this, appBean.getLink_title(), appBean.getLink_url(), true);
            } else if (!TextUtils.isEmpty(appBean.getClick_type()) && "LOCAL".equalsIgnoreCase(appBean.getClick_type())) {     // NATIVE
                //跳转本地app
                AppJumpHelper.openLocalPage(this, appBean.getPage_type(), appBean.getIdStrValue());
            }
        }
    }

    /**
     * 开启请求网络，更新存在应用列表
     */
    public void fetchAppList(Context context) {
        LoadingUtils.show(mContext, null, 0, 20);
        // The request carries the stored username, login key, customer and partner numbers plus
        // the current city code.
        GetAppBeanParam param = new GetAppBeanParam.Builder()
                .username(UserInfoUtils.getUsername(context))
                .loginKey(UserInfoUtils.getLoginKey(context))
                .customerNo(UserInfoUtils.getCustomerNo(context))
                .partnerNo(UserInfoUtils.getPartnerNo(context))
                .cityCode(new CityCodeHelper().getCityCode())
                .build();
        ApiClient.getInstance().getAppList(param, new HttpCallback(context) {
            public void onAppsLoaded(List<AppBean> appBeans) {
                LogUtils.log(MoreApplicationActivity.this.tag, "getFunIDs " + appBeans);
                LoadingUtils.dismiss();

                List<AppBean> popupMenu = new ArrayList<>();
                List<AppBean> notPopupMenu = new ArrayList<>();

                // Apps flagged N go to the more-apps group and Y to the head menus; any other
                // flag, including null, is dropped from both. For A:N, B:Y, C:null the more-apps
                // group is [A] and the head menus are [B]. A null reply saves nothing, but the
                // grid is still reloaded from the store and the event still posted.
                if (appBeans != null) {
                    for (AppBean bean : appBeans) {
                        if ("N".equalsIgnoreCase(bean.getIs_head_menu())) {      // 没有设置在Banner上
                            popupMenu.add(bean);
                        } else if ("Y".equalsIgnoreCase(bean.getIs_head_menu())) {
                            notPopupMenu.add(bean);
                        }
                    }

                    AppMenuStore.saveHeadMenus(context, notPopupMenu); // 轮播菜单
                    AppMenuStore.saveMoreApps(context, popupMenu);
                }

                reloadExistApps();
                EventBus.getDefault().post(new Event<>(1));
            }

            @Override
            public void onError(Throwable e) {
                // The loading overlay is dismissed before any error handling, so it does not stay
                // up after a failure.
                LoadingUtils.dismiss();
                // 处理异常
                if (e instanceof CodeException) {
                    // Codes that ErrorCodeUtil accepts are handed to it; all other errors are only
                    // logged.
                    if (ErrorCodeUtil.shouldHandle(((CodeException) e).getCode())) {
                        ErrorCodeUtil.handle(context, ((CodeException) e).getCode());
                    } else {
                        LogUtils.log(MoreApplicationActivity.this.tag, "getFunIDs " + e.getMessage());
                    }
                } else {
                    LogUtils.log(MoreApplicationActivity.this.tag, "getFunIDs " + e.getMessage());
                }
            }

            @Override
            public void onNext(Object o) {
                // Forwards the reply to onAppsLoaded with an unchecked cast to a list of AppBean.
                onAppsLoaded((List<AppBean>) o);
            }

        });
    }

    @Override
    protected void initViews(View view) {
        setTitleText("更多应用");

        adapter = new AppListAdapter(mContext, appList);
        mExistAppList.setAdapter(adapter);
        mExistAppList.setLayoutManager(new GridLayoutManager(mContext, 4, GridLayoutManager.VERTICAL, false));
        // Registers the no-more text view as the list's empty view.
        mExistAppList.setEmptyView(mTvExistNoMore);

        fetchAppList(this);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.act_more_application;
    }

    @Override
    protected void initListeners() {
        // Looks the clicked item up in appList by the adapter position.
        adapter.setOnItemClickListener(position -> onAppClicked(appList.get(position)));

        getToolbar().setNavigationOnClickListener(view -> finish());
    }

}
