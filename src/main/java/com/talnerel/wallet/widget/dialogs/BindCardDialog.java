/*
 * Collects a credit card number, phone number, expiry, CVN and SMS code in a dialog and hands them
 * to a BindCardPresenter, first to send a verification SMS and then to bind the card. initView
 * registers the fragment on the EventBus, creates the presenter and attaches the OCR client, and
 * onDestroyView undoes all three, so the two must stay paired. Each button path runs a validate
 * method, which first refreshes the input fields from the views through collectInput and rewrites
 * the expiry from MM/yy to MMyy before the presenter sees it. A card scan starts from the scan
 * icon, and its result arrives as an EventBus event that fills the card number field.
 */
package com.talnerel.wallet.widget.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.bigkoo.pickerview.builder.TimePickerBuilder;
import com.bigkoo.pickerview.view.TimePickerView;
import com.talnerel.wallet.R;
import com.talnerel.base.util.LoadingUtils;
import com.talnerel.base.util.LogUtils;
import com.talnerel.base.util.MessageUtils;
import com.talnerel.base.util.UrlUtils;
import com.talnerel.wallet.bean.Event;
import com.talnerel.wallet.camera.system.SystemOcrClient;
import com.talnerel.wallet.module_face_pay.bindcard.BindCardPresenter;
import com.talnerel.wallet.module_face_pay.bindcard.BindCardView;
import com.talnerel.wallet.module_face_pay.bindcard.BindCardPresenterImpl;
import com.talnerel.wallet.util.WalletUtils;
import com.talnerel.wallet.web.WebLauncher;
import com.talnerel.wallet.widget.CountDownTimerButton;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Acts as the presenter's view: the presenter reports progress through showLoading, dismissLoading
 * and showToast, and outcomes through onSmsSent and onBindSuccess.
 */
public class BindCardDialog extends BaseDialogFragment implements BindCardView {

    @BindView(R.id.tv_dialog_title)
    TextView mTvDialogTitle;
    @BindView(R.id.iv_close)
    ImageView mIvClose;
    @BindView(R.id.iv_dialog_back)
    ImageView mIvBack;
    @BindView(R.id.et_credit_card_number)
    EditText mEtCreditCardNumber;//信用卡卡号
    @BindView(R.id.iv_bind_scan)
    ImageView mIvBindScan;//扫描
    @BindView(R.id.et_mobile_number)
    EditText mEtMobileNumber;//手机号
    @BindView(R.id.tv_term_of_validity4)
    TextView mTvTermOfValidity4;//有效期
    @BindView(R.id.id_bind_card_cvn)
    EditText mIdBindCardCvn;//cvn
    @BindView(R.id.btn_resend_add_bank_card)
    CountDownTimerButton mBtnResendAddBankCard;
    @BindView(R.id.et_verification_code)
    EditText mEtVerificationCode;

    @BindView(R.id.btn_next_bind_credit_card)
    Button mBtnNextBindCreditCard;

    /**
     * Customer number read from the "bindCusNo" argument in initView and passed unchanged to both
     * presenter calls.
     */
    private String  cusNo;

    /**
     * Input snapshot that collectInput overwrites on every button press; the presenter only ever
     * receives these fields, never the views.
     */
    private String cardNumber;
    private String mobileNumber;
    private String cvn = "";
    /**
     * Holds the shown MM/yy text after collectInput, then MMyy once a validate method has
     * rewritten it; stays empty when no date was picked.
     */
    private String validDate = "";
    private String verificationCode;

    /**
     * Created in initView with this dialog as its view; replaced only through setPresenter.
     */
    BindCardPresenter presenter;


    @Override
    protected int getLayoutId() {
        return R.layout.dialog_bind_card;
    }

    @Override
    public void showLoading(String msg) {
        LoadingUtils.showLoading(getActivity(),msg,0,60);
    }

    @Override
    public void showToast(String msg) {
        MessageUtils.showToast(getActivity(),msg);
    }

    @Override
    protected void initData() {

    }

    @Override
    public Context getViewContext() {
        return getActivity();
    }

