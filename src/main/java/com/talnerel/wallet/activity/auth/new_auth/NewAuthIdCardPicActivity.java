/*
 * Collects identity-card pictures and details for real-name verification and submits them through
 * the presenter. The "nextPage" intent extra names which of ID_FRONT, ID_BACK and ID_HAND are
 * required. initData uses it to show the matching card slots, the tip text and, for front plus
 * back only, the location row. Front and back pictures come from SystemOcrClient scans whose
 * results arrive as main-thread EventBus events; these fill the name, number, dates and authority
 * and keep each picture as a compressed Base64 string, while the hand picture returns from
 * ClipPictureActivity. checkAndSubmit validates those shared fields against nextPage before
 * submitIdCard sends them, and navigateToNext stores the name and number and leaves the screen.
 */
package com.talnerel.wallet.activity.auth.new_auth;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.just.agentweb.filechooser.R;
import com.talnerel.base.BaseApp;
import com.talnerel.base.activity.BaseActivity;
import com.talnerel.base.util.DateTimeUtil;
import com.talnerel.base.util.common.DensityUtils;
import com.talnerel.base.util.LoadingUtils;
import com.talnerel.base.util.LogUtils;
import com.talnerel.base.util.NetworkUtils;
import com.talnerel.base.util.UserInfoUtils;
import com.talnerel.base.util.MessageUtils;
import com.talnerel.http.common.event.MessageEvent;
import com.talnerel.base.core.iso8583.utils.Base64Util;
import com.talnerel.http.entity.auth.IdCardParam;
import com.talnerel.http.entity.location.PoiItem;
import com.talnerel.http.entity.ocr.IDCardResult;
import com.talnerel.http.loc.LocationHelper;
import com.talnerel.wallet.activity.ClipPictureActivity;
import com.talnerel.wallet.activity.auth.LocationFailActivity;
import com.talnerel.wallet.activity.auth.LocationSucActivity;
import com.talnerel.wallet.activity.auth.PageRouter;
import com.talnerel.wallet.bean.Event;
import com.talnerel.wallet.camera.system.SystemOcrClient;
import com.talnerel.wallet.util.WalletUtils;
import com.yanzhenjie.permission.AndPermission;
import com.yanzhenjie.permission.PermissionListener;
import com.yanzhenjie.permission.Rationale;
import com.yanzhenjie.permission.RationaleListener;

