/*
 * Reply body that carries only a boolean success flag.
 */
package com.garvefen.net.bean

data class BaseBoolean(
    val success: Boolean
)
