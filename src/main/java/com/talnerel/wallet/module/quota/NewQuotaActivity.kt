/*
 * Shows merchant transaction limits for the customer's current level and the level above it, plus
 * limits for authenticated cards. On start, the screen hides the upgrade section and asks the view
 * model for the customer status. The status observer then writes the level label and may reveal
 * the upgrade tip. The quota observer picks which two MerchantQuotaBean tiers to render, based on
 * the level stored in UserInfoUtils. It keeps those two choices in local variables it captures, so
 * they persist from one emission to the next.
 */
package com.talnerel.wallet.module.quota

import android.content.Intent
import android.os.Bundle
import android.text.SpannableString
import android.view.View
import android.widget.TextView
import androidx.lifecycle.Observer
import com.google.gson.Gson
import com.talnerel.base.BaseApp
import com.talnerel.base.util.LogUtils
import com.talnerel.base.util.MessageUtils
import com.talnerel.base.util.UserInfoUtils
import com.talnerel.lib_mvvm.base.activity.BaseActivity
import com.talnerel.wallet.R
import com.talnerel.wallet.activity.bind_card.BindCreditCardActivity
import com.talnerel.wallet.authentication.LevelActivity
import com.talnerel.wallet.databinding.ActivityNewQuotaBinding
import com.talnerel.wallet.ext.clickWithTrigger
import com.talnerel.wallet.quota.AuthedCardQuota
import com.talnerel.wallet.quota.MerchantQuotaBean
import com.talnerel.wallet.util.WalletUtils
import app.util.parseState

class NewQuotaActivity : BaseActivity<NewQuotaViewModel, ActivityNewQuotaBinding>() {


    /**
     * Called by the quota error branch to toast the server's error text.
     */
    fun showMessage(msg: String) {
        MessageUtils.showToast(this, msg)
    }

    /**
     * Fills the authenticated-card panel by looking up its text views by id inside the included
     * layout. A null bean leaves the panel untouched. A null creditCard sets the three limit texts
     * to null, while the T0 line is still formatted through the quota_item_t0 string.
     */
    private fun showAuthedCardQuota(authedCardQuota: AuthedCardQuota?) {
        authedCardQuota?.let {q->
            mDatabind.quotaAuthCard.findViewById<TextView>(R.id.quota_item_credit_line_for_one_time)!!.text = q.creditCard?.single
            mDatabind.quotaAuthCard.findViewById<TextView>(R.id.quota_item_credit_line_for_one_day)!!.text = q.creditCard?.cardDaily
            mDatabind.quotaAuthCard.findViewById<TextView>(R.id.quota_item_credit_line_for_one_day_of_merchant)!!.text = q.creditCard?.cusDaily
            mDatabind.quotaAuthCard.findViewById<TextView>(R.id.quota_item_t0)!!.text = getString(R.string.quota_item_t0, q.t0)
        }

    }

    /**
     * Writes the current tier into the quotaCurrent panel. A null bean, as chosen for level "11",
     * leaves the panel as laid out.
     */
    private fun showCurrentMerchantQuota(currentMerchantQuota: MerchantQuotaBean?) {
        currentMerchantQuota?.let { currentQuota ->
            try {
                mDatabind.quotaCurrent.tvQuotaMagnetic.text = getString(R.string.quota_item_magnetic, currentQuota.magneticCard)
                mDatabind.quotaCurrent.tvQuotaCreditSingle.text = currentQuota.creditCard?.single
                mDatabind.quotaCurrent.tvQuotaCreditCardDaily.text = currentQuota.creditCard?.cardDaily
                mDatabind.quotaCurrent.tvQuotaCreditCusDaily.text = currentQuota.creditCard?.cusDaily

                mDatabind.quotaCurrent.tvQuotaDebitSingle.text = currentQuota.debitCard?.single
                mDatabind.quotaCurrent.tvQuotaDebitCardDaily.text = currentQuota.debitCard?.cardDaily
                mDatabind.quotaCurrent.tvQuotaDebitCusDaily.text = currentQuota.debitCard?.cusDaily
            } catch (e: Exception) {
                MessageUtils.showToast(this, getString(R.string.data_acquisition_exception))
                e.printStackTrace()
            }

            // Unlike the higher tier, a missing t0 here is formatted as "0".
            mDatabind.quotaCurrent.tvQuotaT0.text = getString(R.string.quota_item_t0, currentQuota.t0 ?: "0")

        }
    }

    /**
     * Does the same work as the current-tier rendering for the quotaNext panel, but without the
     * exception guard or the t0 default. The quota observer calls it only with a non-null tier.
     */
    private fun showHigherMerchantQuota(higherQuota: MerchantQuotaBean?) {
        higherQuota?.let { higher ->
            mDatabind.quotaNext.tvQuotaMagnetic.text = getString(R.string.quota_item_magnetic, higher.magneticCard)
            mDatabind.quotaNext.tvQuotaCreditSingle.text = higher.creditCard?.single
            mDatabind.quotaNext.tvQuotaCreditCardDaily.text = higher.creditCard?.cardDaily
            mDatabind.quotaNext.tvQuotaCreditCusDaily.text = higher.creditCard?.cusDaily

            mDatabind.quotaNext.tvQuotaDebitSingle.text = higher.debitCard?.single
            mDatabind.quotaNext.tvQuotaDebitCardDaily.text = higher.debitCard?.cardDaily
            mDatabind.quotaNext.tvQuotaDebitCusDaily.text = higher.debitCard?.cusDaily
            mDatabind.quotaNext.tvQuotaT0.text = getString(R.string.quota_item_t0, higher.t0)
        }
    }

