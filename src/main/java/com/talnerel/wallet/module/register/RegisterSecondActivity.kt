/*
 * Second registration step, where the user enters a new password twice on secure keyboard fields
 * and submits it. On submit, the two entries are checked with WalletUtils, then the network is
 * checked. After that, the phone number is saved as the user id, a loading indicator is shown, and
 * RegisterSecondViewModel registers with the password and the SMS code from the intent. The submit
 * button stays disabled until registerResult emits. Success shows a dialog whose confirm button
 * closes the screen, and failure shows the error message in a simple dialog.
 */
package com.talnerel.wallet.module.register

import android.content.DialogInterface
import android.os.Bundle
import android.text.method.PasswordTransformationMethod
import com.afollestad.materialdialogs.DialogAction
import com.lorvatix.mobile.sipedit.SipEditText
import com.lorvatix.mobile.sipkeyboard.DisorderType
import com.lorvatix.mobile.sipkeyboard.SIPKeyboardType
import app.util.parseState as handleResult
import com.talnerel.base.util.LoadingUtils
import com.talnerel.base.util.MessageUtils
import com.talnerel.base.util.NetworkUtils
import com.talnerel.base.util.UserInfoUtils
import com.talnerel.lib_mvvm.base.activity.BaseActivity
import com.talnerel.wallet.R
import com.talnerel.wallet.databinding.SettingPwdBinding
import com.talnerel.wallet.ext.clickWithTrigger
import com.talnerel.wallet.util.DialogUtil
import com.talnerel.wallet.util.WalletUtils

/**
 *desc : 注册第二步--设置密码
 */
class RegisterSecondActivity : BaseActivity<RegisterSecondViewModel, SettingPwdBinding>() {

    val mobilePhone by lazy { intent.getStringExtra("mobilePhone") }
    /**
     * orEmpty turns a missing extra into a non-null String, so register always receives a String
     * for the code.
     */
    val verificationCode by lazy { intent.getStringExtra("verificationCode").orEmpty() }

    override fun createObserver() {
        super.createObserver()
        mViewModel.registerResult.observe(this) {
            // Re-enabled on every result, success or error, so a failed attempt can be submitted
            // again.
            mDatabind.btnSubmit.isEnabled = true
            handleResult(
                it,
                onSuccess = { showExitDialog() },
                onError = {
                    DialogUtil.showSimpleDialog(
                        this,
                        getString(R.string.tips),
                        it.errorMsg,
                        getString(R.string.Confirm),
                        { di, _ -> di?.dismiss() })
                }
            )
        }
    }

    override fun layoutId() = R.layout.setting_pwd

    override fun initView(savedInstanceState: Bundle?) {

        configureSipEditText(mDatabind.etNewPwd)
        configureSipEditText(mDatabind.etConfirmPwd)

        mDatabind.btnSubmit.clickWithTrigger {
            if (!WalletUtils.validatePasswordConfirm(this@RegisterSecondActivity, mDatabind.etNewPwd, mDatabind.etConfirmPwd)) {
                return@clickWithTrigger
            } else {
                if (NetworkUtils.isNetworkAvailable(this@RegisterSecondActivity)) {
                    submitRegister()
                    // Disabled right after sending so a second tap cannot start another request
                    // while one is pending; the observer in createObserver enables it again.
                    mDatabind.btnSubmit.isEnabled = false
                } else {
                    // With no network nothing is sent and the button is left enabled.
                    LoadingUtils.dismissLoading()
                    MessageUtils.showToast(this@RegisterSecondActivity, getString(R.string.txt_network_exception_tips))//网络异常
                }
            }
        }
    }



    /**
     * 注册成功后展示对话框
     */
    private fun showExitDialog() {
        DialogUtil.showConfirmDialog(
            this, getString(R.string.tips), getString(R.string.success_register),
            getString(R.string.Confirm), getString(R.string.Cancel),
            object : DialogUtil.ConfirmDialogCallback {

                override fun onPositiveListener(di: DialogInterface?, action: DialogAction?) {
                    di?.dismiss()
                    // Confirm closes the registration screen; the cancel path only dismisses the
                    // dialog and keeps the user here.
                    finish()
                }

                override fun onNegativeListener(di: DialogInterface?, action: DialogAction?) {
                    di?.dismiss()
                }
            })
    }

    /**
     * 提交注册
     */
    private fun submitRegister() {
        // Stored before the request is sent, so it is saved whatever the registration result.
        UserInfoUtils.setUserId(mobilePhone)

        LoadingUtils.showLoading(this@RegisterSecondActivity, null, 0, 10)
        // Only the first field's trimmed text is sent; the confirm field is used only for the
        // match check.
        val newPwd = mDatabind.etNewPwd.text.toString().trim()

        mViewModel.register(newPwd, verificationCode)
    }

    /**
     * 配置sip输入框
     *
     * @param sipEditText
     */
    fun configureSipEditText(sipEditText: SipEditText) {
        // 对小数点后只有两位数的金钱数额校验(未被请空的情况）
        sipEditText.decimalPrecision = 2
        // 设置最后密码展示
        sipEditText.isLastCharacterShown = true
        // 密码输入展示
        sipEditText.keyAnimation = true
        // 设置密码输出为非加密模式
        sipEditText.setEncryptState(false)
        // 设置键盘按键不具备声音
        sipEditText.setHasButtonClickSound(false)
        // 可以点击外部任意文件使键盘消失
        sipEditText.setOutsideDisappear(true)
        sipEditText.setSipKeyboardType(SIPKeyboardType.QWERT_KEYBOARD)
        // 密码输出格式
        sipEditText.setOutputValueType(1)
        // 加密模式，0 国密，1高强度，2国际,默认0
        sipEditText.setCipherType(0)
        // 按键乱序
        sipEditText.setDisorderType(DisorderType.NONE)
        // Each field accepts at most 16 characters.
        sipEditText.setPasswordMaxLength(16)

        sipEditText.setPasswordMinLength(0)

        // Masks the characters shown in the field.
        sipEditText.setTransformationMethod(PasswordTransformationMethod.getInstance())

    }
}
