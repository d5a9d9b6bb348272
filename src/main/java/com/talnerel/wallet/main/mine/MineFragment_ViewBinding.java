/*
 * Wires MineFragment's profile and menu screen. The constructor finds each required view under the
 * fragment's root and stores it on the fragment where a field exists. It also attaches a
 * debouncing click listener that calls the matching handler on the fragment. Every clickable view
 * is also kept in a private field of its own, so unbind can null the fragment's fields and then
 * detach and drop each listener. The binding is single-use: unbind clears the target first and
 * throws if it is called again.
 */
package com.talnerel.wallet.main.mine;

import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.talnerel.wallet.R;
import com.talnerel.wallet.widget.ExtendView;

public class MineFragment_ViewBinding implements Unbinder {
    /**
     * Set in the constructor and cleared by unbind. The anonymous listeners capture the
     * constructor's target parameter, not this field, which is why unbind must detach each
     * listener rather than rely on setting this field to null.
     */
    private MineFragment target;

    /**
     * One reference per clickable view, kept apart from the fragment's fields. Two of these views,
     * customer info and settle card, have no fragment field at all, and unbind needs every one of
     * them to remove its listener.
     */
    private View customerLevelView;
    private View balanceView;
    private View creditCardManagerView;
    private View vouchersView;
    private View deviceManagerView;
    private View speakerListView;
    private View distributeNetworkView;
    private View deviceOpenFeeView;
    private View customerListView;
    private View ratesView;
    private View quotaView;
    private View customerServiceView;
    private View helpCenterView;
    private View vipView;
    private View customerInfoView;
    private View settleCardView;

