/*
 * Holds visitor intent counts, a sum and three ratio levels, all plain integers.
 */
package com.weltarix.shopmanager.bean

data class VisitorIntentCountData(
    val doingCount: Int,
    val doneCount: Int,
    val dealingCount: Int,
    val highRatio: Int,
    val lowRatio: Int,
    val mediumRatio: Int,
    val noneCount: Int,
    val sumCount: Int
)
