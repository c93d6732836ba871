/*
 * Wraps one optional value of any type under a list field.
 */
package com.garvefen.net.bean

data class BaseList<T>(
    val list: T?
)
