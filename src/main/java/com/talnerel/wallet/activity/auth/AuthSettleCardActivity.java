/*
 * Collects a settlement bank card for the signed-in user and submits it, either as a first binding
 * or as an update, as chosen by the "flag" intent extra. Card number and bank name come from
 * typing or from a card scan handled in onActivityResult, which also builds the Base64 card image
 * that submission requires. The spinner position sets the card type code and the branch picker
 * sets bank and branch codes. submitForm validates the fields and starts a background request;
 * handleResponse parses the reply off the UI thread and hands outcomes to messageHandler or
 * runOnUiThread.
 */
package com.talnerel.wallet.activity.auth;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.SpinnerAdapter;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import app.device.util.KeyValueCache;

import com.afollestad.materialdialogs.DialogAction;
import com.talnerel.base.BaseApp;
import com.talnerel.base.activity.BaseActivity;
import com.talnerel.base.core.iso8583.utils.Base64Util;
import com.talnerel.base.util.ActivityStack;
import com.talnerel.base.util.DialogUtils;
import com.talnerel.base.util.LoadingUtils;
import com.talnerel.base.util.LogUtils;
import com.talnerel.base.util.StorageUtils;
import com.talnerel.base.util.UserInfoUtils;
import com.talnerel.base.util.MessageUtils;
import com.talnerel.base.util.UrlUtils;
import com.talnerel.base.util.NetworkUtils;
import com.talnerel.http.request.ServerRequests;
import com.talnerel.http.entity.HttpClientBean;
import com.talnerel.http.entity.ocr.BankCardResult;
import com.talnerel.http.common.utils.ErrorCodeUtil;
import com.talnerel.wallet.R;
import com.talnerel.wallet.activity.result.ResultActivity;
import com.talnerel.wallet.adapter.StringSpinnerAdapter;
import com.talnerel.wallet.bean.BankInfoInterface;
import com.talnerel.wallet.camera.system.SystemOcrClient;
import com.talnerel.wallet.main.MainActivity;
import com.talnerel.wallet.util.CardNumberFormatter;
import com.talnerel.wallet.util.WalletUtils;
import com.yanzhenjie.permission.AndPermission;
import com.yanzhenjie.permission.PermissionListener;
import com.yanzhenjie.permission.Rationale;
import com.yanzhenjie.permission.RationaleListener;
import com.yanzhenjie.permission.SettingService;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;

/**
 * 绑定结算卡
 */
