package com.garvefen.base.spi

import android.content.Context

/**
 * Found with ServiceLoader, so an implementation is listed in
 * META-INF/services/com.garvefen.base.spi.IRoute.
 */
interface IRoute {
    fun navigation(context: Context?, route: String, vararg queryParameters: Pair<String, Any?>)
}
