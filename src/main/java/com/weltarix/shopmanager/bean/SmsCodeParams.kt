/*
 * Holds only a phone number, which is read-only once constructed.
 */
package com.weltarix.shopmanager.bean

data class SmsCodeParams(val phone: String)
