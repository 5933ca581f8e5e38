package com.weltarix.shopmanager.bean

import com.weltarix.shopmanager.manager.AccountManager

/**
 * 男神女神照列表参数
 */
data class FaceImageListParams (
        var areaCode: String = AccountManager.getInstance().areaCode,
        var personCode: Int,
        var token: String = AccountManager.getInstance().token
)
