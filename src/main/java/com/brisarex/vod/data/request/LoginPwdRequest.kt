/*
 * Argument to VodRepository.login, pairing a phone number with an optional password.
 */
package com.brisarex.vod.data.request

class LoginPwdRequest (
    val Phone: String,
    val Passwd: String? = ""
)
