/*
 * Works like Response, except that Data is an object whose List key holds the items, and a code of
 * 0 counts as success.
 */
package com.garvefen.net.bean

import com.google.gson.annotations.SerializedName

data class ResponseList<T>(
    @SerializedName("Data") val data: DataList<T>,
    @SerializedName("Msg") val msg: String? = null,
    @SerializedName("Code") val code: Int = 0
) {
    val isSuccess get() = code == 0

    class DataList<T>(
        @SerializedName("List") var list: List<T>? = null
    )
}
