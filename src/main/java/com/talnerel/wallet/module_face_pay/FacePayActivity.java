/*
 * Runs the face-payment screen: the user types an amount on the custom keyboard, picks a
 * settlement type and taps pay, and the activity validates the amount, checks permissions and
 * opens a face-capture dialog. The presenter, created in onCreate, drives the flow and calls back
 * into the interface methods here. When bind cards load, a transaction dialog opens, and its card
 * choice goes through location permission and GPS checks before presenter.facePay. The result
 * opens PayResultActivity and clears the amount. Fields such as amount, bindCard, accountType and
 * the T0/D0/fee flags are shared between these callbacks.
 */
package com.talnerel.wallet.module_face_pay;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import butterknife.BindView;
import butterknife.OnClick;

import com.afollestad.materialdialogs.DialogAction;
import com.talnerel.base.BaseApp;
import com.talnerel.base.activity.BaseWithPermissionActivity;
import com.talnerel.base.util.LoadingUtils;
import com.talnerel.base.util.MessageUtils;
import com.talnerel.base.util.UrlUtils;
import com.talnerel.base.util.UserInfoUtils;
import com.talnerel.http.entity.account.BaseCustomerInfoBean;
import com.talnerel.http.entity.face_pay.FaceBindCardBean;
import com.talnerel.http.loc.LocationHelper;
import com.talnerel.liveness.util.FaceType;
import com.talnerel.wallet.R;
import com.talnerel.wallet.activity.result.PayResultActivity;
import com.talnerel.wallet.application.AppConfig;
import com.talnerel.wallet.bean.Event;
import com.talnerel.wallet.unionpay.UnionPayRelationHelper;
import com.talnerel.wallet.module_face_pay.bindcard.FacePayBindCardActivity;
import com.talnerel.wallet.util.AppSettingsOpener;
import com.talnerel.wallet.util.DialogUtil;
import com.talnerel.wallet.util.WalletUtils;
import com.talnerel.wallet.web.WebAgentActivity;
import com.talnerel.wallet.widget.AmountKeyboardView;
import com.talnerel.wallet.widget.ClickableLinkSpan;
import com.talnerel.wallet.widget.LinkMovement;
import com.talnerel.wallet.widget.dialogs.AuthIdCardDialog;
import com.talnerel.wallet.widget.dialogs.AuthPhoneDialog;
import com.talnerel.wallet.widget.dialogs.AuthSmsDialog;
import com.talnerel.wallet.widget.dialogs.BaiduFaceDialog;
import com.talnerel.wallet.widget.dialogs.BaseDialogFragment;
import com.talnerel.wallet.widget.dialogs.BindCardDialog;
import com.talnerel.wallet.widget.dialogs.FaceDetectDialog;
import com.talnerel.wallet.widget.dialogs.InputPhoneDialog;
import com.talnerel.wallet.widget.dialogs.SelectBankCardDialog;
import com.talnerel.wallet.widget.dialogs.TransaInfoDialog;
import com.yanzhenjie.permission.AndPermission;

