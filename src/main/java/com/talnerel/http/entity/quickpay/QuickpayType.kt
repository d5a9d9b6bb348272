package com.talnerel.http.entity.quickpay

/**
 * 快捷支付方式：
 * SMS_CODE(交易短信)
 * PAY_PASSWORD(交易密码)
 * MAG_QUICK_PAY(磁条卡快捷)
 */
data class QuickpayType (
    var quickPayMode: String,//快捷支付方式：SMS_CODE(交易短信)、PAY_PASSWORD(交易密码) 、MAG_QUICK_PAY(磁条卡快捷)
    var htmlContent: String  //获取返回H5显示的内容
)