@SuppressLint("HandlerLeak")
public class AuthSettleCardActivity extends BaseActivity implements AdapterView.OnItemSelectedListener,
        View.OnClickListener, PermissionListener {
    private TextView scanResultText, branchText;
    private Spinner bankSpinner;
    //结算卡号
    private EditText cardNumberEdit;
    private Button submitButton;
    //开户地银行代码
    private String bankCode, branchCode;
    //卡号 手机号
    private String cardNumber, mobileNo;
    private String idNumber;
    //银行卡图片路径
    private String cardImagePath;
    //结算卡类型
    private String settleCardType;
    //城市
    private String province, city;
    //备注 银行卡图片 图片识别返回的银行名
    private String remark = "", cardImageBase64, bankName;
    /**
     * Holds the "flag" extra; only "next" (bind) and "update" lead to a request, and a null or
     * other value makes submitForm and the success handler do nothing.
     */
    private String flowType;
    private EditText idNumberEdit;
    //银行列表 适配器
    private StringSpinnerAdapter bankAdapter;
    //银行列表
    private List<String> bankNameList = new ArrayList<String>();
    //卡号与开户行是否一致
    private boolean cardMatchAccepted = true;

    /**
     * 请求开通
     */
    private void requestSettleCard() {
        // Runs on the worker thread started by startSettleRequest, so it must not touch views;
        // every outcome reaches the UI through handleResponse or messageHandler.
        String responseJson = null;
        try {
            String baseUrl = UrlUtils.getBaseUrl(context);
            // cardMatchAccepted is sent as "Y" until the user confirms the mismatch dialog, after
            // which it stays "N" for the rest of this screen's life.
            responseJson = ServerRequests.bindSettleCard(context, baseUrl, UserInfoUtils.getUserId(context), UserInfoUtils.getLoginKey(context),
                    cardNumber, settleCardType, bankCode, branchCode,
                    remark, mobileNo, idNumber, cardImageBase64, cardMatchAccepted ? "Y" : "N");
            handleResponse(responseJson);
        } catch (Exception e) {
            // Any exception from building or sending the request ends in the same 700 message as a
            // null reply, so the user only sees the generic failure toast.
            LogUtils.warn("AuthSettleCardActivity", Log.getStackTraceString(e));
            WalletUtils.sendEmptyMessage(messageHandler, 700);
        }
    }

    /**
     * 修改结算卡
     */
    private void requestUpdateSettleCard() {
        // Same flow as requestSettleCard but calls the update endpoint, with idNumber placed
        // before cardNumber in the argument list.
        String responseJson = null;
        try {
            String baseUrl = UrlUtils.getBaseUrl(context);
            responseJson = ServerRequests.updateSettleCard(context, baseUrl, UserInfoUtils.getUserId(context), UserInfoUtils.getLoginKey(context),
                    idNumber, cardNumber, settleCardType, bankCode, branchCode,
                    remark, mobileNo, cardImageBase64, cardMatchAccepted ? "Y" : "N");
            handleResponse(responseJson);
        } catch (Exception e) {
            LogUtils.warn("AuthSettleCardActivity", Log.getStackTraceString(e));
            WalletUtils.sendEmptyMessage(messageHandler, 700);
        }
    }

    /**
     * 加载扫描结束返回的银行卡图片
     */
    private void loadCardImage() {
        // Only the scan path that sets cardImagePath can reach here with a path; without one,
        // cardImageBase64 stays unset and submitForm will refuse to submit.
        if (cardImagePath == null) {
            return;
        }
        // Passes 400 and 800 as size bounds and a 200 * 1024 byte target, so the Base64 payload is
        // built from the reduced bitmap, not the original file.
        Bitmap cardBitmap = WalletUtils.decodeSampledBitmap(cardImagePath, 400, 800);
        byte[] imageBytes = WalletUtils.compressBitmapToBytes(cardBitmap, 200 * 1024);
        cardImageBase64 = Base64Util.encode(imageBytes);
        scanResultText.setText("已完成 >");
        // The scanned picture file is deleted once encoded, so a second call for the same path
        // would find no file to decode.
        File picFile = new File(cardImagePath);
        if (picFile.exists()) {
            picFile.delete();
        }
    }

    /**
     * 初始化数据
     */
    private void initData() {
        // The adapter wraps bankNameList directly, so loadBankNames must fill the list before this
        // runs in onCreate.
        bankAdapter = new StringSpinnerAdapter(this, bankNameList);
        bankAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        bankSpinner.setAdapter(bankAdapter);
        Intent intent = getIntent();
        // Without a "flag" extra the method returns early and flowType stays null, leaving the
        // default button text.
        if (intent == null || intent.getStringExtra("flag") == null) {
            return;
        }
        flowType = getIntent().getStringExtra("flag");
        if ("next".equals(flowType)) {
            submitButton.setText(getString(R.string.bind_card_activity_bind));
        } else if ("update".equals(flowType)) {
            submitButton.setText(getString(R.string.update_card_activity_update));
        }
    }

    /**
     * 银行选择器
     */
    public static void selectSpinnerItem(Spinner spinner, String content) {
        // Selects the first adapter item whose text contains content, e.g. content "ABC" matches
        // an item "XYZ ABC Bank"; with no match the selection is left as it was.
        SpinnerAdapter apsAdapter = spinner.getAdapter(); //得到SpinnerAdapter对象
        int k = apsAdapter.getCount();
        for (int i = 0; i < k; i++) {
            if (apsAdapter.getItem(i).toString().contains(content)) {
                spinner.setSelection(i, true);// 默认选中项
                break;
            }
        }
    }

    /**
     * 修改错误对话框
     */
    private void showErrorDialog(String message) {
        // Only dismisses the dialog, keeping the user on the form to correct the input.
        DialogUtils.showMessageDialog(this, getString(R.string.system_tips), message, "返回修改", (dialog, which) -> dialog.dismiss());
    }

    /**
     * 开户行与卡号不一致的对话框
     */
    private void showCardMismatchDialog() {
        // Shown when the server answers code "04"; "继续" resubmits and "返回修改" only closes the
        // dialog.
        DialogUtils.showConfirmDialog(this, getString(R.string.system_tips), "卡号与开户行不一致,是否继续提交", "继续", "返回修改",
                new DialogUtils.DialogClickListener() {
                    @Override
                    public void onNegativeListener(DialogInterface dialog, DialogAction which) {
                        if (!isFinishing()) {
                            dialog.dismiss();
                        }
                    }

                    @Override
                    public void onPositiveListener(DialogInterface dialog, DialogAction which) {
                        // Clearing the flag before submitForm makes the resubmitted request carry
                        // "N" for the card match field.
                        cardMatchAccepted = false;
                        submitForm();
                        if (!isFinishing()) {
                            dialog.dismiss();
                        }
                    }
                });
    }

    /**
     * 校验输入并提交
     */
    private void submitForm() {
        // Spaces inserted by CardNumberFormatter are stripped, so "6222 0000 1111" is sent as
        // "622200001111".
        cardNumber = cardNumberEdit.getText().toString().replace(" ", "").trim();
        idNumber = idNumberEdit.getText().toString().trim();
        // Each validator returns false on bad input; they take a context, so presumably they
        // report the problem themselves, and this method just stops.
        if (!WalletUtils.validateIdCardNumber(context, idNumber)) {
            return;
        }
        // branchCode is only set by the branch picker and settleCardType only by choosing a
        // spinner item other than position 0.
        if (!WalletUtils.validateThreeFields(context, cardNumber, settleCardType, branchCode)) {
            return;
        }
        // Submission needs the encoded card image from a scan, even if the card number was typed
        // by hand.
        if (TextUtils.isEmpty(cardImageBase64)) {
            MessageUtils.showToast(context, getString(R.string.auth_identity_activity_close));
            return;
        }
        if ("update".equals(flowType)) {
            startUpdateRequest();
        } else if ("next".equals(flowType)) {
            startSettleRequest();
        }
    }

    /**
     * 发起绑定卡请求
     */
    private void startSettleRequest() {
        // With no network the loading indicator is dismissed in case it is showing and nothing is
        // sent.
        if (!NetworkUtils.isNetworkAvailable(context)) {
            LoadingUtils.dismissLoading();
            MessageUtils.showToast(context, getString(R.string.network_error_info));
            return;
        }
        // The loading indicator stays up until messageHandler or handleCardMismatch dismisses it.
        LoadingUtils.showLoading(context, null, 0, 20);
        new Thread(() -> requestSettleCard()).start();
    }

    /**
     * 打开选择开户地对话框
     */
    private void showBranchPicker() {
        // The picker callback stores bankCode and branchCode, the values sent with the request;
        // the displayed text is only for the user.
        WalletUtils.showBankPickerDialog(context, new BankInfoInterface() {
            @Override
            public void onFinish(String bankName, String bankCode, String branchName, String branchCode) {
                branchText.setText(bankName + "-" + branchName);
                AuthSettleCardActivity.this.bankCode = bankCode;
                AuthSettleCardActivity.this.branchCode = branchCode;
            }
        }, "请选择开户地", true, province, city);
    }

    /**
     * 扫描结算卡
     */
    private void openCardScanner() {
        // The scan result arrives later in onActivityResult.
        SystemOcrClient.getInstance().startDebitCardScan(AuthSettleCardActivity.this);
    }

    /**
     * 发起修改银行请求
     */
    private void startUpdateRequest() {
        if (!NetworkUtils.isNetworkAvailable(context)) {
            LoadingUtils.dismissLoading();
            MessageUtils.showToast(context, getString(R.string.network_error_info));
            return;
        }
        LoadingUtils.showLoading(context, null, 0, 20);
        // Network I/O runs off the main thread; the response handling follows on that same worker
        // thread.
        new Thread(() -> requestUpdateSettleCard()).start();
    }

    private void bindListeners() {
        scanResultText.setOnClickListener(this);
        branchText.setOnClickListener(this);
        submitButton.setOnClickListener(this);
        bankSpinner.setOnItemSelectedListener(this);
        // The branch picker stays disabled until onItemSelected sees a bank other than the prompt
        // at position 0.
        branchText.setClickable(false);
        // Attaches the formatter to the card number field; submitForm strips the spaces it adds.
        new CardNumberFormatter("bankCard", cardNumberEdit);
    }

    private void bindViews() {
        scanResultText = (TextView) findViewById(R.id.enterprise_register_id_card_first);
        bankSpinner = (Spinner) findViewById(R.id.bind_card_bank_name_spinner);
        branchText = (TextView) findViewById(R.id.settle_card_branch_text);
        idNumberEdit = (EditText) findViewById(R.id.settle_id_number);
        submitButton = (Button) findViewById(R.id.btn_submit);
        cardNumberEdit = (EditText) findViewById(R.id.et_org_id);
    }

    /**
     * 设置结算卡卡类型
     */
    private void setSettleCardType(int position) {
        // Position 0 is the "choose bank" prompt added by loadBankNames, so it has no code;
        // positions 1 to 16 map to codes, e.g. position 5 gives "301". Positions must stay aligned
        // with the R.array.bank_names order plus that prompt.
        switch (position) {
            case 1:
                settleCardType = "102";
                break;
            case 2:
                settleCardType = "103";
                break;
            case 3:
                settleCardType = "104";
                break;
            case 4:
                settleCardType = "105";
                break;
            case 5:
                settleCardType = "301";
                break;
            case 6:
                settleCardType = "302";
                break;
            case 7:
                settleCardType = "303";
                break;
            case 8:
                settleCardType = "304";
                break;
            case 9:
                settleCardType = "305";
                break;
            case 10:
                settleCardType = "306";
                break;
            case 11:
                settleCardType = "307";
                break;
            case 12:
                settleCardType = "308";
                break;
            case 13:
                settleCardType = "309";
                break;
            case 14:
                settleCardType = "310";
                break;
            case 15:
                settleCardType = "403";
                break;
            case 16:
                settleCardType = "999";
                break;
        }
    }

    /**
     * 加载银行名称
     */
    private void loadBankNames() {
        // 银行名称对应的表
        String[] bankNames = getResources().getStringArray(R.array.bank_names);
        // The prompt string goes first so that adapter position n equals array index n - 1, which
        // setSettleCardType relies on.
        List<String> bankNameList = Arrays.asList(bankNames);
        this.bankNameList.add(getResources().getString(R.string.choose_bank_text));
        this.bankNameList.addAll(bankNameList);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStatusBar();
        setContentView(R.layout.activity_auth_settle_card);
        this.bindViews();
        loadBankNames();
        // The OCR client is attached before any scan can be started from a click.
        SystemOcrClient.getInstance().attach(this);
        initData();
        bindListeners();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // In the "update" flow the OCR client is also released here; in "next" it is not.
        WalletUtils.dismissBankAddressDialog();
        if ("update".equals(flowType)) {
            SystemOcrClient.getInstance().release();
        }
        ActivityStack.removeActivity(this);
    }

    /**
     * 系统扫描仪
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Stamping the background time here keeps onResume, which runs after this callback, from
        // treating time spent in the scanner as a long absence and clearing the card number.
        UserInfoUtils.setAppBackgroundTime(System.currentTimeMillis());
        // Request code 400 reads the result kept by SystemOcrClient, including a picture file
        // path; request code 201 reads the card number, bank name and bitmap from KeyValueCache
        // instead.
        if (requestCode == 400 && resultCode == RESULT_OK) {
            BankCardResult bankCardResult = SystemOcrClient.getInstance().getBankCardResult();
            cardNumber = bankCardResult.getBankCardNumber();
            bankName = bankCardResult.getBankName();
            cardImagePath = SystemOcrClient.getInstance().getPicPath();
            LogUtils.debug("AuthSettleCardActivity", "bankName = " + bankName);
            cardNumberEdit.setText(WalletUtils.formatCardNumberSpaces(cardNumber));
            if (!TextUtils.isEmpty(bankName)) {
                // Picking the spinner item fires onItemSelected, which also sets settleCardType
                // and enables the branch picker.
                selectSpinnerItem(bankSpinner, bankName);
            }
            loadCardImage();
        } else if (requestCode == 201 && resultCode == RESULT_OK) {
            cardNumber = (String) KeyValueCache.getInstance().get("key_card_num");
            bankName = (String) KeyValueCache.getInstance().get("key_bank_name");
            Bitmap cardBitmap = (Bitmap) KeyValueCache.getInstance().get("key_card_image");
            LogUtils.debug("AuthSettleCardActivity", "bankName = " + bankName);
            cardNumberEdit.setText(WalletUtils.formatCardNumberSpaces(cardNumber));
            if (!TextUtils.isEmpty(bankName)) {
                selectSpinnerItem(bankSpinner, bankName);
            }
            // This path has a bitmap already, so it skips loadCardImage and encodes directly, with
            // the same 200 * 1024 target.
            byte[] imageBytes = WalletUtils.compressBitmapToBytes(cardBitmap, 200 * 1024);
            cardImageBase64 = Base64Util.encode(imageBytes);
            scanResultText.setText("已完成 >");
        }
    }

    protected void handleResponse(String resJson) {
        LogUtils.error("AuthSettleCardActivity", "resJson:" + resJson);
        // A null reply, as from a failed request, takes the same failure path as an exception.
        if (resJson == null) {
            WalletUtils.sendEmptyMessage(messageHandler, 700);
            return;
        }
        try {
            HttpClientBean m = WalletUtils.gsonInstance().fromJson(resJson, HttpClientBean.class);
            // "00" means success here; the error-code lookup and "04" are checked only after it.
            if (m.getCode() != null && "00".equals(m.getCode().trim())) {
                if ("next".equals(flowType)) {
                    String mobiledata = m.getMobileData();
                    if (mobiledata != null && !"".equals(mobiledata)) {
                        JSONObject dataJson = new JSONObject(mobiledata);
                        // Only the "next" flow reads settleCard4ys out of the mobileData JSON
                        // string; a missing key or empty mobileData is skipped silently.
                        if (dataJson.has("settleCard4ys")) {
                            String settleCard4ys = dataJson.getString("settleCard4ys");
                            if (settleCard4ys != null) {
                                UserInfoUtils.setSettleCard4ys(context, settleCard4ys);
                            }
                        }
                    }
                }
                // The card number is saved to three places: UserInfoUtils, the default store under
                // "cardNo", and bankName in the "userInfo" preferences.
                UserInfoUtils.setCardNo(cardNumber);
                SharedPreferences sharedPreferences = getSharedPreferences("userInfo",
                        MODE_PRIVATE);
                SharedPreferences.Editor editor = sharedPreferences.edit();
                editor.putString("bankName", bankName);
                StorageUtils.getDefaultStore().encode("cardNo", cardNumber);

                editor.commit();
                // Success goes through messageHandler because this method runs on the worker
                // thread.
                WalletUtils.sendEmptyMessage(messageHandler, 600);
            } else if (ErrorCodeUtil.isErrorCode(m.getCode().trim())) {
                runOnUiThread(() -> {
                    LoadingUtils.dismissLoading();
                    ErrorCodeUtil.showError(context, m.getCode().trim());
                });
            } else if (m.getCode() != null && "04".equals(m.getCode().trim())) {
                // The mismatch dialog needs the UI thread; the user can then resubmit with the
                // flag set to "N".
                runOnUiThread(() -> handleCardMismatch());
            } else {
                // Any other code shows the server message, or a timeout warning text when it is
                // empty.
                String msg = m.getMsg();
                if (TextUtils.isEmpty(m.getMsg())) {
                    msg = getString(R.string.http_timeout_warning_text);
                }
                WalletUtils.sendMessageWithObj(messageHandler, 500, msg);
            }
        } catch (Exception e) {
            // A parse failure, such as invalid JSON in the reply or in mobileData, ends as the
            // generic failure message.
            LogUtils.error("AuthSettleCardActivity", Log.getStackTraceString(e));
            WalletUtils.sendEmptyMessage(messageHandler, 700);
        }
    }

    /**
     * 卡号与开户行不一致的处理方法
     */
    private void handleCardMismatch() {
        LoadingUtils.dismissLoading();
        showCardMismatchDialog();
    }

    /**
     * Runs on the main thread; falling out of the switch via break finishes the activity, while
     * each return keeps the form open.
     */
    private Handler messageHandler = new Handler() {
        @SuppressLint("NewApi")
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 600:
                    LoadingUtils.dismissLoading();
                    // In "update" the caller gets RESULT_OK; in "next" the user is marked logged
                    // in and MainActivity opens; any other flowType leaves the screen as it is.
                    if ("update".equals(flowType)) {
                        MessageUtils.showToast(context, getString(R.string.update_member_activity_hint));
                        AuthSettleCardActivity.this.setResult(RESULT_OK);
                    } else if ("next".equals(flowType)) {
                        UserInfoUtils.setUserLogined(true);
                        openActivity(MainActivity.class);
                    } else {
                        return;
                    }
                    break;
                case 500:
                    LoadingUtils.dismissLoading();
                    // In "update" a failure opens ResultActivity with type -1 and then finishes;
                    // otherwise an error dialog is shown and the form stays open for correction.
                    if ("update".equals(flowType)) {
                        Intent intent = new Intent(AuthSettleCardActivity.this, ResultActivity.class);
                        intent.putExtra(ResultActivity.EXTRA_TYPE, -1);
                        intent.putExtra(ResultActivity.EXTRA_MSG, (String) msg.obj);
                        startActivity(intent);
                    } else {
                        if (!isFinishing()) {
                            showErrorDialog((String) msg.obj);
                        }
                        return;
                    }
                    break;
                // The form stays open so the user can retry.
                case 700:
                    LoadingUtils.dismissLoading();
                    MessageUtils.showToast(context, "提交失败，请稍后再试");
                    return;
                default:
                    return;
            }
            AuthSettleCardActivity.this.finish();
        }
    };

    //动态权限
    private RationaleListener rationaleListener = new RationaleListener() {
        @Override
        public void showRequestPermissionRationale(int requestCode, Rationale rationale) {
            // Explains why the permissions are needed; yes resumes the pending request and no
            // cancels it.
            AlertDialog.Builder dialog = new AlertDialog.Builder(context);
            dialog.setTitle(R.string.system_tips).setMessage(R.string.permission_rationale);
            dialog.setPositiveButton(R.string.btn_dialog_yes, (dialog1, which) -> {
                // 用户同意，继续执行。
                dialog1.cancel();
                rationale.resume();
            });
            dialog.setNegativeButton(R.string.btn_dialog_no, (dialog12, which) -> {
                // 用户拒绝，取消执行。
                dialog12.cancel();
                rationale.cancel();
            });
            dialog.show();
        }
    };

    @Override
    public void onClick(View v) {
        // A scan needs both camera and storage permission; when either is missing they are
        // requested with code 100, and onSucceed starts the scan once granted.
        switch (v.getId()) {
            case R.id.mobile_clear_btn:
                finish();
                break;
            case R.id.enterprise_register_id_card_first:
                /**
                 * 如果授权了，执行操作。
                 */
                if (AndPermission.hasPermission(this, Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    openCardScanner();
                } else {
                    /**
                     * 如果没有授权，再申请权限。
                     */
                    WalletUtils.requestPermissions(this, 100, rationaleListener, Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
                }
                break;
            case R.id.settle_card_branch_text:
                showBranchPicker();
                break;
            case R.id.btn_submit:
                submitForm();
                break;
        }
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        if (parent.getId() == R.id.bind_card_bank_name_spinner) {
            // Choosing the prompt resets the branch text and clears the shared bank name; a real
            // bank enables the picker and sets the card type code.
            if (position == 0) {
                branchText.setClickable(false);
                branchText.setTextColor(ContextCompat.getColor(context, R.color.btn_login_font));
                branchText.setText(getString(R.string.choose_branch_text));
                BaseApp.bankName = null;
            } else {
                branchText.setClickable(true);
                branchText.setTextColor(ContextCompat.getColor(context, R.color.black));
                // The chosen bank name is put in BaseApp.bankName as well as used locally.
                BaseApp.bankName = (String) bankSpinner.getItemAtPosition(position);
                setSettleCardType(position);
            }
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }

    /**
     * 记录暂停时间
     */
    @Override
    protected void onPause() {
        // The stamp is read in onResume to decide whether to clear the card number.
        UserInfoUtils.setAppBackgroundTime(System.currentTimeMillis());
        LogUtils.debug("AuthSettleCardActivity", "onPause");
        super.onPause();
    }

    @SuppressLint("NewApi")
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forwards the result to AndPermission, which calls back onSucceed or onFailed on this
        // activity.
        AndPermission.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Only a return after onStop is checked; a pause without a stop keeps the entered number.
        if (!hasStopped) {
            return;
        }
        long time = UserInfoUtils.getAppBackgroundTime();
        // Integer seconds since the stamp, e.g. 12 500 ms gives 12 and clears the field, while 9
        // 900 ms gives 9 and keeps it.
        if ((System.currentTimeMillis() - time) / 1000 >= 10) {
            cardNumberEdit.setText("");
            cardNumber = "";
        }
        // Reset so the next resume without a stop skips the check.
        hasStopped = false;
    }

    @Override
    protected void onStop() {
        LogUtils.debug("AuthSettleCardActivity", "onStop");
        // Marks that the screen left view, which onResume needs before it will clear the card
        // number.
        hasStopped = true;
        super.onStop();
    }

    @Override
    public void onFailed(int requestCode, List<String> deniedPermissions) {
        if (requestCode == 100) {
            //提示用户权限已经拒绝
            Toast.makeText(this, R.string.video_error_authorization, Toast.LENGTH_LONG).show();
        }
        // When a permission is denied permanently, a settings dialog is built with request code
        // 200, then execute and cancel are called on it.
        if (AndPermission.hasAlwaysDeniedPermission(this, deniedPermissions)) {
            SettingService settingService = AndPermission.defineSettingDialog(this, 200);
            settingService.execute();
            settingService.cancel();
        }
    }

    @Override
    public void onSucceed(int requestCode, List<String> grantedPermissions) {
        // Only the scan permission request (code 100) leads on to the scanner.
        if (requestCode == 100) {
            openCardScanner();
        }
    }
}
