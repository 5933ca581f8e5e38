/*
 * Holds four read-only counts: doing, done, no and sum.
 */
package com.weltarix.shopmanager.bean

data class SnapCountData(
    val doingCount: Int,
    val doneCount: Int,
    val noCount: Int,
    val sumCount: Int
)
