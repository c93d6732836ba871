package com.garvefen.net.bean

data class Response<T>(
    val Data: T?,
    val Msg: String? = null,
    val Code: Int = 0
) {
    /**
     * Only Code 0 is success, and the default of 0 counts as success.
     */
    val isSuccess get() = Code == 0
}
