/*
 * Collects a trade amount and a payment channel (Alipay or WeChat), then starts one of two QR
 * payment flows. For the merchant-scans flow, it checks the camera permission through
 * AndPermission and opens QRScannerActivity with the channel and amount. If the permission is
 * missing, the request result comes back through onRequestPermissionsResult to onSucceed or
 * onFailed. For the customer-scans flow, getQrCode asks the server for a QR payload on a worker
 * thread and posts the outcome to handler, which opens MyQrCodeActivity or shows a toast. Both
 * flows first pass isCanPay, and both read the selected payType and the raw text of the amount
 * field.
 */
package com.talnerel.wallet.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import androidx.annotation.NonNull;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import com.talnerel.wallet.R;
import com.talnerel.http.entity.HttpClientBean;
import com.talnerel.wallet.bean.QrPayResponseInfo;
import com.talnerel.wallet.util.SaveInfoUtil;
import com.talnerel.wallet.util.ServerInterface;
import com.talnerel.wallet.util.Utils;
import com.talnerel.wallet.widget.AmoutMoneyEditText;
import com.yanzhenjie.permission.AndPermission;
import com.yanzhenjie.permission.PermissionListener;
import com.yanzhenjie.permission.Rationale;
import com.yanzhenjie.permission.RationaleListener;
import com.yanzhenjie.permission.SettingService;

import java.util.HashMap;
import java.util.List;
import com.talnerel.speaker.activity.scan.QRScannerActivity;

/**
 * @Description: 扫码付 选择支付类型  输入交易金额
 */
public class PayTypeActivity extends BaseActivity implements View.OnClickListener, PermissionListener {

    private TextView title_mid;//标题
    private ImageView title_left;//返回按钮
    private AmoutMoneyEditText ed_pay_number;//交易金额
    private LinearLayout ll_wechatpay, ll_alipay;//微信支付 支付宝支付
    private ImageView iv_wechat_select, iv_alipay_select;//微信 支付宝支付是否选中
    private int payType;//支付类型 1 支付宝支付 2 微信支付
    public static final int UNSELECT = -1;
    public static final int PAY_TYPE_ALIPAY = 1;
    public static final int PAY_TYPE_WXB2C = 2;
    private Button btn_bus_scan, btn_consume_scan;//商家扫码付 顾客扫码付
    /**
     * Message codes posted by the getQrCode worker thread and handled by handler on the main
     * thread.
     */
    public static final int GET_QRCODE_SUC = 3;
    public static final int GET_QRCODE_FAL = 4;
    float trade_money;
    private TextView tv_customer_name;//商户名称

