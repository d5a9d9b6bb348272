/*
 * Hosts the settings screen: each tappable row or button goes through onClickView to open another
 * screen, save a city code, show a web page, or pass work to the presenter. Insurance and logout
 * go through the SettingPresenter, which calls back into this activity through the SettingView
 * methods to show loading, toasts, the insurance screen or the login screen. The presenter
 * reference arrives through setPresenter and must be in place before any click or onResume uses
 * it. Switching environment ends the whole process and schedules a fresh launch of InitActivity.
 */
package com.talnerel.wallet.activity.setting;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import androidx.constraintlayout.widget.ConstraintLayout;

import butterknife.BindView;
import butterknife.OnClick;

import com.afollestad.materialdialogs.DialogAction;
import com.talnerel.base.activity.BaseTitleActivity;
import com.talnerel.base.activity.SwitchEnvironmentActivity;
import com.talnerel.base.util.ActivityStack;
import com.talnerel.base.util.DialogUtils;
import com.talnerel.base.util.LoadingUtils;
import com.talnerel.base.util.MessageUtils;
import com.talnerel.base.util.UrlUtils;
import com.talnerel.base.util.UserInfoUtils;
import com.talnerel.wallet.R;
import com.talnerel.wallet.activity.about.AboutUsActivity;
import com.talnerel.wallet.activity.change_password.ChangeLoginPwdActivity;
import com.talnerel.wallet.activity.init.InitActivity;
import com.talnerel.wallet.activity.insurance.InsuranceActivity;
import com.talnerel.wallet.activity.login.NewLoginActivity;
import com.talnerel.wallet.web.WebAgentActivity;
import com.talnerel.wallet.widget.ExtendView;
import com.zenbetec.environmentswitcher.bean.EnvironmentBean;

public class SettingActivity extends BaseTitleActivity implements SettingView {

    @BindView(R.id.ev_pwd_change)
    ExtendView evPwdChange;
    @BindView(R.id.ev_about)
    ExtendView evAbout;
    @BindView(R.id.logout)
    Button logout;
    @BindView(R.id.line0)
    View line0;
    @BindView(R.id.line2)
    View line2;
    @BindView(R.id.ev_change_environment)
    ExtendView evChangeEnvironment;
    @BindView(R.id.ev_insurance)
    ExtendView evInsurance;
    @BindView(R.id.root_view)
    ConstraintLayout rootView;
    @BindView(R.id.et_city_code)
    EditText mEtCityCode;
    @BindView(R.id.btn_save)
    Button mBtnSave;
    @BindView(R.id.line1)
    View line1;
    @BindView(R.id.ev_privacy_agreement)
    ExtendView evPrivacyAgreement;
    @BindView(R.id.line3)
    View line3;

