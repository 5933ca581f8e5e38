/*
 * Version request parameters; platform defaults to "Android", so callers pass only versionCode.
 */
package com.weltarix.shopmanager.bean

data class AppVersionParams(
    var platform: String = "Android",
    var versionCode: Int
    )
