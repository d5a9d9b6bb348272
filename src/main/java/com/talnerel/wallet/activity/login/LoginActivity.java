/*
 * Runs the login screen in a model-view-presenter split: the activity reads the number and
 * password fields and passes them to the presenter, and the presenter answers through the View2
 * callbacks here. Those callbacks either open the main page or an authentication page and finish
 * this one, show messages and loading, or open a dialog for choosing a customer. Views are bound
 * in onCreate before initData fills them. The presenter field is only assigned through
 * setPresenter, so it must be set before onResume or a click dereferences it.
 */
package com.talnerel.wallet.activity.login;

import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.afollestad.materialdialogs.MaterialDialog;
import com.talnerel.base.activity.BaseActivity;
import com.talnerel.base.util.LoadingUtils;
import com.talnerel.base.util.UserInfoUtils;
import com.talnerel.base.common.utils.ToastUtils;
import com.talnerel.wallet.bean.Customer;
import com.talnerel.http.common.event.PasswordResetEvent;
import com.talnerel.wallet.R;
import com.talnerel.wallet.activity.auth.AuthIdCardPicActivity;
import com.talnerel.wallet.activity.auth.AuthSettleCardActivity;
import com.talnerel.wallet.activity.forget_password.ForgetConfirmActivity;
import com.talnerel.wallet.activity.register.RegisterFirstActivity;
import com.talnerel.wallet.adapter.CustomerAdapter;
import com.talnerel.wallet.application.App;
import com.talnerel.wallet.main.MainActivity;
import com.talnerel.wallet.web.WebActivity;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 登录页面
 */
public class LoginActivity extends BaseActivity implements LoginContract.View2 {
    @BindView(R.id.et_number)
    EditText etNumber;
    @BindView(R.id.et_password)
    EditText etPassword;
    /**
     * Assigned only by setPresenter and used without a null check in onResume, onClick and the
     * customer dialog.
     */
    private LoginContract.Presenter presenter;
    /**
     * Time in milliseconds of the last back press that showed the exit hint; starting at 0 makes
     * the first press fall in the hint branch.
     */
    private long lastBackPressTime = 0;
    /**
     * Returned by ButterKnife.bind in onCreate and released in onDestroy; its unbind throws if
     * called a second time.
     */
    private Unbinder unbinder;

    private void initData() {
        etNumber.clearFocus();
        etPassword.clearFocus();

        // Prefills the number with the stored username and empties the password, so only the
        // number is restored.
        etNumber.setText(UserInfoUtils.getUsername(context));
        etPassword.getText().clear();
        Bundle b = getIntent().getExtras();
        if (b != null) {
            // When the launching intent carries a web:url extra, all extras are forwarded to
            // WebActivity on top of this page; login is not finished, so backing out of the web
            // page returns here.
            if (b.getString("web:url") != null) {
                Intent i = new Intent(context, WebActivity.class);
                i.putExtras(b);
                startActivity(i);
            }
        }
    }

    /**
     * 启动主界面
     */
    @Override
    public void showMainPage() {
        // Finishing after the main page opens removes login from the back stack; the two
        // authentication jumps below do the same.
        openActivity(MainActivity.class);
        finish();
    }

