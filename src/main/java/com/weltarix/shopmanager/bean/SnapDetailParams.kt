/*
 * Request for one snapshot's details; token defaults from AccountManager or empty.
 */
package com.weltarix.shopmanager.bean

import com.weltarix.shopmanager.manager.AccountManager

data class SnapDetailParams(
        var msgid: String? = null,
        var token: String = AccountManager.getInstance().token ?: ""
)
