/*
 * Builds the merchant's profile screen and passes every user action on it to a presenter. initView
 * styles the header bar, creates MinePresenterImpl with this fragment as its MineView and starts
 * it, enlarges text in accessibility mode, and binds each row's click to one presenter call. The
 * show methods implement MineView, which writes customer name, number, type and balance into the
 * bound views. onResume and a successful return for request code 100 both trigger a reload of type
 * and balance. onResume dereferences presenter with !!, so initView must have assigned it first.
 */
package com.talnerel.wallet.main.mine

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import com.talnerel.base.util.UserInfoUtils
import com.talnerel.lib_mvvm.base.fragment.BaseFragment
import com.talnerel.wallet.R
import com.talnerel.wallet.databinding.NewFragmentMineDetailBinding
import com.talnerel.wallet.ext.clickWithTrigger
import com.talnerel.wallet.ext.clickWithRead
import com.talnerel.wallet.module.setup.SetUpActivity
import com.talnerel.wallet.module.setup.SetUpViewModel
import com.talnerel.wallet.util.WalletUtils

class MineFragment : BaseFragment<SetUpViewModel, NewFragmentMineDetailBinding>(), MineView {
    /**
     * Null until initView runs; click handlers mix ?. and !!, so only the !! ones throw if it is
     * unset.
     */
    private var presenter: MinePresenter? = null
    override fun initView(savedInstanceState: Bundle?) {
        mDatabind.evVip.visibility = View.VISIBLE
        mDatabind.headBar.setBgColor(resources.getColor(R.color.base_bg_color))
        mDatabind.headBar.setTitle(resources.getString(R.string.mine))
        mDatabind.headBar.setLeftIconVisibility(View.GONE)
        mDatabind.headBar.setRightIconBitmap(R.mipmap.icon_more)
        // The !! throws if the head bar exposes no right icon view at this point.
        mDatabind.headBar.rightIcon!!.scaleType = ImageView.ScaleType.CENTER
        // Top padding equals the status bar height so the bar's content sits below it; 0 when the
        // platform resource is not found.
        mDatabind.headBar.setPadding(0, getStatusBarHeight(requireContext()), 0, 0)
        mDatabind.headBar.setRightIconListener {
            startActivity(
                Intent(
                    activity,
                    SetUpActivity::class.java
                )
            )
        }
        // Created before the click bindings below, whose lambdas read presenter when they fire.
        presenter = MinePresenterImpl(this)
        presenter?.start()
        // Checked once per initView, so a change in the accessibility setting applies only when
        // the view is built again.
        if (UserInfoUtils.isAccessibility()){
            mDatabind.tvUsername.setTextSize(24f)
            mDatabind.tvMerchantNo.setTextSize(17f)
            mDatabind.tvCustomerLevel.setTextSize(16f)
            mDatabind.tvBalance.setTextSize(20f)
            mDatabind.tvBalanceLabel.setTextSize(20f)
            mDatabind.evRates.setTitleTextSize(20f)
            mDatabind.evQuota.setTitleTextSize(20f)
            mDatabind.evVip.setTitleTextSize(20f)
            mDatabind.evSettleCard.setTitleTextSize(20f)
            mDatabind.evCreditCardManager.setTitleTextSize(20f)
            mDatabind.evCustomerList.setTitleTextSize(20f)
            mDatabind.evDeviceManager.setTitleTextSize(20f)
            mDatabind.evSpeakerList.setTitleTextSize(20f)
            mDatabind.evDeviceOpenFee.setTitleTextSize(20f)
            mDatabind.evVouchers.setTitleTextSize(20f)
            mDatabind.evPrivacyAgreement.setTitleTextSize(20f)
            mDatabind.evHelpCenter.setTitleTextSize(20f)
            mDatabind.evCustomerService.setTitleTextSize(20f)
        }

        mDatabind.tvUsername.clickWithTrigger {
            presenter!!.openCustomerInfo()
        }
        // clickWithRead receives the row's title text along with the action, while
        // clickWithTrigger on the username and level labels takes only the action.
        mDatabind.evRates.clickWithRead(mDatabind.evRates.getmTitle()) {
            presenter!!.openUnionRate()
        }
        // The label text is read once here, so later changes to tvBalanceLabel are not passed to
        // clickWithRead.
        mDatabind.llBalance.clickWithRead(mDatabind.tvBalanceLabel.text.toString()) {
            presenter!!.openBalance()
        }
        mDatabind.evCreditCardManager.clickWithRead(mDatabind.evCreditCardManager.getmTitle()) {
            presenter!!.openBankCardList()
        }
        mDatabind.evVouchers.clickWithRead(mDatabind.evVouchers.getmTitle()) {
            presenter!!.openVoucher()
        }
        mDatabind.evDeviceManager.clickWithRead(mDatabind.evDeviceManager.getmTitle()) {
            presenter!!.openDeviceTab()
        }
        mDatabind.evSpeakerList.clickWithRead(mDatabind.evSpeakerList.getmTitle()) {
            presenter!!.openSpeakerList()
        }
        mDatabind.evDistributeNetwork.clickWithRead(mDatabind.evDistributeNetwork.getmTitle()) {
            presenter!!.openDistributeNetwork()
        }
        mDatabind.evDeviceOpenFee.clickWithRead(mDatabind.evDeviceOpenFee.getmTitle()) {
            presenter!!.openNewDevice()
        }
        mDatabind.evCustomerList.clickWithRead(mDatabind.evCustomerList.getmTitle()) {
            presenter?.openSwitchCustomer()
        }

        mDatabind.evQuota.clickWithRead(mDatabind.evQuota.getmTitle()){
            presenter!!.openQuota()
        }
        mDatabind.evCustomerService.clickWithRead(mDatabind.evCustomerService.getmTitle()){
            presenter!!.openOnlineService()
        }
        mDatabind.evHelpCenter.clickWithRead(mDatabind.evHelpCenter.getmTitle()){
            presenter?.openHelperCenter()
        }
        mDatabind.evPrivacyAgreement.clickWithRead(mDatabind.evPrivacyAgreement.getmTitle()){
            presenter!!.openPrivacyAgreement()
        }
        mDatabind.evSettleCard.clickWithRead(mDatabind.evSettleCard.getmTitle()){
            presenter!!.openSettleCardList()
        }
        mDatabind.evVip.clickWithRead (mDatabind.evVip.getmTitle()){
            presenter?.openVip()
        }

        mDatabind.tvCustomerLevel.clickWithTrigger {
            presenter?.openLevel()
        }

    }