    @Override
    public void setPresenter(LoginContract.Presenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void showToast(String msg, int duration) {
        // Shown through the loading overlay rather than ToastUtils, using the caller's duration.
        LoadingUtils.show(context, msg, 0, duration);
    }

    /**
     * 跳转至身份证认证页面
     */
    @Override
    public void goToAuthIdCard(String customerNo, String partnerNo) {
        AuthIdCardPicActivity.start(context, customerNo, partnerNo);
        finish();
    }

    /**
     * 展示客户列表
     */
    @Override
    public void showCustomerList(final List<Customer> list) {
        // Builds the chooser as a vertical RecyclerView inside a MaterialDialog, with 10 px left
        // and right insets on each item.
        RecyclerView recyclerView = new RecyclerView(context);
        recyclerView.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        final CustomerAdapter adapter = new CustomerAdapter(list, context);
        recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);
                outRect.left = 10;
                outRect.right = 10;
            }
        });
        // Tapping an item stores its customer and partner numbers in the presenter and leaves only
        // that item checked, editing the caller's list in place; with three items and a tap on
        // index 1 the flags become false, true, false. Nothing is sent until the positive button
        // calls confirmCustomer(false).
        adapter.setOnItemClickListener(position -> {
            Customer customer = list.get(position);
            presenter.setCustomerNo(customer.getCustomerNo());
            presenter.setPartnerNo(customer.getPartnerNo());
            for (int i = 0; i < list.size(); i++) {
                list.get(i).setCheck(i == position);
            }
            adapter.notifyDataSetChanged();
        });
        recyclerView.setAdapter(adapter);
        new MaterialDialog.Builder(context)
                .title(R.string.customer_list)
                .customView(recyclerView, false)
                .positiveText(R.string.ensure)
                .onPositive((dialog, which) -> presenter.confirmCustomer(false))
                .show();
    }

    /**
     * 跳转至结算卡认证页面
     */
    @Override
    public void goToAuthSettleCard() {
        AuthSettleCardActivity.start(context);
        finish();
    }

    @Override
    public void showMessage(String msg) {
        ToastUtils.show(context, msg);
    }

    @Override
    public void hideLoading() {
        LoadingUtils.dismiss();
    }

    @OnClick({R.id.tv_register_account, R.id.tv_forget_pwd, R.id.btn_login})
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_register_account:
                openActivity(RegisterFirstActivity.class);
                break;
            case R.id.tv_forget_pwd:
                openActivity(ForgetConfirmActivity.class);
                break;
            //登录
            case R.id.btn_login:
                // Passes the raw field text; no trimming or empty check is done here.
                presenter.login(etNumber.getText().toString(), etPassword.getText().toString());
                break;

        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.login);
        unbinder = ButterKnife.bind(this);

        initData();
        // Registered here and unregistered in onDestroy, so PasswordResetEvent only reaches a live
        // page.
        EventBus.getDefault().register(this);
        new LoginPresenter(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the bound fields and click listeners, so views must not be touched after this.
        unbinder.unbind();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            // Delete is reported as unhandled without passing to the base class.
            case KeyEvent.KEYCODE_DEL:
                return false;
            case KeyEvent.KEYCODE_BACK:
                // The back key lands here. A press more than 2000 ms after the last
                // recorded one only shows the hint and records the time; a press within 2000 ms
                // exits. For example, presses at 0 ms, 1500 ms and 2500 ms give hint, exit, and
                // (if still running) hint.
                if ((System.currentTimeMillis() - lastBackPressTime) > 2000) {
                    ToastUtils.show(context, getString(R.string.twice_back_quit));
                    lastBackPressTime = System.currentTimeMillis();
                    return false;
                } else {
                    App.clearActivities();
                    finish();
                    System.exit(0);
                    android.os.Process.killProcess(android.os.Process.myPid());
                    return super.onKeyDown(keyCode, event);
                }
            default:
                return super.onKeyDown(keyCode, event);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(PasswordResetEvent h) {
        // Runs on the main thread, so the field can be written directly; the reset password
        // replaces whatever was typed.
        etPassword.setText(h.getPassword());
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, not only the first.
        presenter.start();

        //是否是从注册页面跳转回来的
        if ("REGISTER_FIRST".equals(App.fromPage) && !TextUtils.isEmpty(App.registerPhone) && !TextUtils.isEmpty(App.registerPassword))
        {
            etNumber.setText(App.registerPhone);
            etPassword.setText(App.registerPassword);

            // Resetting fromPage means the registered credentials are filled in only once, not on
            // each later resume.
            App.fromPage = "LOGIN";
        }
    }
}
