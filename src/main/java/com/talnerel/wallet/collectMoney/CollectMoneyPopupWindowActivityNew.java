/*
 * Lets a merchant type an amount on an on-screen keypad and start a collection through a card
 * device, after that device has been found over Bluetooth, picked and initialised. The keypad
 * builds the amount in str1 and mirrors it into et behind the money_flag text. The keys only react
 * while conn is true: deviceChoosed sets it and notDeviceChoosed clears it. Device search,
 * initialisation, coupon and voucher lookups run through the CollectMoneyModel, and most of its
 * callbacks are posted as codes to mHandler. A collection goes from collectMoneyAction to coupon
 * data, then to vouchers or the open check, and ends in VoucherActivity or ToPayActivity. Pending
 * activation (isActivate, needActivateDev, isHaveGoActivationActivity) locks the keypad to a fixed
 * fee and leads to ActivationActivity.
 */
package com.talnerel.wallet.collectMoney;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.talnerel.wallet.R;
import com.talnerel.wallet.activity.ActivationActivity;
import com.talnerel.wallet.activity.ToPayActivity;
import com.talnerel.wallet.application.OApplication;
import com.talnerel.wallet.bean.ActivationDevBean;
import com.talnerel.wallet.bean.CouponedBean;
import com.talnerel.base.entity.DevInfo;
import com.talnerel.http.entity.HttpClientBean;
import com.talnerel.base.entity.Pos;
import com.talnerel.wallet.bean.VoucherBean;
import com.talnerel.wallet.Voucher.VoucherActivity;
import com.talnerel.wallet.event.ActivationEvent;
import com.talnerel.wallet.qa.QaActivity;
import com.talnerel.base.util.ActivityStack;
import com.talnerel.wallet.util.BrandUtil;
import com.talnerel.wallet.util.DeviceListPopupWindowWithLomgClickListener;
import com.talnerel.wallet.util.MoneyUtil;
import com.talnerel.wallet.util.SaveInfoUtil;
import com.talnerel.wallet.util.UIHelper;
import com.talnerel.wallet.util.Utils;
import com.talnerel.wallet.util.VibrateHelp;
import com.talnerel.wallet.widget.MessageDialog;
import com.talnerel.wallet.widget.MarqueeTextView;
import com.yanzhenjie.permission.AndPermission;
import com.yanzhenjie.permission.PermissionListener;
import com.yanzhenjie.permission.Rationale;
import com.yanzhenjie.permission.RationaleListener;
import com.yanzhenjie.permission.SettingService;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * collect money
 */
