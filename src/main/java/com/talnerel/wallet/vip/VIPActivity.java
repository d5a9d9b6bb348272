/*
 * Runs a screen that lists packages (combos), shows VIP and non-VIP fee rates, and takes payment
 * for the chosen package. The presenter built in onCreate is given this activity as its view, and
 * the VIPView methods here fill in the screen: showPackages fills a horizontal list and selects
 * the first entry. Each selection clears the VIP rate column and asks the presenter for that
 * package's rates, which arrive in showVipRates. Paying runs through the payment button, a method
 * dialog, presenter.createOrder, then showCardPrompt and a card-reading fragment placed over
 * root_view, whose callbacks open a result screen and finish. selectedCombo, showPayment and
 * cardNumber carry state between these steps, and a RefreshComboEvent on the EventBus reloads
 * packages and hides the payment panel.
 */
package com.talnerel.wallet.vip;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.gridlayout.widget.GridLayout;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.transition.TransitionManager;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.afollestad.materialdialogs.DialogAction;
import com.talnerel.base.BaseApp;
import com.talnerel.base.BasePresenter2;
import com.talnerel.base.activity.BaseTitleActivity;
import com.talnerel.base.util.LoadingUtils;
import com.talnerel.base.util.LogUtils;
import com.talnerel.base.util.MessageUtils;
import com.talnerel.base.util.UserInfoUtils;
import com.talnerel.http.common.event.RefreshComboEvent;
import com.talnerel.http.entity.rate.CardRateBean;
import com.talnerel.http.entity.rate.PosRateBean;
import com.talnerel.http.entity.rate.QuickRateBean;
import com.talnerel.http.entity.rate.TotalRateBean;
import com.talnerel.http.entity.rate.UnionRateBean;
import com.talnerel.http.entity.rate.UnionRateCardBean;
import com.talnerel.http.entity.vip.ComBoBean;
import com.talnerel.http.entity.vip.ComBoLevel;
import com.talnerel.payment.CardReadListener;
import com.talnerel.wallet.R;
import com.talnerel.wallet.activity.result.PayFinishActivity;
import com.talnerel.wallet.application.PaymentMethod;
import com.talnerel.wallet.module_hongbao.PayFinishWithHongBaoActivity;
import com.talnerel.wallet.pre_read_card.ReadCardPreProcedure;
import com.talnerel.wallet.util.CouponPayloadBuilder;
import com.talnerel.wallet.util.DialogUtil;
import com.talnerel.wallet.util.WalletUtils;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Implements both VIPView and CardReadListener, so one instance gets presenter updates and
 * card-reading results alike.
 */
public class VIPActivity extends BaseTitleActivity implements VIPView, CardReadListener {

