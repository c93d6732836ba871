package com.brisarex.vod.data.request

import com.google.gson.annotations.SerializedName

/**
 *  updatePasswdVerCode 修改密码
 * updatePasswdPhoneVerCode 换绑手机号
 */
class PasswordResetRequest (
    val VerCode: String,
    @SerializedName("PasswdNew") val passwdNew: String,
    val Phone: String? = null
)
