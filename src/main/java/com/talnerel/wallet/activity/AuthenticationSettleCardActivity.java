/*
 * Collects and submits the user's settlement bank card: the card number and bank (typed or filled
 * from a card scan), the bank's province/city, a branch bank, a mobile number and a compressed
 * card photo. Either entry point starts the activity with a "flag" extra of next or update. The
 * flag sets the button label, which server call toCheckInfo makes, and what the handler does on
 * success or failure. Network calls run on a background thread, and handleResult posts
 * SUBMIT_SUCCESS, SUBMIT_FAILED or SUBMIT_ERROR messages to the main-thread handler for all UI
 * work. A location lookup and reverse geocode fill aProvince/aCity, which are passed into the bank
 * address dialog.
 */
package com.talnerel.wallet.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.SpinnerAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.mapapi.SDKInitializer;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.baidu.ocr.sdk.OCR;
import com.baidu.ocr.sdk.OnResultListener;
import com.baidu.ocr.sdk.exception.OCRError;
import com.baidu.ocr.sdk.model.AccessToken;
import com.talnerel.wallet.R;
import com.talnerel.wallet.adapter.StringSpinnerAdapter;
import com.talnerel.wallet.application.OApplication;
import com.talnerel.wallet.bean.BankInfoInterface;
import com.talnerel.wallet.bean.BindPos;
import com.talnerel.http.entity.HttpClientBean;
import com.talnerel.wallet.camera.OCRClient;
import com.talnerel.wallet.iso8583.utils.ISO8583Utile;
import com.talnerel.base.util.ActivityStack;
import com.talnerel.wallet.util.SaveInfoUtil;
import com.talnerel.wallet.util.ServerInterface;
import com.talnerel.wallet.util.EditTextBinder;
import com.talnerel.wallet.util.Utils;
import com.yanzhenjie.permission.AndPermission;
import com.yanzhenjie.permission.PermissionListener;
import com.yanzhenjie.permission.Rationale;
import com.yanzhenjie.permission.RationaleListener;
import com.yanzhenjie.permission.SettingService;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;
import com.talnerel.wallet.activity.result.ResultActivity;
import com.talnerel.wallet.main.MainActivity;
import com.talnerel.wallet.activity.bind_card.BindCreditCardActivity;

/**
 * @Des: 结算卡信息验证
 */
@SuppressLint("NewApi")
public class AuthenticationSettleCardActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemSelectedListener, PermissionListener {

    /**
     * Passed to every Utils.isLogInfo/isLogError call in this class, so card numbers, bank names
     * and server responses are logged while it is true.
     */
    private static final boolean isLog = true;
    private static final String TAG = "AuthenticationSettleCardActivity";

    private ImageView iv_scan, title_left;
    private Spinner spinner_bank1;
    private Button btn_submit;
    private TextView tv_select_bank_address1, tv_select_branch_bank, title_mid;

    private StringSpinnerAdapter adapter;
    private List<String> bankList = new ArrayList<String>();
    /**
     * bankCode comes from the spinner position via getBankCode. openBankName and alliedBankCode
     * come from the branch search result and are cleared whenever a different bank is chosen.
     * bankName is assigned only from a card scan.
     */
    private String bankCode, bankCardNumber, bankName, phoneNo, openBankName, alliedBankCode, cardType = "Debit";
    private EditText et_personal_balance_account, et_phone_number;
    /**
     * error_bankCard_num and error_iphone hold the card/phone pair of the last "card
     * authentication failed" response, and error_times counts repeats of that same pair in
     * handleResult.
     */
    private String flag, province, city, cardPicStr, filePath, error_bankCard_num, error_iphone;
    private static final String NEXT = "next";
    private static final String UPDATE = "update";

    private int error_times = 0;

    /**
     * Request codes are kept distinct so permission callbacks and onActivityResult can tell the
     * camera permission, settings screen, card capture and branch search apart.
     */
    private static final int REQUEST_CODE_PERMISSION_CAMERA = 100;
    private static final int REQUEST_CODE_PERMISSION_LOCATION = 300;
    private static final int REQUEST_CODE_SETTING = 200;
    private static final int REQUEST_CODE_CAMERA = 400;
    private static final int SEARCH_BRANCH_BANK = 1;

