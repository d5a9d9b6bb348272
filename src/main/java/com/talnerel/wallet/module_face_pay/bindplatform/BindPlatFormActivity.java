/*
 * Screen where the user types or scans a referral code and binds it, then moves on to the payment
 * flow that BaseApp.ACTION selects. A QR scan only fills the text field. The confirm button checks
 * that the field is not empty and hands the code to the presenter, which calls back showLoading,
 * hideLoading and then onBindSuccess or onBindError. On success, the face flow asks FacePayChecker
 * whether face pay is open. When verification is required, it launches one of two liveness
 * screens, but only if storage and camera permissions are held.
 */
package com.talnerel.wallet.module_face_pay.bindplatform;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.core.content.ContextCompat;

import butterknife.BindView;
import butterknife.OnClick;

import com.baidu.idl.face.platform.FaceSDKManager;
import com.baidu.idl.face.platform.ui.FaceSDKResSettings;
import com.talnerel.base.BaseApp;
import com.talnerel.base.activity.BaseTitleActivity;
import com.talnerel.base.qrscan.QrScanHelper;
import com.talnerel.base.qrscan.ScanCallback2;
import com.talnerel.base.util.LoadingUtils;
import com.talnerel.base.util.MessageUtils;
import com.talnerel.wallet.R;
import com.talnerel.wallet.application.AppConfig;
import com.talnerel.wallet.module_face_pay.FacePayActivity;
import com.talnerel.wallet.module_face_pay.FacePayChecker;
import com.talnerel.wallet.module_face_pay.liveness.FaceLivenessExpActivity;
import com.talnerel.wallet.module_face_pay.liveness.LivenessActivity;
import com.talnerel.wallet.module_unionpay.UnionPayFlashPayActivity;
import com.talnerel.wallet.quickpay.QuickPayInputActivity;
import com.yanzhenjie.permission.AndPermission;

/**
 * 绑定推荐码页面
 *
 */
public class BindPlatFormActivity extends BaseTitleActivity implements BindPlatFormView, ScanCallback2 {
    @BindView(R.id.et_platform_code)
    EditText mEtPlatformCode;
    @BindView(R.id.iv_bindPlatform)
    ImageView mIvBindPlatform;
    @BindView(R.id.btn_bindPlatform_sure)
    Button mBtnBindPlatformSure;
    /**
     * Set in initData; onClick and onDestroy both dereference it, so both rely on initData having
     * run first.
     */
    BindPlatFormPresenter presenter;


    /**
     * Starts the target with no extras and no launch options; each caller decides whether to
     * finish this screen.
     */
    private void startTargetActivity(Class<? extends Activity> targetClass) {
        Intent intent = new Intent(mContext, targetClass);
        ContextCompat.startActivity(mContext, intent, null);
    }

    /**
     * These two extras also keep the intent's extras non-null, which LivenessActivity needs: it
     * finishes itself in onCreate when getExtras() returns null.
     */
    private void startLivenessActivity() {
        Bundle bundle = new Bundle();
        bundle.putSerializable("return_video_switch", Boolean.FALSE);
        bundle.putBoolean("music_tip_switch", false);

        Intent intent = new Intent();
        intent.setClass(mContext, LivenessActivity.class);
        intent.putExtras(bundle);
        mContext.startActivity(intent);
        finish();
    }

    /**
     * 检查权限并启动
     */
    private void checkPermissionAndStart() {
        // Both permissions are checked together; if either is missing, only a toast appears and no
        // screen opens. Mode 0 picks the face-SDK screen, and any other value picks
        // LivenessActivity.
        if (AndPermission.hasPermission(mContext, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA)) {
            if (AppConfig.faceLivenessMode == 0) {
                // The face config is applied before FaceLivenessExpActivity starts; it is launched
                // without a "flag" extra, so that screen uploads a face image rather than an
                // ID-card image.
                FaceSDKResSettings.setFaceConfig(FaceSDKManager.getInstance().getFaceConfig(), true);
                startTargetActivity(FaceLivenessExpActivity.class);
                BindPlatFormActivity.this.finish();
            } else {
                startLivenessActivity();
            }
        } else {
            MessageUtils.showToast(mContext, "请打开读写、拍照权限");
        }
    }


    public void setPresenter(BindPlatFormPresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void showLoading(String msg) {
        LoadingUtils.showLoading(this, msg, 0, 60);
    }

    @Override
    public void showMessage(String msg) {
        MessageUtils.showToast(this, msg);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_bind_platform;
    }

    @Override
    protected void initViews() {

    }

    @Override
    public Context getContext() {
        return this;
    }

    @Override
    protected void initData(View mContentView) {
        setPresenter(new BindPlatFormPresenterImpl(this));
        setTitleText("输入推荐码");
    }

    @Override
    public void onBindSuccess() {
        showMessage("绑定成功");
        // Only three ACTION values lead anywhere; for any other value the success toast shows and
        // this screen stays open.
        switch (BaseApp.ACTION) {
            case "collect:collect":
                startTargetActivity(UnionPayFlashPayActivity.class);
                finish();
                break;

            case "collect:face":
                // onOpened goes straight to face pay, onVerifyRequired runs the permission check
                // and liveness launch, and onRiskBlocked only shows the message while this screen
                // stays open.
                FacePayChecker.getInstance(this).checkOpenFacePay(new FacePayChecker.CheckCallback() {
                    @Override
                    public void onOpened() {
                        startTargetActivity(FacePayActivity.class);
                        BindPlatFormActivity.this.finish();
                    }

                    @Override
                    public void onVerifyRequired() {
                        checkPermissionAndStart();
                    }

                    @Override
                    public void onRiskBlocked(String msg) {
                        MessageUtils.showToast(BindPlatFormActivity.this, msg);
                    }
                });
                break;

            case "collect:quick":
                startTargetActivity(QuickPayInputActivity.class);
                finish();
                break;
        }
    }

    @Override
    public void onScanned(Context activity, String code) {
        // An empty scan result leaves the field as it was.
        if (TextUtils.isEmpty(code)) {
            showMessage("无效的二维码");
            return;
        }
        mEtPlatformCode.setText(code);
    }

    @Override
    @OnClick({R.id.iv_bindPlatform, R.id.btn_bindPlatform_sure})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_bindPlatform:
                // 扫描二维码扫描页面
                QrScanHelper.getInstance().startScan(this, new Intent(),this);
                break;

            case R.id.btn_bindPlatform_sure:
                String platformCode = mEtPlatformCode.getText().toString();
                // An empty field never reaches the presenter, so bindPlatForm always gets a
                // non-empty code from here.
                if (TextUtils.isEmpty(platformCode)){
                    showMessage("请输入推荐码");
                    return;
                }
                presenter.bindPlatForm(platformCode);
                break;

            default:
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Hands cleanup to the presenter, which clears the subscriptions it registered in
        // onSubscribe.
        presenter.destroy();
    }

    @Override
    public void onBindError(String msg) {
        showMessage(msg);
        // Clearing the field makes the user enter or scan the code again before retrying.
        mEtPlatformCode.setText("");
    }

    @Override
    public void hideLoading() {
        LoadingUtils.dismissLoading();
    }
}
