/*
 * Presenter behind the Mine screen. It reads stored user data through UserInfoUtils and the local
 * AccountInfo record, refreshes the balance and the customer level over the network, and pushes
 * formatted strings back to MineView. The context is taken once from the view at construction, and
 * every screen is launched from it. start() only loads the customer type, so the view must call
 * loadBalance separately. The last balance seen is kept so that openBalance can pass it on.
 */
package com.talnerel.wallet.main.mine;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.talnerel.base.BaseApp;
import com.talnerel.wallet.bean.AccountInfo;
import com.talnerel.base.util.UserInfoUtils;
import com.talnerel.base.util.UrlUtils;
import com.talnerel.http.callback.BaseCallbackObserver;
import com.talnerel.http.core.api.HttpApiManager;
import com.talnerel.http.entity.CustomerStatusBean;
import com.talnerel.http.entity.balance.BalanceInfo;
import com.talnerel.http.entity.balance.BalanceParam;
import com.talnerel.speaker.activity.distribute_network.DistributeNetworkActivity;
import com.talnerel.speaker.activity.speaker_list.SpeakerListActivity;
import com.talnerel.wallet.R;
import com.talnerel.wallet.activity.balance.BalanceActivity;
import com.talnerel.wallet.activity.bank_card_list.MyBankCardActivity;
import com.talnerel.wallet.activity.help_center.HelperCenterActivity;
import com.talnerel.wallet.authentication.LevelActivity;
import com.talnerel.wallet.main.MainActivity;
import com.talnerel.wallet.module.bankcard.SettleCardListActivity;
import com.talnerel.wallet.module.device.DeviceTabActivity;
import com.talnerel.wallet.module.opendevice.NewOpenDeviceActivity;
import com.talnerel.wallet.module.quota.NewQuotaActivity;
import com.talnerel.wallet.module.rate.NewRateActivity;
import com.talnerel.wallet.module.voucher.NewVoucherActivity;
import com.talnerel.wallet.util.AmountFormatter;
import com.talnerel.wallet.util.PayBindHelper;
import com.talnerel.wallet.util.WalletUtils;
import com.talnerel.wallet.view.CustomerInfoActivity;
import com.talnerel.wallet.view.OnLineActivity;
import com.talnerel.wallet.view.SwitchCustomerActivity;
import com.talnerel.wallet.vip.VIPActivity;
import com.talnerel.wallet.web.WebAgentActivity;

import java.util.Objects;

public class MinePresenterImpl implements MinePresenter {

    /**
     * Taken from view.getCurrentContext() in the constructor and never replaced.
     * openSwitchCustomer casts it to MainActivity, so the view must be hosted there.
     */
    private Context context;

    private MineView view;

    /**
     * Raw, unformatted balance string from the local record or from the network, whichever arrived
     * last. It stays null until loadBalance finds a value.
     */
    private String balance;

    /**
     * Gates the network request in loadBalance; when false, only the locally stored amount is
     * shown. It starts true, and nothing in this class changes it.
     */
    private boolean shouldLoadBalance = true;

    public MinePresenterImpl(MineView view) {
        // Fails fast with the given message before getCurrentContext is called on a null view.
        Objects.requireNonNull(view, "view can not be null");
        this.view = view;
        this.context = view.getCurrentContext();
    }

    @Override
    public void openPrivacyAgreement() {
        String url = UrlUtils.getBaseUrl(BaseApp.getAppContext());
        int index = url.lastIndexOf("/", url.length() - 1 - 1);
        String privacyUrl = url.substring(0, index + 1) + BaseApp.getAppContext().getResources().getString(R.string.privacy_url);

        Intent intent = new Intent(context, WebAgentActivity.class);
        Bundle bundle = new Bundle();
        // These keys match the ones AgentWebFragment reads from its arguments; "fixed_title" true
        // there stops page titles from replacing this one.
        bundle.putString("web:title", "蓝橙隐私协议");
        bundle.putBoolean("fixed_title", true);
        bundle.putString("web:url", privacyUrl);
        bundle.putBoolean("web: closeEnabled", true);
        intent.putExtras(bundle);
        context.startActivity(intent);
    }

