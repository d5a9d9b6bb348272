/*
 * Collects a merchant's shop details and up to five shop photos, checks them, and posts them to
 * the server as one form request. Creation starts location lookup, and the presenter later fills
 * or clears the address field through showAddress or showLocationFailure. A photo button records
 * its slot in photoType and creates a capture Uri. A camera result (request 102) resolves the
 * image file path and opens ClipPictureActivity, and its result (request 103) Base64-encodes the
 * clipped bytes into that slot's field and shows a preview. Submitting checks the fields, builds
 * an AuthMerchantParam, and sendMerchantInfo sends the pictures as plain form fields beside the
 * encoded remainder.
 */
package com.talnerel.wallet.activity.auth.auth_merchant_info;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.talnerel.base.BaseApp;
import com.talnerel.base.activity.BaseActivity;
import com.talnerel.base.util.common.DensityUtils;
import com.talnerel.base.util.LoadingUtils;
import com.talnerel.base.util.MessageUtils;
import com.talnerel.base.util.NetworkUtils;
import com.talnerel.base.util.UserInfoUtils;
import com.talnerel.http.common.event.MessageEvent;
import com.talnerel.base.core.iso8583.utils.Base64Util;
import com.google.gson.Gson;
import com.talnerel.base.codec.CodecUtils;
import com.talnerel.http.callback.BaseCallbackObserver;
import com.talnerel.http.core.api.HttpApiManager;
import com.talnerel.http.entity.ResponseBean;
import com.talnerel.http.entity.auth.AuthMerchantParam;
import com.talnerel.http.loc.LocationHelper;
import com.talnerel.wallet.R;
import com.talnerel.wallet.activity.ClipPictureActivity;
import com.talnerel.wallet.util.WalletUtils;
import com.yanzhenjie.permission.AndPermission;
import com.yanzhenjie.permission.PermissionListener;
import com.yanzhenjie.permission.Rationale;
import com.yanzhenjie.permission.RationaleListener;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Implements PermissionListener so that AndPermission results reach onSucceed and onFailed, and
 * AuthMerchantInfoView so that the presenter can call showAddress, showLocationFailure, setStep
 * and setPresenter on this screen.
 */
public class AuthMerchantInfoActivity extends BaseActivity implements PermissionListener, AuthMerchantInfoView {

    /**
     * Assigned by setPresenter in onCreate; it must be set before presenter.onStart and
     * startLocating run, because both call into it.
     */
    AuthMerchantInfoPresenter presenter;

    @BindView(R.id.title_left)
    ImageView titleLeft;
    @BindView(R.id.title_mid)
    TextView titleMid;
    @BindView(R.id.title_right)
    TextView titleRight;
    @BindView(R.id.btn_next)
    Button btnNext;

    @BindView(R.id.et_shop_short_name)
    EditText etShopShortName;
    @BindView(R.id.et_shop_short_name_for_individual)
    EditText etShopShortNameForIndividual;
    @BindView(R.id.view_for_individual)
    View viewForIndividual;
    @BindView(R.id.et_shop_address)
    EditText etShopAddress;
    @BindView(R.id.iv_location)
    ImageView ivLocation;
    /**
     * Whether this button is checked decides which shop-name field submit reads, whether photos
     * are required, and which company type submitAuth sends.
     */
    @BindView(R.id.rb_self_employed)
    RadioButton rbSelfEmployed;
    @BindView(R.id.rb_individual_business)
    RadioButton rbIndividualBusiness;
    @BindView(R.id.radioGroup)
    RadioGroup timeListText;
    @BindView(R.id.et_user_name)
    EditText etUserName;
    @BindView(R.id.et_phone_number)
    EditText etPhoneNumber;

