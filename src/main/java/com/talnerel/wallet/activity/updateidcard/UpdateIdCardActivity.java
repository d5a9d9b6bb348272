/*
 * Collects a new identity-card record and hands it to the presenter. OCR results fill the back
 * image, the issuing authority and the validity dates; an image event fills the front image; a
 * camera photo cropped by ClipPictureActivity fills the hand-held image; and the name and number
 * come from a background customer-info request. onCreate wires the views, starts location and
 * loads the customer. Location arrives through LocationHelper.LocationCallBack, permission results
 * through PermissionListener, and images through EventBus subscribers and onActivityResult. submit
 * reads all the fields these callbacks fill, validates them, reformats the dates and calls
 * presenter.submit.
 */
package com.talnerel.wallet.activity.updateidcard;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;

import com.afollestad.materialdialogs.DialogAction;
import com.baidu.location.BDLocation;
import com.bigkoo.pickerview.builder.TimePickerBuilder;
import com.bigkoo.pickerview.listener.OnTimeSelectListener;
import com.just.agentweb.filechooser.R;
import com.talnerel.base.activity.BaseActivity;
import com.talnerel.base.util.DateTimeUtil;
import com.talnerel.base.util.LoadingUtils;
import com.talnerel.base.util.LogUtils;
import com.talnerel.base.util.UserInfoUtils;
import com.talnerel.base.util.MessageUtils;
import com.talnerel.base.util.UrlUtils;
import com.talnerel.base.core.iso8583.utils.Base64Util;
import com.talnerel.http.common.event.MessageEvent;
import com.talnerel.http.common.utils.ErrorCodeUtil;
import com.talnerel.http.request.ServerRequests;
import com.talnerel.http.entity.HttpClientBean;
import com.talnerel.http.entity.ocr.IDCardResult;
import com.talnerel.http.loc.LocationHelper;
import com.talnerel.wallet.activity.ClipPictureActivity;
import com.talnerel.wallet.activity.result.SuccessActivity;
import com.talnerel.wallet.bean.CustomerBean;
import com.talnerel.wallet.bean.Event;
import com.talnerel.wallet.camera.system.SystemOcrClient;
import com.talnerel.wallet.imageload.ImageLoader;
import com.talnerel.wallet.util.WalletUtils;
import com.talnerel.wallet.util.DialogUtil;
import com.yanzhenjie.permission.AndPermission;
import com.yanzhenjie.permission.PermissionListener;
import com.yanzhenjie.permission.Rationale;
import com.yanzhenjie.permission.RationaleListener;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 更新身份证信息：识别证件照片并提交
 */
