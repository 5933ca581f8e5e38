package com.weltarix.shopmanager.util

import android.content.Context

/**
 * Extension form of showToast (ToastUtils.kt); same Toast.LENGTH_LONG. Kept in its own file so
 * its JVM signature does not clash with the plain showToast(Context?, String).
 */
fun Context?.showToast(msg: String) {
    showToast(this, msg)
}
