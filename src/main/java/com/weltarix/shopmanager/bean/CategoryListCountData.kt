/*
 * Pairs a brand name with an integer intent count.
 */
package com.weltarix.shopmanager.bean

data class CategoryListCountData(
    val brandName: String,
    val intentCount: Int
)
