/*
 * Configures the HTTP client for NetManager with fixed 30-second timeouts, logging off, no extra
 * interceptors, cookies kept in SharedPreferences, and a request handler. Before a POST is sent,
 * the handler turns form bodies into JSON and puts the stored access token on other bodies. After
 * the response arrives, it parses the body as a code and msg envelope. Code 0 passes the response
 * through, while code 403 calls refreshToken and replays the request with the new token.
 * refreshToken builds its Retrofit client from this same provider, so the refresh call also goes
 * through the handler.
 */
package com.pelnemex.mom.provider

import android.content.Context

import com.garvefen.net.ApiException
import com.garvefen.net.NetManager
import com.garvefen.net.NetProvider
import com.garvefen.net.RequestHandler
import com.franmontiel.persistentcookiejar.PersistentCookieJar
import com.franmontiel.persistentcookiejar.cache.SetCookieCache
import com.franmontiel.persistentcookiejar.persistence.SharedPrefsCookiePersistor
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.google.gson.reflect.TypeToken
import com.brisarex.vod.data.api.ApiService
import com.brisarex.vod.di.module.ApplicationModule
import com.brisarex.vod.data.request.RefreshTokenRequest
import com.brisarex.vod.ext.preferences

import java.nio.charset.Charset

import okhttp3.FormBody
import okhttp3.Interceptor
import okhttp3.MediaType
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody

import org.json.JSONObject

import retrofit2.Response

open class BaseNetProvider(private val context: Context) : NetProvider {

    /**
     * Timeouts are in seconds and are returned unchanged by the three timeout config methods.
     */
    companion object {
        const val CONNECT_TIME_OUT = 30L
        const val WRITE_TIME_OUT = 30L
        const val READ_TIME_OUT = 30L
    }

    override fun configHttps(builder: OkHttpClient.Builder) {
    }

    override fun configLogEnable(): Boolean {
        return false
    }

    override fun configHandler(): RequestHandler? {
        return HeaderHandler()
    }

    override fun configInterceptors(): Array<Interceptor>? {
        return null
    }

    override fun configConnectTimeoutSecs(): Long {
        return CONNECT_TIME_OUT
    }

    override fun configWriteTimeoutSecs(): Long {
        return WRITE_TIME_OUT
    }

    override fun configReadTimeoutSecs(): Long {
        return READ_TIME_OUT
    }

    /**
     * Each call creates a new jar backed by SharedPreferences, so stored cookies outlive the
     * process.
     */
    override fun configCookie(): PersistentCookieJar {
        return PersistentCookieJar(
            SetCookieCache(), SharedPrefsCookiePersistor(context)
        )
    }

    inner class HeaderHandler : RequestHandler {
        override fun onBeforeRequest(request: Request, chain: Interceptor.Chain): Request? {
            // Each POST branch replaces this request, and any other method is returned untouched.
            var request = request
            if (request.method == "POST") {
                /**
                 * 表单请求体转成JSON发送，其他请求体带上访问令牌
                 */
                when (request.body) {
                    is FormBody -> {
                        val jsonMediaType: MediaType? =
                            "application/json; charset=utf-8".toMediaTypeOrNull()
                        val jsonObject = JSONObject()
                        val pairs = request.body as FormBody

                        // A pair is copied only when both its encoded name and value are
                        // non-empty, so a=1&b= becomes {"a":"1"}. A repeated name overwrites the
                        // earlier one, so a=1&a=2 becomes {"a":"2"}.
                        for (i in 0 until pairs.size) {
                            val hasNameAndValue = if (pairs.encodedValue(i).isNotEmpty()) {
                                pairs.encodedName(i).isNotEmpty()
                            } else {
                                false
                            }
                            if (hasNameAndValue) {
                                jsonObject.put(pairs.name(i), pairs.value(i))
                            }
                        }

                        // Names and values go into the JSON decoded, so x%20y arrives as x y and
                        // a quote or backslash is escaped as JSON text.
                        val body =
                            RequestBody.create(jsonMediaType, jsonObject.toString())
                        // This branch sets Connection: close but adds no Authorization header.
                        request = request.newBuilder()
                            .header("Connection", "close")
                            .post(body)
                            .build()
                    }
                    else -> {
                        // The original body is posted again as-is. If no token is stored, the
                        // Authorization header is the empty string.
                        request = request.newBuilder()
                            .header("Connection", "close")
                            .header("Authorization", preferences.accessToken ?: "")
                            .post(request.body!!)
                            .build()
                    }
                }

            }
            return request
        }

        override fun onAfterRequest(response: okhttp3.Response, chain: Interceptor.Chain): okhttp3.Response {

            // Any non-2xx status throws here, before the body is read.
            if (!response.isSuccessful) {
                // 统一处理错误
                throw ApiException("服务器内部错误!")
            }
            val responseBody = response.body
            var source = if (responseBody != null) {
                responseBody.source()
            } else {
                null
            }
            // This loads the whole body into the source's buffer. Reading a clone leaves that
            // buffer intact, so the returned response can still be consumed.
            source?.request(Long.MAX_VALUE) // Buffer the entire body.
            val buffer = if (source != null) {
                source.buffer
            } else {
                null
            }

            var result = buffer?.clone()?.readString(Charset.forName("UTF-8"))
            val typeToken =
                object : TypeToken<com.garvefen.net.bean.Response<Any>>() {}.type
            val bean = Gson().fromJson<com.garvefen.net.bean.Response<Any>>(result, typeToken)
            // Body must be JSON with a code field: 0 passes through, 403 retries once with a fresh
            // token, anything else throws. A 403 of the refresh call itself, or a refresh that
            // gets no token, throws too.
            return when (bean.code) {
                // The original response is returned, and its body is still readable because only a
                // copy was read.
                0 -> response
                403 -> {
                    // A 403 on the refresh call itself throws instead of starting another refresh.
                    if (chain.request().url.encodedPath.endsWith("/refreshToken")) throw ApiException(bean.msg ?: "")
                    // An empty token means the refresh call failed, had no body, or had no Data,
                    // and the server's msg is thrown.
                    val token = refreshToken().ifEmpty { throw ApiException(bean.msg ?: "") }
                    // This releases the first response before the same chain issues the retry.
                    response.close()
                    chain.proceed(
                        chain.request().newBuilder()
                            .addHeader("Authorization", token).build()

                    )

                }
                else -> {
                    // 统一处理错误
                    throw ApiException(bean.msg ?: "")
                }
            }
        }
    }

    /**
     * The lock is on the provider instance, so concurrent 403s refresh one after another, not at
     * once.
     */
    @Synchronized
    private fun refreshToken(): String {
        // This stays empty on an exception, a null body or a missing Data object, and callers
        // treat empty as failure.
        var accessToken = ""
        var response: Response<JsonObject>? = null
        try {
            // This is a blocking call on the caller's thread. It sends the stored refresh token,
            // or an empty string if none is stored.
            response =
                NetManager.getRetrofit(ApplicationModule().provideBaseUrl(), this).create(ApiService::class.java)
                    .refreshTokenSync(RefreshTokenRequest(preferences.refreshToken ?: "")).execute()
        } catch (e: Exception) {
            e.printStackTrace()
        }
        if (response != null) {
            response.body()?.let {
                it.getAsJsonObject("Data")?.let {
                    accessToken = it.get("AccessToken").asString
                    // The new token is saved so that later non-form POSTs send it in their
                    // Authorization header.
                    preferences.accessToken = accessToken
                }
            }
        }
        return accessToken
    }
}