    @BindView(R.id.iv_vip)
    ImageView ivVip;
    @BindView(R.id.tv_vip)
    TextView tvVip;
    @BindView(R.id.tv_customer_name)
    TextView tvCustomerName;
    @BindView(R.id.tv_customer_no)
    TextView tvCustomerNo;
    @BindView(R.id.rv_package)
    RecyclerView rvPackage;
    @BindView(R.id.cl_payment)
    ConstraintLayout clPayment;
    @BindView(R.id.tv_amount)
    TextView tvAmount;
    @BindView(R.id.btn_payment)
    Button btnPayment;
    @BindView(R.id.root_view)
    RelativeLayout rootView;
    /**
     * VIP rate column; resetVipRates sets these back to "--" on each package selection.
     */
    @BindView(R.id.tv_vip_credit_t0)
    TextView tvVipCreditT0;
    @BindView(R.id.tv_vip_credit_t1)
    TextView tvVipCreditT1;
    @BindView(R.id.tv_vip_debit_t0)
    TextView tvVipDebitT0;
    @BindView(R.id.tv_vip_debit_t1)
    TextView tvVipDebitT1;
    @BindView(R.id.tv_vip_quick_t0)
    TextView tvVipQuickT0;
    @BindView(R.id.tv_vip_quick_t1)
    TextView tvVipQuickT1;
    @BindView(R.id.tv_vip_union_t0_small)
    TextView tvVipUnionT0Small;
    @BindView(R.id.tv_vip_union_t0_high)
    TextView tvVipUnionT0High;
    @BindView(R.id.tv_vip_union_t1_small)
    TextView tvVipUnionT1Small;
    @BindView(R.id.tv_vip_union_t1_high)
    TextView tvVipUnionT1High;
    /**
     * Non-VIP rate column, written only by showNonVipRates and never reset here.
     */
    @BindView(R.id.tv_non_vip_credit_t0)
    TextView tvNonVipCreditT0;
    @BindView(R.id.tv_non_vip_credit_t1)
    TextView tvNonVipCreditT1;
    @BindView(R.id.tv_non_vip_debit_t0)
    TextView tvNonVipDebitT0;
    @BindView(R.id.tv_non_vip_debit_t1)
    TextView tvNonVipDebitT1;
    @BindView(R.id.tv_non_vip_quick_t0)
    TextView tvNonVipQuickT0;
    @BindView(R.id.tv_non_vip_quick_t1)
    TextView tvNonVipQuickT1;
    @BindView(R.id.tv_non_vip_union_t0_small)
    TextView tvNonVipUnionT0Small;
    @BindView(R.id.tv_non_vip_union_t0_high)
    TextView tvNonVipUnionT0High;
    @BindView(R.id.tv_non_vip_union_t1_small)
    TextView tvNonVipUnionT1Small;
    @BindView(R.id.tv_non_vip_union_t1_high)
    TextView tvNonVipUnionT1High;
    /**
     * Amount-threshold labels for the two union QR tiers, set only in showNonVipRates.
     */
    @BindView(R.id.tv_union_t0_high)
    TextView tvUnionT0High;
    @BindView(R.id.tv_union_t0_small)
    TextView tvUnionT0Small;
    @BindView(R.id.tv_union_t1_high)
    TextView tvUnionT1High;
    @BindView(R.id.tv_union_t1_small)
    TextView tvUnionT1Small;
    @BindView(R.id.table_rate)
    GridLayout tableRate;
    @BindView(R.id.tv_vip_tip2)
    TextView tvVipTip2;

    /**
     * Set once in onCreate through setPresenter; all loading, ordering and payment-finished calls
     * go through it.
     */
    private VIPPresenter presenter;
    /**
     * Wanted visibility of the payment panel: true once a package is selected, false after a
     * RefreshComboEvent; refreshPaymentView applies it.
     */
    private boolean showPayment;
    /**
     * Null until showPackages selects a package; its unit price, rule id and sale method feed the
     * dialog, createOrder and startReadCard.
     */
    private ComBoBean selectedCombo;

    /**
     * Only the VIP column is cleared, so the previous package's rates don't stay on screen while
     * the new ones load.
     */
    private void resetVipRates() {
        tvVipCreditT0.setText("--");
        tvVipCreditT1.setText("--");

        tvVipDebitT0.setText("--");
        tvVipDebitT1.setText("--");

        tvVipQuickT0.setText("--");
        tvVipQuickT1.setText("--");


        tvVipUnionT0Small.setText("--");
        tvVipUnionT0High.setText("--");

        tvVipUnionT1Small.setText("--");
        tvVipUnionT1High.setText("--");
    }