    /**
     * Order matters: views must be bound before anything touches them, and bankList must be filled
     * by initBankList before setData wraps it in the spinner adapter.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.authentication_settle_card_old);
        bindView();
        initBankList();
        initAccessTokenWithAkSk();
        setData();
        bindListeners();
    }

    /**
     * Both address and branch views start unclickable. Choosing a bank enables the address view,
     * and finishing the address dialog enables the branch view, so branches are always searched
     * for a chosen bank.
     */
    private void bindListeners() {
        iv_scan.setOnClickListener(this);

        tv_select_bank_address1.setOnClickListener(this);
        tv_select_branch_bank.setOnClickListener(this);
        btn_submit.setOnClickListener(this);
        title_left.setOnClickListener(this);

        spinner_bank1.setOnItemSelectedListener(this);
        tv_select_bank_address1.setClickable(false);
        tv_select_branch_bank.setClickable(false);
        new EditTextBinder("bankCard", et_personal_balance_account);
    }

    private void setData() {
        error_times = 0;
        title_mid.setText(getString(R.string.balance_card));

        adapter = new StringSpinnerAdapter(this, bankList);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner_bank1.setAdapter(adapter);

        // Without a flag extra the button keeps its layout text, and toCheckInfo will pass
        // validation but start no request, because it only acts on next or update.
        if (getIntent() != null && getIntent().getStringExtra("flag") != null) {
            flag = getIntent().getStringExtra("flag");

            if (NEXT.equals(flag)) {
                btn_submit.setText(getString(R.string.next));
            } else if (UPDATE.equals(flag)) {
                btn_submit.setText(getString(R.string.submit));
            }
        }

        //获取当前经纬度
        mLocClient = new LocationClient(getApplicationContext());
        mLocClient.registerLocationListener(myLocationListener);
        SDKInitializer.initialize(getApplicationContext());
        mSearch = GeoCoder.newInstance();
        toReLocation();
    }

    private void bindView() {
        iv_scan = (ImageView) findViewById(R.id.iv_scan);
        spinner_bank1 = (Spinner) findViewById(R.id.spinner_bank1);
        tv_select_bank_address1 = (TextView) findViewById(R.id.tv_select_bank_address1);
        tv_select_branch_bank = (TextView) findViewById(R.id.tv_select_branch_bank);
        et_phone_number = (EditText) findViewById(R.id.et_phone_number);
        btn_submit = (Button) findViewById(R.id.btn_submit);
        title_left = (ImageView) findViewById(R.id.title_left);
        title_mid = (TextView) findViewById(R.id.title_mid);
        et_personal_balance_account = (EditText) findViewById(R.id.et_personal_balance_account);
    }

    /**
     * Gives anonymous classes and inner listeners a Context that is this activity rather than the
     * inner instance.
     */
    private Context getThisActivity() {
        return AuthenticationSettleCardActivity.this;
    }


