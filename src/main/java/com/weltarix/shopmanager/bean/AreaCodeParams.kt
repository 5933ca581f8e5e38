/*
 * Request parameters carrying only a single area code string.
 */
package com.weltarix.shopmanager.bean

data class AreaCodeParams(
    var areaCode: String
)
