/*
 * Shows a transaction summary and lets the user pick or add the card to pay with. initView reads
 * the amount and card list from the arguments and shows the card at selectedPos, which starts at
 * zero. EventBus keeps it in step with the host: code 9 moves the selection and code 8 reloads the
 * list from FacePayActivity. Tapping the bank line posts code 6 with the current position, or code
 * 7 when there are no cards; the next button passes the selected card to resultCallback.
 */
package com.talnerel.wallet.widget.dialogs;

import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;

import butterknife.BindView;
import butterknife.OnClick;
import butterknife.R;

import com.talnerel.base.util.UserInfoUtils;
import com.talnerel.http.entity.face_pay.FaceBindCardBean;
import com.talnerel.wallet.bean.Event;
import com.talnerel.wallet.module_face_pay.FacePayActivity;
import com.talnerel.wallet.util.BankUtils;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class TransaInfoDialog extends BaseDialogFragment {
    @BindView(R.id.line1)
    View line1;
    /**
     * Index into bankCards. It starts at 0 and changes only through Event code 9.
     */
    private int selectedPos;
    @BindView(R.id.tv_dialog_title)
    TextView mTvTitle;
    @BindView(R.id.id_custom_name)
    AppCompatTextView mIdCustomName;
    @BindView(R.id.id_transa_amount)
    AppCompatTextView mIdTransaAmount;
    @BindView(R.id.id_transa_bank_name)
    AppCompatTextView mIdTransaBankName;
    @BindView(R.id.bank_icon)
    AppCompatImageView mIvBankIcon;
    @BindView(R.id.btn_next_bind_credit_card)
    Button mBtnNextBindCreditCard;
    @BindView(R.id.rl_bank_fee_desc)
    RelativeLayout mRlFeeDesc;
    @BindView(R.id.tv_bank_fee_desc)
    AppCompatTextView mTvBankFeeDesc;

    /**
     * Starts as an empty list, but initView replaces it with the "cardList" argument, which may be
     * null; each reader checks for both null and empty.
     */
    List<FaceBindCardBean> bankCards = new ArrayList<>();

    /**
     * With no cards, the bank line turns into an add-card prompt and the icon, fee row and divider
     * are hidden. Otherwise the card at pos fills the icon, the title and the fee text, so pos
     * must be a valid index for a non-empty list.
     */
    private void showBankCard(int pos) {
        if (bankCards == null || bankCards.isEmpty()) {
            mIvBankIcon.setVisibility(View.INVISIBLE);
            mIdTransaBankName.setText("添加银行卡");
            mIdTransaBankName.setTextColor(getActivity().getResources().getColor(R.color.text_orange));
            mRlFeeDesc.setVisibility(View.GONE);
            line1.setVisibility(View.GONE);
            return;
        }

        mIvBankIcon.setVisibility(View.VISIBLE);
        mIvBankIcon.setImageResource(BankUtils.getBankSmallIconRes(bankCards.get(pos).getBankCode()));
        mIdTransaBankName.setText(buildCardTitle(bankCards.get(pos)));
        // Replaces the orange prompt color that the empty branch may have set earlier.
        mIdTransaBankName.setTextColor(Color.parseColor("#DE000000"));
        mTvBankFeeDesc.setText(bankCards.get(pos).getFeeDesc());
        mRlFeeDesc.setVisibility(View.VISIBLE);
        line1.setVisibility(View.VISIBLE);
    }

    private void updateNextButton() {
        if (bankCards == null || bankCards.isEmpty()) {
            mBtnNextBindCreditCard.setEnabled(false);
        } else {
            mBtnNextBindCreditCard.setEnabled(true);
        }
    }

    /**
     * Builds the bank name, then the card type, then the last four digits in parentheses. Only the
     * exact value "CREDIT_CARD" reads as credit card; anything else reads as debit card. A suffix
     * "123456" gives "3456", and an empty suffix leaves the parentheses empty.
     */
    private String buildCardTitle(FaceBindCardBean bean) {
        String bankName = BankUtils.getBankName(bean.getBankCode());

        String cardType = bean.getCardType().equals("CREDIT_CARD") ? "信用卡" : "借记卡";
        String cardNum = "";
        if (!TextUtils.isEmpty(bean.getCardSuffix())) {
            int len = bean.getCardSuffix().length();
            cardNum = bean.getCardSuffix().substring(len - 4);
        }

        return bankName.concat(cardType).concat("(").concat(cardNum).concat(")");
    }

    public static TransaInfoDialog newInstance(Bundle bundle) {
        TransaInfoDialog dialog = new TransaInfoDialog();
        dialog.setArguments(bundle);
        return dialog;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.dialog_transa_info;
    }

    @Override
    protected void initData() {
    }

    @Override
    protected void initView(View view) {
        mTvTitle.setText("交易信息");
        String amount = getArguments().getString("amount");
        String payCurName = getArguments().getString("payCurName");
        // Unchecked cast: the argument must hold a list of FaceBindCardBean, and if it is absent
        // bankCards becomes null.
        bankCards = (List<FaceBindCardBean>) getArguments().getSerializable("cardList");
        mIdCustomName.setText("商户名称：".concat(UserInfoUtils.getCustomerName(getActivity())));
        // The amount text is left unset when the argument is missing or empty; otherwise it is
        // formatted through the amount string resource.
        if (!TextUtils.isEmpty(amount))
            mIdTransaAmount.setText(String.format(getString(R.string.amount), amount));
        showBankCard(selectedPos);
        // Enabled even when there are no cards; updateNextButton, run on a code 8 reload, disables
        // it for an empty list, and onClick checks for emptiness anyway.
        mBtnNextBindCreditCard.setEnabled(true);
    }

    @OnClick({R.id.iv_close, R.id.id_transa_bank_name, R.id.btn_next_bind_credit_card})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_close:
                dismiss();
                break;
            case R.id.id_transa_bank_name:
                // With no cards, the tap asks for a new card with code 7; otherwise it sends code
                // 6 with the current position.
                if (bankCards == null || bankCards.isEmpty()) {
                    EventBus.getDefault().post(new Event(7));
                } else {
                    EventBus.getDefault().post(new Event(6, selectedPos));
                }
                break;
            case R.id.btn_next_bind_credit_card:
                // Returns early when isFastClick reports true.
                if (isFastClick()) return;
                if (bankCards != null && !bankCards.isEmpty()) {
                    // Passes the selected card to resultCallback; with no cards the tap does
                    // nothing.
                    resultCallback.onResult(bankCards.get(selectedPos));
                }
                break;
        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        EventBus.getDefault().unregister(this);
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onGetBankCardList(Event event) {
        switch (event.getCode()) {
            case 8:
                // Reloads only while visible. The list is replaced with the activity's current
                // one, then the card line and the button are refreshed.
                if (!isVisible()) return;
                bankCards = ((FacePayActivity) getActivity()).getBindCardList();
                showBankCard(selectedPos);
                updateNextButton();
                break;
            case 9:
                // The event data must be an Integer index, as SelectBankCardDialog posts. Unlike
                // code 8, this updates even while the dialog is not visible.
                selectedPos = (int) event.getData();
                showBankCard(selectedPos);
                break;
        }

    }
}