    override fun initView(savedInstanceState: Bundle?) {

        // The upgrade section stays hidden until the customer status arrives with a numeric level
        // other than "44".
        mDatabind.llQuotaUpgrade.visibility = View.GONE
        // The header's right-hand text is hidden on this screen.
        mDatabind.quotaHead.rightTv.visibility = View.GONE
        mDatabind.tvQuotaLevel.clickWithTrigger {
            startActivity(Intent(this@NewQuotaActivity, LevelActivity::class.java))
        }
        mDatabind.tvQuotaToLevel.clickWithTrigger {
            startActivity(Intent(this@NewQuotaActivity, LevelActivity::class.java))
        }
        mDatabind.tvQuotaBindCard.clickWithTrigger {
            val intent = Intent(this@NewQuotaActivity, BindCreditCardActivity::class.java)
            // The bind screen is opened with a fixed pair of extras: the "flag" string "noPass"
            // and the "flag_credit" int 1.
            intent.putExtra("flag", "noPass")
            intent.putExtra("flag_credit", 1)
            startActivity(intent)
        }
        // Starts the whole chain. A successful status response stores the level and then requests
        // the quota, so both observers are fed from this one call.
        mViewModel.loadCustomerStatus()
    }

    override fun layoutId(): Int = R.layout.activity_new_quota
    override fun createObserver() {

        // Declared outside the observers so the last selection survives between quota emissions. A
        // stored level other than "11" to "44" matches no branch and reuses whatever an earlier
        // emission chose.
        var currentQuotaBean: MerchantQuotaBean? = null
        var higherQuotaBean: MerchantQuotaBean? = null

        mViewModel.customerStatus.observe(this, Observer {
            LogUtils.debug("Tag", "customerStatusBean getsuc")
            val customerLevel = it?.customerTypeLevel

            // The label gets a trailing " >" next to the level name, since tapping this text opens
            // LevelActivity.
            mDatabind.tvQuotaLevel.text = WalletUtils.merchantTypeLabel(customerLevel) + " >"
            // Every numeric level except "44" shows the tip below; a missing or non-numeric level
            // leaves it hidden. For example, "22" becomes 33, and the tip names the "33" label as
            // the next level.
            val levelCode = customerLevel?.toIntOrNull()
            if (!"44".equals(customerLevel, ignoreCase = true) && levelCode != null) {//专业商户不显示提升额度
                mDatabind.llQuotaUpgrade.visibility = View.VISIBLE
                // the next level's code is the current one plus 11
                showIdentifyTips(
                    WalletUtils.merchantTypeLabel(customerLevel),
                    WalletUtils.merchantTypeLabel(((levelCode + 11).toString()))
                )
            }
        })

        // parseState sends the Result2 either to the success branch with the QuotaBean or to the
        // error branch with its errorMsg.
        mViewModel.quotaState.observe(this, Observer { resultState ->


            parseState(
                resultState = resultState,
                onSuccess = { quotaBean ->
                    LogUtils.json2("quota data", Gson().toJson(quotaBean))

                    when (UserInfoUtils.getCustomerTypeLevel(BaseApp.getAppContext())) {
                        "11" -> {
                            currentQuotaBean = null
                            higherQuotaBean = quotaBean?.baseCustomer
                        }
                        "22" -> {
                            currentQuotaBean = quotaBean?.baseCustomer
                            higherQuotaBean = quotaBean?.authCustomer
                        }
                        "33" -> {
                            currentQuotaBean = quotaBean?.authCustomer
                            higherQuotaBean = quotaBean?.gettAuthCustomer()
                        }
                        "44" -> {
                            currentQuotaBean = quotaBean?.gettAuthCustomer()
                            higherQuotaBean = null
                        }
                    }

                    showCurrentMerchantQuota(currentQuotaBean)
                    higherQuotaBean?.let { showHigherMerchantQuota(it) }

                    showAuthedCardQuota(quotaBean?.authCard)

                },
                onError = {
                    showMessage(it.errorMsg)
                }
            )

        })
    }

    /**
     * Formats the upgrade tip with the next level's label. The text is wrapped in a
     * SpannableString that carries no spans here.
     */
    private fun showIdentifyTips(customerStatusBean: String, nextLevel: CharSequence) {
        val str = getString(R.string.quota_auth_identify_tips, nextLevel)

        val spannableString =
            SpannableString(str)
        mDatabind.tvQuotaTips.text = spannableString


    }

}
