package com.talnerel.http.loc

/**
 * Every field is a non-null string, so all must be supplied.
 */
data class SystemLocation (
    var adCode : String,//城市编码
    var address : String,//地址
    var province : String,//省
    var city : String,//市
    var district : String//区
)
