/*
 * Shows the activation fee and notice page for one device. A device can arrive in the intent under
 * "chooseDev". Either way the device list is fetched through OpenDeviceViewModel, and
 * createObserver then either renders the given device or lets the user pick one. setDeviceInfo
 * fills in the amounts and loads the notice URL, so currentDev must be assigned before it runs. A
 * failed or empty fetch switches to the empty view instead.
 */
package com.talnerel.wallet.module.opendevice

import android.os.Bundle
import android.view.Gravity
import android.view.View
import androidx.core.text.HtmlCompat
import com.talnerel.base.util.UrlUtils
import com.talnerel.wallet.bean.ActivationDevBean
import com.talnerel.lib_mvvm.base.activity.BaseActivity
import com.talnerel.base.util.MessageUtils
import com.talnerel.wallet.R
import com.talnerel.wallet.databinding.ActivityNewOpenDeviceBinding
import com.talnerel.wallet.model.OpenDeviesInfo
import com.talnerel.wallet.util.AmountFormatter
import com.talnerel.wallet.widget.DeviceSelectDialog
import app.util.parseState as handle

class NewOpenDeviceActivity : BaseActivity<OpenDeviceViewModel, ActivityNewOpenDeviceBinding>() {

    /**
     * Decides whether a successful fetch goes straight to setDeviceInfo or to the device picker.
     */
    private var hasChosenDev: Boolean = false
    /**
     * Assigned from the intent extra or from the fetched list. setDeviceInfo and loadNoticeUrl
     * read it, so it must be set before either runs.
     */
    private lateinit var currentDev: ActivationDevBean

    override fun initView(savedInstanceState: Bundle?) {
        mDatabind.idIncludeTitle.rightTv.visibility = View.GONE
        mDatabind.idIncludeTitle.title = getString(R.string.device_open_fee_desc)

        loadIntentDevice()
    }

    private fun loadIntentDevice() {
        if (intent != null) {
            if (intent.hasExtra("chooseDev")) {
                val textExtra = intent.getSerializableExtra("chooseDev")
                currentDev = textExtra as ActivationDevBean
                hasChosenDev = true
            }
        }

        // The list is fetched even when a device came in the intent, because the total amount and
        // the reselect dialog come from that result.
        mViewModel.getActivationDevList()
    }


    override fun createObserver() {
        mViewModel.devListLiveData.observe(this, { resultState ->
            handle(
                resultState,
                onSuccess = {
                    if (it.list?.isEmpty() ?: !hasChosenDev) {
                        MessageUtils.showToast(
                            this@NewOpenDeviceActivity,
                            resources.getString(R.string.open_dialog_msg_no_device)
                        )
                        showEmptyState()
                    } else {

                        // A device passed in by the caller is shown directly; otherwise one is picked from the list
                        if (hasChosenDev) {
                            setDeviceInfo(it)
                        } else {
                            showDevList(it)
                        }
                    }
                },
                onError = {
                    MessageUtils.showToast(
                        this@NewOpenDeviceActivity,
                        resources.getString(R.string.open_dialog_msg_fetch_devices_failed)
                    )
                    showEmptyState()
                }
            )
        })
    }

    private fun showEmptyState() {
        mDatabind.includeEmptyView.visibility = View.VISIBLE
        mDatabind.scrollView.visibility = View.GONE
    }

    private fun setDeviceInfo(it: OpenDeviesInfo) {
        showLoading()
        mDatabind.tvOpenDeviceSn.text =
            ("你已选择设备" + currentDev.pos_sn)
        // Tapping the serial row reopens the picker over the same fetched result, so the user can
        // switch devices without a new request.
        mDatabind.rlOpenDeviceSnLayout.setOnClickListener { _ ->
            showDevList(it)
        }
        mDatabind.tvTotalAmount.text = HtmlCompat.fromHtml(
            "金额为人民币<font color=\"#000000\">¥" + AmountFormatter.formatAmount(currentDev.fee_amount) + "元</font>",
            0
        )
        mDatabind.tvAmt1.text = HtmlCompat.fromHtml(
            "金额为人民币<font color=\"#000000\">¥" + AmountFormatter.formatAmount(it.totalAmt) + "元</font>",
            0
        )


        loadNoticeUrl()
    }

    private fun loadNoticeUrl() {
        mDatabind.wvAgree.settings.textZoom = 70
        val wvAgree = mDatabind.wvAgree
        // The page path ends with the current device's activ_no, so each device loads its own
        // notice.
        wvAgree.loadUrl(UrlUtils.getAppServerUrl() + "noticeHandle/cashCouponUseDesc/" + currentDev.activ_no)
    }

    private fun showLoading() {
        mDatabind.includeEmptyView.visibility = View.GONE
        mDatabind.scrollView.visibility = View.VISIBLE
    }

    private fun showDevList(it: OpenDeviesInfo) {
        val deviceList = it.list

        // With two or more devices, a dialog lets the user choose; a pick replaces currentDev,
        // re-renders and closes the dialog.
        if (deviceList != null && deviceList.size > 1) {
            val ppw = DeviceSelectDialog(this, deviceList)
            ppw.showAtLocation(
                mDatabind.tvOpenDeviceSn,
                Gravity.CENTER,
                0,
                0
            )
            ppw.setOnItemClickListener { position ->
                currentDev = deviceList[position]
                setDeviceInfo(it)
                ppw.dismiss()
            }

        } else {

            // With exactly one device, the serial row is hidden because there is nothing to switch
            // to, and that device is used directly.
            if (deviceList!!.size == 1) {
                mDatabind.rlOpenDeviceSnLayout.visibility = View.GONE
            }

            currentDev = deviceList[0]

            setDeviceInfo(it)
        }
    }

    override fun layoutId() = R.layout.activity_new_open_device


}
