package com.weltarix.shopmanager.bean

/**
 * 男神女神照列表返回数据
 */
data class FaceImageListResult (
        val success: Int,
        val data: List<FaceImageData>,
        val message: String
)
