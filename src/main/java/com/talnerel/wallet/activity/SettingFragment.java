/*
 * Shows the stored customer name, merchant code and a balance amount, and sends taps on its rows
 * to other screens, the phone dialer or a logout flow. Each onResume looks up the views in the
 * hosting activity, registers this fragment as their click listener, reads the stored status
 * values and calls toShow, which starts a background balance query. Network calls run on plain
 * threads and report back only by posting message codes to the handler, which then updates the
 * views. A balance that comes back is also written to the AccountInfo store under the user id. A
 * logout that succeeds clears the stored info and opens the login screen.
 */
package com.talnerel.wallet.activity;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import androidx.fragment.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.talnerel.wallet.R;
import com.talnerel.wallet.bean.AccountInfo;
import com.talnerel.http.entity.HttpClientBean;
import com.talnerel.wallet.bean.PosStatusBean;
import com.talnerel.wallet.Voucher.VoucherActivity;
import com.talnerel.wallet.util.FunctionPermissionUtil;
import com.talnerel.wallet.util.SaveInfoUtil;
import com.talnerel.wallet.util.ServerInterface;
import com.talnerel.wallet.util.UIHelper;
import com.talnerel.wallet.util.Utils;
import com.talnerel.wallet.widget.MessageDialog;

import org.json.JSONObject;
import com.talnerel.wallet.activity.version.VersionActivity;
import com.talnerel.wallet.view.SwitchCustomerActivity;
import com.talnerel.wallet.activity.help_center.HelperCenterActivity;

public class SettingFragment extends Fragment implements View.OnClickListener {

    /**
     * Holds the root inflated in onCreateView; every view is looked up through the activity
     * instead, in initView.
     */
    private View view = null;
    private TextView title;
    private LinearLayout username_layout, money_layout, update_login_pwd, linkme, helper_center, about_us, table,
            switch_customer, ll_open_device_fee, ll_voucher_bag;
    private TextView username, today_collect_money;
    private TextView customer_merchantCode;
    private Button btn_login_out;
    /**
     * Copied from SaveInfoUtil on each resume; idCardStatus is read again when GET_STATUS arrives.
     */
    private String idCardStatus, idInfoStatus, settleAccountStatus;
    /**
     * Used only to call queryAccountInfo; the records it returns are the ones that get changed and
     * saved.
     */
    private AccountInfo accountInfoDao = new AccountInfo();
    /**
     * Kept in a field so onDestroy can close the logout dialog; replaced each time that dialog is
     * built.
     */
    private MessageDialog.Builder builder;

    /**
     * 退出
     * */
    public static final int QUIT_SUCC = 0X01f4;
    /**
     * Each what code has a distinct value so the handler's switch can tell the posted messages
     * apart.
     */
    public static final int QUIT_FAIL = 0X0258;
    /**
     * 获取认证状态
     */
    public static final int GET_STATUS = 0X64;

    /**
     * 可结算金额
     */
    public static final int GET_BALANCE_AMOUNT = 0XC8;
    /**
     * The success message carries the raw balance string in msg.obj; the failure message carries
     * nothing.
     */
    public static final int GET_COLLECT_MONEY_AMOUNT_SUCC = 0X012c;
    public static final int GET_COLLECT_MONEY_AMOUNT_FAIL = 0X0190;

