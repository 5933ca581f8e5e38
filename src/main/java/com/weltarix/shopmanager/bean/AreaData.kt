/*
 * Pairs an area's code with its display name.
 */
package com.weltarix.shopmanager.bean

data class AreaData(
    val areaCode: String,
    val areaName: String
)
