/*
 * Wires LoginActivity's layout to its fields and click handler: the constructor looks up both text
 * fields and three clickable views by id and routes each click to target.onClick through a
 * DebouncingOnClickListener, and unbind undoes all of it.
 */
package com.talnerel.wallet.activity.login;

import android.view.View;
import android.widget.EditText;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.talnerel.wallet.R;

public class LoginActivity_ViewBinding implements Unbinder {
    private LoginActivity target;
    private View forgetPwdView;
    private View loginView;
    private View registerView;

    public LoginActivity_ViewBinding(LoginActivity target, View source) {
        this.target = target;
        target.etNumber = Utils.findRequiredViewAsType(source, R.id.et_number, "field 'etNumber'", EditText.class);
        target.etPassword = Utils.findRequiredViewAsType(source, R.id.et_password, "field 'etPassword'", EditText.class);
        // Each of the three views gets its own listener, but all call the same onClick, which
        // tells them apart by view id.
        forgetPwdView = Utils.findRequiredView(source, R.id.tv_forget_pwd, "method 'onClick'");
        forgetPwdView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        loginView = Utils.findRequiredView(source, R.id.btn_login, "method 'onClick'");
        loginView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        registerView = Utils.findRequiredView(source, R.id.tv_register_account, "method 'onClick'");
        registerView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
    }

    @Override
    public void unbind() {
        LoginActivity target = this.target;
        // A second unbind finds target already null and throws, so the activity must unbind
        // exactly once.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;
        target.etNumber = null;
        target.etPassword = null;
        // Removing the listeners drops their reference to the activity, so the views no longer
        // keep it reachable.
        forgetPwdView.setOnClickListener(null);
        forgetPwdView = null;
        loginView.setOnClickListener(null);
        loginView = null;
        registerView.setOnClickListener(null);
        registerView = null;
    }
}
