/*
 * Generic reply holding an optional payload, a message and a numeric code.
 */
package com.garvefen.net.bean

data class BaseBean<T>(
    val `data`: T?,
    val message: String?,
    val code: Int
)