    /**
     * Handles two results: a finished card capture (REQUEST_CODE_CAMERA with RESULT_OK) and a
     * return from BranchBankSearchActivity (SEARCH_BRANCH_BANK).
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The capture result is not read from the Intent but from the OCRClient singleton, which
        // holds the number, bank name and picture path from the last captureForSettleCard call.
        if (requestCode == REQUEST_CODE_CAMERA && resultCode == RESULT_OK) {
            bankCardNumber = OCRClient.getInstance(this).getBankCardNumber();
            bankName = OCRClient.getInstance(this).getBankName();
            filePath = OCRClient.getInstance(this).getCardPicPath();
            Utils.isLogInfo(TAG, "bankCardNumber = " + bankCardNumber + ",bankName = " + bankName, isLog);
            // The bank name is matched against spinner items by substring. A match changes the
            // selection, which runs onItemSelected and so resets bankCode and any chosen branch;
            // an empty name leaves the spinner as it was.
            et_personal_balance_account.setText(Utils.toBankCardNoF4BF(bankCardNumber));
            if (!TextUtils.isEmpty(bankName)) {
                setSpinnerItemSelectedByValue(spinner_bank1, bankName);
            }
            // Must run after filePath is set here, since cardPicStr is what the submit calls send
            // and toCheckInfo rejects a submit while filePath is empty.
            processPic();
        } else if (requestCode == SEARCH_BRANCH_BANK) {
            // Any result code except 0xFFFFFFFB is accepted, but the branch fields change only
            // when the returned Intent is non-null.
            if (resultCode != 0xFFFFFFFB) {
                if (null != data) {
                    openBankName = data.getStringExtra("branchBank");
                    alliedBankCode = data.getStringExtra("branchBankCode");
                    tv_select_branch_bank.setText(openBankName);
                }
            }
        }
    }

    /**
     * Converts the captured card picture into the string sent to the server. When filePath is
     * null, cardPicStr keeps its previous value.
     */
    private void processPic() {
        if (filePath != null) {
            // The bitmap is decoded with bounds 400 and 800, then compressed with a byte limit of
            // 200 * 1024 = 204800 before being turned into a hex string.
            Bitmap bmp = Utils.convertToBitmap(filePath, 400, 800);
            byte[] frontPhoto = Utils.compressBitmap2Byte(bmp, 200 * 1024);
            cardPicStr = ISO8583Utile.bytesToHexString(frontPhoto);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Utils.closeBankAddressDialog();
        OCRClient.getInstance(this).release();
        // The OCR singleton is released only when this screen was opened in update mode; in next
        // mode it is left initialised.
        if (UPDATE.equals(flag)) {
            OCR.getInstance().release();
        }
        if (mLocClient != null) {
            mLocClient.stop();
        }
        if (mSearch != null) {
            mSearch.destroy();
        }
        ActivityStack.removeActivity(this);
    }

    /**
     * One listener serves all five clickable views, dispatching on view id.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_scan:
                // Scanning needs both camera and external storage write access. If either is
                // missing, AndPermission asks for both, and a grant arrives in onSucceed, which
                // starts the same capture.
                if (AndPermission.hasPermission(this, Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    toBaiduTakePhoto();
                } else {
                    Utils.AndPermissionRequestPermission(this, REQUEST_CODE_PERMISSION_CAMERA, rationaleListener, Manifest.permission.CAMERA, Manifest
                            .permission.WRITE_EXTERNAL_STORAGE);
                }
                break;
            case R.id.tv_select_bank_address1:
                toShowBandAddressDialog();
                break;
            // Passes the current bankCode so the search lists branches of the selected bank; the
            // choice comes back through onActivityResult under SEARCH_BRANCH_BANK.
            case R.id.tv_select_branch_bank:
                Intent intent = new Intent(getThisActivity(), BranchBankSearchActivity.class);
                intent.putExtra("bankCode", bankCode);
                startActivityForResult(intent, SEARCH_BRANCH_BANK);
                break;
            case R.id.btn_submit:
                toCheckInfo();
                break;
            case R.id.title_left:
                onBack();
                break;
        }
    }

    /**
     * Starts the card capture; its outcome comes back in onActivityResult with
     * REQUEST_CODE_CAMERA.
     */
    private void toBaiduTakePhoto() {
        OCRClient.getInstance(
                this
        ).captureForSettleCard();
    }


    /**
     * 输入校验
     */
    private void toCheckInfo() {
        // Removes every space from the field text so the submitted card number has no grouping
        // spaces.
        bankCardNumber = et_personal_balance_account.getText().toString().replace(" ", "").trim();
        // Province and city codes are read from static fields on Utils at submit time, not from
        // this activity's own state.
        province = Utils.provinceCode;
        city = Utils.cityCode;
        phoneNo = et_phone_number.getText().toString().trim();
        // Checks run in order: mobile number, then card and bank fields including the address text
        // and branch name, then the card photo; only the first failing check is reported by this
        // method.
        Boolean isMobile = Utils.isMobile(getThisActivity(), phoneNo);
        if (isMobile) {
            if (!Utils.checkSettleAccountInfoNew(getThisActivity(), bankCardNumber, bankCode, tv_select_bank_address1.getText().toString(), openBankName)) {
                Utils.showToast(getThisActivity(), getString(R.string.fill_in_complete_bank_info));
            } else if (TextUtils.isEmpty(filePath)) {
                Utils.showToast(getThisActivity(), getString(R.string.tip_take_settle_pic));
            } else {
                if (UPDATE.equals(flag)) {
                    toUpdate();
                } else if (NEXT.equals(flag)) {
                    toNext();
                }
            }
        }
    }

    /**
     * Registration flow: sends the card details, location codes, branch, phone and picture through
     * authenticateBaseCustomerInfo on a new thread after showing the loading bar.
     */
    private void toNext() {
        if (Utils.isNetworkConnected(getThisActivity())) {
            Utils.loadingBar(getThisActivity(), null, 0, 20);

            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        String resJson = ServerInterface.authenticateBaseCustomerInfo(
                                getThisActivity(), Utils.getBaseUrl(getThisActivity()), SaveInfoUtil.getUserId(getThisActivity()),
                                SaveInfoUtil.getLoginKey(getThisActivity()), bankCardNumber, bankCode, province, city, openBankName, alliedBankCode,
                                phoneNo, cardPicStr);
                        // Runs on the worker thread, so handleResult must not touch views directly
                        // and reports only through handler messages.
                        handleResult(resJson);
                    } catch (Exception e) {
                        Utils.isLogError(TAG, Log.getStackTraceString(e), isLog);
                        Utils.sendMsgToHandler(handler, SUBMIT_FAILED);
                    }
                }
            }).start();

        } else {
            Utils.showToast(getThisActivity(), getString(R.string.network_not_connected));
        }
    }

    /**
     * Update flow: same fields as toNext but sent through setSettleCard, with the phone number
     * first in the argument list.
     */
    private void toUpdate() {
        if (Utils.isNetworkConnected(getThisActivity())) {

            Utils.loadingBar(getThisActivity(), null, 0, 20);

            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        String resJson = ServerInterface.setSettleCard(
                                getThisActivity(), Utils.getBaseUrl(getThisActivity()), SaveInfoUtil.getUserId(getThisActivity()),
                                SaveInfoUtil.getLoginKey(getThisActivity()), phoneNo, bankCardNumber, bankCode, province, city, openBankName,
                                alliedBankCode, cardPicStr);
                        handleResult(resJson);
                    } catch (Exception e) {
                        Utils.isLogError(TAG, Log.getStackTraceString(e), isLog);
                        Utils.sendMsgToHandler(handler, SUBMIT_FAILED);
                    }
                }
            }).start();

        } else {
            Utils.showToast(getThisActivity(), getString(R.string.network_not_connected));
        }
    }

    /**
     * Parses the server JSON into HttpClientBean and turns it into one handler message. A null
     * response or any exception while parsing or saving becomes SUBMIT_FAILED.
     */
    protected void handleResult(String resJson) {
        Utils.isLogInfo(TAG, "resJson:" + resJson, isLog);
        if (resJson == null) {
            Utils.sendMsgToHandler(handler, SUBMIT_FAILED);
        } else {
            try {
                HttpClientBean httpClientBean = Utils.getGson().fromJson(resJson, HttpClientBean.class);

                // Only the trimmed code "00" counts as success; anything else goes on to the
                // force-quit, card-failure and generic branches below.
                if (httpClientBean.getCode() != null && "00".equals(httpClientBean.getCode().trim())) {
                    if (NEXT.equals(flag)) {
                        // In next mode the success payload may carry a mobileData JSON string; its
                        // settleCard4ys value, when present, is stored through SaveInfoUtil.
                        String mobileDataStr = httpClientBean.getMobileData();

                        if (mobileDataStr != null && !"".equals(mobileDataStr)) {
                            JSONObject resultjson = new JSONObject(mobileDataStr);

                            if (resultjson != null && resultjson.has("settleCard4ys")) {
                                String settleCard4ys = resultjson.getString("settleCard4ys");
                                if (settleCard4ys != null) {
                                    SaveInfoUtil.saveSettleCard4ys(getThisActivity(), settleCard4ys);
                                }
                            }
                        }
                    }


                    // The saved card number is the space-stripped value that was submitted.
                    SaveInfoUtil.setCardNo(getThisActivity(), bankCardNumber);

                    // commit() writes synchronously, which is acceptable here because this code
                    // runs on the worker thread. bankName is the scanned name from
                    // onActivityResult, so it is null when no scan returned one.
                    SharedPreferences preferences = this.getSharedPreferences("userInfo", Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = preferences.edit();
                    editor.putString("bankName", bankName);
                    editor.putString("cardNo", bankCardNumber);
                    editor.commit();


                    Utils.sendMsgToHandler(handler, SUBMIT_SUCCESS);
                } else if (Utils.isForceQuit(httpClientBean.getCode().trim())) { // 检测用户是否在其他处登陆
                    Utils.closebar();
                    Utils.showForceOfflineDialog(getThisActivity(), httpClientBean.getCode().trim());
                } else if (httpClientBean.getMsg().equals(getResources().getString(R.string.card_authentication_fail))) {
                    // 添加一个逻辑。如果连续两次失败，则提示！
                    String msg = null;
                    // The counter only picks the message text; toCheckInfo never reads it. Example
                    // with card A and phone P: the first failure has no stored pair, so the else
                    // branch sets error_times to 1. A second failure with A/P finds 1 < 2, shows
                    // the "check info" text and sets it to 2. A third and later failures show the
                    // "can not submit" text. Any other card or phone starts again at 1.
                    if (bankCardNumber.equals(error_bankCard_num) && phoneNo.equals(error_iphone)) {
                        if (error_times < 2) {
                            msg = httpClientBean.getMsg() + "," + getString(R.string.check_settlt_card_info);
                            error_bankCard_num = bankCardNumber;
                            error_iphone = phoneNo;
                            error_times++;
                            Utils.sendMsgToHandler(handler, SUBMIT_FAILED, msg);
                        } else {
                            // error_times is not incremented here, so it stays at 2 and every
                            // further failure with the same pair gets this message.
                            msg = httpClientBean.getMsg() + "," + getString(R.string.settlt_card_info_can_not_sumbit);
                            error_bankCard_num = bankCardNumber;
                            error_iphone = phoneNo;
                            Utils.sendMsgToHandler(handler, SUBMIT_FAILED, msg);
                        }
                    } else {
                        msg = httpClientBean.getMsg() + "," + getString(R.string.check_settlt_card_info);
                        error_bankCard_num = bankCardNumber;
                        error_iphone = phoneNo;
                        error_times = 1;
                        Utils.sendMsgToHandler(handler, SUBMIT_FAILED, msg);
                    }
                } else {
                    // Any other non-success message is shown as a toast through SUBMIT_ERROR and
                    // does not touch the failure counter.
                    Utils.isLogError(TAG, "resJson:" + resJson, isLog);
                    Utils.sendMsgToHandler(handler, SUBMIT_ERROR, httpClientBean.getMsg());
                }
            } catch (Exception e) {
                Utils.isLogInfo(TAG, Log.getStackTraceString(e), isLog);
                Utils.sendMsgToHandler(handler, SUBMIT_FAILED);
            }
        }
    }


    /**
     * Opens the province/city dialog that writes into the address view. The located aProvince and
     * aCity go in as extra arguments and are null until reverse geocoding has returned. onFinish
     * enables the branch picker.
     */
    private void toShowBandAddressDialog() {
        Utils.showBandAddressDialog2(getThisActivity(), tv_select_bank_address1, new BankInfoInterface() {
            @Override
            public void onFinish() {
                tv_select_branch_bank.setTextColor(ContextCompat.getColor(getThisActivity(), R.color.color_text));
                tv_select_branch_bank.setClickable(true);
            }
        }, true, aProvince, aCity);
    }

    /**
     * Position 0 is the "select bank" prompt that initBankList puts at the head of bankList.
     */
    @Override
    @SuppressLint("NewApi")
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        switch (parent.getId()) {
            case R.id.spinner_bank1:
                // Returning to the prompt disables and resets both address and branch views and
                // clears the application-wide bank name; bankCode keeps its last value.
                if (position == 0) {
                    tv_select_bank_address1.setClickable(false);
                    tv_select_bank_address1.setTextColor(ContextCompat.getColor(getThisActivity(), R.color.color_hint_text));
                    tv_select_bank_address1.setText(getString(R.string.select_bank_address));
                    tv_select_branch_bank.setText(getString(R.string.select_branch_bank));
                    tv_select_branch_bank.setClickable(false);
                    tv_select_branch_bank.setTextColor(ContextCompat.getColor(getThisActivity(), R.color.color_hint_text));
                    OApplication.bankName = null;
                } else {
                    // Picking a real bank publishes its text to OApplication.bankName, maps its
                    // position to bankCode, and clears any chosen branch, because a branch belongs
                    // to the previous bank.
                    tv_select_bank_address1.setClickable(true);
                    tv_select_bank_address1.setTextColor(ContextCompat.getColor(getThisActivity(), R.color.color_text));
                    OApplication.bankName = (String) spinner_bank1.getItemAtPosition(position);
                    getBankCode(position);
                    openBankName = null;
                    alliedBankCode = null;
                    tv_select_branch_bank.setText(getString(R.string.select_branch_bank));
                }
                break;
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> arg0) {
    }


    /**
     * Maps spinner positions 1 to 15 to fixed code strings, so the order of the settle_card_bank
     * array must match these cases. Any other position leaves bankCode unchanged.
     */
    private void getBankCode(int position) {
        switch (position) {
            case 1:
                bankCode = "102";
                break;
            case 2:
                bankCode = "103";
                break;
            case 3:
                bankCode = "104";
                break;
            case 4:
                bankCode = "105";
                break;
            case 5:
                bankCode = "301";
                break;
            case 6:
                bankCode = "302";
                break;
            case 7:
                bankCode = "303";
                break;
            case 8:
                bankCode = "304";
                break;
            case 9:
                bankCode = "305";
                break;
            case 10:
                bankCode = "306";
                break;
            case 11:
                bankCode = "307";
                break;
            case 12:
                bankCode = "308";
                break;
            case 13:
                bankCode = "309";
                break;
            case 14:
                bankCode = "310";
                break;
            case 15:
                bankCode = "403";
                break;
        }
    }

    //加载银行列表信息
    private void initBankList() {
        // The prompt string is inserted first so that array entry i sits at spinner position i +
        // 1, which is what getBankCode expects.
        String[] bankArray = getResources().getStringArray(R.array.settle_card_bank);
        List<String> banks = Arrays.asList(bankArray);

        bankList.add(getResources().getString(R.string.select_bank));
        bankList.addAll(banks);
    }


    //下拉列表的选择状态方法
    public static void setSpinnerItemSelectedByValue(Spinner spinner, String value) {
        // Selects the first item whose text contains value, scanning from position 0; with no
        // match the selection is unchanged. For example, a value found in both items 2 and 7
        // selects item 2.
        SpinnerAdapter apsAdapter = spinner.getAdapter();
        int k = apsAdapter.getCount();
        for (int i = 0; i < k; i++) {
            if (apsAdapter.getItem(i).toString().contains(value)) {
                spinner.setSelection(i, true);
                break;
            }
        }
    }

    //sdk权限代码
    @Override
    public void onSucceed(int requestCode, List<String> grantPermissions) {
        // Called by AndPermission once all requested permissions are granted; only the camera
        // request starts the capture.
        switch (requestCode) {
            case REQUEST_CODE_PERMISSION_CAMERA: {
                toBaiduTakePhoto();
                break;
            }

        }
    }

    @Override
    public void onFailed(int requestCode, List<String> deniedPermissions) {
        switch (requestCode) {
            case REQUEST_CODE_PERMISSION_CAMERA: {
                Toast.makeText(this, R.string.message_photo_permission_failed, Toast.LENGTH_LONG).show();
                break;
            }

        }

        // When any denied permission is marked as always denied, the settings dialog for
        // REQUEST_CODE_SETTING is built from AndPermission.
        if (AndPermission.hasAlwaysDeniedPermission(this, deniedPermissions)) {
            SettingService settingHandle = AndPermission.defineSettingDialog(this, REQUEST_CODE_SETTING);
            settingHandle.execute();
            settingHandle.cancel();
        }
    }

    /**
     * Forwards the platform result to AndPermission, which calls back onSucceed or onFailed on
     * this activity as its PermissionListener.
     */
    @Override
    @SuppressLint("NewApi")
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        AndPermission.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    /**
     * Shown when the system asks for a rationale: "yes" resumes the pending permission request and
     * "no" cancels it, which leads to onFailed.
     */
    private RationaleListener rationaleListener = new RationaleListener() {
        @Override
        public void showRequestPermissionRationale(int requestCode, final Rationale rationale) {
            AlertDialog.Builder builder = new AlertDialog.Builder(getThisActivity());
            builder.setTitle(R.string.waring_tip).setMessage(R.string.message_photo_permission_rationale);
            builder.setPositiveButton(R.string.btn_dialog_yes_permission, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.cancel();
                    rationale.resume();
                }
            });
            builder.setNegativeButton(R.string.btn_dialog_no_permission, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.cancel();
                    rationale.cancel();
                }
            });
            builder.show();
        }
    };

    /**
     * Created while the activity is constructed on the main thread, so messages posted from the
     * worker threads are handled on the UI thread; msg.what is one of the SUBMIT_* constants.
     */
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        @SuppressLint("NewApi")
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // In update mode a failure replaces this screen with ResultActivity, using type -1
                // and the message text; in next mode the message is only toasted and the form
                // stays open.
                case SUBMIT_FAILED:
                    Utils.closebar();
                    if (UPDATE.equals(flag)) {
                        Intent intent = new Intent(AuthenticationSettleCardActivity.this, ResultActivity.class);
                        intent.putExtra(ResultActivity.EXTRA_TYPE, -1);
                        intent.putExtra(ResultActivity.EXTRA_MSG, (String) msg.obj);
                        startActivity(intent);
                        finish();
                    } else {
                        Utils.showToast(getThisActivity(), (String) msg.obj);
                    }
                    break;
                // Every success path first closes the loading bar; in update mode it then just
                // confirms and finishes.
                case SUBMIT_SUCCESS:
                    Utils.closebar();
                    if (UPDATE.equals(flag)) {
                        Utils.showToast(getThisActivity(), getString(R.string.submit_succ));
                        finish();
                    } else if (NEXT.equals(flag)) {
                        // In next mode the next screen depends on the locally stored bound POS
                        // records for this user and merchant code, queried here on the UI thread.
                        BindPos basePosDB = new BindPos();
                        List<BindPos> posList = basePosDB.queryBindPosList(getThisActivity(),SaveInfoUtil.getUserId(AuthenticationSettleCardActivity.this), SaveInfoUtil.getMerchantCode(AuthenticationSettleCardActivity.this));
                        if (posList != null && posList.size() > 0) {
                            // A stored card status of "00" goes straight to MainActivity;
                            // otherwise the credit card binding screen opens with flag canPass.
                            if (null != SaveInfoUtil.getCardStatus(getThisActivity()) && "00".equals(SaveInfoUtil.getCardStatus(getThisActivity()))) {
                                toActivity(getThisActivity(), MainActivity.class);
                                finish();
                            } else {
                                HashMap<String, String> params = new HashMap<>();
                                params.put("flag", "canPass");

                                toActivity(getThisActivity(), BindCreditCardActivity.class, params);
                                finish();
                            }
                        } else {
                            // With no bound POS record the flow goes to
                            // AuthenticationProcessStep4Activity, also with flag canPass.
                            HashMap<String, String> params = new HashMap<>();
                            params.put("flag", "canPass");
                            toActivity(getThisActivity(), AuthenticationProcessStep4Activity.class, params);

                            finish();
                        }
                    }
                    break;
                case SUBMIT_ERROR:
                    Utils.closebar();
                    Utils.showToast(getThisActivity(), (String) msg.obj);
                    break;
            }
        }
    };

    /**
     * Use these two starters rather than a bare Intent, since the flag extra decides both the
     * submit call and the success handling.
     */
    public static void toAuthenticationSettleCardActivityByNext(Context context) {
        Intent intent = new Intent(context, AuthenticationSettleCardActivity.class);
        intent.putExtra("flag", NEXT);
        context.startActivity(intent);
    }

    public static void toAuthenticationSettleCardActivityByUpdate(Context context) {
        Intent intent = new Intent(context, AuthenticationSettleCardActivity.class);
        intent.putExtra("flag", UPDATE);
        context.startActivity(intent);
    }

    /**
     * Initialises the OCR SDK access token from a key pair; the token in onResult is not kept, and
     * errors are only printed.
     */
    private void initAccessTokenWithAkSk() {
        OCR.getInstance().initAccessTokenWithAkSk(new OnResultListener<AccessToken>() {
            @Override
            public void onResult(AccessToken result) {
                String token = result.getAccessToken();
            }

            @Override
            public void onError(OCRError error) {
                error.printStackTrace();
            }
        }, getApplicationContext(), "YOUR_OCR_API_KEY", "YOUR_OCR_SECRET_KEY");
    }

    //逆编码

    private static final int SUBMIT_FAILED = 500;
    /**
     * Values for Message.what that handleResult and the worker threads send to the handler.
     */
    private static final int SUBMIT_SUCCESS = 600;
    private static final int SUBMIT_ERROR = 700;

    /**
     * Filled by reverse geocoding of the device location and used only as inputs to the bank
     * address dialog.
     */
    private String aProvince;
    private String aCity;
    private GeoCoder mSearch = null;
    private LocationClient mLocClient = null;
    public MyLocationListenner myLocationListener = new MyLocationListenner();
    public MyGetGeoCoderResultListener myGetGeoCoderResultListener = new MyGetGeoCoderResultListener();


    /**
     * Creates a fresh LocationClient and GeoCoder, registers myLocationListener and starts
     * locating, which later calls onReceiveLocation.
     */
    private void toReLocation() {
        mLocClient = new LocationClient(getApplicationContext());
        mLocClient.registerLocationListener(myLocationListener);
        SDKInitializer.initialize(getApplicationContext());
        mSearch = GeoCoder.newInstance();
        mLocClient.start();
    }


    /**
     * Receives device fixes and starts a reverse geocode for each non-null one.
     */
    public class MyLocationListenner implements BDLocationListener {
        @Override
        public void onReceiveLocation(BDLocation location) {
            Log.i(TAG, "getLatitudeLongitude");
            if (location != null) {
                double latit = location.getLatitude();
                double longit = location.getLongitude();
                LatLng ptCenter = new LatLng(latit, longit);
                // The geocode listener is attached before each search so the result reaches
                // myGetGeoCoderResultListener.
                mSearch.setOnGetGeoCodeResultListener(myGetGeoCoderResultListener);
                // 反Geo搜索
                mSearch.reverseGeoCode(new ReverseGeoCodeOption().location(ptCenter));
            }
        }

        public void onReceivePoi(BDLocation poiLocation) {
        }
    }

    /**
     * Only reverse results are used; forward geocode results are ignored.
     */
    public class MyGetGeoCoderResultListener implements OnGetGeoCoderResultListener {
        public void onGetGeoCodeResult(GeoCodeResult result) {

        }

        @Override
        public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {
            if (result != null) {
                // Province and city are each updated only when present, so a result missing one
                // keeps the earlier value of that field.
                if (result.getAddressDetail() != null && result.getAddressDetail().province != null) {
                    aProvince = result.getAddressDetail().province;

                    Utils.isLogInfo(TAG, "province = " + aProvince, isLog);
                }
                if (result.getAddressDetail() != null && result.getAddressDetail().city != null) {
                    aCity = result.getAddressDetail().city;

                    Utils.isLogInfo(TAG, "aCity = " + aCity, isLog);
                }

            }
        }
    }
}
