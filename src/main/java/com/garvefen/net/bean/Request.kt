/*
 * Base request whose two fields default to RequestBean's current values when each instance is
 * built.
 */
package com.garvefen.net.bean

open class Request(
    val mobi_id: Int = RequestBean.id,
    val device_type: Int = RequestBean.deviceType
)
