/*
 * Shows one card-swipe trade record passed in the "trbean" extra and, for a successful trade that
 * is not yet signed, lets the user redo the electronic signature on a bound POS device. The button
 * builds a device list from the user's bound-POS records and opens a popup. The choice comes back
 * through showDiag, and toReElec hands it to one device-specific service according to the device
 * name prefix, along with the record's POS serial. The service answers through checkSn: on success
 * the re-sign screen opens with the record's fields and this screen closes, and on failure a
 * warning dialog is posted through the handler. The window is dimmed while the popup is open and
 * restored on both popup callbacks.
 */
package com.talnerel.wallet.activity;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import androidx.core.content.ContextCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talnerel.wallet.R;
import com.talnerel.wallet.bean.BindPos;
import com.talnerel.base.entity.DevInfo;
import com.talnerel.wallet.bean.SwipCardTradeRecorderBean;
import com.talnerel.wallet.service.ReElecSignDonglianService;
import com.talnerel.wallet.service.ReElecSignGuoWeiService;
import com.talnerel.wallet.service.ReElecSignInterface;
import com.talnerel.wallet.service.ReElecSignItronService;
import com.talnerel.wallet.service.ReElecSignJHLService;
import com.talnerel.wallet.service.ReElecSignLiandiService;
import com.talnerel.wallet.service.ReElecSignMoFangService;
import com.talnerel.wallet.service.ReElecSignNewLandService;
import com.talnerel.wallet.service.ReElecSignTianYuService;
import com.talnerel.wallet.service.ReElecSignWellPayService;
import com.talnerel.wallet.service.ReElecSignZhongCiService;
import com.talnerel.base.util.ActivityStack;
import com.talnerel.wallet.util.BankUtils;
import com.talnerel.wallet.util.DeviceListPopupWindowListener;
import com.talnerel.wallet.util.SaveInfoUtil;
import com.talnerel.wallet.util.Utils;
import com.talnerel.wallet.widget.MessageDialog;

import java.util.ArrayList;
import java.util.List;
import com.talnerel.payment.activity.re_elec_sign.ReElecSignActivity;

/**
 * 交易详情，重新签名根据设备名称不同调不同的mpos。
 */

public class MakeCollectionsDetailsMposActivity extends Activity implements View.OnClickListener ,DeviceListPopupWindowListener,ReElecSignInterface {
    private ImageView iv_back;
    private TextView tv_title;
    private TextView tv_username;
    private ImageView bankType;
    private TextView tv_transaction_money;
    private TextView tv_transaction_card_number;
    private TextView tv_transaction_type;
    private TextView tv_order_number;
    private TextView tv_transaction_date;
    private TextView tv_transaction_state;
    private TextView tv_electronic_signature;
    private TextView tv_electronic_signature_2;
    private TextView tv_settle_type;
    private RelativeLayout rl_settle_type;

    /**
     * Read from the intent in initData and used without a null check, so the extra must be
     * present.
     */
    private SwipCardTradeRecorderBean item;
    private MessageDialog.Builder builder;
    private Button bt_reElec;
    private LinearLayout ll_tip;
    private ReElecSignJHLService reElecSignJHLService;
    private ReElecSignItronService reElecSignItronService;
    private ReElecSignGuoWeiService reElecSignGuoWeiService;
    private ReElecSignLiandiService reElecSignLiandiService;
    private ReElecSignDonglianService reElecSignDonglianService;
    private ReElecSignNewLandService reElecSignNewLandService;
    private ReElecSignTianYuService reElecSignTianYuService;
    private ReElecSignMoFangService reElecSignMoFangService;
    private ReElecSignZhongCiService reElecSignZhongCiService;
    private ReElecSignWellPayService reElecSignWellPayService;
    /**
     * POS serial of the trade, passed to the chosen service to check against the connected device.
     */
    private String signSn = "";
    /**
     * The chosen device is remembered here so checkSn can pass its name and id on to the re-sign
     * screen.
     */
    private String chooseName;
    private String chooseId;

    /**
     * Set from the record's status in initData. Together with isSignSuccess it decides whether the
     * re-sign button is usable.
     */
    private boolean isTradeSuccess = false;
    private boolean isSignSuccess = false;

    private static final int TO_RE_ELEC = 100;
    private static final int SHOW_DIALOG = 200;

