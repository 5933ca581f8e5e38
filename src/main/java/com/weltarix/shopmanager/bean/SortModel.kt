/*
 * Open base class carrying one nullable letters string, null until set.
 */
package com.weltarix.shopmanager.bean

open class SortModel {

    /**
     * 字母id
     */
    var letters: String? = null
}