    @BindView(R.id.tv_door_photo)
    TextView tvDoorPhoto;
    @BindView(R.id.iv_door_photo)
    ImageView ivDoorPhoto;
    @BindView(R.id.tv_premises_photo)
    TextView tvPremisesPhoto;
    @BindView(R.id.iv_premises_photo)
    ImageView ivPremisesPhoto;
    @BindView(R.id.tv_tenancy_agreements_photo)
    TextView tvTenancyAgreementsPhoto;
    @BindView(R.id.iv_tenancy_agreements_photo)
    ImageView ivTenancyAgreementsPhoto;
    @BindView(R.id.tv_cashier_desk_photo)
    TextView tvCashierDeskPhoto;
    @BindView(R.id.iv_cashier_desk_photo)
    ImageView ivCashierDeskPhoto;
    @BindView(R.id.tv_business_license_photo)
    TextView tvBusinessLicensePhoto;
    @BindView(R.id.iv_business_license_photo)
    ImageView ivBusinessLicensePhoto;
    @BindView(R.id.id_idcard_img)
    ConstraintLayout idIdcardImg;
    @BindView(R.id.ll_user_name)
    LinearLayout llUserName;
    @BindView(R.id.ll_phone_number)
    LinearLayout llPhoneNumber;
    @BindView(R.id.ll_shop_short_name)
    LinearLayout llShopShortName;
    @BindView(R.id.ll_shop_short_name_for_individual)
    LinearLayout llShopShortNameForIndividual;
    @BindView(R.id.ll_shop_address)
    LinearLayout llShopAddress;
    @BindView(R.id.tv_tips)
    TextView tvTips;
    @BindView(R.id.view)
    View view;

    /**
     * One capture Uri per photo slot, created when that slot's button is pressed with the
     * permissions granted. onActivityResult reads a Uri only when the expected file is missing,
     * and passes it to getImagePathFromUri.
     */
    private Uri doorPhotoUri;
    private Uri premisesPhotoUri;
    private Uri cashierDeskUri;
    private Uri licenseUri;
    private Uri tenancyAgreementUri;
    //门头照片
    private String doorPhotoPath = "";
    //经营场所照片
    private String premisesPhotoPath = "";
    //收银台照片
    private String cashierDeskPath = "";
    //营业执照照片
    private String licensePath = "";
    //租赁合同或产权证明照片
    private String tenancyAgreementPath = "";

    /**
     * Base64 text of each clipped image, set on request 103. An empty value means the photo has
     * not been taken yet; it drives both the checks in submit and which keys submitAuth adds to
     * noEncryptKey.
     */
    private String doorPhotoPic = "";
    private String premisesPhotoPic = "";
    private String cashierDeskPic = "";
    private String leasePic = "";
    /**
     * Holds the Base64 text of the clipped license image (see request 103), while licensePath
     * holds its file path. It starts as null, which TextUtils.isEmpty treats the same as empty.
     */
    private String businessLicensePath;   //营业执照照片

    /**
     * Remembers which of the five slots the current capture belongs to: DOOR_PHOTO,
     * PREMISES_PHOTO, CASHIER_DESK, LICENSE or TENANCY_AGREEMENT. onClick, onActivityResult and
     * showPhoto share it, so only one capture can be in progress, and pressing another photo
     * button replaces it.
     */
    private String photoType = "";

    //门店简称
    private String shopName;
    //联系人姓名
    private String linkManName;
    //手机号
    private String phoneNumber;
    //门店地址
    private String shopAddress;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initWindow();
        setContentView(R.layout.activity_auth_merchant_info);
        // Views must be bound before switchMerchantType and the title below touch them.
        ButterKnife.bind(this);
        setPresenter(new AuthMerchantInfoPresenterImpl(this,this));
        presenter.onStart();

        titleMid.setText(getString(R.string.text_merchant_json_info));

