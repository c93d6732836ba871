package com.brisarex.vod.data.request

/**
 * setPasswd 设置密码
 */
class PasswordRequest (
    val Passwd: String
)
