/*
 * One page of items, which may be null, together with the total page count.
 */
package com.talnerel.lib_mvvm.base

/**
 * 分页数据：当前页的数据和分页信息
 */
data class PageDataResponse<T>(
    val pageData: List<T>?,
    val pageInfo: PageInfo
) {
    data class PageInfo(
        val totalNumberOfPages: Int
    )
}
