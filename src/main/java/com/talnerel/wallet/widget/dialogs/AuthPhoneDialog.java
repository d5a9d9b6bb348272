/*
 * Shows the masked phone number from the phoneNo argument. On confirm it passes the number as
 * received to resultCallback; close and cancel only dismiss.
 */
package com.talnerel.wallet.widget.dialogs;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.talnerel.wallet.R;
import com.talnerel.wallet.util.WalletUtils;

/**
 * 付款人尚未开通刷脸付：确认付款人手机号后开通（接着短信验证、身份证认证）
 */
public class AuthPhoneDialog extends BaseDialogFragment {
    private String phoneNo;

    public static AuthPhoneDialog newInstance(Bundle args) {
        AuthPhoneDialog fragment = new AuthPhoneDialog();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.dialog_auth_phone;
    }

    @Override
    protected void initView(View view) {
        // With no arguments, phoneNo stays null and is handed as such to maskPhoneNumber and later
        // to the callback.
        phoneNo = getArguments() == null ? null : getArguments().getString("phoneNo");
        ((TextView) view.findViewById(R.id.tv_title)).setText("开通刷脸付");
        ((TextView) view.findViewById(R.id.tv_phone_no)).setText(
                getString(R.string.tip_face_open_phone, WalletUtils.maskPhoneNumber(phoneNo)));
        view.findViewById(R.id.iv_close).setOnClickListener(v -> dismiss());
        view.findViewById(R.id.tvCancel).setOnClickListener(v -> dismiss());
        // Confirm does not dismiss the dialog itself.
        view.findViewById(R.id.tvConfirm).setOnClickListener(v -> {
            if (resultCallback != null) {
                resultCallback.onResult(phoneNo);
            }
        });
    }

    @Override
    protected void initData() {
    }
}
