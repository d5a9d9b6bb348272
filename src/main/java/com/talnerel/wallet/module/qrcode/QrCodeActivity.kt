/*
 * Drives a payment screen. It reads a UnionPayTradeParam from the launching intent, shows the
 * merchant name and formatted amount, and submits the trade through QrCodeViewModel. It also runs
 * a one-second countdown on the main thread. Submission results come back through
 * payResultLiveData, which is observed in createObserver.
 */
package com.talnerel.wallet.module.qrcode

import android.os.Bundle
import android.text.TextUtils
import app.util.parseState
import com.google.gson.Gson
import com.talnerel.base.util.LogUtils
import com.talnerel.base.util.UserInfoUtils
import com.talnerel.http.entity.union_pay.UnionPayTradeParam
import com.talnerel.lib_mvvm.base.activity.BaseActivity
import com.talnerel.wallet.R
import com.talnerel.wallet.databinding.ActMyQrcodeBinding
import com.talnerel.wallet.util.AmountFormatter
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.disposables.Disposable
import java.util.Locale
import java.util.concurrent.TimeUnit

/**
 * desc   : 二维码展示界面
 */
class QrCodeActivity : BaseActivity<QrCodeViewModel, ActMyQrcodeBinding>() {

    override fun createObserver() {
        // Logs every result as JSON before handing it to parseState.
        mViewModel.payResultLiveData.observe(this) {
            LogUtils.info("QrCodeActivity", Gson().toJson(it))
            parseState(
                it,
                onSuccess = {
                },
                onError = {

                }
            )
        }
    }

    override fun layoutId(): Int {
        return R.layout.act_my_qrcode
    }

    /**
     * Start value of the countdown. It is never decremented; the time left is derived from the
     * tick count instead.
     */
    val remainSeconds = 59

    /**
     * Set by startCountdown, so calling stopCountdown first throws because the property is still
     * uninitialized.
     */
    lateinit var countdownDisposable: Disposable

    val unionPayTradeParam: UnionPayTradeParam
        get() {
            val intent = intent
            // Read from the intent on every access, and a missing extra makes the non-null cast
            // throw.
            return intent.getSerializableExtra("unionPayTradeParam") as UnionPayTradeParam
        }

    override fun initView(savedInstanceState: Bundle?) {
        //开启定时器
        startCountdown()
        //商户信息
        val customerName = UserInfoUtils.getCustomerName(this)
        if (customerName != null) {
            mDatabind.tvMerchantName.text = "商户名称：$customerName"
        }
        //金额显示
        if (!TextUtils.isEmpty(unionPayTradeParam.payAmount)) {
            mDatabind.tvAmount.text =
                getString(
                    R.string.format_wechat_scan_pay,
                    AmountFormatter.formatAmount(unionPayTradeParam.payAmount)
                )
        }

        //上送交易订单
        mViewModel.submitTradeParam(unionPayTradeParam)
    }

    /**
     * 开启定时器
     */
    fun startCountdown() {
        // interval emits 0, 1, 2 and so on, one value per second, so timeLeft shows 59 at the
        // first tick and 0 after sixty seconds. At tick 60 it is -1, and the subscription is
        // disposed.
        countdownDisposable = Observable.interval(1, TimeUnit.SECONDS)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe { l: Long ->
                val timeLeft = remainSeconds - l
                if (timeLeft < 0) {
                    stopCountdown()
                } else {
                    mDatabind.tvLiftTime.text = String.format(Locale.getDefault(), "%dS", timeLeft)
                }
            }
    }

    fun stopCountdown() {
        countdownDisposable.dispose()
    }
}