    /**
     * A Handler built with no arguments binds to the thread creating the activity, the main
     * thread, so failure dialogs sent from checkSn are shown there.
     */
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SHOW_DIALOG:
                    toShowLimitDialog((String) msg.obj);
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.make_collections_details_mpos);

        // The order matters: views must be found before listeners are attached, and initData may
        // re-enable the button that initListener disables.
        initView();
        initListener();
        initData();
    }

    private void initView() {
        // Registered in ActivityStack here and removed again in onDestroy.
        ActivityStack.addActivity(this);
        iv_back = (ImageView) findViewById(R.id.title_left);
        tv_title = (TextView) findViewById(R.id.title_mid);
        tv_username = (TextView) findViewById(R.id.tv_transaction_username);
        bankType = (ImageView) findViewById(R.id.iv_transaction_bank);
        tv_transaction_money = (TextView) findViewById(R.id.tv_transaction_money);
        tv_transaction_card_number = (TextView) findViewById(R.id.tv_transaction_card_number);
        tv_transaction_type = (TextView) findViewById(R.id.tv_transaction_type);
        tv_order_number = (TextView) findViewById(R.id.tv_order_number);
        tv_transaction_date = (TextView) findViewById(R.id.tv_transaction_date);
        tv_transaction_state = (TextView) findViewById(R.id.tv_transaction_state);
        tv_electronic_signature = (TextView) findViewById(R.id.tv_electronic_signature);
        tv_electronic_signature_2 = (TextView) findViewById(R.id.tv_electronic_signature_2);
        tv_settle_type = (TextView) findViewById(R.id.tv_settle_type);
        rl_settle_type = (RelativeLayout) findViewById(R.id.rl_settle_type);
        bt_reElec = (Button) findViewById(R.id.bt_reElec);
        ll_tip = (LinearLayout) findViewById(R.id.ll_tip);
        tv_title.setText(R.string.swipe_record_detail);
    }

    private void initListener() {
        iv_back.setOnClickListener(this);
        bt_reElec.setOnClickListener(this);
        // setOnClickListener makes the button clickable, so it is disabled afterwards. initData
        // enables it only for a successful, unsigned trade.
        bt_reElec.setClickable(false);
    }

    private void initData() {
        item = (SwipCardTradeRecorderBean) getIntent().getSerializableExtra("trbean");
        tv_username.setText(SaveInfoUtil.getPerosonalName(this));
        tv_transaction_money.setText(Utils.formatRegualAmount(item.getAmount()));
        tv_transaction_card_number.setText(item.getCardNo());

        String transType = item.getTransType();
        // Only PURCHASE is mapped to a localized label; any other type is shown as received.
        if ("PURCHASE".equals(transType)) {
            transType = getString(R.string.purchase);
        }
        tv_transaction_type.setText(transType);

        tv_order_number.setText(item.getOrderNo());
        tv_transaction_date.setText(item.getTransTime());

        String transStatus = item.getStatus();
        // SUCCESS and SETTLED both count as success. Any other status, null included, is shown as
        // failed in red.
        if ("SUCCESS".equals(transStatus) || "SETTLED".equals(transStatus)) {
            transStatus = getString(R.string.successed);
            tv_transaction_state.setTextColor(ContextCompat.getColor(this, R.color.black));
            isTradeSuccess = true;
        } else {
            transStatus = getString(R.string.failed);
            tv_transaction_state.setTextColor(ContextCompat.getColor(this, R.color.red1));
            isTradeSuccess = false;
        }
        tv_transaction_state.setText(transStatus);

        // transStatus is reused from here on to hold the signature label, which is written to
        // tv_electronic_signature further down.
        String elecSign = item.getIsSign();
        if ("YES".equals(elecSign)) {
            transStatus = getString(R.string.signed);
            tv_electronic_signature.setTextColor(ContextCompat.getColor(this, R.color.black));
            tv_electronic_signature.setVisibility(View.GONE);
            tv_electronic_signature_2.setTextColor(ContextCompat.getColor(this, R.color.black));
            tv_electronic_signature_2.setVisibility(View.VISIBLE);
            isSignSuccess = true;
            bt_reElec.setVisibility(View.GONE);
        } else {
            transStatus = getString(R.string.no_sign);
            tv_electronic_signature.setTextColor(ContextCompat.getColor(this, R.color.red1));
            tv_electronic_signature.setVisibility(View.VISIBLE);
            tv_electronic_signature_2.setVisibility(View.GONE);
            isSignSuccess = false;
            bt_reElec.setVisibility(View.VISIBLE);
        }
        // Three cases follow. A signed trade has the button hidden above. A successful unsigned
        // trade gets a clickable button. A failed unsigned trade hides the button and shows the
        // second label with fixed red text instead.
        if(isTradeSuccess&&!isSignSuccess){
            bt_reElec.setClickable(true);
        }else if(!isTradeSuccess&&!isSignSuccess){
            bt_reElec.setVisibility(View.GONE);
            tv_electronic_signature.setVisibility(View.GONE);
            tv_electronic_signature_2.setText("未签");
            tv_electronic_signature_2.setTextColor(ContextCompat.getColor(this, R.color.red1));
            tv_electronic_signature_2.setVisibility(View.VISIBLE);
        }
        tv_electronic_signature.setText(transStatus);



        String shortName = item.getShortName();
        bankType.setBackgroundResource(BankUtils.getBankSmallIconRes(shortName));
        // The settlement row is hidden entirely when the record has no settlement type.
        if(!TextUtils.isEmpty(item.getSettle_type())){
            tv_settle_type.setText(item.getSettle_type());
        }else{
            rl_settle_type.setVisibility(View.GONE);
        }

        signSn = item.getPosSn();
        //重新签名service初始化
        reElecSignJHLService = new ReElecSignJHLService(this, this);
        reElecSignGuoWeiService = new ReElecSignGuoWeiService(this, this);
        reElecSignItronService = new ReElecSignItronService(this,this);
        reElecSignLiandiService = new ReElecSignLiandiService(this, this);
        reElecSignDonglianService = new ReElecSignDonglianService(this, this);
        reElecSignNewLandService = new ReElecSignNewLandService(this, this);
        reElecSignTianYuService = new ReElecSignTianYuService(this, this);
        reElecSignMoFangService = new ReElecSignMoFangService(this, this);
        reElecSignZhongCiService = new ReElecSignZhongCiService(this, this);
        reElecSignWellPayService = new ReElecSignWellPayService(this, this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_left:
                finish();
                break;
            case R.id.bt_reElec:
                reElecSign();
                break;
        }
    }

    /**重新签名
     */
    private void reElecSign() {
        BindPos bindPos = new BindPos();
        // Each bound-POS record has a posBluetooth string of a device name, an "&", then one or
        // more ids. Only ids marked "android:" are usable. For example,
        // "NAME&x++android:ID1++android:ID2" gives a device named NAME with id ID1.
        List<BindPos> posList = bindPos.queryBindPosList(this, SaveInfoUtil.getUserId(this), SaveInfoUtil.getMerchantCode(this));
        DevInfo d;
        ArrayList<DevInfo> dlist = new ArrayList<>();
        for (BindPos o : posList) {
            // A fresh DevInfo per record, so each added entry is a separate object.
            d = new DevInfo();
            String posBluetooth = o.getPosBluetooth();
            Log.i("", "服务端的设备蓝牙信息，"+posBluetooth);
            // Records with no Bluetooth data are skipped, as are those below with no id part or no
            // Android id.
            if(posBluetooth==null||"".equals(posBluetooth)){
                continue;
            }

            String[] posBluetooths = posBluetooth.split("&");
            // A name and an id part are both needed. Any parts after the second "&" are ignored.
            if(posBluetooths.length<2){
                continue;
            }
            String bluetoothids = posBluetooths[1];
            if(bluetoothids==null||"".equals(bluetoothids)){
                continue;
            }
            if (!bluetoothids.contains("android:")) {
                continue;
            }

            if (bluetoothids.contains("++")) {
                // The regex is a plus sign repeated one or more times, so any run of "+" separates
                // ids.
                String[] bluetoothidarray = bluetoothids.split("\\++");
                for(int k = 0;k<bluetoothidarray.length;k++){
                    String androidbluetoothid = bluetoothidarray[k];
                    if(androidbluetoothid==null||"".equals(androidbluetoothid)){
                        continue;
                    }
                    if(!androidbluetoothid.contains("android:")){
                        continue;
                    }
                    androidbluetoothid = androidbluetoothid.replace("android:", "");
                    d.setId(androidbluetoothid);
                    d.setName(posBluetooths[0]);
                    dlist.add(d);
                    // Only the first Android id of a record is used, so each record adds at most
                    // one device.
                    break;
                }
            } else {
                // With a single id, every "android:" marker is removed, turning "android:ID" into
                // "ID".
                String androidbluetoothid = bluetoothids.replace("android:", "");
                d.setId(androidbluetoothid);
                d.setName(posBluetooths[0]);
                dlist.add(d);
            }
        }

        if (dlist.isEmpty()) {
            // No usable device, so a warning dialog opens instead of the popup.
            toShowLimitDialog(getString(R.string.device_no_bind));
        } else {
            WindowManager.LayoutParams params = getWindow().getAttributes();
            // The window is dimmed to half opacity while the popup is open. Both showDiag and
            // onCancel set it back to 1.
            params.alpha = 0.5f;
            getWindow().setAttributes(params);
            // The popup is anchored to ll_tip, with this activity as its listener for the choice
            // or the cancel.
            Utils.showDeviceListPopupWindow(this, ll_tip, 0, 0, "30000", "选择", dlist, this);

        }
    }

    /**
     * The builder is kept in a field so onDestroy can dismiss a dialog still on screen.
     */
    private void toShowLimitDialog(String msg) {
        builder = new MessageDialog.Builder(this);
        builder.setMessage(msg);
        builder.setTitle(getString(R.string.waring_tip));
        builder.setPositiveButton(getString(R.string.ensure),
                new android.content.DialogInterface.OnClickListener() {
                    public void onClick(
                            android.content.DialogInterface dialog,
                            int which) {
                        dialog.dismiss();
                    }
                });
        builder.create().show();

    }



    @Override
    protected void onDestroy() {
        super.onDestroy();
        if(builder!=null){
            builder.dismiss();
            builder = null;
        }
        // Closes any loading bar still open from toReElec if the screen goes away mid-connection.
        Utils.closebar();
        ActivityStack.removeActivity(this);
    }

    /**
     * Required by DeviceListPopupWindowListener; this screen builds its list itself, so nothing
     * happens here.
     */
    @Override
    public void getDeviceList() {

    }

    /**
     * Called when a device is picked in the popup: the dim is undone, the keyboard closed and the
     * re-sign flow started.
     */
    @Override
    public void showDiag(Context context, DevInfo chooseDevice) {
        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.alpha = 1f;
        getWindow().setAttributes(params);
        Utils.closeKeyBoard();
        toReElec(chooseDevice);
    }

    /**
     * The popup was dismissed without a choice, so only the dim and the keyboard are undone.
     */
    @Override
    public void onCancel() {
        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.alpha = 1f;
        getWindow().setAttributes(params);
        Utils.closeKeyBoard();
    }

    /**去签名**/
    private void toReElec(DevInfo chooseDevice) {
        chooseName = chooseDevice.getName();
        chooseId = chooseDevice.getId();
        // The loading bar stays up while the service connects. It is closed in checkSn, or right
        // away below for an unknown device.
        Utils.loadingBar(this, getResources().getString(R.string.connecting), 0, 60);
        // Prefixes are tested in order and the first match wins, so a new prefix that overlaps an
        // existing one must go before it.
        if (chooseDevice.getName().startsWith("M60-A")) {
            // 聚合利
            reElecSignJHLService.StartReElecSign(chooseDevice, signSn);
        } else if (chooseDevice.getName().startsWith("SM30")) {
            // 国伟
            reElecSignGuoWeiService.StartReElecSign(chooseDevice, signSn);
        } else if(chooseDevice.getName().startsWith("M7")){
            // 艾创M7重新签名
            reElecSignItronService.StartReElecSign(chooseDevice, signSn);
        } else if (chooseDevice.getName().startsWith("M18")
                || chooseDevice.getName().startsWith("M35")) {
            // 联迪
            reElecSignLiandiService.StartReElecSign(chooseDevice, signSn);
        } else if (chooseDevice.getName().startsWith("P84")) {
            // 东联
            reElecSignDonglianService.StartReElecSign(chooseDevice, signSn);
        } else if (chooseDevice.getName().startsWith("ME30")) {
            // 新大陆
            reElecSignNewLandService.StartReElecSign(chooseDevice, signSn);
        } else if (chooseDevice.getName().startsWith("TY633") || chooseDevice.getName().startsWith("TY711")) {
            // 天谕
            reElecSignTianYuService.StartReElecSign(chooseDevice, signSn);
        } else if (chooseDevice.getName().startsWith("MP60")) {
            // 摩方
            reElecSignMoFangService.StartReElecSign(chooseDevice, signSn);
        } else if (chooseDevice.getName().startsWith("ZCS01")) {
            // 中磁
            reElecSignZhongCiService.StartReElecSign(chooseDevice, signSn);
        } else if(chooseDevice.getName().startsWith("HM30")) {
            //wellpay 华迈
            reElecSignWellPayService.StartReElecSign(chooseDevice, signSn);
        }else {
            // No service matches the name, so nothing was started and the bar is closed here.
            Utils.closebar();
            Utils.showToast(this, getResources().getString(R.string.unsupported_device));
        }
    }

    /**
     * Part of ReElecSignInterface; this screen acts only on checkSn, so this callback does
     * nothing.
     */
    @Override
    public void reElecSign(boolean result, String msg) {

    }

    /**
     * Result of the serial check from the chosen service. On success the record and device details
     * go to the re-sign screen and this screen finishes, so it is not on the back stack
     * afterwards.
     */
    @Override
    public void checkSn(boolean result, String msg) {
        if (result) {
            Utils.closebar();
            //去重新签名
            ReElecSignActivity.toReElecSignActivity(this,item.getAmount(),item.getNoEncodingCardNo(),item.getTransTime(),item.getOrderNo(),item.getSystemTrackingNumber(),item.getBatchNo(),item.getPosCati(),item.getShopNo(),chooseName,chooseId);
            finish();
        } else {
            Utils.closebar();
            // The message is sent through the handler so the dialog is built on the main thread.
            Utils.sendMsgToHandler(handler, SHOW_DIALOG,msg);
        }
    }

    /**
     * Part of ReElecSignInterface; no device clean-up is done from this screen.
     */
    @Override
    public void closeDev() {

    }
}
