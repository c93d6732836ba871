/*
 * Gson maps the reply's Data, Msg and Code keys here, and a code of 0 counts as success.
 */
package com.garvefen.net.bean

import com.google.gson.annotations.SerializedName

data class Response<T>(
    @SerializedName("Data") val data: T?,
    @SerializedName("Msg") val msg: String? = null,
    @SerializedName("Code") val code: Int = 0
) {
    val isSuccess get() = code == 0
}