        // Opens in the self-employed layout, with the license and tenancy photo slots hidden.
        switchMerchantType(false);
        // Registers with EventBus and asks for location permission or starts locating; onDestroy
        // removes that registration.
        startLocating();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        presenter.onDestroy();
        // Pairs with the single register call in startLocating.
        EventBus.getDefault().unregister(this);
    }

    @OnClick({R.id.title_left, R.id.rb_individual_business, R.id.rb_self_employed, R.id.iv_location, R.id.iv_door_photo, R.id.iv_premises_photo, R.id.iv_cashier_desk_photo, R.id.iv_business_license_photo, R.id.iv_tenancy_agreements_photo, R.id.btn_next})
    public void onClick(View view) {

        // Dispatches on the view id; ids not in the annotation's list fall to default and do
        // nothing.
        switch (view.getId()) {
            case R.id.title_left:

                onBackClick();
                break;

            case R.id.btn_next:

                    submit();

                break;

            case R.id.rb_self_employed:
                switchMerchantType(false);
                break;
            case R.id.rb_individual_business:
                switchMerchantType(true);
                break;
            case R.id.iv_location:
                // With both location permissions granted and GPS switched off on newer Android,
                // the GPS settings are opened and the method returns without locating, so the user
                // has to tap again. Without the permissions, request code 301 is used, and
                // onSucceed then starts locating.
                if (AndPermission.hasPermission(context, Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)) {
                    if (LocationHelper.greaterThanP() && !LocationHelper.isOPenGPS(this)) {
                        LocationHelper.openGps(this);
                        return;
                    }
                    // The callback is registered before location starts. The startup path in
                    // startLocating calls only startLocation.
                    presenter.registerLocationCallback();
                    presenter.startLocation();

                } else {
                    WalletUtils.requestPermissions(this, 301, rationaleListener,  Manifest.permission.ACCESS_FINE_LOCATION,  Manifest.permission.ACCESS_COARSE_LOCATION);
                }
                break;
            case R.id.iv_door_photo:
                // photoType is set before the permission check, so the slot is remembered even
                // when the permissions are being requested instead.
                photoType = "DOOR_PHOTO";
                if (AndPermission.hasPermission(context, Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    // Each slot uses its own file name in external storage, and onActivityResult
                    // rebuilds the same names from photoType. For example, the door photo uses
                    // buss_lic_out.jpg. Renaming one here means renaming it there as well.
                    doorPhotoUri = WalletUtils.createCaptureUri(context, "buss_lic_out.jpg", Environment.getExternalStorageDirectory());
                } else {
                    // Request code 302 covers camera and storage. onFailed shows a
                    // storage-permission toast for it, and onSucceed takes no action for it, so
                    // after a grant the user taps the photo again.
                    WalletUtils.requestPermissions(this, 302, rationaleListener,  Manifest.permission.CAMERA,  Manifest.permission.WRITE_EXTERNAL_STORAGE);
                }
                break;
            case R.id.iv_premises_photo:
                photoType = "PREMISES_PHOTO";
                if (AndPermission.hasPermission(context, Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    premisesPhotoUri = WalletUtils.createCaptureUri(context, "buss_premises.jpg", Environment.getExternalStorageDirectory());
                } else {
                    WalletUtils.requestPermissions(this, 302, rationaleListener,  Manifest.permission.CAMERA,  Manifest.permission.WRITE_EXTERNAL_STORAGE);
                }
                break;
            case R.id.iv_cashier_desk_photo:
                photoType = "CASHIER_DESK";
                if (AndPermission.hasPermission(context, Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    cashierDeskUri = WalletUtils.createCaptureUri(context, "buss_cashier_desk.jpg", Environment.getExternalStorageDirectory());
                } else {
                    WalletUtils.requestPermissions(this, 302, rationaleListener,  Manifest.permission.CAMERA,  Manifest.permission.WRITE_EXTERNAL_STORAGE);
                }

                break;
            case R.id.iv_business_license_photo:
                photoType = "LICENSE";
                if (AndPermission.hasPermission(context, Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    licenseUri = WalletUtils.createCaptureUri(context, "buss_lic.jpg", Environment.getExternalStorageDirectory());
                } else {
                    WalletUtils.requestPermissions(this, 302, rationaleListener,  Manifest.permission.CAMERA,  Manifest.permission.WRITE_EXTERNAL_STORAGE);
                }

                break;
            case R.id.iv_tenancy_agreements_photo:
                photoType = "TENANCY_AGREEMENT";
                if (AndPermission.hasPermission(context, Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    tenancyAgreementUri = WalletUtils.createCaptureUri(context, "buss_tenancy_agreement.jpg", Environment.getExternalStorageDirectory());
                } else {
                    WalletUtils.requestPermissions(this, 302, rationaleListener,  Manifest.permission.CAMERA,  Manifest.permission.WRITE_EXTERNAL_STORAGE);
                }

                break;
            default:
                break;
        }
    }

    /**
     * 检验输入框
     */
    private void submit() {

        // Network is checked before any field. A stray loading dialog is dismissed so the toast is
        // not hidden behind it.
        if(!NetworkUtils.isNetworkAvailable(context)) {

            LoadingUtils.dismissLoading();

            MessageUtils.showToast(context, getString(R.string.text_network_error));

            return;

        }

        // Reads whichever shop-name field matches the selected type, because switchMerchantType
        // shows only one of the two.
        shopName = rbSelfEmployed.isChecked() ? etShopShortName.getText().toString() : etShopShortNameForIndividual.getText().toString();
        linkManName = etUserName.getText().toString();
        phoneNumber = etPhoneNumber.getText().toString();
        shopAddress = etShopAddress.getText().toString();

        // The checks run in a fixed order, and the first failure shows its message and stops. For
        // example, with both the name and the phone empty, only the store-name message appears.
        if (TextUtils.isEmpty(shopName)) {

            showMessage(getString(R.string.name_store_null));

            return;
        }

        if (TextUtils.isEmpty(linkManName)) {

            showMessage(getString(R.string.username_null));

            return;
        }

        if (TextUtils.isEmpty(phoneNumber)) {

            showMessage(getString(R.string.phone_store_null));

            return;
        }

        if (TextUtils.isEmpty(shopAddress)) {

            showMessage(getString(R.string.address_null));

            return;
        }

        // Photos are required only for the individual-business type. A self-employed merchant can
        // submit with no photos, and any photos already taken are still sent.
        if (rbIndividualBusiness.isChecked()) {

            if (TextUtils.isEmpty(doorPhotoPic)) {
                showMessage("请上传门头照片");
                return;
            }
            if (TextUtils.isEmpty(premisesPhotoPic)) {
                showMessage("请上传经营场所照片");
                return;
            }
            if (TextUtils.isEmpty(cashierDeskPic)) {

                showMessage("请上传收银台照片");

                return;
            }

            // The license check reads businessLicensePath, the field that holds the license's
            // Base64 text.
            if (TextUtils.isEmpty(businessLicensePath)) {
                showMessage("请上传营业执照照片");
                return;
            }

            if (TextUtils.isEmpty(leasePic)) {
                showMessage("请上传租赁合同或产权证明照片");
                return;
            }
        }
        submitAuth();
    }


    /**
     * 判断是否获取到地址
     */
    private boolean hasShopAddress() {
        // TextUtils.isEmpty tests only for zero length, so an address of spaces counts as present.
        return !TextUtils.isEmpty(etShopAddress.getText().toString());
    }


    /**
     * 开始定位
     */
    private void startLocating() {
        // Called only from onCreate. A second registration of the same object would make EventBus
        // throw, so calling this method again needs the register call moved.
        EventBus.getDefault().register(this);

        // Locating starts only with both location permissions. Otherwise code 301 is requested,
        // and a grant leads to presenter.startLocation through onSucceed.
        if (AndPermission.hasPermission(context, Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)) {
            presenter.startLocation();
        } else {
            WalletUtils.requestPermissions(this, 301, rationaleListener,  Manifest.permission.ACCESS_FINE_LOCATION,  Manifest.permission.ACCESS_COARSE_LOCATION);
        }
    }

    /**
     * 切换商户类型
     * @param boo true 个体户，false 个人商户
     */
    private void switchMerchantType(boolean boo) {

        // Switching type only changes visibility and never clears entered text or taken photos.
        // The license slot turns INVISIBLE and keeps its space, while the tenancy slot turns GONE
        // and collapses.
        if (boo) {
            llShopShortName.setVisibility(View.GONE);
            view.setVisibility(View.GONE);
            llShopShortNameForIndividual.setVisibility(View.VISIBLE);
            viewForIndividual.setVisibility(View.VISIBLE);

            tvBusinessLicensePhoto.setVisibility(View.VISIBLE);
            ivBusinessLicensePhoto.setVisibility(View.VISIBLE);
            tvTenancyAgreementsPhoto.setVisibility(View.VISIBLE);
            ivTenancyAgreementsPhoto.setVisibility(View.VISIBLE);

        } else {
            llShopShortNameForIndividual.setVisibility(View.GONE);
            viewForIndividual.setVisibility(View.GONE);
            llShopShortName.setVisibility(View.VISIBLE);
            view.setVisibility(View.VISIBLE);

            tvBusinessLicensePhoto.setVisibility(View.INVISIBLE);
            ivBusinessLicensePhoto.setVisibility(View.INVISIBLE);
            tvTenancyAgreementsPhoto.setVisibility(View.GONE);
            ivTenancyAgreementsPhoto.setVisibility(View.GONE);
        }

    }

    private void submitAuth() {

        // The loading dialog opened here is closed by the callbacks in sendMerchantInfo, or by its
        // encode-failure branch.
        LoadingUtils.showLoading(context, null, 0, 60);
        //实体类
        AuthMerchantParam BindMarketParam = new AuthMerchantParam();
        // The account credentials come from UserInfoUtils rather than from the form.
        BindMarketParam.setUsername(UserInfoUtils.getUserId(this));
        BindMarketParam.setLoginKey(UserInfoUtils.getLoginKey(BaseApp.getAppContext()));
        BindMarketParam.setMerKey(UserInfoUtils.getMerKey(BaseApp.getAppContext()));
        BindMarketParam.setShopName(shopName);
        BindMarketParam.setLinkMan(linkManName);
        BindMarketParam.setPhoneNo(phoneNumber);
        BindMarketParam.setAddress(shopAddress);
        // Premises photo is set unconditionally here and again below; its key is added to
        // noEncryptKey only when it is non-empty.
        BindMarketParam.setShopInsidePic(premisesPhotoPic);
        //不加密的字段名，以逗号分隔
        StringBuffer noEncryptKey = new StringBuffer();

        // Each non-empty picture is set and its field name appended with a trailing comma. For
        // example, with only the door and cashier photos the list reads shopHeadPic,cashierPic,
        // and the trailing comma is kept.
        if (!TextUtils.isEmpty(doorPhotoPic)) {
            BindMarketParam.setShopHeadPic(doorPhotoPic);
            noEncryptKey.append("shopHeadPic,");
        }

        if (!TextUtils.isEmpty(premisesPhotoPic)) {
            BindMarketParam.setShopInsidePic(premisesPhotoPic);
            noEncryptKey.append("shopInsidePic,");
        }

        if (!TextUtils.isEmpty(cashierDeskPic)) {
            BindMarketParam.setCashierPic(cashierDeskPic);
            noEncryptKey.append("cashierPic,");
        }

        // Self-employed sends type B with no license or lease. Individual business sends C
        // together with both pictures. If neither button is checked, no type and neither picture
        // is set.
        if (rbSelfEmployed.isChecked()) {
            BindMarketParam.setCompanyType("B");

        } else if (rbIndividualBusiness.isChecked()) {
            BindMarketParam.setCompanyType("C");
            // License and lease are set even when empty, but their keys are appended only when
            // they are non-empty.
            BindMarketParam.setBusinessLicenesPic(businessLicensePath);
            BindMarketParam.setLeasePic(leasePic);

            if (!TextUtils.isEmpty(businessLicensePath)) {
                noEncryptKey.append("businessLicenesPic,");
            }
            if (!TextUtils.isEmpty(leasePic)) {
                noEncryptKey.append("leasePic,");
            }

        }

        // The list of plain field names travels inside the encoded JSON, because sendMerchantInfo
        // encodes the param after it has removed the pictures.
        BindMarketParam.setNoEncryptKey(noEncryptKey.toString());
        sendMerchantInfo(BindMarketParam);
    }

    /**
     * Sends the shop data encoded and the pictures named in noEncryptKey as plain fields beside it
     * (requestType additionalAnyInfoHandle, flag updateMerchantInfo).
     */
    private void sendMerchantInfo(AuthMerchantParam param) {
        // The two arrays are parallel, so index i pairs a field name with its getter value; adding
        // a picture means extending both in the same position. Null or empty pictures are skipped,
        // so they appear neither in the form nor in the JSON.
        Map<String, String> form = new HashMap<>();
        String[] pictureNames = {"shopHeadPic", "shopInsidePic", "cashierPic", "businessLicenesPic", "leasePic"};
        String[] pictures = {param.getShopHeadPic(), param.getShopInsidePic(), param.getCashierPic(),
                param.getBusinessLicenesPic(), param.getLeasePic()};
        for (int i = 0; i < pictures.length; i++) {
            if (!TextUtils.isEmpty(pictures[i])) {
                form.put(pictureNames[i], pictures[i]);
            }
        }
        // The pictures are cleared so that Gson, which omits null fields by default, leaves them
        // out of the encoded JSON. This changes the caller's param object.
        param.setShopHeadPic(null);
        param.setShopInsidePic(null);
        param.setCashierPic(null);
        param.setBusinessLicenesPic(null);
        param.setLeasePic(null);
        String encryptData;
        try {
            // If encoding fails, the loading dialog is closed, a generic error is shown and
            // nothing is sent.
            encryptData = CodecUtils.encode(new Gson().toJson(param));
        } catch (Exception e) {
            hideLoading();
            showMessage(getString(R.string.request_error_msg));
            return;
        }
        // Fixed routing fields sent with every submission of this form.
        form.put("requestType", "additionalAnyInfoHandle");
        form.put("flag", "updateMerchantInfo");
        form.put("encryptData", encryptData);
        // The signature is whatever HttpApiManager.decodeOrNull returns for the encoded text.
        form.put("signature", HttpApiManager.decodeOrNull(encryptData));
        form.put("validate", "true");
        // The request runs on the io scheduler, and the callbacks run on the main thread so they
        // can touch views and call finish.
        HttpApiManager.getInstance().getApiService().postFormMap(form)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseCallbackObserver<ResponseBean>(BaseApp.getAppContext()) {
                    @Override
                    public void onNext(ResponseBean bean) {
                        hideLoading();
                        // Only the code 00 counts as success; the toast is shown and the screen
                        // closes. Any other code shows the server's message, and a null bean shows
                        // the generic error.
                        if (bean != null && "00".equals(bean.getCode())) {
                            MessageUtils.showToast(context, getString(R.string.merchant_info_submitted));
                            finish();
                        } else {
                            showMessage(bean == null ? getString(R.string.request_error_msg) : bean.getMsg());
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        hideLoading();
                        // A throwable with no message falls back to the generic request error
                        // text.
                        showMessage(TextUtils.isEmpty(e.getMessage()) ? getString(R.string.request_error_msg) : e.getMessage());
                    }
                });
    }

    @Override
    public void showAddress(String address) {

        // An address from the presenter is written into the field as it is. A null or empty
        // address leaves the field empty and shows the location-error toast.
        hideLoading();

        etShopAddress.setText(address);

        if (!hasShopAddress()) {

            MessageUtils.showToast(context, getString(R.string.text_location_error));

            hideLoading();
        }
    }

    @Override
    public void showLocationFailure() {

        hideLoading();

        // The field is cleared so that an earlier address cannot be submitted; submit then stops
        // on address_null until the user types an address.
        etShopAddress.setText("");

        MessageUtils.showToast(context, getString(R.string.text_location_error));

    }

    @Override
    public void onFailed(int requestCode, List<String> grantedPermissions) {
        // 301 is the location request and 302 is the camera and storage request; other codes are
        // ignored.
        switch (requestCode) {
            case 301:
                MessageUtils.showToast(context,getString(R.string.text_set_location_permission));
                break;
            case 302:
                MessageUtils.showToast(context,getString(R.string.text_set_storage_permission));
                break;
        }
    }

    @Override
    public void onSucceed(int requestCode, List<String> grantedPermissions) {
        // Only a location grant acts at once. A camera or storage grant does not create a capture
        // Uri.
        if(requestCode == 301){
            presenter.startLocation();
        }
    }

    @Override
    public void setPresenter(AuthMerchantInfoPresenter presenter) {
        this.presenter = presenter;
    }

    @SuppressLint("NewApi")
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Hands the result to AndPermission, which reports back through onSucceed or onFailed on
        // this listener.
        AndPermission.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(MessageEvent event) {
    }


    /**
     * Shown when the system says a rationale is needed. Resume continues the pending permission
     * request, and cancel ends it.
     */
    private RationaleListener rationaleListener = new RationaleListener() {
        @Override public void showRequestPermissionRationale(int requestCode, final Rationale rationale) {
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setTitle(R.string.tip).setMessage(R.string.text_set_permission);
            builder.setPositiveButton(R.string.resume, (dialog, which) -> {
                dialog.cancel();
                rationale.resume();
            });

            builder.setNegativeButton(R.string.cancel, (dialog, which) -> {
                dialog.cancel();
                rationale.cancel();
            });
            builder.show();
        }
    };


    /**
     * 相机回调
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // RESULT_CANCELED is 0, so a cancelled camera or clip screen changes nothing.
        if (resultCode != 0) {

            //相机回调
            if (requestCode == 102) {
                String imagPath = null;

                // Without mounted external storage no path can be built, and the no-SD-card toast
                // is shown.
                if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {

                    String path = "";

                    // The expected file is rebuilt from photoType with the same names used in
                    // onClick. An unknown photoType leaves the path empty.
                    switch (photoType) {
                        case "DOOR_PHOTO":
                            path = Environment.getExternalStorageDirectory() + "/" + "buss_lic_out.jpg";
                            break;
                        case "PREMISES_PHOTO":
                            path = Environment.getExternalStorageDirectory() + "/" + "buss_premises.jpg";
                            break;
                        case "CASHIER_DESK":
                            path = Environment.getExternalStorageDirectory() + "/" + "buss_cashier_desk.jpg";
                            break;
                        case "LICENSE":
                            path = Environment.getExternalStorageDirectory() + "/" + "buss_lic.jpg";
                            break;
                        case "TENANCY_AGREEMENT":
                            path = Environment.getExternalStorageDirectory() + "/" + "buss_tenancy_agreement.jpg";
                            break;
                    }

                    File file = new File(path);

                    // If the file is missing at the expected path, the media store is asked
                    // through the slot's Uri; otherwise the path is used directly. For example, an
                    // existing door photo gives the external storage directory plus
                    // /buss_lic_out.jpg.
                    if (!file.exists()) {

                        switch (photoType) {
                            case "DOOR_PHOTO":
                                imagPath = getImagePathFromUri(doorPhotoUri, path);
                                break;
                            case "PREMISES_PHOTO":
                                imagPath = getImagePathFromUri(premisesPhotoUri, path);
                                break;
                            case "CASHIER_DESK":
                                imagPath = getImagePathFromUri(cashierDeskUri, path);
                                break;
                            case "LICENSE":
                                imagPath = getImagePathFromUri(licenseUri, path);
                                break;
                            case "TENANCY_AGREEMENT":
                                imagPath = getImagePathFromUri(tenancyAgreementUri, path);
                                break;
                            default:
                                imagPath = path;
                                break;
                        }
                    } else {
                        imagPath = path;
                    }

                    // The resolved path is stored for the slot so that request 103 can preview it
                    // with showPhoto.
                    switch (photoType) {
                        case "DOOR_PHOTO":
                            doorPhotoPath = imagPath;
                            break;
                        case "PREMISES_PHOTO":
                            premisesPhotoPath = imagPath;
                            break;
                        case "CASHIER_DESK":
                            cashierDeskPath = imagPath;
                            break;
                        case "LICENSE":
                            licensePath = imagPath;
                            break;
                        case "TENANCY_AGREEMENT":
                            tenancyAgreementPath = imagPath;
                            break;
                    }
                    try {
                        // The clipper receives the path and returns request 103, with the clipped
                        // image bytes under the extra named bitmap.
                        Intent ii = new Intent(context, ClipPictureActivity.class);
                        ii.putExtra("path", imagPath);
                        startActivityForResult(ii, 103);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                } else {
                    MessageUtils.showToast(context
                            , getResources().getString(R.string.record_no_sdcard));
                }
            } else if (requestCode == 103) {
                // The clipped bytes become the slot's Base64 field first. The preview is then
                // decoded from the stored path, and showPhoto deletes that file afterwards.
                byte[] imageBytes = data.getByteArrayExtra("bitmap");

                switch (photoType) {
                    case "DOOR_PHOTO":
                        doorPhotoPic = Base64Util.encode(imageBytes);
                        showPhoto(doorPhotoPath);
                        break;
                    case "PREMISES_PHOTO":
                        premisesPhotoPic = Base64Util.encode(imageBytes);
                        showPhoto(premisesPhotoPath);
                        break;
                    case "CASHIER_DESK":
                        cashierDeskPic = Base64Util.encode(imageBytes);
                        showPhoto(cashierDeskPath);
                        break;
                    case "LICENSE":
                        businessLicensePath = Base64Util.encode(imageBytes);
                        showPhoto(licensePath);
                        break;
                    case "TENANCY_AGREEMENT":
                        leasePic = Base64Util.encode(imageBytes);
                        showPhoto(tenancyAgreementPath);
                        break;
                }
            }
        }
    }

    /**
     * 根据拍摄图片的Uri，获取图片路径
     */
    public String getImagePathFromUri(Uri uri, String photoPath) {
        // Returns photoPath unchanged when the Uri is null, after a failure toast, or when the
        // query returns no cursor; otherwise it returns the media store's DATA column.
        if (uri != null) {
            String[] proj = {
                    MediaStore.Images.Media.DATA
            };
            @SuppressLint("Recycle")
            Cursor cursor = getContentResolver().query(uri, proj, null, null, null);
            if (cursor != null) {
                int column_index = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
                //将光标移至开头 ，这个很重要，不小心很容易引起越界
                cursor.moveToFirst();
                //最后根据索引值获取图片路径
                photoPath = cursor.getString(column_index);
                // Closed here after the single read, so the cursor is not kept open.
                cursor.close();
            }
        } else {
            MessageUtils.showToast(this, getResources().getString(R.string.fail_to_obtain_photo));
        }

        return photoPath;
    }

    public void showPhoto(String path) {

        // Any loading dialog is dismissed unless the activity is finishing.
        if (!isFinishing()) {
            LoadingUtils.dismissLoading();
        }

        try {
            if (!TextUtils.isEmpty(path)) {

                // Decodes a bitmap sampled for a preview of 163 by 108 dp, converted to pixels,
                // instead of loading the full image.
                Bitmap LogoBitmap = WalletUtils.decodeSampledBitmap(path, DensityUtils.dp2px(163), DensityUtils.dp2px(108));

                switch (photoType) {
                    case "DOOR_PHOTO":
                        ivDoorPhoto.setImageBitmap(LogoBitmap);
                        break;
                    case "PREMISES_PHOTO":
                        ivPremisesPhoto.setImageBitmap(LogoBitmap);
                        break;
                    case "CASHIER_DESK":
                        ivCashierDeskPhoto.setImageBitmap(LogoBitmap);
                        break;
                    case "LICENSE":
                        ivBusinessLicensePhoto.setImageBitmap(LogoBitmap);
                        break;
                    case "TENANCY_AGREEMENT":
                        ivTenancyAgreementsPhoto.setImageBitmap(LogoBitmap);
                        break;
                }

                // The file is deleted after the preview is set. The bitmap stays in memory and the
                // upload uses the stored Base64 text, so nothing later reads the file.
                File file = new File(path);

                if (file.exists()) {
                    file.delete();
                }
            }


        } catch (Exception e) {
            // Decode or delete errors are printed and ignored, so the slot keeps its Base64 text
            // but may show no preview.
            e.printStackTrace();
        }
    }

    public void hideLoading() {

        // Closes the shared loading dialog; it is used both by the presenter and by the network
        // callbacks.
        LoadingUtils.dismissLoading();
    }

    @Override
    public void setStep(int soTimeout) {

        // Lets the presenter show a loading dialog with an empty message and its own timeout.
        LoadingUtils.showLoading(context, "", 0, soTimeout);

    }
}
