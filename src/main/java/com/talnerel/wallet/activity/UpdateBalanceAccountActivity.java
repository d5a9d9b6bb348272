/*
 * Screen for changing the user's settlement account. It collects cardholder name, ID number, card
 * number, a clipped card photo, a bank from a spinner, a region and a branch, then submits them on
 * a worker thread. Picking a bank sets bankCode and enables the region picker; finishing the
 * region dialog enables the branch picker, whose search screen fills branchBank and
 * branchBankCode. The photo comes back from ClipPictureActivity as bytes and is kept as hex text
 * in image. The worker parses the server reply and reports through the Handler, which on success
 * saves the new card number and branch name and closes the screen.
 */
package com.talnerel.wallet.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.talnerel.wallet.R;
import com.talnerel.wallet.adapter.StringSpinnerAdapter;
import com.talnerel.wallet.application.OApplication;
import com.talnerel.wallet.bean.BankInfoInterface;
import com.talnerel.http.entity.HttpClientBean;
import com.talnerel.wallet.iso8583.utils.ISO8583Utile;
import com.talnerel.base.util.ActivityStack;
import com.talnerel.wallet.util.SaveInfoUtil;
import com.talnerel.wallet.util.ServerInterface;
import com.talnerel.wallet.util.Utils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 更新结算账户 页面
 */
public class UpdateBalanceAccountActivity extends Activity implements View.OnClickListener, AdapterView.OnItemSelectedListener {

    private static final String TAG = "UpdateBalanceAccountActivity";
    /**
     * SUBMIT_SUCC and SUBMIT_FAILED are the codes the worker thread sends to handler.
     * SEARCH_BRANCH_BANK is the request code for the branch search and shares the onActivityResult
     * switch with the photo codes 101, 102 and 103, so it must stay different from them.
     */
    private static final int SUBMIT_SUCC = 200;
    private static final int SUBMIT_FAILED = 100;
    private static final int SEARCH_BRANCH_BANK = 1;
    private EditText et_cardholder_name, et_id_card, et_balance_account;
    private TextView iv_take_photo_settleaccount;
    // 判断是否设备收款
    private String bindDeviceStatus;
    // 下一步
    private Button btn_next;
    private ImageView back;
    private TextView title, settle_account_required;
    // 图片数据
    private String image;
    private ImageView iv_settleaccount_picture;
    private Spinner bankSpinner;
    private TextView tv_select_bank_address; // 选择所在地区
    /**
     * Index 0 holds the select-bank prompt added by initBankList, so spinner position p shows bank
     * array entry p-1; getBankCode relies on this offset.
     */
    private List<String> bankList = new ArrayList<String>();
    private StringSpinnerAdapter adapter;

    private String accountName;
    private String identityNo;
    /**
     * Set only by getBankCode for positions 1 to 16; passed both to the branch search screen and
     * to the server.
     */
    private String bankCode;
    private TextView tv_select_branch_bank;
    // 支行名称
    private String branchBank;
    // 支行联号
    private String branchBankCode;

    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SUBMIT_SUCC:
                    SaveInfoUtil.setSettleAccountStatus(UpdateBalanceAccountActivity.this, "00");
                    // Spaces are removed before saving, e.g. "1234 5678" is stored as "12345678",
                    // the same form that toSubmit sends.
                    String newCardNo = et_balance_account.getText().toString().replace(" ", "");
                    SaveInfoUtil.setBankName(UpdateBalanceAccountActivity.this, branchBank);
                    SaveInfoUtil.setCardNo(UpdateBalanceAccountActivity.this, newCardNo);

