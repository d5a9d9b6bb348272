/*
 * Changes the user's password through three secure-keyboard fields. initView configures each field
 * the same way, and each button tap checks the trimmed inputs locally before handing the old and
 * new password to SetUpViewModel.updatePassword. createObserver watches passwordResult and either
 * shows a confirmation that leads to NewLoginActivity or toasts the error message.
 */
package com.talnerel.wallet.module.setup

import android.content.Intent
import android.os.Bundle
import android.text.method.PasswordTransformationMethod
import com.lorvatix.mobile.sipedit.SipEditText
import com.lorvatix.mobile.sipkeyboard.DisorderType
import com.lorvatix.mobile.sipkeyboard.SIPKeyboardType
import com.talnerel.base.util.DialogUtils
import com.talnerel.base.util.MessageUtils
import com.talnerel.base.util.UserInfoUtils
import com.talnerel.lib_mvvm.base.activity.BaseActivity
import com.talnerel.wallet.R
import com.talnerel.wallet.activity.login.NewLoginActivity
import com.talnerel.wallet.databinding.ActivityChangepasswordBinding
import com.talnerel.wallet.ext.clickWithTrigger
import app.util.parseState as handleResult

class ChangePasswordActivity : BaseActivity<SetUpViewModel, ActivityChangepasswordBinding>() {
    override fun layoutId() = R.layout.activity_changepassword

    /**
     * 添加ViewModel事件监听
     */
    override fun createObserver() {
        // The observer is bound to this activity's lifecycle, so results are delivered only while
        // it is active.
        mViewModel.passwordResult.observe(this) {
            handleResult(it, {
                DialogUtils.showConfirm(
                    this,
                    getString(R.string.title_confirm_info),
                    getString(R.string.msg_change_password_success),
                    getString(R.string.button_confirm)
                ) { dialog, _ ->
                    dialog.dismiss()
                    // The login screen is started before the stored user info is cleared, and this
                    // activity is not finished here.
                    startActivity(Intent(this, NewLoginActivity::class.java))
                    UserInfoUtils.clearUserInfo(this)
                }
            }, {
                MessageUtils.showToast(this, it.errorMsg)
            })
        }
    }

    fun getOldPassword(): String {
        // Because of trimming, an entry of only spaces becomes empty and is rejected by the empty
        // checks in initView.
        return mDatabind.etOldPassword.text.toString().trim()
    }

    fun getNewPassword(): String {
        return mDatabind.etNewPassword.text.toString().trim()
    }

    fun getConfirmPassword(): String {
        return mDatabind.etConfirmPassword.text.toString().trim()
    }

    fun configureSipEditText(sipEditText: SipEditText) {
        sipEditText.setDecimalPrecision(2)
        sipEditText.setLastCharacterShown(true)
        sipEditText.setKeyAnimation(true)
        sipEditText.setEncryptState(false)
        sipEditText.setHasButtonClickSound(false)
        sipEditText.setOutsideDisappear(true)
        sipEditText.sipKeyboardType = SIPKeyboardType.QWERT_KEYBOARD
        sipEditText.setOutputValueType(1)
        sipEditText.setCipherType(0)
        sipEditText.setDisorderType(DisorderType.NONE)
        // A minimum of 0 lets the keyboard accept empty input, so only the click handler enforces
        // non-empty fields.
        sipEditText.setPasswordMaxLength(16)
        sipEditText.setPasswordMinLength(0)
        sipEditText.transformationMethod = PasswordTransformationMethod.getInstance()
    }


    override fun initView(savedInstanceState: Bundle?) {
        configureSipEditText(mDatabind.etConfirmPassword)
        configureSipEditText(mDatabind.etOldPassword)
        configureSipEditText(mDatabind.etNewPassword)
        mDatabind.btnChangePassword.clickWithTrigger {
            val oldPassword = getOldPassword()
            val newPassword = getNewPassword()
            val confirmPassword = getConfirmPassword()
            // Checks stop at the first failure, so each tap shows at most one toast. For example,
            // an empty old password with mismatched new fields reports only the old-password
            // message.
            if (oldPassword.isEmpty()) {
                MessageUtils.showToast(this@ChangePasswordActivity, "原密码不能为空")
            } else if (newPassword.isEmpty()) {
                MessageUtils.showToast(this@ChangePasswordActivity, "新密码不能为空")
            } else if (confirmPassword.isEmpty()) {
                MessageUtils.showToast(this@ChangePasswordActivity, "确认密码不能为空")
            } else if (newPassword != confirmPassword) {
                MessageUtils.showToast(this@ChangePasswordActivity, "新密码和确认密码不一致")
            } else if (oldPassword != confirmPassword) {
                mViewModel.updatePassword(oldPassword, newPassword)
            } else {
                MessageUtils.showToast(this@ChangePasswordActivity, "新密码不能和旧密码一致")
            }
        }
    }
}
