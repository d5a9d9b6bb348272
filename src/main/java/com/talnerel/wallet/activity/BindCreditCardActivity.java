/*
 * Binds a credit card to the logged-in customer. It loads the customer's name and identity number
 * from the server, then lets the user scan the card through the OCR flow, which fills the card
 * number and keeps the card image as a hex string. The form is checked and the bind request is
 * sent on a worker thread. Worker threads never touch views: they post integer codes to the shared
 * handler, which closes loading bars, shows dialogs or navigates on the main thread. The "flag"
 * extra picks the flow: with "canPass", failures show a dialog that leads to MainActivity;
 * otherwise failures open ResultActivity and success returns RESULT_OK to the caller.
 */
package com.talnerel.wallet.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.ocr.sdk.OCR;
import com.baidu.ocr.sdk.OnResultListener;
import com.baidu.ocr.sdk.exception.OCRError;
import com.baidu.ocr.sdk.model.AccessToken;
import com.talnerel.wallet.R;
import com.talnerel.wallet.bean.CustomerBean;
import com.talnerel.http.entity.HttpClientBean;
import com.talnerel.wallet.camera.OCRClient;
import com.talnerel.wallet.iso8583.utils.ISO8583Utile;
import com.talnerel.base.util.ActivityStack;
import com.talnerel.wallet.util.SaveInfoUtil;
import com.talnerel.wallet.util.ServerInterface;
import com.talnerel.wallet.util.Utils;
import com.talnerel.wallet.widget.CustomDialog;
import com.yanzhenjie.permission.AndPermission;
import com.yanzhenjie.permission.PermissionListener;
import com.yanzhenjie.permission.Rationale;
import com.yanzhenjie.permission.RationaleListener;
import com.yanzhenjie.permission.SettingService;

import java.util.List;

/**
 * 绑定信用卡
 */
