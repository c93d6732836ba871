package com.brisarex.vod.data.request

/**
 *  updatePasswdVerCode 修改密码
 * updatePasswdPhoneVerCode 换绑手机号
 */
class PasswordResetRequest (
    val VerCode: String,
    val PasswdNew: String,
    val Phone: String? = null
)
