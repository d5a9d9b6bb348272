/*
 * Shows a payment QR code for the trade passed in the intent, runs a countdown while the presenter
 * polls the order, and opens the result screen when the order succeeds or fails. initView reads
 * the trade, creates the presenter, which hands itself back through setPresenter, and asks it to
 * fetch the code. The presenter then calls back showQrCode, startCountdown, and later
 * showPaySuccess, showPayFailure or showError. When the 60-second countdown ends, polling is
 * paused and a dialog either resumes it at a slower pace, or stores the order number and hands
 * follow-up to PollingService. The QR bitmap is owned here and recycled in onDestroy.
 */
package com.talnerel.wallet.module_unionpay.qr_code;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.afollestad.materialdialogs.DialogAction;
import com.talnerel.base.activity.BaseTitleActivity;
import com.talnerel.base.util.common.DensityUtils;
import com.talnerel.base.util.LoadingUtils;
import com.talnerel.base.util.MessageUtils;
import com.talnerel.base.util.UserInfoUtils;
import com.talnerel.http.entity.union_pay.UnionPayTradeParam;
import com.talnerel.wallet.R;
import com.talnerel.wallet.activity.result.PayResultActivity;
import com.talnerel.wallet.bean.QrPayResponseInfo;
import com.talnerel.wallet.db.NoPayQrcodeOrderInfo;
import com.talnerel.wallet.module_unionpay.NoPayQrcodeOrderManager;
import com.talnerel.wallet.module_unionpay.PollingService;
import com.talnerel.wallet.util.AmountFormatter;
import com.talnerel.wallet.util.BitmapUtils;
import com.talnerel.wallet.util.DialogUtil;
import com.talnerel.wallet.util.QrCodeUtil;
import com.talnerel.wallet.util.WalletUtils;
import com.talnerel.wallet.web.WebActivity;
import com.talnerel.wallet.wxapi.WxManager;
import com.yanzhenjie.permission.AndPermission;
import com.yanzhenjie.permission.Rationale;
import com.yanzhenjie.permission.RationaleListener;
import com.yanzhenjie.permission.SettingService;

import java.util.List;
import java.util.Locale;

/**
 * Implements CountdownListener so the base class's countdown reports each tick through
 * updateCountdown and its end through onFinish.
 */