    /**
     * 接收消息,处理消息 ,此Handler会与当前主线程一块运行
     * */
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @SuppressLint({"NewApi", "NewApi"})
        @Override
        public void handleMessage(Message msg) {
            // The no-argument Handler constructor binds to the looper of the thread that creates
            // the fragment, so the worker threads below reach the views only through this method.
            switch (msg.what) {
                case QUIT_SUCC:
                    // Replies can arrive after the screen has gone, so UI work is skipped once the
                    // fragment is detached or its activity is finishing.
                    if (getActivity() != null && !getActivity().isFinishing()) {
                        logoutSucc();
                    }
                    break;
                case QUIT_FAIL:
                    if (getActivity() != null && !getActivity().isFinishing()) {
                        Utils.showToast(getActivity(), getResources().getString(R.string.connect_serve_exception));
                    }
                    break;
                case GET_STATUS:
                    if (getActivity() != null) {
                        // The status is read again from storage, not from the message;
                        // getAuthStatus saves it before posting on success, and on failure the
                        // older stored value is used.
                        idCardStatus = SaveInfoUtil.getAuthIdCardStatus(getActivity());
                        if ("00".equals(idCardStatus)) {
                            toShow(true);
                        } else {
                            toShow(false);
                        }
                        Utils.closebar();
                    }
                    break;

                case GET_COLLECT_MONEY_AMOUNT_SUCC:
                    // 显示交易金额
                    if (getActivity() != null) {
                        // msg.obj is the non-empty balance string from handleCollectAmountResult,
                        // for example "88.00", which amountFormat reshapes before it fills the
                        // how_much_yuan template.
                        String amount = msg.obj.toString();
                        // 金额格式化
                        amount = Utils.amountFormat(amount);
                        if (!getActivity().isFinishing()) {
                            today_collect_money.setText(getString(R.string.how_much_yuan, amount));
                        }
                    }
                    break;
                case GET_COLLECT_MONEY_AMOUNT_FAIL:
                    if (getActivity() != null) {
                        // On failure the single_zero string goes into the same template, so the
                        // last known amount is not kept on screen.
                        String amount = getString(R.string.single_zero);
                        if (!getActivity().isFinishing()) {
                            today_collect_money.setText(getString(R.string.how_much_yuan, amount));
                            today_collect_money.setClickable(true);
                        }
                    }
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savdInstanceState) {
        // The layout is not attached here; the fragment manager adds it to container, after which
        // initView can find the views through the activity.
        view = inflater.inflate(R.layout.frag_setting, container, false);
        return view;
    }

    public void lazyLoad() {
    }

    /**
     * All view binding happens here, not in onCreateView, so it repeats on every resume;
     * registering the listeners again only replaces the previous ones.
     */
    @Override
    public void onResume() {
        super.onResume();
        initView();
        initListener();
        idInfoStatus = SaveInfoUtil.getAuthIdInfoStatus(getActivity());
        idCardStatus = SaveInfoUtil.getAuthIdCardStatus(getActivity());
        settleAccountStatus = SaveInfoUtil.getSettleAccountStatus(getActivity());
        // Each resume therefore refreshes the name row and sends one new balance request.
        toShow(false);
    }

    /**
     * getActivity().findViewById searches the whole activity, so these ids must be unique there;
     * if an id is missing, its field stays null and initListener throws.
     */
    private void initView() {
        title = (TextView) getActivity().findViewById(R.id.frag_setting_title);
        title.setText(getString(R.string.mine));
        username_layout = (LinearLayout) getActivity().findViewById(R.id.username_layout);
        username = (TextView) getActivity().findViewById(R.id.username);
        customer_merchantCode = (TextView) getActivity().findViewById(R.id.customer_merchantCode);
        money_layout = (LinearLayout) getActivity().findViewById(R.id.money_layout);
        today_collect_money = (TextView) getActivity().findViewById(R.id.today_collect_money);
        switch_customer = (LinearLayout) getActivity().findViewById(R.id.switch_customer);
        update_login_pwd = (LinearLayout) getActivity().findViewById(R.id.update_login_pwd);
        linkme = (LinearLayout) getActivity().findViewById(R.id.linkme);
        about_us = (LinearLayout) getActivity().findViewById(R.id.about_us);
        helper_center = (LinearLayout) getActivity().findViewById(R.id.helper_center);
        table = (LinearLayout) getActivity().findViewById(R.id.table);
        btn_login_out = (Button) getActivity().findViewById(R.id.btn_login_out);
        ll_open_device_fee = (LinearLayout) getActivity().findViewById(R.id.ll_open_device_fee);
        ll_voucher_bag = (LinearLayout) getActivity().findViewById(R.id.ll_voucher_bag);
    }

    private void initListener() {
        today_collect_money.setOnClickListener(this);
        switch_customer.setOnClickListener(this);
        update_login_pwd.setOnClickListener(this);
        linkme.setOnClickListener(this);
        about_us.setOnClickListener(this);
        helper_center.setOnClickListener(this);
        btn_login_out.setOnClickListener(this);
        table.setOnClickListener(this);
        ll_open_device_fee.setOnClickListener(this);
        ll_voucher_bag.setOnClickListener(this);
    }

    /**
     * A null or empty stored name hides the name row with INVISIBLE, which keeps its space.
     * Otherwise the name is shown with the 个体户 prefix added once, so "Shop" becomes "个体户Shop" and
     * "个体户Shop" stays as it is. The merchant code is set only in that visible branch.
     */
    private void toShow(boolean isAuth) {
        String pName = SaveInfoUtil.getCustomerName(getActivity());
        if (pName == null || "".equals(pName)) {
            username.setText("");
            username_layout.setVisibility(View.INVISIBLE);
        } else {
            username_layout.setVisibility(View.VISIBLE);
            if (!TextUtils.isEmpty(pName) && !pName.startsWith("个体户")) {
                pName = "个体户" + pName;
            }
            username.setText(pName);
            customer_merchantCode.setText(SaveInfoUtil.getMerchantCode(getActivity()));
        }
        // The balance refresh starts whatever the name state is.
        toGetCollectAmount();
    }

    /**
     * One listener serves every row, and the view id picks the action; ids without a case do
     * nothing.
     */
    @Override
    public void onClick(View v) {
        Intent intent;
        switch (v.getId()) {
            case R.id.btn_login_out:
                toShowExitDialog();
                break;
            case R.id.switch_customer:
                intent = new Intent(getActivity(), SwitchCustomerActivity.class);
                startActivity(intent);
                break;
            case R.id.ll_open_device_fee:
                // The entries gated by permissions 13 and 14 in FunctionPermissionUtil open only
                // when the check passes; otherwise a long toast shows function_denied.
                boolean permission1 = FunctionPermissionUtil.checkPermission(getActivity(), 13);
                if (permission1) {
                    intent = new Intent(getActivity(), OpenDeviceActivity.class);
                    startActivity(intent);
                } else {
                    Toast.makeText(getActivity(), R.string.function_denied, Toast.LENGTH_LONG).show();
                }
                break;
            case R.id.ll_voucher_bag:
                boolean permission2 = FunctionPermissionUtil.checkPermission(getActivity(), 14);
                if (permission2) {
                    intent = new Intent(getActivity(), VoucherActivity.class);
                    intent.putExtra("flag", 16);
                    startActivity(intent);
                } else {
                    Toast.makeText(getActivity(), R.string.function_denied, Toast.LENGTH_LONG).show();
                }

                break;
            case R.id.update_login_pwd:
                intent = new Intent(getActivity(), ChangeLoginPwdActivity.class);
                startActivity(intent);
                break;
            case R.id.linkme:
                // ACTION_DIAL only opens the dialer with the number filled in and places no call,
                // so no call permission is needed.
                intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:4000000000"));
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
                break;
            case R.id.helper_center:
                intent = new Intent(getActivity(), HelperCenterActivity.class);
                startActivity(intent);
                break;
            case R.id.about_us:
                // "About us" (AboutUsActivity is not in the tree) is the version page.
                intent = new Intent(getActivity(), VersionActivity.class);
                startActivity(intent);
                break;
            case R.id.table:
                intent = new Intent(getActivity(), TableActivity.class);
                startActivity(intent);
                break;
            default:
                break;
        }
    }

    /**
     * Fetches the verification status on a worker thread and saves the id card and business
     * licence statuses before posting GET_STATUS, so the handler finds the new value in storage.
     * Failure codes and exceptions also post GET_STATUS. A force-quit code shows the offline
     * dialog and posts nothing. When the device is offline, no request is made.
     */
    private void getAuthStatus() {
        if (Utils.isNetworkConnected(getActivity())) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        String resJson = ServerInterface.getAuthenticationStatus(getActivity(),
                                Utils.getBaseUrl(getActivity()), SaveInfoUtil.getUserId(getActivity()),
                                SaveInfoUtil.getLoginKey(getActivity()));
                        HttpClientBean httpClientBean = Utils.getGson().fromJson(resJson, HttpClientBean.class);
                        if (httpClientBean.getCode() != null && "00".equals(httpClientBean.getCode().trim())) {
                            PosStatusBean posOpenStatusBean = Utils.getGson()
                                    .fromJson(httpClientBean.getMobileData(), PosStatusBean.class);
                            String authStatus = posOpenStatusBean.getAuthIdCardStatus();
                            SaveInfoUtil.setAuthIdCardStatus(getActivity(), authStatus);
                            String busslicStatus = posOpenStatusBean.getAuthBussLicStatus();
                            SaveInfoUtil.setAuthBussLicStatus(getActivity(), busslicStatus);
                            UIHelper.sendMsgToHandler(handler, GET_STATUS);
                        } else if (Utils.isForceQuit(httpClientBean.getCode().trim())) {
                            Utils.showForceOfflineDialog(getActivity(), httpClientBean.getCode().trim());
                        } else {
                            UIHelper.sendMsgToHandler(handler, GET_STATUS);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        UIHelper.sendMsgToHandler(handler, GET_STATUS);
                    }
                }
            }).start();
        }
    }

    /**
     * Waits one second on the worker thread before querying, then passes the raw reply to
     * handleCollectAmountResult on that same thread. When the device is offline, no request is
     * made and the amount text keeps whatever it showed before.
     */
    private void toGetCollectAmount() {
        if (Utils.isNetworkConnected(getActivity())) {
            new Thread(new Runnable() {

                @Override
                public void run() {
                    try {
                        Thread.sleep(1000);
                        String resJson = ServerInterface.accountQuery(getActivity(),
                                Utils.getBaseUrl(getActivity()), SaveInfoUtil.getUserId(getActivity()),
                                SaveInfoUtil.getLoginKey(getActivity()));
                        Utils.LogJson("余额查询", resJson);
                        handleCollectAmountResult(resJson);
                    } catch (Exception e) {
                        e.printStackTrace();
                        UIHelper.sendMsgToHandler(handler, GET_COLLECT_MONEY_AMOUNT_FAIL);
                    }
                }
            }).start();
        }
    }

    /**
     * Success needs a code of "00", a non-empty mobileData JSON object and a non-empty "balance"
     * string in it. For example, mobileData {"balance":"88.00"} saves "88.00" and posts it with
     * GET_COLLECT_MONEY_AMOUNT_SUCC. Any other reply posts the failure code, and a force-quit code
     * also shows the offline dialog.
     */
    private void handleCollectAmountResult(String resJsonStr) {
        boolean succ = false;
        String balance = "";
        try {
            HttpClientBean httpClientBean = Utils.getGson().fromJson(resJsonStr, HttpClientBean.class);
            if (httpClientBean.getCode() != null && "00".equals(httpClientBean.getCode().trim())) {
                String mobileDataStr = httpClientBean.getMobileData();
                if (mobileDataStr != null && !"".equals(mobileDataStr)) {
                    JSONObject resultjson = new JSONObject(mobileDataStr);
                    if (resultjson != null && resultjson.has("balance")) {
                        balance = resultjson.getString("balance");
                        if (balance != null && !"".equals(balance)) {
                            succ = true;
                            // 保存返回的可结算金额
                            saveCollectMoneyAmount(balance);
                        }
                    }
                }
            } else if (Utils.isForceQuit(httpClientBean.getCode().trim())) {
                Utils.showForceOfflineDialog(getActivity(), httpClientBean.getCode().trim());
            }
        } catch (Exception e) {
            e.printStackTrace();
            // 获取可结算金额失败
            UIHelper.sendMsgToHandler(handler, GET_COLLECT_MONEY_AMOUNT_FAIL);
        }

        // The balance posted here is the same string just written to the account store.
        if (succ) {
            UIHelper.sendMsgToHandler(handler, GET_COLLECT_MONEY_AMOUNT_SUCC, balance);
        } else {
            UIHelper.sendMsgToHandler(handler, GET_COLLECT_MONEY_AMOUNT_FAIL);
        }
    }

    /**
     * Only the positive button leads to quit(); the negative button just dismisses the dialog. The
     * network request starts only after the user confirms.
     */
    private void toShowExitDialog() {
        builder = new MessageDialog.Builder(getActivity());
        builder.setMessage(getString(R.string.exit_message));
        builder.setTitle(getString(R.string.exit));
        builder.setPositiveButton(getString(R.string.ensure), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                quit();
            }
        });
        builder.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.create().show();
        btn_login_out.setEnabled(true);
    }

    /**
     * Looks up the record by user id. A missing record is created with its username set to the
     * user id; an existing one only has its amount replaced. addToDataBase is then called on
     * whichever record results.
     */
    private void saveCollectMoneyAmount(String collectMoneyAmount) {
        AccountInfo accountInfo = accountInfoDao.queryAccountInfo(getActivity(),
                SaveInfoUtil.getUserId(getActivity()));
        if (accountInfo == null) {
            accountInfo = new AccountInfo();
            accountInfo.setUsername(SaveInfoUtil.getUserId(getActivity()));
            accountInfo.setCollectMoneyAmount(collectMoneyAmount);
        } else {
            accountInfo.setCollectMoneyAmount(collectMoneyAmount);
        }
        accountInfo.addToDataBase(getActivity());
    }

    /**
     * A missing record, a null amount and an empty string all return null, so callers test a
     * single value.
     */
    private String getCollectMoneyAmount() {
        AccountInfo accountInfo = accountInfoDao.queryAccountInfo(getActivity(),
                SaveInfoUtil.getUserId(getActivity()));
        return accountInfo != null && accountInfo.getCollectMoneyAmount() != null
                && !"".equals(accountInfo.getCollectMoneyAmount()) ? accountInfo.getCollectMoneyAmount() : null;
    }

    /**
     * Writes the date and the amount together in both branches, so the two stored values always
     * come from the same call.
     */
    private void saveYesterdayBalanceAmount(String yesterdayBalanceAmountRequestDate, String yesterdayBalanceAmount) {
        AccountInfo accountInfo = accountInfoDao.queryAccountInfo(getActivity(),
                SaveInfoUtil.getUserId(getActivity()));
        if (accountInfo == null) {
            accountInfo = new AccountInfo();
            accountInfo.setUsername(SaveInfoUtil.getUserId(getActivity()));
            accountInfo.setYesterdayBalanceAmountRequestDate(yesterdayBalanceAmountRequestDate);
            accountInfo.setYesterdayBalanceAmount(yesterdayBalanceAmount);
        } else {
            accountInfo.setYesterdayBalanceAmountRequestDate(yesterdayBalanceAmountRequestDate);
            accountInfo.setYesterdayBalanceAmount(yesterdayBalanceAmount);
        }
        accountInfo.addToDataBase(getActivity());
    }

    /**
     * Uses the same null rule as getCollectMoneyAmount, applied to the stored balance.
     */
    private String getYesterdayBalanceAmount() {
        AccountInfo accountInfo = accountInfoDao.queryAccountInfo(getActivity(),
                SaveInfoUtil.getUserId(getActivity()));
        return accountInfo != null && accountInfo.getYesterdayBalanceAmount() != null
                && !"".equals(accountInfo.getYesterdayBalanceAmount()) ? accountInfo.getYesterdayBalanceAmount() : null;
    }

    /**
     * Uses the same null rule, applied to the date stored with that balance.
     */
    private String getYesterdayBalanceAmountRequestDate() {
        AccountInfo accountInfo = accountInfoDao.queryAccountInfo(getActivity(),
                SaveInfoUtil.getUserId(getActivity()));
        return accountInfo != null && accountInfo.getYesterdayBalanceAmountRequestDate() != null
                && !"".equals(accountInfo.getYesterdayBalanceAmountRequestDate())
                ? accountInfo.getYesterdayBalanceAmountRequestDate() : null;
    }

    /**
     * Closes a logout dialog that is still showing so it does not outlive the fragment.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (builder != null) {
            builder.dismiss();
        }
    }

    /**
     * Sends the logout request on a worker thread. A code of "00" posts QUIT_SUCC, a force-quit
     * code shows the offline dialog, and any other code posts QUIT_FAIL. When the device is
     * offline, nothing happens and the user stays signed in. An exception is only printed, so no
     * message reaches the handler.
     */
    private void quit() {
        if (Utils.isNetworkConnected(getActivity())) {
            new Thread(new Runnable() {

                @Override
                public void run() {
                    try {
                        String resJson = ServerInterface.quit(getActivity(), Utils.getBaseUrl(getActivity()),
                                SaveInfoUtil.getUserId(getActivity()), SaveInfoUtil.getLoginKey(getActivity()));
                        Log.i("", "退出：" + resJson);
                        HttpClientBean httpClientBean = Utils.getGson().fromJson(resJson, HttpClientBean.class);
                        if (httpClientBean.getCode() != null && "00".equals(httpClientBean.getCode().trim())) {
                            Utils.sendMsgToHandler(handler, QUIT_SUCC);
                        } else if (Utils.isForceQuit(httpClientBean.getCode().trim())) {
                            Utils.showForceOfflineDialog(getActivity(), httpClientBean.getCode().trim());
                        } else {
                            Utils.sendMsgToHandler(handler, QUIT_FAIL);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }).start();
        }
    }

    /**
     * Called only from the QUIT_SUCC case after its activity checks, so getActivity() is non-null
     * here. Finishing the activity after starting the login screen means Back cannot return to
     * this screen.
     */
    private void logoutSucc() {
        // 清空本地所有的标识
        SaveInfoUtil.clearInfo(getActivity());
        // 跳到登录界面
        Intent intent = new Intent(getActivity(), LoginActivity.class);
        startActivity(intent);
        getActivity().finish();
    }
}