    @Override
    protected void initView(View view) {
        EventBus.getDefault().register(this);

        setPresenter(new BindCardPresenterImpl(this));

        SystemOcrClient.getInstance().attach(getViewContext());

        // getArguments() must be non-null here, so the dialog has to be built through newInstance
        // with a bundle carrying both keys.
        cusNo = getArguments().getString("bindCusNo");
        String payerLegalPerson = getArguments().getString("payerLegalPerson");
        // The payer name from the arguments fills the title format string.
        mTvDialogTitle.setText(String.format(getString(R.string.title_bind_face_card),payerLegalPerson));

        mBtnNextBindCreditCard.setEnabled(true);

        // Only the back arrow is offered; the close icon is INVISIBLE, so it keeps its layout
        // space.
        mIvBack.setVisibility(View.VISIBLE);
        mIvClose.setVisibility(View.INVISIBLE);
    }

    @Override
    public void onBindSuccess() {
        // Reports success to the base class's result callback, with an empty string as the result.
        resultCallback.onResult("");
    }

    @OnClick({R.id.iv_dialog_back, R.id.tv_term_of_validity4, R.id.btn_resend_add_bank_card,
            R.id.btn_next_bind_credit_card,R.id.tv_support_bankcard,R.id.btn_back,
            R.id.iv_bind_scan})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_dialog_back:
            case R.id.btn_back:
                dismiss();
                break;
            case R.id.tv_term_of_validity4:
                showDatePicker();
                break;
            case R.id.btn_resend_add_bank_card://发送验证码
                // Sending the SMS needs only a valid card and phone number; expiry and CVN are
                // sent as typed, possibly empty.
                if(validateForResend())
                    presenter.sendSms(cusNo,mobileNumber,cardNumber,cvn,validDate);
                break;
            case R.id.btn_next_bind_credit_card:  //确认按钮
                // Binding also requires the SMS code to pass validateCodeFlag.
                if (validateForBind()) {
                    presenter.bindCard(cusNo,mobileNumber,cardNumber, cvn, validDate,  verificationCode);
                }
                break;
            case R.id.tv_support_bankcard:
                String url = UrlUtils.getBaseUrl(getActivity());
                // The backward search starts one character before the end, so a trailing slash is
                // skipped and the last path segment is dropped. For "a/b/c/" (length 6) the search
                // starts at index 4, finds the slash at 3, and param becomes "a/b/" plus the
                // agreement path; "a/b/c" gives the same prefix. With no slash, nPos is -1 and
                // param is the agreement path alone.
                int nPos = url.lastIndexOf("/", url.length() - 1 - 1);//多找一个字节 防止末尾是/
                String extPara = getResources().getString(R.string.face_support_agreement);
                String param = url.substring(0,nPos + 1);
                param += extPara;
                WebLauncher.open(getActivity(),"支持信用卡列表",param,true);
                break;
            case R.id.iv_bind_scan:
                SystemOcrClient.getInstance().startBankCardScan();
                break;


        }

    }

    @Override
    public void onDestroyView() {
        // Mirrors the register call in initView; without it the event bus keeps delivering events
        // to this destroyed fragment.
        EventBus.getDefault().unregister(this);
        // Stops the countdown so it no longer updates the button after the view is gone; the null
        // check covers a field already cleared by unbinding.
        if (mBtnResendAddBankCard!=null)
        mBtnResendAddBankCard.cancelCountDown();
        SystemOcrClient.getInstance().release();
        super.onDestroyView();
    }


    //信用卡日期选择
    private void showDatePicker() {
        TimePickerBuilder pickerView;
        pickerView =
                new TimePickerBuilder(getActivity(), (date, view) -> onDateSelected(date, view));

        // Shows only the year and month wheels and hides day, hour, minute and second, which
        // matches the MM/yy display format.
        pickerView.setType(new boolean[]{true, true, false, false, false, false});
        // Empty unit labels leave the wheels as bare numbers.
        pickerView.setLabel("", "", "", "", "", "");
        pickerView.isDialog(true);
        pickerView.setTitleText("");
        pickerView.setBgColor(getActivity().getResources().getColor(R.color.white));
        pickerView.setLineSpacingMultiplier(2.0f);
        TimePickerView bdp = pickerView.build();
        Dialog mDialog = bdp.getDialog();
        if (mDialog != null) {
            // Pins the picker container to the bottom of its window at full width; this applies
            // only when the builder produced a dialog, which isDialog(true) requests.
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    Gravity.BOTTOM);
            params.leftMargin = 0;
            params.rightMargin = 0;
            bdp.getDialogContainerLayout().setLayoutParams(params);
            Window dialogWindow = mDialog.getWindow();
            if (dialogWindow != null) {
                dialogWindow.setWindowAnimations(R.style.picker_view_scale_anim);
                dialogWindow.setGravity(Gravity.BOTTOM);
                dialogWindow.setDimAmount(0.1f);
            }
        }
        bdp.show();
    }
    private void onDateSelected(Date date, View v) {
        LogUtils.debug("pvTime", "onTimeSelect");
        // The formatted text becomes the value that collectInput later reads back as validDate.
        mTvTermOfValidity4.setText(formatDate(date));
    }
    private String formatDate(Date date) {
        LogUtils.debug("getTime()", "choice date millis: " + date.getTime());
        Locale locale = Locale.CHINA;
        // For a date in March 2027 this yields "03/27", the five-character form that the validate
        // methods split on the slash.
        SimpleDateFormat formatter = new SimpleDateFormat(TIME_PATTERN_SHOW, locale);
        return formatter.format(date);
    }
    private static final String TIME_PATTERN_SHOW = "MM/yy";



    /**
     * 绑卡请求参数校验
     *
     * @return boolean
     */
    private boolean validateForBind() {
        collectInput();
        if (WalletUtils.validateMinLength10(getActivity(), cardNumber)
                && WalletUtils.validatePhoneNumber(getActivity(), mobileNumber)
                && WalletUtils.validateCodeFlag(getActivity(), verificationCode, true)) {
            // Turns "03/27" into "0327"; any other length, including empty, is passed on
            // unchanged.
            if (!TextUtils.isEmpty(validDate) && validDate.length() == 5) {
                String[] split = validDate.split("/");
                validDate = split[0] + split[1];
            }

            return true;
        }
        return false;
    }

    /**
     * 手机号，银行卡号符合规则即可获取验证码
     *
     * @return boolean
     */
    private boolean validateForResend() {
        collectInput();
        if (WalletUtils.validateMinLength10(getActivity(), cardNumber)
                && WalletUtils.validatePhoneNumber(getActivity(), mobileNumber)) {
            if (!TextUtils.isEmpty(validDate) && validDate.length() == 5) {
                String[] split = validDate.split("/");
                validDate = split[0] + split[1];
            }

            return true;
        }
        return false;
    }

    /**
     * 读取输入框相关信息
     */
    private void collectInput() {
        // Spaces are stripped because an OCR result is written into this field with spaces by
        // formatCardNumberSpaces.
        cardNumber = mEtCreditCardNumber.getText().toString().trim();
        if (!TextUtils.isEmpty(cardNumber))
            cardNumber = cardNumber.replaceAll(" ", "");
        mobileNumber = mEtMobileNumber.getText().toString().trim();
        // The CVN is not trimmed, unlike the other fields.
        cvn = mIdBindCardCvn.getText().toString();
        validDate = mTvTermOfValidity4.getText().toString().trim();

        verificationCode = mEtVerificationCode.getText().toString().trim();
    }

    @Override
    public void onSmsSent() {
        showToast("发送成功");
        // The resend countdown starts only after the presenter confirms that the SMS was sent.
        mBtnResendAddBankCard.startCountDown();
    }


    /**
     * initView reads "bindCusNo" and "payerLegalPerson" from this bundle.
     */
    public static BindCardDialog newInstance(Bundle bundle) {
        BindCardDialog dialog = new BindCardDialog();
        dialog.setArguments(bundle);
        return dialog;
    }


    public void setPresenter(BindCardPresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void dismissLoading() {
        LoadingUtils.dismissLoading();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onReceiveEvent(Event event) {
        // Only events with code 12 are handled; the card number is then read from the OCR client
        // singleton, not from the event.
        if (event.getCode() == 12){
            cardNumber = SystemOcrClient.getInstance().getBankCardResult().getBankCardNumber();
            // Logs only the length, so the card number itself never reaches the log.
            LogUtils.error("ON_BANKCARD_OCR_SUC","cardNo length = "+(cardNumber == null ? 0 : cardNumber.length()));
            // Overwrites whatever the user typed; collectInput strips the inserted spaces again.
            mEtCreditCardNumber.setText(WalletUtils.formatCardNumberSpaces(cardNumber));
        }
    }

}
