package com.garvefen.net.bean

data class ResponseList<T>(
    val Data: DataList<T>,
    val Msg: String? = null,
    val Code: Int = 0
) {
    /**
     * Same rule as Response: Code 0, including the default, means success.
     */
    val isSuccess get() = Code == 0

    /**
     * List is mutable and nullable even when the outer Data is present.
     */
    class DataList<T>(
        var List: List<T>? = null
    )
}
