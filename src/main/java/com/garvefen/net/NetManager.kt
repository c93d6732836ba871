/*
 * Turns a NetProvider into a Retrofit instance that parses bodies with Gson over a new OkHttp
 * client. Every setting is read from the provider on each getRetrofit call. The provider's own
 * interceptors are added before the handler's, so they run outside it.
 */
package com.garvefen.net

import java.util.concurrent.TimeUnit
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

object NetManager {

    /**
     * Builds a new client each call: the provider's timeouts, https setup, cookie jar and
     * interceptors, then its handler around each call, then body logging when it enables logging.
     */
    fun getRetrofit(baseUrl: String, provider: NetProvider): Retrofit {
        val builder = OkHttpClient.Builder()
            .connectTimeout(provider.configConnectTimeoutSecs(), TimeUnit.SECONDS)
            .writeTimeout(provider.configWriteTimeoutSecs(), TimeUnit.SECONDS)
            .readTimeout(provider.configReadTimeoutSecs(), TimeUnit.SECONDS)
        provider.configHttps(builder)
        provider.configCookie()?.let { builder.cookieJar(it) }
        provider.configInterceptors()?.forEach { builder.addInterceptor(it) }
        // The handler sees the request after the provider's interceptors have run on it. What
        // onAfterRequest returns is what they and the caller get back.
        provider.configHandler()?.let { handler ->
            builder.addInterceptor(Interceptor { chain ->
                val request = handler.onBeforeRequest(chain.request(), chain) ?: chain.request()
                handler.onAfterRequest(chain.proceed(request), chain)
            })
        }
        if (provider.configLogEnable()) {
            // Added last, so it logs the request as the handler left it.
            builder.addInterceptor(HttpLoggingInterceptor().apply { level = HttpLoggingInterceptor.Level.BODY })
        }
        return Retrofit.Builder()
            .baseUrl(baseUrl)
            .client(builder.build())
            .addConverterFactory(GsonConverterFactory.create())
            .build()
    }
}