    /**
     * Fills the VIP column from the rate tree; any branch that is null leaves its cells as they
     * are, which is "--" right after resetVipRates.
     */
    @Override
    public void showVipRates(TotalRateBean totalRateBean) {
        if (totalRateBean == null) {
            return;
        }
        try {
            // 显示贷记卡和借记卡费率的T+0和T+1
            final PosRateBean mPOS = totalRateBean.getMPOS();
            if (mPOS != null) {
                final CardRateBean creditCard = mPOS.getCREDIT_CARD();
                if (creditCard != null && creditCard.getT0() != null) {
                    // Each cell shows the expression getFee() + getNot0ServiceFee() for that
                    // settlement tier (T0 or T1).
                    tvVipCreditT0.setText(creditCard.getT0().getFee() + creditCard.getT0().getNot0ServiceFee());
                }
                if (creditCard != null && creditCard.getT1() != null) {
                    tvVipCreditT1.setText(creditCard.getT1().getFee() + creditCard.getT1().getNot0ServiceFee());
                }


                final CardRateBean debitCard = mPOS.getDEBIT_CARD();
                if (debitCard != null && debitCard.getT0() != null) {
                    tvVipDebitT0.setText(debitCard.getT0().getFee() + debitCard.getT0().getNot0ServiceFee());
                }
                if (debitCard != null && debitCard.getT1() != null) {
                    tvVipDebitT1.setText(debitCard.getT1().getFee() + debitCard.getT1().getNot0ServiceFee());
                }
            }

            // 闪付卡
            final QuickRateBean quick = totalRateBean.getQUICK();
            if (quick != null) {
                final CardRateBean creditCard = quick.getCREDIT_CARD();
                if (creditCard != null && creditCard.getT0() != null) {
                    tvVipQuickT0.setText(creditCard.getT0().getFee() + creditCard.getT0().getNot0ServiceFee());
                }
                if (creditCard != null && creditCard.getT1() != null) {
                    tvVipQuickT1.setText(creditCard.getT1().getFee() + creditCard.getT1().getNot0ServiceFee());
                }
            }

            // 银联二维码
            final UnionRateBean cupqrc = totalRateBean.getCUPQRC();
            if (cupqrc != null) {
                // For union QR the T0 and T1 values are lists: index 0 fills the small-amount cell
                // and index 1 the high-amount cell.
                final UnionRateCardBean creditCard = cupqrc.getCREDIT_CARD();
                if (creditCard != null && creditCard.getT0() != null) {
                    // A list with fewer than two entries makes get(1) throw; the catch below then
                    // stops filling, and cells not reached keep their old text.
                    if (creditCard.getT0().get(0) != null) {
                        tvVipUnionT0Small.setText(creditCard.getT0().get(0).getFee() + creditCard.getT0().get(0).getNot0ServiceFee());
                    }
                    if (creditCard.getT0().get(1) != null) {
                        tvVipUnionT0High.setText(creditCard.getT0().get(1).getFee() + creditCard.getT0().get(1).getNot0ServiceFee());
                    }
                }

                if (creditCard != null && creditCard.getT1() != null) {
                    if (creditCard.getT1().get(0) != null) {
                        tvVipUnionT1Small.setText(creditCard.getT1().get(0).getFee() + creditCard.getT1().get(0).getNot0ServiceFee());
                    }
                    if (creditCard.getT1().get(1) != null) {
                        tvVipUnionT1High.setText(creditCard.getT1().get(1).getFee() + creditCard.getT1().get(1).getNot0ServiceFee());
                    }
                }
            }
        } catch (Exception e) {
            // Exceptions are only printed, so a failure partway leaves a mix of new values and
            // earlier text.
            e.printStackTrace();
        }
    }

