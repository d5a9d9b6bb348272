/*
 * Fetches home-screen data: the activity mark, the newest message and the sudoku app list. Each
 * call turns the base parameters into an encrypted request and sends it through apiService.
 */
package com.talnerel.wallet.repository

import com.talnerel.base.BaseApp
import com.talnerel.base.util.UserInfoUtils
import com.talnerel.http.entity.AppBean
import com.talnerel.http.entity.activity_mark.ActivityMarkEntity
import com.talnerel.http.entity.message.NewMessageBean
import com.talnerel.lib_mvvm.base.ApiResponse
import com.talnerel.lib_mvvm.base.BaseRepository
import com.talnerel.wallet.api.apiService

class HomeRepository : BaseRepository() {
    suspend fun getActivityMark(): ApiResponse<ActivityMarkEntity> {
        // Only the base parameters go into this request.
        val formBody = encryptParams(getBaseParams())
        val request = formBody.build()
        return apiService.fetchActivityMark(request)
    }

    suspend fun getNewMessage(): ApiResponse<NewMessageBean> {
        val params = getBaseParams()
        // The newest-message query also carries the system id and campaign id read from stored
        // user info.
        val systemId = UserInfoUtils.getSystemId(BaseApp.getAppContext())
        params.put("systemId", systemId)
        val campaignId = UserInfoUtils.getCompaignId(BaseApp.getAppContext())
        params.put("campaignId", campaignId)
        val formBody = encryptParams(params)
        val request = formBody.build()
        return apiService.fetchNewMessage(request)
    }

    suspend fun getSudokuApps(): ApiResponse<List<AppBean>> {
        val params = getBaseParams()
        val formBody = encryptParams(params)
        val request = formBody.build()
        return apiService.fetchSudokuApps(request)
    }
}