    private static final int REQUEST_CODE_PERMISSION_CAMERA = 100;//权限请求Code
    private static final int REQUEST_CODE_SETTING = 200;//权限设置Code

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_qrcode_pay);
        initData();
        initView();
        initListener();

        // The JPush registration ID is only logged here; nothing else in this class reads it.
        String rejistID  = JPushInterface.getRegistrationID(this);//JPush设备标识
        Utils.LogInfo("rejistID","rejistID==="+rejistID);
    }


    /**
     * @Description: 初始化数据
     * @return: void
     */
    private void initData() {
        // WeChat is preselected. This must run before initView so that the
        // setPayTypeStatu(payType) call there marks the WeChat icon.
        payType = PAY_TYPE_WXB2C;
    }

    /**
     * @Description: 初始化view
     */
    private void initView() {
        //标题
        title_mid = (TextView) findViewById(R.id.title_mid);
        //返回键
        title_left = (ImageView) findViewById(R.id.title_left);
        //标题
        title_mid.setText(R.string.qr_collect_money);
        //商户名
        tv_customer_name = (TextView) findViewById(R.id.tv_customer_name);
        // The merchant name comes from locally saved info, not from a request.
        tv_customer_name.setText(SaveInfoUtil.getCustomerName(this));
        //输入交易金额
        ed_pay_number = (AmoutMoneyEditText) findViewById(R.id.ed_pay_number);
        //微信 支付宝是否选中
        iv_wechat_select = (ImageView) findViewById(R.id.iv_wechat_select);
        iv_alipay_select = (ImageView) findViewById(R.id.iv_alipay_select);
        //微信 支付宝支付按钮
        ll_wechatpay = (LinearLayout) findViewById(R.id.ll_wechatpay);
        ll_alipay = (LinearLayout) findViewById(R.id.ll_alipay);
        //商家扫码付 顾客扫码付
        btn_bus_scan = (Button) findViewById(R.id.btn_bus_scan);
        btn_consume_scan = (Button) findViewById(R.id.btn_consume_scan);
        setPayTypeStatu(payType);
    }

    /**
     * @Description: 初始事件
     * @return: void
     */
    private void initListener() {
        title_left.setOnClickListener(this);
        ll_wechatpay.setOnClickListener(this);
        ll_alipay.setOnClickListener(this);
        btn_bus_scan.setOnClickListener(this);
        btn_consume_scan.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            //选择微信支付
            case R.id.ll_wechatpay:
                // Tapping the channel that is already selected does nothing; otherwise the choice
                // switches and both icons are redrawn.
                if (payType == UNSELECT || payType == PAY_TYPE_ALIPAY) {//没有选中 或者选择的支付宝支付
                    payType = PAY_TYPE_WXB2C;
                    setPayTypeStatu(payType);
                }
                break;
            //选择支付宝支付
            case R.id.ll_alipay:
                if (payType == UNSELECT || payType == PAY_TYPE_WXB2C) {//没有选中 或者选择的微信支付
                    payType = PAY_TYPE_ALIPAY;
                    setPayTypeStatu(payType);
                }
                break;
            //商家扫码付
            case R.id.btn_bus_scan:
                if (isCanPay()){
                    // Without camera permission, the tap only starts a request. The scanner opens
                    // later from onSucceed once permission is granted.
                    if (!AndPermission.hasPermission(this, Manifest.permission.CAMERA)) {
                        Utils.AndPermissionRequestPermission(PayTypeActivity.this,
                                REQUEST_CODE_PERMISSION_CAMERA, rationaleListener, Manifest.permission.CAMERA);
                    }else{
                        HashMap<String, Object> params = new HashMap<String, Object>();
                        // The channel is passed as the string "ALIPAY" or "WXB2C", and the amount
                        // as the unparsed field text, e.g. "12.5".
                        if(payType == PAY_TYPE_ALIPAY){
                            params.put("payType", "ALIPAY");
                        }else if (payType == PAY_TYPE_WXB2C){
                            params.put("payType", "WXB2C");
                        }
                        params.put("money", ed_pay_number.getText().toString());
                        BaseActivity.toActivity(this, QRScannerActivity.class, params);
                    }
                }
                break;
            //顾客扫码付
            case R.id.btn_consume_scan:
                if (isCanPay()) {
                    getQrCode();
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
     * @Description: 向服务器请求获取二维码信息
     * @return: void
     */
    private void getQrCode() {
        // The loading bar shown here is closed only in handler, for both success and failure
        // messages.
        Utils.loadingBar(this, null, 0, 20);
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    String type = "";
                    if (payType == PAY_TYPE_ALIPAY) type = "ALIPAY";
                    else if (payType == PAY_TYPE_WXB2C) type = "WXB2C";
                    // The last two arguments are the fixed mode string "userScansMerchantQRcode"
                    // and an empty string; type stays "" if no channel matches.
                    String resJson = ServerInterface.scanPay(getApplicationContext(),
                            Utils.getBaseUrl(getApplicationContext()),
                            type,
                            ed_pay_number.getText().toString(),
                            "userScansMerchantQRcode","");
                    // An empty response posts GET_QRCODE_FAL with no message, so the handler falls
                    // back to the generic failure text.
                    if (!TextUtils.isEmpty(resJson)) {
                        Utils.LogError("response", resJson.toString());
                        HttpClientBean httpClientBean = Utils.getGson().fromJson(resJson,
                                HttpClientBean.class);
                        // Only code "00" after trimming is success, and its mobileData is parsed
                        // into QrPayResponseInfo. Otherwise the server's msg is forwarded for the
                        // toast.
                        if (null != httpClientBean.getCode() && "00".equals(httpClientBean.getCode().trim())) {
                            QrPayResponseInfo responseInfo = Utils.getGson().fromJson(httpClientBean.getMobileData(),
                                    QrPayResponseInfo.class);
                            Utils.sendMsgToHandler(handler, GET_QRCODE_SUC, responseInfo);
                        } else Utils.sendMsgToHandler(handler, GET_QRCODE_FAL,httpClientBean.getMsg());
                    } else Utils.sendMsgToHandler(handler, GET_QRCODE_FAL);
                } catch (Exception e) {
                    // Any exception, including a JSON parse error, still posts a failure so that
                    // the loading bar gets closed.
                    e.printStackTrace();
                    Utils.sendMsgToHandler(handler, GET_QRCODE_FAL);
                }
            }
        }).start();
    }

    /**
     * @Description: 支付金额和 支付方式是否正确
     * @return: 如果支付金额和支付方式都OK 返回true 否则返回false
     */
    private boolean isCanPay() {
        // Checks run in order and stop at the first failure, each with its own toast: empty text,
        // then an amount below 1, then no channel. For example, "0.99" is rejected and "1.00"
        // passes.
        String money = ed_pay_number.getText().toString();
        if (TextUtils.isEmpty(money)) {
            Utils.showToast(this, getResources().getString(R.string.amount_null));
            return false;
        }
        if (Float.valueOf(money) < 1)  {
            Utils.showToast(this, getResources().getString(R.string.input_amount_bigger_1));
            return false;
        }
        if (payType == UNSELECT) {
            Utils.showToast(this, getResources().getString(R.string.pay_type_unselected));
            return false;
        }
        return true;
    }

    /**
     * @param paytype 支付类型
     * @Description: 设置 微信 支付宝支付的状态
     * @return: void
     */
    private void setPayTypeStatu(int paytype) {
        // Keeps at most one of the two icons selected; an unknown value leaves both icons as they
        // are.
        switch (paytype) {
            case PAY_TYPE_ALIPAY:
                iv_wechat_select.setSelected(false);
                iv_alipay_select.setSelected(true);
                break;
            case PAY_TYPE_WXB2C:
                iv_wechat_select.setSelected(true);
                iv_alipay_select.setSelected(false);
                break;
            case UNSELECT:
                iv_wechat_select.setSelected(false);
                iv_alipay_select.setSelected(false);
                break;
            default:
                break;
        }
    }

    /**
     * @Description: 二维码生成成功和失败后的回调
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case GET_QRCODE_SUC:
                    Utils.closebar();
                    // The amount is read again from the field when the result arrives, not taken
                    // from the value sent with the request.
                    QrPayResponseInfo info = (QrPayResponseInfo) msg.obj;
                    HashMap<String, Object> params = new HashMap<String, Object>();
                    params.put("qrinfo", info);
                    params.put("money", ed_pay_number.getText().toString());
                    BaseActivity.toActivity(PayTypeActivity.this, MyQrCodeActivity.class, params);
                    break;
                case GET_QRCODE_FAL:
                    Utils.closebar();
                    // TextUtils.isEmpty also covers a null obj, so failures sent without a message
                    // get the generic QR failure text.
                    String message  = (String) msg.obj;
                    if (!TextUtils.isEmpty(message)) Utils.showToast(PayTypeActivity.this,message);
                    else Utils.showToast(PayTypeActivity.this, getResources().getString(R.string.qr_image_create_fail));
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    public void onSucceed(int requestCode, List<String> grantPermissions) {
        switch (requestCode) {
            case REQUEST_CODE_PERMISSION_CAMERA:
                // Mirrors the direct-launch path in onClick, passing the same channel string and
                // raw amount text.
                HashMap<String, Object> params = new HashMap<String, Object>();
                if(payType == PAY_TYPE_ALIPAY){
                    params.put("payType", "ALIPAY");
                }else if (payType == PAY_TYPE_WXB2C){
                    params.put("payType", "WXB2C");
                }
                params.put("money", ed_pay_number.getText().toString());
                BaseActivity.toActivity(this, QRScannerActivity.class, params);
                break;
        }
    }

    @Override
    public void onFailed(int requestCode, List<String> deniedPermissions) {
        switch (requestCode) {
            case REQUEST_CODE_PERMISSION_CAMERA:
                // Shown for any denial of the camera request. The settings prompt below is added
                // only when AndPermission reports a permission as always denied.
                Toast.makeText(PayTypeActivity.this, R.string.message_photo_permission_failed, Toast.LENGTH_LONG).show();
                break;
        }

        if (AndPermission.hasAlwaysDeniedPermission(this, deniedPermissions)) {
            SettingService settingHandle = AndPermission.defineSettingDialog(PayTypeActivity.this, REQUEST_CODE_SETTING);
            settingHandle.execute();
            settingHandle.cancel();
        }
    }

    /**
     * @Description: 部分权限被拒绝后的回调接口
     */
    private RationaleListener rationaleListener = new RationaleListener() {
        @SuppressLint("NewApi")
        @Override
        public void showRequestPermissionRationale(int requestCode, final Rationale rationale) {
            // Dialog text is set only for the camera request code; any other code gets just the
            // two buttons.
            AlertDialog.Builder builder = new AlertDialog.Builder(PayTypeActivity.this);
            switch (requestCode) {
                case REQUEST_CODE_PERMISSION_CAMERA:
                    builder.setTitle(R.string.waring_tip).setMessage(R.string.message_photo_permission_rationale);
                    break;
            }
            builder.setPositiveButton(R.string.btn_dialog_yes_permission, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // The positive button resumes the paused permission request and the negative
                    // one cancels it; both dismiss the dialog first.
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

    @SuppressLint("NewApi")
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Hands the platform result to AndPermission, which routes it to this class's onSucceed or
        // onFailed by request code.
        AndPermission.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

}