public class BindCreditCardActivity extends BaseTakePhotoActivity implements
        View.OnClickListener, AdapterView.OnItemSelectedListener,PermissionListener,BaseTakePhotoActivity.OnActivityResultListener {

    private static final String TAG = "BindCreditCardActivity";

    /**
     * Codes from here to GET_IMAGE_SUCCESS are the what values posted to handler; they must stay
     * distinct from one another because handleMessage switches on them.
     */
    private static final int FIND_OPEN_BANK_FAILED = 1;

    private static final int BIND_CARD_FAILED_01 =5;

    private static final int FIND_OPEN_BANK_SUCC = 2;

    private static final int TO_BIND_CARD = 3;

    private static final int BIND_CARD_FAILED = 4;

    private static final int GET_CUSTOMER_FAIL = 7;

    private static final int GET_CUSTOMER_SUCC = 6;

    /**
     * Posted after a successful bind in the non-"canPass" flow when the server asks for more;
     * handled by showChooseDialog.
     */
    private static final int SHOW_DIALOG =800;
    /**
     * Same trigger as SHOW_DIALOG but in the "canPass" flow; handled by showNeedPIcDialog.
     */
    private static final int SHOW_NEEDPIC_DIALOG = 900;

    private static final int SUBMIT_CREDIT_CARD_HAND_PIC_FAIL = 700;

    private static final int SUBMIT_CREDIT_CARD_HAND_PIC_SUCCESS = 600;

    private static final int GET_IMAGE_SUCCESS = 500;
    private ImageView iv_back;

    private TextView tv_title;

    private Button btn_resend;

    private Button btn_next,btn_pass;
    private RelativeLayout rl_sfz;
    private ImageView iv_scan;
    private EditText et_mobile_phone, et_verification_code, et_credit_card,et_cardholder_sfz;

    private EditText et_cardholder_name;

    private TextView tv_time, tv_cardholder_name;

    /**
     * checkInfo fills these from the form before the bind thread reads them. identityNo comes from
     * the customer lookup, and otherIdentityNo is typed by the user in other-person mode.
     */
    private String time, mobilePhone, verificationCode, cardNo, identityNo, otherIdentityNo;

    /**
     * Card holder name. GET_CUSTOMER_SUCC sets it from the customer record, and checkInfo
     * overwrites it with the typed name when flag_credit is 1.
     */
    private String legalPerson;

    private String bankCode;

    /**
     * Intent extra; the value "canPass" selects the skippable flow, and any other value, including
     * null, selects the result flow.
     */
    private String flag;
    private String cardType = "Credit";
    /**
     * The CustomDialog currently built by this screen, shared by the dialog methods so that
     * onDestroy can dismiss whichever one is open.
     */
    private CustomDialog.Builder builder;


    /**
     * Hex text of the compressed card photo. It stays empty until onCreditCardResult runs, and
     * checkInfo rejects the form while it is empty, so the card must be scanned before binding.
     */
    private String cardPicStr = "";
    /**
     * Request codes for the permission flow; REQUEST_CODE_PERMISSION_CAMERA is matched in
     * onSucceed and onFailed.
     */
    private static final int REQUEST_CODE_PERMISSION_CAMERA = 100;
    private static final int REQUEST_CODE_SETTING = 200;
    private static final int REQUEST_CODE_CAMERA = 400;
    // 是否启用log
    private final boolean isLog = true;
    private int bindFailCount = 0;

    /**
     * Path of the hand-held photo, set by onpicHandResult and read by the upload thread in
     * upLoadInfo.
     */
    private String image;
    /**
     * Intent extra, default 0. A value of 1 means the card belongs to another person: the editable
     * name and ID fields are shown, and the request sends identity type OTHERS.
     */
    private int flag_credit;

    /**
     * Order matters here: initView binds the views that initListener and setdata use, and setdata
     * sets flag_credit before the customer reply reaches the handler. The OCR access token is
     * requested only outside the "canPass" flow. The last call registers this activity for the
     * base class's result callbacks implemented below.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bind_credit_card);
        initView();
        initListener();
        setdata();
        getCustomer();
        if (!"canPass".equals(flag)){
            initAccessTokenWithAkSk();
        }
        Utils.setCardNoForm(this,et_credit_card);
        setActivityResultListener(this);

    }

    private void initView() {
        // Registered in ActivityStack here and removed in onDestroy.
        ActivityStack.addActivity(this);
        tv_title = (TextView) findViewById(R.id.title_mid);
        tv_title.setText(getString(R.string.bind_credit_card));
        iv_back = (ImageView)findViewById(R.id.title_left);
        btn_resend = (Button) findViewById(R.id.btn_resend_bind_credit_card);
        btn_next = (Button) findViewById(R.id.btn_next_bind_credit_card);
        et_mobile_phone = (EditText) findViewById(R.id.et_mobile_number4);
        et_verification_code = (EditText) findViewById(R.id.et_verification_code4);
        et_credit_card = (EditText) findViewById(R.id.et_credit_card_number4);
        tv_time = (TextView) findViewById(R.id.tv_term_of_validity4);
        tv_cardholder_name = (TextView) findViewById(R.id.tv_cardholder_name4);
        et_cardholder_name = (EditText) findViewById(R.id.et_cardholder_name4);
        iv_scan = (ImageView) findViewById(R.id.iv_scan);
        btn_pass=(Button) findViewById(R.id.btn_pass);
        rl_sfz=(RelativeLayout) findViewById(R.id.rl_sfz);
        et_cardholder_sfz=(EditText) findViewById(R.id.et_cardholder_sfz);
        getCustomer();
    }
    
    private void initListener() {
        iv_back.setOnClickListener(this);
        btn_next.setOnClickListener(this);
        btn_resend.setOnClickListener(this);
        tv_time.setOnClickListener(this);
        iv_scan.setOnClickListener(this);
        btn_pass.setOnClickListener(this);
    }

    /**
     * Reads the intent extras and adjusts the form. Other-person mode swaps the read-only name
     * label for the editable name field and shows the ID row. Outside "canPass", the skip button
     * is hidden and the next button is relabelled as the confirm action.
     */
    private void setdata() {
        flag = getIntent().getStringExtra("flag");
        flag_credit=getIntent().getIntExtra("flag_credit", 0);
        if (flag_credit==1){
            rl_sfz.setVisibility(View.VISIBLE);
            et_cardholder_name.setVisibility(View.VISIBLE);
            tv_cardholder_name.setVisibility(View.GONE);
        }
        if ("canPass".equals(flag)){
            btn_pass.setVisibility(View.VISIBLE);
        }else {
            btn_pass.setVisibility(View.GONE);
            btn_next.setText(getString(R.string.ensure_bind_card));
        }
    }

    /**
     * Confirmation dialog that shows the card number and the opening bank. Confirming posts
     * TO_BIND_CARD with the bank as msg.obj, so binding is started from the handler.
     */
    private void toShowDialog(String openBank) {

        builder = new CustomDialog.Builder(this);
        builder.setMessage("");
        builder.setTitle(getString(R.string.bind_credit_card));
        builder.setPositiveButton(getString(R.string.ensure),
                new android.content.DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog,
                            int which) {
                        Utils.sendMsgToHandler(handler, TO_BIND_CARD, openBank);
                        dialog.dismiss();
                    }
                });

        builder.setNegativeButton(getString(R.string.cancel),
                new android.content.DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog,
                            int which) {
                        dialog.dismiss();
                    }
                });
        builder.create(cardNo, openBank).show();
    }

    /**
     * Dismisses any open dialog and clears the shared field first, then shows a single-button
     * warning with the given message.
     */
    private void toShowDialogBindDeviceResult(Context context, String msg) {
        if (builder != null) {
            builder.dismiss();
            builder = null;
        }
        builder = new CustomDialog.Builder(context);
        builder.setMessage(msg);
        builder.setTitle(getString(R.string.waring_tip));
        builder.setPositiveButton(getString(R.string.ensure),
                new android.content.DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog,
                            int which) {
                        dialog.dismiss();
                    }
                });
        builder.create().show();
    }

    /**
     * The bind call blocks on the network, so it runs on a new thread behind a loading bar. Code
     * "00" saves the card status and then routes by flow and server message. Code "01" shows the
     * server's message, forced-quit codes open the offline dialog, and any other code shows the
     * generic failure. Parse or network exceptions close the bar and show a toast.
     */
    private void toBindCard() {
        Utils.loadingBar(this, null, 0, 10);
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                	String identityType;
                	String  identityNo_IF="";
                	// Other-person mode sends OTHERS with the typed ID. Otherwise it sends PERSON
                	// with the ID loaded from the customer record.
                	if(flag_credit==1){
                		identityType="OTHERS";
                		identityNo_IF=otherIdentityNo;
                	}else{
                		identityType="PERSON";
                		identityNo_IF=identityNo;
                	}
                	// cardPicStr carries the scanned card image as hex, next to the fields
                	// checkInfo collected.
                	String resJson =
                            ServerInterface.bindCard(
                                    BindCreditCardActivity.this,
                                    Utils.getBaseUrl(BindCreditCardActivity.this),
                                    SaveInfoUtil.getUserId(BindCreditCardActivity.this),
                                    SaveInfoUtil.getLoginKey(BindCreditCardActivity.this),
                                    cardNo, time, mobilePhone, legalPerson, identityNo_IF,cardPicStr,identityType);
                    Log.i(TAG, "toBindCard.resJson = " + resJson);
                    HttpClientBean httpClientBean =
                            Utils.getGson().fromJson(resJson,
                                    HttpClientBean.class);
                    // The code is trimmed, so padded codes such as " 00" still count as success.
                    if (httpClientBean.getCode() != null && "00".equals(httpClientBean.getCode().trim())){
                    	Utils.closebar();
                        // The local card status is saved before any navigation, so the next screen
                        // already sees the card as bound.
                        SaveInfoUtil.setCardStatus(BindCreditCardActivity.this,"00");
                        if ("canPass".equals(flag)){
                            // A success whose message exactly equals this fixed string goes to
                            // SHOW_NEEDPIC_DIALOG instead of MainActivity; any other wording falls
                            // through to the else branch.
                            if (httpClientBean.getMsg()!=null&&"\u8bf7\u8ba4\u8bc1\u4fe1\u7528\u5361\u624b\u6301\u7167".equals(httpClientBean.getMsg())) {
                            	
                               Utils.sendMsgToHandler(handler,SHOW_NEEDPIC_DIALOG);
                            }else {

                                Intent intent = new Intent(BindCreditCardActivity.this,MainActivity.class);
                                startActivity(intent);
                            }
                        }else {
                            // The same exact-match message in the result flow posts SHOW_DIALOG.
                            // Any other success returns RESULT_OK and closes the screen.
                            if (httpClientBean.getMsg()!=null&&"\u8bf7\u8ba4\u8bc1\u4fe1\u7528\u5361\u624b\u6301\u7167".equals(httpClientBean.getMsg())){
                                Utils.sendMsgToHandler(handler,SHOW_DIALOG);
                            }else {
                                setResult(RESULT_OK);
                                finish();
                            }
                        }
                    }else if ("01".equals(httpClientBean.getCode().trim())){
                    	// Code "01" passes the server's own message to the handler, which shows it
                    	// through onBindCardFail.
                    	Utils.sendMsgToHandler(handler,BIND_CARD_FAILED_01,httpClientBean.getMsg());
                    }else{
                        // Forced-quit codes close the bar and show the offline dialog, then return
                        // before any failure message is posted.
                        if (Utils.isForceQuit(httpClientBean.getCode().trim())) {
                        	Utils.closebar();
                        	Utils.showForceOfflineDialog(BindCreditCardActivity.this, httpClientBean.getCode().trim());
                        	return;
                        }
                        Utils.sendMsgToHandler(handler,BIND_CARD_FAILED);
                    }
                } catch (Exception e) {
                	e.printStackTrace();
                	Utils.closebar();
                	showToast("\u89e3\u6790\u5f02\u5e38");
                }
            }
        }).start();
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position,
            long id) {
        switch (parent.getId()) {
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_scan:
                // Scanning needs both the camera and storage permissions. If either is missing,
                // they are requested, and onSucceed starts the scan after the grant.
                if (AndPermission.hasPermission(this,Manifest.permission.CAMERA,Manifest.permission.WRITE_EXTERNAL_STORAGE)){
                    TakeBaiduPhoto(OCRType.CreditCard);
                }else {
                    Utils.AndPermissionRequestPermission(this,REQUEST_CODE_PERMISSION_CAMERA,rationaleListener,
                            Manifest.permission.CAMERA,Manifest.permission.WRITE_EXTERNAL_STORAGE);

                }
                break;
            // Skips binding entirely, opening MainActivity and closing this screen.
            case R.id.btn_pass:
                Intent intent = new Intent(this,MainActivity.class);
                startActivity(intent);
                finish();
                break;
            case R.id.tv_term_of_validity4:
                // The picker writes the chosen expiry into tv_time, and checkInfo later reads it
                // from there as the expiry time.
                Utils.showWithoutDayDateDialog(this, tv_time);
                break;
            case R.id.btn_resend_bind_credit_card:
                mobilePhone = et_mobile_phone.getText().toString().trim();
                // The verification code request is sent only when isMobile accepts the trimmed
                // number.
                if(Utils.isMobile(this, mobilePhone)){
                	Utils.sendMessage(null, BindCreditCardActivity.this, btn_resend, 60, mobilePhone, null, "", 13);
                }
                break;
            case R.id.btn_next_bind_credit_card:
            	// toBindCard runs only after checkInfo has copied the form into the fields it
            	// reads.
            	if(checkInfo()){
            		toBindCard();
            	}
                break;
            case R.id.title_left:
                finish();
                break;
            default:
                break;
        }
    }
    
    /**
     * Copies the form into the shared fields, then validates. The checks run in order: card photo
     * first, then in other-person mode a non-empty ID that differs from the customer's own. The
     * shared checks are joined by &&, so once one fails the later ones are skipped. Each toast
     * path leaves isValid false.
     */
    private boolean checkInfo() {
        verificationCode = et_verification_code.getText().toString().trim();
        // Formatting spaces are removed before sending, e.g. "1234 5678 9012" becomes
        // "123456789012".
        cardNo = (et_credit_card.getText().toString()).replace(" ","");
        time = tv_time.getText().toString().trim();
        mobilePhone = et_mobile_phone.getText().toString().trim();
        // Only other-person mode takes the name from the form. In own-card mode legalPerson keeps
        // the value loaded from the customer record.
        if (flag_credit==1) {
        	legalPerson = et_cardholder_name.getText().toString().trim();
        	otherIdentityNo=  et_cardholder_sfz.getText().toString().trim();
		}
        boolean isValid =  false;
        if (TextUtils.isEmpty(cardPicStr)) {
            Utils.showToast(this,getResources().getString(R.string.tip_take_credit_pic));
        } else if (flag_credit==1) {
        	if(TextUtils.isEmpty(otherIdentityNo)){
        		Utils.showToast(this,getResources().getString(R.string.enter_identify_number));
        	}else if(otherIdentityNo.equals(identityNo)){
        		Utils.showToast(this,getResources().getString(R.string.bind_others));
        	}else{
        		isValid = Utils.checkBindCardInfo(this, cardNo, time, legalPerson, otherIdentityNo, mobilePhone)
                		&& Utils.isMobile(this, mobilePhone)
                		&& Utils.checkVerificationCode(this, verificationCode,false);
        	}

		}else{
        isValid = Utils.checkBindCardInfo(this, cardNo, time, legalPerson, identityNo, mobilePhone)
        		&& Utils.isMobile(this, mobilePhone)
        		&& Utils.checkVerificationCode(this, verificationCode,false);
        }
        return isValid;
	}

	/**
	 * Created as a field initializer on the main thread, so every case below runs on the UI thread
	 * even when posted from a worker.
	 */
	@SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case FIND_OPEN_BANK_FAILED:
                	Utils.closebar();
                    toShowDialogBindDeviceResult(BindCreditCardActivity.this,
                            getString(R.string.find_open_bank_failed));
                    break;
                case FIND_OPEN_BANK_SUCC:
                	Object obj = msg.obj;
                	Utils.closebar();
                	if(obj!=null){
                		toShowDialog(obj.toString());
                	}else{
                		toShowDialogBindDeviceResult(BindCreditCardActivity.this,
                                getString(R.string.find_open_bank_failed));
                	}
                    break;
                // A non-null bank restarts binding behind a loading bar; a null one shows the bank
                // lookup failure dialog.
                case TO_BIND_CARD:
                    Object msgObj =  msg.obj;
                    if(msgObj!=null){
                    	  Utils.loadingBar(BindCreditCardActivity.this, null, 0,
                    		        10);
                    		    toBindCard();
                    }else{
                    	toShowDialogBindDeviceResult(BindCreditCardActivity.this,
                                getString(R.string.find_open_bank_failed));
                    }
                  
                    break;
                case BIND_CARD_FAILED:
                	Utils.closebar();
                	onBindCardFail(getResources().getString(R.string.bind_credit_card_failed));
                    break;
                case BIND_CARD_FAILED_01:
                    Utils.closebar();
                    String errorMsg = (String) msg.obj;
                    onBindCardFail(errorMsg);
                    break;
                // Stores the name and ID that checkInfo and toBindCard use. The label is filled
                // only in own-card mode, because other-person mode shows the editable name field
                // instead.
                case GET_CUSTOMER_SUCC:
                    CustomerBean customerBean = (CustomerBean) msg.obj;
                    legalPerson = customerBean.getLegalPerson();
                    identityNo = customerBean.getIdentityNo();
                    if (flag_credit==0) {
                    	tv_cardholder_name.setText(legalPerson);
					}
                    break;
                case GET_CUSTOMER_FAIL:
                    Utils.showToast(BindCreditCardActivity.this,
                            getString(R.string.get_customer_failed));
                    break;

                // Opens the result screen with type 0 and the success text. This screen then
                // finishes with RESULT_OK.
                case SUBMIT_CREDIT_CARD_HAND_PIC_SUCCESS:
                    Utils.closebar();
                    BindCreditCardResultActivity.toBindCreditCardResultActivity(BindCreditCardActivity.this,et_credit_card.getText().toString().trim() ,0,getString( R.string.credit_info_submit_success));
                    setResult(RESULT_OK);
                    finish();
                    break;
                // Opens the result screen with type 1 and the failure text from msg.obj. This path
                // also finishes with RESULT_OK.
                case SUBMIT_CREDIT_CARD_HAND_PIC_FAIL:
                    Utils.closebar();
                    BindCreditCardResultActivity.toBindCreditCardResultActivity(BindCreditCardActivity.this,et_credit_card.getText().toString().trim() ,1, (String) msg.obj);
                    setResult(RESULT_OK);
                    finish();
                    break;
                case SHOW_DIALOG:
                	Utils.closebar();
                    showChooseDialog();
                    break;
                case SHOW_NEEDPIC_DIALOG:
                    showNeedPIcDialog();
                    break;
                 // The hand-held photo path has been stored, so the upload starts.
                 case GET_IMAGE_SUCCESS:
                    upLoadInfo();
                    break;
                    default:
                        break;
            }
        };
    };

    /**
     * Dismisses any open CustomDialog so it does not outlive the activity window, and drops the
     * ActivityStack entry.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (builder != null) {
            builder.dismiss();
        }
        ActivityStack.removeActivity(this);

    }


    /**
     * Loads the customer record off the main thread. On "00", mobileData is parsed into a
     * CustomerBean and posted with GET_CUSTOMER_SUCC. Forced-quit codes open the offline dialog,
     * and any other code or any exception posts GET_CUSTOMER_FAIL.
     */
    private void getCustomer() {
        new Thread(new Runnable() {

            @Override
            public void run() {
                try {
                    String resJson =
                        ServerInterface.getCustomer(
                                BindCreditCardActivity.this,
                            Utils.getBaseUrl(BindCreditCardActivity.this),
                            SaveInfoUtil.getUserId(BindCreditCardActivity.this),
                            SaveInfoUtil.getLoginKey(BindCreditCardActivity.this));
                    Utils.LogInfo("response", resJson.toString());
                    HttpClientBean httpClientBean =
                            Utils.getGson().fromJson(resJson,
                                    HttpClientBean.class);
                    if (httpClientBean.getCode() != null && "00".equals(httpClientBean.getCode().trim())) {
                        CustomerBean customerBean =
                                Utils.getGson().fromJson(
                                    httpClientBean.getMobileData(),
                                        CustomerBean.class);
                        Utils.sendMsgToHandler(handler, GET_CUSTOMER_SUCC,
                                customerBean);
                    } else {
                        if (Utils.isForceQuit(httpClientBean.getCode().trim())) {
                            Utils.showForceOfflineDialog(BindCreditCardActivity.this, httpClientBean.getCode().trim());
                            return;
                        }
                        Utils.sendMsgToHandler(handler, GET_CUSTOMER_FAIL);

                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Utils.sendMsgToHandler(handler, GET_CUSTOMER_FAIL);
                }
            }
        }).start();
    }

    /**
     * AndPermission calls this after a grant; for the camera request code it starts the credit
     * card scan.
     */
    @Override
    public void onSucceed(int requestCode, List<String> grantPermissions) {
        switch (requestCode) {
            case REQUEST_CODE_PERMISSION_CAMERA: {
                TakeBaiduPhoto(OCRType.CreditCard);
                break;
            }
        }
    }

    /**
     * Shows the denial toast for the camera request. If any denied permission is set never to be
     * asked again, the app settings dialog is used instead of another request.
     */
    @Override
    public void onFailed(int requestCode, List<String> deniedPermissions) {
        switch (requestCode) {
            case REQUEST_CODE_PERMISSION_CAMERA: {
                Toast.makeText(this, R.string.message_photo_permission_failed,
                        Toast.LENGTH_LONG).show();
                break;
            }
        }

        // 是否有不再提示并拒绝的权限。
        if (AndPermission.hasAlwaysDeniedPermission(this, deniedPermissions)) {
            SettingService settingHandle =
                    AndPermission.defineSettingDialog(
                            this, REQUEST_CODE_SETTING);
            settingHandle.execute();
            settingHandle.cancel();
        }
    }
    /**
     * Forwards the system result to AndPermission, which then calls onSucceed or onFailed.
     */
    @Override
    @SuppressLint("NewApi")
    public void onRequestPermissionsResult(int requestCode,
            @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions,
                grantResults);
        AndPermission.onRequestPermissionsResult(requestCode, permissions,
                grantResults, this);
    }
    /**
     * Explains why the camera is needed before the permission is asked again. Resume continues the
     * request and cancel ends it.
     */
    private RationaleListener rationaleListener = new RationaleListener() {
        @Override
        public void showRequestPermissionRationale(int requestCode,
                final Rationale rationale) {
            AlertDialog.Builder builder = new AlertDialog.Builder(BindCreditCardActivity.this);
            builder.setTitle(R.string.waring_tip)
                    .setMessage(
                            R.string.message_photo_permission_rationale);
            builder.setPositiveButton(R.string.btn_dialog_yes_permission,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                            rationale.resume(); // 用户同意继续申请。
                        }
                    });
            builder.setNegativeButton(R.string.btn_dialog_no_permission,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                            // 这里不要调用rationale.resume();用户拒绝授权了。
                            rationale.cancel(); // 终止本次权限申请。
                        }
                    });
            builder.show();
        }
    };
    /**
     * Requests an OCR access token with the key pair shown. Errors are only printed, so a failed
     * setup surfaces later, when scanning.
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
        }, getApplicationContext(), "YOUR_OCR_API_KEY",
                "YOUR_OCR_SECRET_KEY");
    }

    /**
     * In the "canPass" flow a dialog is shown that ends at MainActivity. Otherwise ResultActivity
     * opens with type -1 and the message, and this screen finishes.
     */
    private void onBindCardFail(String result) {
        if ("canPass".equals(flag)) {
        	showFaildDialog(result);
        } else {
            Intent intent = new Intent(this, ResultActivity.class);
            intent.putExtra(ResultActivity.RESULT_TYPE, -1);
            intent.putExtra(ResultActivity.RESULT_MSG, result);
            startActivity(intent);
            finish();
        }
    }

    /**
     * Confirming clears the form and resets the expiry label to its prompt text, then opens
     * MainActivity. This activity is not finished here.
     */
    private void showFaildDialog(String result){
        builder = new CustomDialog.Builder(this);
        builder.setMessage(result);
        builder.setTitle(getString(R.string.waring_tip));
        builder.setPositiveButton(getString(R.string.ensure),
                new android.content.DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog,
                                        int which) {
                        et_cardholder_sfz.setText(null);
                        et_credit_card.setText(null);
                        et_mobile_phone.setText(null);
                        et_verification_code.setText(null);
                        tv_time.setText(getResources().getString(R.string.select_time));
                        dialog.dismiss();
                        Intent intent = new Intent(BindCreditCardActivity.this,MainActivity.class);
                        startActivity(intent);
                    }
                });
        builder.create().show();
    }

    /**
     * OK takes a hand-held photo named "credit_card_hand" under external storage, and the result
     * arrives through onpicHandResult. Cancel returns RESULT_OK and closes the screen.
     */
    private void showChooseDialog(){
        Utils.BuildCustomerDialog(this, Html.fromHtml(getString(R.string.fail_msg)), getString(R.string.waring_tip), getString(R.string.ok), getString(R.string.cancel), new Utils.CustomerDialogListener() {
            @Override
            public void PositiveButtonListener() {
                takeHandPhone("credit_card_hand", Environment.getExternalStorageDirectory());
            }

            @Override
            public void NegativeButtonListener() {
                setResult(RESULT_OK);
                finish();
            }
        });
    }
    /**
     * Same clearing and navigation as showFaildDialog, but with the photo-refusal message.
     */
    private void showNeedPIcDialog(){
        builder = new CustomDialog.Builder(this);
        builder.setMessage(R.string.authentication_pic_refuse);
        builder.setTitle(getString(R.string.waring_tip));
        builder.setPositiveButton(getString(R.string.ensure),
                new android.content.DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog,
                                        int which) {
                        et_cardholder_sfz.setText(null);
                        et_credit_card.setText(null);
                        et_mobile_phone.setText(null);
                        et_verification_code.setText(null);
                        tv_time.setText(getResources().getString(R.string.select_time));
                        dialog.dismiss();
                        Intent intent = new Intent(BindCreditCardActivity.this,MainActivity.class);
                        startActivity(intent);
                    }
                });
        builder.create().show();
    }

	/**
	 * Takes the recognised number and the image path from OCRClient. The bitmap is decoded with
	 * bounds of 400 by 800 and compressed with a size argument of 204800 (200 × 1024). It is then
	 * hex encoded at two characters per byte, so 100000 bytes become 200000 characters. Only the
	 * number's length is logged.
	 */
	@Override
	public void onCreditCardResult() {
		 cardNo=OCRClient.getInstance(this).getBankCardNumber();
		 Bitmap bm = Utils.convertToBitmap(OCRClient.getInstance(this).getCardPicPath(), 400, 800);
         byte[] imagebytes = Utils.compressBitmap2Byte(bm,  204800);
         cardPicStr = ISO8583Utile.bytesToHexString(imagebytes);
         Utils.isLogInfo(TAG, "cardNo length = " + (cardNo == null ? 0 : cardNo.length()),isLog);
         et_credit_card.setText(Utils.toBankCardNoF4BF(cardNo));
	}

	/**
	 * Uploads the hand-held photo with the card number on a worker thread behind a loading bar. On
	 * "00" it posts the success code. Forced-quit codes open the offline dialog and return. Any
	 * other code, or an exception, posts the failure code with a message.
	 */
	private void upLoadInfo() {
		Utils.loadingBar(this,"\u6b63\u5728\u63d0\u4ea4\u624b\u6301\u7167", 0, 60);
		new Thread() {
			public void run() {
				try {
					String json = ServerInterface
							.uploadPersonCreditCardHandPic(
									BindCreditCardActivity.this,
									Utils.getBaseUrl(BindCreditCardActivity.this),
									SaveInfoUtil.getUserId(BindCreditCardActivity.this),
									SaveInfoUtil.getLoginKey(BindCreditCardActivity.this), image,
									cardNo, null);

					HttpClientBean httpClientBean = Utils.getGson().fromJson(
							json, HttpClientBean.class);

					if ("00".equals(httpClientBean.getCode().trim())  ) {
						Utils.sendMsgToHandler(handler,SUBMIT_CREDIT_CARD_HAND_PIC_SUCCESS);
					} else {
						if (Utils.isForceQuit(httpClientBean.getCode().trim())) {
							Utils.showForceOfflineDialog(BindCreditCardActivity.this, httpClientBean.getCode().trim());
							return;
						}
						// An empty server message is replaced with the default failure text, so
						// the result screen always has text to show.
						Utils.sendMsgToHandler(handler,SUBMIT_CREDIT_CARD_HAND_PIC_FAIL,"".equals(httpClientBean.getMsg())?getString(R.string.credit_info_submit_fail):httpClientBean.getMsg());

					}
				} catch (Exception e) {
					Utils.LogError(TAG,
							"\u4e0a\u4f20\u4fe1\u7528\u5361\u624b\u6301\u7167\u5f02\u5e38\uff1a"
									+ Log.getStackTraceString(e));
					Utils.sendMsgToHandler(handler,SUBMIT_CREDIT_CARD_HAND_PIC_FAIL,getString(R.string.credit_info_submit_fail));
				}
			}
		}.start();

	}

	/**
	 * Any other activity result delivered by the base class ends this screen with RESULT_OK.
	 */
	@Override
	public void OnOhtherActivityResult(int requestCode, int resultCode, Intent data) {
		setResult(RESULT_OK);
		finish();
	}

	/**
	 * Settlement card scans need no handling on this screen.
	 */
	@Override
	public void onSettleCardResult() {

	}

	/**
	 * Quick card scans need no handling on this screen.
	 */
	@Override
	public void onQuickCardResult() {

	}


	/**
	 * Stores the photo path for the upload thread, then posts GET_IMAGE_SUCCESS so that upLoadInfo
	 * is started from the handler.
	 */
	@Override
	public void onpicHandResult(String image) {
		this.image=image;
		Utils.sendMsgToHandler(handler,GET_IMAGE_SUCCESS);
	}



}
