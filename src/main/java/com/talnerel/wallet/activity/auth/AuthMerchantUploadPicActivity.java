/*
 * Collects the photos and ID-card dates a merchant must resubmit for verification, then sends them
 * in one request. initView reads the passed CustomerStatusBean to decide which of the four photo
 * types are required and shows only those sections. Tapping an upload link sets currentPicType,
 * then either takes a photo (camera result 102, crop result 103, Base64 stored in the matching
 * field) or, for the ID back, runs OCR whose result arrives as EventBus code 16. The next button
 * runs checkUploadData, then upload posts on an io thread, and both outcomes refresh auth status
 * and close the screen.
 */
package com.talnerel.wallet.activity.auth;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import butterknife.BindView;
import butterknife.OnClick;

import com.bigkoo.pickerview.builder.TimePickerBuilder;
import com.talnerel.base.activity.BaseWithPermissionActivity;
import com.talnerel.base.core.iso8583.utils.Base64Util;
import com.talnerel.base.util.DateTimeUtil;
import com.talnerel.base.util.LoadingUtils;
import com.talnerel.base.util.LogUtils;
import com.talnerel.base.util.UserInfoUtils;
import com.talnerel.base.util.MessageUtils;
import com.talnerel.base.util.UrlUtils;
import com.talnerel.http.common.event.RefreshAuthStatusEvent;
import com.talnerel.http.common.utils.ErrorCodeUtil;
import com.talnerel.http.entity.CustomerStatusBean;
import com.talnerel.http.entity.HttpClientBean;
import com.talnerel.http.entity.ocr.IDCardResult;
import com.talnerel.http.request.ServerRequests;
import com.talnerel.wallet.R;
import com.talnerel.wallet.activity.ClipPictureActivity;
import com.talnerel.wallet.bean.Event;
import com.talnerel.wallet.camera.system.SystemOcrClient;
import com.talnerel.wallet.util.WalletUtils;
import com.yanzhenjie.permission.AndPermission;

import io.reactivex.Single;
import io.reactivex.SingleEmitter;
import io.reactivex.SingleOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 商户认证-上传图片
 */
public class AuthMerchantUploadPicActivity extends BaseWithPermissionActivity {

    @BindView(R.id.mTitleLeft)
    ImageView mTitleLeft;
    @BindView(R.id.mTitleMid)
    TextView mTitleMid;
    @BindView(R.id.mIvIdFrontPic)
    ImageView mIvIdFrontPic;
    @BindView(R.id.mRlIdFront)
    FrameLayout mRlIdFront;
    @BindView(R.id.mIvIdBackPic)
    ImageView mIvIdBackPic;
    @BindView(R.id.mRlIdBack)
    View mRlIdBack;
    @BindView(R.id.mIvIdHandPic)
    ImageView mIvIdHandPic;
    @BindView(R.id.mRlIdHand)
    FrameLayout mRlIdHand;
    @BindView(R.id.mIvIdSettlePic)
    ImageView mIvIdSettlePic;
    @BindView(R.id.mRlSettleFront)
    FrameLayout mRlSettleFront;
    @BindView(R.id.mBtnNextAddBankCard)
    Button mBtnNextAddBankCard;
    @BindView(R.id.mTvErrorInfo)
    TextView mTvErrorInfo;
    @BindView(R.id.mTvIdFrontUp)
    TextView mTvIdFrontUp;
    @BindView(R.id.mTvIdBackUp)
    TextView mTvIdBackUp;
    @BindView(R.id.id_date_end)
    View id_date_end;
    @BindView(R.id.id_id_card_date_ly)
    View id_id_card_date_ly;
    @BindView(R.id.expiry_date_tv)
    TextView expiryDateTv;
    @BindView(R.id.long_term_checkbox)
    CheckBox longtermCheckBox;
    @BindView(R.id.sign_date_tv)
    TextView signDateTv;
    @BindView(R.id.mTvIdHandUp)
    TextView mTvIdHandUp;
    @BindView(R.id.mTvIdSettleUp)
    TextView mTvIdSettleUp;