    /**
     * Filled only by setPresenter; onClickView, the logout dialog and onResume all dereference it,
     * so it must be set before the first resume.
     */
    private SettingPresenter presenter;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_setting;
    }

    /**
     * Nothing is loaded when the screen opens; insurance status is requested only when its row is
     * tapped.
     */
    @Override
    protected void initData() {

    }

    @Override
    protected void initViews(View rootView) {
        setTitleText(R.string.setting);
        // The four plain navigation rows hide their icon, while the environment row keeps it.
        evPwdChange.setIconVisibility(false);
        evAbout.setIconVisibility(false);
        evInsurance.setIconVisibility(false);
        evPrivacyAgreement.setIconVisibility(false);
        evChangeEnvironment.setIconVisibility(true);
        // The environment row starts hidden, so its click case can only be reached if something
        // makes the row visible again.
        evChangeEnvironment.setVisibility(View.GONE);

        // The created presenter is not kept here; the presenter field is filled only when
        // setPresenter is called.
        new SettingPresenterImpl(this);
    }

    @Override
    public void setPresenter(SettingPresenter presenter) {
        this.presenter = presenter;
    }

    /**
     * Every bound view shares this handler, which picks the action by view id.
     */
    @OnClick({R.id.ev_pwd_change, R.id.ev_about, R.id.ev_insurance, R.id.logout, R.id.ev_change_environment,
            R.id.btn_save, R.id.ev_privacy_agreement})
    public void onClickView(View v) {
        Intent intent;
        switch (v.getId()) {
            case R.id.ev_pwd_change: //修改登陆密码
                intent = new Intent(mContext, ChangeLoginPwdActivity.class);
                startActivity(intent);
                break;
            case R.id.ev_about: //关于我们
                intent = new Intent(mContext, AboutUsActivity.class);
                startActivity(intent);
                break;
            case R.id.logout: //退出登录
                showLogoutDialog();
                break;
            case R.id.ev_change_environment:
                switchEnvironment();
                break;
            case R.id.ev_insurance: //保险
                presenter.loadInsuranceStatus();
                break;
            case R.id.btn_save:
                // Empty input is ignored; otherwise the text is trimmed before saving, so " 0755 "
                // is stored as "0755", and a confirmation toast follows.
                if (!TextUtils.isEmpty(mEtCityCode.getText())) {
                    String cityCode = mEtCityCode.getText().toString().trim();
                    UserInfoUtils.setCityCode(mContext, cityCode);
                    MessageUtils.showToast(mContext, "设置成功！");
                }
                break;
            case R.id.ev_privacy_agreement:
                String baseUrl = UrlUtils.getBaseUrl(this);

                // keep the base URL up to its last path segment and append the agreement path
                String toAppendUrl = baseUrl.substring(0, baseUrl.lastIndexOf("/", baseUrl.length() - 1 - 1) + 1) + getResources()
                        .getString(R.string.privacy_agreement_suffix_url);
                // The title, its fixed flag, the URL and the close flag travel to the web screen
                // as Bundle extras under string keys.
                intent = new Intent(this, WebAgentActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("web:title", "示例钱包隐私协议");
                bundle.putBoolean("fixed_title", true);
                bundle.putString("web:url", toAppendUrl);
                bundle.putBoolean("web: closeEnabled", true);
                intent.putExtras(bundle);
                startActivity(intent);
                break;
        }
    }

    @Override
    public void showToast(String msg) {
        MessageUtils.showToast(mContext, msg);
    }

    @Override
    public void showLoading(String msg, int cancelTime) {
        LoadingUtils.showLoading(mContext, msg, 0, cancelTime);
    }

    @Override
    public void hideLoading() {
        LoadingUtils.dismissLoading();
    }

    @Override
    public void gotoLogin() {
        // The existing activity stack is cleared before the login screen starts, and this activity
        // then finishes itself as well.
        ActivityStack.finishAll();
        Intent intent = new Intent(mContext, NewLoginActivity.class);
        startActivity(intent);
        finish();
    }

    @Override
    public void openInsurance(boolean isEnabled) {
        InsuranceActivity.launch(mContext, isEnabled);
    }

    private void switchEnvironment() {
        SwitchEnvironmentActivity.launch(mContext);
        // The listener is set statically on SwitchEnvironmentActivity after launching it; when it
        // reports a switch, restartApp ends and relaunches the process.
        SwitchEnvironmentActivity.setOnEnvironmentSwitchedListener(bean -> restartApp(bean));
    }

    // schedules a relaunch of the app shortly after killing the current process
    private void restartApp(EnvironmentBean environmentBean) {
        // The relaunch targets InitActivity rather than this screen.
        Intent intent = new Intent(mContext, InitActivity.class);
        PendingIntent restartIntent = PendingIntent.getActivity(mContext, 0, intent, Intent.FLAG_ACTIVITY_NEW_TASK);
        ActivityStack.finishAll();
        // The alarm is registered before the process exits, so the system fires it with RTC
        // wall-clock time at now + 100 ms and starts InitActivity in a new process.
        AlarmManager mgr = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        mgr.set(AlarmManager.RTC, System.currentTimeMillis() + 100, restartIntent);
        System.exit(0);
        android.os.Process.killProcess(android.os.Process.myPid());
    }

    /**
     * Cancel only dismisses; confirming dismisses first and then asks the presenter to log out,
     * which shows a loader and calls the server off the main thread.
     */
    private void showLogoutDialog() {
        DialogUtils.showDialog(mContext,
                getString(R.string.logout_dialog_message),
                getString(R.string.cancel), getString(R.string.sure), getString(R.string.exit),
                new DialogUtils.DialogClickListener() {

                    @Override
                    public void onNegativeListener(DialogInterface dialog, DialogAction which) {
                        dialog.dismiss();
                    }

                    @Override
                    public void onPositiveListener(DialogInterface dialog, DialogAction which) {
                        dialog.dismiss();
                        presenter.logout();
                    }
                });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The presenter is notified on every resume, not only the first.
        presenter.onStart();
    }
}
