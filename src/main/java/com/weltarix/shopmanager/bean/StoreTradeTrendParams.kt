/*
 * Holds the parameters for a trade trend query with optional start and end dates; area code and
 * token default to the AccountManager singleton's values, read each time an instance is built.
 */
package com.weltarix.shopmanager.bean

import com.weltarix.shopmanager.manager.AccountManager

data class StoreTradeTrendParams(var areaCode: String = AccountManager.getInstance().areaCode,
                                 var startDate: String? = null,
                                 var endDate: String? = null,
                                 var token: String = AccountManager.getInstance().token)
