/*
 * Pairs two integer maximums, maxDoneCount and maxHasCount, as a plain value type.
 */
package com.weltarix.shopmanager.bean

data class MaxCountData(
    val maxDoneCount:Int,
    val maxHasCount:Int
)
