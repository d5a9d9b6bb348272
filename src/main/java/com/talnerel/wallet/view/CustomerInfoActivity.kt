/*
 * Shows the signed-in customer's personal, settlement card and qualification details, and lets the
 * user open the card binding and level screens. Setting up the click listeners also sends the
 * first customer-info request. Its result comes back through the LiveData observers registered in
 * createObserver. Each successful info response is stored and rendered, and that render then
 * requests the certification status. The status is rendered separately, so limits and level appear
 * only after the info step succeeds. Returning from the settle card screen repeats the whole
 * chain, which reloads both the card fields and the status.
 */
package com.talnerel.wallet.view

import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultLauncher
import com.talnerel.base.util.LoadingUtils
import com.talnerel.base.util.MaskUtils
import com.talnerel.base.util.MessageUtils
import com.talnerel.base.util.NetworkUtils
import com.talnerel.base.util.UserInfoUtils
import com.talnerel.http.entity.CustomerStatusBean
import com.talnerel.http.entity.account.BaseCustomerInfoBean
import com.talnerel.lib_mvvm.base.activity.BaseActivity
import com.talnerel.wallet.R
import com.talnerel.wallet.authentication.LevelActivity
import com.talnerel.wallet.databinding.MyAuthenticationInfoBinding
import com.talnerel.wallet.ext.clickWithTrigger
import com.talnerel.wallet.module.settlecard.SettleCardAuthActivity
import com.talnerel.wallet.util.WalletUtils
import com.talnerel.wallet.viewmodel.CustomerInfoViewModel
import app.util.parseState as handleResult
import app.util.click.setOnSafeClickListener as clickThrottle

/**
 * 个人客户信息展示Activity。
 *
 * 负责：
 * 1. 展示个人基本信息（商户码、姓名、身份证号、地址）
 * 2. 展示结算卡信息（结算卡号、银行、开户行、开户名）
 * 3. 展示客户资质信息（商户类型、最大限额、当日成功金额）
 * 4. 引导用户完成额外认证或升级额度
 *
 * @see CustomerInfoViewModel
 * @see WalletUtils
 */
class CustomerInfoActivity : BaseActivity<CustomerInfoViewModel, MyAuthenticationInfoBinding>() {

    /**
     * Holds the payload from the last response with code 0 and stays null until then. The render
     * step reads it with safe calls, so a missing field becomes null text rather than a crash.
     */
    private var customerInfo: BaseCustomerInfoBean? = null
    /**
     * Set only by a code-0 certification status response, which arrives after customerInfo has
     * been rendered.
     */
    private var customerStatus: CustomerStatusBean? = null

    /**
     * Assigned in initView after the listeners are set. The launch call is null-safe, so a tap
     * before assignment does nothing.
     */
    private var settleCardLauncher: ActivityResultLauncher<Unit>? = null

    override fun initView(savedInstanceState: Bundle?) {
        // Runs before the launcher is registered. This works because the click lambda reads
        // settleCardLauncher only at tap time.
        setupClickListeners()

        // Register for result from SettleCardAuthActivity
        settleCardLauncher = SettleCardAuthActivity.registerLauncher(this) { result ->
            onSettleCardResult(result)
        }
    }

    override fun layoutId(): Int {
        return R.layout.my_authentication_info
    }

    /**
     * Sets up click listeners for user interactions.
     */
    private fun setupClickListeners() {
        // Bind settle card button
        mDatabind.btnBindSettleCard.clickWithTrigger {
            settleCardLauncher?.launch(Unit)
        }

        // Level up button
        mDatabind.tvCustomerLevel.clickThrottle {
            val intent = Intent(this@CustomerInfoActivity, LevelActivity::class.java)
            startActivity(intent)
        }

        // The first load starts here, inside initView, so the screen begins fetching as soon as
        // the views are bound.
        requestCustomerInfo()
    }

    private fun requestCustomerInfo() {
        // When offline, any loading indicator is dismissed and no request is sent. No LiveData
        // update follows, so the screen keeps whatever values it already shows.
        if (!NetworkUtils.isNetworkAvailable(this)) {
            LoadingUtils.dismissLoading()
            MessageUtils.showToast(this, getString(R.string.common_network_error))
            return
        }
        mViewModel.requestCustomerInfo()
    }

    private fun showErrorToast() {
        MessageUtils.showToast(this, getString(R.string.my_authentication_toast_failed))
    }

    /**
     * Callback handling for settle card activity result.
     */
    private fun onSettleCardResult(result: ActivityResult) {
        // The result content is ignored. Any return from the card screen refreshes the info, and
        // that render triggers a status refresh.
        requestCustomerInfo()
    }