import java.io.Serializable;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class FacePayActivity extends BaseWithPermissionActivity implements FacePayPresenter, View.OnClickListener, AmountKeyboardView.AmountKeyboardListener {

    /**
     * Assigned in onCreate before start() is called, and released through destroy() in onDestroy;
     * every flow below calls into it.
     */
    FacePayView presenter;
    @BindView(R.id.titlebar1_title_mid)
    TextView title;
    @BindView(R.id.titlebar1_title_text)
    TextView title_right;
    @BindView(R.id.id_activity_bank_name_tv)
    TextView bankNameTv;
    @BindView(R.id.view_keyboard)
    AmountKeyboardView mViewKeyboard;
    @BindView(R.id.et_amount)
    EditText mEtAmount;
    @BindView(R.id.id_activity_settlement_card_tv)
    TextView mTvSettlementCard;
    @BindView(R.id.tv_account_type)
    TextView mTvAccountType;
    @BindView(R.id.rl_account_type)
    RelativeLayout mRlAccountType;
    @BindView(R.id.ll_tips)
    LinearLayout llTips;
    @BindView(R.id.iv_select_box)
    ImageView ivSelectBox;
    @BindView(R.id.tv_is_agree)
    TextView tvIsAgree;
    /**
     * 金额输入框文本
     */
    private String amount;
    /**
     * 默认选中同意协议
     **/
    private boolean agreeChecked = true;
    /*
     * ------以下参数为显示T+0使用--------------------------------------------
     */
    private boolean isT0 = false;
    /*
     * 商户是否开通服务
     */
    private boolean feeFlag = false;
    /**
     * Set together with isT0 and feeFlag by updateTipsVisibility, and passed to the action sheet
     * so it can offer the matching settlement options.
     */
    private boolean isD0 = false;
    /**
     * Holds "T1", "T0" or "D0", written by updateTipsVisibility and the account-type sheet; it
     * stays null until one of them runs.
     */
    private String accountType;

    /**
     * Only the dialog for the configured face SDK is ever created, so each of these two fields can
     * stay null.
     */
    private BaiduFaceDialog baiduFaceDialog;
    private FaceDetectDialog faceDetectDialog;
    /**
     * Stored before the location checks so that the no-argument submitPayment can reuse it once
     * permission 301 is granted.
     */
    private FaceBindCardBean bindCard;
    /**
     * Created in onBindCardsLoaded; setCardInfo dismisses it without a null check, so a result is
     * expected only after the card list was shown.
     */
    private TransaInfoDialog transaInfoDialog;

    /**
     * Continuation after the location permission is granted; it uses the amount and card stored by
     * the earlier steps.
     */
    private void submitPayment() {
        presenter.facePay(amount, bindCard);
    }

    /**
     * Last step of the phone, SMS, ID-card chain: the ID number goes to the presenter, then the
     * card-verify face capture opens.
     */
    private void onIdCardAuthed(AuthIdCardDialog authDialog, String result) {
        presenter.setIdCardNo(result);
        authDialog.dismiss();
        selectCard(FaceType.CARD_VERIFY);
        presenter.showStatus(FacePayPresenterImpl.MODE_CARD_VERIFY);
    }

    /**
     * Opens the next step before dismissing this dialog; the dialog's result string is not passed
     * on.
     */
    private void onPhoneAuthed(String number, AuthPhoneDialog authDialog, String result) {
        showSmsAuth(number);
        authDialog.dismiss();
    }

    /**
     * Same pattern as the phone step: the ID-card dialog is opened for the same number, then the
     * SMS dialog closes.
     */
    private void onSmsAuthed(String number, AuthSmsDialog authDialog, String result) {
        showIdCardAuth(number);
        authDialog.dismiss();
    }

    /**
     * A number equal to the logged-in user id goes straight to self-account face capture; any
     * other number is handed to the presenter.
     */
    private void onPhoneInput(InputPhoneDialog view, String number) {
        if (UserInfoUtils.getUserId(this).equals(number)) {
            selectCard(FaceType.SELF_ACCOUNT);
            presenter.showStatus(FacePayPresenterImpl.MODE_SELF_ACCOUNT);
        } else {
            presenter.showPhoneNo(number);
        }
        view.dismiss();
    }

    /**
     * With location permission and GPS available the payment is submitted at once. On devices
     * where greaterThanP is true and GPS is off, GPS settings open and nothing is submitted in
     * this call. Without permission, request 301 is raised and onPermissionGranted submits later.
     */
    private void onBindCardSelected(FaceBindCardBean bindCard) {
        this.bindCard = bindCard;
        //定位权限检测
        if (AndPermission.hasPermission(mContext, "android.permission.ACCESS_FINE_LOCATION", "android.permission.ACCESS_COARSE_LOCATION")) {
            if (LocationHelper.greaterThanP() && !LocationHelper.isOPenGPS(this)) {
                LocationHelper.openGps(this);
            } else {
                presenter.facePay(amount, this.bindCard);

            }
        } else {
            MessageUtils.showToast(mContext, getString(R.string.no_permit_location));
            requestPermission(301, "android.permission.ACCESS_FINE_LOCATION", "android.permission.ACCESS_COARSE_LOCATION");
        }
    }

    /**
     * Maps the face type to a dialog mode: self account uses detect, card verify uses liveness A,
     * other uses liveness B. Any other type leaves "type" out of the arguments.
     */
    private void showBaiduFaceDialog(int type) {
        Bundle arguments = new Bundle();
        if (type == FaceType.SELF_ACCOUNT) {
            arguments.putInt("type", BaiduFaceDialog.MODE_DETECT);
        } else if (type == FaceType.CARD_VERIFY) {
            arguments.putInt("type", BaiduFaceDialog.MODE_LIVENESS_A);
        } else if (type == FaceType.OTHER) {
            arguments.putInt("type", BaiduFaceDialog.MODE_LIVENESS_B);
        }
        baiduFaceDialog = BaiduFaceDialog.newInstance(arguments);
        baiduFaceDialog.show(getSupportFragmentManager());
    }

    /*弹出选择窗口*/
    private void showAccountTypeSelector() {
        // Each callback records a settlement type and updates the label, except onClose, which
        // opens an explanatory web page and changes no state.
        DialogUtil.showActionSheet(this, feeFlag, isT0, isD0, new DialogUtil.ActionSheetCallback() {
            @Override
            public void onCall() {
                accountType = "T1";
                mTvAccountType.setTextColor(ContextCompat.getColor(mContext,
                        R.color.transplant));
                mTvAccountType.setText(getString(R.string.t1));
            }

            @Override
            public void onClose() {
                String rootUrl = UrlUtils.getBaseUrl(mContext);
                // Drops the last path segment while keeping a trailing slash. The search starts at
                // length-2, so a final "/" is skipped. Example: "a/b/c/" has length 6,
                // lastIndexOf("/", 4) is 3, and the path is "a/b/". If no slash is found, the path
                // is empty.
                String path = rootUrl.substring(0, rootUrl.lastIndexOf("/", rootUrl.length() - 1 - 1) + 1);
                String url = path + getResources().getString(R.string.url_tshow);
                DialogUtil.showWebViewDialog(FacePayActivity.this, url, R.string.exit);
            }

            @Override
            public void onCopy() {
                accountType = "D0";
                mTvAccountType.setTextColor(ContextCompat.getColor(mContext,
                        R.color.transplant));
                mTvAccountType.setText(getString(R.string.d0) + " >");
            }

            @Override
            public void onSelectChanged(boolean select) {
                if (select) {
                    accountType = "T0";
                    mTvAccountType.setTextColor(ContextCompat.getColor(mContext,
                            R.color.transplant));
                    mTvAccountType.setText(getString(R.string.t0));
                } else {
                    // A deselect changes nothing; accountType keeps its previous value and only a
                    // prompt is shown.
                    MessageUtils.showToast(mContext, getString(R.string.open_t0));
                }
            }

            @Override
            public void onDelete() {
                accountType = "T1";
                mTvAccountType.setTextColor(ContextCompat.getColor(mContext,
                        R.color.transplant));
                mTvAccountType.setText(getString(R.string.t1_cut));
            }
        });
    }

    /**
     * Alternative face dialog used when faceSdkType is not 0, opened with video return and the
     * audio prompt both switched off.
     */
    private void showFaceDetectDialog(int type) {
        Bundle arguments = new Bundle();
        arguments.putSerializable("return_video_switch", false);
        arguments.putBoolean("music_tip_switch", false);
        faceDetectDialog = FaceDetectDialog.newInstance(arguments);
        faceDetectDialog.show(getSupportFragmentManager(), "face");
    }

    /**
     * The promotion check decides whether llTips is shown, and onPayClicked reads that visibility
     * to decide whether to query the UnionPay relation.
     */
    private void showAgreementText() {
        UnionPayRelationHelper.checkPromotionStatus(new UnionPayRelationHelper.PromotionCallback() {
            @Override
            public void onPromotionEnabled() {
                if (llTips != null) {
                    llTips.setVisibility(View.VISIBLE);
                }
                String faceAgreenment = getString(R.string.agreen_bank_uam);
                final SpannableString spannableString = new SpannableString(faceAgreenment);
                ClickableLinkSpan userAgreementClick = new ClickableLinkSpan() {
                    @Override
                    public void onClick(View widget) {
                        openBankServiceAgreement();
                    }
                };
                // Offsets 21–31 and 32–46 are character positions inside R.string.agreen_bank_uam.
                // If that text changes, these ranges must move with it, because setSpan throws
                // when an end is past the string length.
                spannableString.setSpan(userAgreementClick, 21, 31, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                spannableString.setSpan(new ForegroundColorSpan(ContextCompat.getColor(BaseApp.getAppContext(), R.color.transplant)), 21, 31, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                ClickableLinkSpan authSeeClick = new ClickableLinkSpan() {
                    @Override
                    public void onClick(View widget) {
                        openUserAuthAgreement();
                    }
                };
                spannableString.setSpan(authSeeClick, 32, 46, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                spannableString.setSpan(new ForegroundColorSpan(ContextCompat.getColor(BaseApp.getAppContext(), R.color.transplant)), 32, 46, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                tvIsAgree.setMovementMethod(LinkMovement.getInstance());
                tvIsAgree.setText(spannableString);

            }

            @Override
            public void onPromotionDisabled() {
                if (llTips != null) {
                    llTips.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * Opens the bundled authorization agreement page in WebAgentActivity with a fixed title and a
     * close button.
     */
    private void openUserAuthAgreement() {
        Intent mIntent = new Intent(FacePayActivity.this, WebAgentActivity.class);
        Bundle mBundle = new Bundle();
        mBundle.putString("web:title", "云闪付APP用户授权协议");
        mBundle.putBoolean("fixed_title", true);
        mBundle.putString("web:url", "file:///android_asset/云闪付APP用户授权协议.html");
        mBundle.putBoolean("web: closeEnabled", true);//关闭按钮
        mIntent.putExtras(mBundle);
        startActivity(mIntent);
    }

    /**
     * Same as openUserAuthAgreement, but for the bundled UnionPay service agreement page.
     */
    private void openBankServiceAgreement() {
        Intent mIntent = new Intent(FacePayActivity.this, WebAgentActivity.class);
        Bundle mBundle = new Bundle();
        mBundle.putString("web:title", "银联用户服务协议");
        mBundle.putBoolean("fixed_title", true);
        mBundle.putString("web:url", "file:///android_asset/银联用户服务协议.html");
        mBundle.putBoolean("web: closeEnabled", true);//关闭按钮
        mIntent.putExtras(mBundle);
        startActivity(mIntent);

    }

    /**
     * Called only after the amount has already been put into the result intent, so clearing it
     * here does not affect what is shown.
     */
    private void resetAmount() {
        hideLoading();
        amount = "";
        mEtAmount.setText("");
    }


    /**
     * Despite its name, it returns the selected settlement type ("T1", "T0", "D0", or null before
     * any is chosen), not a phone number.
     */
    @Override
    public String getPhoneNo() {
        return accountType;
    }

    /**
     * Opens the card selection dialog with mode preselected; its result callback takes no action
     * here.
     */
    @Override
    public void showPayType(int mode) {
        Bundle bundle = new Bundle();
        bundle.putInt("selectPos", mode);
        BaseDialogFragment payTypeDialog = SelectBankCardDialog.newInstance(bundle);
        payTypeDialog.setResultCallback(new BaseDialogFragment.ResultCallback<String>() {
            @Override
            public void onResult(String result) {
            }
        });
        payTypeDialog.show(getSupportFragmentManager());
    }

    /**
     * Closes whichever face-capture dialog is currently visible; the null checks are needed
     * because only one of the two kinds is ever created.
     */
    @Override
    public void requestVerifyCode(String value) {
        if (faceDetectDialog != null && faceDetectDialog.isVisible()) {
            faceDetectDialog.dismiss();
        }
        if (baiduFaceDialog != null && baiduFaceDialog.isVisible()) {
            baiduFaceDialog.dismiss();
        }
    }

    /**
     * faceSdkType 0 selects the Baidu dialog; any other value selects FaceDetectDialog. The mode
     * is used only by the Baidu path.
     */
    @Override
    public void selectCard(int mode) {
        if (AppConfig.faceSdkType == 0) {
            showBaiduFaceDialog(mode);
        } else {
            showFaceDetectDialog(mode);
        }
    }

    /**
     * First auth step for a non-self number; a successful phone check leads to the SMS step with
     * the same number.
     */
    @Override
    public void loadOrderNo(String phoneNo) {
        Bundle bundle = new Bundle();
        bundle.putString("phoneNo", phoneNo);
        AuthPhoneDialog authDialog = AuthPhoneDialog.newInstance(bundle);
        authDialog.setResultCallback(new BaseDialogFragment.ResultCallback<String>() {
            @Override
            public void onResult(String result) {
                onPhoneAuthed(phoneNo, authDialog, result);
            }
        });
        authDialog.show(getSupportFragmentManager());
    }

    /**
     * The state is narrowed to a byte for the "result" extra, so values outside -128..127 wrap
     * (200 arrives as -56). The amount is put into the intent before resetAmount clears it;
     * reversing those steps would send an empty amount.
     */
    @Override
    public void setCardInfo(int state, String msg) {
        transaInfoDialog.dismiss();
        Intent intent = new Intent(this, PayResultActivity.class);
        intent.putExtra("result", (byte) state);
        intent.putExtra("msg", msg);
        intent.putExtra("tradeAmout", amount);
        startActivity(intent);
        resetAmount();
    }

    public void setPresenter(FacePayView presenter) {
        this.presenter = presenter;
    }


    /**
     * Third auth step; its result is the ID number that onIdCardAuthed stores before card
     * verification.
     */
    public void showIdCardAuth(String number) {
        Bundle bundle = new Bundle();
        bundle.putString("phoneNo", number);
        AuthIdCardDialog authDialog = AuthIdCardDialog.newInstance(bundle);
        authDialog.setResultCallback(new BaseDialogFragment.ResultCallback<String>() {
            @Override
            public void onResult(String result) {
                onIdCardAuthed(authDialog, result);
            }
        });
        authDialog.show(getSupportFragmentManager());
    }


    /**
     * The list is cast to Serializable for the bundle, which throws ClassCastException if the
     * presenter supplies a list type that is not serializable. The card chosen in the dialog goes
     * to onBindCardSelected.
     */
    @Override
    public void onBindCardsLoaded(String payCurName, List<FaceBindCardBean> list) {
        Bundle bundle = new Bundle();
        bundle.putString("amount", amount);
        bundle.putString("payCurName", payCurName);
        bundle.putSerializable("cardList", (Serializable) list);
        transaInfoDialog = TransaInfoDialog.newInstance(bundle);
        transaInfoDialog.setResultCallback(new BaseDialogFragment.ResultCallback<FaceBindCardBean>() {
            @Override
            public void onResult(FaceBindCardBean result) {
                onBindCardSelected(result);

            }

        });
        transaInfoDialog.show(getSupportFragmentManager());
    }

    /**
     * Second auth step; success moves on to the ID-card dialog for the same number.
     */
    public void showSmsAuth(String number) {
        Bundle bundle = new Bundle();
        bundle.putString("phoneNo", number);
        AuthSmsDialog authDialog = AuthSmsDialog.newInstance(bundle);
        authDialog.setResultCallback(new BaseDialogFragment.ResultCallback<String>() {
            @Override
            public void onResult(String result) {
                onSmsAuthed(number, authDialog, result);
            }
        });
        authDialog.show(getSupportFragmentManager());
    }

    /**
     * Shows msg in the loading indicator rather than as a toast; hideLoading dismisses it.
     */
    @Override
    public void showToast(String msg) {
        LoadingUtils.showLoading(this, msg, 0, 30);
    }

    /**
     * Starts the phone-number entry; the entered number decides between the self-account and
     * other-account paths in onPhoneInput.
     */
    @Override
    public void checkFacePayStatus() {
        Bundle bundle = new Bundle();
        final InputPhoneDialog inputDialog = InputPhoneDialog.newInstance(bundle);
        inputDialog.setResultCallback(new BaseDialogFragment.ResultCallback<String>() {
            @Override
            public void onResult(String result) {
                onPhoneInput(inputDialog, result);
            }

        });
        inputDialog.show(getSupportFragmentManager());
    }

    @Override
    public void showMessage(String msg) {
        MessageUtils.showToast(this, msg);
    }

    /**
     * Checks in order: empty or "." is rejected, a parsed value of 0 is rejected ("0.00" gives the
     * empty-amount message), and anything below 10 is rejected ("9.99" gives the minimum message).
     * "10" passes.
     */
    @Override
    public void onPayClicked() {
        amount = mEtAmount.getText().toString().trim();
        if (TextUtils.isEmpty(amount) || TextUtils.isEmpty(amount) || ".".equals(amount)) {
            MessageUtils.showToast(mContext, getString(R.string.amount_is_empty));
            return;
        }
        double v = Double.parseDouble(amount);
        if (v == 0) {
            MessageUtils.showToast(mContext, getString(R.string.amount_is_empty));
            return;
        } else if (v < 10) {
            MessageUtils.showToast(mContext, getString(R.string.amount_less_10));
            return;
        }

        // The relation query runs only when the agreement is ticked and the promotion tips are
        // showing; it does not hold back the rest of the flow.
        if (agreeChecked && llTips.getVisibility() == View.VISIBLE) {
            UnionPayRelationHelper.queryUnionPayRelation();
        }

        // Entry to face capture: with storage and camera granted it goes straight to the
        // self-account dialog, otherwise request 302 continues the flow from onPermissionGranted.
        requestStorageAndCamera();

    }

    /**
     * Shares its follow-up with request code 302 in onPermissionGranted, so granting later resumes
     * at the same point.
     */
    private void requestStorageAndCamera() {
        if (AndPermission.hasPermission(this, "android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.CAMERA")) {
            selectCard(FaceType.SELF_ACCOUNT);
            presenter.showStatus(FacePayPresenterImpl.MODE_SELF_ACCOUNT);
        } else {
            MessageUtils.showToast(mContext, "请打开读写、拍照权限");
            requestPermission(302, "android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.CAMERA");
        }
    }

    /**
     * Connects the keyboard to the amount field so key presses edit mEtAmount, sets the title bar,
     * and starts the promotion check that controls the agreement tips.
     */
    @Override
    protected void initViews() {
        title.setText("刷脸支付");
        mViewKeyboard.setAmountTV(mEtAmount);
        title_right.setText("绑卡");
        title_right.setOnClickListener(FacePayActivity.this::openBindCard);
        showAgreementText();

    }

    /**
     * Passes the merchant code as bindCusNo to the bind-card screen.
     */
    private void openBindCard(View v) {
        Intent intent = new Intent(this, FacePayBindCardActivity.class);
        intent.putExtra("bindCusNo", UserInfoUtils.getMerchantCode(this));
        startActivity(intent);
    }

    /**
     * Only codes 301 (location) and 302 (storage and camera) produce a prompt; other codes are
     * ignored.
     */
    @Override
    protected void onPermissionDenied(int requestCode, List<String> permissions) {
        String str = null;
        switch (requestCode) {
            case 301:
                str = "请打开定位权限";
                break;
            case 302:
                str = "请打开读写、拍照权限";
                break;
        }
        if (str != null)
            MessageUtils.showToast(mContext, str);
    }

    /**
     * The settlement card is shown only when both the account number and the bank name are
     * non-empty. The substring needs at least four characters: "12345678" displays "(5678)".
     */
    @Override
    public void onCustomerInfoLoaded(BaseCustomerInfoBean data) {
        if (data != null) {
            String bankAccountNo = data.getBankAccountNo();
            String openBankName = data.getOpenBankName();
            if (!TextUtils.isEmpty(bankAccountNo) && !TextUtils.isEmpty(openBankName)) {
                bankNameTv.setText(openBankName);
                mTvSettlementCard.setText("(" + bankAccountNo.substring(bankAccountNo.length() - 4) + ")");
                Drawable drawable = getDrawable(R.mipmap.ic_doubt);
                bankNameTv.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
            }
        }
    }

    /**
     * Hides the loading indicator and asks the user to open the app settings; only the positive
     * button leaves the screen.
     */
    @Override
    public void bindFaceCard(String bindCusNo, FaceBindCardBean data) {
        hideLoading();
        DialogUtil.showConfirmDialog(mContext, getString(R.string.tip_face_mcc), getString(R.string.hint), "去打开设置", getString(R.string.cancel), new DialogUtil.ConfirmDialogCallback() {
            @Override
            public void onNegativeListener(DialogInterface dialog, DialogAction which) {
                dialog.dismiss();
            }

            @Override
            public void onPositiveListener(DialogInterface dialog, DialogAction which) {
                dialog.dismiss();
                AppSettingsOpener.openSettings(FacePayActivity.this);
            }
        });
    }

    /**
     * For 301, brands containing "Xiaomi" or "Meizu" go through
     * WalletUtils.checkLocationPermission, which submits through the callback; other brands submit
     * directly. 302 resumes self-account face capture.
     */
    @Override
    protected void onPermissionGranted(int requestCode, List<String> permissions) {
        String brand = Build.BRAND;
        switch (requestCode) {
            case 301:
                if (brand.contains("Xiaomi") || brand.contains("Meizu")) {
                    WalletUtils.checkLocationPermission(mContext, brand, () -> { submitPayment(); });
                } else {
                    submitPayment();
                }
                break;
            case 302:
                selectCard(FaceType.SELF_ACCOUNT);
                presenter.showStatus(FacePayPresenterImpl.MODE_SELF_ACCOUNT);
                break;
        }
    }

    /**
     * Replaces the settlement card label with the stored card number in full-width parentheses.
     */
    @Override
    public void startFacePay() {
        mTvSettlementCard.setText("（" + UserInfoUtils.getCardNo(this) + "）");
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_facepay;
    }

    @Override
    protected void bindListeners() {
        mViewKeyboard.setListener(this);
    }

    /**
     * The checkbox toggles agreeChecked and its image; onPayClicked reads that flag, and it starts
     * as true.
     */
    @OnClick({R.id.titlebar1_title_left, R.id.rl_account_type, R.id.iv_select_box})
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_select_box:
                if (agreeChecked) {
                    ivSelectBox.setBackgroundResource(R.mipmap.apply_bankcard_def);
                    agreeChecked = false;
                } else {
                    ivSelectBox.setBackgroundResource(R.mipmap.apply_bankcard_sel);
                    agreeChecked = true;
                }
                break;
            case R.id.titlebar1_title_left:
                finish();
                break;
            case R.id.rl_account_type:
                showAccountTypeSelector();
                break;
        }
    }

    /**
     * The presenter must exist before start(), because start() can call back into this activity at
     * once.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setPresenter(new FacePayPresenterImpl(this, this));
        presenter.start();
    }

    /**
     * Releases the presenter after the base teardown.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        presenter.destroy();
    }

    /**
     * This public overload is separate from the private no-argument submitPayment. It shows the
     * bind-card dialog, and on a result posts Event(11) so EventBus subscribers can react.
     */
    @Override
    public void submitPayment(String cusNo, String legalPerson) {
        Bundle bundle = new Bundle();
        bundle.putString("bindCusNo", cusNo);
        bundle.putString("payerLegalPerson", legalPerson);
        final BindCardDialog bankDialog = BindCardDialog.newInstance(bundle);
        bankDialog.setResultCallback(new BaseDialogFragment.ResultCallback<String>() {
            @Override
            public void onResult(String result) {
                bankDialog.dismiss();
                EventBus.getDefault().post(new Event(11));
            }

        });
        bankDialog.show(getSupportFragmentManager());
    }


    /**
     * Passes through to the presenter's current bind-card list.
     */
    public List<FaceBindCardBean> getBindCardList() {
        return presenter.getBindCards();
    }

    /**
     * Closes the indicator opened by showToast; it is also called from resetAmount and
     * bindFaceCard.
     */
    @Override
    public void hideLoading() {
        LoadingUtils.dismissLoading();
    }

    /**
     * Stores the flags read later by the account-type sheet, shows the row and gives the merge fee
     * to the keyboard. D0 takes priority, then T1 when T0 is off, otherwise T0. For example,
     * isd0=false and t0=true select "T0".
     */
    @Override
    public void updateTipsVisibility(boolean isd0, boolean feeOpend, boolean t0, String mergeFee) {
        if (mRlAccountType != null) {
            mRlAccountType.setVisibility(View.VISIBLE);
        }
        this.isT0 = t0;
        this.feeFlag = feeOpend;
        this.isD0 = isd0;
        mViewKeyboard.setMergeFee(mergeFee);
        mTvAccountType.setTextColor(ContextCompat.getColor(mContext,
                R.color.transplant));
        /*反显交易类型*/
        if (isD0) {
            accountType = "D0";
            mTvAccountType.setText(getString(R.string.d0) + " >");
        } else if (!isT0) {
            accountType = "T1";
            mTvAccountType.setText(getString(R.string.t1));
        } else {
            accountType = "T0";
            mTvAccountType.setText(getString(R.string.t0));
        }
    }


}