    /**
     * Holds the UploadPicType constant name of the slot being captured. onClick sets it before any
     * camera, permission or OCR step, and onPermissionsGranted and onActivityResult read it to
     * pick the file name and target field; while it is empty no branch matches and a result is
     * dropped.
     */
    String currentPicType = "";          // 当前上传图片类型
    /**
     * 图片
     */
    private String cardArmImage = "";    // 手持证件图片
    /**
     * Each image field holds Base64 text of the captured picture; an empty string means not yet
     * provided, which is what checkUploadData tests for.
     */
    private String idCardFrontImage = ""; // 身份证正面照图片
    /**
     * Filled by the OCR handler rather than the crop result in the usual flow; it briefly holds
     * the OCR image path before being replaced with Base64 text.
     */
    private String idCardBackImage = "";  // 身份证反面照图片
    private String settleCardImage = ""; // 结算卡正面照图片

    /**
     * startDate and endDate are sent as yyyyMMdd, and endDate may instead be the literal 长期; both
     * are set by OCR and rewritten from the text views in checkUploadData. issuedBy is only set by
     * the OCR handler and stays null until then.
     */
    String startDate;     // 签发日期
    String endDate;      // 有效日期
    String issuedBy;      //  签发机关

    /**
     * 需要上传的图片类型
     */
    private ArrayList<String> rejectTypes;

    /**
     * A fresh picker is built on every tap; its selection goes to onExpiryDateSelected, which
     * writes the text view and clears the long-term box.
     */
    private void showExpiryDatePicker() {
        TimePickerBuilder pickerView = new TimePickerBuilder(this, AuthMerchantUploadPicActivity.this::onExpiryDateSelected);
        pickerView.build().show();
    }

    /**
     * Selection goes to onSignDateSelected, which only updates the text view; startDate is derived
     * from that text later, at submission.
     */
    private void showSignDatePicker() {
        TimePickerBuilder pickerView = new TimePickerBuilder(this, AuthMerchantUploadPicActivity.this::onSignDateSelected);
        pickerView.build().show();
    }