    /**
     * None of the lookups depends on another, so their order only decides which missing id is
     * reported first.
     */
    public MineFragment_ViewBinding(MineFragment target, View source) {
        this.target = target;

        // Reused for each clickable view: it is found once, cast into the fragment field,
        // remembered in a private field, then given its listener.
        View view;
        // The description string is used only in the exception message when the id is missing or
        // the view has the wrong class.
        view = Utils.findRequiredView(source, R.id.tv_customer_level, "field 'tvCustomerLevel' and method 'onTvCustomerLevelClicked'");
        target.tvCustomerLevel = Utils.castView(view, R.id.tv_customer_level, "field 'tvCustomerLevel'", TextView.class);
        customerLevelView = view;
        // The listener calls a handler that takes no arguments, so the tapped view is not passed
        // on, unlike MainActivity's onClick(View).
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onTvCustomerLevelClicked();
            }
        });

        // These two text views only show data and get no listener, so unbind needs no private
        // reference to them.
        target.tvCustomerName = Utils.findRequiredViewAsType(source, R.id.tv_customer_name, "field 'tvCustomerName'", TextView.class);
        target.tvCustomerNo = Utils.findRequiredViewAsType(source, R.id.tv_customer_no, "field 'tvCustomerNo'", TextView.class);

        // From here on the menu rows are ExtendView instances, each following the same find, cast,
        // remember and listen sequence.
        view = Utils.findRequiredView(source, R.id.ev_balance, "field 'evBalance' and method 'onEvBalanceClicked'");
        target.evBalance = Utils.castView(view, R.id.ev_balance, "field 'evBalance'", ExtendView.class);
        balanceView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onEvBalanceClicked();
            }
        });

        view = Utils.findRequiredView(source, R.id.ev_credit_card_manager, "field 'evCreditCardManager' and method 'onEvCreditCardManagerClicked'");
        target.evCreditCardManager = Utils.castView(view, R.id.ev_credit_card_manager, "field 'evCreditCardManager'", ExtendView.class);
        creditCardManagerView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onEvCreditCardManagerClicked();
            }
        });

        view = Utils.findRequiredView(source, R.id.ev_vouchers, "field 'evVouchers' and method 'onEvVouchersClicked'");
        target.evVouchers = Utils.castView(view, R.id.ev_vouchers, "field 'evVouchers'", ExtendView.class);
        vouchersView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onEvVouchersClicked();
            }
        });

        view = Utils.findRequiredView(source, R.id.ev_device_manager, "field 'evDeviceManager' and method 'onEvDeviceManagerClicked'");
        target.evDeviceManager = Utils.castView(view, R.id.ev_device_manager, "field 'evDeviceManager'", ExtendView.class);
        deviceManagerView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onEvDeviceManagerClicked();
            }
        });

        // The handler name differs from the field and the id: the row bound to ev_speaker_list
        // calls onEvHornManagerClicked.
        view = Utils.findRequiredView(source, R.id.ev_speaker_list, "field 'evSpeakerList' and method 'onEvHornManagerClicked'");
        target.evSpeakerList = Utils.castView(view, R.id.ev_speaker_list, "field 'evSpeakerList'", ExtendView.class);
        speakerListView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onEvHornManagerClicked();
            }
        });

        // In the same way, ev_distribute_network triggers onEvCloudSpeakerClicked.
        view = Utils.findRequiredView(source, R.id.ev_distribute_network, "field 'evDistributeNetwork' and method 'onEvCloudSpeakerClicked'");
        target.evDistributeNetwork = Utils.castView(view, R.id.ev_distribute_network, "field 'evDistributeNetwork'", ExtendView.class);
        distributeNetworkView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onEvCloudSpeakerClicked();
            }
        });

        view = Utils.findRequiredView(source, R.id.ev_device_open_fee, "field 'evDeviceOpenFee' and method 'onEvDeviceOpenFeeClicked'");
        target.evDeviceOpenFee = Utils.castView(view, R.id.ev_device_open_fee, "field 'evDeviceOpenFee'", ExtendView.class);
        deviceOpenFeeView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onEvDeviceOpenFeeClicked();
            }
        });

        view = Utils.findRequiredView(source, R.id.ev_customer_list, "field 'evCustomerList' and method 'onEvCustomerListClicked'");
        target.evCustomerList = Utils.castView(view, R.id.ev_customer_list, "field 'evCustomerList'", ExtendView.class);
        customerListView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onEvCustomerListClicked();
            }
        });

        view = Utils.findRequiredView(source, R.id.ev_rates, "field 'evRates' and method 'onEvRatesClicked'");
        target.evRates = Utils.castView(view, R.id.ev_rates, "field 'evRates'", ExtendView.class);
        ratesView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onEvRatesClicked();
            }
        });

        view = Utils.findRequiredView(source, R.id.ev_quota, "field 'evQuota' and method 'onEvQuotaClicked'");
        target.evQuota = Utils.castView(view, R.id.ev_quota, "field 'evQuota'", ExtendView.class);
        quotaView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onEvQuotaClicked();
            }
        });

        view = Utils.findRequiredView(source, R.id.ev_customer_service, "field 'evCustomerService' and method 'onEvCustomerServiceClicked'");
        target.evCustomerService = Utils.castView(view, R.id.ev_customer_service, "field 'evCustomerService'", ExtendView.class);
        customerServiceView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onEvCustomerServiceClicked();
            }
        });

        view = Utils.findRequiredView(source, R.id.ev_help_center, "field 'evHelpCenter' and method 'onEvHelpCenterClicked'");
        target.evHelpCenter = Utils.castView(view, R.id.ev_help_center, "field 'evHelpCenter'", ExtendView.class);
        helpCenterView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onEvHelpCenterClicked();
            }
        });

        // The field is evVIP, while the handler is onEvVipClick, without the Clicked suffix that
        // the other handlers use.
        view = Utils.findRequiredView(source, R.id.ev_vip, "field 'evVIP' and method 'onEvVipClick'");
        target.evVIP = Utils.castView(view, R.id.ev_vip, "field 'evVIP'", ExtendView.class);
        vipView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onEvVipClick();
            }
        });

        // The toolbar and its title only display content, like the name and number views above.
        target.settingToolbar = Utils.findRequiredViewAsType(source, R.id.setting_toolbar, "field 'settingToolbar'", Toolbar.class);
        target.tvSettingTitle = Utils.findRequiredViewAsType(source, R.id.tv_setting_title, "field 'tvSettingTitle'", TextView.class);

        // Method-only binding: the customer info container has no fragment field, so
        // customerInfoView is the only reference kept to it.
        view = Utils.findRequiredView(source, R.id.cl_customer_info, "method 'onClCustomerInfoClicked'");
        customerInfoView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClCustomerInfoClicked();
            }
        });

        // The same holds for the settle card row, whose handler has the generic name
        // onViewClicked.
        view = Utils.findRequiredView(source, R.id.ev_settle_card, "method 'onViewClicked'");
        settleCardView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClicked();
            }
        });
    }

    @Override
    public void unbind() {
        MineFragment target = this.target;
        // A second call reaches this throw because the first call already cleared the target.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        // Clears the eighteen fragment fields set in the constructor; customer info and settle
        // card have no field to clear.
        target.tvCustomerLevel = null;
        target.tvCustomerName = null;
        target.tvCustomerNo = null;
        target.evBalance = null;
        target.evCreditCardManager = null;
        target.evVouchers = null;
        target.evDeviceManager = null;
        target.evSpeakerList = null;
        target.evDistributeNetwork = null;
        target.evDeviceOpenFee = null;
        target.evCustomerList = null;
        target.evRates = null;
        target.evQuota = null;
        target.evCustomerService = null;
        target.evHelpCenter = null;
        target.evVIP = null;
        target.settingToolbar = null;
        target.tvSettingTitle = null;

        // Detaching the listeners afterwards removes the last references that the views hold to
        // the fragment through the captured target parameter.
        customerLevelView.setOnClickListener(null);
        customerLevelView = null;
        balanceView.setOnClickListener(null);
        balanceView = null;
        creditCardManagerView.setOnClickListener(null);
        creditCardManagerView = null;
        vouchersView.setOnClickListener(null);
        vouchersView = null;
        deviceManagerView.setOnClickListener(null);
        deviceManagerView = null;
        speakerListView.setOnClickListener(null);
        speakerListView = null;
        distributeNetworkView.setOnClickListener(null);
        distributeNetworkView = null;
        deviceOpenFeeView.setOnClickListener(null);
        deviceOpenFeeView = null;
        customerListView.setOnClickListener(null);
        customerListView = null;
        ratesView.setOnClickListener(null);
        ratesView = null;
        quotaView.setOnClickListener(null);
        quotaView = null;
        customerServiceView.setOnClickListener(null);
        customerServiceView = null;
        helpCenterView.setOnClickListener(null);
        helpCenterView = null;
        vipView.setOnClickListener(null);
        vipView = null;
        customerInfoView.setOnClickListener(null);
        customerInfoView = null;
        // Last of the sixteen views. Any clickable view added to the constructor needs its own
        // field and a matching detach here, or its listener keeps the fragment reachable.
        settleCardView.setOnClickListener(null);
        settleCardView = null;
    }
}
