package com.weltarix.shopmanager.bean

/**
 * 标签列表
 */
data class LabelList(
        // 标签名称
        var tagName: String,
        // 标签列表
        var tagValues: List<String>
)
