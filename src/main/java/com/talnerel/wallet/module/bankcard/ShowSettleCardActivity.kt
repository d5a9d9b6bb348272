/*
 * Shows the customer's basic info through data binding and opens the settle-card auth screen.
 * initView registers the launcher, wires the button and starts the first load. createObserver
 * sends each result from customerInfo either into the binding or, on error, into a toast.
 */
package com.talnerel.wallet.module.bankcard

import android.os.Bundle
import app.util.parseState as handleResult
import com.talnerel.base.util.MessageUtils
import com.talnerel.lib_mvvm.base.activity.BaseActivity
import com.talnerel.wallet.R
import com.talnerel.wallet.databinding.ActivitySettleCardManagermentBinding
import com.talnerel.wallet.ext.clickWithTrigger
import com.talnerel.wallet.module.settlecard.SettleCardAuthActivity

/**
 * 结算卡展示页面：展示客户基本信息，点击按钮进入结算卡认证页面，返回后重新加载信息。
 */
class ShowSettleCardActivity : BaseActivity<ShowSettleCardViewModel, ActivitySettleCardManagermentBinding>() {

    override fun layoutId(): Int = R.layout.activity_settle_card_managerment

    override fun createObserver() {
        mViewModel.customerInfo.observe(this) { result ->
            handleResult(
                resultState = result,
                onSuccess = { mDatabind.customerInfo = it },
                onError = { MessageUtils.showToast(this, it.errorMsg) },
            )
        }
    }

    override fun initView(savedInstanceState: Bundle?) {
        // The launcher is registered in initView, while the activity is being created, which the
        // activity result API requires. Its callback reloads the info so changes made on the auth
        // screen appear.
        val settleCardLauncher = SettleCardAuthActivity.registerLauncher(this) { mViewModel.loadCustomerInfo() }
        mDatabind.authButton.clickWithTrigger {
            settleCardLauncher.launch(Unit)
        }
        mViewModel.loadCustomerInfo()
    }
}
