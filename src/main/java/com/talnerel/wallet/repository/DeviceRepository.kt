/*
 * Builds device-binding and device-list requests on top of BaseRepository. Each method starts from
 * getBaseParams, adds its own fields, passes the map through encryptParams, builds the result and
 * sends it with the shared apiService. All four are suspend functions, so callers run them from a
 * coroutine.
 */
package com.talnerel.wallet.repository

import com.talnerel.base.BaseApp
import com.talnerel.base.util.UserInfoUtils
import com.talnerel.lib_mvvm.base.ApiResponse
import com.talnerel.lib_mvvm.base.BaseRepository
import com.talnerel.wallet.api.apiService
import com.talnerel.wallet.bean.MobileBrandBean
import com.talnerel.wallet.model.PosList

class DeviceRepository : BaseRepository() {
    init {
        toString()
    }

    suspend fun bindDevice(
        bluetoothName: String?, bluetoothAdress: String?, posSn: String?,
        latitude: String?, longitude: String?, cityCode: String?
    ): ApiResponse<Any> {
        val params = getBaseParams()
        // Bluetooth name, address and serial number are asserted non-null and throw
        // NullPointerException when absent, while latitude, longitude and city code are put as
        // given.
        params.put("bluetoothName", bluetoothName!!)
        params.put("bluetoothAdress", bluetoothAdress!!)
        params.put("posSn", posSn!!)
        params.put("latitude", latitude)
        params.put("longitude", longitude)
        params.put("cityCode", cityCode)
        val formBody = encryptParams(params)
        val request = formBody.build()
        return apiService.bindEquipment(request)
    }

    suspend fun bindDevAndCreateCus(
        bluetoothName: String?, bluetoothAdress: String?, posSn: String?,
        latitude: String?, longitude: String?, cityCode: String?
    ): ApiResponse<Any> {
        val params = getBaseParams()
        // Sends the same fields as bindDevice plus the stored customer name, and targets the
        // bind-and-create-customer endpoint.
        val customerName = UserInfoUtils.getCustomerName(BaseApp.getAppContext())
        params.put("customerName", customerName)
        params.put("bluetoothName", bluetoothName!!)
        params.put("bluetoothAdress", bluetoothAdress!!)
        params.put("posSn", posSn!!)
        params.put("latitude", latitude)
        params.put("longitude", longitude)
        params.put("cityCode", cityCode)
        val formBody = encryptParams(params)
        val request = formBody.build()
        return apiService.bindAndCreateCustomer(request)
    }

    suspend fun findBindList(): ApiResponse<PosList> {
        // No fields beyond the base parameters are sent.
        val formBody = encryptParams(getBaseParams())
        val request = formBody.build()
        return apiService.fetchBoundPosList(request)
    }

    suspend fun getBleDeviceList(): ApiResponse<List<MobileBrandBean>> {
        val formBody = encryptParams(getBaseParams())
        val request = formBody.build()
        return apiService.fetchMposMobileModels(request)
    }
}