    /**
     * Same traversal as showVipRates but fills the non-VIP column, and also the tier threshold
     * labels.
     */
    @Override
    public void showNonVipRates(TotalRateBean totalRateBean) {
        if (totalRateBean == null) {
            return;
        }
        try {
            // 显示贷记卡和借记卡费率的T+0和T+1
            final PosRateBean mPOS = totalRateBean.getMPOS();
            if (mPOS != null) {
                final CardRateBean creditCard = mPOS.getCREDIT_CARD();
                if (creditCard != null && creditCard.getT0() != null) {
                    tvNonVipCreditT0.setText(creditCard.getT0().getFee() + creditCard.getT0().getNot0ServiceFee());
                }
                if (creditCard != null && creditCard.getT1() != null) {
                    tvNonVipCreditT1.setText(creditCard.getT1().getFee() + creditCard.getT1().getNot0ServiceFee());
                }


                final CardRateBean debitCard = mPOS.getDEBIT_CARD();
                if (debitCard != null && debitCard.getT0() != null) {
                    tvNonVipDebitT0.setText(debitCard.getT0().getFee() + debitCard.getT0().getNot0ServiceFee());
                }
                if (debitCard != null && debitCard.getT1() != null) {
                    tvNonVipDebitT1.setText(debitCard.getT1().getFee() + debitCard.getT1().getNot0ServiceFee());
                }
            }

            // 闪付卡
            final QuickRateBean quick = totalRateBean.getQUICK();
            if (quick != null) {
                final CardRateBean creditCard = quick.getCREDIT_CARD();
                if (creditCard != null && creditCard.getT0() != null) {
                    tvNonVipQuickT0.setText(creditCard.getT0().getFee() + creditCard.getT0().getNot0ServiceFee());
                }
                if (creditCard != null && creditCard.getT1() != null) {
                    tvNonVipQuickT1.setText(creditCard.getT1().getFee() + creditCard.getT1().getNot0ServiceFee());
                }
            }

            // 银联二维码
            final UnionRateBean cupqrc = totalRateBean.getCUPQRC();
            if (cupqrc != null) {
                final UnionRateCardBean creditCard = cupqrc.getCREDIT_CARD();
                if (creditCard != null && creditCard.getT0() != null) {
                    // Threshold labels read list elements 0 and 1 before the null checks below; an
                    // exception here is caught by the outer handler and skips the rest.
                    tvUnionT0Small.setText("<=" + creditCard.getT0().get(0).getEndAmount());
                    tvUnionT0High.setText(">" + creditCard.getT0().get(1).getStartAmount());

                    if (creditCard.getT0().get(0) != null) {
                        tvNonVipUnionT0Small.setText(creditCard.getT0().get(0).getFee() + creditCard.getT0().get(0).getNot0ServiceFee());
                    }
                    if (creditCard.getT0().get(1) != null) {
                        tvNonVipUnionT0High.setText(creditCard.getT0().get(1).getFee() + creditCard.getT0().get(1).getNot0ServiceFee());
                    }
                }

                if (creditCard != null && creditCard.getT1() != null) {
                    tvUnionT1Small.setText("<=" + creditCard.getT1().get(0).getEndAmount());
                    tvUnionT1High.setText(">" + creditCard.getT1().get(1).getStartAmount());

                    if (creditCard.getT1().get(0) != null) {
                        tvNonVipUnionT1Small.setText(creditCard.getT1().get(0).getFee() + creditCard.getT1().get(0).getNot0ServiceFee());
                    }
                    if (creditCard.getT1().get(1) != null) {
                        tvNonVipUnionT1High.setText(creditCard.getT1().get(1).getFee() + creditCard.getT1().get(1).getNot0ServiceFee());
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void showErrorDialog(String e) {
        // Title and message are fixed strings whatever e holds; the only button just dismisses the
        // dialog.
        DialogUtil.showSimpleDialog(context, getString(R.string.title_confirm_payment), getString(R.string.err_network_connect)
                , getString(R.string.complete), (dialog, which) -> dialog.dismiss()
        );
    }

    private String cardNumber;

    @Override
    public void showCardPrompt(String cardNumber) {
        // Kept for startReadCard, which runs only after the user confirms this dialog.
        this.cardNumber = cardNumber;
        DialogUtil.showSimpleDialog(context, getString(R.string.title_confirm_payment)
                , getString(R.string.msg_payment_resubmit)
                , getString(R.string.resubmit)
                , (dialog, which) -> onPaymentConfirmed(dialog, which)
        );
    }

    private void onPaymentConfirmed(DialogInterface dialog, DialogAction which) {
        startReadCard();
    }

    public void showCustomerInfo() {
        tvCustomerName.setText(UserInfoUtils.getCustomerName(context));
        tvCustomerNo.setText(UserInfoUtils.getMerchantCode(context));
    }

    public void setPresenter(BasePresenter2 presenter) {
        // Throws ClassCastException for any presenter that is not a VIPPresenter.
        this.presenter = (VIPPresenter) presenter;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_vip;
    }

    @Override
    protected void loadData() {
        // The base class's reload action re-runs presenter.start, the same call onCreate makes.
        setReloadAction(this::startPresenter);
    }

    private void startPresenter() {
        presenter.start();
    }

    private void startReadCard() {
        Bundle bundle = new Bundle();
        // The card number is encoded by CouponPayloadBuilder and passed to the procedure under the
        // bundle key "field40".
        String cardNoTpdu = CouponPayloadBuilder.encodeWithHeader(cardNumber);
        bundle.putString("field40", cardNoTpdu);
        // The charged amount is the selected combo's unit price, so selectedCombo must be non-null
        // by the time the prompt is confirmed.
        ReadCardPreProcedure procedure = ReadCardPreProcedure.newInstance(bundle
                , selectedCombo.getUnitPrice());
        // This activity receives onCardRead or onCardReadResult when the procedure ends.
        procedure.setPaymentCallback(this);
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        // The fragment replaces whatever is in the root_view container, covering the package
        // screen.
        ft.replace(R.id.root_view, procedure);
        ft.commit();
    }

    @Override
    protected void initView(View view) {
        // Global flag kept true while this screen exists; onDestroy sets it back to false.
        BaseApp.isBuyVip = true;
        setTitleText(R.string.packaging);
        // Content stays hidden until showPackages gets a non-empty list.
        rootView.setVisibility(View.INVISIBLE);
        showCustomerInfo();
        // Animates the next layout change inside rootView; showPackages ends any pending
        // transition with endTransitions.
        beginRootTransition();
    }

    @OnClick(R.id.btn_payment)
    public void onBtnPaymentClick() {
        // Guards the dialog and createOrder, both of which read selectedCombo.
        if (selectedCombo == null) {
            showMessage(getString(R.string.msg_combo_select));
            return;
        }
        showPaymentMethodDialog();
    }

    public void showPaymentMethodDialog() {
        VipPaymentMethodDialog dialog = new VipPaymentMethodDialog(context);
        // Choosing a method dismisses the dialog and creates an order for the selected combo's
        // rule id and sale method.
        dialog.setOnPaymentMethodSelectedListener((paymentMethod
        ) -> onPaymentMethodSelected(dialog, paymentMethod));
        dialog.setAmount(selectedCombo.getUnitPrice());
        dialog.show();
    }

    private void onPaymentMethodSelected(VipPaymentMethodDialog dialog, PaymentMethod method) {
        dialog.dismiss();
        presenter.createOrder(selectedCombo.getRuleId(), selectedCombo.getSaleMethod());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ButterKnife.bind(this);
        // The presenter must be set before attachView and start; EventBus registration comes last
        // so events only arrive after setup.
        setPresenter(new VIPPresenterImpl(context));
        presenter.attachView(this);
        presenter.start();
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        BaseApp.isBuyVip = false;
        // Unregistering here pairs with the register call in onCreate.
        EventBus.getDefault().unregister(this);
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(RefreshComboEvent event) {
        LogUtils.debug(TAG, "刷新套餐事件激活");
        // After asking for fresh packages, the payment panel is hidden until a package is selected
        // again.
        presenter.refreshCombos();
        showPayment = false;
        refreshPaymentView();
    }

    public void refreshPaymentView() {
        // Only moves between GONE and VISIBLE; an INVISIBLE panel is left alone. Example: GONE
        // with showPayment true becomes VISIBLE.
        if (clPayment.getVisibility() == View.GONE && showPayment) {
            clPayment.setVisibility(View.VISIBLE);
        } else if (clPayment.getVisibility() == View.VISIBLE && !showPayment) {
            clPayment.setVisibility(View.GONE);
        }
        // The amount is shown only once a combo has been chosen.
        if (selectedCombo != null) {
            String amount = com.talnerel.wallet.util.AmountFormatter.formatAmount(selectedCombo.getUnitPrice());
            tvAmount.setText(amount);
        }
        // The button is re-enabled on every refresh, whether or not a package is selected.
        btnPayment.setEnabled(true);
    }

    @Override
    public void showTipToast(String message) {
        LoadingUtils.showTip(this, message, 0, 60);
    }

    @Override
    public void showPackages(List<ComBoBean> packageList) {
        // Presenter results can come back after the activity is closing, and touching views then
        // is skipped.
        if (isFinishing() || isDestroyed()) {
            return;
        }
        // A null or empty list shows the empty view and keeps the content hidden.
        if (packageList == null || packageList.size() == 0) {
            showEmptyView("亲,你没有可享用的套餐哟~");
            rootView.setVisibility(View.INVISIBLE);
            return;
        }
        hideEmptyView();
        rootView.setVisibility(View.VISIBLE);
        LinearLayoutManager layoutManager = new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false);
        rvPackage.setLayoutManager(layoutManager);
        rvPackage.setItemAnimator(new DefaultItemAnimator());
        final PackageAdapter adapter = new PackageAdapter(packageList, context);
        rvPackage.setAdapter(adapter);
        TransitionManager.endTransitions(rootView);
        adapter.setOnPackageClickListener(this::selectPackage);
        // The first package is auto-selected with showPayment true, so the price and payment panel
        // appear right away.
        selectPackage(true, packageList.get(0));
    }

    private void selectPackage(boolean showPayment, ComBoBean comboBean) {
        this.showPayment = showPayment;
        this.selectedCombo = comboBean;
        resetVipRates();
        String pckCode = comboBean.getPckCode();
        // Rates for the new package load by its pckCode and arrive later through showVipRates.
        presenter.loadComboRates(pckCode);
        refreshPaymentView();
    }

    private void beginRootTransition() {
        TransitionManager.beginDelayedTransition(rootView);
    }

    @Override
    public void showVipInfo(ComBoBean comboBean) {
        if (isDestroyed() || isFinishing()) {
            return;
        }
        if (comboBean == null) {
            return;
        }
        String level = comboBean.getLevel();
        // The level is compared with the ComBoLevel constant names; any other level keeps the
        // current icon.
        if (level.equals(ComBoLevel.黄金.toString())) {
            ivVip.setImageResource(R.mipmap.icon_gold_vip);
        } else if (level.equals(ComBoLevel.钻石.toString())) {
            ivVip.setImageResource(R.mipmap.icon_diamond_vip);
        }

        // Effective type "1" means effectiveEnd is formatted as a timestamp; otherwise its first
        // ten characters are shown, and a shorter string throws StringIndexOutOfBoundsException.
        if ("1".equals(comboBean.getEffectiveType())) {
            tvVip.setText("有效期:" + WalletUtils.formatTimestampDate(comboBean.getEffectiveEnd()));
        } else {
            tvVip.setText("有效期:" + comboBean.getEffectiveEnd().substring(0, 10));
        }
    }

    @Override
    public void onCardRead(Intent intent) {
        // The reader's intent is reused as the launch intent for PayFinishActivity, keeping its
        // extras.
        if (intent == null) {
            return;
        }
        intent.setClass(context, PayFinishActivity.class);
        startActivity(intent);
        finish();
    }

    @Override
    public void onCardReadResult(Intent intent, boolean activateHongBao) {
        if (intent == null) {
            return;
        }
        // The presenter is told the payment finished before navigating away.
        presenter.onPaymentFinished();
        if (activateHongBao) {
            // The red-packet result screen gets only the "amount" and "terminalNo" extras, not the
            // whole intent.
            String amount = intent.getStringExtra("amount");
            String terminalNo = intent.getStringExtra("terminalNo");
            PayFinishWithHongBaoActivity.start(context, amount, terminalNo);
        } else {
            intent.setClass(context, PayFinishActivity.class);
            startActivity(intent);
        }
        // The activity finishes in both branches, so the result screen replaces it.
        finish();
    }

    @Override
    public void showMessage(String message) {
        MessageUtils.showToast(this, message);
    }

    @Override
    public void hideLoading() {
        LoadingUtils.dismissLoading();
    }

}
