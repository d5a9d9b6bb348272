package com.talnerel.wallet.model

/**
 * 认证图片结果
 */
data class IdAuthPicResult(
        var nextPage: String
)