public class CollectMoneyPopupWindowActivityNew extends Activity implements View.OnClickListener,
        PermissionListener {
    /**
     * Bluetooth, server and stored-device work is handed to this model. It is created in onCreate
     * before any view callback can reach it, and it is released with destory in onDestroy.
     */
    private CollectMoneyModel model;
    private LinearLayout rl_status_bar;
    private LinearLayout ll_input_area;
    private LinearLayout rl_not_choose_status_bar;
    private LinearLayout ll_not_choose_input_area;
    private LinearLayout chooseADevice;
    private LinearLayout noChooseDevice;
    private TextView statusText;
    private ImageView titleLeft;
    private TextView titleMid;
    /**
     * Eleven keypad buttons in the order initView fills them: indexes 0 to 9 hold the digit keys
     * and index 10 the double-zero key. initListener, changeButtonStatus and
     * changeButtonStatusNormal walk the whole array.
     */
    private Button[] number = new Button[11];
    private EditText et;
    private ImageButton btndel;
    private TextView collectMoney;
    private Button btnclr;
    private Button btnpoint;

    /**
     * clickclr resets c, b and g. The digit methods read flag and put it back to 0 after taking
     * its branch.
     */
    private int c = 0;
    private int flag = 0;
    /**
     * str1 holds the typed amount without the money_flag prefix. The key methods rebuild et from
     * it, so the shown text follows each accepted key press.
     */
    private String str1 = "";
    private String str2 = "";
    private String strold = "";
    private String st = "";
    /**
     * collectMoneyAction sets this from the shown text. It then feeds the voucher lookup, the
     * voucher filter and the extras of VoucherActivity and ToPayActivity.
     */
    private String amount = null;// 获取EditText文字的内容
    private double b = 0;
    private double g = 0;
    private double f = 0;
    private char act = ' ';
    /**
     * Read from the launching intent. It changes the collect button's label and colour, and it
     * becomes vipFlag 1 or 0 in the payment extras.
     */
    boolean isVIP = false;

    private ArrayList<DevInfo> deviceList;
    private final static int REQUEST_CODE_PERMISSION_LOCATION_TO_SEARCH_DEVICE = 100;
    private final static int REQUEST_CODE_PERMISSION_LOCATION_TO_PAY = 200;
    private final static int REQUEST_CODE_SETTING = 300;
    public static final int ADD_COMPLETION_BLUTHID = 900;
    public static final int ADD_COMPLETION_BLUTHID_FAIL = 901;

    public static final int OPEN_SUCC = 1200;
    public static final int OPEN_FAIL = 1300;

    public static final int CHOOSE_SUCC = 500;
    public static final int INITIAL_SUCC = 600;
    private static final String TAG = "CollectMoneyPopupWindowActivity";
    /**
     * Identifier and name of the device being chosen, initialised or paid with. The choose and
     * init paths and checkValidateIn7Day set them; the Bluetooth id registration, the open check
     * and both payment intents read them.
     */
    private String curIdentifer;
    private String curDeviceName;

    private MessageDialog.Builder builder;
    private Pos posObj;
    /**
     * Serial of the device checked before the latest change. Comparing it with the checked
     * device's serial tells whether the device was switched, which leads to reset or to showing
     * the activation dialog again. It is an empty string when no device is checked.
     */
    private String previousSn;
    private List<ActivationDevBean> activationDevlist;// 该商户下所有设备的激活状态；
    /**
     * True while the checked device still needs activation. The keypad is then locked to the fee
     * plus test amount, and onResume restores that lock instead of clearing the amount.
     */
    private boolean isActivate = false;

    private ActivationDevBean needActivateDev;

    private String bankCustomerNo;
    private String recommendCusNo;
    private String customerNo;
    /**
     * Set when the user confirms the activation dialog. Once it is true, collectMoneyAction skips
     * the dialog and the ifDevActive methods only relock the keypad.
     */
    private boolean isHaveGoActivationActivity = false;

    public static final String SYS_MIUI = "Xiaomi";
    public static final String SYS_FLYME = "Meizu";

    private LinearLayout ll_qa;
    private MarqueeTextView tv_title;
    /**
     * Set to CHOOSE_TO_INIT before each toInitDev call shown here. initFail reads it to choose
     * between a result dialog and a plain toast.
     */
    private String ACTION;

    /**
     * Static, so every instance of this activity shares it and it outlives each of them.
     * handleResult replaces its contents on a successful coupon reply, and getCouponListToPay
     * reads its first entry.
     */
    private static List<CouponedBean> couponCustomerList = new ArrayList<>();
    public static final int GET_COUPON_SUCC = 1000;
    public static final int GET_COUPON_FAIL = 1100;
    public static final int INITIAL_FAIL = 700;
    public static final int CLOSE_DEV = 800;
    public static final int SEARCHING_FINISH = 400;

    private View vi;
    private final int request_voucher_code = 201;//选择现金卷返回；
    public static final int LOAD_VOUCHER_SUCC = 1500;
    public static final int LOAD_VOUCHER_FAIL = 1501;
    public static final int INVALID_COUPON = 1400;
    /**
     * Numeric value of amount, parsed in collectMoneyAction to reject zero and anything below 10.
     */
    private double amountd;
    /**
     * True from onCreate until the first focus check or the first activation dialog uses it up.
     * This makes the initial binding check and the initial previousSn happen once per screen.
     */
    private boolean firstTime = false;

    /**
     * onClick ignores every keypad key and the collect button while this is false.
     */
    private boolean conn = false;// 判断蓝牙连接状态
    /**
     * Decided by phone brand in searchDevice and read by toCheckBleSupport once the classic scan
     * ends.
     */
    private boolean openBLE = false;    // 是否允许使用BLE扫描

    /**
     * Built while the activity is constructed on the main thread, so every message posted here is
     * handled on that thread. Model callbacks are routed through it before they touch views.
     */
    private final MyHandler mHandler = new MyHandler(CollectMoneyPopupWindowActivityNew.this);

    /**
     * Static and holding only a weak reference, so queued messages do not keep a closed activity
     * alive. A message that arrives after the activity has been collected is ignored.
     */
    static class MyHandler extends Handler {
        private final WeakReference<CollectMoneyPopupWindowActivityNew> mActivity;

        MyHandler(CollectMoneyPopupWindowActivityNew activity) {
            mActivity = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            CollectMoneyPopupWindowActivityNew activity = mActivity.get();
            if (activity != null) {
                // Each code drives one step of the search, choose, init, coupon or pay flow. Code
                // 1 marks the end of the BLE scan. Codes 98 and 99 come from a failed and a
                // successful BLE support-list fetch, and both start the device search.
                switch (msg.what) {
                    case 1:
                        activity.onBleSearchFinish();
                        break;
                    case SEARCHING_FINISH:
                        activity.toCheckBleSupport();
                        break;
                    case ADD_COMPLETION_BLUTHID:
                        activity.addCompletionBluthid();
                        break;
                    case ADD_COMPLETION_BLUTHID_FAIL:
                        activity.addCompletionBluthidFail((String) msg.obj);
                        break;
                    case INITIAL_SUCC:
                        activity.initSuccess(msg);
                        break;
                    case INITIAL_FAIL:
                        activity.initFail(msg);
                        break;
                    case CLOSE_DEV:
                        activity.closeDevFinish();
                        break;
                    case GET_COUPON_SUCC:
                        activity.getCouponListToPay();   //获取优惠券成功后继续获取现金券或检查开通
                        break;
                    case GET_COUPON_FAIL:
                        activity.getCouponFail();
                        break;
                    case CHOOSE_SUCC:
                        activity.chooseSuccess();
                        break;
                    case OPEN_FAIL:
                        activity.openFail();
                        break;
                    case OPEN_SUCC:
                        activity.openSuccess();
                        break;
                    case INVALID_COUPON:
                        activity.invalidCoupon(msg);
                        break;
                    case LOAD_VOUCHER_SUCC:
                        // The payload is the list handed to getVouchersSuccess, cast without a
                        // check.
                        activity.loadVoucherSuccess((ArrayList<VoucherBean>) msg.obj);
                        break;
                    case LOAD_VOUCHER_FAIL:
                        activity.loadVoucherFail();
                        break;
                    case 98:
                        activity.searchDevice();
                        break;
                    case 99:
                        activity.searchDevice();
                        break;
                    default:
                        break;
                }
            }
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // initData runs before initKeyBoard so that isVIP is known when the collect button is
        // styled. The model must exist before initBluetoothAdapter uses it. The EventBus
        // registration is paired with the unregister in onDestroy.
        super.onCreate(savedInstanceState);
        ActivityStack.addActivity(this);
        setContentView(R.layout.collect_money_popupwindow);

        model = new CollectMoneyModelImpl(this);
        firstTime = true;
        initView();//初始化布局
        initData();
        initListener();//初始化监听
        initKeyBoard();
        initBluetoothAdapter();
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs after onCreate and on every return to this screen, so it overwrites whatever
        // initKeyBoard wrote to et. With activation pending the keypad is relocked to fee plus
        // test amount; otherwise the amount resets to 0 and an amount typed before leaving is
        // lost.
        if (isActivate) {
            changeButtonStatus(MoneyUtil.moneyAdd(needActivateDev.getFee_amount(), needActivateDev.getTest_amount()));
        } else {
            str1 = "0";
            et.setText(getString(R.string.money_flag) + str1);
            collectMoney.setEnabled(true);
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Runs each time the window regains focus, including after dialogs and popups close, so
        // the device status bar is refreshed often. The first time no device is found chosen, the
        // binding check also starts, and that can lead to a device search.
        if (hasFocus) {
            model.checkIsBlueidExist(posObj, new onCheckBlueIdExist() {
                @Override
                public void noChoose() {
                    notDeviceChoosed();
                    if (firstTime) {
                        checkIsBindDevAllExistBluthId();
                        firstTime = false;
                    }
                }

                @Override
                public void haveChosen(Pos chkPos) {
                    // Only the first check records previousSn. Later focus changes must keep the
                    // old serial so that ifDevActive can notice a device switch.
                    if (firstTime) {
                        previousSn = chkPos.getSn();
                    }
                    deviceChoosed(chkPos.getName());
                }
            });
        }
    }

    private void initView() {
        titleLeft = (ImageView) findViewById(R.id.titlebar1_title_left);
        titleMid = (TextView) findViewById(R.id.titlebar1_title_mid);
        rl_status_bar = (LinearLayout) findViewById(R.id.rl_status_bar);
        ll_input_area = (LinearLayout) findViewById(R.id.ll_input_area);
        rl_not_choose_status_bar = (LinearLayout) findViewById(R.id.rl_not_choose_status_bar);
        ll_not_choose_input_area = (LinearLayout) findViewById(R.id.ll_not_choose_input_area);
        chooseADevice = (LinearLayout) findViewById(R.id.choose_a_device);
        noChooseDevice = (LinearLayout) findViewById(R.id.no_choose_device);
        statusText = (TextView) findViewById(R.id.status_text);
        ll_qa = (LinearLayout) findViewById(R.id.ll_qa);
        tv_title = (MarqueeTextView) findViewById(R.id.tv_title);

        titleMid.setText(R.string.collect_money_title);

        // onClick dispatches by view id, not by array index, so the order here only matters to
        // code that walks the array.
        number[0] = (Button) findViewById(R.id.button0);
        number[1] = (Button) findViewById(R.id.button1);
        number[2] = (Button) findViewById(R.id.button2);
        number[3] = (Button) findViewById(R.id.button3);
        number[4] = (Button) findViewById(R.id.button4);
        number[5] = (Button) findViewById(R.id.button5);
        number[6] = (Button) findViewById(R.id.button6);
        number[7] = (Button) findViewById(R.id.button7);
        number[8] = (Button) findViewById(R.id.button8);
        number[9] = (Button) findViewById(R.id.button9);
        number[10] = (Button) findViewById(R.id.button00);
        et = (EditText) findViewById(R.id.input_amount);// 对应显示当前数字的EditText
        btndel = (ImageButton) findViewById(R.id.btndel);
        btnclr = (Button) findViewById(R.id.btnclr);
        btnpoint = (Button) findViewById(R.id.btnpoint);
        collectMoney = (TextView) findViewById(R.id.collect_money);// 收款按钮
    }

    private void initListener() {// 监听器设定
        titleLeft.setOnClickListener(this);
        titleMid.setOnClickListener(this);
        rl_status_bar.setOnClickListener(this);
        rl_not_choose_status_bar.setOnClickListener(this);
        ll_input_area.setOnClickListener(this);
        ll_not_choose_input_area.setOnClickListener(this);
        btndel.setOnClickListener(this);
        btnclr.setOnClickListener(this);
        btnpoint.setOnClickListener(this);
        collectMoney.setOnClickListener(this);
        ll_qa.setOnClickListener(this);
        // Every keypad button goes to the shared onClick. Its conn check, not the listener,
        // decides whether the key counts.
        for (int i = 0; i < number.length; i++) {
            number[i].setOnClickListener(this);
        }
    }

    private void initData() {
        posObj = new Pos();
        // Each extra is read only when present, so a missing key leaves its field at the default.
        // A null bundle skips all of them.
        Bundle bundle = getIntent().getExtras();

        if (bundle != null && bundle.containsKey("isVIP")) {
            isVIP = bundle.getBoolean("isVIP");
        }
        if (bundle != null && bundle.containsKey("title")) {
            tv_title.setText(bundle.getString("title"));
            ll_qa.setVisibility(View.VISIBLE);
        }
        if (bundle != null && bundle.containsKey("activationDevList")) {
            activationDevlist = (ArrayList<ActivationDevBean>) bundle.getSerializable("activationDevList");
        }
        if (bundle != null && bundle.containsKey("isHaveGoActivationActivity")) {
            isHaveGoActivationActivity = bundle.getBoolean("isHaveGoActivationActivity");
        }
        // The dev extra locks the keypad right away when its serial matches the checked device.
        // The amount shown is what MoneyUtil.moneyAdd builds from the fee and test amounts.
        if (bundle != null && bundle.containsKey("dev")) {
            needActivateDev = (ActivationDevBean) bundle.getSerializable("dev");
            Pos chkPos = posObj.getChkItem(this, SaveInfoUtil.getUserId(this), SaveInfoUtil.getMerchantCode(this));
            if (needActivateDev != null && chkPos != null) {
                // With a different checked device isActivate stays false, and ifDevActive decides
                // the lock later.
                if (needActivateDev.getPos_sn().equals(chkPos.getSn())) {
                    isActivate = true;
                    changeButtonStatus(MoneyUtil.moneyAdd(needActivateDev.getFee_amount(), needActivateDev.getTest_amount()));
                }
            }
        }
    }

    private void initBluetoothAdapter() {
        model.initBluetoothAdapter();
    }

    private void initKeyBoard() {
        // On first run strold and str1 are still empty and act is a space. et keeps that text
        // until onResume rewrites it in the same start-up pass.
        if (isVIP) {
            collectMoney.setText(R.string.btn_vip_collect_money);
            collectMoney.setTextColor(getResources().getColor(R.color.yellow));
        }
        collectMoney.setEnabled(true);
        et.setText(strold + str1 + act);
    }

    @Override
    public void onClick(View v) {
        // The status bars and the not-chosen input area all start the binding check. Each keypad
        // key does nothing while conn is false, so no amount can be typed before a device is
        // chosen.
        switch (v.getId()) {

            case R.id.rl_status_bar:
            case R.id.rl_not_choose_status_bar:
            case R.id.ll_not_choose_input_area:
                checkIsBindDevAllExistBluthId();
                break;
            case R.id.ll_qa: //跳转到问答页面
                QaActivity.toQaActivity(CollectMoneyPopupWindowActivityNew.this);
                break;
            case R.id.button7:
                if (conn) {
                    click7(v);
                }
                break;
            case R.id.button8:
                if (conn) {
                    click8(v);
                }
                break;
            case R.id.button9:
                if (conn) {
                    click9(v);
                }
                break;
            case R.id.btndel:
                if (conn) {
                    clickdel();
                }
                break;
            case R.id.button4:
                if (conn) {
                    click4(v);
                }
                break;
            case R.id.button5:
                if (conn) {
                    click5(v);
                }
                break;
            case R.id.button6:
                if (conn) {
                    click6(v);
                }
                break;
            case R.id.btnclr:
                if (conn) {
                    clickclr();
                }
                break;
            case R.id.button1:
                if (conn) {
                    click1(v);
                }
                break;
            case R.id.button2:
                if (conn) {
                    click2(v);
                }
                break;
            case R.id.button3:
                if (conn) {
                    click3(v);
                }
                break;
            case R.id.button0:
                if (conn) {
                    click0(v);
                }
                break;
            case R.id.btnpoint:
                if (conn) {
                    clickpoint();
                }
                break;
            case R.id.button00:
                if (conn) {
                    click00(v);
                }
                break;
            case R.id.collect_money:
                // Needs a chosen device and a network connection; if either is missing the tap is
                // dropped without a message. With Bluetooth off the user gets a toast instead.
                if (conn && Utils.isNetworkConnected(this)) {
                    if (!model.checkBlueToothOpen()) {
                        Utils.showToast(CollectMoneyPopupWindowActivityNew.this, this.getResources().getString(R.string.open_bluetooth));
                        collectMoney.setEnabled(true);
                    } else {
                        // Without the fine-location permission, a location request goes out
                        // through Utils with the pay request code. onSucceed or onFailed then
                        // continues with collectMoneyAction.
                        if (AndPermission.hasPermission(this, "android.permission.ACCESS_FINE_LOCATION")) {
                            collectMoneyAction();
                        } else {
                            Utils.AndPermissionRequestPermission(CollectMoneyPopupWindowActivityNew.this
                                    , REQUEST_CODE_PERMISSION_LOCATION_TO_PAY
                                    , rationaleListener, "android.permission.ACCESS_COARSE_LOCATION");
                        }
                    }
                }
                break;
            case R.id.titlebar1_title_left:
                // The keyboard and any loading bar are closed before the screen finishes.
                Utils.closeKeyBoard();
                Utils.closebar();
                finish();
                break;
        }
    }

    /**
     * AndPermission calls this when a rationale is due. The positive button resumes the pending
     * request and the negative one cancels it.
     */
    private RationaleListener rationaleListener = new RationaleListener() {
        @Override
        public void showRequestPermissionRationale(int requestCode, final Rationale rationale) {
            AlertDialog.Builder builder = new AlertDialog.Builder(CollectMoneyPopupWindowActivityNew.this);
            builder.setTitle(R.string.waring_tip)
                    .setMessage(R.string.message_permission_rationale_location);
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
     * Appends a zero unless the amount is exactly 0, so no second leading zero appears. Examples:
     * 0 stays 0, 10 becomes 100, and 0. becomes 0.0.
     */
    private void click0(View v) {
        // Utils.exceedscope judges str1 together with the new key; a true result ignores the key
        // entirely.
        if (!Utils.exceedscope(str1, "0")) {
            // When Utils.exceedscope2 returns true, str1 becomes this digit alone. That helper
            // also receives et and the prefix, and this method does not write et itself in that
            // branch.
            if (Utils.exceedscope2(str1, "0", et, getString(R.string.money_flag))) {
                str1 = "0";
            } else {
                // With flag at 1 a new number starts: the old text moves to strold and str1
                // restarts with this digit.
                if (flag == 1) {
                    strold = str1;
                    str1 = "";
                    str1 = str1 + "0";
                    et.setText(getString(R.string.money_flag) + str1);
                    flag = 0;
                } else {
                    char ch1[] = str1.toCharArray();
                    if (ch1.length == 1 && ch1[0] == '0') {
                    } else {
                        str1 = str1 + "0";
                        et.setText(getString(R.string.money_flag) + str1);
                    }
                }
                vi = v;
            }
        }
    }

    /**
     * Same gates and flag handling as click0; the digit is appended to str1 and mirrored into et.
     */
    private void click1(View v) {
        if (!Utils.exceedscope(str1, "1")) {
            if (Utils.exceedscope2(str1, "1", et, getString(R.string.money_flag))) {
                str1 = "1";
            } else {
                if (flag == 1) {
                    strold = str1;
                    str1 = "";
                    str1 = str1 + "1";
                    et.setText(getString(R.string.money_flag) + str1);
                    flag = 0;
                } else {
                    str1 = str1 + "1";
                    et.setText(getString(R.string.money_flag) + str1);
                }
                vi = v;
            }
        }
    }

    /**
     * Same steps as click1, appending 2.
     */
    private void click2(View v) {
        if (!Utils.exceedscope(str1, "2")) {
            if (Utils.exceedscope2(str1, "2", et, getString(R.string.money_flag))) {
                str1 = "2";
            } else {
                if (flag == 1) {
                    strold = str1;
                    str1 = "";
                    str1 = str1 + "2";
                    et.setText(getString(R.string.money_flag) + str1);
                    flag = 0;
                } else {
                    str1 = str1 + "2";
                    et.setText(getString(R.string.money_flag) + str1);
                }
                vi = v;
            }
        }
    }

    /**
     * Same steps as click1, appending 3.
     */
    private void click3(View v) {
        if (!Utils.exceedscope(str1, "3")) {
            if (Utils.exceedscope2(str1, "3", et, getString(R.string.money_flag))) {
                str1 = "3";
            } else {
                if (flag == 1) {
                    strold = str1;
                    str1 = "";
                    str1 = str1 + "3";
                    et.setText(getString(R.string.money_flag) + str1);
                    flag = 0;
                } else {
                    str1 = str1 + "3";
                    et.setText(getString(R.string.money_flag) + str1);
                }
                vi = v;
            }
        }
    }

    /**
     * Same steps as click1, appending 4.
     */
    private void click4(View v) {
        if (!Utils.exceedscope(str1, "4")) {
            if (Utils.exceedscope2(str1, "4", et, getString(R.string.money_flag))) {
                str1 = "4";
            } else {
                if (flag == 1) {
                    strold = str1;
                    str1 = "";
                    str1 = str1 + "4";
                    et.setText(getString(R.string.money_flag) + str1);
                    flag = 0;
                } else {
                    str1 = str1 + "4";
                    et.setText(getString(R.string.money_flag) + str1);
                }
                vi = v;
            }
        }
    }

    /**
     * Same steps as click1, appending 5.
     */
    private void click5(View v) {
        if (!Utils.exceedscope(str1, "5")) {
            if (Utils.exceedscope2(str1, "5", et, getString(R.string.money_flag))) {
                str1 = "5";
            } else {
                if (flag == 1) {
                    strold = str1;
                    str1 = "";
                    str1 = str1 + "5";
                    et.setText(getString(R.string.money_flag) + str1);
                    flag = 0;
                } else {
                    str1 = str1 + "5";
                    et.setText(getString(R.string.money_flag) + str1);
                }
                vi = v;
            }
        }
    }

    /**
     * Same steps as click1, appending 6.
     */
    private void click6(View v) {
        if (!Utils.exceedscope(str1, "6")) {
            if (Utils.exceedscope2(str1, "6", et, getString(R.string.money_flag))) {
                str1 = "6";
            } else {
                if (flag == 1) {
                    strold = str1;
                    str1 = "";
                    str1 = str1 + "6";
                    et.setText(getString(R.string.money_flag) + str1);
                    flag = 0;
                } else {
                    str1 = str1 + "6";
                    et.setText(getString(R.string.money_flag) + str1);
                }
                vi = v;
            }
        }
    }

    /**
     * Same gate and append as click1, appending 7.
     */
    private void click7(View v) {
        if (!Utils.exceedscope(str1, "7")) {
            if (Utils.exceedscope2(str1, "7", et, getString(R.string.money_flag))) {
                str1 = "7";
            } else {
                if (flag == 1) {
                    str1 = "";
                    str1 = str1 + "7";
                    et.setText(getString(R.string.money_flag) + str1);
                    flag = 0;
                } else {
                    str1 = str1 + "7";
                    et.setText(getString(R.string.money_flag) + str1);
                }
                vi = v;
            }
        }
    }

    /**
     * Same steps as click1, appending 8.
     */
    private void click8(View v) {
        if (!Utils.exceedscope(str1, "8")) {
            if (Utils.exceedscope2(str1, "8", et, getString(R.string.money_flag))) {
                str1 = "8";
            } else {
                if (flag == 1) {
                    strold = str1;
                    str1 = "";
                    str1 = str1 + "8";
                    et.setText(getString(R.string.money_flag) + str1);
                    flag = 0;
                } else {
                    str1 = str1 + "8";
                    et.setText(getString(R.string.money_flag) + str1);
                }
                vi = v;
            }
        }
    }

    /**
     * Same steps as click1, appending 9.
     */
    private void click9(View v) {
        if (!Utils.exceedscope(str1, "9")) {
            if (Utils.exceedscope2(str1, "9", et, getString(R.string.money_flag))) {
                str1 = "9";
            } else {
                if (flag == 1) {
                    strold = str1;
                    str1 = "";
                    str1 = str1 + "9";
                    et.setText(getString(R.string.money_flag) + str1);
                    flag = 0;
                } else {
                    str1 = str1 + "9";
                    et.setText(getString(R.string.money_flag) + str1);
                }
                vi = v;
            }
        }
    }

    /**
     * Adds two zeros at once and does not go through exceedscope2. 12 becomes 1200.
     */
    private void click00(View v) {
        if (!Utils.exceedscope(str1, "00")) {
            // If the fraction already has two or more digits the key is rejected: 12.34 stays
            // 12.34.
            if (str1.contains(".")) {
                String pointamount = str1.substring(str1.indexOf(".") + 1,
                        str1.length());
                if (pointamount.length() >= 2) {
                    return;
                }
            }
            if (flag == 1) {
                strold = str1;
                str1 = "";
                str1 = str1 + "00";
                et.setText(getString(R.string.money_flag) + str1);
                flag = 0;
            } else {
                char ch1[] = str1.toCharArray();
                // An empty amount or a lone 0 ignores the key, so 00 can never start a number.
                if ((ch1.length == 1 && ch1[0] == '0') || ch1.length == 0) {
                } else {
                    str1 = str1 + "00";
                    et.setText(getString(R.string.money_flag) + str1);
                }
            }
            vi = v;
        }
    }

    /**
     * Removes the last character; with one character left, str1 becomes empty and et shows only
     * the prefix.
     */
    private void clickdel() {
        if (str1 != "") {
            int x = str1.length();
            if (x > 1) {
                str1 = str1.substring(0, x - 1);
            } else {
                str1 = "";
            }
            et.setText(getString(R.string.money_flag) + str1);
        }

    }

    /**
     * Sets the amount to 0 rather than empty, and resets c, b and g.
     */
    private void clickclr() {
        b = 0;
        c = 0;
        g = 0;
        str1 = "0";
        et.setText(getString(R.string.money_flag) + str1);

    }

    /**
     * Allows at most one decimal point. An empty amount becomes 0., 12 becomes 12., and 12.3 stays
     * as it is because the loop counts one dot and x is 1.
     */
    private void clickpoint() {
        if (!Utils.exceedscope(str1, ".")) {
            if (str1 == "") {
                str1 = str1 + "0.";
                et.setText(getString(R.string.money_flag) + str1);
            } else {
                int x = 0;
                char[] ch1 = str1.toCharArray();
                for (int i = 0; i < ch1.length; i++) {
                    if (ch1[i] == '.') {
                        x++;
                    }
                }
                if (x == 0) {
                    str1 = str1 + ".";
                    et.setText(getString(R.string.money_flag) + str1);
                }

            }
        }
    }

    private void deviceChoosed(String snshow) {// 设备已选择的情况下
        // Moves the screen to its device-chosen state and fills an empty amount with 0 behind the
        // prefix. It then enables input through conn and checks the device's activation state. It
        // runs on every focus regain while a device is chosen, which is why ifDevActive guards its
        // dialogs with firstTime and previousSn.
        noChooseDevice.setVisibility(View.INVISIBLE);
        chooseADevice.setVisibility(View.VISIBLE);
        statusText.setTextColor(getResources().getColor(R.color.color_text));
        statusText.setText(Html.fromHtml(getString(R.string.device_connect, snshow)));

        ll_input_area.setBackgroundResource(R.color.white);
        String getAmount = et.getText().toString().trim();
        if ("".equals(getAmount)) {
            et.setHint(getString(R.string.please_input_amount));
            et.setText(getString(R.string.money_flag) + "0");
        }
        conn = true;
        ifDevActive(activationDevlist);
    }

    private void notDeviceChoosed() {// 未去绑定或绑定设备未连接上;
        // Clears et completely and sets conn to false, so keys and the collect button do nothing
        // until a device is chosen again.
        chooseADevice.setVisibility(View.INVISIBLE);
        noChooseDevice.setVisibility(View.VISIBLE);
        statusText.setText(getString(R.string.device_unconnect));
        statusText.setTextColor(getResources().getColor(R.color.red1));
        ll_not_choose_input_area.setBackgroundResource(R.color.gray);
        conn = false;
        et.setText("");
    }


    // 查看是否有已绑定的设备
    private void checkIsBindDevAllExistBluthId() {
        // previousSn is refreshed from the checked device before the model decides. The model then
        // either offers the bound devices in a dialog or asks for a search, and a search first
        // needs location permission.
        Pos chkPos = posObj.getChkItem(this, SaveInfoUtil.getUserId(this), SaveInfoUtil.getMerchantCode(this));
        if (chkPos == null) {
            previousSn = "";
        } else {
            previousSn = chkPos.getSn();
        }
        model.checkIsBindDevAllExistBluthId(new onCheckIsBindDevAllExistBluthIdListener() {
            @Override
            public void toShowChooseDevDialog(ArrayList<DevInfo> dlist) {
                showChooseDevDialog(dlist);
            }

            @Override
            public void toShowDialogSearchDevice() {
                if (AndPermission.hasPermission(CollectMoneyPopupWindowActivityNew.this, "android.permission.ACCESS_FINE_LOCATION")) {
                    ShowDialogSearchDevice();
                } else {
                    Utils.AndPermissionRequestPermission(CollectMoneyPopupWindowActivityNew.this
                            , REQUEST_CODE_PERMISSION_LOCATION_TO_SEARCH_DEVICE
                            , rationaleListener, "android.permission.ACCESS_COARSE_LOCATION");
                }
            }
        });
    }

    private void showChooseDevDialog(ArrayList<DevInfo> dlist) {
        // A plain tap selects the device through toUpdate. A long tap initialises it again: status
        // 2 is passed to toInitDev as false and any other status as true.
        ChooseDevDialogUtils.showChooseDevDialog(CollectMoneyPopupWindowActivityNew.this
                , dlist, ll_input_area, new ChooseDevDialogUtils.onChooseDevDialogListener() {
                    @Override
                    public void update(DevInfo chooseDev) {
                        toUpdate(chooseDev);
                    }

                    @Override
                    public void itemLongClick(DevInfo chooseDevice) {
                        ACTION = "CHOOSE_TO_INIT";
                        curIdentifer = chooseDevice.getId();
                        curDeviceName = chooseDevice.getName();
                        if (chooseDevice.getStatus() == 2) {
                            toInitDev(chooseDevice, false);
                        } else {
                            toInitDev(chooseDevice, true);
                        }
                    }
                });
    }

    private void toUpdate(DevInfo chooseDev) {
        // A device with no stored Pos entry has never been initialised, so it goes to toInitDev
        // with firstInitial true. Otherwise all stored entries are marked not connected and this
        // identifier is marked 1.
        curIdentifer = chooseDev.getId();
        curDeviceName = chooseDev.getName();
        Pos pos = posObj.getPosByIdentifier(this, SaveInfoUtil.getUserId(this), SaveInfoUtil.getMerchantCode(this), curIdentifer);
        if (pos == null) {// 说明没有做过初始化
            Utils.LogInfo(TAG, "设备未做过初始化，进行初始化");
            DevInfo dInfo = new DevInfo();
            dInfo.setId(curIdentifer);
            dInfo.setName(curDeviceName);
            ACTION = "CHOOSE_TO_INIT";
            toInitDev(dInfo, true);
        } else {
            boolean flag = posObj.setAllNotConnect(this, SaveInfoUtil.getUserId(this), SaveInfoUtil.getMerchantCode(this));
            if (flag) {
                posObj.setConnectByIdentifier(this, SaveInfoUtil.getUserId(this), SaveInfoUtil.getMerchantCode(this), curIdentifer, 1);
                // Runs only when setAllNotConnect reports success. If the checked serial changed,
                // reset unlocks the keypad and previousSn moves to the new device.
                if (!previousSn.equals(posObj.getChkItem(this, SaveInfoUtil.getUserId(this), SaveInfoUtil.getMerchantCode(this)).getSn())) {
                    reset();
                    previousSn = posObj.getChkItem(this, SaveInfoUtil.getUserId(this), SaveInfoUtil.getMerchantCode(this)).getSn();
                }
            }
        }
    }

    private void reset() {
        // Drops activation progress so the next activation check starts fresh for the new device,
        // and unlocks the keypad with the amount back at 0.
        isHaveGoActivationActivity = false;
        isActivate = false;
        changeButtonStatusNormal();//更新按钮状态;
    }

    //显示搜索设备的dialog
    private void ShowDialogSearchDevice() {
        // The loading bar opens before the BLE support list is fetched. Success posts 99 and
        // failure posts 98, and both run searchDevice, so the search starts even when the list
        // cannot be loaded.
        Utils.loadingBar(CollectMoneyPopupWindowActivityNew.this, null, 0, 10);
        model.getBLESupportList(new onGetResultListener() {
            @Override
            public void getSuccess() {
                UIHelper.sendMsgToHandler(mHandler, 99);
            }

            @Override
            public void getFail(String msg) {
                UIHelper.sendMsgToHandler(mHandler, 98);
            }
        });
    }

    private void searchDevice(){
        // 按手机品牌判断是否还需要BLE扫描，先进行classic蓝牙扫描
        openBLE = BrandUtil.isNeedBLE(CollectMoneyPopupWindowActivityNew.this, Build.BRAND);
        // The end of the classic scan posts SEARCHING_FINISH. A finished BLE scan posts 1, which
        // onBleSearchFinish handles.
        model.searchDeviceByClassic(new onSearchDeviceListener() {
            @Override
            public void searchClassicFinish(ArrayList<DevInfo> _deviceList) {
                UIHelper.sendMsgToHandler(mHandler, SEARCHING_FINISH);
            }

            @Override
            public void searchBleFinish(ArrayList<DevInfo> _deviceList) {
                UIHelper.sendMsgToHandler(mHandler, 1);
            }
        });
    }

    private void toCheckBleSupport() {
        // The BLE scan runs only when the phone supports BLE and its brand needs it. Otherwise the
        // classic results are final and searchFinish runs at once.
        if (Utils.isSupportBle(this) && openBLE) {   //扫描BLE蓝牙
            model.searchDeviceByBle();
        } else {     //直接查询
            searchFinish();
        }
    }

    private void onBleSearchFinish() {// 如果有ble的设备，则停止classic的扫描
        // searchFinish follows, the same step the classic-only path takes.
        model.cancelScan();
        searchFinish();
    }

    private void searchFinish() {// classic搜索结束
        // Closes the loading bar opened by ShowDialogSearchDevice. The model either reports no
        // device, which gives a toast, or passes a list. The list is kept in deviceList so the
        // popup can be reopened after a cancelled dialog.
        Utils.closebar();
        model.searchFinish(posObj, new CollectMoneyModelImpl.onSearchFinishListener() {
            @Override
            public void noDevice() {
                Utils.showToast(CollectMoneyPopupWindowActivityNew.this, getString(R.string.find_device_fail_check));
            }

            @Override
            public void searchFinish(ArrayList<DevInfo> _deviceList) {
                deviceList = _deviceList;
                showPopuWindow();
            }
        });
    }

    private void showPopuWindow() {// 展示选择设备表列
        // Dims the window to half alpha while the list is open; onCancel, chooseSuccess and the
        // dialog buttons set it back to 1.0.
        android.view.WindowManager.LayoutParams params = getWindow().getAttributes();
        params.alpha = 0.5f;
        getWindow().setAttributes(params);
        Utils.showDeviceListPopupWindowWithLongListener(CollectMoneyPopupWindowActivityNew.this,
                rl_status_bar, 0, 0, "20000", getString(R.string.choose),
                deviceList, new DeviceListPopupWindowWithLomgClickListener() {

                    @Override
                    public void getDeviceList() {
                        // A refresh runs the whole search again, BLE support list included.
                        Utils.closeKeyBoard();
                        ShowDialogSearchDevice();//刷新设备列表；
                    }

                    @Override
                    public void onCancel() {
                        Utils.closeKeyBoard();
                        android.view.WindowManager.LayoutParams params = getWindow()
                                .getAttributes();
                        params.alpha = 1.0f;
                        getWindow().setAttributes(params);
                    }

                    @Override
                    public void init(Context context, DevInfo chooseDevice) {
                        // A long press vibrates and then initialises the device, with firstInitial
                        // chosen by status the same way as in showChooseDevDialog.
                        VibrateHelp.vSimple(CollectMoneyPopupWindowActivityNew.this, 300);
                        Utils.closeKeyBoard();
                        ACTION = "CHOOSE_TO_INIT";
                        curIdentifer = chooseDevice.getId();
                        curDeviceName = chooseDevice.getName();
                        if (chooseDevice.getStatus() == 2) {
                            toInitDev(chooseDevice, false);
                        } else {
                            toInitDev(chooseDevice, true);
                        }
                    }


                    @Override
                    public void showDiag(Context context, DevInfo chooseDevice) {
                        Utils.closeKeyBoard();
                        // Dispatch by the entry's state: a chosen device asks again only when its
                        // status is 2, and status 1 is selected without initialising. Status 2 is
                        // initialised with firstInitial false, and any other status from scratch.
                        if (chooseDevice.isConnect()) {// 已选中的设备
                            if (chooseDevice.getStatus() == 2) {
                                toShowDialogChooseDevice(CollectMoneyPopupWindowActivityNew.this, chooseDevice, false);
                            } else {
                                Utils.showToast(CollectMoneyPopupWindowActivityNew.this, getString(R.string.have_choose_the_device));
                            }


                        } else if (chooseDevice.getStatus() == 1) {// 指定之前已做过初始化并未选中的设备；
                            toChooseDevice(CollectMoneyPopupWindowActivityNew.this, chooseDevice);
                        } else if (chooseDevice.getStatus() == 2) {
                            toShowDialogChooseDevice(CollectMoneyPopupWindowActivityNew.this, chooseDevice, false);
                        } else {
                            toShowDialogChooseDevice(CollectMoneyPopupWindowActivityNew.this, chooseDevice, true);
                        }
                    }
                });
    }

    // 绑定设备
    private void toShowDialogChooseDevice(final Context context, final DevInfo chooseDevice, final boolean firstInitial) {
        // Nothing is built while the activity is finishing. Confirming runs toInitDev tagged
        // CHOOSE_TO_INIT, and cancelling reopens the device list.
        if (!((Activity) context).isFinishing()) {
            curIdentifer = chooseDevice.getId();
            curDeviceName = chooseDevice.getName();
            builder = new MessageDialog.Builder(context).setMessage(getString(R.string.sure_to_choose_tip, chooseDevice.getName())).setTitle(getString(R.string.waring_tip)).setPositiveButton(getString(R.string.ensure),
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            ACTION = "CHOOSE_TO_INIT";
                            toInitDev(chooseDevice, firstInitial);
                        }
                    }).setNegativeButton(getString(R.string.cancel),
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            showPopuWindow();
                        }
                    });
            builder.create().show();
        }
    }

    // 选择指定设备
    private void toChooseDevice(final Context context, final DevInfo chooseDevice) {
        // Selects an already initialised device without talking to it: stored entries are cleared
        // and this identifier is marked 1. CHOOSE_SUCC then restores the window alpha. When focus
        // returns, onWindowFocusChanged refreshes the status bar.
        if (!((Activity) context).isFinishing()) {
            curIdentifer = chooseDevice.getId();
            curDeviceName = chooseDevice.getName();
            builder = new MessageDialog.Builder(context).setMessage(getString(R.string.sure_to_choose_tip, chooseDevice.getName())).setTitle(getString(R.string.waring_tip)).setPositiveButton(getString(R.string.ensure),
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            boolean flag = posObj.setAllNotConnect(context, SaveInfoUtil.getUserId(context), SaveInfoUtil.getMerchantCode(context));
                            if (flag) {
                                posObj.setConnectByIdentifier(context, SaveInfoUtil.getUserId(context), SaveInfoUtil.getMerchantCode(context), curIdentifer, 1);
                            }
                            dialog.dismiss();
                            UIHelper.sendMsgToHandler(mHandler, CHOOSE_SUCC);
                        }
                    }).setNegativeButton(getString(R.string.cancel),
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            showPopuWindow();
                        }
                    });
            builder.create().show();
        }
    }

    private void chooseSuccess() {
        android.view.WindowManager.LayoutParams params = getWindow().getAttributes();
        params.alpha = 1.0f;
        getWindow().setAttributes(params);
    }

    // 初始化设备
    private void toInitDev(DevInfo dInfo, boolean b) {
        // The model reports success, failure and device close through mHandler. An unsupported
        // device gets a toast and the loading bar is closed directly in the callback.
        Utils.loadingBar(this, null, 0, 60);
        model.toInitDev(dInfo, b, new onInitDevListener() {
            @Override
            public void noSupportDev() {
                Utils.showToast(CollectMoneyPopupWindowActivityNew.this, getResources().getString(R.string.unsupported_device));
                Utils.closebar();
            }

            @Override
            public void initSuccess(String msg) {
                UIHelper.sendMsgToHandler(mHandler, INITIAL_SUCC, msg);
            }

            @Override
            public void initFail(String msg) {
                UIHelper.sendMsgToHandler(mHandler, INITIAL_FAIL, msg);
            }

            @Override
            public void closeDev() {
                UIHelper.sendMsgToHandler(mHandler, CLOSE_DEV);
            }
        });
    }

    private void initSuccess(Message msg) {
        // Records the serial of the device just initialised as previousSn and then registers its
        // Bluetooth id. The loading bar stays open until ifDevActive2 or addCompletionBluthidFail
        // closes it.
        collectMoney.setEnabled(true);
        String obj = (String) msg.obj;
        // 记录初始化后的设备sn
        previousSn = posObj.getChkItem(this, SaveInfoUtil.getUserId(this), SaveInfoUtil.getMerchantCode(this)).getSn();
        toAddCompletionBluthId();
    }

    private void toAddCompletionBluthId() {
        // cannotAdd and notNeedInit continue exactly like a server success. Only needToAddInServer
        // makes a network call first.
        model.toAddCompletionBluthId(posObj, curIdentifer, curDeviceName, new onAddCompletionBluthIdListener() {
            @Override
            public void cannotAdd() {
                UIHelper.sendMsgToHandler(mHandler, ADD_COMPLETION_BLUTHID);
            }

            @Override
            public void needToAddInServer(String sn,String posCati, String deviceType, String curDeviceName, String hasexistbluetoothid) {
                addCompletionBluthIdToServer(sn,posCati, deviceType, curDeviceName, hasexistbluetoothid);
            }

            @Override
            public void notNeedInit() {
                UIHelper.sendMsgToHandler(mHandler, ADD_COMPLETION_BLUTHID);
            }
        });
    }

    private void addCompletionBluthIdToServer(String sn,String posCati, String deviceType, String curDeviceName, String hasexistbluetoothid) {
        // On a server failure the message becomes a toast and the loading bar closes, so the
        // activation check is skipped in that case.
        model.addCompletionBluthIdToServer(sn,posCati, deviceType, curDeviceName, hasexistbluetoothid, new onGetResultListener() {
            @Override
            public void getSuccess() {
                UIHelper.sendMsgToHandler(mHandler, ADD_COMPLETION_BLUTHID);
            }

            @Override
            public void getFail(String msg) {
                UIHelper.sendMsgToHandler(mHandler, ADD_COMPLETION_BLUTHID_FAIL, msg);
            }
        });

    }

    private void initFail(Message msg) {

        // A failure after a choose or long press gets a dialog with the model's message; other
        // failures get a general toast.
        collectMoney.setEnabled(true);
        String obj = (String) msg.obj;
        Utils.closebar();
        if ("CHOOSE_TO_INIT".equals(ACTION)) {
            toShowDialogBindDeviceResult(this, false, obj);
        } else {
            Utils.showToast(this, getString(R.string.open_fail_check));
        }
    }


    private void closeDevFinish() {
        collectMoney.setEnabled(true);
    }


    private void addCompletionBluthid() {
        // Continues an initialisation with the activation check, which also shows the result.
        collectMoney.setEnabled(true);
        ifDevActive2(activationDevlist);
    }

    private void addCompletionBluthidFail(String msg) {
        Utils.showToast(CollectMoneyPopupWindowActivityNew.this, msg);
        Utils.closebar();
    }

    private void getCouponListToPay() {
        // Takes the customer numbers from the first coupon entry, if there is one. With an empty
        // list they keep their earlier values, which may be null. Either way the flow goes on:
        // activation payments go straight to the open check, and other payments first look for
        // vouchers.
        if (couponCustomerList.size() > 0) {
            int i = 0; //暂时取第一个对象
            if (i < couponCustomerList.size()) {
                bankCustomerNo = couponCustomerList.get(i).getBankCustomerNo();
                recommendCusNo = couponCustomerList.get(i).getRecommendCusNo();
                customerNo = couponCustomerList.get(i).getCustomerNo();
            }
            if (isActivate) {//激活中不使用优惠券
                toCheckIsOpen();
            } else {
                getVouchers();  //根据金额筛选现金券
            }
        } else {
            if (isActivate) {
                toCheckIsOpen();
            } else {
                getVouchers();
            }
        }
    }

    private void getCouponFail() {
        // A coupon failure does not stop the payment; it continues the same way as an empty list.
        if (isActivate) {
            toCheckIsOpen();
        } else {
            getVouchers();
        }
    }

    private void openSuccess() {
        // Last step of a collection. It passes amount, VIP flag, device identifier and the coupon
        // customer numbers to ToPayActivity, with buyCount fixed to 0. This activity stays open
        // underneath.
        collectMoney.setEnabled(true);
        Utils.closebar();
        posObj.getPosByIdentifier(this, SaveInfoUtil.getUserId(this), SaveInfoUtil.getMerchantCode(this), curIdentifer);
        Intent intent = new Intent(this, ToPayActivity.class);
        intent.putExtra("amount", amount);
        intent.putExtra("vipFlag", isVIP ? 1 : 0);
        intent.putExtra("identifier", curIdentifer);
        intent.putExtra("buyCount", "0");
        intent.putExtra("bankCustomerNo", bankCustomerNo);
        intent.putExtra("customerNo", customerNo);
        intent.putExtra("recommendCusNo", recommendCusNo);
        startActivity(intent);
    }

    private void openFail() {
        // Re-enables the collect button so the user can retry after the toast.
        collectMoney.setEnabled(true);
        Utils.closebar();
        Utils.showToast(CollectMoneyPopupWindowActivityNew.this, getString(R.string.open_fail_check));
    }

    private void invalidCoupon(Message msg) {
        // The toast text is the server message carried in the message object.
        collectMoney.setEnabled(true);
        Utils.closebar();
        Utils.showToast(CollectMoneyPopupWindowActivityNew.this, (String) msg.obj);
    }

    private void loadVoucherSuccess(ArrayList<VoucherBean> voucherBeanList) {
        ifHasVoucher(voucherBeanList);
    }

    private void loadVoucherFail() {
        toCheckIsOpen();
    }


    private void ifHasVoucher(ArrayList<VoucherBean> voucherBeanList) {
        // If no voucher fits the amount, the open check runs directly. Otherwise the filtered list
        // and the same payment data go to VoucherActivity, which is started for a result under
        // request_voucher_code.
        ArrayList<VoucherBean> list = filterData(voucherBeanList);
        if (list == null || list.size() == 0) {
            toCheckIsOpen();
        } else {//显示现金卷列表；
            Utils.closebar();
            Intent intent = new Intent(CollectMoneyPopupWindowActivityNew.this, VoucherActivity.class);
            intent.putExtra("flag", 1);//跳转标志位
            intent.putExtra("amount", amount);
            intent.putExtra("vipFlag", isVIP ? 1 : 0);
            intent.putExtra("identifier", curIdentifer);
            intent.putExtra("curDeviceName", curDeviceName);
            intent.putExtra("buyCount", "0");//buyCount默认为“0”
            intent.putExtra("bankCustomerNo", bankCustomerNo);
            intent.putExtra("customerNo", customerNo);
            intent.putExtra("recommendCusNo", recommendCusNo);
            intent.putExtra("voucherBeanList", list);
            startActivityForResult(intent, request_voucher_code);
        }
    }

    private ArrayList<VoucherBean> filterData(ArrayList<VoucherBean> voucherBeanList) {
        // Removes, in place, every voucher whose condition value is above the amount; an empty
        // amount or condition counts as 0. Example: with amount 50 and conditions 100, 30 and
        // empty, 100 is removed and i steps back to check the entry that moved into that index; 30
        // and the empty one stay. A null or empty list is returned as given.
        if (voucherBeanList == null || voucherBeanList.size() == 0) {
            return voucherBeanList;
        }
        double amountDouble;
        if (TextUtils.isEmpty(amount)) {
            amountDouble = 0f;
        } else {
            amountDouble = Double.parseDouble(amount);
        }
        double conditionValueDouble;
        for (int i = 0; i < voucherBeanList.size(); i++) {
            VoucherBean voucherBean = voucherBeanList.get(i);
            String conditionValue = voucherBean.getConditionValue();
            if (TextUtils.isEmpty(conditionValue)) {
                conditionValueDouble = 0f;
            } else {
                conditionValueDouble = Double.parseDouble(conditionValue);
            }
            if (amountDouble < conditionValueDouble) {
                voucherBeanList.remove(i);
                i--;
            }
        }
        return voucherBeanList;
    }

    private void toCheckIsOpen() {
        // Builds a DevInfo from the current device and asks the model whether it opens. Success
        // and failure go through mHandler with the model's string, while toPay only re-enables the
        // collect button.
        DevInfo dInfo = new DevInfo();
        dInfo.setId(curIdentifer);
        dInfo.setName(curDeviceName);
        model.toCheckIsOpen(curDeviceName, dInfo, new onTopayDevListener() {
            @Override
            public void noSupportDev() {
                Utils.closebar();
                Utils.showToast(CollectMoneyPopupWindowActivityNew.this, getString(R.string.no_support_device));
            }

            @Override
            public void openSuccess(String str) {
                UIHelper.sendMsgToHandler(mHandler, OPEN_SUCC, str);
            }

            @Override
            public void openFail(String str) {
                UIHelper.sendMsgToHandler(mHandler, OPEN_FAIL, str);
            }

            @Override
            public void toPay() {
                collectMoney.setEnabled(true);
            }

            @Override
            public void closeDev() {
                UIHelper.sendMsgToHandler(mHandler, CLOSE_DEV);
            }
        });

    }

    private void toShowDialogBindDeviceResult(final Context context, boolean result, String msg) {
        // Nothing is shown while the activity is finishing. The confirm button also brings back
        // the full window alpha that the device popup dimmed.
        if (!((Activity) context).isFinishing()) {
            builder = new MessageDialog.Builder(context);
            builder.setMessage(msg);
            builder.setTitle(getString(R.string.waring_tip));
            builder.setPositiveButton(getString(R.string.ensure), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    WindowManager.LayoutParams params = getWindow().getAttributes();
                    params.alpha = 1.0f;
                    getWindow().setAttributes(params);
                }
            });
            builder.create().show();
        }
    }

    /**
     * When the open button is pressed - check, jump to the corresponding page
     */
    private void collectMoneyAction() {// 充电方法
        // The button label shows whether this is an activation payment, and the result is stored
        // in OApplication.isActivate.
        if (collectMoney.getText().toString().equals(getString(R.string.device_activate))) {
            OApplication.isActivate = true;
        } else {
            OApplication.isActivate = false;
        }

        // The amount is read from et, not str1, so a fixed activation amount written by
        // changeButtonStatus is used as well.
        amount = et.getText().toString().trim();// 获取EditText文字的内容
        if ("".equals(amount)) {
            Utils.showToast(CollectMoneyPopupWindowActivityNew.this,
                    getString(R.string.input_amount));
            return;
        }
        // Drops the first character of the shown text, the place where the key methods put the
        // money_flag text.
        amount = amount.substring(1);

        if ("".equals(amount)) {
            Utils.showToast(CollectMoneyPopupWindowActivityNew.this,
                    getString(R.string.input_amount));
            return;
        }
        if (".".equals(amount)) {
            Utils.showToast(CollectMoneyPopupWindowActivityNew.this,
                    getString(R.string.input_amount));
            return;
        }

        // The earlier checks for an empty amount and a lone point keep those two inputs away from
        // parseDouble. Example: 9.5 parses to 9.5 and stops at the minimum check below, while
        // 12.50 passes.
        amountd = Double.parseDouble(amount);
        if (amountd == 0) {
            Utils.showToast(CollectMoneyPopupWindowActivityNew.this,
                    getString(R.string.input_amount));
            return;
        }

        if (amountd < 10) {
            Utils.showToast(CollectMoneyPopupWindowActivityNew.this,
                    getString(R.string.input_amount_bigger_10));
            return;
        }

        // If activation is pending and the user has not confirmed it yet, the activation dialog is
        // shown instead of paying. Otherwise payment continues with the coupon lookup.
        if (isActivate && !isHaveGoActivationActivity) {
            toshowNeedActivateDialog();
        } else {
            checkValidateIn7Day();
        }
    }

    private void toshowNeedActivateDialog() {
        // needActivateDev is set everywhere isActivate becomes true, so it is filled whenever
        // collectMoneyAction reaches this call.
        showNeedActivationDialog(this, getString(R.string.need_to_activate), MoneyUtil.moneyAdd(needActivateDev.getFee_amount(), needActivateDev.getTest_amount()));
    }

    /**
     * Compare whether the currently connected device participates in the activity, and return from the home to this page to judge;
     * Do not perform initialization operation
     */
    private void ifDevActive(List<ActivationDevBean> list) {
        // Looks up the checked serial in the activation list. Y unlocks the keypad. N marks
        // activation as pending, then shows the dialog on the first check or after a device
        // switch, and otherwise relocks the keypad. A serial not in the list, or an empty list,
        // clears isActivate without touching the buttons. An empty serial brings back the window
        // alpha and shows a toast.
        Utils.LogInfo(TAG, "比较当前设备是否参与活动");
        Pos pos = new Pos();
        Pos chkPos = pos.getChkItem(this, SaveInfoUtil.getUserId(this), SaveInfoUtil.getMerchantCode(this));
        String sn = chkPos.getSn();
        if (!TextUtils.isEmpty(sn)) {
            if (list != null && list.size() != 0) {
                for (ActivationDevBean dev : list) {
                    if (sn.equals(dev.getPos_sn())) {
                        if ("Y".equalsIgnoreCase(dev.getOpen_status())) {
                            isActivate = false;
                            changeButtonStatusNormal();
                        } else {
                            if ("N".equalsIgnoreCase(dev.getOpen_status())) {
                                isActivate = true;
                                if (!isHaveGoActivationActivity) {  //之前没有去激活页面.
                                    if (firstTime) {    // 进入当前支付页面：默认激活设备：
                                        showNeedActivationDialog(this, getString(R.string.need_to_activate), MoneyUtil.moneyAdd(dev.getFee_amount(), dev.getTest_amount()));
                                        firstTime = false;
                                    } else {
                                        if (!previousSn.equals(posObj.getChkItem(this, SaveInfoUtil.getUserId(this), SaveInfoUtil.getMerchantCode(this)).getSn())) {
                                            showNeedActivationDialog(this, getString(R.string.need_to_activate), MoneyUtil.moneyAdd(dev.getFee_amount(), dev.getTest_amount()));
                                            // Recorded, so a cancelled dialog does not come back on each focus regain.
                                            previousSn = sn;
                                        } else {// 相同的设备
                                            changeButtonStatus( MoneyUtil.moneyAdd(dev.getFee_amount(), dev.getTest_amount()));
                                        }
                                    }
                                } else {    //当前设备需要激活。如果之前去了激活页面.
                                    changeButtonStatus(MoneyUtil.moneyAdd(dev.getFee_amount(), dev.getTest_amount()));
                                }
                                // Stored after the dialog is built. Its confirm button reads
                                // needActivateDev only when pressed, and by then this assignment
                                // has run.
                                needActivateDev = dev;
                            }
                        }
                        // The first matching serial ends the search, so later entries with the
                        // same serial are ignored and the clearing of isActivate below is skipped.
                        return;
                    }
                }
                isActivate = false;
            } else {
                isActivate = false;
            }
        } else {
            android.view.WindowManager.LayoutParams params = getWindow().getAttributes();
            params.alpha = 1.0f;
            getWindow().setAttributes(params);
            Utils.showToast(this, getString(R.string.get_device_fail));
            Utils.LogError("CollectMoneyPopupWindowActivity", "获取连接设备的sn失败");
        }
    }

    /**
     * Compare whether the currently connected device participates in the activity, and return from the home to this page to judge;
     * perform initialization operation
     */
    private void ifDevActive2(List<ActivationDevBean> list) {
        // Runs after an initialisation completes. Besides the activation check, it reports success
        // with the initial_succ dialog in every branch except one: a pending activation whose page
        // has not been visited shows the activation dialog instead. If the serial differs from
        // previousSn, activation state is reset first.
        Utils.LogInfo(TAG, "比较当前设备是否参与活动2");
        Utils.closebar();

        Pos pos = new Pos();
        Pos chkPos = pos.getChkItem(this, SaveInfoUtil.getUserId(this), SaveInfoUtil.getMerchantCode(this));
        String sn = chkPos.getSn();
        if (!previousSn.equals(chkPos.getSn())) {  // 更换设备,更新状态;
            reset();
        }
        if (!TextUtils.isEmpty(sn)) {
            if (list != null && list.size() != 0) {
                for (ActivationDevBean dev : list) {
                    if (sn.equals(dev.getPos_sn())) {
                        if ("Y".equalsIgnoreCase(dev.getOpen_status())) {
                            isActivate = false;
                            toShowDialogBindDeviceResult(this, true, getString(R.string.initial_succ));
                            changeButtonStatusNormal();
                        } else {
                            if ("N".equalsIgnoreCase(dev.getOpen_status())) {
                                isActivate = true;
                                if (!isHaveGoActivationActivity) {//之前没有去激活页面；
                                    showNeedActivationDialog(this, getString(R.string.need_to_activate), MoneyUtil.moneyAdd(dev.getFee_amount(), dev.getTest_amount()));
                                } else {
                                    toShowDialogBindDeviceResult(this, true, getString(R.string.initial_succ));
                                    changeButtonStatus(MoneyUtil.moneyAdd(dev.getFee_amount(), dev.getTest_amount()));
                                }
                                needActivateDev = dev;
                            }
                        }
                        return;
                    }
                }
                isActivate = false;
                changeButtonStatusNormal();
                toShowDialogBindDeviceResult(this, true, getString(R.string.initial_succ));
            } else {
                isActivate = false;
                toShowDialogBindDeviceResult(this, true, getString(R.string.initial_succ));
                changeButtonStatusNormal();
            }
        } else {
            android.view.WindowManager.LayoutParams params = getWindow().getAttributes();
            params.alpha = 1.0f;
            getWindow().setAttributes(params);
            Utils.showToast(this, getString(R.string.get_device_fail));
            Utils.LogError("CollectMoneyPopupWindowActivity", "获取连接设备的sn失败");
        }
    }

    private boolean compIsSameDev() {
        boolean isSameDev;
        // True only when previousSn is set and equals the checked device's serial; a null
        // previousSn counts as a different device.
        if (previousSn == null) {
            isSameDev = false;
        } else {
            if (previousSn.equals(posObj.getChkItem(this, SaveInfoUtil.getUserId(this), SaveInfoUtil.getMerchantCode(this)).getSn())) {
                isSameDev = true; //同一设备
            } else {
                isSameDev = false;
            }
        }
        return isSameDev;
    }

    private void showNeedActivationDialog(Context context, String msg, final String amount) {
        // Both buttons bring back the window alpha and lock the keypad to the given amount. Only
        // confirm marks the activation page as visited and opens ActivationActivity with
        // needActivateDev. After a cancel, isActivate stays true, so the next collect tap shows
        // this dialog again.
        if (!((Activity) context).isFinishing()) {//页面未关闭时才显示
            builder = new MessageDialog.Builder(context);
            builder.setMessage(msg);
            builder.setTitle(getString(R.string.waring_tip));
            builder.setPositiveButton(getString(R.string.ensure), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    isHaveGoActivationActivity = true;
                    dialog.dismiss();
                    WindowManager.LayoutParams params = getWindow().getAttributes();
                    params.alpha = 1.0f;
                    getWindow().setAttributes(params);
                    changeButtonStatus(amount);

                    Bundle bundle = new Bundle();
                    bundle.putSerializable("dev", needActivateDev);
                    bundle.putBoolean("isActivate", true);
                    startActivity(new Intent(CollectMoneyPopupWindowActivityNew.this, ActivationActivity.class).putExtras(bundle));
                }
            });

            builder.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    isHaveGoActivationActivity = false;
                    dialog.dismiss();
                    WindowManager.LayoutParams params = getWindow().getAttributes();
                    params.alpha = 1.0f;
                    getWindow().setAttributes(params);
                    changeButtonStatus(amount);
                }
            });
            builder.create().show();
        }
    }

    private void changeButtonStatus(String amount) {
        // Locks input to a fixed amount: all keys are disabled, et shows that amount, and the
        // collect button gets the device_activate label that collectMoneyAction checks.
        for (int i = 0; i < number.length; i++) {
            number[i].setEnabled(false);
        }
        btndel.setEnabled(false);
        btnclr.setEnabled(false);
        btnpoint.setEnabled(false);

        et.setText(getString(R.string.money_flag) + amount);
        collectMoney.setText(getString(R.string.device_activate));
        collectMoney.setTextColor(getResources().getColor(R.color.white));
    }

    private void changeButtonStatusNormal() {
        // Undoes changeButtonStatus. It resets the amount to 0 and puts back the VIP or normal
        // label and colour.
        for (int i = 0; i < number.length; i++) {
            number[i].setEnabled(true);
        }
        btndel.setEnabled(true);
        btnclr.setEnabled(true);
        btnpoint.setEnabled(true);

        str1 = "0";
        et.setText(getString(R.string.money_flag) + str1);

        if (isVIP) {
            collectMoney.setText(R.string.btn_vip_collect_money);
            collectMoney.setTextColor(getResources().getColor(R.color.yellow));
        } else {
            collectMoney.setText(getString(R.string.collect_money));
            collectMoney.setTextColor(getResources().getColor(R.color.white));
        }
        collectMoney.setEnabled(true);
    }

    /**
     * 获取现金券信息；
     */
    private void getVouchers() {
        // The model looks up vouchers for the current amount. Both outcomes are posted to
        // mHandler, where ifHasVoucher filters a successful list.
        Utils.LogInfo(TAG, "获取现金券");
        model.getVouchers(amount, new onGetVouchersListener() {
            @Override
            public void getVouchersSuccess(ArrayList<VoucherBean> voucherBeanList) {
                Utils.sendMsgToHandler(mHandler, LOAD_VOUCHER_SUCC, voucherBeanList);
            }

            @Override
            public void getVouchersFail() {
                Utils.sendMsgToHandler(mHandler, LOAD_VOUCHER_FAIL);
            }
        });

    }


    private void checkValidateIn7Day() {
        // Identifier and name come from the checked device because a payment can start without any
        // choose step in this session; the coupon request follows.
        Pos chkPos = posObj.getChkItem(this, SaveInfoUtil.getUserId(this), SaveInfoUtil.getMerchantCode(this));
        curIdentifer = chkPos.getIdentifier();
        curDeviceName = chkPos.getName();//设置以便请求服务器时需要的数据
        getCouponData();
    }


    /**
     * 获取优惠券信息；
     */
    private void getCouponData() {
        Utils.LogInfo(TAG, "获取优惠券");
        // Opens the loading bar that the coupon, voucher and open steps close later. A failure
        // only re-enables the collect button.
        Utils.loadingBar(CollectMoneyPopupWindowActivityNew.this, "", 0, 60);
        model.getCouponData(new onGetCouponDataListener() {
            @Override
            public void getSuccess(String resJsonStr) {
                handleResult(resJsonStr);
            }

            @Override
            public void getFail() {
                collectMoney.setEnabled(true);
            }
        });

    }

    /**
     * @param resJsonStr 获取优惠券
     */
    private void handleResult(String resJsonStr) {
        try {
            // Branches on the reply code. 00 with data parses coupons; 00 with empty data, or 01,
            // continues as a coupon failure. 55 posts INVALID_COUPON with the server message.
            List<CouponedBean> coupList = new ArrayList<>();
            HttpClientBean httpClientBean = Utils.getGson().fromJson(resJsonStr, HttpClientBean.class);
            String code = httpClientBean.getCode();
            if ("00".equals(code)) {
                String mobiledata = httpClientBean.getMobileData();
                if (mobiledata == null || "".equals(mobiledata)) {
                    UIHelper.sendMsgToHandler(mHandler, GET_COUPON_FAIL);
                } else {
                    JSONArray jsonArray = new JSONArray(mobiledata);
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject coupJson = jsonArray.getJSONObject(i);
                        CouponedBean couponedBean = Utils.getGson().fromJson(coupJson.toString(), CouponedBean.class);
                        coupList.add(couponedBean);
                    }
                    // The shared list is replaced only after the whole array has parsed, so a
                    // JSONException leaves the previous entries as they were.
                    couponCustomerList.clear();
                    couponCustomerList.addAll(coupList);
                    UIHelper.sendMsgToHandler(mHandler, GET_COUPON_SUCC);
                }
            } else if ("01".equals(code)) {
                UIHelper.sendMsgToHandler(mHandler, GET_COUPON_FAIL);
            } else if ("55".equals(code)) {
                UIHelper.sendMsgToHandler(mHandler, INVALID_COUPON, httpClientBean.getMsg());
            } else {
                // For any other code, Utils.isForceQuit decides between the force-offline dialog
                // and a toast with the server message.
                if (Utils.isForceQuit(httpClientBean.getCode().trim())) {
                    Utils.showForceOfflineDialog(CollectMoneyPopupWindowActivityNew.this, httpClientBean.getCode().trim());
                } else {
                    collectMoney.setEnabled(true);
                    Utils.showToast(CollectMoneyPopupWindowActivityNew.this, httpClientBean.getMsg());
                }
            }
        } catch (JSONException e) {
            Utils.LogError(TAG, "Json解析异常：" + Log.getStackTraceString(e));
            collectMoney.setEnabled(true);
            Utils.showToast(CollectMoneyPopupWindowActivityNew.this, "返回数据异常");
        }
    }

    // 权限回调
    @Override
    public void onSucceed(int requestCode, List<String> grantPermissions) {
        String system = Build.BRAND;
        // If the brand contains either of the two brand strings above,
        // Utils.PermissionOnSuccessInMI is consulted first and only its onElse continues the
        // action. Other brands continue at once.
        switch (requestCode) {
            case REQUEST_CODE_PERMISSION_LOCATION_TO_PAY: {
                if (system.contains(SYS_MIUI) || system.contains(SYS_FLYME)) {
                    Utils.PermissionOnSuccessInMI(this, system, new Utils.MIListener() {
                        @Override
                        public void onElse() {
                            collectMoneyAction();
                        }
                    });
                } else {
                    collectMoneyAction();
                }
                break;
            }
            case REQUEST_CODE_PERMISSION_LOCATION_TO_SEARCH_DEVICE: {
                if (system.contains(SYS_MIUI) || system.contains(SYS_FLYME)) {
                    Utils.PermissionOnSuccessInMI(this, system, new Utils.MIListener() {
                        @Override
                        public void onElse() {
                            ShowDialogSearchDevice();
                        }
                    });
                } else {
                    ShowDialogSearchDevice();
                }
                break;
            }
        }
    }

    @Override
    public void onFailed(int requestCode, List<String> deniedPermissions) {
        // A refused location permission does not block a payment, which still goes through
        // collectMoneyAction. A refused search gets a toast and, when denied for good, a settings
        // dialog from the library under REQUEST_CODE_SETTING.
        switch (requestCode) {
            case REQUEST_CODE_PERMISSION_LOCATION_TO_PAY: {
                collectMoneyAction();
                break;
            }
            case REQUEST_CODE_PERMISSION_LOCATION_TO_SEARCH_DEVICE: {
                Toast.makeText(this, R.string.message_loaction_permission_failed, Toast.LENGTH_LONG).show();
                if (AndPermission.hasAlwaysDeniedPermission(this, deniedPermissions)) {
                    SettingService settingHandle = AndPermission.defineSettingDialog(this, REQUEST_CODE_SETTING);
                    settingHandle.execute();
                    settingHandle.cancel();
                }
                break;
            }
        }
    }

    @Override
    @SuppressLint("NewApi")
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Passes the platform result to AndPermission, which reports back through onSucceed or
        // onFailed on this listener.
        AndPermission.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the model, drops the EventBus subscription made in onCreate and dismisses any
        // open message dialog, so no callback or dialog refers to this closed screen.
        model.destory();
        EventBus.getDefault().unregister(this);
        if (builder != null) {
            builder.dismiss();
            builder = null;
        }
        ChooseDevDialogUtils.closeChooseDevKeyBoard();
        ActivityStack.removeActivity(this);
    }

    // 激活成功
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(ActivationEvent event) {
        // Delivered on the main thread because of its subscription mode. A null list closes this
        // screen. Any other list is kept for the next ifDevActive call, which happens when focus
        // returns while a device is chosen.
        activationDevlist = event.getList();
        Utils.LogInfo(TAG, "EventBus激活");
        if (activationDevlist == null) {
            finish(); // 关闭当前Activity 充电页面；
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }
}