public class QrCodeActivity extends BaseTitleActivity implements
        BaseTitleActivity.CountdownListener, QrCodeView{

    @BindView(R.id.qr_tv_consume_name)
    AppCompatTextView mTvConsumeName;

    @BindView(R.id.qr_tv_life_time)
    AppCompatTextView mTvLiftTime;

    @BindView(R.id.qr_tv_money)
    AppCompatTextView mTvMoney;

    @BindView(R.id.qr_iv_code)
    AppCompatImageView mIvQrCode;

    @BindView(R.id.tv_qr_code_value)
    AppCompatTextView mTvQrCodeValue;

    @BindView(R.id.ll_container)
    LinearLayout mViewQrCode; // 二维码布局, 截屏用

    private WxManager wxManager;

    /**
     * Last response given to showQrCode, kept even when it has no code URL; its order number is
     * stored when the user cancels after a timeout.
     */
    private QrPayResponseInfo payResponse;

    /**
     * Code rendered at 200dp square from the response URL; captureQrCode falls back to it, and
     * onDestroy recycles it.
     */
    private Bitmap qrBitmap;

    /**
     * Assigned only through setPresenter, so it is null until the presenter constructor in
     * initView has run.
     */
    private QrCodePresenter presenter;

    /**
     * Read from the intent extra "unionPayTradeParam"; its pay amount is shown on screen and
     * forwarded to the result screen.
     */
    private UnionPayTradeParam tradeParam;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_qr_code;
    }

    @Override
    public void initListeners() {
        // Toolbar menu clicks go to handleMenuItem, which consumes every item.
        getToolbar().setOnMenuItemClickListener(this::handleMenuItem);
    }

    // 利用截屏的方式得到二维码
    private Bitmap captureQrCode(){
        // 先得到背景
        mViewQrCode.setBackgroundResource(R.drawable.bg_wechat_pay_poster);
        // 获取二维码图片
        Bitmap qr = BitmapUtils.viewToBitmap(mViewQrCode);
        // If the layout cannot be rendered to a bitmap, the bare QR bitmap is used instead, which
        // is still null before showQrCode has drawn a code. The poster background set above stays
        // on the layout; only a successful saveQrCode resets it to white.
        if (qr == null){
            qr = qrBitmap;
        }
        return qr;
    }

    @Override
    protected void initView(View view) {
        setTitleText("我的二维码");
        // Must run before the lines below, which read tradeParam, and before anything uses
        // wxManager.
        readTradeParam();
        String name = UserInfoUtils.getCustomerName(this);
        if(!TextUtils.isEmpty(name)){
            mTvConsumeName.setText("商户名称：".concat(name));
        }
        if(!TextUtils.isEmpty(tradeParam.getPayAmount())){
            mTvMoney.setText(getString(R.string.amount_suffix_yuan, AmountFormatter.formatAmount(tradeParam.getPayAmount())));
        }
        // presenter 通过 setPresenter 回传给界面
        new QrCodePresenterImpl(this);
        // 请求二维码
        LoadingUtils.showLoading(mContext, null, 0, 30);
        // Returns at once, because the presenter runs the request on a background executor;
        // results come back through the QrCodeView methods, which dismiss the loading indicator.
        presenter.requestQrCode(this, tradeParam);
        // In the shown presenter this only resets its started flag.
        presenter.onStart();
    }

    private void readTradeParam(){
        // Any exception from reading or casting the extra is logged and swallowed, leaving
        // tradeParam as it was. The WxManager singleton is attached either way and detached in
        // onDestroy.
        try{
            //noinspection ConstantConditions
            tradeParam = (UnionPayTradeParam) getIntent()
                    .getSerializableExtra("unionPayTradeParam");
        }catch (Exception ex){
            ex.printStackTrace();
        }
        wxManager = WxManager.getInstance();
        wxManager.attach(this);
    }

    @Override
    @OnClick({R.id.btn_help, R.id.btn_save})
    public void onClick(View v) {
        // Both buttons are wired by the generated binding. Saving runs at once if storage write
        // permission is held. Otherwise permission is requested with code 1001, and onSucceed
        // saves once it is granted.
        switch (v.getId()){
            case R.id.btn_help:
                openWebHelp();
                break;
            case R.id.btn_save:
                // 检查权限
                if (AndPermission.hasPermission(mContext, Manifest.permission.WRITE_EXTERNAL_STORAGE)){
                    saveQrCode();
                }else {
                    WalletUtils.requestPermissions(this, 1001, rationaleListener,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE);
                }
                break;
        }
    }

    private void openWebHelp(){
        // Opens the help page in WebActivity, passing the URL, a close flag and the title as
        // bundle extras under the keys as written.
        Bundle args = new Bundle();
        args.putString("web:url", getString(R.string.help_wechat_pay));
        // 设置为网页支付帮助
        args.putBoolean("web: closeEnabled", true);
        args.putString("web:title", "云闪付");

        Intent intent = new Intent(mContext, WebActivity.class);
        intent.putExtras(args);
        startActivity(intent);
    }

    @Override
    public boolean onCreatePanelMenu(int featureId, Menu menu) {
        // Returning true lets the panel show the inflated share and save items.
        getMenuInflater().inflate(R.menu.qr_code_pop_menu, menu);
        return true;
    }

    private boolean handleMenuItem(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.menu_item_wx:
                // Shares the captured poster image to a chat; the save item below follows the same
                // permission path as the save button.
                wxManager.shareImage(captureQrCode(), WxManager.ShareType.CHAT, null);
                break;
            case R.id.menu_item_save:
                if (AndPermission.hasPermission(mContext, Manifest.permission.WRITE_EXTERNAL_STORAGE)){
                    saveQrCode();
                }else {
                    WalletUtils.requestPermissions(this, 1001, rationaleListener,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE);
                }
                break;
        }
        return true;
    }



    /**
     * Permission rationale hook: it shows a dialog whose buttons resume or cancel the pending
     * permission request.
     */
    private RationaleListener rationaleListener = (requestCode, rationale) ->
            showRationaleDialog(requestCode, rationale);


    @Override
    public void onSucceed(int requestCode, List<String> grantedPermissions) {
        // Only the save request code 1001 triggers a save; any other granted request is ignored
        // here.
        if (requestCode == 1001){
            saveQrCode();
        }
    }

    @Override
    public void onFailed(int requestCode, List<String> deniedPermissions) {
        if (requestCode == 1001){
            Toast.makeText(mContext, R.string.no_permission_prompt, Toast.LENGTH_LONG).show();
        }
        // Checked whatever the request code: if a permission was denied with "don't ask again", a
        // settings dialog with request code 200 is defined and executed.
        if (AndPermission.hasAlwaysDeniedPermission(this, deniedPermissions)){
            // 如果勾选了不再提示的权限
            SettingService service = AndPermission.defineSettingDialog(this, 200);
            service.execute();
            service.cancel();
        }
    }

    private void showRationaleDialog(int requestCode, final Rationale rationale){
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setTitle(R.string.message_prompt).setMessage(R.string.no_permission_prompt);
        // Accepting resumes the paused permission request, and refusing cancels it; both close the
        // dialog first.
        builder.setPositiveButton(R.string.action_accept,(DialogInterface dialog, int which) ->{
                dialog.cancel();
                rationale.resume();
        });
        builder.setNegativeButton(R.string.action_refuse, (DialogInterface dialog, int which)-> {
            dialog.cancel();
            rationale.cancel();
        });
        builder.show();
    }

    /**
     * 保存二维码图片
     */
    private void saveQrCode() {
        Bitmap bitmap = captureQrCode();
        // After a successful save the background goes back to white. After a failed save the
        // poster background set by captureQrCode remains.
        if (BitmapUtils.saveBitmapToGallery(this, bitmap)) {
            MessageUtils.showToast(mContext, "保存成功");
            // 恢复原来二维码背景
            mViewQrCode.setBackgroundResource(R.color.white);
        } else {
            MessageUtils.showToast(mContext, "保存失败");
        }
    }

    @Override
    public void showQrCode(QrPayResponseInfo responseInfo) {
        // Loading is dismissed before the null check, so the indicator closes even when no code
        // can be drawn; payResponse is overwritten in every case.
        LoadingUtils.dismissLoading();
        this.payResponse = responseInfo;
        if (responseInfo != null && !TextUtils.isEmpty(responseInfo.getCodeUrl())) {
            // dpToPx(200) sets both width and height, giving a square code whose pixel size
            // depends on the screen density.
            qrBitmap = QrCodeUtil.createQrCode(
                    responseInfo.getCodeUrl(), DensityUtils.dpToPx(200), DensityUtils.dpToPx(200));
            // 展示在界面上
            mIvQrCode.setImageBitmap(qrBitmap);
        }
    }

    @Override
    public void setPresenter(QrCodePresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void showPaySuccess() {
        // The countdown is stopped before the result screen opens and this screen finishes. Result
        // byte 1 means success; the amount goes under the key "tradeAmout" as spelled.
        stopCountdown();
        Intent intent = new Intent(mContext, PayResultActivity.class);
        intent.putExtra("result", (byte) 1);
        intent.putExtra("tradeAmout", tradeParam.getPayAmount());
        startActivity(intent);
        finish();
    }

    @Override
    public void showPayFailure(String msg) {
        stopCountdown();
        // 跳转到支付失败的地方并关闭
        Intent intent = new Intent(mContext, PayResultActivity.class);
        // Result byte 2 means failure, with the server or fallback message under "msg".
        intent.putExtra("result", (byte) 2);
        intent.putExtra("msg", msg);
        intent.putExtra("tradeAmout", tradeParam.getPayAmount());
        startActivity(intent);
        finish();
    }

    @Override
    public void updateCountdown(long remaining) {
        // For example, remaining = 42 shows "42S".
        mTvLiftTime.setText(String.format(Locale.getDefault(),
                "%dS", remaining));
    }

    @Override
    public void startCountdown() {
        // Each new QR session starts a 60-second countdown; onFinish runs when it reaches zero.
        int countdownSeconds = 60;
        showCountdownWithSeconds(countdownSeconds, this);
    }

    @Override
    public void showError(String message) {
        // Errors arrive as posted callbacks from background work, so the dialog is skipped once
        // the activity is finishing or destroyed.
        if (isFinishing() || isDestroyed()) {
            return;
        }
        LoadingUtils.dismissLoading();
        DialogUtil.showConfirmDialog(this, "温馨提示", message,
                "重试", "取消", new DialogUtil.ConfirmDialogCallback() {
                    @Override
                    public void onPositiveListener(DialogInterface dialog, DialogAction which) {
                        // Retry sends the same trade again with a new loading indicator; cancel
                        // closes the screen.
                        LoadingUtils.showLoading(mContext, null, 0, 30);
                        presenter.requestQrCode(QrCodeActivity.this, tradeParam);
                    }

                    @Override
                    public void onNegativeListener(DialogInterface dialog, DialogAction which) {
                        finish();
                    }
                });

    }

    // 倒计时结束，提示用户是否继续付款
    @Override
    public void onFinish() {
        // Shows "0s". Deactivating the presenter makes it ignore in-flight query results and
        // schedule no further polls until the user chooses.
        mTvLiftTime.setText(String.format(Locale.getDefault(),
                "%ds", 0));
        presenter.setActive(false);
        showTimeoutDialog();
    }

    /**
     * 超时后，需要提示用户是否取消支付，并且启动轮询
     */
    private void showTimeoutDialog() {
        if (isFinishing() || isDestroyed()) {
            return;
        }
        DialogUtil.showConfirmDialog(mContext, "温馨提示", "付款超时，请确认客户是否在付款！",
                "继续付款", "取消付款", new DialogUtil.ConfirmDialogCallback() {
                    @Override
                    public void onPositiveListener(DialogInterface dialog, DialogAction which) {
                        // Continuing restarts the countdown, turns polling back on at the
                        // 10-second interval, and queries right away, because the earlier poll
                        // chain ended when active was false.
                        restartCountdown();
                        presenter.setActive(true);
                        presenter.setSlowPolling();
                        // 先立即进行一次查询订单状态
                        presenter.queryOrderStatus();
                    }

                    @Override
                    public void onNegativeListener(DialogInterface dialog, DialogAction which) {
                        // Cancelling stores the order number so PollingService can keep checking
                        // the order after this screen closes.
                        saveOrderNo(payResponse.getOrderNo());
                        startPollingService();
                        finish();
                    }
                });
    }

    private void startPollingService() {
        mContext.startService(new Intent(mContext, PollingService.class));
    }

    /**
     * 保存未完成的订单编号
     * @param orderNo
     *      订单编号
     */
    private void saveOrderNo(String orderNo) {
        NoPayQrcodeOrderInfo info = new NoPayQrcodeOrderInfo();
        info.setOrderNo(orderNo);
        // The stored record carries only the order number.
        NoPayQrcodeOrderManager.getInstance(mContext).insert(info);
    }

    // 退出时，关闭倒计时
    @Override
    protected void onDestroy() {
        // Detaches sharing, frees the bitmap and stops the countdown. presenter.onDestroy then
        // unregisters from EventBus and drops pending queries, so later poll events no longer
        // reach this screen.
        wxManager.detach();
        if (qrBitmap != null && !qrBitmap.isRecycled()){
            qrBitmap.recycle();
            qrBitmap = null;
        }
        stopCountdown();
        presenter.onDestroy();
        super.onDestroy();
    }
}