public class UpdateIdCardActivity extends BaseActivity implements View.OnClickListener, UpdateIdCardView,
        PermissionListener, LocationHelper.LocationCallBack {
    /**
     * Assigned only in setPresenter, because initViews creates the presenter without keeping it.
     * submit and onDestroy depend on that assignment having happened.
     */
    UpdateIdCardPresenter presenter;
    private View startDateLayout;
    private View endDateLayout;
    private ImageView frontImageView;
    private ImageView backImageView;
    private ImageView handImageView;
    private Button submitButton;
    private TextView idNumberText;
    private TextView nameText;
    private TextView startDateText;
    private TextView endDateText;
    private View nameLayout;
    private CheckBox longTermCheckBox;
    /**
     * Filled by onLocationSuc and checked by hasLocationInfo; submit sends all four to the
     * presenter.
     */
    String latitude, longitude, cityCode, address;

    /**
     * Held in yyyyMMdd form, except that endDate may hold the 长期 marker. handleImageBack fills
     * both from OCR, and submit overwrites them from the on-screen date texts.
     */
    private String startDate;
    private String endDate;
    private String issuedBy;

    /**
     * Records which image the last tap asked for: FRONT, BACK or HAND. onSucceed reads it to
     * resume the right capture once camera permission is granted. onActivityResult reads it to
     * pick the photo file name and to decide whether a crop fills handImage. It starts empty, so
     * no branch matches before a tap.
     */
    private String imageType = "";
    /**
     * The three images are held as Base64 of compressed bytes, the form presenter.submit receives.
     * Of the three, submit only checks that handImage is present.
     */
    private String faceImage;//图片
    private String backImage;
    private String handImage;
    /**
     * Returned by WalletUtils.openCamera for the hand-held photo. Result 102 queries it for a path
     * when the expected file is missing.
     */
    private Uri photoUri;
    /**
     * Filled only by showCustomer from the server's customer record; submit stops while either one
     * is empty.
     */
    private String legalPerson;
    private String identityNo;

    private String facePath;//人脸路径

    /**
     * Passed with every permission request, so AndPermission can route the rationale step through
     * showRationaleDialog.
     */
    private RationaleListener rationaleListener = new RationaleListener() {
        @Override
        public void showRequestPermissionRationale(int requestCode, Rationale rationale) {
            showRationaleDialog(requestCode, rationale);
        }
    };


    /**
     * Checks each required value in turn and returns after the first toast, so each tap reports
     * only one problem. Missing location reuses onLocationFail, which offers a retry or closes the
     * screen.
     */
    private void submit() {
        // A ParseException from a malformed date text, or any other exception, is only printed,
        // and nothing is sent.
        try {
            if (TextUtils.isEmpty(legalPerson) || TextUtils.isEmpty(identityNo)) {
                MessageUtils.showToast(this, "请识别身份证人面像");
                return;
            }
            if (TextUtils.isEmpty(handImage)) {
                MessageUtils.showToast(this, "请上传本人手持身份证照片");
                return;
            }
            if (!hasLocationInfo()) {
                onLocationFail("");
                return;
            }

            // The text is in yyyy-MM-dd form, as written by the pickers and by handleImageBack. It
            // is parsed and rewritten as yyyyMMdd, which drops the dashes before sending.
            String signDateText = startDateText.getText().toString();
            if (TextUtils.isEmpty(signDateText)) {
                MessageUtils.showToast(this, "身份证开始日期不能为空");
                return;
            } else {
                SimpleDateFormat oldFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
                SimpleDateFormat newFormat = new SimpleDateFormat("yyyyMMdd", Locale.CHINA);
                Date oldDate = oldFormat.parse(signDateText);
                startDate = newFormat.format(oldDate);
            }

            // When the long-term box is ticked, the end date text is ignored and the 长期 marker is
            // sent in its place.
            if (longTermCheckBox.isChecked()) {
                endDate = "长期";
            } else {
                String expiryDateText = endDateText.getText().toString();
                if (TextUtils.isEmpty(expiryDateText)) {
                    MessageUtils.showToast(this, "身份证结束日期不能为空");
                    return;
                } else {
                    SimpleDateFormat oldFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
                    SimpleDateFormat newFormat = new SimpleDateFormat("yyyyMMdd", Locale.CHINA);
                    Date oldDate = oldFormat.parse(expiryDateText);
                    endDate = newFormat.format(oldDate);
                }
            }

            if (TextUtils.isEmpty(endDate)) {
                MessageUtils.showToast(context, "身份证到期时间不能为空");
                return;
            }

            // The expiry comparison skips the 长期 marker because it is not a date. Otherwise
            // WalletUtils.isGreaterThan compares DateTimeUtil's current date with the yyyyMMdd end
            // date.
            if (!"长期".equals(endDate) && WalletUtils.isGreaterThan(DateTimeUtil.getCurrentDate(), endDate)) {
                MessageUtils.showToast(context, "您的身份证有效期已过，请更改后再进行实名认证");
                return;
            }

            presenter.submit(legalPerson, identityNo,
                    faceImage, backImage, handImage, startDate, endDate, issuedBy, latitude, longitude, cityCode, address);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Both capture methods rely on SystemOcrClient.init, which initViews calls, and on camera
     * permission, which onClick or onSucceed checks first.
     */
    private void takeBackPhoto() {
        SystemOcrClient.getInstance().startCapture("back");
    }

    private void takeFrontPhoto() {
        SystemOcrClient.getInstance().startCapture("front");
    }

    /**
     * The loading shown here stays up until onLocationSuc or onLocationFail dismisses it.
     */
    private void startLocation() {
        LoadingUtils.showLoading(context, null, 0, 60);
        LocationHelper.getInstance().start();
    }

    private void showEndDatePicker() {
        new TimePickerBuilder(this, (date, v) -> onEndDatePicked(date, v))
                .a()
                .w();
    }

    private void showStartDatePicker() {
        new TimePickerBuilder(this, new OnTimeSelectListener() {
            @Override
            public void onTimeSelect(Date date, View v) {
                // Writes the date in yyyy-MM-dd form, the form that submit parses.
                SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
                startDateText.setText(format.format(date));
            }
        })
                .a()
                .w();
    }

    /**
     * fetchCustomer's blocking request runs on the io scheduler, and showCustomer runs on the main
     * thread because it touches views. Errors are only printed, which leaves the name and number
     * empty.
     */
    private void loadCustomerInfo() {
        Observable.create((ObservableOnSubscribe<CustomerBean>) emitter -> fetchCustomer(emitter))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(customerBean -> showCustomer(customerBean), throwable -> throwable.printStackTrace());
    }

    /**
     * Looks up each view by id and attaches listeners. The ids given the click listener here are
     * the same ones onClick switches on, so the two places must change together.
     */
    private void initViews() {
        endDateText = findViewById(2131362434);
        endDateText.setOnClickListener(this);
        endDateLayout = findViewById(2131362416);
        startDateLayout = findViewById(2131362440);
        startDateLayout.setOnClickListener(this);
        nameLayout = findViewById(2131362427);
        findViewById(2131362426);
        longTermCheckBox = findViewById(2131362438);
        longTermCheckBox.setOnCheckedChangeListener((buttonView, isChecked) -> onLongTermChanged(buttonView, isChecked));
        submitButton = findViewById(2131361998);
        submitButton.setOnClickListener(this);
        idNumberText = findViewById(2131362435);
        nameText = findViewById(2131362437);
        startDateText = findViewById(2131362441);
        frontImageView = findViewById(2131362428);
        frontImageView.setOnClickListener(this);
        backImageView = findViewById(2131362429);
        backImageView.setOnClickListener(this);
        handImageView = findViewById(2131362432);
        handImageView.setOnClickListener(this);
        // The OCR client must be initialised before takeFrontPhoto or takeBackPhoto runs.
        SystemOcrClient.getInstance().init(context);
        // The instance is not stored here; the presenter field is filled only when setPresenter is
        // called.
        new UpdateIdCardPresenterImpl(this);
    }


    /**
     * 判断经纬度、地址和城市编码都不为空，且cityCode不为0
     */
    private boolean hasLocationInfo() {
        // All five conditions must hold. For example, latitude, longitude and address all set but
        // cityCode "0" gives false, and so does any of the four being null or empty.
        if ((!TextUtils.isEmpty(latitude) && !TextUtils.isEmpty(longitude))
                && (!TextUtils.isEmpty(address) && !TextUtils.isEmpty(cityCode))
                && !"0".equals(cityCode)) {
            return true;
        }
        return false;
    }

    /**
     * Runs on the io thread for loadCustomerInfo. The string returned by
     * ServerRequests.getCustomerInfo is parsed as JSON into an HttpClientBean. Only a code equal
     * to "00" after trimming, such as " 00 ", counts as success; the mobile data is then parsed
     * again into a CustomerBean and emitted. Any other code emits nothing, and ErrorCodeUtil
     * handles the codes it says need handling.
     */
    private void fetchCustomer(ObservableEmitter<CustomerBean> emitter) throws Exception {
        String url = ServerRequests.getCustomerInfo(context, UrlUtils.getBaseUrl(this),
                UserInfoUtils.getUserId(this), UserInfoUtils.getToken(context));
        HttpClientBean httpClientBean = WalletUtils.getGson().fromJson(url, HttpClientBean.class);
        if (httpClientBean.getCode() != null && "00".equals(httpClientBean.getCode().trim())) {
            CustomerBean customerBean = WalletUtils.getGson().fromJson(httpClientBean.getMobileData(), CustomerBean.class);
            emitter.onNext(customerBean);
        } else {
            if (ErrorCodeUtil.needHandle(httpClientBean.getCode().trim())) {
                ErrorCodeUtil.handle(context, httpClientBean.getCode().trim());
            }
        }
    }

    /**
     * Besides showing the name and number, stores them as the values submit requires. A null bean
     * leaves the screen and the fields unchanged.
     */
    private void showCustomer(CustomerBean customerBean) throws Exception {
        if (customerBean != null) {
            nameText.setText(customerBean.getLegalPerson());
            nameLayout.setVisibility(View.VISIBLE);
            idNumberText.setText(customerBean.getIdentityNo());
            legalPerson = customerBean.getLegalPerson();
            identityNo = customerBean.getIdentityNo();
        }
    }

    /**
     * Only changes the colour of the end date text. The date stays, and submit ignores it while
     * the box is ticked.
     */
    private void onLongTermChanged(CompoundButton buttonView, boolean isChecked) {
        if (isChecked) {
            endDateText.setTextColor(ContextCompat.getColor(this, 2131099813));
        } else {
            endDateText.setTextColor(ContextCompat.getColor(this, R.color.black));
        }
    }

    /**
     * 权限说明框
     */
    private void showRationaleDialog(final int requestCode, final Rationale rationale) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        // Code 301 is the one used for location permission; any other code, such as camera's 302,
        // gets the second message.
        if (requestCode == 301) {
            builder.setTitle(2131887299).setMessage(2131886693);
        } else {
            builder.setTitle(2131887299).setMessage(2131886695);
        }
        builder.setPositiveButton(2131886218, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
                rationale.resume();
            }
        });
        builder.setNegativeButton(2131886217, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
                rationale.cancel();
            }
        });
        builder.show();
    }

    /**
     * Picking a concrete end date unticks long-term and restores black text, so submit then uses
     * the picked date.
     */
    private void onEndDatePicked(Date date, View v) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
        endDateText.setText(format.format(date));
        endDateText.setTextColor(ContextCompat.getColor(this, R.color.black));
        longTermCheckBox.setChecked(false);
    }

    /**
     * Called from onCreate and again from the retry button in onLocationFail. With location
     * permission, it starts location unless LocationHelper.greaterThanP() holds and GPS is off; in
     * that case it only asks to open GPS and does not start location. Without permission, it
     * requests both location permissions under code 301, and the result returns through onSucceed
     * or onFailed.
     */
    private void requestLocation() {
        if (!EventBus.c().j(this)) {
            EventBus.c().q(this);
        }
        LocationHelper.getInstance().setCallBack(this);
        if (AndPermission.hasPermission(context, Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)) {
            if (LocationHelper.greaterThanP() && !LocationHelper.isOPenGPS(this)) {
                LocationHelper.openGps(this);
            } else {
                startLocation();
            }
        } else {
            WalletUtils.requestPermission(this, 301, rationaleListener, Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        }
    }

    @Override
    public void setPresenter(UpdateIdCardPresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void onSubmitError() {
    }

    @Override
    public void onSubmitSuccess() {
        Intent intent = new Intent(this, SuccessActivity.class);
        intent.putExtra("successType", 8);
        // Finishing removes the form, so going back from SuccessActivity does not return to it.
        startActivity(intent);
        finish();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleImageBack(final Event event) {
        if (event.getCode() != 0x10) {
            return;
        }
        try {
            final IDCardResult idCardResult = SystemOcrClient.getInstance().getResult();
            if (idCardResult != null && idCardResult.getIssuedBy() != null) {
                startDate = idCardResult.getStartDate();
                endDate = idCardResult.getEndDate();
                LogUtils.debug(TAG, "signDate = " + startDate + ",expiryDate = " + endDate);

                issuedBy = idCardResult.getIssuedBy();

                String imagePath = SystemOcrClient.getInstance().getImagePath();


                ImageLoader.load(this, new File(imagePath), backImageView);
                backImage = Base64Util.encode(WalletUtils.compressBitmap(WalletUtils.decodeBitmap(imagePath, 400, 800), 1024 * 100));

                // The date rows become visible even when OCR gave no date, so the user can pick
                // one.
                startDateLayout.setVisibility(View.VISIBLE);
                if (!TextUtils.isEmpty(startDate)) {
                    SimpleDateFormat oldFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
                    SimpleDateFormat newFormat = new SimpleDateFormat("yyyyMMdd", Locale.CHINA);
                    Date oldDate = newFormat.parse(startDate);
                    startDateText.setText(oldFormat.format(oldDate));
                }

                endDateLayout.setVisibility(View.VISIBLE);
                if (!TextUtils.isEmpty(endDate)) {
                    // A 长期 end date ticks the long-term box instead of filling the text.
                    if ("长期".equals(endDate)) {
                        longTermCheckBox.setChecked(true);
                        endDateText.setTextColor(ContextCompat.getColor(this, 2131099813));
                    } else {
                        SimpleDateFormat oldFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
                        SimpleDateFormat newFormat = new SimpleDateFormat("yyyyMMdd", Locale.CHINA);
                        Date oldDate = newFormat.parse(endDate);
                        endDateText.setText(oldFormat.format(oldDate));
                        endDateText.setTextColor(ContextCompat.getColor(this, R.color.black));
                    }
                }
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 0 is Activity.RESULT_CANCELED, so a cancelled pick, photo or crop changes nothing.
        if (resultCode == 0)
            return;
        switch (requestCode) {
            case 101:
                Uri selectedImage = data.getData();
                String filePath = null;
                // A Uri with an authority is resolved to a file path through the media DATA
                // column; one without an authority already carries the path. A null cursor, an
                // empty result or a missing column ends without cropping.
                if (!TextUtils.isEmpty(selectedImage.getAuthority())) {
                    Cursor cursor = getContentResolver().query(selectedImage,
                            new String[]{MediaStore.Images.Media.DATA}, null, null, null);
                    if (null == cursor) {
                        return;
                    }
                    try {
                        int index = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
                        if (!cursor.moveToFirst() || index < 0) {
                            return;
                        }
                        filePath = cursor.getString(index);
                    } finally {
                        cursor.close();
                    }
                } else {
                    filePath = selectedImage.getPath();
                }
                Intent intent = new Intent(context, ClipPictureActivity.class);
                intent.putExtra("path", filePath);
                startActivityForResult(intent, 103);
                break;
            case 102:
                if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {  //判断SD卡已经准备就绪，正常工作状态
                    String pathUrl = "";
                    // The expected file name follows imageType: id_card.jpg for HAND, the name
                    // openCamera is given, and id_card_back.jpg for BACK. For any other type the
                    // path stays empty, so the file check below fails.
                    if ("HAND".equals(imageType)) {
                        pathUrl = Environment.getExternalStorageDirectory() + "/" + "id_card.jpg";
                    } else if ("BACK".equals(imageType)) {
                        pathUrl = Environment.getExternalStorageDirectory() + "/" + "id_card_back.jpg";
                    }
                    File file = new File(pathUrl);
                    // When that file is absent, the path is looked up from photoUri instead. With
                    // no photoUri there is nothing to crop, so a message is shown.
                    if (!file.exists()) {
                        if (photoUri == null) {
                            MessageUtils.showToast(this, getResources().getString(2131886849));
                            return;
                        }
                        Cursor cursor = getContentResolver().query(photoUri, new String[]{MediaStore.Images.Media.DATA}, null, null, null);
                        if (cursor != null) {
                            int index = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
                            if (cursor.moveToFirst() && index >= 0) {
                                pathUrl = cursor.getString(index);//获取照片路径
                            }
                            cursor.close();
                        }
                    }
                    //裁剪照片
                    try {
                        Intent cupIntent = new Intent(context, ClipPictureActivity.class);
                        cupIntent.putExtra("path", pathUrl);
                        startActivityForResult(cupIntent, 103);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    MessageUtils.showToast(context, getResources().getString(2131886439));
                }
                break;
            case 103:
                // The crop result arrives as encoded bytes in the bitmap extra. It is always shown
                // in handImageView, but it fills handImage only while imageType is HAND.
                byte[] bis = data.getByteArrayExtra("bitmap");
                Bitmap bp = BitmapFactory.decodeByteArray(bis, 0, bis.length);
                handImageView.setImageBitmap(bp);
                byte[] bs = WalletUtils.compressBitmap(bp, 1024 * 100);
                if ("HAND".equals(imageType)) {
                    handImage = Base64Util.encode(bs);
                }
                break;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case 2131362434:
                //日期控件
                showEndDatePicker();
                break;
            case 2131362440:
                //日期控件
                showStartDatePicker();
                break;
            case 2131362428:
                imageType = "FRONT";
                if (AndPermission.hasPermission(context, Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    //拍照
                    takeFrontPhoto();
                } else {
                    WalletUtils.requestPermission(this, 302, rationaleListener, Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
                }
                break;
            case 2131362429:
                imageType = "BACK";
                if (AndPermission.hasPermission(context, Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    //身份证反面拍照
                    takeBackPhoto();
                } else {
                    WalletUtils.requestPermission(this, 302, rationaleListener, Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
                }
                break;
            case 2131362432:
                imageType = "HAND";
                if (AndPermission.hasPermission(context, Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    photoUri = WalletUtils.openCamera(context, "id_card.jpg", Environment.getExternalStorageDirectory());
                } else {
                    WalletUtils.requestPermission(this, 302, rationaleListener, Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
                }
                break;
            case 2131361998:
                //提交
                submit();
                break;
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(2131558529);

        initBaseView();
        // initViews must run before loadCustomerInfo, because showCustomer writes into the views
        // it looks up.
        initViews();

        requestLocation();    //获取地理位置信息

        loadCustomerInfo();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.c().t(this);
        presenter.destroy();
    }

    @Override
    public void onFailed(int i, @NonNull List<String> list) {
        switch (i) {
            case 301:
                onLocationFail("");
                break;
            case 302:
                Toast.makeText(context, 2131886694, Toast.LENGTH_LONG).show();
                break;
        }
    }

    @Override
    public void onLocationFail(String msg) {
        LoadingUtils.dismissLoading();
        DialogUtil.showConfirmDialog(context,
                getString(2131887299),
                getString(2131886500),
                getString(2131886982),
                getString(2131886221),
                new DialogUtil.ConfirmDialogCallback() {
                    @Override
                    public void onNegativeListener(DialogInterface dialog, DialogAction which) {
                        dialog.dismiss();
                        finish();
                    }

                    @Override
                    public void onPositiveListener(DialogInterface dialog, DialogAction which) {
                        dialog.dismiss();
                        requestLocation();
                    }
                });
    }

    @Override
    public void onLocationSuc(final BDLocation bdLocation) {
        latitude = String.valueOf(bdLocation.getLatitude());
        longitude = String.valueOf(bdLocation.getLongitude());
        address = bdLocation.getAddrStr();
        cityCode = bdLocation.getCityCode();
        if (!hasLocationInfo()) {
            onLocationFail("");
            return;
        }
        LoadingUtils.dismissLoading();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(MessageEvent event) {
        if (event == null) {
            return;
        }

        facePath = event.getPath();

        Bitmap tempBitmap = WalletUtils.decodeBitmap(facePath, 400, 800);
        byte[] bs = WalletUtils.compressBitmap(tempBitmap, 1024 * 100);
        faceImage = Base64Util.encode(bs);

        frontImageView.setImageBitmap(tempBitmap);
    }

    @Override
    @SuppressLint("NewApi")
    public void onRequestPermissionsResult(final int requestCode, @NonNull final String[] permissions, @NonNull final int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        AndPermission.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    @Override
    public void onSucceed(int i, @NonNull List<String> list) {
        switch (i) {
            case 301:
                startLocation();
                break;
            case 302:
                if ("HAND".equals(imageType)) {
                    photoUri = WalletUtils.openCamera(context, "id_card.jpg", Environment.getExternalStorageDirectory());
                } else if ("BACK".equals(imageType)) {
                    takeBackPhoto();
                } else if ("FRONT".equals(imageType)) {
                    takeFrontPhoto();
                }
                break;
        }
    }
}