    @Override
    public void loadBalance() {
        // The stored account record is read first so a known amount appears at once. The network
        // result can then call showBalance a second time with a fresh value.
        AccountInfo accountInfo = new AccountInfo().queryAccountInfo(context, UserInfoUtils.getUserId(context));
        if (accountInfo != null) {
            balance = accountInfo.getCollectMoneyAmount();
            view.showBalance(AmountFormatter.formatAmount(balance));
        }

        // The stored amount is already on screen at this point, so skipping the request leaves
        // that value shown.
        if (!shouldLoadBalance) {
            return;
        }

        BalanceParam param = new BalanceParam();
        param.setUsername(UserInfoUtils.getUserId(context));
        param.setLoginKey(UserInfoUtils.getLoginKey(context));
        // Only onNext is overridden, so other outcomes are left to BaseCallbackObserver's own
        // handling.
        HttpApiManager.getInstance().getBalanceInfo(param, new BaseCallbackObserver<BalanceInfo>(context) {
            @Override
            public void onNext(BalanceInfo balanceInfo) {
                // A null response keeps whatever value the stored record supplied.
                if (balanceInfo != null) {
                    balance = balanceInfo.getBalance();
                    view.showBalance(AmountFormatter.formatAmount(balance));
                }
            }
        });
    }

    @Override
    public void openDeviceTab() {
        Intent intent = new Intent(context, DeviceTabActivity.class);
        context .startActivity(intent);
    }

    @Override
    public void openOnlineService() {
        context.startActivity(new Intent(context, OnLineActivity.class ));
    }

    @Override
    public void openQuota() {
        context.startActivity(new Intent(context, NewQuotaActivity.class));
    }

    @Override
    public void openLevel() {
        context.startActivity(new Intent(context, LevelActivity.class));
    }

    @Override
    public void openUnionRate() {
        Intent intent = new Intent(context, NewRateActivity.class);
        intent.putExtra("rate:union",  true);
        context.startActivity(intent);
    }

    @Override
    public void openSwitchCustomer() {
        // A request code of 100 routes the result to MainActivity's onActivityResult. The cast
        // throws ClassCastException if the view's context is any other activity.
        Intent intent = new Intent(context, SwitchCustomerActivity.class);
        ((MainActivity)context).startActivityForResult(intent, 100);
    }

    @Override
    public void openBalance() {
        Intent  intent = new Intent(context, BalanceActivity.class);
        // Passes the raw string, not the formatted one, and null if loadBalance never found a
        // value.
        intent.putExtra("customer:balance", balance);
        context.startActivity(intent);
    }

    @Override
    public void openNewDevice() {
        context.startActivity(new Intent(context, NewOpenDeviceActivity.class));
    }

    @Override
    public void openSpeakerList() {
        context.startActivity(SpeakerListActivity.newIntent(context));
    }

    @Override
    public void openDistributeNetwork() {
        context.startActivity(DistributeNetworkActivity.newIntent(context));
    }

    @Override
    public void openVip() {
        context.startActivity(new Intent(context, VIPActivity.class));
    }

    @Override
    public void loadCustomerType() {
        // Name and merchant code come straight from stored user info on every call, with no
        // network request.
        view.showUsername(UserInfoUtils.getCustomerName(context));
        view.showCustomerId(UserInfoUtils.getMerchantCode(context));

        // A null or empty stored level triggers a fetch. On success the level is stored, so later
        // calls take the else branch without a request.
        String customerTypeLevel = UserInfoUtils.getCustomerTypeLevel(context);
        if (TextUtils.isEmpty(customerTypeLevel)) {
            PayBindHelper.loadCustomerLevel(new PayBindHelper.ResultCallback() {
                @Override
                public void onError2(String error) {

                }

                @Override
                public void onSuccess(Object o) {
                    // Results of any other type are ignored.
                    if (o instanceof CustomerStatusBean) {
                        String customerTypeLevel = ((CustomerStatusBean) o).getCustomerTypeLevel();
                        String customerTypeText = WalletUtils.merchantTypeLabel(customerTypeLevel);
                        view.showCustomerType(customerTypeText);

                        // Stored after display. An empty level from the server is stored too, but
                        // it still counts as empty on the next call, so the fetch repeats.
                        UserInfoUtils.setCustomerTypeLevel(context, customerTypeLevel);
                    }
                }
            });
        } else {
            String customerTypeText = WalletUtils.merchantTypeLabel(customerTypeLevel);
            view.showCustomerType(customerTypeText);
        }
    }

    @Override
    public void openVoucher() {
        Intent intent = new Intent(context, NewVoucherActivity.class);
        intent.putExtra("flag", 16);
        context.startActivity(intent);
    }

    @Override
    public void openHelperCenter() {
        Intent intent = new Intent(context, HelperCenterActivity.class);
        context.startActivity(intent);
    }

    @Override
    public void start() {
        loadCustomerType();
    }

    @Override
    public void openSettleCardList() {
        context.startActivity(new Intent(context, SettleCardListActivity.class));
    }

    @Override
    public void openBankCardList() {
        context.startActivity(new Intent(context, MyBankCardActivity.class));
    }

    @Override
    public void openCustomerInfo() {
        context.startActivity(new Intent(context, CustomerInfoActivity.class));
    }
}
