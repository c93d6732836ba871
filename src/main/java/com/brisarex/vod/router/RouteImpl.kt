/*
 * Implements IRoute by prefix. "mobisport" and unmatched strings go straight to
 * DeepLinkUtil.handleUrlApp, web URLs open WEB_ACTIVITY as its url query, and bare paths are first
 * rebuilt into a "mobisport" URI.
 */
package com.brisarex.vod.router

import android.content.Context
import android.net.Uri
import com.garvefen.base.ext.navigation
import com.garvefen.base.spi.IRoute

class RouteImpl : IRoute {

    override fun navigation(context: Context?, route: String, vararg queryParameters: Pair<String, Any?>) {
        when {
            route.startsWith("mobisport") -> {
                DeepLinkUtil.handleUrlApp(context, Uri.parse(route))
            }
            route.startsWith("http") -> {
                navigation("${RouterConstants.WEB_ACTIVITY}?url=${route}")
            }
            route.startsWith("/") -> {
                var str = ""
                queryParameters.forEach {
                    str += "&${it.first}=${Uri.encode("${it.second}")}"
                }
                str = str.replaceFirst("&", "?")
                DeepLinkUtil.handleUrlApp(context, Uri.parse("mobisport://mobi${route}${str}"))
            }
            else -> {
                DeepLinkUtil.handleUrlApp(context, Uri.parse(route))
            }
        }
    }
}
