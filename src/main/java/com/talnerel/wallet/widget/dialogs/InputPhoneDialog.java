/*
 * Asks for a phone number: confirm validates the typed number and hands it to the base class's
 * result callback, while close and cancel just dismiss.
 */
package com.talnerel.wallet.widget.dialogs;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.talnerel.wallet.R;
import com.talnerel.wallet.util.WalletUtils;

public class InputPhoneDialog extends BaseDialogFragment {
    @BindView(R.id.tv_title)
    TextView mTvTitle;

    @BindView(R.id.etPhoneNo)
    EditText mEtPhoneNo;

    public static InputPhoneDialog newInstance(Bundle args) {

        InputPhoneDialog fragment = new InputPhoneDialog();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.dialog_input_phone;
    }

    @Override
    public void initData() {
    }

    @Override
    public void initView(View view) {
        mTvTitle.setText("手机号认证");
    }

    @OnClick({R.id.ivClose, R.id.tvCancel, R.id.tvConfirm})
    public void onClick(View v) {
        int bId = v.getId();
        if (bId == R.id.ivClose || bId == R.id.tvCancel) {
            dismiss();
        } else if (bId == R.id.tvConfirm) {
            String phone = mEtPhoneNo.getText().toString();
            // When WalletUtils rejects the number, the click does nothing further.
            if (!WalletUtils.validatePhoneNumber(getActivity(), phone)) {
                return;
            }
            // The dialog does not dismiss itself after passing the number on.
            resultCallback.onResult(phone);
        }
    }
}
