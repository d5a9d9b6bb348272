/*
 * Shows the device-activation screen for one selected terminal: its serial, the total opening
 * amount, a refund description and a button that reflects whether the device is already opened.
 * Launch extras supply either a device list, whose first entry is preselected and can be switched
 * by tapping the serial, or a single device; with neither, an empty layout replaces the content.
 * Tapping the button calls nextActivity, which forwards the chosen device and list to the
 * collect-money screen unless the isActivate extra was true, and then finishes this screen. A
 * background credit-card lookup reports its outcome through the handler, which either continues to
 * nextActivity, asks the user to bind a card, or shows an error toast.
 */
package com.talnerel.wallet.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import androidx.appcompat.widget.AppCompatTextView;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.talnerel.wallet.R;
import com.talnerel.wallet.bean.ActivationDevBean;
import com.talnerel.http.entity.HttpClientBean;
import com.talnerel.wallet.collectMoney.CollectMoneyPopupWindowActivityNew;
import com.talnerel.wallet.util.MoneyUtil;
import com.talnerel.wallet.util.SaveInfoUtil;
import com.talnerel.wallet.util.ServerInterface;
import com.talnerel.wallet.util.Utils;
import com.talnerel.wallet.widget.MessageDialog;
import com.talnerel.wallet.widget.DeviceSelectDialog;
import com.talnerel.wallet.widget.ClickableLinkSpan;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class ActivationActivity extends BaseTitleActivity {

    private TextView tv_account;
    private TextView tv_charge_back_desc;
    private TextView tv_open_amount;
    private Button btn_device_status;
    private AppCompatTextView tv_device_name;
    private FrameLayout fl_empty;
    private ScrollView sv_content;

    /**
     * Device currently shown; setDeviceInfo and setDesc both read it, so it must be set before
     * either runs.
     */
    private ActivationDevBean selectedDev;
    /**
     * Set only when the screen is launched with the devList extra; a non-empty list is what makes
     * the serial tappable for switching devices.
     */
    private ArrayList<ActivationDevBean> devBeanList;
    private String title;
    private String totalAmount;
    /**
     * When true, nextActivity only finishes this screen instead of opening the collect-money
     * screen; it defaults to false when the extra is absent.
     */
    private boolean isActivate;

    private static final int GET_CREDIT_CARD_INFO_SUCCESS = 101;
    private static final int GET_CREDIT_CARD_INFO_FAILED = 102;
    private static final int NO_CREDIT_CARD_BIND = 103;
    /**
     * Created on the thread that constructs the activity, so the worker thread in
     * getOwnCreditCardList hands its results back through it instead of touching views directly.
     */
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            // Runs before every outcome, including unknown what values, which match no case and do
            // nothing more.
            Utils.closebar();
            switch (msg.what) {
                case GET_CREDIT_CARD_INFO_SUCCESS: {
                     // 开启下一页面
                    nextActivity();
                    break;
                }

                case NO_CREDIT_CARD_BIND: {
                    showAlertDialog();
                    break;
                }

                case GET_CREDIT_CARD_INFO_FAILED: {
                    // msg.obj holds either the server's message or the unknown-error string, as
                    // set in getOwnCreditCardList.
                    Utils.showToast(ActivationActivity.this, (String) msg.obj);
                    break;
                }
            }
        }

    };

    @Override
    protected int containerLayout() {
        return R.layout.activity_activation;
    }

    @Override
    protected void initView(View containerView) {
        setCenterTitle(R.string.device_open_title);
        fl_empty = (FrameLayout) findViewById(R.id.layout_empty);
        sv_content = (ScrollView) findViewById(R.id.layout_content);
        tv_device_name = (AppCompatTextView) containerView.findViewById(R.id.tv_device);
        tv_account = (TextView) containerView.findViewById(R.id.settle_account);
        btn_device_status = (Button) containerView.findViewById(R.id.btn_device_status);
        tv_charge_back_desc = (TextView) containerView.findViewById(R.id.tv_charge_back_desc);
        tv_open_amount = (TextView) containerView.findViewById(R.id.tv_open_amount);
        // Fills the settlement account from saved info before any device data is read.
        tv_account.setText(SaveInfoUtil.getCardNo(this));
        // initData needs the view fields assigned above, because it either fills them or switches
        // to the empty layout.
        initData();
    }

    private void initData() {
        Bundle bundle = getIntent().getExtras();
        // A devList extra takes precedence over a single dev extra, and the first list entry
        // becomes the initial selection.
        if (bundle != null && bundle.containsKey("devList")) {
            devBeanList = (ArrayList<ActivationDevBean>) bundle.getSerializable("devList");
            selectedDev = devBeanList.get(0);
        } else if (bundle != null && bundle.containsKey("dev")) {
            selectedDev = (ActivationDevBean) bundle.get("dev");
        }
        if (bundle != null && bundle.containsKey("isActivate")) {
            isActivate = bundle.getBoolean("isActivate");
        } else {
            isActivate = false;
        }
        if (bundle != null && bundle.containsKey("title")) {
            title = bundle.getString("title");
        }
        if (bundle != null && bundle.containsKey("totalAmount")) {
            totalAmount = bundle.getString("totalAmount");
        }
        if (selectedDev == null) { // opened without a device (ProcessCheckUtils passes none)
            setEmptyLayout();
            return;
        }
        setDeviceInfo();
        setDesc();
    }

    private void showDevList() {
        // The dialog shows devBeanList, and the position it returns indexes that same list, so the
        // two must stay in step.
        final DeviceSelectDialog ppw = new DeviceSelectDialog(this, devBeanList);
        ppw.showAtLocation(tv_device_name, Gravity.CENTER, 0, 0);

        ppw.setOnItemClickListener(new DeviceSelectDialog.OnDeviceSelectListener() {
            @Override
            public void onDeviceSelected(int position) {
                // 切换设备
                selectedDev = devBeanList.get(position);
                // Both views are rebuilt from the new selection, so the serial, amount, status and
                // refund text all match the switched device.
                setDeviceInfo();
                setDesc();
                ppw.dismiss();
            }
        });
    }

    private void setDeviceInfo() {
        String device = String.format(getResources().getString(R.string.device_connect_status), selectedDev.getPos_sn());
        SpannableString deviceSpan = new SpannableString(device);
        // Colors everything except the first 4 and last 6 characters, relying on the resource's
        // fixed text around the serial; for a 20-character result the span covers indexes 4 to 14.
        deviceSpan.setSpan(new ForegroundColorSpan(Color.BLUE), 4, device.length() - 6, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        // Only a launch with a non-empty device list makes the serial clickable; a single-device
        // launch shows it colored but not tappable.
        if (devBeanList != null && devBeanList.size() != 0) {
            deviceSpan.setSpan(new ClickableLinkSpan() {
                @Override
                public void onClick(View widget) {
                    showDevList();
                }
            }, 4, device.length() - 6, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            // Without LinkMovementMethod the clickable span would not receive taps.
            tv_device_name.setMovementMethod(LinkMovementMethod.getInstance());
        }
        tv_device_name.setText(deviceSpan);
        // The shown amount is the fee plus the test amount, summed by MoneyUtil and prefixed with
        // the fullwidth yuan sign.
        tv_open_amount.setText("\uffe5" + MoneyUtil.moneyAdd(selectedDev.getFee_amount(), selectedDev.getTest_amount()));
        // Status values other than Y or N leave the button's text and enabled state unchanged.
        if ("Y".equalsIgnoreCase(selectedDev.getOpen_status())) {
            // 已开通
            btn_device_status.setText(R.string.device_opened);
            btn_device_status.setEnabled(false);
        } else if ("N".equalsIgnoreCase(selectedDev.getOpen_status())) {
            // 未开通
            btn_device_status.setText(R.string.device_close);
            btn_device_status.setEnabled(true);
        }
    }

    private void setDesc() {
        String desc = String.format(getResources().getString(R.string.charge_back_desc), selectedDev.getFee_amount());
        SpannableString span = new SpannableString(desc);
        // The phrase 我的-终端开通费 is 8 characters long, so both spans cover exactly that phrase inside
        // the formatted text.
        int index1 = desc.indexOf("我的-终端开通费");
        span.setSpan(new ForegroundColorSpan(Color.BLUE), index1, index1 + 8, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        span.setSpan(new ClickableLinkSpan() {
            @Override
            public void onClick(View widget) {
                // Opens the device-opening page for the current selection, passed as the chooseDev
                // extra.
                Intent intent = new Intent(ActivationActivity.this, OpenDeviceActivity.class);
                intent.putExtra("chooseDev", selectedDev);
                startActivity(intent);
            }
        }, index1, index1 + 8, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        // Needed so taps reach the ClickableLinkSpan.
        tv_charge_back_desc.setMovementMethod(LinkMovementMethod.getInstance());
        tv_charge_back_desc.setText(span);
    }

    private void setEmptyLayout() {
        // setDeviceInfo and setDesc are skipped in this case, so the device views are never
        // filled.
        fl_empty.setVisibility(View.VISIBLE);
        sv_content.setVisibility(View.GONE);
    }

    @Override
    protected void initListener() {
        btn_device_status.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        // The button calls nextActivity directly, without the credit-card lookup.
        if (v.getId() == btn_device_status.getId()) {
            nextActivity();
        }
    }

    /**
     * 获取用户名下绑定信用卡列表
     */
    private void getOwnCreditCardList() {
        // Network work runs on a new plain thread, and every path ends by posting a message to
        // handler.
        new Thread(new Runnable() {

            @Override
            public void run() {
                try {
                    String resJson = ServerInterface.getCardInfo(
                            ActivationActivity.this,
                            Utils.getBaseUrl(ActivationActivity.this),
                            SaveInfoUtil.getUserId(ActivationActivity.this),
                            SaveInfoUtil.getLoginKey(ActivationActivity.this), "PERSON");
                    HttpClientBean httpClientBean = Utils.getGson().fromJson(resJson, HttpClientBean.class);
                    // Code 00 means success; mobileData is then parsed as JSON whose cardNos value
                    // is itself a JSON array string.
                    if (httpClientBean.getCode() != null && "00".equals(httpClientBean.getCode().trim())) {
                        String mobileData = httpClientBean.getMobileData();
                        JSONObject jsonObj = new JSONObject(mobileData);
                        String cardNoInfo = jsonObj.getString("cardNos");
                        JSONArray jsonArray = new JSONArray(cardNoInfo);
                        // An empty card array is reported the same way as having no bound card.
                        if (jsonArray == null || jsonArray.length() == 0) {
                            Utils.sendMsgToHandler(handler, NO_CREDIT_CARD_BIND);
                        } else {
                            int jsonArrayLen = jsonArray.length();
                            for (int i = 0; i < jsonArrayLen; i++) {
                                JSONObject itemObj = jsonArray.getJSONObject(i);
                                // The first card whose creditStatus is BINDED, in any letter case,
                                // is enough to continue; for cards UNBIND and BINDED the loop
                                // stops at the second item.
                                if (itemObj.has("creditStatus") && "BINDED".equalsIgnoreCase(itemObj.getString("creditStatus"))) {// 判断是否有已经绑定的信用卡
                                    Utils.sendMsgToHandler(handler, GET_CREDIT_CARD_INFO_SUCCESS);
                                    return;
                                }
                            }
                            Utils.sendMsgToHandler(handler, NO_CREDIT_CARD_BIND);
                        }
                    } else if ("01".equalsIgnoreCase(httpClientBean.getCode())) {
                        Utils.sendMsgToHandler(handler, NO_CREDIT_CARD_BIND);
                    } else {
                        Utils.sendMsgToHandler(handler, GET_CREDIT_CARD_INFO_FAILED, httpClientBean.getMsg());
                    }
                } catch (Exception e) {
                    // Any network or parse exception, such as a null response or a missing cardNos
                    // key, is reported with the generic unknown-error text.
                    e.printStackTrace();
                    Utils.sendMsgToHandler(handler, GET_CREDIT_CARD_INFO_FAILED, getString(R.string.unknown_error));
                }
            }

        }).start();

    }

    private void nextActivity() {
        // With isActivate true the screen just closes and nothing is forwarded.
        if (!isActivate) {
            Intent intent = new Intent(this, CollectMoneyPopupWindowActivityNew.class);
            // devBeanList is null after a single-device launch and is forwarded as it is.
            intent.putExtra("activationDevList",devBeanList);
            intent.putExtra("dev", selectedDev);
            // Tells the collect-money screen that it was reached through this activation screen.
            intent.putExtra("isHaveGoActivationActivity",true);
            if (title != null) {
                intent.putExtra("title", title);
            }
            startActivity(intent);
        }
        // Runs on both paths, so this screen always leaves the back stack.
        finish();
    }

    // 弹出警示Dialog
    private void showAlertDialog() {
        MessageDialog.Builder builder = new MessageDialog.Builder(this);
        builder.setTitle(getString(R.string.waring_tip));
        builder.setMessage(getString(R.string.active_no_credit_card));

        // The positive action opens credit-card management so the user can bind a card, leaving
        // this screen open underneath.
        builder.setPositiveButton(getString(R.string.active_action), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                Intent intent = new Intent(ActivationActivity.this, CreditCardManageNewActivity.class);
                startActivity(intent);
            }
        });
        builder.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.create().show();
    }
}
