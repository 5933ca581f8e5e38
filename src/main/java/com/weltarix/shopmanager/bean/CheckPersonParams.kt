/*
 * Holds a phone number; areaCode and token default to AccountManager's values, read each time an
 * instance is built.
 */
package com.weltarix.shopmanager.bean

import com.weltarix.shopmanager.manager.AccountManager

data class CheckPersonParams(var areaCode:String=AccountManager.getInstance().areaCode,var phone:String,var token:String=AccountManager.getInstance().token)