                    Utils.closebar();
                    Utils.showToast(UpdateBalanceAccountActivity.this, getString(R.string.update_succ));
                    finish();
                    break;
                case SUBMIT_FAILED:
                    Utils.closebar();
                    String tipmsg = getString(R.string.update_fail);
                    if (msg.obj != null) {
                        tipmsg = msg.obj.toString();
                    }
                    Utils.showToast(UpdateBalanceAccountActivity.this, tipmsg);
                    break;
            }
        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.update_balance_account);
        // initBankList must come before initView, which wraps bankList in the spinner adapter, and
        // initListener needs the views that initView looks up.
        initBankList();
        initView();
        initListener();
        Utils.setCardNoForm(UpdateBalanceAccountActivity.this, et_balance_account);
    }

    @Override
    protected void onDestroy() {
        // Dismisses the region dialog if it is showing and removes this screen from the
        // ActivityStack that initView added it to.
        Utils.closeBankAddressDialog();
        ActivityStack.removeActivity(this);
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }


    private void initView() {
        ActivityStack.addActivity(this);
        back = (ImageView) findViewById(R.id.title_left);
        title = ((TextView) findViewById(R.id.title_mid));
        title.setText(getString(R.string.update_my_settle_account));

        settle_account_required = (TextView) findViewById(R.id.settle_account_required);
        settle_account_required.setText(Html.fromHtml(getString(R.string.settle_account_required)));

        btn_next = (Button) findViewById(R.id.btn_next);

        //持卡人姓名
        et_cardholder_name = ((EditText) findViewById(R.id.et_cardholder_name));
        //持卡人身份证
        et_id_card = ((EditText) findViewById(R.id.et_id_card));
        //结算账户
        et_balance_account = ((EditText) findViewById(R.id.et_personal_balance_account));

        iv_take_photo_settleaccount = (TextView) findViewById(R.id.iv_take_photo_settleaccount);

        //结算卡照片
        iv_settleaccount_picture = ((ImageView) findViewById(R.id.iv_settleaccount_picture));

        // 银行下拉列表
        bankSpinner = (Spinner) findViewById(R.id.spinner_bank1);
        adapter = new StringSpinnerAdapter(this, bankList);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        bankSpinner.setAdapter(adapter);
        tv_select_bank_address = (TextView) findViewById(R.id.tv_select_bank_address1);
        tv_select_branch_bank = (TextView) findViewById(R.id.tv_select_branch_bank);

        et_balance_account.clearFocus();
    }

    private void initListener() {
        //返回
        back.setOnClickListener(this);

        iv_take_photo_settleaccount.setOnClickListener(this);
        bankSpinner.setOnItemSelectedListener(this);
        tv_select_branch_bank.setOnClickListener(this);
        // Region and branch pickers start disabled: onItemSelected enables the region picker once
        // a real bank is chosen, and the region dialog's onFinish callback enables the branch
        // picker.
        tv_select_branch_bank.setClickable(false);
        tv_select_bank_address.setOnClickListener(this);
        tv_select_bank_address.setClickable(false);
        btn_next.setOnClickListener(this);
    }


    private void initBankList() {
        String[] bankArray = this.getResources().getStringArray(R.array.bank_string_array);
        List<String> banks = Arrays.asList(bankArray);
        // The prompt goes in ahead of the resource array, shifting every bank one position down.
        bankList.add(this.getResources().getString(R.string.select_bank));
        bankList.addAll(banks);
    }

    /**
     * 选择银行名称获取对应的银行代码
     * movePosition 银行在 bankSpinner 中的位置，从0开始
     */
    private void getBankCode(int movePosition) {
        // The cases must follow the order of bank_string_array, e.g. position 1 is the array's
        // first bank and gets "102". Position 0 (the prompt) and positions above 16 fall to
        // default and leave bankCode as it was.
        switch (movePosition) {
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
                bankCode = "203";
                break;
            case 6:
                bankCode = "301";
                break;
            case 7:
                bankCode = "302";
                break;
            case 8:
                bankCode = "303";
                break;
            case 9:
                bankCode = "304";
                break;
            case 10:
                bankCode = "305";
                break;
            case 11:
                bankCode = "306";
                break;
            case 12:
                bankCode = "307";
                break;
            case 13:
                bankCode = "308";
                break;
            case 14:
                bankCode = "309";
                break;
            case 15:
                bankCode = "310";
                break;
            case 16:
                bankCode = "403";
                break;
            default:
                break;
        }
    }

    /**
     * 网络连接参数设置
     * 1. 结算账户 picture
     * 2. 结算账号 settleAccountId
     * 3. 银行代码 bankCode
     * 4. 银行省代码 provinceCode
     * 5. 银行市代码 cityCode
     * 6. 支行名称 branchBank
     * 7. 支行联行号 branchBankCode
     */
    private void toSubmit() {
        // Without a network connection nothing is sent and no loading bar is shown.
        if (Utils.isNetworkConnected(UpdateBalanceAccountActivity.this)) {
            // The handler closes this loading bar when SUBMIT_SUCC or SUBMIT_FAILED arrives.
            Utils.loadingBar(UpdateBalanceAccountActivity.this, null, 0, 60);
            // The blocking request runs off the main thread. It reads image, bankCode, the branch
            // fields, accountName and identityNo, which the main thread set before this start.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        // 结算卡
                        String settleAccountId = et_balance_account.getText().toString().replace(" ", "");
                        Log.i("", "认证结算卡，settleAccountId=" + settleAccountId
                                + ", bankCode=" + bankCode
                                + ",provinceCode=" + Utils.provinceCode
                                + ",cityCode=" + Utils.cityCode
                                + ",branchBank=" + branchBank
                                + ",branchBankCode" + branchBankCode);
                        // Sends the stored user id and login key along with the form values;
                        // region codes come from the static Utils.provinceCode and Utils.cityCode.
                        String resJson = ServerInterface.updateBalanceAccount(
                                UpdateBalanceAccountActivity.this,
                                Utils.getBaseUrl(UpdateBalanceAccountActivity.this),
                                SaveInfoUtil.getUserId(UpdateBalanceAccountActivity.this),
                                SaveInfoUtil.getLoginKey(UpdateBalanceAccountActivity.this),
                                image, settleAccountId, bankCode,
                                Utils.provinceCode, Utils.cityCode, branchBank, branchBankCode,
                                accountName, identityNo);
                        Log.i("", "认证结算卡返回，resJson=" + resJson);
                        handleResult(resJson);
                    } catch (Exception e) {
                        e.printStackTrace();
                        // Any exception, including one thrown while handleResult parses the reply,
                        // ends in the default failure toast.
                        Utils.sendMsgToHandler(handler, SUBMIT_FAILED);
                    }
                }
            }).start();
        }
    }

    /**
     * 处理结算账户 返回结果
     */
    private void handleResult(String resJson) {
        Log.i("", "结算卡返回，" + resJson);
        HttpClientBean httpClientBean = Utils.getGson().fromJson(resJson, HttpClientBean.class);
        // A trimmed code of "00" means success. A code that Utils.isForceQuit accepts shows the
        // forced-offline dialog instead of a toast. Any other code sends the server's msg as the
        // failure text.
        if (httpClientBean.getCode() != null && "00".equals(httpClientBean.getCode().trim())) {
            Utils.sendMsgToHandler(handler, SUBMIT_SUCC);
        } else if (Utils.isForceQuit(httpClientBean.getCode().trim())) {
            Utils.showForceOfflineDialog(UpdateBalanceAccountActivity.this,
                    httpClientBean.getCode().trim());
        } else {
            Utils.sendMsgToHandler(handler, SUBMIT_FAILED, httpClientBean.getMsg().toString());
        }
    }


    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        switch (parent.getId()) {
            case R.id.spinner_bank1:// 选择银行
                // Any bank change drops the chosen branch. Back on the prompt: reset the area and
                // branch pickers to hint state and clear the shared bank name. bankCode keeps its
                // previous value.
                branchBank = null;
                branchBankCode = null;
                tv_select_branch_bank.setText(getString(R.string.select_branch_bank));
                if (position == 0) {
                    // 置点击为false
                    tv_select_bank_address.setClickable(false);
                    tv_select_bank_address.setTextColor(getResources().getColor(R.color.color_hint_text));
                    tv_select_bank_address.setText(getString(R.string.select_bank_address));
                    tv_select_branch_bank.setText(getString(R.string.select_branch_bank));
                    tv_select_branch_bank.setClickable(false);
                    tv_select_branch_bank.setTextColor(getResources().getColor(R.color.color_hint_text));
                    OApplication.bankName = null;
                } else {
                    tv_select_bank_address.setClickable(true);
                    tv_select_bank_address.setTextColor(getResources().getColor(R.color.color_text));
                    // Keeps the shown bank name in the static OApplication field, then maps the
                    // position to bankCode.
                    OApplication.bankName = (String) bankSpinner.getItemAtPosition(position);
                    getBankCode(position);
                }
                break;
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_left:
                gotoFinalPage();
                break;
            case R.id.iv_take_photo_settleaccount:
                // 提示用户选择图片来源
                Utils.showPhotoDialog(UpdateBalanceAccountActivity.this, "id_card.jpg");
                break;
            case R.id.tv_select_bank_address1:
                // When the region dialog finishes, its callback restores normal text color on the
                // branch picker and makes it clickable.
                Utils.showBandAddressDialog(
                        UpdateBalanceAccountActivity.this,
                        tv_select_bank_address,
                        new BankInfoInterface() {
                            @Override
                            public void onFinish() {
                                tv_select_branch_bank
                                        .setTextColor(getResources().getColor(R.color.color_text));
                                tv_select_branch_bank.setClickable(true);
                            }
                        }, true);
                break;
            case R.id.tv_select_branch_bank:
                Intent intent = new Intent(this, BranchBankSearchActivity.class);
                // The search is limited to the current bankCode, and its result returns under
                // SEARCH_BRANCH_BANK.
                intent.putExtra("bankCode", bankCode);
                startActivityForResult(intent, SEARCH_BRANCH_BANK);
                break;
            case R.id.btn_next:
                // Name and ID are only checked for being empty here. Card number, bank name,
                // region, branch and photo are checked together by Utils.checkSettleAccountInfo,
                // and only a true result submits. The bank name passed is the one stored in
                // SaveInfoUtil, not the spinner value.
                String settleAccountId = et_balance_account.getText().toString().replace(" ", "");
                accountName = et_cardholder_name.getText().toString().trim();
                identityNo = et_id_card.getText().toString().trim();
                if (TextUtils.isEmpty(accountName)) {
                    Utils.showToast(UpdateBalanceAccountActivity.this, getString(R.string.input_username));
                } else if (TextUtils.isEmpty(identityNo)) {
                    Utils.showToast(UpdateBalanceAccountActivity.this, getString(R.string.input_id_card));
                } else {
                    Boolean isMatch = Utils.checkSettleAccountInfo(
                            UpdateBalanceAccountActivity.this,
                            settleAccountId,
                            SaveInfoUtil.getBankName(UpdateBalanceAccountActivity.this),
                            Utils.bankAddress,
                            branchBank,
                            image);
                    if (isMatch) {
                        toSubmit();
                    }
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Result code 0 (RESULT_CANCELED) ends handling for every request, so a cancelled pick or
        // search leaves the fields unchanged.
        if (resultCode == 0) {
            return;
        }
        switch (requestCode) {
            // Camera path: the photo is expected as id_card.jpg at the root of external storage;
            // that path goes to ClipPictureActivity, whose output returns as 103.
            case 102:
                // 判断存储卡是否可以用，可用进行存储
                if (Environment.getExternalStorageState().equals(
                        Environment.MEDIA_MOUNTED)) {
                    String tempUrl = Environment
                            .getExternalStorageDirectory() + "/id_card.jpg";
                    try {
                        Intent intentx = new Intent(UpdateBalanceAccountActivity.this, ClipPictureActivity.class);
                        intentx.putExtra("path", tempUrl);
                        startActivityForResult(intentx, 103);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    Utils.showToast(UpdateBalanceAccountActivity.this, getResources().getString(R.string.externalStorageState_unmounted));
                }
                break;
            // Gallery path: a Uri with an authority is resolved to a file path through the
            // MediaStore DATA column, and one without an authority has its path used directly. The
            // path then goes to the clipper, which returns as 103.
            case 101:
                Uri newUri = data.getData();
                String filePath;
                if (!TextUtils.isEmpty(newUri.getAuthority())) {
                    //查询选择图片
                    Cursor cursor = getContentResolver().query(
                            newUri,
                            new String[]{MediaStore.Images.Media.DATA},
                            null,
                            null,
                            null
                    );
                    //返回 没找到选择图片
                    if (null == cursor) {
                        return;
                    }
                    //光标移动至开头 获取图片路径
                    cursor.moveToFirst();
                    filePath = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA));
                    cursor.close();
                } else {
                    filePath = newUri.getPath();
                }
                Intent intent = new Intent(this, ClipPictureActivity.class);
                intent.putExtra("path", filePath);

                startActivityForResult(intent, 103);
                break;
            // The clipper returns raw image bytes under "bitmap". They are decoded for the preview
            // and hex-encoded into image for upload.
            case 103:
                if (data != null) {
                    byte[] bis = data.getByteArrayExtra("bitmap");
                    Bitmap bitmap = BitmapFactory.decodeByteArray(bis, 0, bis.length);
                    Log.i(TAG, "拍照完成， bis.length=" + bis.length);
                    image = ISO8583Utile.bytesToHexString(bis);
                    iv_settleaccount_picture.setImageBitmap(bitmap);
                }
                break;
            // Replaces any branch chosen earlier; onItemSelected clears both values again when the
            // bank changes.
            case SEARCH_BRANCH_BANK:    // 选择支行
                branchBank = data.getStringExtra("branchBank");
                branchBankCode = data.getStringExtra("branchBankCode");
                tv_select_branch_bank.setText(branchBank);
                break;
            default:
                break;

        }
    }

    /**
     * Picks the next step. In COLLECT_MONEY mode, a bindDeviceStatus of "00" goes to step 5 and
     * any other status goes to step 4; in any other mode it goes to step 5. Every branch finishes
     * this screen.
     */
    private void toProcessPage() {
        if ("COLLECT_MONEY".equals(OApplication.ACTION)) {
            if ("00".equals(bindDeviceStatus)) { // 绑定设备
                Intent intent = new Intent(UpdateBalanceAccountActivity.this, AuthenticationProcessStep5Activity.class);
                startActivity(intent);
                finish();
            } else {
                Intent intent = new Intent(UpdateBalanceAccountActivity.this, AuthenticationProcessStep4Activity.class);
                startActivity(intent);
                finish();
            }

        } else {
            Intent intent = new Intent(UpdateBalanceAccountActivity.this, AuthenticationProcessStep5Activity.class);
            startActivity(intent);
            finish();
        }
    }

    private void gotoFinalPage() {
        finish();
    }
}