    /**
     * 检查参数
     */
    private boolean checkUploadData() {
        // rejectTypes is only null when no customerLevelInfo extra arrived, since initView
        // otherwise fills it.
        if (rejectTypes == null) {
            MessageUtils.showToast(mContext, "没有需要上传的照片");
            return false;
        }
        // A photo is only demanded when its type is listed in rejectTypes, so an empty field for
        // an unlisted type passes.
        if (TextUtils.isEmpty(idCardFrontImage)) {
            if (rejectTypes.contains(UploadPicType.IDCARDFRONT.toString())) {
                MessageUtils.showToast(mContext, "请上传" + UploadPicType.IDCARDFRONT.getName());
                return false;
            }
        }
        // A date that fails to parse is printed, a toast is shown, and the check fails before the
        // hand-held and settlement photos are looked at.
        try {
            // Dates are validated only when the ID back is required, because only then is the date
            // section shown.
            if (rejectTypes.contains(UploadPicType.IDCARDFRONTBACK.toString())) {
                if (TextUtils.isEmpty(idCardBackImage)) {
                    MessageUtils.showToast(mContext, "请上传" + UploadPicType.IDCARDFRONTBACK.getName());
                    return false;
                }
                String date1 = signDateTv.getText().toString();
                if (TextUtils.isEmpty(date1)) {
                    MessageUtils.showToast(this, "身份证开始日期不能位空");
                    return false;
                } else {
                    SimpleDateFormat setFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
                    SimpleDateFormat getFormat = new SimpleDateFormat("yyyyMMdd", Locale.CHINA);
                    // The text is reparsed and reformatted into the request format, for example
                    // 2020-03-05 becomes 20200305.
                    startDate = getFormat.format(setFormat.parse(date1));

                    // The checkbox wins over the expiry text, so a checked box skips both parsing
                    // that text and the expiry comparison.
                    if (longtermCheckBox.isChecked()) {
                        // true 为长期有效
                        endDate = "长期";
                    } else {
                        // An empty or malformed expiry text makes parse throw, which lands in the
                        // catch and shows the date-format toast.
                        date1 = expiryDateTv.getText().toString();
                        endDate = getFormat.format(setFormat.parse(date1));
                    }

                    // An expiry that WalletUtils.isGreaterThan judges earlier than the current
                    // date blocks submission.
                    String now = DateTimeUtil.getCurrentDate();
                    if (!TextUtils.isEmpty(endDate) && !"长期".equals(endDate)) {
                        if (WalletUtils.isGreaterThan(now, endDate)) {
                            MessageUtils.showToast(mContext, "您的身份证有效期已过，请更改后再进行实名认证");
                            return false;
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            MessageUtils.showToast(mContext, "请选择正确的身份证日期");
            return false;
        }


        // The hand-held photo is checked before the settlement card photo, so the user is told
        // about missing photos one at a time in this order.
        if (TextUtils.isEmpty(cardArmImage)) {
            if (rejectTypes.contains(UploadPicType.CARDARM.toString())) {
                MessageUtils.showToast(mContext, "请上传" + UploadPicType.CARDARM.getName());
                return false;
            }
        }

        if (TextUtils.isEmpty(settleCardImage)) {
            if (rejectTypes.contains(UploadPicType.SETTLE.toString())) {
                MessageUtils.showToast(mContext, "请上传" + UploadPicType.SETTLE.getName());
                return false;
            }
        }

        return true;
    }


    @SuppressLint("CheckResult")
    private void upload() {
        // requestUpload does the blocking network call on the io scheduler, and its success or
        // error emission is delivered to onUploadSuccess or onUploadError on the main thread.
        Single.create((SingleOnSubscribe<String>) emitter -> {
            requestUpload(emitter);
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(s -> onUploadSuccess(s)
                        , throwable -> onUploadError(throwable));
    }

    @Override
    protected void initView() {
        mTitleMid.setText("认证商户");
        initTitleBar();
        // Registration here pairs with the unregister in onDestroy; it must happen before any OCR
        // scan so the code 16 result event is received.
        EventBus.getDefault().register(this);

        // The OCR client singleton is prepared once here, before scanIdCard can be called from
        // onClick or onPermissionsGranted.
        SystemOcrClient.getInstance().init(mContext);

        // 设置长期复选框的点击事件
        longtermCheckBox.setOnCheckedChangeListener((buttonView, isChecked) -> updateExpiryColor(buttonView, isChecked));

        // 根据需要上传的图片类型显示对应视图
        CustomerStatusBean authInfo = (CustomerStatusBean) getIntent().getSerializableExtra("customerLevelInfo");

        // Without the extra, rejectTypes stays null, no section becomes visible and
        // checkUploadData refuses to submit.
        if (authInfo != null) {
            rejectTypes = authInfo.getRejectPhoneTypes();
            // A missing or empty list from the server means all four photo types are required.
            if (rejectTypes == null || rejectTypes.size() == 0) {
                rejectTypes = new ArrayList<>();
                rejectTypes.add(UploadPicType.IDCARDFRONT.toString());
                rejectTypes.add(UploadPicType.IDCARDFRONTBACK.toString());
                rejectTypes.add(UploadPicType.CARDARM.toString());
                rejectTypes.add(UploadPicType.SETTLE.toString());
            }

            // 设置view显示
            if (rejectTypes != null) {
                if (rejectTypes.contains(UploadPicType.IDCARDFRONT.toString())) {
                    mRlIdFront.setVisibility(View.VISIBLE);
                }
                if (rejectTypes.contains(UploadPicType.IDCARDFRONTBACK.toString())) {
                    mRlIdBack.setVisibility(View.VISIBLE);
                    id_date_end.setVisibility(View.VISIBLE);
                    id_id_card_date_ly.setVisibility(View.VISIBLE);
                }
                if (rejectTypes.contains(UploadPicType.CARDARM.toString())) {
                    mRlIdHand.setVisibility(View.VISIBLE);
                }
                if (rejectTypes.contains(UploadPicType.SETTLE.toString())) {
                    mRlSettleFront.setVisibility(View.VISIBLE);
                }
            }
            // The audit description explains the rejection when present; otherwise a generic
            // prompt is shown.
            if (!TextUtils.isEmpty(authInfo.getAuditDesc())) {
                mTvErrorInfo.setText(authInfo.getAuditDesc());
            } else {
                mTvErrorInfo.setText("请您上传下列所需图片");
            }
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_auth_merchant_upload_pic;
    }

    @Override
    protected void initData() {
    }

    @Override
    protected void onPermissionsDenied(int requestCode, List<String> perms) {
    }

    /**
     * 302 is the request code every permission request in onClick uses, so a grant resumes the
     * capture for whatever currentPicType was set before asking.
     */
    @Override
    protected void onPermissionsGranted(int requestCode, List<String> perms) {
        // 302: 相机及存储权限
        if (requestCode == 302) {
            String part;
            // These file names must match the ones onActivityResult uses to locate the taken photo
            // under external storage.
            if (UploadPicType.IDCARDFRONT.toString().equals(currentPicType)) {
                part = "id_card_front.jpg";
            } else if (UploadPicType.IDCARDFRONTBACK.toString().equals(currentPicType)) {
                // The ID back goes to OCR instead of the camera, and its result comes back through
                // handleImageBack rather than onActivityResult.
                SystemOcrClient.getInstance().scanIdCard("back");
                return;
            } else if (UploadPicType.CARDARM.toString().equals(currentPicType)) {
                part = "id_card.jpg";
            } else if (UploadPicType.SETTLE.toString().equals(currentPicType)) {
                part = "settle_card.jpg";
            } else {
                return;
            }
            WalletUtils.takePhoto(AuthMerchantUploadPicActivity.this, part);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled camera or crop screen is ignored, leaving the previous image for that slot
        // in place.
        if (RESULT_CANCELED != resultCode) {// 未取消时处理返回结果
            switch (requestCode) {
                case 102://拍照返回的结果
                    // The photo path is rebuilt from the external storage root plus the same file
                    // name passed to takePhoto, for example the hand-held slot reads id_card.jpg.
                    if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                        String photoPath = "";
                        if (UploadPicType.CARDARM.toString().equals(currentPicType)) {
                            photoPath = Environment.getExternalStorageDirectory() + "/" + "id_card.jpg";
                        } else if (UploadPicType.IDCARDFRONT.toString().equals(currentPicType)) {
                            photoPath = Environment.getExternalStorageDirectory() + "/" + "id_card_front.jpg";
                        } else if (UploadPicType.IDCARDFRONTBACK.toString().equals(currentPicType)) {
                            photoPath = Environment.getExternalStorageDirectory() + "/" + "id_card_back.jpg";
                        } else if (UploadPicType.SETTLE.toString().equals(currentPicType)) {
                            photoPath = Environment.getExternalStorageDirectory() + "/" + "settle_card.jpg";
                        }
                        try {
                            Intent intent = new Intent(AuthMerchantUploadPicActivity.this, ClipPictureActivity.class);
                            intent.putExtra("path", photoPath);//拍照后返回的相片地址
                            // The photo path is handed to the crop screen, whose result returns
                            // here as request 103.
                            startActivityForResult(intent, 103);
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    } else {
                        // Without mounted storage the photo file cannot be found, so the crop step
                        // is skipped.
                        MessageUtils.showToast(this, "未找到存储卡，无法存储照片！");
                    }
                    break;
                case 103://裁剪返回的结果
                    // The crop screen returns the image as bytes under the bitmap extra; they are
                    // decoded only for the preview, while the same bytes are Base64-encoded into
                    // the field picked by currentPicType.
                    byte[] photoBytes = data.getByteArrayExtra("bitmap");
                    final Bitmap bitmap = BitmapFactory.decodeByteArray(photoBytes, 0, photoBytes.length);
                    if (UploadPicType.CARDARM.toString().equals(currentPicType)) {
                        cardArmImage = Base64Util.encode(photoBytes);
                        mIvIdHandPic.setImageBitmap(bitmap);
                    } else if (UploadPicType.IDCARDFRONT.toString().equals(currentPicType)) {
                        idCardFrontImage = Base64Util.encode(photoBytes);
                        mIvIdFrontPic.setImageBitmap(bitmap);
                    } else if (UploadPicType.IDCARDFRONTBACK.toString().equals(currentPicType)) {
                        idCardBackImage = Base64Util.encode(photoBytes);
                        mIvIdBackPic.setImageBitmap(bitmap);
                    } else if (UploadPicType.SETTLE.toString().equals(currentPicType)) {
                        settleCardImage = Base64Util.encode(photoBytes);
                        mIvIdSettlePic.setImageBitmap(bitmap);
                    }
                    break;
            }
        }
    }

    /**
     * ButterKnife routes every listed view here, and the view id selects the action.
     */
    @OnClick({R.id.mTitleLeft, R.id.mBtnNextAddBankCard, R.id.mTvErrorInfo, R.id.mTvIdFrontUp
            , R.id.mTvIdBackUp, R.id.mTvIdHandUp, R.id.mTvIdSettleUp, R.id.expiry_date_tv, R.id.sign_date_tv})
    public void onClick(View v) {
        int i = v.getId();
        if (i == R.id.mTitleLeft) {
            finish();
        } else if (i == R.id.expiry_date_tv) {
            showExpiryDatePicker();
        } else if (i == R.id.sign_date_tv) {
            showSignDatePicker();
        } else if (i == R.id.mBtnNextAddBankCard) {
            // 检查参数
            if (!checkUploadData()) {
                return;
            }
            // 下一步
            LoadingUtils.showLoading(this, null, 0, 90);
            upload();
        } else if (i == R.id.mTvIdFrontUp) {
            // currentPicType is set before the permission check so onPermissionsGranted can resume
            // the same capture after the user grants access.
            currentPicType = UploadPicType.IDCARDFRONT.toString();
            if (AndPermission.hasPermission(this, Manifest.permission.CAMERA,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                WalletUtils.takePhoto(AuthMerchantUploadPicActivity.this, "id_card_front.jpg");
            } else {
                requestAppPermissions(302, Manifest.permission.CAMERA,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE);
            }
        } else if (i == R.id.mTvIdBackUp) {
            currentPicType = UploadPicType.IDCARDFRONTBACK.toString();
            if (AndPermission.hasPermission(this, Manifest.permission.CAMERA,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                // The back side runs OCR with the back argument; dates, issuing authority and the
                // image arrive later via event code 16.
                SystemOcrClient.getInstance().scanIdCard("back");
            } else {
                requestAppPermissions(302, Manifest.permission.CAMERA,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE);
            }
        } else if (i == R.id.mTvIdHandUp) {
            currentPicType = UploadPicType.CARDARM.toString();
            if (AndPermission.hasPermission(this, Manifest.permission.CAMERA,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                WalletUtils.takePhoto(AuthMerchantUploadPicActivity.this, "id_card.jpg");
            } else {
                requestAppPermissions(302, Manifest.permission.CAMERA,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE);
            }
        } else if (i == R.id.mTvIdSettleUp) {
            currentPicType = UploadPicType.SETTLE.toString();
            if (AndPermission.hasPermission(this, Manifest.permission.CAMERA,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                WalletUtils.takePhoto(AuthMerchantUploadPicActivity.this, "settle_card.jpg");
            } else {
                requestAppPermissions(302, Manifest.permission.CAMERA,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE);
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregistering here matches the registration in initView, so no OCR event reaches this
        // screen after it is destroyed.
        EventBus.getDefault().unregister(this);
    }

    /**
     * 名字用于区分类型
     */
    enum UploadPicType {

        /**
         * The constant names, via the default toString, are the strings matched against
         * rejectTypes and stored in currentPicType; the label from getName is shown in the 请上传
         * toasts.
         */
        IDCARDFRONT("身份证正面照"), // 身份证正面照
        IDCARDFRONTBACK("身份证反面照"), // 身份证反面照
        CARDARM("手持身份证照"), // 手持身份证照
        SETTLE("结算卡正面照"); // 结算卡正面照

        private String mName;

        UploadPicType(String name) {
            mName = name;
        }

        public String getName() {
            return mName;
        }
    }

    // 更新长期有效的checkbox状态/颜色
    private void updateExpiryColor(CompoundButton buttonView, boolean isChecked) {
        // 根据长期有效的状态更新颜色
        int color = isChecked ? 2131099813 : R.color.black;
        // The same resource id is used for the checked colour here and in the OCR long-term
        // branch, keeping both paths consistent.
        expiryDateTv.setTextColor(ContextCompat.getColor(this, color));
    }

    private void requestUpload(SingleEmitter<String> emitter) throws Exception {
        try {
            // The request carries device and user identifiers from the utility classes, the four
            // Base64 images (empty strings for ones not taken), and the ID dates and issuing
            // authority.
            String msg = ServerRequests.updateCustomerAuth(mContext, UrlUtils.getPhoneOsNo(mContext), UserInfoUtils.getCustomerNo(mContext), UserInfoUtils.getPhoneSimNo(mContext), UserInfoUtils.getRequestId(mContext), cardArmImage, idCardFrontImage, idCardBackImage, settleCardImage, startDate, endDate, issuedBy);
            HttpClientBean bean = WalletUtils.getGson().fromJson(msg, HttpClientBean.class);
            // A trimmed code of 00 means success and the raw response text is emitted; a null code
            // falls through to the checks below.
            if (bean.getCode() != null && "00".equals(bean.getCode().trim())) {
                emitter.onSuccess(msg);
            } else if (ErrorCodeUtil.isSpecialCode(bean.getCode())) {
                // Special codes are handed to ErrorCodeUtil and nothing is emitted on this path.
                ErrorCodeUtil.handleSpecialCode(AuthMerchantUploadPicActivity.this, bean.getCode());
            } else {
                LogUtils.debug("requestUploadImage", "onError");
                emitter.onError(new Throwable(bean.getMsg()));
            }
        } catch (Exception ex) {
            // 请求异常
            LogUtils.debug("requestUploadImage", "exception");
            ex.printStackTrace();
            // Any exception, including a network failure or an unparsable response, is turned into
            // a single generic message for the error toast.
            emitter.onError(new Throwable("提交失败,请稍后再试!"));
        }
    }

    @SuppressLint("CheckResult")
    private void onUploadSuccess(String s) throws Exception {
        MessageUtils.showToast(mContext, "提交成功");
        LogUtils.debug("requestUploadImage", "SUCCESS");
        LoadingUtils.dismissLoading();
        // Posting RefreshAuthStatusEvent lets subscribers reload the verification status before
        // this screen closes.
        EventBus.getDefault().post(new RefreshAuthStatusEvent());
        finish();
    }

    @SuppressLint("CheckResult")
    private void onUploadError(Throwable throwable) throws Exception {
        MessageUtils.showToast(mContext, throwable.getMessage());
        LogUtils.debug("requestUploadImage", "throwable==" + throwable.getMessage());
        LoadingUtils.dismissLoading();
        // A failure also posts the refresh event and closes the screen, so a retry means opening
        // this screen again.
        EventBus.getDefault().post(new RefreshAuthStatusEvent());
        finish();
    }

    //事件接收
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleImageBack(Event event) {
        // Runs on the main thread because it updates views; only code 16, the ID back OCR result,
        // is handled.
        switch (event.getCode()) {
            // 16: 身份证反面识别结果
            case 16: {
                try {
                    // The recognised fields are read from the OCR client singleton, not carried in
                    // the event itself.
                    IDCardResult idCardResult = SystemOcrClient.getInstance().getIdCardResult();
                    if (idCardResult != null) {
                        // 签发日期
                        startDate = idCardResult.getStartDate() == null ? "" : idCardResult.getStartDate();

                        // 有效期
                        endDate = idCardResult.getEndDate() == null ? "" : idCardResult.getEndDate();

                        // 开始日期
                        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                        // OCR dates come as yyyyMMdd and are shown as yyyy-MM-dd, for example
                        // 20150601 becomes 2015-06-01; an empty start date makes parse throw, so
                        // the catch skips the expiry, issuing authority and image.
                        signDateTv.setText(sdf.format(new SimpleDateFormat("yyyyMMdd").parse(startDate)));

                        // An empty OCR expiry leaves the expiry view and checkbox as they were.
                        if (!TextUtils.isEmpty(endDate)) {
                            if ("长期".equals(endDate)) {
                                // Checking the box also fires the listener set in initView, which
                                // recolours the expiry text.
                                longtermCheckBox.setChecked(true);
                                expiryDateTv.setTextColor(ContextCompat.getColor(AuthMerchantUploadPicActivity.this, 2131099813));
                            } else {
                                expiryDateTv.setText(new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(new SimpleDateFormat("yyyyMMdd", Locale.CHINA).parse(endDate)));
                                expiryDateTv.setTextColor(ContextCompat.getColor(AuthMerchantUploadPicActivity.this, R.color.black));
                            }
                        }
                        LogUtils.debug(TAG, "signDate = " + startDate + ",expiryDate = " + endDate);

                        // 签发机关
                        issuedBy = idCardResult.getIssuedBy() == null ? "" : idCardResult.getIssuedBy();

                        // id back
                        idCardBackImage = SystemOcrClient.getInstance().getImagePath();
                        // The OCR image file is decoded into a reduced bitmap for the preview,
                        // then compressed by compressBitmap with 204800 as its limit and
                        // Base64-encoded, replacing the path stored just before.
                        Bitmap bitmap = WalletUtils.decodeSampledBitmap(idCardBackImage, 400, 800);
                        mIvIdBackPic.setImageBitmap(bitmap);
                        idCardBackImage = Base64Util.encode(WalletUtils.compressBitmap(bitmap, 204800));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            break;
        }
    }

    private void onExpiryDateSelected(Date date, View view) {
        // 格式化日期为 "yyyy-MM-dd" 的字符串
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
        String formattedDate = sdf.format(date);

        // 更新 TextView
        expiryDateTv.setText(formattedDate);
        // Choosing an explicit date clears the long-term box because checkUploadData would
        // otherwise ignore this date.
        expiryDateTv.setTextColor(ContextCompat.getColor(AuthMerchantUploadPicActivity.this, R.color.black));
        // 如果日期已选择，取消 CheckBox 的选择
        longtermCheckBox.setChecked(false);
    }

    private void onSignDateSelected(Date date, View view) {
        // 格式化日期为 "yyyy-MM-dd" 的字符串
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
        // Only the displayed text changes here; checkUploadData later parses it into startDate in
        // yyyyMMdd form.
        String formattedDate = sdf.format(date);
        // 更新 TextView
        signDateTv.setText(formattedDate);
    }
}
