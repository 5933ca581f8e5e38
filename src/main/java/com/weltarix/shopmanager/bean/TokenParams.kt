/*
 * Carries only a token string, held in a mutable property.
 */
package com.weltarix.shopmanager.bean

data class TokenParams(var token: String)
