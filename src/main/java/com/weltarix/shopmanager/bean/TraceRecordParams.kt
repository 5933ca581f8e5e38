/*
 * Holds trace record request parameters: personCode and snapId must be given, while area code and
 * token default to AccountManager's current values.
 */
package com.weltarix.shopmanager.bean

import com.weltarix.shopmanager.manager.AccountManager

data class TraceRecordParams(var areaCode: String = AccountManager.getInstance().areaCode,
                             var personCode: Int,
                             var snapId: Int,
                             var token: String = AccountManager.getInstance().token)
