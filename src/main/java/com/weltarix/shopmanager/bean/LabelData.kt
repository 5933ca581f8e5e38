/*
 * Holds one tag value, its type (default 0) and a changeable selected flag, initially false.
 */
package com.weltarix.shopmanager.bean

data class LabelData(
        var tagValue: String?,
        var tagType: Int = 0,
        var select: Boolean = false
)
