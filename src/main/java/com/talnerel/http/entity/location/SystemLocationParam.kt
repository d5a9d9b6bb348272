/*
 * Request parameters carrying a longitude and a latitude, both as strings.
 */
package com.talnerel.http.entity.location

import com.talnerel.http.core.api.RequestParam

data class SystemLocationParam (
    var longitude: String,  //定位经度
    var latitude: String    //定位纬度
):RequestParam()
