/*
 * Holds one named tag group: its labels and an integer check flag.
 */
package com.weltarix.shopmanager.bean

data class BrandTagListData(
    val checkFlag: Int,
    val tagList: List<LabelData>,
    val tagName: String
)