import java.io.File;
import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class NewAuthIdCardPicActivity extends BaseActivity implements PermissionListener, IdCardAuthView {

    @BindView(2131363895)
    ImageView titleLeft;
    @BindView(2131363896)
    TextView titleMid;
    @BindView(2131363897)
    TextView titleRight;
    @BindView(2131363273)
    ImageView llIdentityCardPicFront;
    @BindView(2131363272)
    ImageView llIdentityCardPicBack;
    @BindView(2131363274)
    ImageView llIdentityCardPicHand;

    @BindView(2131362260)
    EditText etUserName;
    @BindView(2131362233)
    EditText etIdCardNo;
    @BindView(2131364113)
    TextView tvLocationPlace;
    @BindView(2131364227)
    TextView tvTips;
    @BindView(2131362397)
    ConstraintLayout idAuthDateEnd;
    @BindView(2131362425)
    ConstraintLayout idIdCardDateLy;
    @BindView(2131362576)
    ImageView ivLocation;
    @BindView(2131361998)
    Button btnNext;
    @BindView(2131362559)
    ImageView ivEdit;
    @BindView(2131363283)
    LinearLayout llLocationPlace;

    @BindView(2131362434)
    TextView expiryDateTv;
    @BindView(2131362441)
    TextView signDateTv;
    @BindView(2131362439)
    CheckBox longtermCheckBox;


    @BindView(2131363268)
    LinearLayout llIdcardNo;
    @BindView(2131363311)
    LinearLayout llUserName;
    @BindView(2131363270)
    LinearLayout llIdentityCardFront;
    @BindView(2131363269)
    LinearLayout llIdentityCardBack;
    @BindView(2131363271)
    LinearLayout llIdentityCardHand;
    IdCardAuthPresenter presenter;
    /**
     * Path of the front scan image from the OCR event; showFrontPic deletes that file after
     * displaying it, so the path does not outlive the display.
     */
    private String frontImagePath = "";
    private String backImagePath = "";
    private String handImagePath = "";
    private String name = "";
    private String idcardNo = "";
    private String address = "";
    /**
     * Base64 form of each card picture that is sent in submitIdCard. An empty value means that
     * picture is missing, and checkAndSubmit blocks submission when nextPage requires it.
     */
    private String front = "";
    private String back = "";
    private String hand = "";
    /**
     * Kept in yyyyMMdd form for the request (for example "20200115"), while the date text views
     * show yyyy-MM-dd; checkAndSubmit converts back from the view text before submitting.
     */
    private String signDate = "";
    private String expiryDate = "";
    private String authority = "";
    /**
     * Area code from automatic location or from the manual picker. hasAddress treats an empty
     * value or "0" as no location, and checkAndSubmit requires a non-empty value when both card
     * sides are required.
     */
    private String adCode = "";

    /**
     * Read from the "havID" extra. When true, the name and number rows stay hidden and
     * checkAndSubmit skips their checks, so name and idcardNo can be submitted empty.
     */
    private boolean noId;

    /**
     * Which picture slot was tapped last: "FRONT", "BACK" or "HAND". onSucceed uses it to resume
     * the right capture after the camera permission is granted, and refreshPicture and
     * onActivityResult use it to decide which slot a result belongs to.
     */
    private String currentPicType = "";
    /**
     * Shared by every permission request on this screen, so location and camera requests show the
     * same rationale dialog before AndPermission asks again.
     */
    private RationaleListener rationaleListener = (requestCode, rationale) -> showRationaleDialog(requestCode, rationale);
    /**
     * Capture Uri for the hand picture; startClipPicture queries it for a file path when
     * id_card.jpg is not on external storage.
     */
    private Uri photoUri;
    /**
     * Comma-style list of required steps, tested only with contains; initData defaults it to
     * "ID_HAND" when the extra is absent, so later contains calls never see null.
     */
    private String nextPage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Views are bound before anything touches them, because initData and
        // checkLocationPermission both update bound views. The presenter is created and started
        // before checkLocationPermission may call startLocate. EventBus registration must happen
        // before a scan can post its result, or the OCR events would be lost.
        super.onCreate(savedInstanceState);
        setContentView(2131558542);
        initBaseView();
        ButterKnife.bind(this);
        EventBus.getDefault().register(this);
        setPresenter(new IdCardAuthPresenterImpl(this, this));
        presenter.onStart();
        SystemOcrClient.getInstance().attach(mContext);
        initData();
        checkLocationPermission();

    }

    @Override
    protected void onDestroy() {
        // Unregistering from EventBus here pairs with the register call in onCreate, so no scan
        // event reaches this screen after it is destroyed.
        super.onDestroy();
        presenter.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @SuppressLint("NewApi")
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // AndPermission maps the system result back to this listener's onSucceed or onFailed using
        // the same request code. For example, 0x12E is 302 and 0x12D is 301.
        AndPermission.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    /**
     * 请求失败
     */
    @Override
    public void onFailed(int requestCode, List<String> deniedPermissions) {
        // Code 301 is the location request and 302 the camera-plus-storage request. Each denial
        // only shows a toast; the user has to tap the slot or location icon again to retry.
        switch (requestCode) {
            case 301:
                MessageUtils.showToast(mContext, getString(2131886692));
                break;
            case 302:

                // 当中的一个权限不赞同
                MessageUtils.showToast(mContext, getString(2131886694));
                break;
            default:
                break;
        }
    }

    @Override
    public void onSucceed(int requestCode, List<String> grantPermissions) {
        // Grant handlers resume what the tap wanted. 301 starts locating directly, without the GPS
        // check that checkLocationPermission does. 302 resumes the capture for whichever slot
        // currentPicType names.
        switch (requestCode) {
            case 301:
                String brand = Build.BRAND;
                this.presenter.startLocate();
                break;
            case 302:

                if ("HAND".equals(currentPicType)) {
                    photoUri = WalletUtils.createCaptureUri(mContext, "id_card.jpg", Environment.getExternalStorageDirectory());
                } else if ("BACK".equals(currentPicType)) {
                    this.takeBackPhoto();
                } else if ("FRONT".equals(currentPicType)) {
                    this.takeFrontPhoto();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Decodes the image at roughly 240x180 dp for the slot and then deletes the source file.
     * Callers must read the file, for example for Base64 encoding, before calling this. An empty
     * path does nothing, and any decode or delete exception is only printed.
     */
    private void showFrontPic(String frontImgPath) {
        try {
            if (!TextUtils.isEmpty(frontImgPath)) {
                Bitmap bm = WalletUtils.decodeSampledBitmap(frontImgPath, DensityUtils.dp2px(240),
                        DensityUtils.dp2px(180));
                llIdentityCardPicFront.setImageBitmap(bm);
                File file = new File(frontImgPath);
                if (file.exists()) {
                    file.delete();
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Same decode-then-delete order as showFrontPic, for the back slot. dealIDCardBackScanResult
     * encodes backImagePath before refreshPicture reaches here.
     */
    private void showBackPic(String mImagePath) {
        try {
            if (!TextUtils.isEmpty(mImagePath)) {
                Bitmap bm = WalletUtils.decodeSampledBitmap(mImagePath, DensityUtils.dp2px(240),
                        DensityUtils.dp2px(180));

                llIdentityCardPicBack.setImageBitmap(bm);
                File file = new File(mImagePath);
                if (file.exists()) {
                    file.delete();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same decode-then-delete order for the hand slot. For the clipped hand picture, the source is
     * the path startClipPicture stored in handImagePath.
     */
    private void showHandPic(String senceImagePate) {
        try {
            if (!TextUtils.isEmpty(senceImagePate)) {
                Bitmap bm = WalletUtils.decodeSampledBitmap(senceImagePate, DensityUtils.dp2px(240),
                        DensityUtils.dp2px(180));


                llIdentityCardPicHand.setImageBitmap(bm);
                File file = new File(senceImagePate);
                if (file.exists()) {
                    file.delete();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void setPresenter(IdCardAuthPresenter presenter) {
        this.presenter = presenter;
    }

    public void takeBackPhoto() {
        // The side argument tells SystemOcrClient which face to scan. The back result comes back
        // as Event code 16 in dealIDCardBackScanResult, and the front result as a MessageEvent in
        // onIdCardFrontMsgEvent.
        SystemOcrClient.getInstance().startIdCardScan("back");
    }

    public void takeFrontPhoto() {
        SystemOcrClient.getInstance().startIdCardScan("front");
    }

    @Override
    public void showError(String errorStr) {
        // Falls back to a generic message string when the presenter passes an empty or null error.
        if (!TextUtils.isEmpty(errorStr)) {
            MessageUtils.showToast(mContext, errorStr);
        } else {
            MessageUtils.showToast(mContext, this.getString(2131886220));
        }
    }

    /**
     * 关闭等待动画
     */
    public void hideLoading() {
        LoadingUtils.dismissLoading();
    }

    @Override
    public void showLocatingHint(int timeout) {
        // Used by the presenter while locating; the timeout is passed straight to LoadingUtils, so
        // the dialog closes on its own if no location result arrives.
        LoadingUtils.showLoading(mContext, "", 0, timeout);
    }

    @Override
    public void onLocationFailed() {
        // Turns the location label into a manual-selection link. It uses the same request code
        // 1000 as openLocationSelect, so either picker's result is handled by the one branch in
        // onActivityResult.
        hideLoading();
        MessageUtils.showToast(mContext, this.getString(2131886499));
        tvLocationPlace.setText("定位失败，点击手动选择");
        tvLocationPlace.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, LocationFailActivity.class);
                startActivityForResult(intent, 1000);
            }
        });
    }

    /**
     * event state over :16 case
     * get the result about OCR of the back-id-card.
     *
     * @param event the scan event
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void dealIDCardBackScanResult(Event event) {
        // Only code 16, the end of a back-side scan, is handled here; all other Event codes are
        // ignored.
        switch (event.getCode()) {
            case 16:// 拍摄后，OCR识别结束
                try {
                    IDCardResult idCardResult = SystemOcrClient.getInstance().getIdCardResult();
                    if (idCardResult != null) {
                        // Null dates become empty strings so the isEmpty checks below work. The
                        // date layout is shown even when the sign date is missing, so the user can
                        // still pick dates by hand.
                        signDate = idCardResult.getStartDate() == null ? "" : idCardResult.getStartDate();
                        expiryDate = idCardResult.getEndDate() == null ? "" : idCardResult.getEndDate();
                        idIdCardDateLy.setVisibility(View.VISIBLE);
                        // Returning early leaves back empty, so checkAndSubmit will later refuse
                        // to continue until the back side is scanned again.
                        if (TextUtils.isEmpty(signDate)) {
                            MessageUtils.showToast(this, "身份证背面识别失败,请重试");
                            return;
                        }
                        signDateTv.setText(signDate);
                        // The OCR date comes as yyyyMMdd and is shown as yyyy-MM-dd, for example
                        // "20200115" becomes "2020-01-15". A date in any other form throws
                        // ParseException, which the catch below only prints, so the rest of this
                        // handler is skipped.
                        String signDateStr = new SimpleDateFormat("yyyy-MM-dd").format(new SimpleDateFormat("yyyyMMdd").parse(signDate));
                        signDateTv.setText(signDateStr);
                        idAuthDateEnd.setVisibility(View.VISIBLE);
                        if (TextUtils.isEmpty(expiryDate)) {
                            MessageUtils.showToast(this, "身份证背面识别失败,请重试");
                            return;
                        }
                        // The long-term value checks the box and greys out the end-date text, the
                        // same state the check box tap produces in onClick; any other value must
                        // parse as yyyyMMdd.
                        if ("长期".equals(expiryDate)) {
                            longtermCheckBox.setChecked(true);
                            expiryDateTv.setTextColor(Color.parseColor("#61000000"));
                            expiryDateTv.setClickable(false);
                        } else {
                            longtermCheckBox.setChecked(false);
                            expiryDateTv.setClickable(true);
                            String expiryDateStr = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(new SimpleDateFormat("yyyyMMdd", Locale.CHINA).parse(expiryDate));
                            expiryDateTv.setText(expiryDateStr);
                            expiryDateTv.setTextColor(ContextCompat.getColor(this, R.color.black));
                        }
                        LogUtils.debug(TAG, "signDate = " + signDate + ",expiryDate = " + expiryDate);
                        authority = idCardResult.getIssuedBy() == null ? "" : idCardResult.getIssuedBy();


                        backImagePath = SystemOcrClient.getInstance().getPicPath();

                        // The file is decoded here for upload and compressed with a 200 * 1024 =
                        // 204800 byte target before Base64 encoding. refreshPicture then shows and
                        // deletes the file, which is why encoding has to come first; a null bitmap
                        // leaves back unchanged and the slot unrefreshed.
                        Bitmap bitmap = WalletUtils.decodeSampledBitmap(backImagePath, 400, 800);
                        if (bitmap != null) {
                            back = Base64Util.encode(WalletUtils.compressBitmapToBytes(bitmap, 200 * 1024));
                            refreshPicture();
                        }
                    }
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void showLocationResult(String province, String city, String code, String address, String cityCode, List<PoiItem> list) {
        // The code and address are stored even when they are unusable. hasAddress then rejects an
        // empty address or an adCode that is empty or "0", and in that case no picker listener is
        // attached to the label.
        hideLoading();
        adCode = code;
        this.address = address;
        tvLocationPlace.setText(address);
        if (!hasAddress()) {
            MessageUtils.showToast(mContext, this.getString(2131886499));
            hideLoading();
            return;
        }
        // A valid location makes the label open LocationSucActivity with the nearby POI list, so
        // the user can refine the place.
        tvLocationPlace.setOnClickListener(view -> openLocationSelect(cityCode, list, view));
    }

    public void refreshPicture() {
        // Only dismisses the loading dialog while the screen is still alive. The FRONT slot is not
        // handled here, because onIdCardFrontMsgEvent displays the front picture directly.
        if (!isFinishing()) {
            LoadingUtils.dismissLoading();
        }
        if (currentPicType.equals("BACK")) {
            showBackPic(backImagePath);
        } else if (currentPicType.equals("HAND")) {
            showHandPic(handImagePath);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Zero is Activity.RESULT_CANCELED, so a cancelled picker, camera or clip screen leaves
        // every field unchanged.
        if (resultCode != 0) {
            switch (requestCode) {
                // 103 is ClipPictureActivity returning the clipped bytes under "bitmap". Only the
                // hand slot takes them, and refreshPicture then shows and deletes handImagePath.
                case 103:
                    if (data == null) {
                        return;
                    }
                    byte[] bytes = data.getByteArrayExtra("bitmap");
                    if ("HAND".equals(currentPicType)) {
                        hand = Base64Util.encode(bytes);
                        refreshPicture();
                    }
                    break;
                case 102:
                    // 102 starts clipping of the captured hand photo; the clip screen's result
                    // comes back as 103 above.
                    startClipPicture();
                    break;
                case 1000:
                    if (data != null) {
                        // 1000 comes from either location picker. The address is always replaced,
                        // but adCode changes only when the picker returned one, so a manual
                        // address can keep the automatically located code.
                        address = data.getStringExtra("detailAddress");
                        tvLocationPlace.setText(address);
                        if (!TextUtils.isEmpty(data.getStringExtra("adCode"))) {
                            adCode = data.getStringExtra("adCode");
                        }
                    }
                    break;
            }
        }
    }


    @OnClick({2131363273, 2131363272, 2131363274, 2131362441, 2131362434, 2131361998, 2131362576, 2131363895, 2131362439})
    public void onClick(View v) {
        // The three slot cases record currentPicType before anything else, so a permission grant
        // in onSucceed resumes the capture for the slot that was tapped.
        switch (v.getId()) {
            case 2131363273:
                currentPicType = "FRONT";
                if (AndPermission.hasPermission(mContext, Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    takeFrontPhoto();
                } else {
                    // 0x12E is 302, the camera request code that onSucceed and onFailed check.
                    WalletUtils.requestPermissions(this, 0x12E, rationaleListener, Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
                }
                break;
            case 2131363272:
                currentPicType = "BACK";
                if (AndPermission.hasPermission(mContext, Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    takeBackPhoto();
                } else {
                    WalletUtils.requestPermissions(this, 0x12E, rationaleListener, Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
                }
                break;
            case 2131363274:
                currentPicType = "HAND";
                if (AndPermission.hasPermission(mContext, Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    photoUri = WalletUtils.createCaptureUri(mContext, "id_card.jpg", Environment.getExternalStorageDirectory());
                } else {
                    WalletUtils.requestPermissions(this, 0x12E, rationaleListener, Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
                }
                break;
            case 2131362439:
                // The check box has already toggled when this runs, so these branches only restyle
                // the end-date view to match. Checked greys it out and stops it from being
                // clicked; unchecked restores black text and clicking.
                if (longtermCheckBox.isChecked()) {
                    longtermCheckBox.setChecked(true);
                    expiryDateTv.setTextColor(Color.parseColor("#61000000"));
                    expiryDateTv.setClickable(false);

                } else {
                    longtermCheckBox.setChecked(false);
                    expiryDateTv.setClickable(true);
                    expiryDateTv.setTextColor(ContextCompat.getColor(this, R.color.black));

                }
                break;
            case 2131362441:
                showSignDatePicker();
                break;
            case 2131362434:
                // The end-date picker opens only when long-term is unchecked, which matches
                // expiryDateTv being made non-clickable in that state.
                if (!longtermCheckBox.isChecked()) {
                    showExpiryDatePicker();
                }
                break;
            case 2131361998:
                checkAndSubmit();
                break;
            case 2131363895:
                goBack();
                break;
            case 2131362576:
                if (AndPermission.hasPermission(mContext, android.Manifest.permission.ACCESS_FINE_LOCATION, android.Manifest.permission.ACCESS_COARSE_LOCATION)) {
                    // Starts listening before locating so that the result of this request is
                    // delivered to the view.
                    presenter.listenLocation();
                    presenter.startLocate();
                } else {
                    // 0x12D is 301, the location request code that onSucceed and onFailed check.
                    WalletUtils.requestPermissions(this, 0x12D, rationaleListener, android.Manifest.permission.ACCESS_FINE_LOCATION, android.Manifest.permission.ACCESS_COARSE_LOCATION);
                }


            default:
                break;

        }
    }

    /**
     * Finds the hand photo to clip. It first looks for id_card.jpg in the external storage root;
     * if that file is absent, it falls back to the MediaStore DATA column of photoUri. The path
     * found is stored in handImagePath, so showHandPic can delete it after the clip returns as
     * 103.
     */
    private void startClipPicture() {
        String path = "";
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            if ("HAND".equals(currentPicType)) {
                path = Environment.getExternalStorageDirectory()
                        + "/id_card.jpg";
            }
            File file = new File(path);
            if (file.exists()) {
            } else {

                // Without a capture Uri there is no other way to find the photo, so a toast is
                // shown and the clip screen is not opened.
                if (photoUri == null) {
                    MessageUtils.showToast(this, getResources().getString(2131886849));
                    return;
                }
                ContentResolver cr = this.getContentResolver();
                /** 使用ContentProvider通过URI获取原始图片 */
                Cursor cursor = cr.query(photoUri, new String[]{MediaStore.Images.Media.DATA}, null, null, null);
                if (cursor != null) {
                    if (cursor.moveToFirst()) {
                        int column_index = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
                        if (column_index >= 0) {
                            path = cursor.getString(column_index);// 图片在的路径
                        }
                    }
                    cursor.close();
                }
            }
            handImagePath = path;
            try {
                Intent intent = new Intent(mContext, ClipPictureActivity.class);
                intent.putExtra("path", path);
                startActivityForResult(intent, 103);
            } catch (Exception e) {
                e.printStackTrace();
            }

        } else {
            // Storage that is not mounted means no picture can be read, so only a toast is shown.
            MessageUtils.showToast(mContext, getResources().getString(2131886439));
        }

    }

    /**
     * The callback passed here forwards the chosen date and view to onExpiryDateSet, which writes
     * the field and clears the long-term state.
     */
    private void showExpiryDatePicker() {
        //时间选择器
        new com.bigkoo.pickerview.b.b_2(this, (date, v) ->
                onExpiryDateSet(date, v))
                .a()
                .w();
    }

    /**
     * The callback passed here forwards the chosen date and view to onSignDateSet.
     */
    private void showSignDatePicker() {
        //时间选择器
        new com.bigkoo.pickerview.b.b_2(this, (date, v) ->
                onSignDateSet(date, v))
                .a()
                .w();
    }

    private void checkAndSubmit() {
        try {
            // Checks run in a fixed order and stop at the first failure, each with its own
            // message: network, then front requirements, back requirements, hand picture and
            // location, before submitIdCard is called.
            if (!NetworkUtils.isNetworkAvailable(mContext)) {
                LoadingUtils.dismissLoading();
                MessageUtils.showToast(mContext, this.getString(2131886753));
                return;
            }
            if (nextPage.contains("ID_FRONT")) {
                if (TextUtils.isEmpty(front)) {
                    showMessage(this.getString(2131886767));
                    return;
                }

                // Name and number are read from the edit texts rather than from the OCR values, so
                // manual corrections are submitted. With noId set, these two fields are not
                // checked at all.
                if (!noId) {
                    name = etUserName.getText().toString();
                    if (TextUtils.isEmpty(name)) {
                        showMessage(this.getString(2131886750));
                        return;
                    }
                    idcardNo = etIdCardNo.getText().toString();
                    if (TextUtils.isEmpty(idcardNo)) {
                        showMessage(this.getString(2131886550));
                        return;
                    }
                }
            }

            if (nextPage.contains("ID_BACK")) {
                if (TextUtils.isEmpty(back)) {
                    showMessage(this.getString(2131886763));
                    return;
                }

                String signDateStr = signDateTv.getText().toString();
                if (TextUtils.isEmpty(signDateStr)) {
                    MessageUtils.showToast(this, "身份证开始日期不能为空");
                    return;
                }
                // The displayed yyyy-MM-dd date is turned back into yyyyMMdd, for example
                // "2030-06-01" becomes "20300601". Text in any other form throws ParseException,
                // which the outer catch only prints, so nothing is submitted.
                signDate = new SimpleDateFormat("yyyyMMdd", Locale.CHINA).format(new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).parse(signDateStr));
                if (longtermCheckBox.isChecked()) {
                    expiryDate = "长期";
                } else {
                    String expiryDateStr = expiryDateTv.getText().toString();
                    if (TextUtils.isEmpty(expiryDateStr)) {
                        MessageUtils.showToast(this, "身份证结束日期不能为空");
                        return;
                    }
                    expiryDate = new SimpleDateFormat("yyyyMMdd", Locale.CHINA).format(new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).parse(expiryDateStr));
                }
                if (!TextUtils.isEmpty(expiryDate) && !"长期".equals(expiryDate)) {
                    // A true result from WalletUtils.isGreaterThan on the current date and the
                    // yyyyMMdd end date stops submission with the expired-card toast. Long-term
                    // cards skip this comparison.
                    if (WalletUtils.isGreaterThan(DateTimeUtil.getCurrentDate(), expiryDate)) {
                        MessageUtils.showToast(mContext, "您的身份证有效期已过，请更改后再进行实名认证");
                        return;
                    }
                }
            }
            if (nextPage.contains("ID_HAND")) {
                if (TextUtils.isEmpty(hand)) {
                    showMessage(this.getString(2131886768));
                    return;
                }
            }

            // A location is required only when both sides are requested, which matches updateTips
            // showing the location row only in that case.
            if (nextPage.contains("ID_FRONT") && nextPage.contains("ID_BACK")) {
                if (TextUtils.isEmpty(adCode)) {
                    MessageUtils.showToast(this, "请选择当前所在地");
                    return;
                }
            }

            submitIdCard();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void submitIdCard() {
        // The loading dialog stays up with a timeout argument of 60 while the presenter submits;
        // the presenter's success path ends in navigateToNext.
        LoadingUtils.showLoading(mContext, null, 0, 60);
        IdCardParam idCardParam = new IdCardParam();
        idCardParam.setUsername(UserInfoUtils.getUserId(this));
        idCardParam.setLoginKey(UserInfoUtils.getLoginKey(BaseApp.getAppContext()));
        idCardParam.setMerKey(UserInfoUtils.getMerKey(BaseApp.getAppContext()));
        idCardParam.setAdCode(adCode);
        idCardParam.setAddress(address);
        idCardParam.setIdentityNo(idcardNo);
        idCardParam.setLegalPerson(name);
        idCardParam.setIdFrontPic(front);
        idCardParam.setIdBackPic(back);
        idCardParam.setIdHandPic(hand);
        idCardParam.setStartDate(signDate);
        idCardParam.setEndDate(expiryDate);
        idCardParam.setOrgan(authority);
        idCardParam.setCurrentPage(nextPage);
        // Lists each picture field that carries data, with a trailing comma. For example, front
        // and hand set with back empty gives "idFrontPic,idHandPic,", and no pictures gives an
        // empty string.
        StringBuffer sb = new StringBuffer();
        if (!TextUtils.isEmpty(front)) {
            sb.append("idFrontPic,");
        }
        if (!TextUtils.isEmpty(back)) {
            sb.append("idBackPic,");
        }
        if (!TextUtils.isEmpty(hand)) {
            sb.append("idHandPic,");
        }
        idCardParam.setNoEncryptKey(sb.toString());
        presenter.submitIdCard(idCardParam);
    }

    /**
     * 初始化数据
     */
    private void initData() {
        // The nextPage default must be set before showVisibleCards and updateTips, because both
        // call contains on it.
        nextPage = getIntent().getStringExtra("nextPage");
        noId = getIntent().getBooleanExtra("havID", false);
        if (nextPage == null) {
            nextPage = "ID_HAND";
        }
        showVisibleCards(nextPage);
        updateTips(nextPage);
    }

    private void updateTips(String nextPage) {
        // With no stored personal name a fixed tip is shown; otherwise the name is formatted into
        // an HTML template. Branches are tested from the most flags to the fewest, so
        // "ID_FRONT,ID_BACK,ID_HAND" matches the first branch and the location row stays hidden.
        String customerName = UserInfoUtils.getPersonalName(this);
        if (TextUtils.isEmpty(customerName)) {
            if (nextPage.contains("ID_FRONT") && nextPage.contains("ID_BACK") && nextPage.contains("ID_HAND")) {
                tvTips.setText(getString(2131886554));
            } else if (nextPage.contains("ID_FRONT") && nextPage.contains("ID_HAND")) {
                tvTips.setText(getString(2131886556));
            } else if (nextPage.contains("ID_FRONT") && nextPage.contains("ID_BACK")) {
                tvTips.setText(getString(2131886554));
                // 只有正反面都需要时才显示所在地
                llLocationPlace.setVisibility(View.VISIBLE);
            } else if (nextPage.contains("ID_FRONT")) {
                tvTips.setText(getString(2131886558));
            } else if (nextPage.contains("ID_BACK")) {
                tvTips.setText(getString(2131886552));
            } else if (nextPage.contains("ID_HAND")) {
                tvTips.setText(getString(2131886560));
            }
        } else {
            String template;
            if (nextPage.contains("ID_FRONT") && nextPage.contains("ID_BACK") && nextPage.contains("ID_HAND")) {
                template = String.format(mContext.getString(2131886555), customerName);
                tvTips.setText(Html.fromHtml(template));
            } else if (nextPage.contains("ID_FRONT") && nextPage.contains("ID_HAND")) {
                template = String.format(mContext.getString(2131886557), customerName);
                tvTips.setText(Html.fromHtml(template));
            } else if (nextPage.contains("ID_FRONT") && nextPage.contains("ID_BACK")) {
                template = String.format(mContext.getString(2131886555), customerName);
                tvTips.setText(Html.fromHtml(template));
                llLocationPlace.setVisibility(View.VISIBLE);
            } else if (nextPage.contains("ID_FRONT")) {
                template = String.format(mContext.getString(2131886559), customerName);
                tvTips.setText(Html.fromHtml(template));
            } else if (nextPage.contains("ID_BACK")) {
                template = String.format(mContext.getString(2131886553), customerName);
                tvTips.setText(Html.fromHtml(template));
            } else if (nextPage.contains("ID_HAND")) {
                template = String.format(mContext.getString(2131886561), customerName);
                tvTips.setText(Html.fromHtml(template));
            }
        }
    }


    /**
     * Each required flag reveals its slot independently, so any combination works. With noId set,
     * the name and number rows stay hidden even after a front scan.
     */
    private void showVisibleCards(String nextPage) {
        if (nextPage.contains("ID_FRONT")) {
            llIdentityCardFront.setVisibility(View.VISIBLE);
            if (noId) {
                llUserName.setVisibility(View.GONE);
                llIdcardNo.setVisibility(View.GONE);
            }
        }
        if (nextPage.contains("ID_BACK")) {
            llIdentityCardBack.setVisibility(View.VISIBLE);
        }
        if (nextPage.contains("ID_HAND")) {
            llIdentityCardHand.setVisibility(View.VISIBLE);
        }
    }

    private boolean hasAddress() {
        // An empty address, an empty code or the code "0" all count as having no usable location.
        if (TextUtils.isEmpty(address) || TextUtils.isEmpty(adCode) || "0".equals(adCode)) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * The list is cast to Serializable so it can travel in the Bundle; a list type that is not
     * Serializable would throw ClassCastException here. The city code is sent under the "cityName"
     * key.
     */
    private void openLocationSelect(String cityCode, List list, View v) {
        Intent intent = new Intent(this, LocationSucActivity.class);
        Bundle bundle = new Bundle();

        intent.putExtra("currentLocation", address);
        intent.putExtra("cityName", cityCode);
        bundle.putSerializable("poiItemList", (Serializable) list);
        intent.putExtras(bundle);
        startActivityForResult(intent, 1000);
    }

    /**
     * 显示自定义提示弹出框(权限授权)
     */
    private void showRationaleDialog(final int requestCode, final com.yanzhenjie.permission.Rationale rationale) {
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setTitle(2131887299).setMessage(2131886695);
        // resume lets AndPermission go on and show the system prompt, while cancel ends the
        // request, which then arrives in onFailed.
        builder.setPositiveButton(2131886218, (dialog, which) -> {
            dialog.cancel();
            // 用户同意，继续请求
            rationale.resume();
        });
        builder.setNegativeButton(2131886217, (dialog, which) -> {
            dialog.cancel();
            // 用户不同意，取消请求
            rationale.cancel();
        });
        builder.show();

    }

    private void onSignDateSet(Date date, View v) {
        // Only the view text changes here; checkAndSubmit converts this yyyy-MM-dd text into
        // signDate when the user submits.
        signDateTv.setText(new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(date));
    }

    private void onExpiryDateSet(Date date, View v) {
        // Choosing a concrete end date also clears the long-term box, so the date shown and the
        // check box never disagree.
        String expiryDate = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(date);
        expiryDateTv.setText(expiryDate);
        expiryDateTv.setTextColor(ContextCompat.getColor(this, R.color.black));
        longtermCheckBox.setChecked(false);
    }

    private void checkLocationPermission() {
        if (AndPermission.hasPermission(mContext, android.Manifest.permission.ACCESS_FINE_LOCATION, android.Manifest.permission.ACCESS_COARSE_LOCATION)) {
            // On newer Android versions with GPS off, the user is sent to enable it and no
            // location request is started in this call.
            if (LocationHelper.greaterThanP()) {
                if (!LocationHelper.isOPenGPS(this)) {
                    LocationHelper.openGps(this);
                    return;
                }
            }
            presenter.startLocate();
        } else {
            // Without location permission the request is made with code 0x12D (301), and onSucceed
            // then starts locating.
            WalletUtils.requestPermissions(this, 0x12D, rationaleListener, android.Manifest.permission.ACCESS_FINE_LOCATION, android.Manifest.permission.ACCESS_COARSE_LOCATION);
        }
    }

    /**
     * 调用系统OCR成功并且身份证信息获取成功
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onIdCardFrontMsgEvent(MessageEvent messageEvent) {
        // Handles the front-side scan result. Name and number fill both the fields and the edit
        // texts unless noId is set, and the rows are made visible even when the OCR value is
        // empty, so the user can type it in.
        if (messageEvent == null) {
            return;
        }
        if (!noId) {
            name = messageEvent.getName();
            llUserName.setVisibility(View.VISIBLE);
            if (!TextUtils.isEmpty(name)) {
                etUserName.setText(name);
                LogUtils.debug(TAG, name);
            }
            idcardNo = messageEvent.getIdentityNo();
            llIdcardNo.setVisibility(View.VISIBLE);
            if (!TextUtils.isEmpty(idcardNo)) {
                etIdCardNo.setText(idcardNo);
                LogUtils.debug(TAG, idcardNo);
            }
        }
        frontImagePath = messageEvent.getImagePath();
        if (!TextUtils.isEmpty(frontImagePath)) {
            // The front image is encoded before showFrontPic, because showFrontPic deletes the
            // file after displaying it.
            Bitmap bitmap = WalletUtils.decodeSampledBitmap(frontImagePath, 400, 800);
            front = Base64Util.encode(WalletUtils.compressBitmapToBytes(bitmap, 200 * 1024));
            showFrontPic(frontImagePath);
            LogUtils.debug(TAG, frontImagePath);
        }
    }

    @Override
    public void navigateToNext(String nextPage) {
        // The name and number are saved only when non-empty, so with noId set the stored values
        // stay as they were; the screen then routes to the step the presenter returned and
        // finishes.
        if (!TextUtils.isEmpty(name)) {
            UserInfoUtils.setCustomerName(mContext,name);
            UserInfoUtils.setPersonalName(mContext,name);
            UserInfoUtils.setRealPersonalName(name);
        }
        if (!TextUtils.isEmpty(idcardNo)) {
            UserInfoUtils.setIdentityNo(mContext,idcardNo);
        }
        MessageUtils.showToast(mContext, getString(2131887111));
        PageRouter.navigate(this, nextPage,false);
        finish();
    }
}
