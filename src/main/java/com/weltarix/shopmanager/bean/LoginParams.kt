/*
 * Carries a phone number and password as mutable, non-null strings for login.
 */
package com.weltarix.shopmanager.bean

data class LoginParams (

        var phoneNo: String,
        var password: String
)
