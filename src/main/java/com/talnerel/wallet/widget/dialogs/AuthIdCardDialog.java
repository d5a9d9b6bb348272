/*
 * Reads an ID number, trims it and upper-cases it, then checks its shape and final check character
 * with isValidIdNo. A valid number goes to resultCallback from BaseDialogFragment. An invalid one
 * only raises a toast. confirm dismisses the dialog in neither case.
 */
package com.talnerel.wallet.widget.dialogs;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.talnerel.base.util.MessageUtils;
import com.talnerel.wallet.R;

import java.util.Locale;

/**
 * 付款人身份证认证：输入付款人身份证号（18 位，校验码须正确），结果为身份证号
 */
public class AuthIdCardDialog extends BaseDialogFragment {
    /**
     * Weight of each of the first 17 digits; the weighted sum modulo 11 picks the expected final
     * character from CHECKS.
     */
    private static final int[] WEIGHTS = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
    private static final String CHECKS = "10X98765432";
    private EditText etIdCard;

    public static AuthIdCardDialog newInstance(Bundle args) {
        AuthIdCardDialog fragment = new AuthIdCardDialog();
        fragment.setArguments(args);
        return fragment;
    }

    /** 18 位身份证号（末位为校验码）是否有效 */
    public static boolean isValidIdNo(String id) {
        // The regex lets through only 17 digits followed by a digit, X or x, so the loop below
        // sees digits only.
        if (id == null || !id.matches("[0-9]{17}[0-9Xx]")) {
            return false;
        }
        int sum = 0;
        for (int i = 0; i < 17; i++) {
            sum += (id.charAt(i) - '0') * WEIGHTS[i];
        }
        // Example: a weighted sum of 13 gives 13 % 11 = 2, so the expected final character is
        // CHECKS.charAt(2), X; a sum of 22 gives 0, so it is 1.
        return CHECKS.charAt(sum % 11) == Character.toUpperCase(id.charAt(17));
    }

    @Override
    protected int getLayoutId() {
        return R.layout.dialog_auth_id_card;
    }

    @Override
    protected void initView(View view) {
        ((TextView) view.findViewById(R.id.tv_title)).setText("身份证认证");
        etIdCard = view.findViewById(R.id.et_id_card_no);
        view.findViewById(R.id.iv_close).setOnClickListener(v -> dismiss());
        view.findViewById(R.id.tvCancel).setOnClickListener(v -> dismiss());
        view.findViewById(R.id.tvConfirm).setOnClickListener(v -> confirm());
    }

    private void confirm() {
        // Upper-casing lets a typed lowercase x pass, and the result handed on always ends in an
        // uppercase X when it has one.
        String id = etIdCard.getText().toString().trim().toUpperCase(Locale.ROOT);
        if (TextUtils.isEmpty(id) || !isValidIdNo(id)) {
            MessageUtils.showToast(getActivity(), "请输入正确的身份证号");
            return;
        }
        if (resultCallback != null) {
            resultCallback.onResult(id);
        }
    }

    @Override
    protected void initData() {
    }
}
