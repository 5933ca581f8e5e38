/*
 * Describes an app version by numeric code, name, type, description and url.
 */
package com.weltarix.shopmanager.bean

data class AppVersionData(
    val description: String,
    val type: String,
    val url: String,
    val versionCode: Int,
    val versionName: String
)
