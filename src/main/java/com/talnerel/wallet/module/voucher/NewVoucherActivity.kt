/*
 * Shows the user's vouchers in three tabs (issued, used and expired) and turns a successful result
 * from the view model into a card-read payment. When the view model's loading value becomes true,
 * the selected serial numbers are added to field46 and packed into an intent with the other
 * payment fields. That intent goes to CardReadManager, and this activity is registered as its
 * listener. The card-read callbacks then send the returned intent on to a pay-finish screen.
 */
package com.talnerel.wallet.module.voucher

import android.content.Intent
import android.os.Bundle
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.viewpager2.adapter.FragmentStateAdapter
import com.google.android.material.tabs.TabLayoutMediator
import com.talnerel.base.util.LoadingUtils
import com.talnerel.base.util.LogUtils
import com.talnerel.base.util.MessageUtils
import com.talnerel.http.entity.MyExtra
import com.talnerel.lib_mvvm.base.activity.BaseActivity
import com.talnerel.payment.CardReadListener
import com.talnerel.payment.CardReadManager
import com.talnerel.wallet.R
import com.talnerel.wallet.activity.result.PayFinishActivity
import com.talnerel.wallet.databinding.ActivityNewVoucherBinding
import com.talnerel.wallet.module_hongbao.PayFinishWithHongBaoActivity
import com.talnerel.wallet.util.CouponPayloadBuilder

class NewVoucherActivity : BaseActivity<NewVoucherViewModel, ActivityNewVoucherBinding>(),
    CardReadListener {
    private lateinit var amount: String
    private var vipFlag: Int = 0
    private lateinit var id: String
    private lateinit var buyCount:String
    private lateinit var bankCustomerNo:String
    private lateinit var customerNo:String
    private lateinit var recommendCusNo:String
    private lateinit var selectSerialNos:String//使用的现金券
    private lateinit var field46:String
    private lateinit var myExtra:MyExtra
    private val voucherFragments = ArrayList<VoucherFragment>()
    /**
     * Runs when the view model's loading value emits true. It dismisses the loading dialog before
     * the card-read flow takes over the screen.
     */
    private fun onPaySuccess() {
        LoadingUtils.dismissLoading()
       LogUtils.debug("TAG", "使用的现金券：${selectSerialNos}")
        startVoucherPayment(selectSerialNos)
    }

    private fun showFailureToast() {
        LoadingUtils.dismissLoading()
        MessageUtils.showToast(this, this.getString(R.string.voucher_new_failure))
    }

    override fun layoutId(): Int = R.layout.activity_new_voucher

    /**
     * Null values are ignored. A true value means success and starts payment, and a false value
     * means failure and shows a toast.
     */
    override fun createObserver() {
        mViewModel.loading.observe(this, Observer { it ->
            if (it != null) {
                when (it) {
                    true -> onPaySuccess()
                    false -> showFailureToast()
                }
            }
        })
    }

    override fun initView(savedInstanceState: Bundle?) {
        // With only three pages, a limit of 3 keeps every tab's fragment alive while the user
        // swipes.
        mDatabind.viewPager.offscreenPageLimit = 3
        voucherFragments.add(VoucherFragment.newInstance("ISSUED"))
        voucherFragments.add(VoucherFragment.newInstance("USED"))
        voucherFragments.add(VoucherFragment.newInstance("EXPIRED"))
        val vouchers =
            resources.getStringArray(R.array.voucher_page_title)
        // The adapter hands back the prebuilt fragment instances by position, so list order
        // decides page order.
        mDatabind.viewPager.adapter = object : FragmentStateAdapter(this) {
            override fun getItemCount(): Int = voucherFragments.size

            override fun createFragment(position: Int): Fragment = voucherFragments[position]
        }
        // Titles are read by position from voucher_page_title, so that array needs at least three
        // entries in fragment order.
        TabLayoutMediator(
            mDatabind.tabLayout,
            mDatabind.viewPager
        ) { tab, position -> tab.text = vouchers[position] }.attach()
    }

    /**
     * A null intent is dropped. Otherwise the same intent is redirected to PayFinishActivity, and
     * this screen closes.
     */
    override fun onCardRead(intent: Intent?) {
        if (intent == null) return
        intent.setClass(this, PayFinishActivity::class.java)
        startActivity(intent)
        finish()
    }


    private fun startVoucherPayment(selectSerialNos: String) {
        // field46 is overwritten with the result, so each call feeds the previous result back in
        // as the base.
        field46 = CouponPayloadBuilder.appendTagD1(
            field46,
            selectSerialNos
        )
        val intent = Intent()
        intent.putExtra("amount", amount)
        intent.putExtra("vipFlag", vipFlag)
        intent.putExtra("identifier", id)
        intent.putExtra("buyCount", buyCount)
        intent.putExtra("bankCustomerNo", bankCustomerNo)
        intent.putExtra("customerNo", customerNo)
        intent.putExtra("recommendCusNo", recommendCusNo)
        intent.putExtra("vouchersNos", selectSerialNos)
        intent.putExtra("field46", field46)
        intent.putExtra("myExtra", myExtra)
        // This activity is passed as the listener, so the outcome comes back through its
        // CardReadListener callbacks.
        CardReadManager.getInstance().startReadCard(this,intent,this)
    }

    override fun onCardReadResult(intent: Intent?,hongBao: Boolean) {
        if (intent == null) return
        // On the hongBao branch only the amount and terminalNo extras are passed on, and this
        // activity is not finished.
        if (hongBao) {
            PayFinishWithHongBaoActivity.start(
                this, intent.getStringExtra("amount"),
                intent.getStringExtra("terminalNo")
            )
        } else {
            intent.setClass(this, PayFinishActivity::class.java)
            startActivity(intent)
            finish()
        }

    }
}
