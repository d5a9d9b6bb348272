/*
 * A two-wheel dialog for choosing a province and then one of its cities from BankInfoBean lists
 * supplied by the caller. onCreateView inflates the layout and wires both buttons. onResume fills
 * both wheels, selects the first entries and starts observing the view model's cityResult. Turning
 * the province wheel records a pending province and requests its cities; when they arrive, the
 * city wheel is replaced, the pending province becomes the selection and the first city is chosen.
 * Submit passes the current pair to confirmListener and dismisses.
 */
package com.talnerel.wallet.module.settlecard

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.DialogFragment
import androidx.lifecycle.ViewModelProvider
import app.util.parseState as observeResult
import com.bigkoo.pickerview.adapter.ArrayWheelAdapter
import com.contrarywind.view.WheelView
import com.google.gson.Gson
import com.talnerel.wallet.R
import com.talnerel.wallet.bean.BankInfoBean
import com.talnerel.wallet.ext.clickWithTrigger

class ShowBankAddressDialog(
    val provinceCodeList: List<BankInfoBean>,
    private val cityCodeList: List<BankInfoBean>,
    val confirmListener: OnConfirmListener
) : DialogFragment() {

    private lateinit var options2: WheelView

    private lateinit var options1: WheelView

    private lateinit var btnSubmit: View

    private lateinit var btnCancel: View

    private lateinit var selectProvince: BankInfoBean

    private lateinit var selectCity: BankInfoBean

    /**
     * Keeps the wheel's province until its cities load, so the reported province and city stay a
     * matching pair.
     */
    private var pendingProvince: BankInfoBean? = null

    /**
     * ViewModelProvider(this) scopes the view model to this dialog, not to the host screen.
     */
    val viewModel: SettleCardAuthViewModel by lazy { ViewModelProvider(this).get(SettleCardAuthViewModel::class.java) }

    private fun onProvinceSelected(index: Int) {
        // selectProvince is left unchanged here, so if the city request fails, submit still
        // reports the earlier pair.
        this.pendingProvince = provinceCodeList[index]
        viewModel.findCityByCode(provinceCodeList[index].code)
    }

    private fun onCitySelected(index: Int) {
        // Reads from the adapter rather than cityCodeList because createObserver swaps the adapter
        // after each province change.
        this.selectCity = options2.adapter.getItem(index) as BankInfoBean
        Gson().toJson(options2.adapter.getItem(index))
    }

    private fun bindViews(root: View) {
        options1 = root.findViewById<View>(R.id.options1) as WheelView
        options1.setCyclic(false)
        options2  = root.findViewById<View>(R.id.options2) as WheelView
        options2.setCyclic(false)
        btnSubmit = root.findViewById<View>(R.id.btnSubmit)!!
        btnCancel = root.findViewById<View>(R.id.btnCancel)!!
        btnSubmit.clickWithTrigger {
            // Both selections are lateinit and are first set in onResume.
            confirmListener?.onConfirm(selectProvince, selectCity)
            dismiss()
        }
        btnCancel.clickWithTrigger {
            dismiss()
        }
    }

    interface  OnConfirmListener {
        fun onConfirm(province: BankInfoBean, city: BankInfoBean)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        var view = inflater.inflate(R.layout.pickerview_address_layout,container)
        bindViews(view)
        return view
    }

    override fun onResume() {
        super.onResume()
        // Everything here is reset on each resume, so returning to the dialog starts again at the
        // first province and city.
        options1.setOnItemSelectedListener { onProvinceSelected(it) }
        options2.setOnItemSelectedListener { onCitySelected(it) }
        options1.setAdapter(ArrayWheelAdapter(provinceCodeList))
        options1.setCurrentItem(0)
        // Index 0 requires both lists to be non-empty, and an empty list throws here.
        this.selectProvince = provinceCodeList[0]
        options2.setAdapter(ArrayWheelAdapter(cityCodeList))
        options2.setCurrentItem(0)
        this.selectCity = cityCodeList[0]
        // Runs after options2 has an adapter, because the callback replaces that adapter.
        createObserver()
    }



    fun createObserver() {
        viewModel.cityResult.observe(this, {
            observeResult(it, { data ->
                options2.adapter = ArrayWheelAdapter(data.openingPlaces)
                options2.setCurrentItem(0)
                // Only at this point does the pending province become selectProvince, paired with
                // its first city. For example, turning to the third province and submitting before
                // its cities arrive still reports the old province and city.
                pendingProvince?.let { p -> this.selectProvince = p }
                this.selectCity = options2.adapter.getItem(0) as BankInfoBean
                Gson().toJson(options2.adapter.getItem(0))
            },{
                //无数据 无需处理
            })
        })
    }
}
