/*
 * Loads the customer's status over HTTP, saves its settle-card and level values to user info, and
 * posts the status to a Handler, which renders the level label and progress and then starts the
 * quota query on an executor thread. The quota result is split into a primary and a secondary
 * quota according to the level code, and both are passed to the view along with the auth card. The
 * customerTypeLevel field is shared state: showLevel writes it and the quota callback reads it.
 * The call order is start, fetchCustomerStatus, the message with what 300, showLevel, then
 * loadQuotaInBackground. destroy only drops messages that are still pending.
 */
package com.talnerel.wallet.quota;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import com.talnerel.base.BaseApp;
import com.talnerel.base.DataCallback;
import com.talnerel.base.common.thread.ThreadManager;
import com.talnerel.base.util.UserInfoUtils;
import com.talnerel.http.callback.BaseCallbackObserver;
import com.talnerel.http.core.api.HttpApiManager;
import com.talnerel.http.entity.CustomerStatusBean;
import com.talnerel.http.entity.customer_status.CustomerLevelParam;
import com.talnerel.wallet.activity.bind_card.BindCreditCardActivity;
import com.talnerel.wallet.authentication.LevelActivity;
import com.talnerel.wallet.util.WalletUtils;

public class QuotaPresenter implements MinePresenter {

    /**
     * Supplies the Context used for the repository, user info and activity launches; several
     * callbacks return early when it is null.
     */
    private QuotaView view;

    private QuotaRepository model;

    /**
     * Both quota fields are overwritten on each successful load whose level code matches a case; a
     * null secondary is never sent to the view, but a null primary still is.
     */
    private MerchantQuotaBean primaryQuota;

    private MerchantQuotaBean secondaryQuota;

    /**
     * Package-private level code from the latest status, such as "22".
     */
    String customerTypeLevel;

    /**
     * Network callbacks post here: what 300 carries a CustomerStatusBean and what 400 carries
     * error text for the view.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 300:
                    CustomerStatusBean status = (CustomerStatusBean) msg.obj;
                    // The quota result switches on customerTypeLevel, which showLevel assigns, so
                    // it runs before the quota load starts and the quota callback sees the level
                    // from this status.
                    showLevel(status);
                    loadQuotaInBackground();
                    break;
                case 400:
                    if (view == null) {
                        return;
                    }
                    view.showMessage((String) msg.obj);
                    break;
            }
        }
    };

    public QuotaPresenter(QuotaView view) {
        this.view = view;
        // One repository per presenter, built from the view's context.
        model = new QuotaRepository(view.getContext());
    }


    private void loadQuota() {
        model.queryQuota(new DataCallback() {
            @Override
            public void onError(String msg) {
                if (view == null) {
                    return;
                }
                view.showMessage(msg);
            }

            @Override
            public void onSuccess(Object result) {

                QuotaBean quota = (QuotaBean) result;

                // Example: level "22" gives primary = getBaseCustomer() and secondary =
                // getAuthCustomer(), while "44" gives primary = gettAuthCustomer() and no
                // secondary. Any other code matches no case and leaves the values from an earlier
                // load in place.
                switch (customerTypeLevel) {
                    case "11":
                        primaryQuota = null;
                        secondaryQuota = quota.getBaseCustomer();

                        break;
                    case "22":
                        primaryQuota = quota.getBaseCustomer();
                        secondaryQuota = quota.getAuthCustomer();
                        break;
                    case "33":
                        primaryQuota = quota.getAuthCustomer();
                        secondaryQuota = quota.gettAuthCustomer();
                        break;
                    case "44":
                        primaryQuota = quota.gettAuthCustomer();
                        secondaryQuota = null;
                        break;
                }


                if (view == null) {
                    return;
                }
                //主额度
                view.showPrimaryQuota(primaryQuota);
                // 次额度
                if (secondaryQuota != null) {
                    view.showSecondaryQuota(secondaryQuota);
                }
                // The auth card is shown whatever the level code is.
                view.showAuthCard(quota.getAuthCard());
            }
        });
    }

    /**
     * 渲染商户类型
     */
    private void showLevel(CustomerStatusBean bean) {

        // Stored before anything else so the quota callback, started afterwards, switches on this
        // status's level.
        this.customerTypeLevel = bean.getCustomerTypeLevel();
        String currentLevel = WalletUtils.merchantTypeLabel(customerTypeLevel);
        view.setLevelLabel(currentLevel + " >");

        // 显示进度
        if (!"44".equalsIgnoreCase(customerTypeLevel)) {
            view.showProgress();
            // 转整
            int level = Integer.valueOf(customerTypeLevel);
            // 下一级
            Integer next = level + 11;
            // 标签
            String from = WalletUtils.merchantTypeLabel(customerTypeLevel);
            String to = WalletUtils.merchantTypeLabel(String.valueOf(next));
            //设置进度标签
            view.setProgressLabels(from, to);
        }

    }



    public void fetchCustomerStatus() {
        CustomerLevelParam params = new CustomerLevelParam();

        // On success, the settle card and level are written to user info before the bean is handed
        // to the handler.
        HttpApiManager.getInstance().getCustomerStatus(params, new BaseCallbackObserver<CustomerStatusBean>(BaseApp.getAppContext()) {
            @Override
            public void onNext(CustomerStatusBean bean) {
                // A null bean goes to the error branch, and no level or quota is loaded.
                if (bean == null) {
                    WalletUtils.sendEmptyMessage(handler, 400);
                    return;
                }
                UserInfoUtils.setSettleCard4ys(view.getContext(), bean.getSettleCard4ys());
                UserInfoUtils.setCustomerTypeLevel(view.getContext(), bean.getCustomerTypeLevel());
                WalletUtils.sendMessageWithObj(handler, 300, bean);
            }

            @Override
            public void onError(Throwable e) {
                super.onError(e);
                // The throwable's message is posted as error text with what 400.
                WalletUtils.sendMessageWithObj(handler, 400, e.getMessage());
            }
        });

    }


    public void loadQuotaInBackground() {
        // loadQuota runs on the shared executor, so the query is started off the calling thread.
        ThreadManager.getInstance().getExecutor().submit(() -> {
            loadQuota();
        });
    }

    @Override
    public void openLevelPage() {
        Intent intent = new Intent(view.getContext(), LevelActivity.class);
        view.getContext().startActivity(intent);
    }

    @Override
    public void destroy() {
        // Removes only the handler's pending messages; a running HTTP request or quota query keeps
        // going.
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    public void openBindCard() {
        Intent intent = new Intent(view.getContext(), BindCreditCardActivity.class);
        // Extras read by BindCreditCardActivity: the string "noPass" under "flag" and 1 under
        // "flag_credit".
        intent.putExtra("flag", "noPass");
        intent.putExtra("flag_credit", 1);
        view.getContext().startActivity(intent);
    }

    @Override
    public void start() {
        // Entry point: everything else follows from the status fetch.
        fetchCustomerStatus();
    }

    @Override
    public void openLevelDetails() {
        Intent intent = new Intent(view.getContext(), LevelActivity.class);
        view.getContext().startActivity(intent);
    }

}
