/*
 * Carries an optional avatar and nickname for a user-info update, with the token read from
 * AccountManager when built or cleared.
 */
package com.weltarix.shopmanager.bean

import com.weltarix.shopmanager.manager.AccountManager

data class ModifyUserInfoParams(
    var imageHeader: String? = null,
    var nickname: String? = null,
    var token: String = AccountManager.getInstance().token
) {
    fun clear() {
        nickname = null
        imageHeader = null
        // Re-reads the token so that a reused instance sends the current token rather than the one
        // captured at construction.
        token = AccountManager.getInstance().token
    }
}
