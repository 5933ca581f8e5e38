/*
 * Pairs an area code with a token; both fields are mutable.
 */
package com.weltarix.shopmanager.bean

data class ChangeAreaParams(var areaCode:String,var token:String)