    override fun layoutId(): Int {
        return R.layout.new_fragment_mine_detail
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Refreshes the header from UserInfoUtils's stored values directly, then asks the
        // presenter for a fresh balance.
        if (requestCode == 100 && resultCode == Activity.RESULT_OK) {
            showUsername(UserInfoUtils.getCustomerName(currentContext))
            showCustomerId(UserInfoUtils.getMerchantCode(currentContext))
            showCustomerType(WalletUtils.merchantTypeLabel(UserInfoUtils.getCustomerTypeLevel(currentContext)))
            presenter?.loadBalance()
        }
    }

    override fun onResume() {
        super.onResume()
        // Runs on every resume, including the first, so type and balance reload each time the
        // screen comes back.
        presenter!!.loadCustomerType()
        presenter!!.loadBalance()
    }
    override fun showUsername(username: String) {
        // An empty name keeps whatever text the label already shows.
        if (!TextUtils.isEmpty(username)) {
            mDatabind.tvUsername.text = username
        }
    }

    override fun showBalance(balance: String) {
        if (mDatabind.rootLayout != null) {
            // A balance of "12.50" is shown as "12.50元".
            mDatabind.tvBalance.text = "${balance}元"
        }
    }

    override fun showCustomerId(customerId: String) {
        // A customerId of "A001" is shown as "商户号A001".
        mDatabind.tvMerchantNo.text = String.format("商户号%s", customerId)
    }

    override fun showCustomerType(customerType: String) {
        // Hides the label when the type is empty; nothing here sets it visible again, so once
        // hidden it stays hidden after later non-empty values.
        if (TextUtils.isEmpty(customerType)){
            mDatabind.tvCustomerLevel.visibility = View.GONE
        }
        mDatabind.tvCustomerLevel.text=customerType
    }

    /**
     * The hosting activity, or null while the fragment is not attached.
     */
    override fun getCurrentContext(): Context? {
        return activity
    }

    companion object {
        /**
         * Any bundle, including null, becomes the fragment's arguments unchanged.
         */
        fun newInstance(bundle: Bundle?): MineFragment {
            val fragment = MineFragment()
            fragment.arguments = bundle
            return fragment
        }

        //获取状态栏高度
        fun getStatusBarHeight(context: Context): Int {
            // Stays 0 when the lookup below finds no resource, because getIdentifier returns 0 for
            // an unknown name.
            var result = 0
            var resourceId = context.resources
                .getIdentifier("status_bar_height", "dimen", "android")
            if (resourceId > 0) {
                result = context.resources.getDimensionPixelSize(resourceId)
            }
            return result
        }
    }
}
