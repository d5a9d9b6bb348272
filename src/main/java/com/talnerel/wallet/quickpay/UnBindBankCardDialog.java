/*
 * Dialog that unbinds one bank card. When its view is created it reads the bind number from the
 * "BindNo" argument, makes a BankCardPresenterImpl that hands itself back through setPresenter,
 * and wires the unbind icon to onClick. A click with a non-empty bind number asks the presenter to
 * unbind. onUnbindSuccess then dismisses the dialog, shows a toast and notifies the optional
 * UnBindListener.
 */
package com.talnerel.wallet.quickpay;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatDialogFragment;

import com.talnerel.base.util.MessageUtils;
import com.talnerel.http.entity.bindcard.BindCardInfo;
import com.talnerel.wallet.R;
import com.talnerel.wallet.activity.bank_card_list.BankCardPresenter;
import com.talnerel.wallet.activity.bank_card_list.BankCardView;
import com.talnerel.wallet.activity.bank_card_list.BankCardPresenterImpl;

import java.util.List;

public class UnBindBankCardDialog extends AppCompatDialogFragment implements View.OnClickListener, BankCardView {

    private View rootView;

    private String bindNo;
    private BankCardPresenter presenter;

    protected void initView(View view) {
        // With no arguments bindNo stays null, and onClick then only shows an error toast.
        if (getArguments() != null) bindNo = getArguments().getString("BindNo");
        // the presenter registers itself through setPresenter
        new BankCardPresenterImpl(getActivity(), this);
        view.findViewById(R.id.iv_unbind_bankcard).setOnClickListener(this);
    }

    @Override
    public void setPresenter(BankCardPresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void onBindCardsLoaded(List<BindCardInfo> cards) {

    }

    /**
     * May stay null; onUnbindSuccess checks before calling it.
     */
    UnBindListener unbindListener;

    public interface UnBindListener {
        void onUnbindSuccess();
    }

    public void setUnbindListener(UnBindListener listener) {
        this.unbindListener = listener;
    }

    @Override
    public void onUnbindSuccess() {
        this.dismiss();
        MessageUtils.showToast(getContext(), "成功解绑");
        if (unbindListener != null) {
            unbindListener.onUnbindSuccess();
        }
    }

    @Override
    public void onClick(View view) {
        // Covers both null and empty bind numbers, so the presenter is never asked to unbind
        // without one.
        if (!TextUtils.isEmpty(bindNo)) {
            presenter.unbindCard(bindNo);
        } else {
            MessageUtils.showToast(getContext(), "操作异常");
        }
    }

    @Nullable
    @Override
    public final View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.dialog_unbind_bank_card, container, false);
        // The brightness and the keep-screen-on flag are set on the host activity's window, not on
        // the dialog's own window.
        WindowManager.LayoutParams attributes = getActivity().getWindow().getAttributes();
        attributes.screenBrightness = 0.7843138F;
        getActivity().getWindow().setAttributes(attributes);
        getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        initView(rootView);
        // Tapping outside the dialog cancels it without unbinding.
        getDialog().setCanceledOnTouchOutside(true);
        return rootView;
    }
}
