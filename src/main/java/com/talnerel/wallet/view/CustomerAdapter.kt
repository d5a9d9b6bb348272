/*
 * Binds each Customer to one row of the customer list, filling the name, agency and creation-time
 * texts, or blank placeholders when the customer has no short name. A check icon marks the row
 * whose customerNo equals the merchant code stored in UserInfoUtils. That code is re-read on every
 * bind, so refreshing the adapter after a switch moves the check mark.
 */
package com.talnerel.wallet.view

import com.talnerel.base.BaseApp
import com.talnerel.base.adapter.BaseRecyclerAdapter
import com.talnerel.base.adapter.SmartViewHolder
import com.talnerel.wallet.bean.Customer
import com.talnerel.base.util.UserInfoUtils
import com.talnerel.wallet.R

class CustomerAdapter(private val activity: SwitchCustomerActivity) :
    BaseRecyclerAdapter<Customer>(R.layout.customer_list_item) {

    override fun onBindItem(holder: SmartViewHolder?, model: Customer, position: Int) {
        // The short name only decides which branch runs, while the text shown comes from
        // customerFullName; a null or "" short name takes the else branch.
        if ("" != model.customerShortName
            && model.customerShortName != null
        ) {

            val custName = model.customerFullName

            // If the full name is "", the name view is not set here and keeps whatever text it
            // already held.
            if ("" != custName) {
                holder?.setText(R.id.customer_item_name, custName)
            }

            if(model.partnerName != null && "" != model.partnerName){
                holder?.setText(R.id.customer_item_agency, "所属代理商" + model.partnerName)
            } else {
                holder?.setText(R.id.customer_item_agency, "暂无所属代理商")
            }

            if(null != model.createTime && "" != model.createTime){
                holder?.setText(R.id.customer_item_time ,"创建时间 " + model.createTime)
            }
        } else {
            // In this branch the agency row gets the unknown-customer text; name and time are cleared.
            holder?.setText(R.id.customer_item_name, "")
            holder?.setText(R.id.customer_item_time, "")
            holder?.setText(R.id.customer_item_agency, activity.getString(R.string.unkonw_custom))
        }


        // The merchant code is read again for each row, so a redraw alone is enough to move the
        // mark after a switch.
        if(UserInfoUtils.getMerchantCode(BaseApp.getAppContext()).equals(model.customerNo)){
            //当前商户
            holder?.show(R.id.customer_item_check_iv)
            holder?.setImage(R.id.customer_item_check_iv, R.mipmap.checked)
        } else {
            holder?.hide(R.id.customer_item_check_iv)
        }

    }

}
