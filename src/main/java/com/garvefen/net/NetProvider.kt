/*
 * Supplies each setting NetManager reads for a client: the timeouts are in seconds, and a null
 * handler, interceptor array or cookie jar leaves that part out of the client.
 */
package com.garvefen.net

import okhttp3.CookieJar
import okhttp3.Interceptor
import okhttp3.OkHttpClient

/**
 * What NetManager builds a client from.
 */
interface NetProvider {
    fun configHttps(builder: OkHttpClient.Builder)

    fun configLogEnable(): Boolean

    fun configHandler(): RequestHandler?

    fun configInterceptors(): Array<Interceptor>?

    fun configConnectTimeoutSecs(): Long

    fun configWriteTimeoutSecs(): Long

    fun configReadTimeoutSecs(): Long

    fun configCookie(): CookieJar?
}