    private fun requestCertificationStatus() {
        if (!NetworkUtils.isNetworkAvailable(this)) {
            LoadingUtils.dismissLoading()
            MessageUtils.showToast(this, getString(R.string.common_network_error))
            return
        }
        mViewModel.requestCertificationStatus()
    }

    private fun renderCustomerInfo() {
        mDatabind.tvMerchantCode.text = UserInfoUtils.getMerchantCode(this)
        mDatabind.tvCustomerName.text = customerInfo?.customerName
        mDatabind.tvIdentityNo.text =
            MaskUtils.maskIdentityNo(customerInfo?.identityNo)
        mDatabind.tvAddress.text = customerInfo?.address

        // A null or empty account name is treated as no card bound. In that case the card fields
        // are left untouched and no card number is saved.
        if (customerInfo?.bankAccountName.isNullOrEmpty()) {
            mDatabind.btnBindSettleCard.text = getString(R.string.my_authentication_btn_bind_settlement_card)
        } else {
            mDatabind.btnBindSettleCard.text = getString(R.string.my_authentication_btn_I_have_changed)

            if (!TextUtils.isEmpty(customerInfo?.bankAccountName))
                mDatabind.tvBankAccountName.text =
                    MaskUtils.maskName(customerInfo?.bankAccountName)
            mDatabind.tvOpenBankName.text = customerInfo?.openBankName
            mDatabind.tvBankAccountNo.text =
                MaskUtils.maskCardNo(customerInfo?.bankAccountNo)
            // Saves the unmasked account number. Only the displayed copy is masked.
            UserInfoUtils.setCardNo(customerInfo?.bankAccountNo)
        }
        // Chaining the status request here means it runs only after a code-0 info response has
        // been rendered.
        requestCertificationStatus()
    }

    private fun renderCustomerStatus() {
        val customerTypeLevel = customerStatus?.customerTypeLevel
        val settleCard4ys = customerStatus?.settleCard4ys

        // Both values are stored even when null, so a missing field overwrites any value saved
        // earlier.
        UserInfoUtils.setCustomerTypeLevel(this, customerTypeLevel)
        UserInfoUtils.setSettleCard4ys(this, settleCard4ys)

        mDatabind.tvCustomerLevel.text = WalletUtils.merchantTypeLabel(customerTypeLevel)

        val dailyLimit = customerStatus?.dailyLimit
        // A null or empty limit shows "0.00" and skips formatting. For example, dailyLimit ""
        // displays as "0.00".
        if (!dailyLimit.isNullOrEmpty()) {
            mDatabind.tvDailyLimit.text = WalletUtils.formatAmount(dailyLimit)
        } else {
            mDatabind.tvDailyLimit.text = "0.00"
        }

        val daySuccessAmount = customerStatus?.daySuccessAmount
        if (!daySuccessAmount.isNullOrEmpty()) {
            mDatabind.tvDaySuccessAmount.text = WalletUtils.formatAmount(daySuccessAmount)
        } else {
            mDatabind.tvDaySuccessAmount.text = "0.00"
        }
    }

    override fun createObserver() {
        mViewModel.customerInfoLiveData.observe(this) { resultState ->
            handleResult(
                resultState,
                onSuccess = { data ->
                    when (data.code) {
                        // Code 0 stores and renders the data. Code 1 shows the same toast as a
                        // transport error in onError. Any other code shows the generic load-error
                        // toast.
                        0 -> {
                            customerInfo = data.mobileData
                            renderCustomerInfo()
                        }

                        1 -> {
                            MessageUtils.showToast(
                                this,
                                getString(R.string.common_response_error)
                            )
                        }

                        else -> {
                            MessageUtils.showToast(
                                this,
                                resources.getString(R.string.common_info_load_error)
                            )
                        }

                    }
                },
                onError = { error ->
                    MessageUtils.showToast(this, getString(R.string.common_response_error))
                }
            )
        }

        mViewModel.certificationStatusLiveData.observe(this) { resultState ->
            handleResult(
                resultState,
                onSuccess = { data ->
                    when (data.code) {
                        // Any nonzero code and any transport error show the same failure toast and
                        // leave the earlier status on screen.
                        0 -> {
                            customerStatus = data.mobileData
                            renderCustomerStatus()
                        }

                        else -> {
                            showErrorToast()
                        }
                    }
                },
                onError = { error ->
                    showErrorToast()
                }
            )
        }
    }

}
