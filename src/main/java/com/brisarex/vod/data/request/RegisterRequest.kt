package com.brisarex.vod.data.request

/**
 * register 注册
 * applyVerCode 获取短信验证
 * loginVerCode 短信登录
 */
class RegisterRequest (
    val Phone: String,
    val VerCode: String? = ""
)
